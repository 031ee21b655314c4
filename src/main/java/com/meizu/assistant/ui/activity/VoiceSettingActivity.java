/*
 * Shows the voice assistant settings screen, hosting VoiceSettingFragment in the activity's root
 * layout. Whether the master switch and app title appear depends on the app_from extra equalling
 * the settings package. The fragment loads the assistant state on the io scheduler, then on the
 * main thread inflates the preference XML and removes entries according to that state.
 * Master-switch changes are applied after a 300 ms delay and reconciled once more in onStop, while
 * ball-switch changes are announced through a local broadcast.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AssistantSettings;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.card2.VoiceManager;
import com.meizu.assistant.ui.util.AssistantSwitchUtil;
import com.meizu.assistant.ui.util.LauncherSupportManager;
import com.meizu.common.preference.SwitchPreference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 语音助手设置界面
 */
public class VoiceSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fragment);
        final VoiceSettingFragment fragment = new VoiceSettingFragment();
        final Intent intent = getIntent();
        final String from = intent.getStringExtra("app_from");
        Log.d("VoiceSettingActivity", "from:" + from);

        // Only an app_from extra equal to the settings package shows the master switch; any other
        // value or a missing extra hides it and uses the voice-support title.
        final boolean showMainSwitch = TextUtils.equals(from, "com.android.settings");
        // Must be set before the fragment is committed, since applyState and onStop read the flag
        // later.
        fragment.setShowMainSwitch(showMainSwitch);
        setActionBarTitle(showMainSwitch ? R.string.assistant_app_name : R.string.title_activity_voice_support_setting);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.root_layout, fragment, "VoiceSettingActivity")
                .commit();
    }

    public static class VoiceSettingFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener {

        /**
         * Message 1 applies the master switch state on the main thread. It is posted with a delay
         * so quick toggles collapse into one call with the latest mainOn. Example: on then off
         * within 200 ms sends only off.
         */
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        AssistantSwitchUtil.setAssistantState(context, mainOn);
                        break;
                    default:
                        break;
                }
            }
        };
        private SwitchPreference mainSwitch;
        private SwitchPreference ballSwitch;
        private SwitchPreference quickAskSwitch;
        private SwitchPreference privacySwitch;
        private Preference voiceSupportPref;
        private Preference privacyPref;
        private Context context;
        private boolean showMainSwitch;
        /**
         * Master switch value as first loaded; onStop compares it with mainOn to choose between
         * switching the assistant and killing the process.
         */
        private boolean initialMainOn;
        private boolean mainOn;// 主控开关
        private boolean ballOn;// 球开关

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        /**
         * Kept alongside the Context overload because older platform versions only call this one,
         * so context is set on every API level.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.context = activity;
        }


        @Override
        public void onDestroy() {
            // Drops a pending delayed state change so it cannot run after the fragment is gone;
            // onStop, which runs earlier in the lifecycle, has already handled a changed value.
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The three checks run on the io scheduler with no error callback, and preferences
            // appear only once applyState runs.
            Observable.just(0)
                    .map(new Func1<Integer, VoiceSupportState>() {
                        @Override
                        public VoiceSupportState call(Integer integer) {
                            // The app-open flag travels in VoiceSupportState.voiceSupported, and
                            // the launcher check in ballSupported.
                            final boolean mainOn =
                                    AssistantSettings.isAssistantAppOpen(context.getApplicationContext());

                            final boolean support = LauncherSupportManager.getInstance(context.getApplicationContext()).isSupported();
                            final boolean privacyLocked = VoiceManager.getInstance(context).isVersionAtLeast7();
                            return new VoiceSupportState(mainOn, support, privacyLocked);
                        }
                    })
                    .subscribeOn(WorkerScheduler.io)
                    .observeOn(WorkerScheduler.mainThread)
                    .subscribe(new Action1<VoiceSupportState>() {
                        @Override
                        public void call(VoiceSupportState state) {
                            applyState(state);
                        }
                    });
        }

        private void applyState(VoiceSupportState state) {

            // The load finishes asynchronously, so the host activity may already be closing; in
            // that case no preferences are added at all.
            if (getActivity() == null || getActivity().isFinishing()
                    || getActivity().isDestroyed()) {
                return;
            }

            // The whole preference screen is inflated only here, so before this point every switch
            // field is still null.
            addPreferencesFromResource(R.xml.fragment_voice_support_setting);
            mainOn = state.voiceSupported;
            initialMainOn = state.voiceSupported;
            final boolean support = state.ballSupported;
            final boolean privacyLocked = state.privacyLocked;
            mainSwitch = (SwitchPreference) findPreference("key_assistant_main_switch");

            if (showMainSwitch) {
                mainSwitch.setOnPreferenceChangeListener(this);
                mainSwitch.setChecked(mainOn);

            } else {
                getPreferenceScreen().removePreference(mainSwitch);
            }

            voiceSupportPref = findPreference("key_voice_support");
            privacyPref = findPreference("key_support_private");

            // When ballSupported is true, the ball, quick-ask and privacy switch fields stay null,
            // which is why updateSwitchStates checks each one for null.
            if (support) {
                getPreferenceScreen().removePreference(voiceSupportPref);
                getPreferenceScreen().removePreference(privacyPref);

            } else {

                ballSwitch = (SwitchPreference) findPreference("key_voice_support_ball");
                ballSwitch.setOnPreferenceChangeListener(this);

                quickAskSwitch = (SwitchPreference) findPreference("key_voice_support_quick_ask");
                quickAskSwitch.setOnPreferenceChangeListener(this);

                // The voice-support entry stays only when privacyLocked is true.
                if (!privacyLocked) {
                    getPreferenceScreen().removePreference(voiceSupportPref);
                }

                privacySwitch = (SwitchPreference) findPreference("key_assistant_support_privacy");
                privacySwitch.setSummary(MzFeatures.hardwareMainKeys ? R.string.voice_support_private_lock_summary :
                        R.string.voice_support_private_lock_summary_1);

                // Read before updateSwitchStates, which enables quick-ask only when both the
                // master switch and the ball are on.
                ballOn = ServiceLocator.getDataService().funSwitchSetting.isVoiceSupportBallEnabled();
            }

            updateSwitchStates(mainOn);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {

            // Each wired branch returns true so the preference accepts the new value; false is
            // returned for any other preference.
            if (ballSwitch == preference) {

                final Boolean switchOn = (Boolean) obj;
                ballOn = switchOn;
                // Quick-ask follows the ball switch directly here without checking mainOn; the
                // ball switch itself is only enabled while the master switch is on.
                quickAskSwitch.setEnabled(ballOn);
                broadcastBallSetting("key_voice_support_ball", switchOn);
                return true;

            } else if (quickAskSwitch == preference) {

                ServiceLocator.getDataService().funSwitchSetting.enableVoiceSupportQuickAskSet();
                return true;

            } else if (mainSwitch == preference) {

                mainOn = (Boolean) obj;
                updateSwitchStates(mainOn);
                // Replacing any pending message restarts the 300 ms wait, so only the last toggle
                // in a burst reaches setAssistantState.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendEmptyMessageDelayed(1, 300L);
                return true;

            } else {
                return false;
            }
        }

        /**
         * Example: with the master switch on and the ball off, the ball and privacy switches are
         * enabled but quick-ask stays disabled.
         */
        private void updateSwitchStates(boolean isEnabled) {

            if (ballSwitch != null) {
                ballSwitch.setEnabled(isEnabled);
            }

            if (quickAskSwitch != null) {
                quickAskSwitch.setEnabled(isEnabled && ballOn);
            }

            if (privacySwitch != null) {
                privacySwitch.setEnabled(isEnabled);
            }
        }

        private void broadcastBallSetting(String key, boolean value) {
            Intent intent = new Intent("com.meizu.assistant.action.FUN_SWITCH_VOICE_BALL_CHANGED");
            intent.putExtra("assistant_extra.SETTING_KEY", key);
            intent.putExtra("assistant_extra.SETTING_VALUE", value);
            // Sent as a local broadcast, so only receivers registered in this process hear the
            // change.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }

        public void setShowMainSwitch(boolean showMainSwitch) {
            this.showMainSwitch = showMainSwitch;
        }

        @Override
        public void onStop() {
            // Applies only when the master switch was shown. A changed value goes through
            // switchAssistant; if the value ends where it started and that is off, the process is
            // killed asynchronously instead. Example: starting off, toggling on and then off again
            // takes the kill branch.
            if (showMainSwitch) {
                final boolean changed = initialMainOn != mainOn;
                if (changed) {
                    AssistantSwitchUtil.switchAssistant(this.context.getApplicationContext(), mainOn);
                } else if (!mainOn) {
                    AssistantSwitchUtil.killProcessAsync(this.context.getApplicationContext());
                }
            }
            super.onStop();
        }

        private static class VoiceSupportState {
            public final boolean voiceSupported;
            public final boolean ballSupported;
            public final boolean privacyLocked;

            public VoiceSupportState(boolean voiceSupported, boolean ballSupported, boolean privacyLocked) {
                this.voiceSupported = voiceSupported;
                this.ballSupported = ballSupported;
                this.privacyLocked = privacyLocked;
            }
        }
    }

}

/*
 * Shows the assistant's settings screen. The activity hosts a preference fragment, may show a
 * permission dialog, and reports page start and stop to usage statistics. The fragment reads
 * whether the assistant is on from AssistantSettings on an IO worker, then builds its preferences
 * on the main thread: a main switch and a group of entries that each open another screen. Flipping
 * the switch enables or disables the entries at once and queues a state write 50 ms later. When
 * the fragment stops, it compares the final switch value with the loaded one and either switches
 * the assistant or, if it stayed off, asks for the process to be killed.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AssistantSettings;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.AssistantSwitchUtil;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.common.preference.SwitchPreference;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AicySettingEntryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment);
		setActionBarTitle(R.string.assistant_app_name);

		// replace() swaps out any fragment already in fragment_container, so the container holds
		// one settings fragment.
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, new AicySettingFragment()).commit();
		//展示CTA弹框
		if (CtaUtil.needShowCtaDialog(this)) {
			// The dialog helper gets only a weak reference, so that reference alone does not keep
			// the activity from being collected.
			DialogUtil.showPermissionDialog(new WeakReference<Activity>(this));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onPageStop in onStop under the same page name, so statistics cover the time
		// the screen is visible.
		UsageStatics.getInstance().onPageStart("page_aicy_setting");
	}

	@Override
	protected void onStop() {
		super.onStop();

		UsageStatics.getInstance().onPageStop("page_aicy_setting");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static class AicySettingFragment extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		/**
		 * The handler's only message; delivering it writes the current switch value to the system.
		 */
		private static final int MSG_UPDATE_STATE = 1;

		/**
		 * Tracks the switch as the user changes it; the handler and onStop read it.
		 */
		private boolean enabled;
		/**
		 * Value loaded at setup; onStop compares it with enabled to tell whether the user changed
		 * anything.
		 */
		private boolean initialEnabled;

		private SwitchPreference mainSwitch;
		private PreferenceCategory moduleCategory;
		private PreferenceScreen cardSettingScreen;
		private PreferenceScreen suggestionScreen;
		private PreferenceScreen expressScreen;
		private PreferenceScreen routeScreen;
		private PreferenceScreen carInfoScreen;
		private PreferenceScreen ownStockScreen;

		private Context context;
		/**
		 * Set in onDestroy; setupPreferences checks it because the background read can finish
		 * after the fragment is gone.
		 */
		private boolean destroyed;

		/**
		 * Runs on the main looper and reads enabled at delivery time, not send time, so only the
		 * latest value is written.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_UPDATE_STATE) {
					AssistantSwitchUtil.setAssistantState(context.getApplicationContext(), enabled);
				}
			}
		};

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// Whichever onAttach overload the platform calls, context is set before onCreate
			// starts the background read that uses it.
			this.context = context;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.context = activity;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			destroyed = true;
			// Drops any pending delayed write; onStop, which runs earlier, has already applied the
			// final state through switchAssistant.
			handler.removeCallbacksAndMessages(null);
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// just(0) only starts the chain: the setting is read on the IO scheduler and the
			// result is handed to setupPreferences on the main thread.
			Observable.just(0)
					.map(new Func1<Integer, Boolean>() {
						@Override
						public Boolean call(Integer i) {
							return AssistantSettings.isAssistantAppOpen(context);
						}
					}).subscribeOn(WorkerScheduler.io)
					.observeOn(WorkerScheduler.mainThread)
					.subscribe(new Action1<Boolean>() {
						@Override
						public void call(Boolean isOpen) {
							setupPreferences(isOpen);
						}
					});
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ListView listView = (ListView) view.findViewById(android.R.id.list);
			View topLine = getActivity() != null ? getActivity()
					.findViewById(R.id.top_line) : null;
			//attach ListView滚动时的状态
			ScrollHelper.attachListViewScroll(listView, topLine,
					-getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
		}

		private void setupPreferences(boolean isOpen) {
			// Skips building preferences when the read finishes after the host activity is gone or
			// the fragment is destroyed.
			if (getActivity() == null || destroyed) {
				return;
			}
			// Both flags start equal, so if the user never touches the switch onStop sees no
			// change.
			enabled = isOpen;
			initialEnabled = enabled;
			// Preferences are inflated only after the read, so the list stays empty until the
			// setting is known.
			addPreferencesFromResource(R.xml.aicy_setting_entry);

			mainSwitch = (SwitchPreference) findPreference("key_assistant_main_switch");
			// Switch changes go to onPreferenceChange; each entry's click goes to
			// onPreferenceClick.
			mainSwitch.setOnPreferenceChangeListener(AicySettingEntryActivity.AicySettingFragment.this);
			mainSwitch.setChecked(enabled);

			moduleCategory = (PreferenceCategory) findPreference("key_module_settings");
			cardSettingScreen = (PreferenceScreen) findPreference("key_card_setting");
			cardSettingScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			suggestionScreen = (PreferenceScreen) findPreference("key_module_suggestion");
			suggestionScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			expressScreen = (PreferenceScreen) findPreference("key_module_express");
			expressScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			routeScreen = (PreferenceScreen) findPreference("key_module_route");
			routeScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			carInfoScreen = (PreferenceScreen) findPreference("key_module_car_info");
			carInfoScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			ownStockScreen = (PreferenceScreen) findPreference("key_manager_own_stock");
			ownStockScreen.setOnPreferenceClickListener(AicySettingEntryActivity.AicySettingFragment.this);
			setModulesEnabled(enabled);
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Log.d("AicyEntryFragment", "onPreferenceClick(). preference: \"" + preference);
			if (preference == cardSettingScreen) {
				ActivityJump.startAssistantSettings(context);
				return true;
			}

			if (preference == suggestionScreen) {
				ActivityJump.openSuggestionApps(context);
				return true;
			}

			if (preference == expressScreen) {
				ActivityJump.startSubscribeExpressManager(context);
				return true;
			}

			if (preference == routeScreen) {
				ActivityJump.openAicySettingAddress(context);
				return true;
			}

			if (preference == carInfoScreen) {
				ActivityJump.openAicyCarInfo(context);
				return true;
			}

			if (preference == ownStockScreen) {
				ActivityJump.openStockManager(context);
				return true;
			}
			return false;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Only the main switch has this listener, so newValue is its Boolean.
			Boolean value = (Boolean) newValue;
			if (mainSwitch == preference) {
				enabled = value;
				setModulesEnabled(value);
				// Debounce: a pending write is replaced by a new one 50 ms out; for example off,
				// on, off within 50 ms ends in a single write of false.
				if (handler.hasMessages(MSG_UPDATE_STATE)) {
					handler.removeMessages(MSG_UPDATE_STATE);
				}

				handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 50);
				// Returning true lets the switch keep the new checked state.
				return true;
			}

			return false;
		}

		private void setModulesEnabled(boolean enabled) {
			// Disabling the category disables every entry inside it; the card setting entry is
			// also set on its own.
			moduleCategory.setEnabled(enabled);
			if (cardSettingScreen != null)
				cardSettingScreen.setEnabled(enabled);
		}

		@Override
		public void onStop() {
			// Example: loaded on, turned off, so stateChanged is true and switchAssistant(false)
			// runs; loaded off and left off, so the process kill is requested; loaded on and left
			// on, so nothing happens.
			final boolean stateChanged = initialEnabled != enabled;
			if (stateChanged) {
				AssistantSwitchUtil.switchAssistant(context.getApplicationContext(), enabled);
			} else if (!enabled) {
				AssistantSwitchUtil.killProcessAsync(context.getApplicationContext());
			}
			super.onStop();
		}
	}
}

package com.meizu.assistant.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.TodoVoiceStubActivity;
import com.meizu.assistant.ui.card2.VoiceManager;

import rx.Observable;
import rx.functions.Action1;

/**
 * 语音入口：语音输入代办
 *
 *
 */

public class TodoVoiceService extends SafetyService implements VoiceManager.ServiceStateListener{

    private BroadcastReceiver screenReceiver;
    private VoiceManager voicePresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        voicePresenter = VoiceManager.getInstance(getApplication());
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        // The null check keeps the receiver from being registered twice; unregisterScreenReceiver
        // clears the field so it can be registered again.
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) return;

                    String action = intent.getAction();
                    switch (action) {
                        case Intent.ACTION_SCREEN_OFF:
                            stopSelf();
                            break;

                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            String r = intent.getStringExtra("reason");
                            // Only the "homekey" reason stops the session; other reasons for
                            // closing system dialogs leave it running.
                            if (!TextUtils.isEmpty(r) && "homekey".equals(r)) {
                                stopSelf();
                            }
                            break;

                        case "meizu.intent.action.WINDOW_MODE_VISIBLE":
                            // A missing extra defaults to true, so this broadcast without the
                            // extra also stops the service.
                            boolean visible = intent.getBooleanExtra("window_mode_visible", true);
                            if (visible) {
                                stopSelf();
                            }
                            break;
                    }
                }
            };

            IntentFilter which = new IntentFilter();
            which.addAction(Intent.ACTION_SCREEN_OFF);
            which.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            which.addAction("meizu.intent.action.WINDOW_MODE_VISIBLE");
            registerReceiver(screenReceiver, which);
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Intent i = new Intent();
            i.setClass(this, TodoVoiceStubActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(i);
            stopSelf();
        } else {
            checkVoiceAndStart();
        }
        SharedPreferencesUtil.flushQueuedWork();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkVoiceAndStart() {
        // Voice manager calls run on the single worker scheduler, so starting and dismissing the
        // session are serialized with each other.
        Observable.just("").observeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                startVoiceSession();
            }
        });
    }

    private void startVoiceSession() {
        if (voicePresenter.isSupported()) {
            voicePresenter.setStateListener(this);
            // When not yet bound, bind is called and onConnected later repeats this check, which
            // then shows the view. If voice is not supported nothing is shown, and the service
            // keeps running until another stop trigger.
            if (voicePresenter.isBound()) {
                voicePresenter.setStateListener(this);
                voicePresenter.showVoiceView();
            } else {
                voicePresenter.bind();
            }
        }
    }

    @Override
    public void onConnected() {
        checkVoiceAndStart();
    }

    @Override
    public void onDestroy() {
        unregisterScreenReceiver();
        // Dismissal is queued on the same worker, so it runs after any start still queued, and
        // after this service is already destroyed.
        dismissVoiceDialogAsync();
        super.onDestroy();
        SharedPreferencesUtil.flushQueuedWork();
    }

    private void dismissVoiceDialogAsync() {
        Observable.just("").observeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                dismissVoiceDialog();
            }
        });
    }

    private void dismissVoiceDialog() {
        if (voicePresenter.isSupported()) {
            AssistantLog.debug("TodoVoiceService", "dismissVoiceDialog");
            voicePresenter.dismissVoiceView();
            voicePresenter.setStateListener(null);
        }
    }

    @Override
    public void onCommandIntent(Intent data) {
        String text = data.getStringExtra("result_rawtext");
        String path = data.getStringExtra("result_audio_path");
        TodoDao.saveTodoInBackground(this, text, path, true);
        stopSelf();
    }

    @Override
    public void onVoiceStop() {
        stopSelf();
    }

    @Override
    public void onStartIntent(Intent data) {
        // Only logs the error message and code from the intent; the session is not stopped here.
        Log.w("TodoVoiceService", "onFailure: msg=" + data.getStringExtra("error_msg") +
                " code=" + data.getIntExtra("error_code", 0));
    }

    @Override
    public void onDisconnected() {
        stopSelf();
    }

    @Override
    public void onVoiceStart() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Binds to the voice assistant service in com.meizu.voiceassistant and forwards its callbacks to
 * two optional listeners. getInstance creates the single instance and its config; bind then sends
 * that config as intent extras. Once connected, the service interface is stored, a callback is
 * registered, and both listeners are told. Calls such as showVoiceView or showFloatView do nothing
 * until that connection exists, and RemoteExceptions are only logged. floatViewShown records
 * whether the float view was delivered, so show and hide each act once per cycle.
 */
package com.meizu.assistant.ui.card2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.voiceassistant.callback.VoiceAssistantCallback;
import com.meizu.voiceassistant.callback.VoiceServices;

public class VoiceManager {
    private static final String TAG = "VoiceManager";

    private VoiceConfig config;
    private VoiceEventListener eventListener;
    private ServiceStateListener stateListener;
    private VoiceServices voiceService;
    private Context context;
    /**
     * Set after a successful deliverIntent and cleared after a successful release.
     */
    private boolean floatViewShown;
    private ServiceConnection connection;
    private static VoiceManager instance;
    /**
     * True from the bindService call until onServiceConnected, so bind calls made in between
     * return early.
     */
    private boolean connecting = false;
    /**
     * Cached voice assistant version; 0 means it was not read yet or the app is not installed, so
     * it is looked up again on the next check.
     */
    private int versionCode;

    /**
     * isSupported needs a version strictly above this value; isVersionAtLeast7 needs at least
     * VALID_PKG_VERSION7.
     */
    private int VALID_PKG_VERSION = 6_004_000;
    private int VALID_PKG_VERSION7= 7_000_030;


    public void setEventListener(VoiceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setStateListener(ServiceStateListener stateListener) {
        this.stateListener = stateListener;
    }


    //单例模式
    private VoiceManager() {
    }


    //单例模式，首次获取时初始化
    public static synchronized VoiceManager getInstance(Context context) {

        if (instance == null) {
            instance = new VoiceManager();
            // init runs inside the synchronized method, so no caller sees an instance without its
            // config; the context passed on later calls is ignored.
            instance.init(context);
        }

        return instance;
    }

    private void init(Context context) {

        VoiceConfig config = VoiceConfig.builder()
                .setPackageName(context.getPackageName())
                .setNeedAudio(true)
                .setHintTextRes(R.string.todo_voice_tip)
                .setBackground(0xFFFFFFFF)
                .setNeedWindowBackground(true)
                .build();

        if (config != null) {
            // Only the application context is kept, so the singleton holds no reference to the
            // caller's own context.
            this.context = context.getApplicationContext();
            this.config = config;
            this.connection = new VoiceServiceConnection();
        }
    }
    private void checkInitialized() {
        // init sets config on the first getInstance call, so this throws only if config was never
        // set.
        if (config == null) {
            throw new IllegalStateException("VoiceManager must init before using");
        }
    }

    /**
     * 语音助手版本是否支持
     * @return false:不支持;true,支持
     */
    public boolean isSupported() {

        if (versionCode <= 0)
            versionCode = getVersionCode();

        // For example, a version of 6004000 is not supported, while 6004001 is.
        return versionCode > VALID_PKG_VERSION;
    }

    public boolean isVersionAtLeast7() {
        if (versionCode <= 0) {
            versionCode = getVersionCode();
        }
        return versionCode >= VALID_PKG_VERSION7;
    }

    /**
     * got the version code of com.meizu.voiceassistant
     * @return valid value of the app; or 0 if it is not installed
     */
    private int getVersionCode() {
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package data; only versionCode is read.
            PackageInfo packageInfo = pm.getPackageInfo("com.meizu.voiceassistant", 0);
            return packageInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //绑定Service，已绑定或正在绑定时直接返回
    public void bind() {

        checkInitialized();

        // This guard and the voiceService check below both return without rebinding: this one
        // while a bind is pending, the other once the service is connected.
        if (connecting) {
            return;
        }

        String packageName = config.getPackageName();
        // Falls back to this app's package when the config has none, such as a null packageName
        // from the builder.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        if (voiceService != null) {
            return;
        }

        Intent intent = new Intent("com.meizu.voiceassistant.support.VoiceService");
        intent.setClassName("com.meizu.voiceassistant", "com.meizu.voiceassistant.support.VoiceService");
        intent.putExtra("package", packageName);
        intent.putExtra("need_audio", config.getNeedAudio());
        intent.putExtra("need_countdown", config.getNeedCountdown());
        // The hint resource is resolved to text here, so the service receives a string rather than
        // an id.
        intent.putExtra("hint_text", context.getString(config.getHintTextRes()));
        intent.putExtra("background", config.getBackground());
        intent.putExtra("need_window_background", config.getNeedWindowBackground());
        intent.putExtra("need_warning_tone", config.getNeedWarningTone());

        intent.putExtra("engine",config.getEngine());
        intent.putExtra("need_offline",config.getNeedOffline());

        // Set before bindService; only onServiceConnected clears it.
        connecting = true;
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    public boolean isBound() {
        checkInitialized();
        // True only between onServiceConnected and onServiceDisconnected.
        return voiceService != null;
    }

    //显示语音视图
    public void showVoiceView() {

        checkInitialized();

        if (voiceService != null) {
            try {
                voiceService.startListening();
            } catch (RemoteException e) {
                Log.w(TAG, "display e:" + e.getMessage());
            }
        }
    }

    public boolean isVoiceViewShowing() {
        try {
            // Returns false when the service is not bound or the remote call fails.
            if (voiceService != null)
                return voiceService.isListening();
        } catch (RemoteException e) {
            Log.w(TAG, "isDisplay e:" + e.getMessage());
        }
        return false;
    }

    public void dismissVoiceView() {
        checkInitialized();
        if (voiceService != null) {
            try {
                voiceService.stopListening();
            } catch (RemoteException e) {
                Log.w(TAG, "dismiss e:" + e.getMessage());
            }
        }
    }

    private void initService(){
        if(voiceService!=null){
            try {
                // A fresh callback is registered on each connection, since a reconnect produces a
                // new service interface.
                voiceService.registerCallback(new VoiceCallback());
            } catch (RemoteException e) {
                Log.w(TAG, "initService e:" + e.getMessage());
            }
        }
    }

    public interface ServiceStateListener {
        void onVoiceStart();

        void onStartIntent(Intent intent);
        void onCommandIntent(Intent intent);

        void onVoiceStop();

        void onConnected();

        void onDisconnected();
    }

    /**
     * Maps service callbacks onto listener methods with different names: command to onStartIntent,
     * answer to onCommandIntent, status change to onSpeakCompleted, cancel to onSpeakInterrupted,
     * text to onSpeakBegan, and release to onFloatViewStartClick.
     */
    private class VoiceCallback extends VoiceAssistantCallback.VoiceAssistantCallbackStub {

        @Override
        public void onCommandReceived(Intent intent) {
            if (stateListener != null) {
                stateListener.onStartIntent(intent);
            }
        }

        @Override
        public void onAnswerReceived(Intent intent) {
            if (stateListener != null) {
                stateListener.onCommandIntent(intent);
            }
        }

        @Override
        public void onStart() {
            if (stateListener != null) {
                stateListener.onVoiceStart();
            }
        }

        @Override
        public void onStop() {
            if (stateListener != null) {
                stateListener.onVoiceStop();
            }
        }

        @Override
        public void onStatusChanged(int i) {
            Log.d(TAG, "onSpeakCompleted: ");
            if (eventListener != null) {
                eventListener.onSpeakCompleted(i);
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onSpeakInterrupted: ");
            if (eventListener != null) {
                eventListener.onSpeakInterrupted();
            }
        }

        @Override
        public void onTextReceived(String s) {
            Log.d(TAG, "onSpeakBegan: tts" + s);
            if (eventListener != null) {
                eventListener.onSpeakBegan(s);
            }
        }

        @Override
        public void onIntentRequested(Intent data) {
            if (eventListener != null) {
                // result_type decides which extra to read; any other type is logged and dropped.
                String type = data.getStringExtra("result_type");
                Log.d(TAG, "onVoiceMsgProc: type=" + type);

                if ("msg_volume_level".equals(type)) {
                    // A missing extra yields the -1 default, which the check below filters out, so
                    // only values of 0 or higher reach the listener.
                    double volume = data.getDoubleExtra("msg_volume_level", -1);
                    if (volume >= 0) {
                        eventListener.onVolumeChanged(volume);
                    }
                } else if ("msg_part_result".equals(type)) {
                    String resultJson = data.getStringExtra("msg_part_result");
                    if (!TextUtils.isEmpty(resultJson)) {
                        eventListener.onPartialResult(resultJson);
                    }
                }
            }
        }

        @Override
        public void onRelease() {
            Log.d(TAG, "onFloatViewStartBtnClick");
            if (eventListener != null) {
                eventListener.onFloatViewStartClick();
            }
        }
    }


    //语音助手悬浮窗播放的事件
    public interface VoiceEventListener {
        void onVolumeChanged(double volume);

        void onSpeakCompleted(int i);

        void onSpeakBegan(String s);

        void onServiceConnected2();

        void onPartialResult(String s);

        void onServiceDisconnected2();

        void onFloatViewStartClick();

        void onSpeakInterrupted();
    }

    private class VoiceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Cleared first, so a bind after a later disconnect is not blocked.
            connecting = false;

            AssistantLog.debug(TAG, "onServiceConnected");
            voiceService = VoiceServices.Stub.asInterface(iBinder);
            // The callback is registered before the listeners are told, so a listener that reacts
            // to onConnected already receives events.
            initService();

            if (stateListener != null) {
                stateListener.onConnected();
            }

            if (eventListener != null) {
                eventListener.onServiceConnected2();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AssistantLog.debug(TAG, "onServiceDisconnected");
            // Clearing the interface makes isBound false and lets the next bind start a new
            // binding; floatViewShown is not changed here.
            voiceService = null;
            if (stateListener != null) {
                stateListener.onDisconnected();
            }

            if (eventListener != null) {
                eventListener.onServiceDisconnected2();
            }
        }
    }

    public void showFloatView() {
        final String tag = TAG;
        AssistantLog.debug(tag, "displayFloatView");
        if (voiceService != null) {
            try {
                // Delivers an empty intent once; further calls do nothing until hideFloatView
                // succeeds. If deliverIntent throws, the flag stays false, so a later call tries
                // again.
                if (!floatViewShown) {
                    voiceService.deliverIntent(new Intent());
                    floatViewShown = true;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "displayFloatView e:" + e.getMessage());
            }
        }
    }

    public void showFloatViewAndStartRecognize() {
        if (voiceService != null) {
            try {
                AssistantLog.debug(TAG, "displayFloatViewAndStart");
                if (!floatViewShown) {
                    Intent intent = new Intent();
                    // Same as showFloatView, except the intent asks the service to start
                    // recognizing; it shares the same once-only flag.
                    intent.putExtra("key_start_recognize", true);
                    voiceService.deliverIntent(intent);
                    floatViewShown = true;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "RemoteException e:" + e.getMessage());
            }
        }
    }

    public void cancelRecognize() {
        if (voiceService != null) {
            try {
                // reset is sent whether or not the float view is shown; only a missing connection
                // skips it.
                voiceService.reset();
            } catch (RemoteException e) {
                Log.w(TAG, "cancelRecognize e:" + e.getMessage());
            }
        }
    }

    public void hideFloatView() {
        AssistantLog.debug(TAG, "dismissFloatView");
        if (voiceService != null) {
            try {
                // Only a shown float view is released, and the flag is cleared only after release
                // returns.
                if (floatViewShown) {
                    voiceService.release();
                    floatViewShown = false;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "dismissFloatView e:" + e.getMessage());
            }
        }
    }

}

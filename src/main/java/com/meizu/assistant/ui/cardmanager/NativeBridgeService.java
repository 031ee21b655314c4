/*
 * Android service that passes every start command and bind request to the one process-wide
 * CardServiceImpl instance. After each start command and on destroy it calls
 * SharedPreferencesUtil.flushQueuedWork.
 */
package com.meizu.assistant.ui.cardmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class NativeBridgeService extends Service {

    @Override
    public void onCreate() {
        Log.d("NativeBridgeService", "onCreate");
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        CardServiceImpl.getInstance(getApplication()).onStartCommand(intent, flags, startId);
        SharedPreferencesUtil.flushQueuedWork();
        // The start mode is the Service default; CardServiceImpl.onStartCommand does not choose
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("NativeBridgeService", "onDestroy");
        super.onDestroy();
        SharedPreferencesUtil.flushQueuedWork();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client binds to the same instance, so all bound clients share its state.
        return CardServiceImpl.getInstance(getApplication());
    }

}

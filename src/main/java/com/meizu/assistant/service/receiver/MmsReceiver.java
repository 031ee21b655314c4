/*
 * Passes each hour-elapsed local broadcast on to MmsService from an IO thread. register attaches a
 * new receiver to the application's LocalBroadcastManager, and onReceive posts MmsService.start
 * with the received intent. Since the registration is local, only broadcasts sent through
 * LocalBroadcastManager in this process reach it.
 */
package com.meizu.assistant.service.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.tools.RxJavaUtil;

import rx.functions.Action1;

/**
 * Forwards the hour-elapsed local broadcast to MmsService.
 */
public class MmsReceiver extends BroadcastReceiver {
    public static void register(Application app) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.assistant.action.HOUR_ELAPSED");

        LocalBroadcastManager.getInstance(app).registerReceiver(new MmsReceiver(), filter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        RxJavaUtil.postRunOnIOThread(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The received intent, still carrying the HOUR_ELAPSED action, is handed on
                // unchanged.
                MmsService.start(context, intent);
            }
        });
    }

}

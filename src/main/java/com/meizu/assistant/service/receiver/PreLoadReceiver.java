/*
 * Logs each broadcast it receives and does nothing more; the intent and action check returns
 * early, but no work follows it either way.
 */
package com.meizu.assistant.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PreLoadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PreLoadReceiver", "onReceive");
        if (intent == null || intent.getAction() == null) {
            return;
        }

    }
}

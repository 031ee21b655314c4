/*
 * Handles broadcast intents by their action, after returning at once when the intent or context is
 * null. The first two actions each fetch the NotificationCenter singleton and call refresh. The
 * dispatch action reads the code and value extras, then walks the center's listeners list by
 * index.
 */
package com.lorleza.lib.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleza.lib.constants.NotificationActions;
import com.lorleza.lib.notification.manager.NotificationCenter;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        // Each branch compares the action with a constant from NotificationActions; the first two
        // branches differ only in the tag they pick.
        if (intent.getAction().equals(NotificationActions.ACTION_FIRST)) {
            NotificationCenter center = NotificationCenter.getInstance();
            String tag = NotificationActions.TAG_FIRST;
            center.refresh();
        } else if (intent.getAction().equals(NotificationActions.ACTION_SECOND)) {
            NotificationCenter center = NotificationCenter.getInstance();
            String tag = NotificationActions.TAG_SECOND;
            center.refresh();
        } else if (intent.getAction().equals(NotificationActions.ACTION_DISPATCH)) {
            intent.getIntExtra(NotificationActions.EXTRA_CODE, 0);
            intent.getStringExtra(NotificationActions.EXTRA_VALUE);
            NotificationCenter center = NotificationCenter.getInstance();
            // The size is read once before the loop, so the loop runs over as many entries as the
            // list held at that moment.
            int size = center.listeners.size();
            for (int i = 0; i < size; i++) {
                center.listeners.get(i);
            }
        }
    }
}

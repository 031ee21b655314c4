/*
 * Declares a non-clickable card that keeps the base initialisation, supplies no PendingIntent and
 * returns its own empty receiver subclass.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;

import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdSubscribeVideoProvider extends ThirdCardProvider {
    public static class CardReceiver extends ThirdCardProvider.ThirdCardReceiver {
    }

    @Override
    protected void initCard(Context context) {
        super.initCard(context);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // No intent is supplied here, and isClickable below also reports false.
        return null;
    }

    @Override
    protected Class<? extends ThirdCardProvider.ThirdCardReceiver> getReceiverClass() {
        return CardReceiver.class;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }
}

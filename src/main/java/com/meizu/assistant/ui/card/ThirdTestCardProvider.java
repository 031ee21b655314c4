/*
 * Declares a non-clickable card that takes its PendingIntent from the base provider's default and
 * hands the base class its own empty receiver subclass.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;

import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdTestCardProvider extends ThirdCardProvider {
    public static class CardReceiver extends ThirdCardProvider.ThirdCardReceiver {
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return getDefaultPendingIntent();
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

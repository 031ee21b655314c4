/*
 * Supplies a third-party card that uses the base class's default click intent and shows no hint
 * text.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;

import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdReaderCardProvider extends ThirdCardProvider {
    @Override
    protected Class<? extends ThirdCardReceiver> getReceiverClass() {
        return CardReceiver.class;
    }

    @Override
    protected PendingIntent getClickIntent() {
        return getDefaultClickIntent();
    }

    @Override
    protected boolean hasHintText() {
        return false;
    }

    /**
     * Empty subclass so this card returns its own receiver class.
     */
    public static class CardReceiver extends ThirdCardReceiver {

    }
}

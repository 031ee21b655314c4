/*
 * Third-party calendar card provider that reports itself unsupported, routes its broadcasts to
 * CardReceiver and uses createLaunchIntent as its guide intent.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;

import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdCalendarCardProvider extends ThirdCardProvider {

    @Override
    protected Class<? extends ThirdCardReceiver> getReceiverClass() {
        return CardReceiver.class;
    }

    @Override
    protected PendingIntent getGuideIntent() {
        return createLaunchIntent();
    }

    @Override
    protected boolean isCardSupported() {
        return false;
    }

    public static class CardReceiver extends ThirdCardReceiver {}

}

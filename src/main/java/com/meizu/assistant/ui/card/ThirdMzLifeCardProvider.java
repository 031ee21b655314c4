/*
 * Supplies a third-party card whose click opens the external life app's takeout shop list with a
 * refresh flag set, and which shows a hint text taken from resources.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.PendingIntentUtil;
import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdMzLifeCardProvider extends ThirdCardProvider {

    @Override
    protected Class<? extends ThirdCardProvider.ThirdCardReceiver> getReceiverClass() {
        return CardReceiver.class;
    }

    @Override
    protected PendingIntent getClickIntent() {
        return createTakeoutIntent();
    }

    private PendingIntent createTakeoutIntent() {
        // The activity is addressed by explicit component. FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing pending intent with these.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.meizu.media.life",
              "com.meizu.media.life.takeout.shoplist.platform.TakeoutListActivity"));
        intent.putExtra("needRefresh", true);
        return PendingIntentUtil.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected String getHintText() {
        return getResources().getString(R.string.get_shop_info);
    }

    /**
     * Empty subclass that gives this card its own receiver class for getReceiverClass.
     */
    public static class CardReceiver extends ThirdCardReceiver {
    }

    @Override
    protected boolean hasHintText() {
        return true;
    }
}

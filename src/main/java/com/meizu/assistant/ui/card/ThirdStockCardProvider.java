/*
 * Defines a clickable card whose tap opens a stock screen in another app. The base provider drives
 * the card, and this class supplies the enabled state, the title, its own receiver class and a
 * PendingIntent built from a VIEW intent pinned to one package.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.PendingIntentUtil;
import com.meizu.assistant.ui.cardmanager.ThirdCardProvider;

public class ThirdStockCardProvider extends ThirdCardProvider {
    public static class CardReceiver extends ThirdCardProvider.ThirdCardReceiver {
    }

    @Override
    protected void initCard(Context context) {
        // The card is enabled only after the base initialisation has run.
        super.initCard(context);
        setEnabledState(true);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return buildStockIntent();
    }

    private PendingIntent buildStockIntent() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // setPackage limits resolution to that one app, so the deep link is not offered to any
        // other handler.
        intent.setPackage("com.meizu.flyme.wallet");
        intent.setData(Uri.parse("mzwallet://com.meizu.flyme.wallet/link/stock_main?backToHome=false&uri=upchina%3A%2F%2Fmarket%2FstockMain%3Ftype%3Doptional&refresh_card_after_back=true&usage_event_flag=event_stock_card_add_click&noStartAnim=true"));
        // Each call builds a fresh Intent and asks PendingIntentUtil for an activity PendingIntent
        // with request code 0 and the flag value as written.
        return PendingIntentUtil.getActivity(getAppContext(), 0, intent, 134217728);
    }

    @Override
    protected Class<? extends ThirdCardProvider.ThirdCardReceiver> getReceiverClass() {
        return CardReceiver.class;
    }

    @Override
    protected String getTitle() {
        return getResourceHolder().getString(R.string.get_stock_info);
    }

    @Override
    protected boolean isClickable() {
        return true;
    }
}

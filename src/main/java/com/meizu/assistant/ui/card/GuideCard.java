/*
 * Builds the guide card, whose confirm and exit buttons send the same in-package broadcast and are
 * told apart by the is_confirmed extra.
 */
package com.meizu.assistant.ui.card;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.PendingIntentUtil;

public class GuideCard {


    public static RemoteViews buildGuideView(Context context) {

        RemoteViews guideViews = new RemoteViews(context.getPackageName(),R.layout.card_guide);

        guideViews.setOnClickPendingIntent(R.id.confirm, buildGuideClickIntent(context, true));
        guideViews.setOnClickPendingIntent(R.id.exit, buildGuideClickIntent(context, false));

        return guideViews;
    }


    @SuppressLint("WrongConstant")
    private static PendingIntent buildGuideClickIntent(Context context,  boolean isConfirmed) {
        Intent intent = new Intent("com.meizu.assistant.action.GUIDE_CARD_CLICK_ACTION");
        intent.setPackage(context.getPackageName());
        // FLAG_RECEIVER_FOREGROUND | FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(285212672);
        intent.putExtra("is_confirmed", isConfirmed);
        // Request codes 1 and 0 give the two buttons separate PendingIntents; with one shared
        // code, FLAG_UPDATE_CURRENT would make both carry the extra from the last call.
        return PendingIntentUtil.getBroadcastSafely(context, isConfirmed ? 1 : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}

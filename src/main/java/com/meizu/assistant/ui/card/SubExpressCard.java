/*
 * Builds the tip card shown when express tracking is not yet set up. It sets a title and a tip
 * text; tapping the tip opens the express binding screen, with a click statistic attached.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

/**
 * 快递未订阅提示卡片，点击跳转到绑定页面
 */
class SubExpressCard {

    public static RemoteViews buildSubExpressCard(final Context context) {
        final RemoteViews subExpressCard = new RemoteViews(
                context.getPackageName(), R.layout.card_sub_express);
        // The card container is set visible on every build, since no hidden state exists for this
        // card.
        subExpressCard.setViewVisibility(R.id.card_sub_express, View.VISIBLE);

        // set card title
        RemoteViewsCardUtil.setCardTitle(subExpressCard,
                R.drawable.card_express_icon,
                context.getResources().getString(R.string.card_sub_express_title));

        Intent intent = ActivityJump.createExpressBindIntent(context, true);
        // The statistic is added to the intent before it is wrapped, because the PendingIntent
        // captures the intent as it is at that moment.
        CardCommon.staticsClickButton(context.getApplicationContext(), intent, "click_card_express", "btn_bind_phone");
        PendingIntent pendingIntent = PendingIntentUtil.getActivitySafelyChecked(context,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT, true);
        subExpressCard.setOnClickPendingIntent(R.id.card_default_tip_tv, pendingIntent);
        subExpressCard.setTextViewText(R.id.card_default_tip_tv, context.getText(R.string.card_sub_express_tip_title));

        return subExpressCard;
    }
}

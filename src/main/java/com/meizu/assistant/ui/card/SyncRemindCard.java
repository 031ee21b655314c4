/*
 * Builds a reminder card that asks whether to keep data for an account, naming the user when a
 * name is given. A name wider than the allowed width is shortened in the middle with an ellipsis
 * before it goes into the text. The two bottom buttons each broadcast the given ID to
 * SyncRemindCardProvider.CardInteractionReceiver, with keep set to false on the left button and
 * true on the right.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

class SyncRemindCard {

    public static RemoteViews buildSyncRemindCard(Context context, String flymeID, String userName) {
        final RemoteViews syncRemindCard = new RemoteViews(
                context.getPackageName(), R.layout.card_sync_remind);

        // set card title
        RemoteViewsCardUtil.setCardTitle(syncRemindCard,
                R.mipmap.aicy_ic_launcher,
                context.getResources().getString(R.string.card_sync_remind_title));

        String sync_remind_desc;
        // A null or empty name uses the text variant that has no name in it.
        if (TextUtils.isEmpty(userName)) {
            sync_remind_desc = context.getString(R.string.card_sync_remind_desc_no_name);
        } else {
            int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.sync_remind_account_max_width);
            Paint paint = new Paint();
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.card_text_size_13));
            float width = paint.measureText(userName);
            // Estimates the width per character, then drops enough characters to fit and splits
            // what remains around an ellipsis. For example, width 300, 20 chars and max 200 give
            // 15 per char and 100 excess; 20 - 100/15 = 14 chars remain, so the first 7 and last 7
            // are kept.
            if (width > maxWidth) {
                try {
                    int countPerWidth = (int) width / userName.length();
                    int subWidth = (int) width - maxWidth;
                    int length = userName.length() - subWidth / countPerWidth;
                    userName = userName.substring(0, length / 2)
                            + "\u2026"
                            + userName.substring(userName.length() - length / 2);
                } catch (Exception e) {
                    // Any exception while shortening is logged, and the full name is kept.
                    Log.w("SyncRemindCard", "buildRemoteViews:" + e.getMessage());
                }
            }
            sync_remind_desc = context.getString(R.string.card_sync_remind_desc, userName);
        }
        syncRemindCard.setTextViewText(R.id.sync_remind_desc, sync_remind_desc);
        syncRemindCard.setTextViewText(R.id.card_bottom_button_left, context.getResources().getString(R.string.card_sync_remind_btn_dont_keep));
        syncRemindCard.setTextViewText(R.id.card_bottom_button_right, context.getResources().getString(R.string.card_sync_remind_btn_keep));
        syncRemindCard.setOnClickPendingIntent(R.id.card_bottom_button_left, createKeepIntent(context, flymeID, false));
        syncRemindCard.setOnClickPendingIntent(R.id.card_bottom_button_right, createKeepIntent(context, flymeID, true));
        return syncRemindCard;
    }

    private static PendingIntent createKeepIntent(Context context, String flymeID, boolean keep) {
        // Extras are not part of Intent matching, so the two buttons need distinct request codes.
        // With the same code, FLAG_UPDATE_CURRENT would give both buttons the last keep value.
        int requestCode = keep ? 0 : 1;
        Intent intent = new Intent().setClass(context, SyncRemindCardProvider.CardInteractionReceiver.class);
        intent.putExtra("flyme_id", flymeID);
        intent.putExtra("keep", keep);
        CardCommon.createPersonalButtonStatics(context, intent, "click_flyme_num", keep ? "btn_click_reserve" : "btn_click_no_reserve");
        return PendingIntentUtil.getBroadcastSafely(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

/*
 * Builds the express card shown while a phone number is not yet bound. A map from SIM slot to
 * phone number selects the auto-bind layout, which lists up to two numbers; a null or empty map
 * gives the plain bind prompt. Both views send the same guide broadcast from the bottom button and
 * differ only in the statistics button name.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

public class ExpressBindPhoneCard {

    public static RemoteViews buildExpressBindView(Context context, ArrayMap<Integer, String> simsInfo) {
        if (simsInfo != null && simsInfo.size() > 0) {
            return buildAutoBindPhoneView(context, simsInfo);
        }
        return buildBindPhoneView(context);
    }

    private static RemoteViews buildBindPhoneView(Context context) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_express_bind_phone);

        remoteView.setOnClickPendingIntent(R.id.card_bottom_button_layout, buildBindGuideIntent(context, false));
        remoteView.setTextViewText(R.id.card_bottom_button, context.getText(R.string.bind_phone_success_btn));

        // 设置标题
        RemoteViewsCardUtil.setCardTitle(remoteView, R.drawable.card_express_icon, context.getResources().getString
                (R.string.card_settings_express_title));
        return remoteView;
    }

    /**
     * Public, so it can be called with an empty map, which hides both phone rows; maps with more
     * than two entries leave the rows as the layout defines them.
     */
    public static RemoteViews buildAutoBindPhoneView(Context context, ArrayMap<Integer, String> simsInfo){
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_express_auto_bind_phone);
        remoteView.setOnClickPendingIntent(R.id.card_bottom_button_layout, buildBindGuideIntent(context, true));
        remoteView.setTextViewText(R.id.card_bottom_button, context.getText(R.string.bind_phone_success_btn));

        // 设置标题
        RemoteViewsCardUtil.setCardTitle(remoteView, R.drawable.card_express_icon,
                context.getResources().getString(R.string.card_settings_express_title));
        if (simsInfo.size() == 0) {
            remoteView.setViewVisibility(R.id.phone1, View.GONE);
            remoteView.setViewVisibility(R.id.phone2, View.GONE);
        } else if (simsInfo.size() == 1) {
            // The slot shown in the tip is the raw map key with no one-based adjustment; the array
            // is passed as the format arguments, slot first and then number.
            int slot = simsInfo.keyAt(0);
            String phoneNum = simsInfo.valueAt(0);
            String showText = context.getString(R.string.auto_bind_success_tips, new String[]{"" + slot, phoneNum});
            remoteView.setTextViewText(R.id.phone1, showText);
            // A row is hidden only when the formatted tip comes out empty.
            remoteView.setViewVisibility(R.id.phone1, TextUtils.isEmpty(showText) ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.phone2, View.GONE);
        } else if (simsInfo.size() == 2) {
            int slot = simsInfo.keyAt(0);
            String phoneNum = simsInfo.valueAt(0);
            String showText = context.getString(R.string.auto_bind_success_tips, new String[]{"" + slot, phoneNum});
            remoteView.setTextViewText(R.id.phone1, showText);
            remoteView.setViewVisibility(R.id.phone1, TextUtils.isEmpty(showText) ? View.GONE : View.VISIBLE);

            slot = simsInfo.keyAt(1);
            phoneNum = simsInfo.valueAt(1);
            showText = context.getString(R.string.auto_bind_success_tips, new String[]{"" + slot, phoneNum});
            remoteView.setTextViewText(R.id.phone2, showText);
            remoteView.setViewVisibility(R.id.phone2, TextUtils.isEmpty(showText) ? View.GONE : View.VISIBLE);
        }
        return remoteView;
    }

    /**
     * A broadcast aimed at a fixed package name rather than context.getPackageName(). The
     * statistics are written into the intent before it is wrapped, so the PendingIntent carries
     * them.
     */
    private static PendingIntent buildBindGuideIntent(Context context,boolean autoBind) {
        Intent intent = new Intent("com.meizu.assistant.action.EXPRESS_PHONE_BOUND_GUIDE");
        intent.setPackage("com.meizu.assistant");
        String btnName = autoBind ? "btn_express_know_auto" : "btn_express_know";
        CardCommon.createPersonalButtonStatics(context, intent, "click_card_express", btnName);
        return PendingIntentUtil.getBroadcastSafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}

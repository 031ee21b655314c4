/*
 * Builds the express card listing up to three parcels, each in a fixed row of the layout, plus two
 * bottom buttons. buildExpressView hides the card when the list is empty. Otherwise it binds every
 * row from 0 to 2, passing null for rows beyond the list so those rows are hidden. Each row's view
 * ids come from a per-row array, and a click on a row opens that parcel with a request code
 * derived from the row. The buttons open a scanner through an app-jump intent and a list of more
 * parcels, both tagged with statistics.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.api.MMOpenApiCaller;

import java.util.List;

public class ExpressCard {


    /**
     * View ids for one row, read by position in bindExpressItem: row layout, name and status text,
     * mail number, remark, latest logistics detail, company icon. All three arrays keep this
     * order.
     */
    private static final int[] slot0Ids = {
            R.id.item_0,
            R.id.tv_cp_name_status_0,
            R.id.tv_express_mail_no_0,
            R.id.tv_express_remark_0,
            R.id.tv_last_logistic_detail_0,
            R.id.iv_cp_icon_0};

    private static final int[] slot1Ids = {
            R.id.item_1,
            R.id.tv_cp_name_status_1,
            R.id.tv_express_mail_no_1,
            R.id.tv_express_remark_1,
            R.id.tv_last_logistic_detail_1,
            R.id.iv_cp_icon_1};

    private static final int[] slot2Ids = {
            R.id.item_2,
            R.id.tv_cp_name_status_2,
            R.id.tv_express_mail_no_2,
            R.id.tv_express_remark_2,
            R.id.tv_last_logistic_detail_2,
            R.id.iv_cp_icon_2};

    public static RemoteViews buildExpressView(Context context, List<com.meizu.assistant.ui.module.ExpressCard> expressCards) {
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_express);
        final int count = expressCards != null ? expressCards.size() : 0;

        if (count <= 0) {
            remoteView.setViewVisibility(R.id.card_root_layout, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
            // 设置标题
            RemoteViewsCardUtil.setCardTitle(remoteView, R.drawable.card_express_icon,
                    context.getResources().getString(R.string.card_settings_express_title));

            remoteView.setViewVisibility(R.id.ll_container, View.VISIBLE);
            // At most three rows: a list of five shows its first three, and a list of two leaves
            // row 2 hidden.
            final int slotCount = Math.min(3, count);

            for (int i = 0; i < 3; i++) {
                bindExpressItem(context, remoteView, i < slotCount ? expressCards.get(i) : null, i);
            }
            bindBottomButtons(context, remoteView);
        }

        return remoteView;
    }

    private static final void bindBottomButtons(Context context, final RemoteViews remoteViews) {
        // 底部按钮
        remoteViews.setTextViewText(R.id.card_bottom_button_left, context.getResources()
                .getString(R.string.card_express_scan));
        remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_left,
                buildScanIntent(context));

        remoteViews.setTextViewText(R.id.card_bottom_button_right, context.getResources()
                .getString(R.string.card_express_mail_more));
        remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_right,
                buildMoreIntent(context));
    }

    /**
     * 变更包裹显示
     */
    private static void bindExpressItem(Context context, RemoteViews remoteViews, com.meizu.assistant.ui.module.ExpressCard expressCard, int slotId) {
        // Row indexes outside 0 to 2 match no case, so slot stays null and the method returns
        // without changes.
        int[] slot = null;
        switch (slotId) {
            case 0:
                slot = slot0Ids;
                break;
            case 1:
                slot = slot1Ids;
                break;
            case 2:
                slot = slot2Ids;
                break;
        }

        if (slot == null) {
            return;
        }
        int layoutId = slot[0];
        int cpNameStatusId = slot[1];
        int mailNoId = slot[2];
        int remarkId = slot[3];
        int logisticDetailId = slot[4];
        int cpIconId = slot[5];

        if (expressCard == null) {
            remoteViews.setViewVisibility(layoutId, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(layoutId, View.VISIBLE);
        // Company name and status share one text, separated by two spaces; a FAILED status is
        // wrapped in a red font tag, and the combined string is parsed as HTML.
        StringBuilder cpNameStatus = new StringBuilder(expressCard.cpName + "  ");
        if ("FAILED".equals(expressCard.logisticsStatus)) {
            cpNameStatus.append("<font color='#FF0000'>" + expressCard.logisticsStatusDesc + "</font>");
        } else {
            cpNameStatus.append(expressCard.logisticsStatusDesc);
        }
        remoteViews.setTextViewText(cpNameStatusId, Html.fromHtml(cpNameStatus.toString()));

        if (expressCard.isSend()) {
            remoteViews.setTextViewCompoundDrawables(cpNameStatusId, 0, 0, R.drawable.express_send, 0);
        } else {
            remoteViews.setTextViewCompoundDrawables(cpNameStatusId, 0, 0, 0, 0);
        }

        // Only the last four characters of the mail number are shown, so 1234567890 gives 7890;
        // numbers of four characters or fewer leave the text empty. The JD company code picks a
        // different label string.
        String mailNo = "";
        if (!TextUtils.isEmpty(expressCard.mailNo) && expressCard.mailNo.length() > 4) {
            String detailNo = expressCard.mailNo.substring(expressCard.mailNo.length() - 4);
            if ("JD".equals(expressCard.cpCode)) {
                mailNo = "  " + context.getString(R.string.card_express_dilivery_no, detailNo);
            } else {
                mailNo = "  " + context.getString(R.string.card_express_mail_no, detailNo);
            }
        }
        remoteViews.setTextViewText(mailNoId, mailNo);
        remoteViews.setTextViewText(logisticDetailId, expressCard.lastLogisticDetail);
        remoteViews.setTextViewText(remarkId, expressCard.remark);
        remoteViews.setViewVisibility(remarkId, TextUtils.isEmpty(expressCard.remark) ? View.GONE : View.VISIBLE);

        // A remote icon URI is loaded with a round placeholder; without one the default company
        // icon is set.
        if (!TextUtils.isEmpty(expressCard.cpIcon)) {
            RemoteImageUtils.setImageUriWithPlaceholder(remoteViews, cpIconId, R.drawable.placeholder_circle, CardImageUtil.getExpressIconImage(context, Uri.parse(expressCard.cpIcon)));
        } else {
            remoteViews.setImageViewResource(cpIconId, R.drawable.ic_card_express_cp_default);
        }
        remoteViews.setOnClickPendingIntent(layoutId, buildItemClickIntent(context, expressCard, slotId));
    }

    /**
     * Request codes 1 to 3 for rows 0 to 2 keep each row's PendingIntent distinct; this intent
     * gets launch animations but no statistics.
     */
    private static PendingIntent buildItemClickIntent(Context context, com.meizu.assistant.ui.module.ExpressCard expressCard, int slot) {
        Intent intent = ExpressUtil.buildExpressIntent(context, expressCard, true);
        CardCommon.addAppJumpInLauncher(intent);
        return PendingIntentUtil.getActivitySafely(context, slot + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent buildMoreIntent(Context c) {
        Intent moreIntent = ExpressUtil.buildExpressMoreIntent();
        CardCommon.staticsClickButton(c, moreIntent, "click_card_express", "btn_more_packages");
        return PendingIntentUtil.getActivitySafelyChecked(c, 0, moreIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);
    }

    /**
     * The scanner intent is wrapped in an app-jump intent for a fixed package, labelled with that
     * app's name string; request code 1001 keeps it apart from the row codes and the more-button
     * code.
     */
    private static PendingIntent buildScanIntent(Context c) {
        Intent scanIntent = MMOpenApiCaller.buildMMScannerIntent();
        Intent launcherIntent = ActivityJump.createAppJumpIntent("com.tencent.mm",
                c.getResources().getString(R.string.weixin_app_name), 0, scanIntent, null, null);
        CardCommon.staticsClickButton(c, launcherIntent, "click_card_express", "btn_express_scan");
        return PendingIntentUtil.getActivitySafelyChecked(c, 1001, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);
    }
}

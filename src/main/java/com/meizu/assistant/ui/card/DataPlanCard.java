/*
 * Builds the data-plan card and the popup used to switch between SIM slots. buildDataPlanView
 * decides from the bean and the active SIM count whether the card shows at all. bindDataPlanView
 * then fills the usage figures and picks one of three layouts: no plan total, over the limit with
 * a charge button, or the single-slot view. buildSwitchSlotMenu is separate and offers the slot
 * not currently shown, but only when more than one SIM is active.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.DataPlanBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewBackgroundUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

/**
 * Builds the data-plan card RemoteViews and its SIM-switch popup menu from a DataPlanBean.
 */
public class DataPlanCard {

    /**
     * Hides the whole card when there is no bean or no active SIM. Otherwise it sets the title and
     * usage rows, and makes a click on the detail area open the intent from
     * ActivityJump.createSafeCenterIntent, tagged with source data and a statistics event.
     */
    public static RemoteViews buildDataPlanView(Context context, DataPlanBean info) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_data_plan);
        int simCount = PhoneUtils.getActiveSimCount(context);
        AssistantLog.debug("DataPlanCard", "simCount: " + simCount);

        if (info == null || simCount == 0) {
            remoteView.setViewVisibility(R.id.card_data_plan, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.card_data_plan, View.VISIBLE);
            // 设置标题
            RemoteViewsCardUtil.setPopupCardTitle(remoteView, R.drawable.card_data_plan_icon,
                    context.getResources().getString(R.string.card_settings_data_plan_title));
            bindDataPlanView(context, remoteView, info, simCount);

            Intent intent = ActivityJump.createSafeCenterIntent();
            UsageStatics.putSourceExtras(intent, "data");
            CardCommon.staticsClickButton(context, intent, "click_card_data", "btn_open_phone_manager");
            remoteView.setOnClickPendingIntent(R.id.detailInfo_layout,
                    PendingIntentUtil.getActivitySafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return remoteView;
    }

    /**
     * Shows the popup icon for two SIMs and hides it for one; any other count leaves the layout's
     * default visibility. context and info are not read.
     */
    private static void updatePopupIcon(Context context, RemoteViews remoteView, DataPlanBean info, int simCount) {
        // 弹出选项，为了更换SIM卡
        if (simCount == 1) {
            remoteView.setViewVisibility(R.id.card_popup_icon, View.GONE);
        } else if (simCount == 2) {
            remoteView.setViewVisibility(R.id.card_popup_icon, View.VISIBLE);
        }
    }

    public static PopupMenuParams buildSwitchSlotMenu(Context context, DataPlanBean dataPlan) {
        if (PhoneUtils.getActiveSimCount(context) > 1) {
            // Targets the other slot: slot 0 gives 1, and any other value gives 0.
            int slot = dataPlan.slot == 0 ? 1 : 0;

            // 设置弹出选项的Intent
            Intent intent1 = new Intent();
            intent1.putExtra("assistant.extra.CARD_DATA_PLAN_SLOT_ID", slot);

            // The title uses the one-based number: integer addition runs before the string
            // concatenation, so moving to slot 1 prints 2.
            String slotStr = slot + 1 + "";
            String[] itemTitles = {context.getString(R.string.card_dataplan_switch, slotStr)};
            return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item, new int[] {R.id.item1},
                    itemTitles, new Intent[] {intent1}, DataPlanCardProvider.class.getName());
        } else {
            // With one or no active SIM there is no menu, so callers must allow for null.
            return null;
        }
    }

    private static void bindDataPlanView(Context context, RemoteViews remoteView,
                                         final DataPlanBean info, int simCount) {
        // Visibilities are set in layers: the used rows and the left unit are made visible first,
        // then each branch below hides what its state does not need, so the order of these calls
        // matters.
        AssistantLog.debug("DataPlanCard", "setDataPlanView slot:" + info.slot);
        updatePopupIcon(context, remoteView, info, simCount);

        remoteView.setViewVisibility(R.id.detailInfo_layout, View.VISIBLE);
        remoteView.setTextViewText(R.id.planMonthUsed, info.monthUsed);
        remoteView.setTextViewText(R.id.planMonthUsedUnit, info.monthUsedUnit);
        remoteView.setViewVisibility(R.id.planDayUsedLayout, View.VISIBLE);
        remoteView.setTextViewText(R.id.planDayUsed, info.dayUsed);
        remoteView.setTextViewText(R.id.planDayUsedUnit, info.dayUsedUnit);

        remoteView.setViewVisibility(R.id.planMonthUsedLayout, View.VISIBLE);
        remoteView.setViewVisibility(R.id.planMonthLeftUnit, View.VISIBLE);
        // A normalTotal of "-1" shows "--" for the remainder and hides the unit and the charge
        // button. It returns before the over and left texts are set.
        if ("-1".equals(info.normalTotal)) {
            remoteView.setViewVisibility(R.id.planMonthOverLayout, View.GONE);
            remoteView.setViewVisibility(R.id.planMonthLeftLayout, View.VISIBLE);
            remoteView.setTextViewText(R.id.planMonthLeft, "--");
            remoteView.setViewVisibility(R.id.planMonthLeftUnit, View.GONE);
            remoteView.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
            setDetailBackground(remoteView, false);
            return;
        }

        remoteView.setTextViewText(R.id.planMonthOver, info.monthOver);
        remoteView.setTextViewText(R.id.planMonthOverUnit, info.monthOverUnit);
        remoteView.setTextViewText(R.id.planMonthLeft, info.monthLeft);
        remoteView.setTextViewText(R.id.planMonthLeftUnit, info.monthLeftUnit);
        // displayType 0 chooses between the over and left layouts using isOverUsed; displayType 1
        // hides the used and over rows; any other value keeps the visibilities set above.
        if (info.displayType == 0) {
            if (isOverUsed(info)) {
                remoteView.setViewVisibility(R.id.planMonthOverLayout, View.VISIBLE);
                remoteView.setViewVisibility(R.id.planMonthLeftLayout, View.GONE);
                remoteView.setViewVisibility(R.id.card_bottom_button_layout, View.VISIBLE);
                remoteView.setTextViewText(R.id.card_bottom_button, context.getString(R.string.card_dataplan_btn));

                // Request code slot + 1, which is 1 or 2 for slots 0 and 1, keeps each slot's
                // charge PendingIntent apart from the detail click, which uses 0.
                Intent intent = ActivityJump.createTrafficChargeIntent(context, info.chargeParam);
                CardCommon.staticsClickButton(context, intent, "click_card_data", "btn_charge_data");
                remoteView.setOnClickPendingIntent(R.id.card_bottom_button_layout, PendingIntentUtil.getActivitySafely(
                        context, info.slot + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                setDetailBackground(remoteView, true);

            } else {
                remoteView.setViewVisibility(R.id.planMonthOverLayout, View.GONE);
                remoteView.setViewVisibility(R.id.planMonthLeftLayout, View.VISIBLE);
                remoteView.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
                setDetailBackground(remoteView, false);
            }
        } else if (info.displayType == 1) { // 单卡槽显示布局
            remoteView.setViewVisibility(R.id.planMonthLeftLayout, View.VISIBLE);
            remoteView.setViewVisibility(R.id.planMonthUsedLayout, View.GONE);
            remoteView.setViewVisibility(R.id.planMonthOverLayout, View.GONE);
            remoteView.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
            setDetailBackground(remoteView, false);
        }
    }

    /**
     * Counts as over-used when monthOver parses to a number above zero: 0.5 gives true, 0 or an
     * empty value gives false, and text that is not a number throws inside the try and gives
     * false.
     */
    public static boolean isOverUsed(final DataPlanBean info) {
        boolean isOverUsed;
        try {
            isOverUsed = !TextUtils.isEmpty(info.monthOver) && Float.parseFloat(info.monthOver) > 0;
        } catch (Exception e) {
            isOverUsed = false;
        }

        return isOverUsed;
    }

    /**
     * The over-limit state uses one ripple drawable and every other state uses the bottom-rounded
     * one.
     */
    private static void setDetailBackground(RemoteViews remoteView, boolean isOverUsedBall) {
        RemoteViewBackgroundUtil.setBackgroundResource(remoteView, R.id.detailInfo_layout,
                isOverUsedBall ? R.drawable.rippledrawable_bound : R.drawable.ripple_bg_bottom_round_corner);
    }
}

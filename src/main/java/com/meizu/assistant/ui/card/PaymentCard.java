/*
 * Builds the remote-view payment card, which lists up to three pending-payment rows. Each row is a
 * phone-fare, traffic-violation or credit-bill item. buildRemoteViews walks the list, and for each
 * slot bindItem picks a nested builder by the entity's type (1, 2 or 3). That builder turns the
 * bean in the entity's extra field into a CardAction holding the title, summary, button text and
 * target intent. Each row gets a checkbox that fires a delete-item broadcast and a button that
 * opens the action's intent. A bottom button opening the full list appears only when there are
 * more than three entries.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.card.CardAction;
import com.meizu.assistant.ui.module.card.CreditBill;
import com.meizu.assistant.ui.module.card.PaymentCardBean;
import com.meizu.assistant.ui.module.card.PaymentRecordCard;
import com.meizu.assistant.ui.module.card.TelephoneCardBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class PaymentCard {

    /**
     * Row r holds slot r's view ids in a fixed column order: container, checkbox image, title,
     * summary, button. bindItem reads them by these column indexes, so the order must stay as is,
     * and there must be one row for each of the three slots the loop fills.
     */
    private static final int[][] itemViewIds = { 
        {R.id.item_0, R.id.image_0, R.id.title_0, R.id.summary_0, R.id.btn_repay_0},
        {R.id.item_1, R.id.image_1, R.id.title_1, R.id.summary_1, R.id.btn_repay_1},
        {R.id.item_2, R.id.image_2, R.id.title_2, R.id.summary_2, R.id.btn_repay_2}
    };
    
    /**
     * Builds the phone-fare row as a CardAction of type 1.
     */
    public static class TelephoneFareCard {
        public static CardAction build(Context context, TelephoneCardBean fareCard) {
            boolean isShowArrears = !TextUtils.isEmpty(fareCard.arrearsMoney);
            String title = "";
            int activeSimCount = PhoneUtils.getActiveSimCount(context);
            // A non-empty arrears amount takes precedence over availableMoney. With one active SIM
            // the text is used alone. With more than one, it is prefixed by a SIM label built from
            // slotId + 1, so slot 0 shows as 1. With zero active SIMs the title stays empty.
            if (isShowArrears) {
                String real_notice = context.getString(R.string.card_telephone_fare_arrears_number, fareCard.arrearsMoney);
                if (activeSimCount == 1) {
                    title = real_notice;
                } else if (activeSimCount > 1) {
                    title = context.getString(R.string.sim_card, String.valueOf(fareCard.slotId + 1)) + real_notice;
                }
            } else if (!TextUtils.isEmpty(fareCard.availableMoney) && !"0".equals(fareCard.availableMoney)) {
                // This branch is reached only when availableMoney is non-empty and not exactly
                // "0". Double.valueOf throws NumberFormatException on non-numeric text, and that
                // exception propagates out of build.
                double availableMoney = Double.valueOf(fareCard.availableMoney);
                String unit = " " + context.getString(R.string.money_symbol);
                String formatNum = null;
                // A negative balance is shown as its magnitude in the arrears wording, printed
                // from the double: "-12" becomes "12.0" plus the currency symbol. A positive value
                // keeps its original string, so "30" stays "30".
                if (availableMoney < 0) {
                    formatNum = -availableMoney + unit;
                } else {
                    formatNum = fareCard.availableMoney + unit;
                }
                if (activeSimCount == 1) {
                    title = availableMoney < 0 ?
                            context.getString(R.string.card_telephone_fare_arrears_number, formatNum)
                            : context.getString(R.string.card_telephone_fare_number, formatNum);
                } else if (activeSimCount > 1) {
                    title = availableMoney < 0 ?
                            context.getString(R.string.sim_card, String.valueOf(fareCard.slotId + 1))
                            + context.getString(R.string.card_telephone_fare_arrears_number, formatNum)
                            : context.getString(R.string.sim_card, String.valueOf(fareCard.slotId + 1))
                            + context.getString(R.string.card_telephone_fare_number, formatNum);
                }
            } else {
                // When no amount is known, the fare template gets an empty argument, so only its
                // label text shows.
                if (activeSimCount == 1) {
                    title = context.getString(R.string.card_telephone_fare_number, "");
                } else if (activeSimCount > 1) {
                    title = context.getString(R.string.sim_card, String.valueOf(fareCard.slotId + 1))
                            + context.getString(R.string.card_telephone_fare_number, "");
                }
            }
            String phoneNumber = "";
            if (!TextUtils.isEmpty(fareCard.phoneNumber)) {
                phoneNumber = fareCard.phoneNumber;
            }
            // A card-number text is shown only for numbers of at least 11 characters, and it uses
            // their last four characters. Shorter or absent numbers leave this part empty.
            String cardNumber = (phoneNumber != null && phoneNumber.length() >= 11)
                    ? context.getString(R.string.card_number, phoneNumber.substring(phoneNumber.length() - 4))
                    : "";
            String carrier = context.getString(R.string.card_telephone_end_time);
            String time = DateUtil.formatMonthDay(fareCard.beginShowTime);
            String summary = fareCard.operator + "  " + cardNumber + "  " + carrier + " " + time;
            // The recharge intent receives the phone number, or an empty string when the bean has
            // none.
            Intent intent = ActivityJump.createTrafficRechargeIntent(context, phoneNumber);
            // Type 1 is what bindItem tests to tag the button click as a fare payment.
            return new CardAction(fareCard.id, 1, title, summary,
                    context.getString(R.string.card_telephone_repay), false, intent);
        }
    }
    
    /**
     * Builds the credit-bill row as a CardAction of type 3.
     */
    public static class CreditBillCard {
        public static CardAction build(Context context, final CreditBill bill) {
            // month carries a one-based month as its leading number, e.g. "3" gives index 2. A
            // result below zero leaves the month text empty.
            final int monthOrdinal = StringUtil.parseLeadingNumber(bill.month) - 1;
            String monthString = "";

            if (monthOrdinal >= 0) {
                // getShortMonths is indexed from zero, so the shifted ordinal maps straight to the
                // default locale's short month name.
                monthString = DateFormatSymbols.getInstance().getShortMonths()[monthOrdinal];
            }
            // In locales whose short month name contains 月, a space is inserted before that
            // character.
            if (!TextUtils.isEmpty(monthString) && monthString.contains("月")) {
                monthString = monthString.replace("月", " 月");
            }

            double amount = 0.0;
            // A non-numeric curMoney is logged and leaves amount at 0.0, so the title falls back
            // to the wording without a money figure.
            try {
                amount = Double.parseDouble(bill.curMoney);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            final String amountString;
            // A positive amount inserts curMoney as its original string, not the parsed number.
            // Zero or negative amounts use the template that has no money figure.
            if (amount > 0) {
                amountString = context.getString(R.string.card_credit_bill_need_repay, monthString,
                        bill.curMoney);
            } else {
                amountString = context.getString(
                        R.string.card_credit_bill_need_repay_no_money, monthString);
            }
            final String title = amountString;

            String bankCardNumber = null;
            // The card number is preferred, then the card name. With neither, the card part of the
            // summary is empty.
            if (!TextUtils.isEmpty(bill.cardNum)) {
                bankCardNumber = bill.cardNum;
            } else if (!TextUtils.isEmpty(bill.cardName)) {
                bankCardNumber = bill.cardName;
            }
            String cardString = TextUtils.isEmpty(bankCardNumber) ? ""
                    : context.getString(R.string.card_credit_bill_card_number) + " " + bankCardNumber;
            String repayString = "";
            // A curDateTime of zero means there is no repayment date, so that part of the summary
            // is left out.
            if (bill.curDateTime != 0) {
                String repayDate = DateUtil.formatMonthDay(bill.curDateTime);
                repayString = context.getString(R.string.card_credit_bill_repay_date) + " "
                        + repayDate;
            }
            final String summary = bill.bankName + "  " + cardString + "  " + repayString;
            Intent intentCredit = buildCreditIntent(context);
            return new CardAction(bill.id, 3, title, summary,
                    context.getString(R.string.card_credit_bill_repay), false, intentCredit);
        }

        /**
         * Builds a fixed deep-link intent and attaches click statistics for the credit-card
         * button. No bill data goes into it, so every credit row opens the same target.
         */
        private static Intent buildCreditIntent(Context context) {
            Intent intent = ActivityJump.createAlipayUrlIntent("alipays://platformapi/startapp?appId=09999999&chInfo=meizu_gerenzhuyi");
            CardCommon.createPersonalButtonStatics(context, intent, "click_card_credit",
                    "btn_pay_credit_card");
            return intent;
        }
    }
    
    /**
     * Builds the traffic-violation row as a CardAction of type 2.
     */
    public static class TrafficViolationCard {
        public static CardAction build(Context context, final PaymentRecordCard recordCard) {
            final String title;
            // With a fine amount, the title appends the fine text to the detail. Without one, a
            // waiting text follows the detail instead.
            if (!TextUtils.isEmpty(recordCard.myFine)) {
                title = recordCard.detail
                        + ' '
                        + context.getString(R.string.traffic_violation_money,
                                recordCard.myFine);
            } else {
                title = recordCard.detail + ' '
                        + context.getString(R.string.traffic_violation_wait);
            }
            // The summary is the occurrence date as month and day, three spaces, then the channel
            // name.
            String summary = DateUtil.formatMonthDay(recordCard.happenedDateTime) + "   ";
            summary += recordCard.channelName;
            Intent intent = buildViolationIntent(context);
            return new CardAction(recordCard.id, 2, title, summary,
                    context.getString(R.string.card_traffic_view_voilation), false, intent);
        }
        
        /**
         * Builds a fixed deep link carrying its own statistics tags. No record data goes into it.
         */
        private static Intent buildViolationIntent(Context context) {
            Intent intent = ActivityJump
                    .createAlipayUrlIntent("alipays://platformapi/startApp?appId=20000919&chInfo=meizu_gerenzhuyi");
            CardCommon.createPersonalButtonStatics(context, intent, "click_card_car", "btn_view_violation");
            return intent;
        }
    }
    
    /**
     * Always returns a RemoteViews. A null or empty list hides the whole card rather than
     * returning null.
     */
    public static RemoteViews buildRemoteViews(Context context, ArrayList<PaymentCardBean> paymentCard) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_payment);
        if (paymentCard == null || paymentCard.size() == 0) {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
            return remoteViews;
        }
        remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        String badge = context.getResources().getString(R.string.card_paymentset_title);
        RemoteViewsCardUtil.setCardTitle(remoteViews, R.drawable.card_payment_icon, badge);

        ArrayList<PaymentCardBean> arrayList = paymentCard;
        int listSize = arrayList.size();
        // All three slots are bound on every call. Slots past the end of the list get null, so
        // bindItem hides them, and each slot's visibility is always set explicitly.
        int itemCount = Math.min(3, listSize);
        PaymentCardBean entity = null;
        for (int itemIndex = 0; itemIndex < 3; itemIndex++) {
            if (itemIndex < itemCount) {
                entity = arrayList.get(itemIndex);
            } else {
                entity = null;
            }
            bindItem(context, remoteViews, entity, itemIndex);
        }

        AssistantLog.debug("PaymentCard", "size:"+listSize);
        // The more button appears only for four or more entries. For example, five entries show
        // rows 0 to 2 plus the button, and the button's intent carries the entire list, not just
        // the two hidden entries.
        if (listSize <= 3) {
            remoteViews.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
        } else {
            badge = context.getResources().getString(R.string.card_paymentset_more_btn);
            remoteViews.setTextViewText(R.id.card_bottom_button, badge);
            remoteViews.setViewVisibility(R.id.card_bottom_button_layout, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_layout,
                    buildMoreIntent(context, paymentCard));
        }
        AssistantLog.debug("PaymentCard", "end buildRemoteViews");
        return remoteViews;
    }
    
    /**
     * Binds slot itemIndex (0 to 2) from entity. A null entity hides the row and binds nothing
     * else.
     */
    private static void bindItem(Context context, RemoteViews remoteViews, PaymentCardBean entity, int itemIndex) {
        int IdImageChoice = itemViewIds[itemIndex][1];
        int IdTitle = itemViewIds[itemIndex][2];
        int idSummary = itemViewIds[itemIndex][3];
        int idBtn = itemViewIds[itemIndex][4];
        if (entity == null) {
            remoteViews.setViewVisibility(itemViewIds[itemIndex][0], RelativeLayout.GONE);
            return;
        }
        int type = entity.type;
        boolean isSelected = entity.isSelected;
        remoteViews.setViewVisibility(itemViewIds[itemIndex][0], RelativeLayout.VISIBLE);
        int checkResId = isSelected ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox;
        PendingIntent subitem = null;
        long itemId = -1;
        CardAction cardAction = null;
        // The type selects both the nested builder and the cast of entity.extra, so an extra of
        // another class throws ClassCastException. Unknown types leave cardAction null, which
        // means only the checkbox is bound.
        if (type == 1) {
            TelephoneCardBean fareCard = (TelephoneCardBean) entity.extra;
            cardAction = TelephoneFareCard.build(context, fareCard);
            itemId = fareCard.id;
        } else if (type == 2) {
            PaymentRecordCard recordCard = (PaymentRecordCard) entity.extra;
            cardAction = TrafficViolationCard.build(context, recordCard);
            itemId = recordCard.id;
        } else if (type == 3) {
            CreditBill creditBill = (CreditBill) entity.extra;
            cardAction = CreditBillCard.build(context, creditBill);
            itemId = creditBill.id;
        } else {
            cardAction = null;
        }
        remoteViews.setImageViewResource(IdImageChoice, checkResId);
        // The checkbox broadcast carries the inverse of the current selection, so a click requests
        // the opposite state, along with the slot, id and type. itemId stays -1 for unknown types.
        subitem = buildDeleteIntent(context, itemIndex, !isSelected, itemId, type);
        remoteViews.setOnClickPendingIntent(IdImageChoice, subitem);
        if (cardAction == null) {
            return;
        }
        try {
            remoteViews.setTextViewText(IdTitle, cardAction.title);
            remoteViews.setTextViewText(idSummary, cardAction.summary);
            remoteViews.setTextViewText(idBtn, cardAction.key);
            // The action's intent is copied before the flag and statistics are added, so the
            // CardAction's own Intent object is left unchanged.
            Intent intent2 = new Intent(cardAction.intent);
            String action = "";
            // Only types 1 to 3 reach this point, since unknown types returned earlier, so the
            // final branch tags credit bills.
            if (cardAction.type == 1) {
                action = "btn_pay_bill_fare";
            } else if (cardAction.type == 2) {
                action = "btn_pay_bill_traffic";
            } else {
                action = "btn_pay_bill_credit";
            }
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CardCommon.createPersonalButtonStatics(context, intent2, "click_card_payment", action);
            // Offset request codes so they do not collide with the delete intents
            PendingIntent paymentItem = PendingIntentUtil.getActivitySafely(context, itemIndex + 10,
                    intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(idBtn, paymentItem);
        } catch (Exception e) {
            // Any failure while setting text or intents is logged. The row is left partly bound
            // rather than aborting the whole card.
            android.util.Log.e("PaymentCard", "", e);
        }
    }
    
    /**
     * Returns null when the list is null or when building the pending intent throws. The whole
     * list goes in as EXTRA_DATA, so the opened list screen receives every entry.
     */
    private static PendingIntent buildMoreIntent(Context context, ArrayList<PaymentCardBean> paymentCard) {
        PendingIntent pendingIntent = null;
        if (paymentCard != null) {
            try {
                Intent intent = new Intent("com.meizu.assistant.action.PAYMENT_LIST");
                intent.setPackage("com.meizu.assistant");
                intent.putExtra("EXTRA_DATA", paymentCard);
                return PendingIntentUtil.getActivitySafelyChecked(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT, true);
            } catch (Exception e) {
                android.util.Log.w("PaymentCard", "", e);
            }
        }
        return pendingIntent;
    }
    
    /**
     * The request code equals the slot position, 0 to 2. This keeps one broadcast per row under
     * FLAG_UPDATE_CURRENT instead of one row's extras replacing another's. Returns null if
     * building the pending intent throws.
     */
    private static PendingIntent buildDeleteIntent( Context context, int pos, boolean selected, long id, int type) {
        try {
            Intent intent = new Intent("com.meizu.assistant.action.DELETE_ITEM");
            intent.setPackage("com.meizu.assistant");
            intent.putExtra("EXTRA_DELETE_ITEM_POSITION", pos);
            intent.putExtra("selected", selected);
            intent.putExtra("item_id", id);
            intent.putExtra("item_type", type);
            return PendingIntentUtil.getBroadcastSafely(context, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            android.util.Log.w("PaymentCard", "", e);
        }
        return null;
    }
}

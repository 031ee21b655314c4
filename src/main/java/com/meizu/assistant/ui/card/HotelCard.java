/*
 * Builds the RemoteViews for a hotel booking card from a CardItem2, plus the click intents and the
 * ignore popup the card uses. buildHotelCard hides the root layout when the item is null, outside
 * its show window, or has a check-in time too far from its show start. Otherwise it fills the
 * countdown label and the detail fields, putting a shared placeholder in any field that is
 * missing. The two bottom buttons come from createNavigateIntent and createDialIntent. Each button
 * is shown only when its PendingIntent was built.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.CardItem2;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

/**
 * Hotel booking card, shown only inside the item's display window.
 */
public class HotelCard {

    /**
     * Always returns a views object and never null. A hidden card is expressed by setting
     * card_root_layout to GONE, not by returning nothing.
     */
    public static RemoteViews buildHotelCard(Context context, CardItem2 item) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_hotel);
        if (item == null) {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
        } else {
            long now = System.currentTimeMillis();
            // Both ends of the window are inclusive.
            boolean checkInDateRange = now >= item.beginShowTime && System.currentTimeMillis() <= item.endShowTime;
            // 排除酒店中的数据错误
            boolean checkInDateValid = !(item.checkinTime != 0
                    && Math.abs(item.checkinTime - item.beginShowTime) >= 10 * 24 * 3600 * 1000L);
            // Check-in 0 counts as valid. Otherwise a gap of ten days (864,000,000 ms) or more
            // from beginShowTime hides the card. For example, a show start on day 1 with check-in
            // on day 12 is an 11-day gap, so the card is hidden.
            if (checkInDateRange && checkInDateValid) {
                RemoteViewsCardUtil.setPopupCardTitle(remoteViews, R.drawable.card_hotel,
                        context.getResources().getString(R.string.card_hotel_title));
                // This one placeholder stands in for a missing check-in date, check-out date, room
                // type or room count.
                final String defStr = context.getString(R.string.card_information_unknown_placeholder);
                // 显示入住倒计时
                if (DateUtil.isTomorrow(item.checkinTime)) {
                    // Tomorrow is tested before the day after tomorrow and before today, so
                    // exactly one label is chosen.
                    remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.hotel_left_time, context.getString(
                            R.string.card_hotel_check_in_at, context.getString(R.string.commute_time_tomorrow)));
                } else if (DateUtil.isAfterTomorrow(item.checkinTime)) {
                    remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.hotel_left_time, context.getString(
                            R.string.card_hotel_check_in_at, context.getString(R.string.commute_time_after_tomorrow)));
                } else if (DateUtil.isToday(item.checkinTime) && (System.currentTimeMillis() < item.checkinTime)) {
                    // A check-in later today gets the today label only while its time is still
                    // ahead of the current clock.
                    remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.hotel_left_time, context.getString(
                            R.string.card_hotel_check_in_at, context.getString(R.string.commute_time_today)));
                } else {
                    // A check-in that has passed today, or falls on any other day, clears the
                    // label. The card itself is still shown.
                    remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.hotel_left_time, null);
                }
                // 中间字段设置
                remoteViews.setTextViewText(R.id.hotel_name, item.hotelName);
                remoteViews.setViewVisibility(R.id.hotel_name,
                        TextUtils.isEmpty(item.hotelName) ? View.GONE : View.VISIBLE);
                // A check-in of 0 means unknown and shows the placeholder instead of a formatted
                // date.
                remoteViews.setTextViewText(R.id.checkin_time,
                        item.checkinTime == 0 ? defStr : DateUtil.formatMonthDay(item.checkinTime));
                // The check-out date depends only on the hasNights flag. A nonzero checkoutTime is
                // not enough: without hasNights the placeholder is shown.
                remoteViews.setTextViewText(R.id.checkout_time,
                        item.hasNights ? DateUtil.formatMonthDay(item.checkoutTime) : defStr);
                remoteViews.setTextViewText(R.id.room_type, TextUtils.isEmpty(item.roomType) ? defStr : item.roomType);
                // Every "间" gets a space in front of it. For example, "2间" becomes "2 间".
                remoteViews.setTextViewText(R.id.room_num,
                        TextUtils.isEmpty(item.roomNum) ? defStr : item.roomNum.replace("间", " 间"));
                remoteViews.setTextViewText(R.id.address, item.address);
                remoteViews.setViewVisibility(R.id.address, TextUtils.isEmpty(item.address) ? View.GONE : View.VISIBLE);
                remoteViews.setTextViewText(R.id.night_num, context.getString(
                        R.string.card_hotel_night_number, String.valueOf(item.nights)));
                // Zero or negative night counts hide the line. The text is still set first.
                remoteViews.setViewVisibility(R.id.night_num, (item.nights <= 0) ? View.GONE : View.VISIBLE);
                // 底部按钮
                Intent navigateIntent = createNavigateIntent(context, item);
                // Stays null when no map intent could be built. The button is then hidden below.
                PendingIntent navigate = null;
                if (navigateIntent != null) {
                    // The view id is used as the request code, so the two button PendingIntents
                    // stay distinct.
                    navigate = PendingIntentUtil.getActivitySafely(context, R.id.card_bottom_button_left,
                        navigateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_left, navigate);
                }

                // The label is set whether or not a click action exists. The visibility line that
                // follows decides if the button appears.
                remoteViews.setTextViewText(R.id.card_bottom_button_left,
                        context.getResources().getString(R.string.card_hotel_action_navigate));
                remoteViews.setViewVisibility(R.id.card_bottom_button_left,
                        navigate != null ? View.VISIBLE : View.GONE);

                Intent dialIntent = createDialIntent(context, item);
                // Works the same way as the navigate button: without a dial intent the right
                // button is hidden.
                PendingIntent dial = null;
                if (dialIntent != null) {
                    dial = PendingIntentUtil.getActivitySafely(context, R.id.card_bottom_button_right, dialIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_right, dial);
                }

                remoteViews.setTextViewText(R.id.card_bottom_button_right,
                        context.getResources().getString(R.string.card_hotel_dial));
                remoteViews.setViewVisibility(R.id.card_bottom_button_right, dial != null ? View.VISIBLE : View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
            }
        }
        return remoteViews;
    }
    /**
     * Returns null if building the map intent throws. The navigate button is then hidden.
     */
    public static Intent createNavigateIntent(Context context, CardItem2 item) {
        if (item != null) {
            try {
                // The click-statistics extras are added only after the map intent has been built.
                // A failure here skips them and returns null.
                Intent intent = ActivityJump.createMapJumpIntent(0, item.geoLocation, item.hotelName, item.address,
                        null, null);
                CardCommon.staticsClickButton(context, intent, "click_card_hotel", "btn_navigate_to_hotel");
                return intent;
            } catch (Exception e) {
                Log.w("HotelCard", "", e);
            }
        }
        return null;
    }

    /**
     * Only the first phone number is used. A non-null array must therefore hold at least one
     * entry, since index 0 is read directly.
     */
    public static Intent createDialIntent(Context context, CardItem2 item) {
        // Only a null phone suppresses the button. Any other string, including an empty one, still
        // builds a tel: intent.
        if (item == null || item.phoneNumbers == null) {
            return null;
        }
        // ACTION_VIEW on a tel: URI opens the dialer with the number and does not place the call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.phoneNumbers[0]));
        CardCommon.staticsClickButton(context, intent, "click_card_hotel", "btn_call_hotel");
        return intent;
    }

    /**
     * Popup with a single ignore entry. It marks this hotel row, identified by its table URI and
     * id, as ignored. The item must not be null.
     */
    public static PopupMenuParams createIgnorePopup(Context context, CardItem2 item) {
        // These extras are what the ignore entry delivers: the hotel table URI, the row id, and
        // the flag asking for it to be ignored.
        Intent intent = new Intent();
        intent.putExtra("assistant_extra.CARD_DB_TABLE_URI", DbUris.MmsHotelUris.uri.toString());
        intent.putExtra("assistant_extra.CARD_DATA_ID", item.id);
        intent.putExtra("assistant_extra.EXTRA_CARD_IGNORE_TICKET", true);
        // The three arrays run in parallel and each has one element: view item1 pairs with the
        // ignore text and the intent above. The handler is identified by the HotelCardProvider
        // class name.
        PopupMenuParams menuParams = CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon,
                R.layout.layout_popup_single_item, new int[] {R.id.item1 },
                new String[] {context.getResources().getString(R.string.card_ticket_ignore_tips) },
                new Intent[] {intent }, HotelCardProvider.class.getName());
        return menuParams;
    }
}

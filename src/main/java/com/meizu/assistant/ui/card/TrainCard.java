/*
 * Builds the RemoteViews for a train-ticket card from a TrainCardBean, plus a popup that offers to
 * ignore the ticket. createTrainView first decides whether the card shows at all, comparing the
 * current time with updateTime, expireTime and departTime. It then fills the title, train number
 * and seats, departure fields, arrival area, time label and bottom buttons, in that order.
 * createCompactTrainView reuses only the time-label and button binding. The static
 * unknownPlaceholder is shared state: createTrainView loads it from resources before
 * bindArriveInfo and clearArriveInfo read it.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.TrainCardBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewBackgroundUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

public class TrainCard {

    /**
     * Holds the placeholder text for unknown arrival values. It is null until createTrainView has
     * run once, and it is reloaded on every full build.
     */
    private static String unknownPlaceholder;

    public static RemoteViews createTrainView(
            Context context, TrainCardBean arg) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_train);
        // A null bean still yields a layout, with its root hidden, so callers always receive a
        // RemoteViews.
        if (arg == null) {
            views.setViewVisibility(R.id.card_root_layout, View.GONE);
            return views;
        }

        // Both ends of the window are inclusive; any time outside [updateTime, expireTime] hides
        // the card.
        boolean inServicePeriod = System.currentTimeMillis() >= arg.updateTime
                && System.currentTimeMillis() <= arg.expireTime;
        // 发车时间未知，或与更新时间相差不足10天
        boolean isDepartTimeValid = arg.departTime == 0
                || Math.abs(arg.departTime - arg.updateTime) < 10 * 24 * 60 * 60 * 1000;
        // The limit is 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which fits in an int. Example:
        // updateTime T and departTime T + 11 days exceed the limit, so the card is hidden even
        // inside the service window. A departTime of 0 skips this check.
        if (!inServicePeriod || !isDepartTimeValid) {
            views.setViewVisibility(R.id.card_root_layout, View.GONE);
            return views;
        } else {
            views.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        }

        RemoteViewsCardUtil.setPopupCardTitle(views, R.drawable.card_train_icon,
                context.getResources().getString(R.string.card_train_title));
        // This must run before bindArriveInfo, which reads the placeholder directly and through
        // clearArriveInfo.
        unknownPlaceholder = context.getString(R.string.card_information_unknown_placeholder);
        bindTrainNumberAndSeats(arg, views);
        bindDepartInfo(arg, views);
        bindArriveInfo(context, arg, views);
        bindLeftTime(context, arg, views);
        bindNavigationButtons(context, arg, views);

        return views;
    }

    public static PopupMenuParams
        createIgnoreTicketPopup(Context context, TrainCardBean arg) {
        Intent intent = new Intent();
        // The three extras name the train table URI, this row's id and the ignore flag. They are
        // attached as the one menu item's intent, alongside TrainCardProvider's class name.
        intent.putExtra("assistant_extra.CARD_DB_TABLE_URI", DbUris.MmsTrainUris.uri.toString());
        intent.putExtra("assistant_extra.CARD_DATA_ID", arg.id);
        intent.putExtra("assistant_extra.EXTRA_CARD_IGNORE_TICKET", true);
        return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item,
                new int[] {
                        R.id.item1
                },
                new String[] {
                        context.getResources().getString(R.string.card_ticket_ignore_tips)
                },
                new Intent[] {
                        intent
                },
                TrainCardProvider.class.getName());
    }

    public static RemoteViews createCompactTrainView(Context context,
            TrainCardBean info) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_train);
        // Unlike createTrainView, a null bean here returns the bare layout without hiding its
        // root, and the time-window checks are not applied.
        if (info == null) {
            return views;
        }
        bindLeftTime(context, info, views);
        bindNavigationButtons(context, info, views);

        return views;
    }

    private static void bindNavigationButtons(Context context, TrainCardBean info, RemoteViews views) {
        // True once the current time reaches departTime, so a departTime of 0 counts as departed.
        boolean isDepart = System.currentTimeMillis() >= info.departTime;
        // The button's view id doubles as the request code, which keeps this target apart from the
        // right button's.
        PendingIntent navigationPendingIntent = PendingIntentUtil.getActivitySafely(context, R.id.card_bottom_button_left, TrainCard.createNavigateIntent(context, info), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.card_bottom_button_left, navigationPendingIntent);
        views.setTextViewText(R.id.card_bottom_button_left, context.getResources().getString(R.string.card_train_action_navigate));
        // The navigate button needs both a non-null target and a train that has not yet departed.
        boolean isLeftVisible = navigationPendingIntent != null && !isDepart;
        int buttonCount = isLeftVisible ? 1 : 0;
        views.setViewVisibility(R.id.card_bottom_button_left, isLeftVisible ? View.VISIBLE : View.GONE);
        // The right button appears only when isShown is false. Each visible button adds one to
        // buttonCount.
        if (info.isShown) {
            views.setViewVisibility(R.id.card_bottom_button_right, View.GONE);
        } else {
            views.setOnClickPendingIntent(R.id.card_bottom_button_right, PendingIntentUtil.getActivitySafelyChecked(context, R.id.card_bottom_button_right, createTimetableIntent(context, info), PendingIntent.FLAG_UPDATE_CURRENT, true));
            buttonCount++;
            views.setViewVisibility(R.id.card_bottom_button_right, View.VISIBLE);
            views.setTextViewText(R.id.card_bottom_button_right, context.getResources().getString(R.string.card_train_stations));
        }
        // buttonCount decides the bar's look. At 0 the whole bar is hidden. At 1 both buttons get
        // the fully rounded bottom, so whichever one is visible keeps both corners. At 2 the
        // divider shows and the corners split left and right.
        views.setViewVisibility(R.id.card_bottom_div, buttonCount == 2 ? View.VISIBLE : View.GONE);
        if (buttonCount == 0) {
            views.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
        } else {
            views.setViewVisibility(R.id.card_bottom_button_layout, View.VISIBLE);
            if (buttonCount == 1) {
                RemoteViewBackgroundUtil.setBackgroundResource(views, R.id.card_bottom_button_left, R.drawable.ripple_bg_bottom_round_corner);
                RemoteViewBackgroundUtil.setBackgroundResource(views, R.id.card_bottom_button_right, R.drawable.ripple_bg_bottom_round_corner);
            } else {
                RemoteViewBackgroundUtil.setBackgroundResource(views, R.id.card_bottom_button_left, R.drawable.ripple_bg_bottom_l_round_corner);
                RemoteViewBackgroundUtil.setBackgroundResource(views, R.id.card_bottom_button_right, R.drawable.ripple_bg_bottom_r_round_corner);
            }
        }
    }

    private static void bindLeftTime(Context context, TrainCardBean info, RemoteViews views) {
        // Before departure, DateUtil writes isFuture[0] through the one-element array, and that
        // flag picks the depart-in or depart-at string. An empty label is set as is rather than
        // formatted. After departure the text is cleared.
        if (System.currentTimeMillis() < info.departTime) {
            boolean[] isFuture = new boolean[1];
            String timeLabel = DateUtil.getCommuteTimeLabel(context, info.departTime, isFuture);
            views.setTextViewText(R.id.train_left_time, !TextUtils.isEmpty(timeLabel) ?
                    context.getString(isFuture[0] ? R.string.card_train_depart_in : R.string.card_train_depart_at, timeLabel) : timeLabel);
        } else {
            views.setTextViewText(R.id.train_left_time, null);
        }
    }

    private static void bindTrainNumberAndSeats(TrainCardBean info, RemoteViews views) {
        views.setTextViewText(R.id.train_number, info.trainNumber);
        // A null or empty passenger list hides the seat area.
        if (info.passengers == null || info.passengers.size() <= 0) {
            views.setViewVisibility(R.id.train_seat_container, View.GONE);
        } else {
            AssistantLog.debug("TrainCard", "arg.seat_list:"
                    + ArrayUtil.joinCollection(info.passengers, null, null,
                    ","));
            views.setViewVisibility(R.id.train_seat_container, View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            int index = 0;
            String pre = "";
            // Seats are joined two per line: a "  |  " separator goes before each odd index, and a
            // newline before each later even index.
            for (String s : info.passengers) {
                if (builder.length() > 0) {
                    if (index % 2 == 0) {
                        builder.append("\n");
                    } else {
                        builder.append("  |  ");
                    }
                }
                // Spaces are put around 车 and around 号, except that 号 gets only a leading space
                // when it ends the text.
                String r = s.replace("车", " 车 ");
                r = r.replace("号", r.endsWith("号") ? " 号" : " 号 ");
                // 座位中没有车厢号时沿用上一个座位的车厢
                if (!r.contains("车") && !TextUtils.isEmpty(pre)) {
                    // Example: ["05车12A号", "13B号"]. The first seat becomes "05 车 12A 号" and sets
                    // pre to "05". The second has no 车, becomes "13B 号" and is then prefixed to
                    // "05 车 13B 号". The result is "05 车 12A 号  |  05 车 13B 号".
                    r = pre + ' ' + '车' + ' ' + r;
                }
                builder.append(r);
                // pre is cut from the raw seat text s, not the spaced copy r, so it holds exactly
                // the characters before 车.
                if (!TextUtils.isEmpty(s) && s.contains("车")) {
                    pre = s.substring(0, s.indexOf('车'));
                }
                index++;
            }
            SpannableString spanString = new SpannableString(
                    builder.toString());
            // Each '|' divider is tinted 0x19000000, black with a low alpha in Android's ARGB
            // format, so the dividers appear faint.
            for (int i = 0; i < spanString.length(); i++) {
                if ('|' == spanString.charAt(i)) {
                    spanString.setSpan(new ForegroundColorSpan(0x19000000), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            views.setTextViewText(R.id.train_seat,spanString);
        }
    }

    private static void bindArriveInfo(Context context, TrainCardBean info,
            RemoteViews views) {
        // There are three states. When isSelected is set, a loading text shows in a disabled area.
        // Otherwise, if isExpired is false, the city or a no-network text shows, also disabled.
        // Only when isSelected is false and isExpired is true does the area become clickable with
        // an arrow.
        if (info.isSelected) {
            clearArriveInfo(views);
            views.setTextViewText(R.id.train_arrive_city, context.getString(R.string.card_train_loading_online_info));
        } else if (!info.isExpired) {
            clearArriveInfo(views);
            if (TextUtils.isEmpty(info.arriveCity)) {
                views.setTextViewText(R.id.train_arrive_city, context.getString(R.string.card_train_no_network));
            } else {
                views.setTextViewText(R.id.train_arrive_city, info.arriveCity);
            }
        } else {
            views.setViewVisibility(R.id.ic_arrow, View.VISIBLE);
            if (TextUtils.isEmpty(info.arriveCity)
                    && TextUtils.isEmpty(info.seatType)) {
                views.setTextViewText(R.id.train_arrive_city,
                        context.getString(R.string.card_train_arrive_station_selection));
                views.setTextViewText(R.id.train_arrive_date, unknownPlaceholder);
                views.setTextViewText(R.id.train_arrive_time, unknownPlaceholder);
            } else {
                // seatType takes precedence over arriveCity, and then the date and time come from
                // createTime rather than arriveTime. With both empty, the selection prompt and
                // placeholders show instead.
                if (!TextUtils.isEmpty(info.seatType)) {
                    views.setTextViewText(R.id.train_arrive_city, info.seatType);
                    views.setTextViewText(R.id.train_arrive_date, DateUtil.formatMonthDay(info.createTime));
                    views.setTextViewText(R.id.train_arrive_time, DateUtil.formatHourMinute(info.createTime));
                } else {
                    views.setTextViewText(R.id.train_arrive_city, info.arriveCity);
                    views.setTextViewText(R.id.train_arrive_date, DateUtil.formatMonthDay(info.arriveTime));
                    views.setTextViewText(R.id.train_arrive_time, DateUtil.formatHourMinute(info.arriveTime));
                }
            }
            RemoteImageUtils.setViewEnabled(views, R.id.train_arrive_ll, true);
            RemoteImageUtils.setViewEnabled(views, R.id.arrive_time_layout, true);
            Intent setDestinationIntent = createSetDestinationIntent(context, info);
            // One PendingIntent serves both clickable areas. The row id, narrowed to int, is the
            // request code, so different tickets get separate service targets.
            PendingIntent pendingIntent = PendingIntentUtil.getServiceSafely(context, (int) info.id, setDestinationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.train_arrive_ll, pendingIntent);
            views.setOnClickPendingIntent(R.id.arrive_time_layout, pendingIntent);
        }
    }

    /**
     * Sets the arrival date to the placeholder, hides the arrow and disables both areas. The
     * caller sets the city text afterwards.
     */
    private static void clearArriveInfo(RemoteViews views) {
        views.setTextViewText(R.id.train_arrive_date, unknownPlaceholder);
        views.setViewVisibility(R.id.ic_arrow, View.GONE);
        RemoteImageUtils.setViewEnabled(views, R.id.train_arrive_ll, false);
        RemoteImageUtils.setViewEnabled(views, R.id.arrive_time_layout, false);
    }

    public static Intent createSetDestinationIntent(Context context, TrainCardBean info) {
        Intent intent = ActivityJump.createSelectStationIntent(info.id);
        CardCommon.createPersonalButtonStatics(context, intent, "click_card_train", "btn_set_destination");
        return intent;
    }

    private static void bindDepartInfo(TrainCardBean info, RemoteViews views) {
        views.setTextViewText(R.id.train_depart_date, info.departStation);
        views.setTextViewText(R.id.train_depart_time, info.arriveStation);
        views.setTextViewText(R.id.train_depart_city, info.departCity);
    }

    public static Intent createNavigateIntent(Context context, TrainCardBean info) {
        Intent intent = null;
        // A null bean, or any exception while building the map intent, returns null; the exception
        // is logged under the TrainCard tag.
        if (info != null) {
            try {
                intent = ActivityJump.createMapJumpIntent(0, info.seatNumber, appendStationSuffix(info.departCity), null, null, null);
                CardCommon.staticsClickButton(context, intent, "click_card_train", "btn_navigate_to_station");
            } catch (Exception e) {
                Log.w("TrainCard", "", e);
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Appends 站 unless the text already ends with it, so "南京" becomes "南京站" while "南京站" is
     * unchanged. null passes through.
     */
    private static String appendStationSuffix(String str) {
        if (str != null && !str.endsWith("站")) {
            return str + "站";
        }
        return str;
    }

    public static Intent createTimetableIntent(Context context, TrainCardBean info) {
        Intent intent = ActivityJump.createXiaoYuanActionIntent(context, info.id, "WEB_TRAIN_STATION_NEW", DbUris.MmsTrainUris.uri);
        CardCommon.staticsClickButton(context, intent, "click_card_train", "btn_open_timetable");
        return intent;
    }
}

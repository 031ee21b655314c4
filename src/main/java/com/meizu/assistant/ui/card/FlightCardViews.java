/*
 * Builds the home-screen RemoteViews for a flight card from a FlightInfo record. createCard first
 * decides whether the card appears at all. It then stores the shared placeholder text and runs the
 * fill methods, each of which writes its own region of the card_plane layout. createCompactCard
 * rebuilds only the state label and the navigation button. Two helpers merge city, airport and
 * terminal names: one for on-card text and one as the map label inside the navigation intent.
 * buildIgnorePopup builds a one-item popup that carries the ticket's table URI and row id.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.TimeZoneUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.FlightInfo;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

public class FlightCardViews {
    /**
     * Text shown for any missing field; it is static, so it holds whatever createCard stored last,
     * and it is null until createCard has passed its visibility checks once.
     */
    private static String placeholder;

    /**
     * A RemoteViews is always returned, even when nothing should show: for a null info, a time
     * outside the display window or a departure too far away, only the root is set GONE.
     */
    public static RemoteViews createCard(Context context, FlightInfo info) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.card_plane);
        if(info == null) {
            rv.setViewVisibility(R.id.card_root_layout, View.GONE);
            return rv;
        }
        // The window excludes beginShowDateTime and includes endShowDateTime. A viewDepartDateTime
        // of 0 skips the second check; otherwise the absolute difference is used, so a departure
        // 11 days before or after beginShowDateTime hides the card.
        boolean isValid = System.currentTimeMillis() > info.beginShowDateTime && System.currentTimeMillis() <= info.endShowDateTime;
        // 10 days
        boolean valid = info.viewDepartDateTime == 0 || Math.abs(info.viewDepartDateTime - info.beginShowDateTime) < 864000000L;
        if(!isValid || !valid) {
            rv.setViewVisibility(R.id.card_root_layout, View.GONE);
            return rv;
        }

        // Set explicitly so the root's visibility does not depend on the layout's default.
        rv.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        RemoteViewsCardUtil.setPopupCardTitle(rv, R.drawable.card_plane_icon, context.getResources().getString(R.string.card_plane_title));
        // Must be assigned before the fill calls below, because fillPlaneNum, fillDepartInfo,
        // fillArriveInfo and fillBoardingInfo read it.
        placeholder = context.getString(R.string.card_information_unknown_placeholder);

        fillPlaneNum(context, info, rv);
        fillDepartInfo(context, info, rv);
        fillArriveInfo(context, info, rv);
        fillBoardingInfo(context, info, rv);
        fillNavigateButton(context, info, rv);
        fillFlightState(context, info, rv);
        return rv;
    }

    /**
     * The suffix strings are removed anywhere in the name; the longest suffix, which contains the
     * second one, is removed first so that no fragment of it is left. The placeholder appears only
     * when both company and flight number are empty.
     */
    private static void fillPlaneNum(Context context, FlightInfo info, RemoteViews rv) {
        String title = TextUtils.isEmpty(info.flightCompany) ? "" : info.flightCompany + " ";
        title = title.replace("股份有限公司", "")
                .replace("有限公司", "")
                .replace("有限责任公司", "");
        title = (TextUtils.isEmpty(title) ? "" : title + " ") + (TextUtils.isEmpty(info.flightNumber) ? "" : info.flightNumber);
        rv.setTextViewText(R.id.plane_num, TextUtils.isEmpty(title) ? placeholder : title);
    }
    
    private static void fillDepartInfo(Context context, FlightInfo info, RemoteViews rv) {
        // Both date fields get the local_time label as a prefix. The departure airport line is
        // written as joined, with no placeholder fallback.
        rv.setTextViewText(R.id.plane_depart_date,  TextUtils.isEmpty(info.departDate) ? placeholder : context.getResources().getString(R.string.local_time) + info.departDate);
        rv.setTextViewText(R.id.plane_depart_time,  TextUtils.isEmpty(info.departTime) ? placeholder : info.departTime);
        rv.setTextViewText(R.id.plane_start_airport, joinAirportName(info.departCity, info.departAirport, info.departTerminal));
    }

    /**
     * Puts the city in front of the airport name unless the airport name already starts with it.
     * For example, "Pudong" with city "Shanghai" gives "ShanghaiPudong", but "Shanghai Pudong"
     * stays as is. With all three arguments null the result is "".
     */
    public static String joinAirportName(String northernMostCity, String airportName, String terminal) {
        String result = "";
        if (northernMostCity != null)
            result += northernMostCity;
        if (airportName != null && (northernMostCity == null || !airportName.startsWith(northernMostCity)))
            result += airportName;
        else if (airportName != null)
            result = airportName;
        // Adds the terminal only if it is not already the ending, and puts a space before it only
        // when some text precedes it; "Shanghai Pudong" and "T2" give "Shanghai Pudong T2".
        if (terminal != null && !result.endsWith(terminal)) {
            if (result.length() > 0)
                result += " ";
            result += terminal;
        }
        return result;
    }

    private static void fillArriveInfo(Context context, FlightInfo info, RemoteViews rv) {
        boolean arriveTimeEmpty = TextUtils.isEmpty(info.arriveTime);
        rv.setTextViewText(R.id.plane_arrive_date,   TextUtils.isEmpty(info.arriveDate) ? placeholder : context.getResources().getString(R.string.local_time) + info.arriveDate);
        rv.setTextViewText(R.id.plane_target_time,    arriveTimeEmpty ? placeholder : info.arriveTime);

        String targetAirport = joinAirportName(info.arriveCity, info.arriveAirport, info.arriveTerminal);
        // An empty joined name here falls back to the placeholder, for example when city, airport
        // and terminal are all null.
        rv.setTextViewText(R.id.plane_target_airport, TextUtils.isEmpty(targetAirport) ? placeholder : targetAirport);
    }

    private static void fillBoardingInfo(Context context, FlightInfo info, RemoteViews rv) {
        // The whole boarding row is hidden only when gate, baggage and counter are all empty; if
        // just one of them is known, the other two show the placeholder.
        boolean isEmptyBoardingInfo = TextUtils.isEmpty(info.boardGate) &&
                TextUtils.isEmpty(info.baggageId) &&
                TextUtils.isEmpty(info.checkinTable);
        if (isEmptyBoardingInfo) {
            rv.setViewVisibility(R.id.plane_depart_info_layout, View.GONE);
        } else {
            rv.setViewVisibility(R.id.plane_depart_info_layout, View.VISIBLE);
            rv.setTextViewText(R.id.boarding_plane_number, TextUtils.isEmpty(info.boardGate) ? placeholder : info.boardGate);
            rv.setTextViewText(R.id.plane_baggage_carousel_number, TextUtils.isEmpty(info.baggageId) ? placeholder : info.baggageId);
            rv.setTextViewText(R.id.plane_counter_number, TextUtils.isEmpty(info.checkinTable) ? placeholder : info.checkinTable);
        }
    }

    private static void fillNavigateButton(Context context, FlightInfo info, RemoteViews rv) {
        // Once the current time reaches departDateTime, the button is hidden.
        boolean showNavigator = System.currentTimeMillis() >= info.departDateTime;
        // The request code is the button's view id, so with FLAG_UPDATE_CURRENT each rebuild
        // replaces the extras of the earlier navigation PendingIntent instead of adding another.
        PendingIntent navigatePendingIntent = PendingIntentUtil.getActivitySafely(context, R.id.card_bottom_button, buildNavigateIntent(context, info),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The button is also hidden when no PendingIntent could be made, for example when
        // buildNavigateIntent returned null.
        if(navigatePendingIntent == null || showNavigator) {
            rv.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
        } else {
            rv.setViewVisibility(R.id.card_bottom_button_layout, View.VISIBLE);
        }
        // The click target is attached whether or not the layout is visible, and it may be null.
        rv.setOnClickPendingIntent(R.id.card_bottom_button_layout, navigatePendingIntent);
        rv.setTextViewText(R.id.card_bottom_button, context.getResources().getString(R.string.card_plane_action_navigate));
    }

    /**
     * Returns null for a null info or when building the intent throws. The click statistics are
     * added to the same intent before it is returned, so they travel with the PendingIntent.
     */
    public static Intent buildNavigateIntent(Context context, FlightInfo info) {
        if (info != null) {
            try {
                // The map target is the departure location, labelled with the suffixed airport
                // name from formatAirportName.
                Intent navIntent = ActivityJump.createMapJumpIntent(0, info.departLocation, formatAirportName(info.departCity, info.departAirport, info.departTerminal), null, null, null);
                CardCommon.staticsClickButton(context, navIntent, "click_card_plane", "btn_navigate_to_airport");
                return navIntent;
            } catch (Exception e) {
                Log.w("PlaneCard", "", e);
            }
        }
        return null;
    }

    /**
     * Uses the same city-and-airport merge as joinAirportName, but adds the literal suffix 机场 when
     * it is missing and appends the terminal with no space. For example, city null, airport
     * "Pudong" and terminal "T2" give "Pudong机场T2". With all three null the result is only the
     * suffix.
     */
    public static String formatAirportName(String northernMostCity, String airportName, String terminal) {
        String result = "";
        if (northernMostCity != null)
            result += northernMostCity;
        if (airportName != null && (northernMostCity == null || !airportName.startsWith(northernMostCity)))
            result += airportName;
        else if (airportName != null)
            result = airportName;
        if(!result.endsWith("机场")) {
            result += "机场";
        }
        if (terminal != null && !result.endsWith(terminal))
            result += terminal;
        return result;
    }

    private static void fillFlightState(Context context, FlightInfo info, RemoteViews rv) {
        // The card uses four cases. Arrived and cancelled each get a fixed label. A
        // not-yet-departed flight in the device's own time zone gets a countdown label or a delay
        // label. Every other case hides the text; all four set the same state icon.
        String planeState = info.flightState;
        Log.d("PlaneCard", "plane state :" + planeState);
        if (TextUtils.equals(planeState, "抵达")) {
            rv.setImageViewResource(R.id.img_plane_state, R.drawable.ic_flight_state);
            rv.setViewVisibility(R.id.flight_state, View.VISIBLE);
            rv.setTextViewText(R.id.flight_state, context.getString(R.string.card_plane_state_arriv));
        } else if(TextUtils.equals(planeState, "取消")) {
            rv.setImageViewResource(R.id.img_plane_state, R.drawable.ic_flight_state);
            rv.setViewVisibility(R.id.flight_state, View.VISIBLE);
            rv.setTextViewText(R.id.flight_state, context.getString(R.string.card_plane_state_cancle));
        } else if(TextUtils.equals(TimeZoneUtil.getTimeZoneName(), info.departGmt) && System.currentTimeMillis() < info.departDateTime) { // 航班时区与本地一致，且尚未起飞
            rv.setImageViewResource(R.id.img_plane_state, R.drawable.ic_flight_state);
            // A one-element array serves as an out parameter: getCommuteTimeLabel sets
            // isTomarow[0], and that picks between the take-off-in and take-off-at strings.
            boolean[] isTomarow = new boolean[1];
            String timeString = DateUtil.getCommuteTimeLabel(context, info.departDateTime, isTomarow);
            // Only a non-empty label is wrapped in a format string; an empty label stays empty,
            // but the view is still made visible below.
            if(!TextUtils.isEmpty(timeString)) {
                timeString = context.getString(isTomarow[0] ? R.string.card_plane_take_off_in : R.string.card_plane_take_off_at, timeString);
            }
            // The normal colour is set first and the delay branch overrides both the text and the
            // colour, so a delayed flight shows the fixed delay text instead of the countdown.
            rv.setTextColor(R.id.flight_state, context.getResources().getColor(R.color.card_title_right_text_color));
            if(TextUtils.equals(planeState, "延误")) {
                timeString = context.getResources().getString(R.string.plane_delay_time);
                rv.setTextColor(R.id.flight_state, context.getResources().getColor(R.color.card_flight_state_delay));
            }
            rv.setTextViewText(R.id.flight_state, timeString);
            rv.setViewVisibility(R.id.flight_state, View.VISIBLE);
        } else {
            rv.setImageViewResource(R.id.img_plane_state, R.drawable.ic_flight_state);
            rv.setViewVisibility(R.id.flight_state, View.GONE);
        }
    }

    /**
     * Uses the same card_plane layout but writes only the state label and the navigation button;
     * root visibility and the other text fields are left untouched.
     */
    public static RemoteViews createCompactCard(Context context, FlightInfo info) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.card_plane);
        // A null info gives a RemoteViews with no actions at all.
        if(info == null)
            return rv;
        fillFlightState(context, info, rv);
        fillNavigateButton(context, info, rv);

        return rv;
    }

    public static PopupMenuParams buildIgnorePopup(Context context, FlightInfo info) {
        Intent intent = new Intent();
        // The popup item's intent names the flight table URI, the row id and an ignore flag, which
        // together identify the row that the ignore action applies to.
        intent.putExtra("assistant_extra.CARD_DB_TABLE_URI", DbUris.MmsPlaneUris.uri.toString());
        // info must be non-null, since info.id is read directly.
        intent.putExtra("assistant_extra.CARD_DATA_ID", info.id);
        intent.putExtra("assistant_extra.EXTRA_CARD_IGNORE_TICKET", true);
        return CardCommon.buildPopupMenuInfo(context,
                R.id.card_popup_icon,
                R.layout.layout_popup_single_item,
                new int[]{ R.id.item1 },
                new String[]{ context.getResources().getString(R.string.card_ticket_ignore_tips) },
                new Intent[]{ intent },
                PlaneCardProvider.class.getName());
    }
}

/*
 * Builds the RemoteViews for a commute route card with home and company tabs. The card is either a
 * full card with a drive summary, a taxi estimate and up to four bus lines, or a tip card carrying
 * one message. buildRouteCard parses the first drive route into a DriveRouteInfo that holds a
 * traffic-colored bar bitmap and a road summary. It then asks buildDriveView, buildTaxiView and
 * buildBusLineView for item views and splits the bus lines between a base container and an
 * expandable one. Every item click goes through getRoutePendingIntent, which pairs the launch with
 * a usage event and a ROUTE_STARTED_APP broadcast. Static fields carry state between calls: the
 * cached bar size, and hasRealTimeBus, which buildRouteCard resets and each buildBusLineView call
 * may set, so bus rows must be built before the tip visibility is read.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.ClickParam;
import com.meizu.assistant.service.module.BusRouteBean;
import com.meizu.assistant.service.module.DriveRouteBean;
import com.meizu.assistant.service.module.TaxiRouteBean;
import com.meizu.assistant.service.receiver.MultiPendingIntentReceiver;
import com.meizu.assistant.service.service.UsageStaticsService;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.DriveRouteInfo;
import com.meizu.assistant.ui.module.HomeCompanyInfo;
import com.meizu.assistant.ui.module.TrafficSegment;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewBackgroundUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class RouteCardBuilder {
    /**
     * When true, and more bus lines exist than fit on the card, buildRouteCard shows a bottom
     * button whose click opens the bus list with showMore set.
     */
    private static boolean showMoreBus;
    /**
     * Pixel size of the traffic bar, read from dimension resources on the first buildTmcBitmap
     * call and reused afterwards; a width of 0 means the size has not been loaded yet.
     */
    private static int tmcBitmapWidth;
    private static int tmcBitmapHeight;
    /**
     * Scoped to one buildRouteCard run: reset to false first, then ORed by each buildBusLineView
     * call whose row shows a real-time bus, and read afterwards for the rounded last row and the
     * support tip.
     */
    private static boolean hasRealTimeBus;
    /**
     * Click tags indexed by (home ? 4 : 0) + (isBus ? 2 : 0) + (showMore ? 1 : 0). For example, a
     * home bus line with showMore gives 4 + 2 + 1 = 7, btn_route_home_bus_more, and a plain
     * company drive gives 0, btn_route_company.
     */
    private final static String[] buttonTags = {
            "btn_route_company", "", "btn_route_company_bus", "btn_route_company_bus_more",
            "btn_route_home", "", "btn_route_home_bus", "btn_route_home_bus_more",
    };
    /**
     * Taxi click tags, indexed 0 for company and 1 for home.
     */
    private final static String[] taxiButtonTags = {
            "btn_taxi_route_company", "btn_taxi_route_home"
    };

    /**
     * Fills the route layout with drive, taxi and bus rows for the selected tab. Bus rows are
     * capped at 3 when a drive or taxi row exists and at 4 otherwise. With a drive row and 5 bus
     * lines, row 0 joins the base container and rows 1 and 2 go to the expandable one; without it,
     * rows 0 and 1 go to the base and rows 2 and 3 to the expandable container.
     */
    static RemoteViews buildRouteCard(
            Context context, boolean home, boolean showAnimation, boolean isExpaned,
            String[] taxiAddress, HomeCompanyInfo address, DriveRouteBean routeBean,
            BusRouteBean busRouteBean, boolean jumpToGamutor, TaxiRouteBean taxiBean) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_route);

        //基本布局
        remoteViews.setViewVisibility(R.id.all_content_container, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.card_default_tip_layout, View.GONE);

        bindTabs(context, remoteViews, true, home);
        // Removes any children the layout holds in the base container before rows are added.
        remoteViews.removeAllViews(R.id.route_container_base);

        DriveRouteInfo firstRoute = null;
        // Only the first parsed drive route is used; parseDriveRoutes returns at most one entry,
        // and an empty list when the result has no usable route.
        List<DriveRouteInfo> routes = routeBean != null ? parseDriveRoutes(context, routeBean.result) : null;
        if (routes != null && routes.size() > 0) {
            firstRoute = routes.get(0);
        }
        boolean hasDirectRoute = false;
        RemoteViews driveView = buildDriveView(context, address, firstRoute, home);
        if (driveView != null) {
            remoteViews.addView(R.id.route_container_base, driveView);
            hasDirectRoute = true;
        }

        // The taxi row needs firstRoute for its distance, so it can only appear alongside the
        // drive row; either one sets hasDirectRoute.
        RemoteViews taxiView = buildTaxiView(context, address, taxiBean, firstRoute, home);
        if (taxiView != null) {
            remoteViews.addView(R.id.route_container_base, taxiView);
            hasDirectRoute = true;
        }

        int maxBusLines;
        // Must be reset before any bus row is built, because buildBusLineView only ever sets it to
        // true.
        hasRealTimeBus = false;
        if (busRouteBean == null || !busRouteBean.hasLines()) {
            maxBusLines = 0;
        } else {
            maxBusLines = busRouteBean.totalBusLineCount();
        }

        // Example: a drive row and 5 bus lines give min(3, 5) = 3; no direct row and 2 bus lines
        // give min(4, 2) = 2.
        int validLineSize = Math.min(hasDirectRoute ? 3 : 4, maxBusLines);
        int startIndex = 0;
        RemoteViews line = buildBusLineView(context, address, taxiAddress,
                home, hasDirectRoute, startIndex, validLineSize, busRouteBean, jumpToGamutor);
        if (line != null) {
            remoteViews.addView(R.id.route_container_base, line);
        }
        // With no drive row, the base container takes a second bus line, and startIndex moves to 1
        // so that the expandable loop skips that line.
        if (driveView == null && line != null) {
            startIndex = 1;
            line = buildBusLineView(context, address, taxiAddress,
                    home, hasDirectRoute, startIndex, validLineSize, busRouteBean, jumpToGamutor);
            if (line != null) {
                remoteViews.addView(R.id.route_container_base, line);
            }
        }

        // When a drive row exists, the item background that depends on isExpaned goes on the first
        // bus row if one was built, otherwise on the drive row.
        if (driveView != null) {
            if (line != null) {
                RemoteViewBackgroundUtil.setItemBackground(line, R.id.routeHome, isExpaned);
            } else {
                RemoteViewBackgroundUtil.setItemBackground(driveView, R.id.routeHome, isExpaned);
            }
        }

        remoteViews.removeAllViews(R.id.route_container_expaned);
        // Builds the remaining rows from startIndex + 1 up to validLineSize - 1; a row whose route
        // yields no bus text comes back null and is skipped.
        for (int i = startIndex + 1; i < validLineSize; i++) {
            RemoteViews lineView = buildBusLineView(context, address, taxiAddress,
                    home, hasDirectRoute, i, validLineSize, busRouteBean, jumpToGamutor);
            if (lineView != null) {
                // The final row is rounded at the bottom only while hasRealTimeBus is still false;
                // the flag already includes this row, because buildBusLineView ran just before.
                if (i == validLineSize - 1 && !hasRealTimeBus) {
                    RemoteViewBackgroundUtil.setRoundBottomBackground(lineView, R.id.routeHome);
                }
                remoteViews.addView(R.id.route_container_expaned, lineView);
            }
        }

        //显示更多公交线路
        if (showMoreBus && validLineSize < maxBusLines) {
            PendingIntent pd = getRoutePendingIntent(
                    context, null, address, -1, home, true, true, false, null, null);

            remoteViews.setTextViewText(R.id.card_bottom_button,
                    context.getResources().getString(R.string.card_route_more_bus));
            remoteViews.setOnClickPendingIntent(R.id.card_bottom_button, pd);
            remoteViews.setViewVisibility(R.id.card_bottom_button_layout, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
        }
        // Read after all bus rows are built, so it reflects every row on this card.
        remoteViews.setViewVisibility(R.id.bus_support_tips,
                hasRealTimeBus ? View.VISIBLE : View.GONE);

        remoteViews.setImageViewResource(R.id.card_fold_icon,
                isExpaned ? R.drawable.ic_collapse : R.drawable.ic_expand);
        remoteViews.setOnClickPendingIntent(R.id.card_title_layout, getCollapsePendingIntent(context));
        RemoteViewsCardUtil.setCard(remoteViews, R.drawable.card_driver_route_icon,
                context.getResources().getString(R.string.card_driver_route_title),
                isExpaned, getCollapsePendingIntent(context));

        // setInt calls the named method on the layout view by reflection, and the animated variant
        // is used only when showAnimation is true. isExpaned true sets the height to 0, and false
        // sets wrap content.
        remoteViews.setInt(R.id.animate_height_layout,
                showAnimation ? "animatedSetHeight" : "setHeight",
                isExpaned ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
        return remoteViews;
    }

    static RemoteViews buildLearningCard(Context context, boolean home, boolean requestLocation,
                                         boolean isExpaned) {
        // With requestLocation the learning message is shown with no click action; otherwise a
        // setting prompt is shown whose tap opens address settings.
        int strId = requestLocation
                ? (home ? R.string.card_route_learning_home : R.string.card_route_learning_company)
                : (home ? R.string.card_route_setting_home : R.string.card_route_setting_company);
        RemoteViews views = buildTipCard(context, context.getString(strId),
                requestLocation ? null : getSettingPendingIntent(context), isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildNearbyCard(Context context, boolean home, boolean isExpaned) {
        int strId = home
                ? R.string.card_driver_route_nearby_home : R.string.card_driver_route_nearby_company;
        RemoteViews views = buildTipCard(context, context.getString(strId), null, isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildDistanceCard(Context context, boolean home, boolean isExpaned,
                                         int distanceInMeter) {
        // Integer division truncates to whole kilometres, so 1999 m shows as 1 and 999 m as 0.
        String dis = ((int) (distanceInMeter)) / 1000 + "";
        String msg = home ? context.getString(R.string.card_driver_route_position_description_distance_home, dis)
                : context.getString(R.string.card_driver_route_position_description_distance_company, dis);
        RemoteViews views = buildTipCard(context, msg, null, isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildLoadingCard(Context context, boolean home, boolean isExpaned) {
        RemoteViews views = buildTipCard(context, context.getString(R.string.card_driver_route_loading), null, isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildEmptyCard(Context context, boolean home, boolean isExpaned) {
        RemoteViews views = buildTipCard(context, context.getString(R.string.card_route_empty_lines), null, isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildNetworkErrorCard(Context context, boolean home, boolean isExpaned) {
        // The message gets a tap action from ActivityJump.createSettingsPendingIntent.
        RemoteViews views = buildTipCard(context, context.getString(R.string.network_unavailable),
                ActivityJump.createSettingsPendingIntent(context), isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    static RemoteViews buildBlankCard(Context context, boolean home, boolean isExpaned) {
        // A tip card with an empty message and no tap action, keeping only the tabs and header.
        RemoteViews views = buildTipCard(context, "", null, isExpaned);
        bindTabs(context, views, true, home);
        return views;
    }

    /**
     * Hides the route content and shows one of two tip text views: the tappable one when an intent
     * is given, the plain one when the intent is null. The intent is bound to the tappable view
     * before the check, so a null intent leaves that view with no click action. The header
     * receives the negation of isExpaned, while the height rule matches buildRouteCard: 0 when
     * isExpaned is true.
     */
    private static RemoteViews buildTipCard(Context context, String message, PendingIntent intent, boolean isExpaned) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_route);
        views.setViewVisibility(R.id.all_content_container, View.GONE);
        views.setViewVisibility(R.id.card_default_tip_layout, View.VISIBLE);
        views.setOnClickPendingIntent(R.id.card_default_tip_tv, intent);
        if (intent == null) {
            views.setViewVisibility(R.id.card_default_tip_tv, View.GONE);
            views.setViewVisibility(R.id.card_default_tip_tv_1, View.VISIBLE);
            views.setTextViewText(R.id.card_default_tip_tv_1, message);
        } else {
            views.setViewVisibility(R.id.card_default_tip_tv, View.VISIBLE);
            views.setTextViewText(R.id.card_default_tip_tv, message);
            views.setViewVisibility(R.id.card_default_tip_tv_1, View.GONE);
        }

        RemoteViewsCardUtil.setCard(views, R.drawable.card_driver_route_icon,
                context.getResources().getString(R.string.card_driver_route_title),
                !isExpaned, getCollapsePendingIntent(context));
        views.setInt(R.id.animate_height_layout, "setHeight", !isExpaned
                ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
        return views;
    }

    /**
     * Colors the selected tab with the highlight color and the other with the normal color, and
     * gives each tab its own broadcast. When status is false, both tabs get the normal color and
     * lose their click actions.
     */
    private static void bindTabs(Context context, RemoteViews remoteViews, boolean status,
                                 boolean home) {
        int colorHighlight = context.getResources().getColor(R.color.text_blue);
        int colorNormal = context.getResources().getColor(R.color.tab_unselected_color);
        if (status) {
            remoteViews.setTextColor(R.id.tab_home, home ? colorHighlight : colorNormal);
            remoteViews.setTextColor(R.id.tab_company, home ? colorNormal : colorHighlight);
            remoteViews.setOnClickPendingIntent(R.id.tab_home, getTabPendingIntent(context, true));
            remoteViews.setOnClickPendingIntent(R.id.tab_company, getTabPendingIntent(context, false));
        } else {
            remoteViews.setTextColor(R.id.tab_home, colorNormal);
            remoteViews.setTextColor(R.id.tab_company, colorNormal);
            remoteViews.setOnClickPendingIntent(R.id.tab_home, null);
            remoteViews.setOnClickPendingIntent(R.id.tab_company, null);
        }
    }

    /**
     * Broadcast limited to this package that asks for the card to collapse or expand. Request code
     * 0 with the same intent means each call resolves to the same PendingIntent, updated in place.
     */
    private static PendingIntent getCollapsePendingIntent(Context context) {
        Intent collapseIntent = new Intent("com.meizu.assistant.action.ROUTE_CARD_COLLAPSE");
        collapseIntent.setPackage(context.getPackageName());
        collapseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntentUtil.getBroadcastSafely(context, 0, collapseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when address is null, which leaves the row with no click action. With
     * gamutorState the target is one of two bus intents; otherwise it is a map jump intent with
     * type 3 for taxi, 1 for bus and 0 for drive. The chosen intent is wrapped with a ClickParam
     * that carries a combined PendingIntent, which logs the click and sends ROUTE_STARTED_APP with
     * a map_package extra.
     */
    private static PendingIntent getRoutePendingIntent(Context context, String[] taxiAddress, HomeCompanyInfo address,
                                                       int lineIndex, boolean home, boolean isBus, boolean showMore,
                                                       boolean isTaxi, BusRouteBean.Route route,
                                                       BusRouteBean.RealTimeBusState gamutorState) {
        if (address == null) {
            return null;
        }
        // The destination is the home or company coordinate and address, matching the selected
        // tab.
        String endLatLog = home ? address.getHomeLogLat() : address.getCompanyLogLat();
        String endAddress = home ? address.getHomeAddress() : address.getCompanyAddress();
        String buttonTag = isTaxi
                ? taxiButtonTags[home ? 1 : 0]
                : (buttonTags[(home ? 4 : 0) + (isBus ? 2 : 0) + (showMore ? 1 : 0)]);
        int type = isTaxi ? 3 : isBus ? 1 : 0;
        Intent intent;
        String chelaileStatic = null;
        // With a real-time state, createChelaileIntent with city_id and line_id is used when the
        // checked external package reports version code 115 or higher. Otherwise
        // createBusRouteIntent is used with the tab name, route, taxiAddress and destination.
        // chelaileStatic records which package was chosen, for the map_package extra.
        if (gamutorState != null) {
            int chelailePackageVersion = AppUtil.getAppVersionCode(context, "com.ygkj.chelaile.standard");
            if (chelailePackageVersion >= 115) {
                //chelaile first
                intent = ActivityJump.createChelaileIntent(gamutorState.city_id, gamutorState.line_id);
                chelaileStatic = "com.ygkj.chelaile.standard";
            } else {
                intent = ActivityJump.createBusRouteIntent(context, home ? "home" : "company",
                        route, taxiAddress, endLatLog);
                chelaileStatic = "com.meizu.assistant";
            }
        } else {
            // Without a real-time state, chelaileStatic stays null, and the map jump carries the
            // ROUTE_STARTED_APP action name and the button tag.
            intent = ActivityJump.createMapJumpIntent(type, endLatLog, "", endAddress,
                    "com.meizu.assistant.action.ROUTE_STARTED_APP", buttonTag);
        }
        // MultiPendingIntentReceiver merges two PendingIntents into one pair: a usage event tagged
        // with buttonTag, and a package-local ROUTE_STARTED_APP broadcast whose paired intent
        // carries map_package.
        MultiPendingIntentReceiver.PendingIntentPair pair = new MultiPendingIntentReceiver.PendingIntentBuilder()
                .add(UsageStaticsService.getPendingIntent(context),
                        UsageStaticsService.buildEventIntent(context, "click_card_route",
                                "page_personal_assistant", "button_name", buttonTag))
                .add(PendingIntentUtil.getBroadcastSafely(context, 0,
                        new Intent("com.meizu.assistant.action.ROUTE_STARTED_APP")
                                .setPackage(context.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT),
                        new Intent().putExtra("map_package", chelaileStatic))
                .build(context);
        // The pair rides on the launch intent through ClickParam, together with collapse type 2,
        // the open enter and exit animations, and animation type 1.
        return PendingIntentUtil.getActivitySafelyChecked(context, 0, new ClickParam()
                        .setAdditionPendingIntent(pair.pendingIntent)
                        .setAdditionPendingIntentExtra(pair.intent)
                        .setCollapseStatusBarType(2)
                        .setEnterExitAnim(R.anim.amz_search_app_open_enter, R.anim.amz_search_app_open_exit)
                        .setAnimationType(1)
                        .writeToIntent(intent),
                PendingIntent.FLAG_UPDATE_CURRENT, true);
    }

    /**
     * Opens the address setting activity; the intent passes through CardCommon.staticsClickButton
     * with the btn_setting tag before it is wrapped.
     */
    private static PendingIntent getSettingPendingIntent(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.AICY_SETTING_ADDRESS");
        intent.setPackage("com.meizu.assistant");
        CardCommon.staticsClickButton(context, intent, "click_card_route", "btn_setting");
        return PendingIntentUtil.getActivitySafelyChecked(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT, true);
    }

    private static PendingIntent getTabPendingIntent(Context context, boolean home) {
        Intent intent = new Intent("com.meizu.assistant.action.ROUTE_TAB_CHANGED");
        intent.putExtra("tab", home ? 1 : 2);
        intent.setPackage(context.getPackageName());
        // Request codes 0 and 1 keep the two tab PendingIntents apart. The intents differ only in
        // the tab extra (1 home, 2 company), and Android ignores extras when matching
        // PendingIntents. With a single code, FLAG_UPDATE_CURRENT would make both tabs send the
        // last extra.
        return PendingIntentUtil.getBroadcastSafely(context, home ? 0 : 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds one bus row for the route at lineIndex. Returns null when lineIndex is out of range,
     * result is null, no route exists at that index, or the route yields no bus names. ORs
     * hasRealTimeBus when the row shows a real-time bus, which requires jumpToGamutor.
     * hasFolowActivity decides the divider of row 0.
     */
    private static RemoteViews buildBusLineView(
            Context context, HomeCompanyInfo address, String[] taxiAddress,
            boolean home, boolean hasFolowActivity, int lineIndex,
            int validLineSize, BusRouteBean result, boolean jumpToGamutor) {
        if (lineIndex >= validLineSize || result == null) {
            return null;
        }

        StringBuilder line1 = new StringBuilder();
        List<BusRouteBean.RealTimeBusState> gamutorStates = new ArrayList<>();
        BusRouteBean.Route route = null;
        // Walks the iterator to position lineIndex rather than indexing, so route stays null when
        // the list is shorter.
        List<BusRouteBean.Route> routes = result.inTimeBusesRoutes();
        if (routes != null) {
            int index = 0;
            Iterator<BusRouteBean.Route> iterator = routes.iterator();
            while (iterator.hasNext()) {
                BusRouteBean.Route r = iterator.next();
                if (index == lineIndex) {
                    route = r;
                    break;
                }
                index++;
            }
        }

        Resources res = context.getResources();
        List<BusRouteBean.Step> steps = route != null ? route.steps : null;
        BusRouteBean.Step targetBusStep = null;
        int walkSize = 0;
        String onstation = null;
        // For each non-empty step only the first three choices are read. Type 3 choices with
        // detail are bus lines, and the first type 5 choice in a step adds its distance to
        // walkSize.
        if (steps != null && steps.size() > 0) {
            for (BusRouteBean.Step step : route.steps) {
                if (step == null || step.size() <= 0) {
                    continue;
                }
                boolean hasOnBusDetail = false;
                boolean setToolLine = false;
                final int count = Math.min(step.size(), 3);
                for (int i = 0; i < count; i++) {
                    BusRouteBean.StepChoice choice = step.get(i);
                    if (choice.vehicle_info == null) {
                        continue;
                    }
                    if (choice.vehicle_info.type == 3 && choice.vehicle_info.detail != null) {
                        // The first step containing a bus becomes targetBusStep, and only its
                        // choices feed gamutorStates, so the real-time data describes the first
                        // boarding.
                        if (targetBusStep == null) {
                            targetBusStep = step;
                        }
                        if (targetBusStep == step && choice.vehicle_info.directionRealTimeBusState != null) {
                            gamutorStates.add(choice.vehicle_info.directionRealTimeBusState);
                        }
                        // Separators are text markers that hold a drawable entry name between
                        // triple underscores: the next marker goes between steps and the or marker
                        // between alternatives within one step. For steps [A or B] then [C] the
                        // text is A___route_bus_or___B___route_bus_next___C.
                        if (!hasOnBusDetail) {
                            hasOnBusDetail = true;
                            if (line1.length() > 0) {
                                line1.append("___")
                                        .append(res.getResourceEntryName(R.drawable.route_bus_next))
                                        .append("___");
                            }
                            // on_station is taken from the first bus found on the whole route; it
                            // is the station shown when no real-time data is used.
                            if (onstation == null) {
                                onstation = choice.vehicle_info.detail.on_station;
                            }
                        } else {
                            line1.append("___")
                                    .append(res.getResourceEntryName(R.drawable.route_bus_or))
                                    .append("___");
                        }
                        line1.append(choice.vehicle_info.detail.name);
                    }
                    if (!setToolLine && choice.vehicle_info.type == 5) {
                        setToolLine = true;
                        walkSize += choice.distance;
                    }
                }
                // A step with more than three choices gets 等 appended after the names read,
                // because only three were examined.
                if (step.size() > 3) {
                    line1.append("等");
                }
            }
        }

        // Sorted by the natural order of RealTimeBusState so that element 0 becomes firstBusState.
        if (gamutorStates.size() > 1) {
            Collections.sort(gamutorStates);
        }
        String line1Str = line1.toString();
        // A route with no bus choices produces empty text, so no row is built.
        if (route == null || TextUtils.isEmpty(line1Str)) {
            return null;
        }
        // The duration gets 30 s added before conversion to milliseconds, so 290 s becomes 320000
        // ms. The ### in the string becomes a marker for the black dot drawable.
        String formatString = context.getString(R.string.card_route_bus_time_minute_and_walk_distance,
                DateUtil.formatDuration(context, (route.duration + 30) * 1000),
                String.valueOf(walkSize)).replace("###", "___"+res.getResourceEntryName(R.drawable.circle_point_black_40)+"___");

        // Real-time display needs both collected states and the jumpToGamutor flag.
        boolean flowBus = gamutorStates.size() > 0 && jumpToGamutor;
        hasRealTimeBus = hasRealTimeBus || flowBus;
        BusRouteBean.RealTimeBusState firstBusState = null;
        String line3Str;
        if (flowBus) {
            firstBusState = gamutorStates.get(0);
            // travelTime is multiplied by 1000 like a count of seconds; below 10 the arrived text
            // is shown. For example, 9 gives the arrived text and 90 gives an arrive-in text for
            // 120000 ms.
            String time = firstBusState.travelTime >= 10
                    ? context.getString(R.string.card_route_arrive_in,
                    DateUtil.formatDuration(context, (firstBusState.travelTime + 30) * 1000))
                    : context.getString(R.string.card_route_arrived);
            line3Str = context.getString(R.string.card_route_bus_arrive_station_in_time,
                    firstBusState.name, firstBusState.bus_station, time)
                    .replace("###", "___"+res.getResourceEntryName(R.drawable.circle_point_blue)+"___");
        } else {
            line3Str = context.getString(R.string.card_route_on_station, onstation);
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_route_bus);

        remoteViews.setString(R.id.line1, "setSpanText", line1Str);
        remoteViews.setString(R.id.line2, "setSpanText", formatString);
        remoteViews.setString(R.id.line3, "setSpanText", line3Str);

        if (!flowBus) {
            remoteViews.setTextColor(R.id.line3, context.getResources().getColor(R.color.mc_text_color_black_alpha_40));
        }
        // isBus true and showMore false give tag index 2 or 6; a non-null firstBusState switches
        // the click target to a bus intent.
        remoteViews.setOnClickPendingIntent(R.id.routeHome, getRoutePendingIntent(
                context, taxiAddress, address, lineIndex, home, true, false, false, route, firstBusState));

        // Row 0 gets a long divider only when a drive or taxi row was added before it, and later
        // rows get a short divider. Row 0 without a direct row gets neither.
        if (lineIndex == 0 && hasFolowActivity) {
            remoteViews.setViewVisibility(R.id.divider_long, View.VISIBLE);
        } else if (lineIndex > 0) {
            remoteViews.setViewVisibility(R.id.divider_short, View.VISIBLE);
        }
        return remoteViews;
    }

    /**
     * Returns null without taxi info or a first drive route. Otherwise the row shows the taxi
     * duration in minutes, the receive duration unless it is -1, and the drive distance with the
     * price.
     */
    private static RemoteViews buildTaxiView(
            Context context, HomeCompanyInfo address, TaxiRouteBean taxiBean,
            DriveRouteInfo firstRoute, boolean home) {
        if (taxiBean == null || taxiBean.taxiInfo == null || firstRoute == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_route_baidu_taxi);
        // getDuration() / 60 is cast to long, dropping the fraction, so 1250 gives 20.
        remoteViews.setTextViewText(R.id.line1, context.getString(R.string.card_taxi_route_go_homeOrCompany_time,
                String.valueOf((long) (taxiBean.taxiInfo.getDuration() / 60))));
        if (taxiBean.taxiInfo.getReceiveDuration() == -1) {
            remoteViews.setViewVisibility(R.id.line2, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.line2, context.getString(R.string.card_taxi_depart,
                    taxiBean.taxiInfo.getReceiveDuration() + ""));
        }
        // Distance in metres is divided by 1000 and printed with one decimal, so 12345 becomes
        // 12.3. String.format uses the default locale, so the decimal separator follows the device
        // setting.
        remoteViews.setString(R.id.line3, "setSpanText",
                context.getString(R.string.card_route_taxi_money_info,
                        String.format("%.1f", Float.valueOf(firstRoute.distance / 1000)),
                        taxiBean.taxiInfo.getPrice() + "")
                        .replace("###", "___"
                                +context.getResources().getResourceEntryName(R.drawable.circle_point_black_40)+"___"));
        remoteViews.setOnClickPendingIntent(R.id.routeHome, getRoutePendingIntent(context, null, address, -1, home, false, false, true, null, null));

        return remoteViews;
    }

    /**
     * Returns null without a first drive route. Otherwise the row shows the route duration in
     * whole minutes, the traffic bar bitmap and the road summary.
     */
    private static RemoteViews buildDriveView(
            Context context, HomeCompanyInfo address, DriveRouteInfo firstRoute, boolean home) {
        if (firstRoute == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_route_drive);
        // firstRoute.duration / 60 truncates, so 1799 s shows as 29.
        remoteViews.setTextViewText(R.id.card_total_time_1, context.getString(
                R.string.card_driver_route_go_homeOrCompany_time,
                String.valueOf(firstRoute.duration / 60)));
        remoteViews.setImageViewBitmap(R.id.navigate_home, firstRoute.tmcBitmap);

        // An empty segment list forces the no-road-name text; a null list falls through to
        // roadInfo.
        if (firstRoute.segments != null && firstRoute.segments.size() == 0) {
            remoteViews.setTextViewText(R.id.card_all_road_1,
                    context.getString(R.string.card_driver_route_road_info_no_roadname));
        } else {
            remoteViews.setTextViewText(R.id.card_all_road_1, firstRoute.roadInfo);
        }

        remoteViews.setOnClickPendingIntent(R.id.routeHome, getRoutePendingIntent(context, null, address, -1, home, false, false, false, null, null));
        return remoteViews;
    }

    /**
     * Turns the first route of result into a DriveRouteInfo. Returns an empty list when result,
     * its routes or the first route's steps are missing. Distance and duration come from the route
     * itself, not from the steps kept below.
     */
    private static List<DriveRouteInfo> parseDriveRoutes(
            Context context, DriveRouteBean.Result result) {
        List<DriveRouteInfo> results = new ArrayList<>();
        if (result == null) {
            return results;
        }

        List<DriveRouteBean.Route> routes = result.routes;
        DriveRouteBean.Route firstRoute = null;
        if (routes != null && routes.size() > 0) {
            firstRoute = routes.get(0);
        }
        if (firstRoute == null) {
            return results;
        }

        List<DriveRouteBean.Step> steps = firstRoute.steps;
        if (steps == null || steps.size() <= 0) {
            return results;
        }

        float distance = firstRoute.distance;
        long duration = firstRoute.duration;
        List<DriveRouteBean.TrafficCondition> tmcArr;
        String road_name;
        final List<TrafficSegment> tmcList = new ArrayList<>();
        final Set<String> roadSet = new LinkedHashSet<>();
        final Set<String> crowedRoadSet = new LinkedHashSet<>();
        for (int i = 0; i < steps.size(); i++) {
            DriveRouteBean.Step step = steps.get(i);
            if (step == null) {
                continue;
            }
            // Steps under 2000 m on the road named 无名路 are dropped, and any step under 100 m is
            // dropped, so neither adds a road name or a bar segment.
            if (step.distance < 2000 && "无名路".equals(step.road_name)) {
                continue;
            }
            if (step.distance < 100) {
                continue;
            }
            tmcArr = step.traffic_condition;
            road_name = step.road_name;

            if (!TextUtils.isEmpty(road_name)) {
                roadSet.add(road_name);
            }
            // Adjacent conditions merge when they share a color and road name, even across steps,
            // and the merged piece keeps the later status. Statuses 0 and 1 share a color, so on
            // one road 300 m of status 1 followed by 200 m of status 0 become one 500 m segment
            // with status 0.
            for (DriveRouteBean.TrafficCondition tmc : tmcArr) {
                int orignalDistance = tmc.distance;
                int orignalStatus = tmc.status;
                int colorInt = getTmcColor(context, orignalStatus);
                if (tmcList.size() == 0) {
                    TrafficSegment tmcInfo = new TrafficSegment(road_name, orignalDistance, colorInt, orignalStatus);
                    tmcList.add(tmcInfo);
                } else {
                    int lastIndex = tmcList.size() - 1;
                    TrafficSegment lastTmcInfo = tmcList.get(lastIndex);
                    if (lastTmcInfo.color == colorInt
                            && TextUtils.equals(lastTmcInfo.roadName, road_name)) {
                        TrafficSegment newTmcInfo = new TrafficSegment(
                                road_name, orignalDistance + lastTmcInfo.distance, colorInt, orignalStatus);
                        tmcList.set(lastIndex, newTmcInfo);
                    } else {
                        TrafficSegment tmcInfo = new TrafficSegment(road_name, orignalDistance, colorInt, orignalStatus);
                        tmcList.add(tmcInfo);
                    }
                }
                // Statuses 3 and 4 record the road in crowedRoadSet, even when the segment they
                // merged into keeps another status.
                if (orignalStatus == 3 || orignalStatus == 4) {
                    crowedRoadSet.add(road_name);
                }
            }
        }

        DriveRouteInfo routeInfo = new DriveRouteInfo();
        routeInfo.distance = distance;
        routeInfo.duration = duration;
        routeInfo.segments = tmcList;
        routeInfo.roadNames = roadSet;
        routeInfo.crowedRoadNames = crowedRoadSet;
        // The bar and the summary are built only after all fields are set, since both read
        // segments and the other route data.
        routeInfo.tmcBitmap = buildTmcBitmap(context, routeInfo);
        routeInfo.roadInfo = buildRoadInfoText(context, routeInfo);

        results.add(routeInfo);
        return results;
    }

    /**
     * Picks a summary in this order: the first named segment with status 4, then the first named
     * segment with status 3, each reported from the first named road with its distance as an int.
     * Otherwise it joins up to three road names in first-seen order with 、, so A, B, C, D gives
     * A、B、C. If there are none, it returns the no-road-name text.
     */
    private static String buildRoadInfoText(Context context, DriveRouteInfo result) {
        String start = "";
        for (TrafficSegment info : result.segments) {
            if (!TextUtils.isEmpty(info.roadName)) {
                start = info.roadName;
                break;
            }
        }
        for (TrafficSegment info : result.segments) {
            if (info.status == 4
                    && !TextUtils.isEmpty(info.roadName)) {
                return context.getString(R.string.card_driver_route_crowed_road_info,
                        "严重拥堵", start, info.roadName, String.valueOf((int) info.distance));
            }
        }
        for (TrafficSegment info : result.segments) {
            if (info.status == 3
                    && !TextUtils.isEmpty(info.roadName)) {
                return context.getString(R.string.card_driver_route_crowed_road_info,
                        "拥堵", start, info.roadName, String.valueOf((int) info.distance));
            }
        }

        StringBuilder roadSb = new StringBuilder();
        int validCount = 0;
        if (result.roadNames != null) {
            for (String name : result.roadNames) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                validCount++;
                if (validCount <= 3) {
                    roadSb.append(name).append("、");
                } else {
                    break;
                }
            }
        }

        String rets = roadSb.toString();
        // Strips the trailing separator; a non-empty result is at least one name plus 、, so its
        // length exceeds 1.
        if (!TextUtils.isEmpty(rets) && rets.length() > 1) {
            return context.getString(R.string.card_driver_route_road_info,
                    rets.substring(0, rets.length() - 1));
        } else {
            return context.getString(R.string.card_driver_route_road_info_no_roadname);
        }
    }

    private static Bitmap buildTmcBitmap(Context context, DriveRouteInfo info) {
        if (tmcBitmapWidth == 0) {
            tmcBitmapWidth = context.getResources().getDimensionPixelOffset(R.dimen.driver_route_tmc_width);
            tmcBitmapHeight = context.getResources().getDimensionPixelOffset(R.dimen.driver_route_tmc_height);
        }
        // Creates an ARGB_8888 bitmap at the cached size, using the density from the display
        // metrics.
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(),
                tmcBitmapWidth, tmcBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawTmcBar(context, canvas, info);
        // The corner radius is half the height, computed in integer math before the cast, so 9 px
        // gives 4.0; this rounds both ends of the bar.
        return BitmapUtil.roundCorners(bitmap, (float) (tmcBitmapHeight / 2));
    }

    private static void drawTmcBar(Context context, Canvas canvas, DriveRouteInfo info) {
        if (info == null) {
            return;
        }
        final float totalWidth = tmcBitmapWidth;
        final float totalDistance = info.distance;

        float startX = 0;
        RectF rectF = new RectF();
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        canvas.save();
        int index = 0;
        float segWidth;
        for (TrafficSegment segment : info.segments) {
            // Each segment width is proportional to its distance over the route distance: with 300
            // px and 10000 m, a 2500 m segment takes 75 px.
            segWidth = segment.distance * totalWidth / totalDistance;
            p.setColor(segment.color);
            // The last segment stretches to the full width, covering any gap left by float
            // rounding or by steps skipped during parsing.
            rectF.set(startX, 0,
                    (index == info.segments.size() - 1) ? tmcBitmapWidth : (startX + segWidth), tmcBitmapHeight);
            canvas.drawRect(rectF, p);
            startX += segWidth;
            index++;
        }
        canvas.restore();
    }

    /**
     * Statuses 0 and 1 map to the unblocked color, 2 and 3 to the crowded one, and 4 to the
     * serious one; any other value keeps the unblocked default.
     */
    private static int getTmcColor(Context context, int status) {
        int color = context.getResources().getColor(R.color.driver_route_tmc_unblocked);
        //status：路况状态（3-拥堵 4-严重拥堵）
        switch (status) {
            case 0:
            case 1:
                color = context.getResources().getColor(R.color.driver_route_tmc_unblocked);
                break;
            case 2:
            case 3:
                color = context.getResources().getColor(R.color.driver_route_tmc_crowed);
                break;
            case 4:
                color = context.getResources().getColor(R.color.driver_route_tmc_serious_crowed);
                break;
        }
        return color;
    }
}

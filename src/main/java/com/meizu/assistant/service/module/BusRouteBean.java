/*
 * Holds a transit route search result and derives the bus routes currently in service, plus
 * real-time bus states for each route. parse turns a Baidu MassTransitRouteResult into Result,
 * Route, Step and StepChoice beans, where each Step lists the alternative choices for one leg.
 * inTimeBusesRoutes prunes result.routes, then caches the in-service routes and the out-of-service
 * lineChoices. hasLines, computeNeedRealTimeStateBusLines, filterRealStateOfBuses and sortRoutes
 * read only that cache. Real-time data passes in order through fillNoneDirectionRealTimeBusState,
 * computeNeedRealTimeStateBusLines, caller-filled PendingBusLine.details, checkBusDirection and
 * filterRealStateOfBuses. Route objects are shared between result.routes and the cache, so a flag
 * set through one shows in the other.
 */
package com.meizu.assistant.service.module;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.TransitResultNode;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@BeanClass
public class BusRouteBean {

    /**
     * Vehicle type code compared with vehicle_info.type to pick bus legs; only choices of this
     * type get a Detail in toStepChoice.
     */
    private static final int T_TRANSITING = 3;

    /**
     * Walking type code; removeUnnecessaryRoute keeps only routes whose choices are all of this
     * type or T_TRANSITING.
     */
    private static final int T_WALKING = 5;

    public String message;
    public int status;
    public int type;

    public String fromLngLat;
    public String toLngLat;

    // devide transit routes into two seperate list (make them easy to understand)
    // 1. which routes in time
    // 2. which routes out time


    @JSONField(serialize = false, deserialize = false)
    private transient List<Route> routes; // filtered routes
    // 不在运营时间内的公交线路，同名只保留一条
    @JSONField(serialize = false, deserialize = false)
    private transient List<StepChoice> lineChoices;
    /**
     * Unfiltered search result. removeUnnecessaryRoute edits its routes list in place, and the
     * transient routes and lineChoices fields above are derived from it and excluded from JSON by
     * their annotations.
     */
    private Result result;
    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * Gates sortRoutes: while this is false, sortRoutes leaves the route order untouched.
     */
    private static boolean s_sortEnabled = false;

    /**
     * 线路名比较时依次替换的文字
     */
    private static final String[][] ROUTE_NAME_REPLACEMENTS = new String[][]{
            new String[]{"路", ""},
            new String[]{"线", ""},
            new String[]{"快车外环", "外快"},
            new String[]{"快车内环", "内快"},
            new String[]{"慢车外环", "外慢"},
            new String[]{"慢车内环", "内慢"},
            new String[]{"外环", "外"}
    };

    /**
     * Summarises the cached in-service routes, the out-of-service line choices and all result
     * routes. Before inTimeBusesRoutes has run, the first part prints as null because routes is
     * still unset.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BusRouteBean{");
        b.append("updateTime=").append(updateTime);
        b.append(", status=").append(status);
        b.append(",\t lines=[").append(buildRouteSummary(routes)).append("]");
        b.append(",\t outLines=[");
        b.append(ArrayUtil.joinCollection(lineChoices, null, null, ", ")).append("]");
        b.append(",\t allLines=[");
        b.append(buildRouteSummary(result != null ? result.routes : null));
        b.append("]");
        b.append("}");
        return b.toString();
    }

    public boolean hasLines() {
        return totalBusLineCount() > 0;
    }

    /**
     * Counts only the cached in-service routes, so it returns 0 until inTimeBusesRoutes has built
     * the cache, even when result holds routes.
     */
    public int totalBusLineCount() {
        if (routes != null) {
            return routes.size();
        }
        return 0;
    }

    /**
     * Returns the first Step, in route order, that holds a bus choice whose Detail has a non-empty
     * name. Walking legs before it are skipped. Returns null when the route, its steps or such a
     * choice is missing.
     */
    @Nullable
    public static Step findFirstBusStep(Route route) {
        Step firstBusStep = null;
        if (route != null && route.steps != null) {
            for (Step step : route.steps) {
                for (StepChoice choice : step) {
                    if (choice != null && choice.vehicle_info != null
                            && choice.vehicle_info.type == T_TRANSITING) {
                        if (choice.vehicle_info.detail != null
                                && !TextUtils.isEmpty(choice.vehicle_info.detail.name)) {
                            firstBusStep = step;
                            return firstBusStep;
                        }
                    }
                }
            }
        }
        return firstBusStep;
    }

    /**
     * 实时公交信息：同站、同方向 多条线的较短路程时间的
     *
     * @param names      需要选取的公交线路的名字
     * @param onStation  上车站
     * @param offStation 下车站
     * @return 该条路线的所有公交信息
     */
    public List<RealTimeBusState> filterRealStateOfBuses(String[] names, String onStation, String offStation) {
        // Returns null when the cache is null or empty. Otherwise it returns a list, possibly
        // empty, with at most one state per line name: the first one found in route order.
        List<RealTimeBusState> returnStates = null;
        if (routes != null && !routes.isEmpty()) {
            returnStates = new ArrayList<>();
            for (Route route : routes) {
                // Only routes that checkBusDirection flagged as having a direction state are
                // scanned.
                if (!(null == route || !route.hasDirectionRealTimeBusState || null == route.steps
                        || route.steps.isEmpty())) {
                    // 只检查每条路线中首个有公交信息的 step
                    Step busStep = null;
                    for (Step step : route.steps) {
                        // busStep is set once a step yields a complete direction state, so
                        // scanning stops at the next step; other choices in that same step are
                        // still checked.
                        if (busStep != null) {
                            break;
                        }
                        for (StepChoice choice : step) {
                            if (choice != null && choice.vehicle_info != null && choice.vehicle_info.type == T_TRANSITING) {
                                if (choice.vehicle_info.detail != null
                                        && choice.vehicle_info.directionRealTimeBusState != null
                                        && choice.vehicle_info.directionRealTimeBusState.on_station != null
                                        && choice.vehicle_info.directionRealTimeBusState.off_station != null
                                        && choice.vehicle_info.directionRealTimeBusState.name != null) {
                                    RealTimeBusState realTimeBusState = choice.vehicle_info.directionRealTimeBusState;
                                    // Stations are compared with plain equals here, without the
                                    // trailing-站 leniency of isSameStationName. The name must be
                                    // in names as ArrayUtil.containsObject decides.
                                    if (realTimeBusState.on_station.equals(onStation) &&
                                            realTimeBusState.off_station.equals(offStation)
                                            && ArrayUtil.containsObject(names, realTimeBusState.name)) {
                                        boolean exist = false;
                                        for (RealTimeBusState st : returnStates) {
                                            if (null != st && null != st.name && st.name.equals(realTimeBusState.name)) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            returnStates.add(realTimeBusState);
                                        }
                                    }
                                    // Set even when the stations or name did not match, so a
                                    // route's first complete direction state ends its scan whether
                                    // or not it was collected.
                                    busStep = step;
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnStates;
    }

    /**
     * Lists the bus legs that already have candidate real-time states, one PendingBusLine per such
     * bus choice. details is passed as null and must be filled before checkBusDirection, which
     * does nothing while it is null.
     */
    public List<PendingBusLine> computeNeedRealTimeStateBusLines() {
        List<PendingBusLine> pendings = null;
        // 不满足条件时直接返回 null
        if (routes != null && routes.size() > 0
                && result != null && result.origin != null
                && !TextUtils.isEmpty(result.origin.city_name)) {

            // hasRealTimeState is set only by fillNoneDirectionRealTimeBusState, so calling this
            // before it yields an empty list rather than null.
            pendings = new ArrayList<>();
            for (Route route : routes) {
                if (!(null == route || !route.hasRealTimeState || null == route.steps
                        || route.steps.isEmpty())) {
                    for (Step step : route.steps) {
                        // exist marks the first step with a named bus choice. The route's later
                        // steps are then skipped, matching the single step that
                        // fillNoneDirectionRealTimeBusState filled.
                        boolean exist = false;
                        for (StepChoice choice : step) {
                            if (choice != null && choice.vehicle_info != null && choice.vehicle_info.type == T_TRANSITING) {
                                if (choice.vehicle_info.detail != null
                                        && choice.vehicle_info.detail.name != null) {
                                    if (null != choice.vehicle_info.realTimeBusStates && choice.vehicle_info.realTimeBusStates.size() > 0) {
                                        pendings.add(new PendingBusLine(choice.vehicle_info.detail.name, null, route, step, choice));
                                    }
                                    exist = true;
                                }
                            }
                        }
                        if (exist) {
                            break;
                        }
                    }
                }
            }
        }
        return pendings;
    }

    /**
     * Keeps only states whose bus is heading the way the trip goes, judged against each station
     * list in line.details. It stores the state with the smallest travelTime as the choice's
     * directionRealTimeBusState and sets the route flag; with no match both are cleared. It
     * returns without changes if any input is null or there are no states.
     */
    public static void checkBusDirection(PendingBusLine line) {
        if (!(line.details == null
                || line.route == null || line.choice == null
                || line.choice.vehicle_info == null || null == line.choice.vehicle_info.realTimeBusStates
                || line.choice.vehicle_info.realTimeBusStates.isEmpty())) {
            List<RealTimeBusState> directionBusStates = new ArrayList<>();

            for (RealTimeBusState state : line.choice.vehicle_info.realTimeBusStates) {
                for (JsonedBusLineDetail detail : line.details) {
                    if (detail.getStations() != null && !detail.getStations().isEmpty()) {
                        // 在指定方向上，【上车站】在首个【下车站】之前：
                        int fromIndex = indexOfStationFromStart(detail.getStations(), state.on_station);
                        // The on station is searched from the start and the off station from the
                        // end, so a line listing a station twice is judged on its widest stretch.
                        int toIndex = indexOfStationFromEnd(detail.getStations(), state.off_station);
                        // An on station missing from the list gives -1 and still counts as before
                        // the off station. toIndex must be above 0 since nothing can precede index
                        // 0. Example: stations A,B,C,D with on B and off D give 1 and 3, so the
                        // check passes.
                        boolean onBeforeOff = toIndex > 0 && fromIndex < toIndex;
                        if (onBeforeOff) {
                            boolean isDirectionTrue = false;
                            boolean isInStartAndEnd = false;

                            int staIndex = indexOfStationFromStart(detail.getStations(), state.start_station);
                            int endIndex = indexOfStationFromEnd(detail.getStations(), state.end_station);

                            int nextIndex = indexOfStationFromStart(detail.getStations(), state.next_station);
                            int busIndex = indexOfStationFromStart(detail.getStations(), state.bus_station);

                            // 下一站或车辆所在站位于起点站与终点站之间
                            if (staIndex >= 0) {
                                // A missing next station gives -1 and fails this test.
                                isInStartAndEnd = nextIndex >= staIndex;
                            }
                            if (endIndex > 0 && nextIndex >= 0) {
                                isInStartAndEnd |= nextIndex <= endIndex;
                            }
                            if (staIndex >= 0 && busIndex >= staIndex) {
                                isInStartAndEnd = true;
                            }
                            if (endIndex > 0 && busIndex >= 0 && busIndex <= endIndex) {
                                isInStartAndEnd = true;
                            }

                            // 下一站在车辆所在站之后
                            if (busIndex >= 0) {
                                // Example with stations A,B,C,D: a bus at A (0) with next station
                                // B (1) gives true. A bus at C (2) with next B (1) gives false
                                // here, but the start/end checks above can still accept that
                                // state.
                                isDirectionTrue = nextIndex > busIndex;
                            }

                            // A state passes when either the next-station order or the start/end
                            // range test holds.
                            isDirectionTrue |= isInStartAndEnd;

                            if (isDirectionTrue) {
                                // The same state object can be added once per matching detail;
                                // this leaves the sorted head unchanged.
                                directionBusStates.add(state);
                            }
                        }
                    }

                }
            }

            if (directionBusStates.isEmpty()) {
                line.route.hasDirectionRealTimeBusState = false;
                line.choice.vehicle_info.directionRealTimeBusState = null;
            } else {
                // Sorting uses RealTimeBusState.compareTo, so the head has the smallest
                // travelTime, with ties broken by line_id or name.
                Collections.sort(directionBusStates);
                line.route.hasDirectionRealTimeBusState = true;
                line.choice.vehicle_info.directionRealTimeBusState = directionBusStates.get(0);
            }

        }
    }

    /**
     * Returns the first index whose title matches per isSameStationName. Returns -1 for a null
     * list, a null or empty station, or no match.
     */
    private static int indexOfStationFromStart(List<JsonedBusStation> stations, String station) {
        final int sz = stations != null ? stations.size() : 0;
        for (int i = 0; i < sz; i++) {
            if (isSameStationName(stations.get(i).getTitle(), station)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works like indexOfStationFromStart but returns the last matching index.
     */
    private static int indexOfStationFromEnd(List<JsonedBusStation> stations, String station) {
        if (stations != null) {
            for (int i = stations.size() - 1; i >= 0; i--) {
                if (isSameStationName(stations.get(i).getTitle(), station)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the cache on the first call, pruning result.routes before copying so removed routes
     * never enter the copy. Later calls return the same list even if result has changed since.
     */
    public List<Route> inTimeBusesRoutes() {
        if (routes == null) {
            removeUnnecessaryRoute();
            filterInTimeRoutes();
        }
        return routes;
    }

    /**
     * Rebuilds routes from result.routes and records out-of-service bus choices in lineChoices,
     * marking each with selected. A route is dropped when any of its steps is left with no
     * unmarked non-null choice.
     */
    private void filterInTimeRoutes() {
        // filter out of time bus
        Calendar dt = Calendar.getInstance();
        dt.set(1970, 0, 1);
        // Moves the current local clock time onto 1970-01-01 and keeps the remainder modulo one
        // day, for comparison with Detail.first_time_dt and last_time_dt.
        long now = dt.getTimeInMillis() % 86400000L;//当前时间取1970-01-01零点之后；
        if (result != null && result.routes != null) {
            routes = new ArrayList<>(result.routes);
        } else {
            routes = new ArrayList<>();
        }
        lineChoices = new ArrayList<>();
        // ! 此处引用的是 routes
        //filter out of time transiting step
        for (int i = routes.size() - 1; i >= 0; i--) {
            // Routes are visited from the end, so routes.remove(i) never shifts a route not yet
            // visited.
            Route r = routes.get(i);
            List<Step> steps = r.steps;
            if (steps != null && steps.size() > 0) {
                s:
                for (Step s : steps) {
                    // Choices are scanned from the end, and the break below marks at most one
                    // out-of-service bus choice per step; walking choices are never marked.
                    // Example: a step whose only choice is an out-of-service bus ends fully
                    // marked, so its route is removed.
                    for (int j = s.size() - 1; j >= 0; j--) {
                        StepChoice choice = s.get(j);
                        if (choice != null && choice.vehicle_info != null
                                && choice.vehicle_info.type == T_TRANSITING) {
                            if (choice.vehicle_info.detail != null) {
                                // isInTimeWindow returns true when the time lies outside the
                                // service window, so inOfTime being true means the bus is out of
                                // service here.
                                boolean inOfTime = isInTimeWindow(now, choice.vehicle_info.detail);
                                if (inOfTime) {
                                    choice.selected = true;
                                    String busName = choice.vehicle_info.detail.name;
                                    boolean exist = false;
                                    // Same-named lines are recorded once, keeping the first marked
                                    // choice.
                                    for (StepChoice c : lineChoices) {
                                        if (c != null && c.vehicle_info != null && c.vehicle_info.detail != null
                                                && TextUtils.equals(c.vehicle_info.detail.name, busName)) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist) {
                                        lineChoices.add(choice);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // remove the route when [s] has no choice left that is not marked
                    boolean hasInTimeStep = false;
                    // An empty step, or one holding only null or marked choices, leaves
                    // hasInTimeStep false, and that removes the route.
                    for (int si = s.size() - 1; si >= 0; si--) {
                        StepChoice choice = s.get(si);
                        if (null != choice) {
                            if (!choice.selected) {
                                hasInTimeStep = true;
                                break;
                            }
                        }
                    }
                    if (!hasInTimeStep) {
                        routes.remove(i);// filter out of time route
                        // Leaving the step loop matters: another remove(i) would drop a different
                        // route now at that index.
                        break s;
                    }
                } // eof for(Step s)
            } else {
                // no steps, remove route
                routes.remove(i);
            }
        }
    }


    /**
     * Deletes from result.routes, in place, each route with any choice whose type is neither
     * T_TRANSITING nor T_WALKING; choices with null vehicle_info do not count. Routes without
     * steps stay here and are dropped later by filterInTimeRoutes.
     */
    public void removeUnnecessaryRoute() {
        // 移除含有公交、步行以外交通方式的路线
        List<Route> rs = null != result ? result.routes : null;
        if (rs != null && rs.size() > 0) {
            for (int i = rs.size() - 1; i >= 0; i--) {
                List<Step> steps = rs.get(i).steps;
                if (steps != null && steps.size() > 0) {
                    // 可能有多个step 每个step 有多个trasitstep
                    boolean has = false;
                    GOTO:
                    for (Step step : steps) {
                        for (StepChoice choice : step) {
                            if (choice != null && choice.vehicle_info != null
                                    && choice.vehicle_info.type != T_TRANSITING
                                    && choice.vehicle_info.type != T_WALKING) {
                                rs.remove(i);
                                has = true;
                                // The labelled break stops after one removal, since a second
                                // remove(i) for the same route would delete a neighbouring route.
                                break GOTO;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 返回 true 表示当前时刻不在首班前 12 分钟到末班后 1 小时的范围内
     */
    private static boolean isInTimeWindow(long dayMillis, Detail detail) {
        boolean inWindow = false;
        // A time of 0 marks an unparsed first or last time, so such bus lines are never treated as
        // out of service.
        if (detail != null && detail.first_time_dt != 0 && detail.last_time_dt != 0) {
            // Example: first 06:00 and last 22:00 give a service window from 05:48 to 23:00, so
            // any time before 05:48 or after 23:00 returns true.
            if (detail.last_time_dt > detail.first_time_dt) {
                // 正常顺序
                inWindow = dayMillis < detail.first_time_dt - 720000L
                        || dayMillis > detail.last_time_dt + 3600_000L;

            } else if (detail.last_time_dt < detail.first_time_dt) {
                // 首班时间晚于末班时间
                inWindow = dayMillis < detail.first_time_dt - 720000L
                        && dayMillis > detail.last_time_dt + 3600_000L; // 末班＋1hour
            }
        }
        // When first is after last, as for overnight lines, the result is true only between last
        // plus one hour and first minus twelve minutes. Equal first and last times return false.
        return inWindow;
    }

    /**
     * find real time bus states from {@link YGKJRouteLines}
     *
     * @param rtLines {@link YGKJRouteLines}
     * @return true means at least one real time bus state founded
     */
    public boolean fillNoneDirectionRealTimeBusState(YGKJRouteLines rtLines) {
        // Looks up candidate states through rtLines.findBusStateList for every route in
        // result.routes, not just the cache. It returns false early when there are no routes or
        // rtLines has no lines, leaving earlier flags and states as they were.
        boolean hasState = false;

        List<Route> routes = null != result ? result.routes : null;
        if (routes == null || routes.size() <= 0 || rtLines == null || !rtLines.hasLines()) {
            return false;
        }

        long t = SystemClock.uptimeMillis();
        for (Route route : routes) {
            // Reset on each call so that a route without a named bus leg ends up false.
            route.hasRealTimeState = false;
            List<Step> steps = route.steps;
            if (steps != null && steps.size() > 0) {
                for (Step step : steps) {
                    boolean executed = false;
                    for (StepChoice choice : step) {
                        if (choice != null && choice.vehicle_info != null && choice.vehicle_info.type == T_TRANSITING) {
                            if (choice.vehicle_info.detail != null && choice.vehicle_info.detail.name != null) {
                                Detail d = choice.vehicle_info.detail;
                                String name = d.name;
                                choice.vehicle_info.realTimeBusStates = rtLines.findBusStateList(name, d.on_station, d.off_station);
                                boolean hasStates = choice.vehicle_info.realTimeBusStates != null && choice.vehicle_info.realTimeBusStates.size() > 0;
                                // Each named bus choice in the step overwrites this, so the route
                                // flag reflects the last such choice while hasState ORs them all.
                                route.hasRealTimeState = hasStates;
                                hasState |= hasStates;
                                executed = true;
                            }
                        }
                    }
                    // Only the first step with a named bus choice is looked up;
                    // computeNeedRealTimeStateBusLines reads the same step.
                    if (executed) {
                        break;
                    }
                }
            }
        }
        // Logs the uptime in milliseconds spent in the lookup loop.
        Log.d("BusRouteBean", "fillNoneDirectionRealTimeBusState time = " + (SystemClock.uptimeMillis() - t));
        return hasState;
    }

    /**
     * When s_sortEnabled is set, moves routes that have a direction real-time state ahead of those
     * without, keeping the order inside each group. Example: N1,Y2,N3,Y4 becomes Y2,N1,N3,Y4 at
     * i=1 and Y2,Y4,N1,N3 at i=3.
     */
    public void sortRoutes() {
        if (!s_sortEnabled) {
            return;
        }
        if (routes != null && routes.size() > 0) {
            // offset counts the routes moved forward; slots below it hold routes with a state, so
            // the search for a slot starts there.
            int offset = 0;
            for (int i = 1; i < routes.size(); i++) {
                Route rt = routes.get(i);
                if (rt != null && rt.hasDirectionRealTimeBusState) {
                    for (int j = offset; j < i; j++) {
                        Route rtj = routes.get(j);
                        if (rtj != null && !rtj.hasDirectionRealTimeBusState) {
                            routes.remove(i);
                            routes.add(j, rt);
                            offset++;
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * eg: Ｂ７５路环城公交　＝　Ｂ７５环城公交
     *
     * @return 是否一致
     */
    static boolean isSameBusName(String lineA, String lineB) {
        // Both names must be non-null. A fast exact match is tried first, then a case-insensitive
        // one, then the replacements.
        if (lineA.equals(lineB)) {
            return true;
        }
        lineA = lineA.toLowerCase();
        lineB = lineB.toLowerCase();

        if (lineA.equals(lineB)) {
            return true;
        }

        // Replacements apply cumulatively to both names, comparing after each one. Order matters:
        // stripping 外环 first would turn 快车外环 into 快车外, and the 外快 form could never match. Example:
        // 1路快车外环 and 1外快 match after the third replacement.
        for (String[] strs : ROUTE_NAME_REPLACEMENTS) {
            lineA = lineA.replace(strs[0], strs[1]);
            lineB = lineB.replace(strs[0], strs[1]);
            if (lineA.equals(lineB)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Null or empty names never match, so index lookups for a missing station return -1. Otherwise
     * one trailing 站 is dropped from each side, so A站 matches A.
     */
    private static boolean isSameStationName(String stationA, String stationB) {
        // 忽略站名末尾的“站”字
        if (TextUtils.isEmpty(stationA) || TextUtils.isEmpty(stationB)) {
            return false;
        } else if (stationA.equals(stationB)) {
            return true;
        } else {
            String aStr = stationA.endsWith("站") ? stationA.substring(0, stationA.length() - 1)
                    : stationA;
            String bStr = stationB.endsWith("站") ? stationB.substring(0, stationB.length() - 1)
                    : stationB;
            return aStr.equals(bStr);
        }
    }


    /**
     * Builds one text per route, joined by ", ", listing bus names: alternatives in a step are
     * joined by "/", later bus steps get a "->" prefix, and the first bus name is followed by "-"
     * and its boarding station. Walking choices add nothing. Example: steps [walk], [1, 2], [3]
     * with boarding station X give 1-X/2->3. Returns null for a null or empty list.
     */
    private static StringBuilder buildRouteSummary(List<Route> routes) {
        if (routes != null && routes.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Route r : routes) {
                List<Step> steps = null != r ? r.steps : null;
                if (steps != null && steps.size() > 0) {
                    // The separator is written before a route is scanned, so a route with no bus
                    // names between two others leaves an empty entry.
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }

                    // Reset per route so each route shows its own boarding station.
                    Step firstBusStep = null;

                    // 一次遍历，取出公交方案名字中的【首个有公交站信息的方案】
                    // 下方：首个公交 step 前不输出 “->”，其首个公交后附上车站
                    for (Step s : r.steps) {
                        if (null == s || s.size() <= 0) { // 跳过无数据方案
                            continue;
                        }

                        boolean hasTrasitStep = false;

                        for (int j = 0; j < s.size(); j++) {
                            StepChoice choice = s.get(j);
                            if (choice.vehicle_info != null && choice.vehicle_info.type == T_TRANSITING
                                    && choice.vehicle_info.detail != null) {
                                if (null == firstBusStep) {
                                    firstBusStep = s;
                                }
                                boolean firstInStep = !hasTrasitStep;
                                if (hasTrasitStep) {
                                    sb.append("/");
                                } else {
                                    if (firstBusStep != s) {
                                        sb.append("->");
                                    }
                                    hasTrasitStep = true;
                                }

                                sb.append(choice.vehicle_info.detail.name);
                                if (firstBusStep == s && firstInStep) {
                                    sb.append("-").append(choice.vehicle_info.detail.on_station);
                                }
                            }
                        }
                    }
                }
            }
            return sb;
        }
        return null;
    }


    /**
     * Requires a non-null result. origin and destination become null when the search returns none,
     * and routes is always a non-null list. updateTime, status and the other top-level fields keep
     * their defaults, and the cache stays unset until inTimeBusesRoutes runs.
     */
    public static BusRouteBean parse(MassTransitRouteResult result) {
        BusRouteBean busRouteBean = new BusRouteBean();
        Result r = new Result();
        busRouteBean.setResult(r);
        r.origin = toAddress(result.getOrigin());
        r.destination = toAddress(result.getDestination());
        r.routes = new ArrayList<>();
        List<MassTransitRouteLine> lines = result.getRouteLines();
        if (lines != null && lines.size() > 0) {
            for (MassTransitRouteLine line : lines) {
                r.routes.add(toRoute(line));
            }
        }
        return busRouteBean;
    }

    private static Address toAddress(TransitResultNode node) {
        if (node == null) {
            return null;
        }
        Address addres = new Address();
        // The city id is stored as its decimal string.
        addres.city_id = String.valueOf(node.getCityId());
        addres.city_name = node.getCityName();
        return addres;
    }

    private static Route toRoute(MassTransitRouteLine line) {
        Route route = new Route();
        route.distance = line.getDistance();
        route.duration = line.getDuration();
        route.arrive_time = line.getArriveTime();
        route.price = line.getPrice();
        route.steps = new ArrayList<>();
        // Each inner list from getNewSteps becomes one Step whose entries are alternative ways to
        // cover that leg.
        List<List<MassTransitRouteLine.TransitStep>> tLines = line.getNewSteps();
        if (tLines != null && tLines.size() > 0) {
            for (List<MassTransitRouteLine.TransitStep> tline : tLines) {
                route.steps.add(toStep(tline));
            }
        }
        return route;
    }

    private static Step toStep(List<MassTransitRouteLine.TransitStep> list) {
        Step step = new Step();
        if (list != null && list.size() > 0) {
            for (MassTransitRouteLine.TransitStep tStep : list) {
                step.add(toStepChoice(tStep));
            }
        }
        return step;
    }

    private static StepChoice toStepChoice(MassTransitRouteLine.TransitStep stepLine) {
        StepChoice choice = new StepChoice();
        choice.distance = stepLine.getDistance();
        choice.duration = stepLine.getDuration();
        choice.vehicle_info = new VehicelInfo();
        // Only bus choices get a Detail; other types keep detail null, which every bus check in
        // this class tests for.
        choice.vehicle_info.type = stepLine.getVehileType().getInt();
        if (choice.vehicle_info.type == T_TRANSITING) {
            BusInfo busInfo = stepLine.getBusInfo();
            choice.vehicle_info.detail = new Detail();
            choice.vehicle_info.detail.on_station = busInfo.getDepartureStation();
            choice.vehicle_info.detail.off_station = busInfo.getArriveStation();
            choice.vehicle_info.detail.stop_num = busInfo.getStopNum();
            choice.vehicle_info.detail.name = busInfo.getName();
            // Departure and arrival times become the first and last times. Unparseable text leaves
            // 0, which isInTimeWindow treats as always in service.
            choice.vehicle_info.detail.setFirst_time(busInfo.getDepartureTime());
            choice.vehicle_info.detail.setLast_time(busInfo.getArriveTime());
        }
        return choice;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }


    /**
     * Raw search result; when it is built by parse, total stays 0.
     */
    @BeanClass
    public static class Result {
        public int total;
        public List<Route> routes;
        public Address origin;
        public Address destination;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Result{");
            sb.append("routes=").append(routes);
            sb.append(", origin=").append(origin);
            sb.append(", destination=").append(destination);
            sb.append(", total=").append(total);
            sb.append("}");
            return sb.toString();
        }
    }

    @BeanClass
    public static class Address {
        public String city_id;
        public String city_name;
    }

    /**
     * One candidate trip with its steps in travel order. hasDirectionRealTimeBusState is set by
     * checkBusDirection; the transient hasRealTimeState is set by
     * fillNoneDirectionRealTimeBusState.
     */
    @BeanClass
    public static class Route {
        public double price;
        public int distance;
        public int duration;

        public String arrive_time;
        public List<Step> steps;

        public boolean hasDirectionRealTimeBusState;
        private transient boolean hasRealTimeState;
    }

    // 一个 step 中可选的多个 StepChoice
    @BeanClass
    public static class Step extends ArrayList<StepChoice> {
        public Step(int initialCapacity) {
            super(initialCapacity);
        }

        public Step() {
        }

        public Step(@NonNull Collection<? extends StepChoice> collection) {
            super(collection);
        }
    }

    /**
     * One way to cover a leg. toString prints the bus name and boarding station for bus choices,
     * or the distance in metres otherwise. filterInTimeRoutes sets selected on an out-of-service
     * bus choice, and nothing in this class clears it.
     */
    @BeanClass
    public static class StepChoice {
        public int distance;
        public int duration;
        @Nullable
        public VehicelInfo vehicle_info;
        private boolean selected;

        @Override
        public String toString() {
            if (vehicle_info != null && vehicle_info.detail != null
                    && vehicle_info.type == T_TRANSITING) {
                return vehicle_info.detail.name + "-" + vehicle_info.detail.on_station;
            }
            return distance + "米";
        }
    }

    /**
     * type decides whether detail is filled. realTimeBusStates holds the candidates from
     * fillNoneDirectionRealTimeBusState, and directionRealTimeBusState holds the one
     * checkBusDirection picked from them.
     */
    @BeanClass
    public static class VehicelInfo {
        public int type;
        public Detail detail;

        public RealTimeBusState directionRealTimeBusState;
        private List<RealTimeBusState> realTimeBusStates;
    }

    /**
     * Bus leg data. The setters parse time text with DateUtil.parseTime into first_time_dt and
     * last_time_dt, storing 0 when parsing fails.
     */
    @BeanClass
    public static class Detail {
        public String off_station;
        public String on_station;
        public int stop_num;
        public String name;

        public void setFirst_time(String first_time) {
            Date date = DateUtil.parseTime(first_time);
            first_time_dt = date != null ? date.getTime() : 0;
        }

        public void setLast_time(String last_time) {
            Date date = DateUtil.parseTime(last_time);
            last_time_dt = date != null ? date.getTime() : 0;
        }

        public long first_time_dt;
        public long last_time_dt;
    }

    /**
     * Links a bus name to the route, step and choice it came from, so checkBusDirection can write
     * its result back. details starts null from computeNeedRealTimeStateBusLines and must be set
     * to the line's station lists.
     */
    public static class PendingBusLine {
        public String name;
        public boolean checked;

        public List<JsonedBusLineDetail> details;
        Route route;
        Step step;
        StepChoice choice;

        public PendingBusLine(String name, List<JsonedBusLineDetail> detail, Route route, Step step, StepChoice choice) {
            this.name = name;
            this.details = detail;

            this.route = route;
            this.step = step;
            this.choice = choice;
        }
    }

    /**
     * Ordered station list of a bus line, searched by index in checkBusDirection; parse always
     * yields a non-null list, empty for a null result.
     */
    @BeanClass
    public static class JsonedBusLineDetail {
        private List<JsonedBusStation> stations;

        public List<JsonedBusStation> getStations() {
            return stations;
        }

        public void setStations(List<JsonedBusStation> stations) {
            this.stations = stations;
        }

        @Override
        public String toString() {
            return stations != null && stations.size() > 0
                    ? "[" + ArrayUtil.joinCollection(stations, null, null, ",") + "]" : "[]";
        }

        public static JsonedBusLineDetail parse(BusLineResult busLineResult) {
            JsonedBusLineDetail detail = new JsonedBusLineDetail();
            detail.stations = new ArrayList<>();
            if (busLineResult != null && busLineResult.getStations() != null) {
                for (BusLineResult.BusStation station : busLineResult.getStations()) {
                    detail.stations.add(JsonedBusStation.parse(station));
                }
            }
            return detail;
        }
    }

    /**
     * A null BusStation gives a null title, which isSameStationName never matches.
     */
    @BeanClass
    public static class JsonedBusStation {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }

        public static JsonedBusStation parse(BusLineResult.BusStation busStation) {
            JsonedBusStation jbs = new JsonedBusStation();
            jbs.title = busStation != null ? busStation.getTitle() : null;
            return jbs;
        }
    }

    /**
     * Ordered by travelTime ascending, then by line_id when both are set, else by name;
     * checkBusDirection relies on this order to pick the head.
     */
    @BeanClass
    public static class RealTimeBusState implements Comparable<RealTimeBusState> {
        public int travelTime;
        public int value;
        public String name;
        public String bus_station;
        public String city_id;
        public String line_id;
        public String next_station;

        public String start_station;
        public String end_station;

        public int direction; // 方向
        public String on_station;
        public String off_station;

        public RealTimeBusState() {
        }

        RealTimeBusState(int travelTime, int value, String name, String bus_station,
                         String city_id, String line_id, String next_station,
                         String start_station, String end_station, int direction,
                         String on_station, String off_station) {
            this.travelTime = travelTime;
            this.value = value;
            this.name = name;
            this.bus_station = bus_station;
            this.city_id = city_id;
            this.line_id = line_id;
            this.next_station = next_station;
            this.start_station = start_station;
            this.end_station = end_station;
            this.direction = direction;
            this.on_station = on_station;
            this.off_station = off_station;
        }

        @Override
        public int compareTo(@NonNull RealTimeBusState another) {
            // The tie-break needs a non-null name whenever either line_id is null and the travel
            // times are equal.
            int r = travelTime - another.travelTime;
            return r != 0 ? r
                    : line_id != null && another.line_id != null ?
                    line_id.compareTo(another.line_id) : name.compareTo(another.name);
        }
    }
}

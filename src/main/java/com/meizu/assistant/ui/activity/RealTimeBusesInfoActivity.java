/*
 * Shows live arrival states for the buses of a route's first bus leg, between one boarding and one
 * alighting station. The static jumpToRouteDetail packs bus names, stations, origin addresses and
 * destination coordinates into a query Uri on an Intent, and onCreate unpacks them and builds a
 * BusRouter. A cached route is requested first. While the activity is resumed, refreshRoute asks
 * for a fresh route, and a 5-second ticker repeats that once the configured interval has passed.
 * Both kinds of result reach RouteResultCallback, which passes the bean to showRouteStates; that
 * method filters and sorts the states off the main thread, then sets them as list items on it.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.module.BusRouteBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.bus.route.BusRouter;

import flyme.support.v7.widget.MzRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class RealTimeBusesInfoActivity extends CommonListActivity {

    /**
     * Created in onCreate and released in onDestroy; refreshRoute uses it both on the main thread
     * and from the ticker's worker thread.
     */
    private BusRouter busLoader;
    private AlertDialog installDialog;

    /**
     * Bus names split from the "buses" parameter; together with both stations they select which
     * real-time states are shown.
     */
    private String[] busNames;
    private String onStation;
    private String offStation;
    private String[] fromAddresses;
    private String toLngLat;
    /**
     * One callback instance serves both the cached load and every fresh load, so all results take
     * the same path into showRouteStates.
     */
    private RouteResultCallback routeCallback;

    /**
     * Null whenever no ticker runs; startAutoRefresh checks this so a second onResume does not
     * start a second ticker.
     */
    private Subscription refreshTimer;
    /**
     * Wall-clock time of the latest route request, rewritten by every refreshRoute call and
     * compared by each ticker tick.
     */
    private long lastRefreshMillis;
    /**
     * True only between onResume and onPause; ticks that arrive while it is false do nothing.
     */
    private boolean visible;

    /**
     * Returns null when the route has no first bus step, the step is empty, or no choice yields an
     * on_station. Slot i of the bus array holds choice i's name, or stays null when that choice
     * lacks detail. Each station is taken from the first choice whose detail gives a non-null
     * value, so the off station may remain null. Both lists are joined with "###", the separator
     * onCreate splits on.
     */
    public static Intent jumpToRouteDetail(Context context, String tag, BusRouteBean.Route route,
                                           String[] fromAddresses, String toLngLat) {
        final BusRouteBean.Step firstBusStep
                = BusRouteBean.findFirstBusStep(route);
        if (firstBusStep == null || firstBusStep.isEmpty()) {
            return null;
        }
        // Sized to the step so that bus indexes line up with choice indexes.
        String[] buses = new String[firstBusStep.size()];
        String onStation = null;
        String offStation = null;
        for (int i = 0; i < firstBusStep.size(); ++i) {
            BusRouteBean.StepChoice busChoice = firstBusStep.get(i);
            if (busChoice != null && busChoice.vehicle_info != null
                    && busChoice.vehicle_info.detail != null) {
                buses[i] = busChoice.vehicle_info.detail.name;
                if (onStation == null) {
                    onStation = busChoice.vehicle_info.detail.on_station;
                }
                if (offStation == null) {
                    offStation = busChoice.vehicle_info.detail.off_station;
                }
            }
        }
        // Only the boarding station is required; the screen cannot match states without it.
        if (onStation == null) {
            return null;
        }
        Intent intent = new Intent(context, RealTimeBusesInfoActivity.class);
        intent.setAction("com.meizu.assistant.action.VIEW");
        // The tag selects the BusRouter instance in onCreate; every other parameter is read back
        // under the same key.
        Uri.Builder builder = Uri.parse("buses_real_state").buildUpon()
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("buses", ArrayUtil.joinArray(buses, "###"))
                .appendQueryParameter("on_station", onStation)
                .appendQueryParameter("off_station", offStation)
                .appendQueryParameter("from_address",
                        ArrayUtil.joinArray(fromAddresses, "###"))
                .appendQueryParameter("to_lnglat", toLngLat);
        intent.setData(builder.build());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_buses_info);
        initListLayout((MzRecyclerView) findViewById(R.id.recycleView),
                R.drawable.recycle_view_full_thin);
        Intent intent = getIntent();
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            finish();
            return;
        }
        setTitleRes(R.string.card_route_bus_real_time_state);

        String routeTag = data.getQueryParameter("tag");
        busNames = ArrayUtil.splitToArray(data.getQueryParameter("buses"), "###");
        onStation = data.getQueryParameter("on_station");
        offStation = data.getQueryParameter("off_station");
        fromAddresses = ArrayUtil.splitToArray(data.getQueryParameter("from_address"), "###");
        toLngLat = data.getQueryParameter("to_lnglat");
        busLoader = new BusRouter(getApplication(), routeTag);

        routeCallback = new RouteResultCallback(this);
        // The cached route may fill the list before onResume issues the network request.
        busLoader.loadCachedRoute(null,
                routeCallback);
        TextView onStationText = (TextView) findViewById(R.id.on_station);
        TextView offStationText = (TextView) findViewById(R.id.off_station);
        View chelailePromotion = findViewById(R.id.ygkj_banner);
        // The cached load is already under way at this point; its callback checks isFinishing
        // before touching the UI.
        if (onStationText == null || offStationText == null || chelailePromotion == null) {
            finish();
            return;
        }
        final String promotionPkgName = "com.ygkj.chelaile.standard";
        final String promotionName = "车来了";
        onStationText.setText(onStation);
        offStationText.setText(offStation);
        // Tapping the banner opens a confirm dialog that offers to install the promoted package.
        chelailePromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstallDialog(promotionPkgName, promotionName);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (busLoader != null) {
            busLoader.destroy();
        }
        if (installDialog != null) {
            installDialog.dismiss();
            installDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before startAutoRefresh so that the first tick, which has no delay, is not skipped.
        visible = true;

        // Updates lastRefreshMillis, so the immediate first tick finds no interval has elapsed and
        // sends no duplicate request.
        refreshRoute();
        startAutoRefresh();
        com.meizu.assistant.api.UsageStatics.getInstance()
                .onPageStart("page_route_buses_real_time_info");
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;

        // Stops the ticker so nothing refreshes in the background; onResume starts a new one.
        stopAutoRefresh();
        com.meizu.assistant.api.UsageStatics.getInstance()
                .onPageStop("page_route_buses_real_time_info");
    }

    private void refreshRoute() {
        lastRefreshMillis = System.currentTimeMillis();
        busLoader.routeFromAddress(/* requester= */null, fromAddresses, toLngLat, routeCallback);
    }

    /**
     * No-op while a ticker already exists.
     */
    private void startAutoRefresh() {
        if (refreshTimer != null) {
            return;
        }
        // Fires at once and then every 5000 ms on the single worker scheduler, and each tick
        // decides on its own whether to refresh. Because refreshes happen only on ticks, a 20 s
        // interval results in requests about every 20 to 25 s.
        refreshTimer = Observable.interval(0, 5000, TimeUnit.MILLISECONDS, WorkerScheduler.single).subscribe(
                new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!visible) {
                            Log.i("RealTimeBusesInfoActivity", "auto refresh activity not visible");
                            return;
                        }
                        // The configured interval is a string of seconds under "interval" in the
                        // "key_life_traffic_route" card config. For example, "15" gives 15000 ms,
                        // and "5" gives 5000 ms, which is raised to the 10000 ms floor. A missing,
                        // non-string or non-numeric value ends as 0 and takes the default.
                        int refreshTime = 0;
                        Map<?, ?> trafficRouteConfig
                                = ServiceLocator.getDataService().cardOrderSetting
                                .getCardItemConfig("key_life_traffic_route");
                        Object intervalObj = trafficRouteConfig != null
                                ? trafficRouteConfig.get("interval")
                                : null;
                        try {
                            int configTime = intervalObj instanceof String
                                    ? Integer.parseInt(((String) intervalObj))*1000
                                    : 0;
                            if (configTime > 0) {
                                // at least 10s
                                refreshTime = Math.max(configTime, 10 * 1000);
                                Log.i("RealTimeBusesInfoActivity",
                                        "auto refresh get config time: " + configTime);
                            }
                        } catch (Exception e) {
                            Log.w("RealTimeBusesInfoActivity", "", e);
                        }
                        // set default
                        if (refreshTime <= 0) {
                            // A 20-second default is used whenever no positive configured value
                            // was found.
                            refreshTime = 20 * 1000;
                        }
                        // The absolute difference means a wall clock set backwards still counts as
                        // elapsed time rather than blocking refreshes.
                        if (Math.abs(System.currentTimeMillis() - lastRefreshMillis)
                                >= refreshTime) {
                            Log.i("RealTimeBusesInfoActivity", "auto refresh, do it");
                            // Called on the worker thread, not on the main thread.
                            refreshRoute();
                        }
                    }
                });
    }

    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            // Unsubscribing ends the interval, and clearing the field lets startAutoRefresh create
            // a fresh ticker later.
            if (!(refreshTimer.isUnsubscribed())) {
                refreshTimer.unsubscribe();
            }
            refreshTimer = null;
        }
    }

    /**
     * A null bean, or one with no states matching these buses and stations, leaves the current
     * list untouched.
     */
    private void showRouteStates(BusRouteBean bean) {
        if (bean == null) {
            Log.d("RealTimeBusesInfoActivity", "onBusResult no real states");
            return;
        }
        final List<BusRouteBean.RealTimeBusState> states = bean.filterRealStateOfBuses(
                busNames, onStation, offStation);
        if (states == null || states.isEmpty()) {
            Log.d("RealTimeBusesInfoActivity", "onBusResult no real states");
            return;
        }
        // The pipeline holds the activity only weakly, so a late result cannot keep a destroyed
        // activity alive.
        final WeakReference<RealTimeBusesInfoActivity> ref
                = new WeakReference<RealTimeBusesInfoActivity>(this);
        // The dummy 0 just starts the chain: sorting and wrapping run on the worker scheduler, and
        // setItems runs on the main thread.
        Observable.just(Integer.valueOf(0)).map(
                new Func1<Integer, List<ListItem>>() {
                    @Override
                    public List<ListItem> call(Integer i) {
                        List<ListItem> items = new ArrayList<ListItem>();
                        // Sorts the filtered list in place by RealTimeBusState's natural order
                        // before the list items are built.
                        Collections.sort(states);
                        for (BusRouteBean.RealTimeBusState state : states) {
                            // Each item names Holder by class, and the list creates its views
                            // through Holder's public constructor.
                            items.add(new ListItem(Holder.class, state));
                        }
                        return items;
                    }
                }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<List<ListItem>>() {
                    @Override
                    public void call(List<ListItem> items) {
                        RealTimeBusesInfoActivity activity = ref.get();
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            activity.showBuses(items);
                        }
                    }
                });
    }

    /**
     * Stored so that onDestroy can dismiss it. The dialog cannot be cancelled, so it closes only
     * through one of its buttons.
     */
    private void showInstallDialog(final String packageName, String name) {
        installDialog = new AlertDialog.Builder(
                this, R.style.Theme_Flyme_Light_Dialog_Alert)
                .setTitle(getString(R.string.recall_app_tips, name))
                .setCancelable(false)
                .setNegativeButton(R.string.mc_cancel, null)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Starts recovery of the package and records which button was tapped.
                        ActivityJump.recoverAppAuto(RealTimeBusesInfoActivity.this, packageName);
                        com.meizu.assistant.api.UsageStatics.getInstance()
                                .onEventWithProperty("click_card_route",
                                        "page_route_buses_real_time_info",
                                        "button_name",
                                        "btn_route_install_chelaile");
                    }
                })
                .create();
        // The dialog is always built, but it is shown only while the activity is still alive.
        if (isDestroyed() || isFinishing()) {
            finish();
        } else {
            installDialog.show();
        }
    }

    private void showBuses(List<ListItem> items) {
        setItems(items);
    }


    /**
     * Binds one real-time bus state to a row: the bus name, the direction it heads, and the time
     * until arrival.
     */
    private static class Holder extends ItemViewHolder<BusRouteBean.RealTimeBusState> {

        private TextView nameView;
        private TextView endStationView;
        private TextView leftTimeView;

        private static View inflateItem(Context context, ViewGroup parent) {
            LayoutInflater inflater = (context instanceof Activity)
                    ? ((Activity) context).getLayoutInflater() : LayoutInflater.from(context);
            return inflater.inflate(R.layout.item_route_bus_detail, parent, false);
        }

        @Keep
        public Holder(Context context, ViewGroup parent) {
            this(inflateItem(context, parent));
        }

        private Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            endStationView = (TextView) itemView.findViewById(R.id.end_station);
            leftTimeView = (TextView) itemView.findViewById(R.id.left_time);
        }

        @Override
        public void bind(BusRouteBean.RealTimeBusState state, int position) {
            Context context = nameView.getContext();
            nameView.setText(state.name);
            endStationView.setText(context.getString(
                    R.string.card_route_go_to_direction, state.end_station));
            // travelTime is in seconds. Values under 10 show the arrived text; otherwise 30 s is
            // added before formatting, so 95 s is shown as the duration of 125000 ms.
            String leftTime = state.travelTime >= 10
                    ? context.getString(R.string.card_route_arrive_in,
                    DateUtil.formatDuration(context, (state.travelTime+30) * 1000))
                    : context.getString(R.string.card_route_arrived);
            leftTimeView.setText(leftTime);
        }
    }

    /**
     * A static class with a weak reference, so the BusRouter holding it never keeps the activity
     * alive. Errors are only logged, and the last shown list stays on screen.
     */
    private static class RouteResultCallback implements BusRouter.RouteCallback {

        private WeakReference<RealTimeBusesInfoActivity> activityRef;

        private RouteResultCallback(RealTimeBusesInfoActivity activity) {
            activityRef = new WeakReference<RealTimeBusesInfoActivity>(activity);
        }

        @Override
        public void onRouteResult(Object requester, String tag, boolean fromCache,
                                  BusRouter.RouteRequest request, BusRouteBean bean) {
            Log.d("RealTimeBusesInfoActivity", "onBusRouteResult, cache="
                    + fromCache + ", " + tag + "=" + bean);
            RealTimeBusesInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.showRouteStates(bean);
            }
        }

        @Override
        public void onRouteError(Object requester, String tag, boolean fromCache,
                                 BusRouter.RouteRequest request, int errorCode) {
            Log.w("RealTimeBusesInfoActivity", "onBusRouteFail tag=" + tag + ", cache=" + fromCache);
        }
    }
}

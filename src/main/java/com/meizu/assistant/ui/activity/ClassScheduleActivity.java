/*
 * Lets the user choose which installed course-schedule app widget backs the schedule card. On
 * every resume, loadWidgets runs on a single background scheduler. It finds the widget providers
 * of the configured schedule apps, turns the wide-enough ones into sorted items, and shows them in
 * a two-column grid under a header, or shows an empty message naming the supported apps. A click
 * stores the new choice at once through ScheduleCardSetting, while onStop sends one local
 * broadcast when selectedWidget and savedWidget differ. Those two fields and appWidgetId are
 * shared by the background load, the click handler and onStop.
 */
package com.meizu.assistant.ui.activity;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ScheduleCardSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.ScheduleApp;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.ScheduleAdapter;
import com.meizu.assistant.ui.widget.ScheduleWidgetHelper;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.HeaderAndFooterWrapperAdapter;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.OverScrollLayout;
import flyme.support.v7.widget.RecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ClassScheduleActivity extends BaseActivity
        implements ScheduleAdapter.OnItemClickListener {

    private PackageManager packageManager;
    private TextView emptyView;
    private ScheduleAdapter widgetAdapter;
    private ScheduleCardSetting scheduleStore;
    private OverScrollLayout overScrollLayout;
    /**
     * Flattened component of the currently chosen widget, the same value written to the store.
     */
    private String selectedWidget;
    /**
     * Flattened component held since the last broadcast or reset in loadWidgets; onStop compares
     * it with selectedWidget.
     */
    private String savedWidget;
    /**
     * Id that the store maps to savedWidget, sent in the change broadcast.
     */
    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);
        setTitleRes(R.string.card_schedule_title);

        scheduleStore = ServiceLocator.getDataService().scheduleCardSetting;
        packageManager = getPackageManager();
        initViews();
    }

    private void initViews() {
        MzRecyclerView scheduleRv = (MzRecyclerView) findViewById(R.id.scheduleRv);
        assert scheduleRv != null;
        scheduleRv.setLayoutManager(new GridLayoutManager(this, 2));
        scheduleRv.setHasFixedSize(true);
        // With no item animator, flipping an item's checked state redraws without animation.
        scheduleRv.setItemAnimator(null);
        scheduleRv.addItemDecoration(
                new BottomOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.schedule_bottom_offset)));

        widgetAdapter = new ScheduleAdapter(this);
        widgetAdapter.setOnItemClickListener(this);
        HeaderAndFooterWrapperAdapter adapter = new HeaderAndFooterWrapperAdapter<>(widgetAdapter);
        scheduleRv.setAdapter(adapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.schedule_setting_item_head, scheduleRv, false);
        scheduleRv.addHeaderView(new ScheduleAdapter.EmptyViewHolder(headView), false);

        emptyView = (TextView) findViewById(R.id.emptyView);
        assert emptyView != null;
        // Starts in the list-shown state; showWidgets switches between list and message once data
        // arrives.
        emptyView.setVisibility(View.GONE);

        overScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        assert overScrollLayout != null;
        overScrollLayout.setVisibility(View.VISIBLE);

        ScrollHelper.attachRecyclerPositionVisibility(
                overScrollLayout, scheduleRv, findViewById(R.id.top_line),
                0, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume picks up widgets installed or removed meanwhile and resyncs the
        // selection with the store.
        loadWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_select_class_schedule");
    }

    private void loadWidgets() {
        Observable.just(0)
                .map(new Func1<Integer, WidgetData>() {
                    @Override
                    public WidgetData call(Integer input) {
                        // Both fields start from the stored value, so onStop sees no change until
                        // a click. A change not yet sent by onStop keeps its savedWidget across a
                        // resume; otherwise savedWidget is reset to the last stored choice.
                        String stored = scheduleStore.getSelectedWidget();
                        if (TextUtils.equals(selectedWidget, savedWidget)) {
                            savedWidget = stored;
                            appWidgetId = scheduleStore.getWidgetId(savedWidget);
                        }
                        selectedWidget = stored;

                        WidgetData data = new WidgetData();
                        List<ScheduleApp> apps = CardServerConfigKey.getScheduleApps();
                        List<AppWidgetProviderInfo> infos =
                                ScheduleWidgetHelper.getInstalledProvidersFor(getApplicationContext(), apps);

                        // buildWidgetItems reads selectedWidget to mark the chosen item, so the
                        // stored choice must be assigned before this call.
                        data.widgets = buildWidgetItems(infos);
                        data.summary = joinAppNames(apps);
                        Log.d("ClassScheduleActivity", "loadInstalledWidgetViews end");
                        return data;
                    }
                })
                .subscribeOn(WorkerScheduler.singleQuick)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<WidgetData>() {
                           @Override
                           public void call(WidgetData data) {
                               showWidgets(data);
                           }
                       },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    private void showWidgets(WidgetData data) {
        // This branch also covers the case where every provider was filtered out by
        // buildWidgetItems. For example, supported apps A and B put "A、B" into the formatted
        // message.
        if (data.widgets == null || data.widgets.size() == 0) {
            //no items
            String msg = getString(R.string.schedule_support_apps);
            msg = String.format(msg, data.summary);

            emptyView.setText(msg);
            emptyView.setVisibility(View.VISIBLE);
            overScrollLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            overScrollLayout.setVisibility(View.VISIBLE);
            widgetAdapter.setItems(data.widgets);
        }
    }

    /**
     * Selection is single: the old item is cleared by its flattened name before the new one is
     * marked. Clicking the already selected item returns before anything is written, and with no
     * previous selection nothing is deselected. The store is updated right away, while the
     * broadcast waits for onStop.
     */
    @Override
    public void onItemClick(ScheduleAdapter.ScheduleItemHolder holder, int position, WidgetData.WidgetItem item) {
        String flattenString = item.provider.flattenToString();
        String oldSelected = selectedWidget;

        if (!TextUtils.isEmpty(oldSelected)) {
            //no change, return directly
            if (TextUtils.equals(oldSelected, flattenString)) return;
            //deselect the old provider item
            widgetAdapter.deselectItem(oldSelected);
        }

        selectedWidget = flattenString;
        item.selected = true;
        holder.setChecked(true);

        scheduleStore.setSelectedWidget(selectedWidget);
    }

    private List<WidgetData.WidgetItem> buildWidgetItems(List<AppWidgetProviderInfo> infos) {
        List<WidgetData.WidgetItem> list = new ArrayList<>();
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        Reporter.report("ClassScheduleActivity", "density:" + density);
        Map<String, String> appNameMap = new ArrayMap<>(4);
        for (AppWidgetProviderInfo info : infos) {
            //skip this third-party today-course widget
            if (TextUtils.equals(info.provider.flattenToString(),
                    "com.suda.yzune.wakeupschedule/com.suda.yzune.wakeupschedule.today_appwidget.TodayCourseAppWidget")) continue;

            // Widgets narrower than three grid columns at this density are left out, so for
            // example a 2x2 widget never appears.
            int columns = ScheduleWidgetHelper.calcColumns(info, density);
            //do not support too small widget
            if (columns < 3) continue;

            int rows = ScheduleWidgetHelper.calcRows(info, density);
            // Columns 4 and rows 2 give " 4x2", with the leading space kept in the label.
            String sizeDescription = " " + columns + "x" + rows;

            WidgetData.WidgetItem item = new WidgetData.WidgetItem();
            item.provider = info.provider;
            item.packageName = info.provider.getPackageName();
            item.className = info.provider.getClassName();
            item.icon = AppUtil.getAppIcon(packageManager, item.packageName, info.previewImage);

            // Names are cached per package, so an app with several widgets is looked up once; the
            // cache lives only for this call.
            String appName = appNameMap.get(item.packageName);
            if (appName == null) {
                appName = AppUtil.getAppName(this, item.packageName);
                appNameMap.put(item.packageName, appName);
            }
            item.appLabel = appName;
            item.sizeLabel = sizeDescription;

            // The mark comes from selectedWidget, which loadWidgets sets from the store before
            // calling this method.
            item.selected = TextUtils.equals(item.provider.flattenToString(), selectedWidget);
            list.add(item);
        }

        // Orders items by app label, then by size label, through compareItems.
        Collections.sort(list);
        return list;
    }

    /**
     * Joins the names with the Chinese enumeration comma: [A, B, C] gives "A、B、C", a single app
     * gives its name alone, and null or empty gives "".
     */
    private String joinAppNames(List<ScheduleApp> apps) {
        if (apps != null && apps.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = apps.size(); i < size; i++) {
                ScheduleApp app = apps.get(i);
                sb.append(app.name);
                if (i < size - 1) {
                    sb.append("、");
                }
            }
            return sb.toString();
        }

        return "";
    }

    @Override
    protected void onStop() {
        // A differing pair means there was a click since the last broadcast or reset. The
        // broadcast holds savedWidget, the choice before this change, and its widget id, while the
        // new choice is already in the store from onItemClick. Setting savedWidget afterwards
        // keeps a later onStop from sending again.
        if (!TextUtils.equals(selectedWidget, savedWidget)) {
            Log.d("ClassScheduleActivity", "select schedule widget changed");
            Intent intent = new Intent("com.meizu.assistant.action.ACTION_SELECT_SCHEDULE_WIDGET_CHANGED");
            intent.putExtra("app_widget_id", appWidgetId);
            intent.putExtra("widget_component", savedWidget);
            // setPackage limits the intent to this app's package, and LocalBroadcastManager
            // delivers within the process only.
            intent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                    intent);
            savedWidget = selectedWidget;
        }
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_select_class_schedule");
    }

    /**
     * Result of one background load: the items to show, and the joined app names used in the empty
     * message.
     */
    public final static class WidgetData {
        List<WidgetItem> widgets;
        String summary;

        /**
         * Fields are filled by buildWidgetItems; selected is also set by onItemClick and the
         * adapter's deselect.
         */
        public final static class WidgetItem implements Comparable {
            public ComponentName provider;
            public Drawable icon;
            public String packageName;
            public String className;
            public String appLabel;
            public String sizeLabel;
            public boolean selected;

            @Override
            public int compareTo(@NonNull Object another) {
                return compareItems((WidgetItem) another);
            }

            /**
             * Compares with a Chinese-locale Collator. The label check is reference equality, and
             * items of one package share the cached label object from buildWidgetItems. Such items
             * are therefore ordered by size label, for example " 4x2" before " 4x4".
             */
            public int compareItems(@NonNull WidgetItem another) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                if (appLabel != another.appLabel) {
                    return collator.compare(appLabel, another.appLabel);
                }
                return collator.compare(sizeLabel, another.sizeLabel);
            }
        }
    }

    /**
     * Adds bottomOffset below only the item at the last position the layout manager counts.
     */
    public final class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        int bottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int index = parent.getChildAdapterPosition(view);
            if (index == layoutManager.getItemCount() - 1) {
                outRect.bottom = bottomOffset;
            }
        }
    }
}

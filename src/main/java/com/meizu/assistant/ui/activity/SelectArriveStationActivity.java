/*
 * Lets the user pick the arrival station for one stored train trip, shown as a bottom dialog that
 * can appear over the lock screen. The trip row's _id comes from the last path segment of the
 * intent data. On the io worker, that row's online_info JSON is parsed into stations, which are
 * filtered to those arriving after the departure time and passed to the main thread together with
 * the currently selected station name. showStations marks the current choice and shows the list; a
 * tap writes the chosen name and arrival time back to the same row on the worker. Every dismissal,
 * including the one in onPause, finishes the activity 100 ms later. The activity also finishes at
 * once if the id cannot be parsed or no stations remain.
 */
package com.meizu.assistant.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.MmsTrainOnlineResult;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/** 选择到站提醒的车站. */
public class SelectArriveStationActivity extends BaseDialogActivity {

    private ListView stationListView;
    /**
     * _id of the train row in DbUris.MmsTrainUris, used for both the query and the update.
     */
    private long stationId;
    /**
     * Shared with StationAdapter, which reads it directly; it is replaced only in showStations on
     * the main thread.
     */
    private List<MmsTrainOnlineResult.Station> stations;
    private String selectedStationName;
    private StationAdapter adapter;
    /**
     * Position of the currently selected station in stations, or -1 when none matches.
     */
    private int selectedIndex;
    private StationDividerDecoration dividerDecoration;

    @Override
    protected void onCreate(Bundle bundle) {
        // 锁屏时也显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(bundle);
        // Main-looper handler used to delay finish() after the dialog is dismissed.
        handler = new Handler(Looper.getMainLooper());
        // A missing or non-numeric id ends the activity before any query runs.
        if (!parseStationId()) {
            finish();
            return;
        }
        adapter = new StationAdapter();
        loadStations();
    }

    private void loadStations() {
        // Application context, so the background query and update do not hold the activity.
        final Context context = getApplication();
        Observable.just(stationId)
                .map(new Func1<Long, StationResult>() {
                    @Override
                    public StationResult call(Long id) {
                        Cursor cursor = null;
                        try {
                            // Column order in the projection fixes the indices 0, 1 and 2 read
                            // below.
                            cursor = context.getContentResolver().query(DbUris.MmsTrainUris.uri,
                                    new String[]{"online_info", "select_station", "view_depart_date_time"}, "_id=?", new String[]{String.valueOf(id)}, null);
                            // When no row matches, control falls through to return null, which
                            // showStations treats as empty and finishes.
                            if (cursor != null && cursor.moveToFirst()) {
                                String onlineInfo = cursor.getString(0);
                                String selectStationName = cursor.getString(1);
                                long departTime = cursor.getLong(2);
                                List<MmsTrainOnlineResult.Station> stations = parseStations(onlineInfo);
                                stations = filterStationsAfter(stations, departTime);
                                StationResult result = new StationResult(stations, selectStationName);
                                return result;
                            }
                        } catch (Exception ex) {
                            Log.w("SelectArriveStationActivity", "", ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return null;
                    }

                    private List<MmsTrainOnlineResult.Station> parseStations(String onlineInfo) {
                        // An empty or null JSON yields null, which filterStationsAfter turns into
                        // an empty list.
                        if (TextUtils.isEmpty(onlineInfo)) {
                            return null;
                        }
                        MmsTrainOnlineResult onlineResult = JSON.parseObject(onlineInfo, MmsTrainOnlineResult.class);
                        return onlineResult != null ? onlineResult.station_list : null;
                    }

                    // 过滤乘车时间点之后的车站列表
                    private List<MmsTrainOnlineResult.Station> filterStationsAfter(List<MmsTrainOnlineResult.Station> stations, long departTime) {
                        List<MmsTrainOnlineResult.Station> filteredResult = new ArrayList<MmsTrainOnlineResult.Station>();
                        if (stations != null) {
                            for (MmsTrainOnlineResult.Station station : stations) {
                                if (station != null && station.arrive_time > departTime) {
                                    filteredResult.add(station);
                                }
                            }
                        }
                        return filteredResult;
                    }
                }).subscribeOn(WorkerScheduler.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StationResult>() {
                    @Override
                    public void call(StationResult stationResult) {
                        showStations(stationResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("SelectArriveStationActivity", "", throwable);
                    }
                });
    }

    /**
     * Dismissing here fires the dismiss listener, so leaving the screen also finishes the
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void saveSelectedStation(final MmsTrainOnlineResult.Station selected) {
        if (selected == null) {
            return;
        }
        final Context context = getApplication();
        // Copies the id into a final local for use inside the background map function.
        final long id = stationId;
        Observable.just(selected)
                .map(new Func1<MmsTrainOnlineResult.Station, Void>() {
                    @Override
                    public Void call(MmsTrainOnlineResult.Station station) {
                        ContentValues values = new ContentValues();
                        values.put("select_station", selected.name);
                        values.put("select_station_time", selected.arrive_time);
                        // Updates only the row with this trip's _id, storing the station name and
                        // its arrival time.
                        context.getContentResolver().update(DbUris.MmsTrainUris.uri, values, "_id=?", new String[]{String.valueOf(id)});
                        return null;
                    }
                }).subscribeOn(WorkerScheduler.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("SelectArriveStationActivity", "", throwable);
                    }
                });
    }

    /**
     * E.g. data ending in "/42" gives stationId 42; a non-numeric or missing last segment throws
     * NumberFormatException, which is logged, and the method returns false.
     */
    private boolean parseStationId() {
        if (getIntent().getData() != null) {
            try {
                stationId = Long.parseLong(getIntent().getData().getLastPathSegment());
                return true;
            } catch (Exception ex) {
                Log.w("SelectArriveStationActivity", "", ex);
            }
        }
        return false;
    }

    private void showStations(StationResult stationResult) {
        // The result can arrive after the activity has started finishing or been destroyed, in
        // which case nothing is shown.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        // Dismisses any dialog that is already showing before a new one is built.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        this.stations = stationResult != null ? stationResult.stations : null;
        this.selectedStationName = stationResult != null ? stationResult.stationName : null;
        if (stations == null || stations.size() == 0) {
            finish();
            return;
        }
        // The loop does not break, so if two stations share the saved name, the later index wins.
        selectedIndex = -1;
        for (int pos = 0; (stations != null && pos < stations.size()); pos++) {
            MmsTrainOnlineResult.Station station = stations.get(pos);
            if (station != null && station.name != null &&
                    station.name.equals(selectedStationName)) {
                selectedIndex = pos;
            }
        }

        // The adapter reads stations and selectedIndex directly, so it is refreshed after both are
        // set.
        adapter.notifyDataSetChanged();
        dialog = new Dialog(this, R.style.StationSelectDialogStyle);
        View view = createStationListView();
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Finishes 100 ms after any dismissal, whether by tap, cancel or onPause.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        });
        // Cancelable, so back or cancel dismisses it and the listener above still finishes the
        // activity.
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowUtils.setupWindow(dialogWindow);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.show();
        // Window attributes are adjusted after show(). Width is the screen width minus both side
        // margins, e.g. 1080 - 2 * 48 = 984 px; y is the offset from the bottom edge under BOTTOM
        // gravity, and dimAmount 0 leaves the background undimmed.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.card_margin_left_right);
        lp.y = getResources().getDimensionPixelSize(R.dimen.activity_ticket_card_dialog_padding_bottom);
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0;
        dialogWindow.setAttributes(lp);
    }

    private View createStationListView() {
        View view = layoutInflater.inflate(R.layout.activity_select_station, null, false);

        stationListView = (ListView) view.findViewById(R.id.listview);
        stationListView.setAdapter(adapter);
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the tapped station, then dismisses the dialog, which in turn finishes the
                // activity.
                saveSelectedStation(adapter.getStationAt(position));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dividerDecoration = new StationDividerDecoration(stationListView);
        dividerDecoration.apply();
        return view;
    }

    /**
     * Reads the outer stations list and selectedIndex with no copy of its own, so
     * notifyDataSetChanged must follow any change to them.
     */
    private class StationAdapter extends BaseAdapter {
        public MmsTrainOnlineResult.Station getStation(int position) {
            return stations != null ? stations.get(position) : null;
        }

        public MmsTrainOnlineResult.Station getStationAt(int position) {
            return getStation(position);
        }

        @Override
        public Object getItem(int position) {
            return getStation(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions; there are no stable station ids.
            return position;
        }

        @Override
        public int getCount() {
            return stations != null ? stations.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through a ViewHolder, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.select_dialog_singlechoice, parent, false);
                holder = new ViewHolder();
                holder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MmsTrainOnlineResult.Station station = getStation(position);
            if (station != null) {
                holder.label.setText(station.name);
            }
            // The check state is set on every bind, so a recycled row never keeps another
            // position's check.
            holder.label.setChecked(position == selectedIndex);

            return convertView;
        }

        class ViewHolder {
            CheckedTextView label;
        }
    }

    /**
     * Carries the filtered stations and the saved station name from the worker thread to
     * showStations as one value.
     */
    private static class StationResult {
        public final List<MmsTrainOnlineResult.Station> stations;
        public final String stationName;

        public StationResult(List<MmsTrainOnlineResult.Station> stations, String stationName) {
            this.stations = stations;
            this.stationName = stationName;
        }
    }

    class StationDividerDecoration extends flyme.support.v7.widget.ListDivider {
        public StationDividerDecoration(AbsListView listView) {
            super(listView);
        }

        /**
         * Returns the left and right divider insets in pixels, the same for every position.
         */
        @Override
        public int[] getDividerPadding(int position) {
            return new int[]{
                    getResources().getDimensionPixelSize(R.dimen.select_station_list_divider_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.select_station_list_divider_padding_right)};
        }
    }
}

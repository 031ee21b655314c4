/*
 * Shows a system-level single-choice dialog that lists a train's remaining stations, and stores
 * the one the user picks. An intent with the select-station action starts the service, which
 * lazily creates one SelectStationDialog and hands it each intent. The dialog reads the train row
 * from the content provider on the io scheduler, keeps the stations arriving after the stored
 * depart time, and builds the list on the main thread. Tapping a row writes the choice back to the
 * same row on the io scheduler and stops the service, and dismissing the dialog also stops it.
 */
package com.meizu.assistant.ui.activity;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.module.mms.MmsTrainOnlineBean;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.assistant.ui.util.LauncherSupportManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 全局Dialog：选择经过站点
 */

public class TrainSelectDialogService extends Service {
    /**
     * Created on the first matching intent and reused for later ones, so a second request replaces
     * the dialog already on screen instead of stacking a new one; cleared in onDestroy.
     */
    private SelectStationDialog dialog;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with no action, and any action other than the one below, are ignored but still
        // reach the superclass return value.
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            Log.d("TrainSelectDialogService", "action:" + action + "," + intent.getData());
            switch (action) {
                case "com.meizu.assistant.action.SELECT_STATION":
                    if (dialog == null) {
                        dialog = new SelectStationDialog(getApplicationContext());
                    }
                    // Each call reloads data for the train named in the intent's data URI; a bad
                    // URI stops the service right away.
                    dialog.openFromIntent(intent);
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-showing window so it does not outlive the service.
        if (dialog != null) {
            dialog.destroy();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the state for one dialog at a time: the train id from the last intent, the filtered
     * stations, the preselected index and name, and the views built for the current window. These
     * fields are reassigned on every showStations call.
     */
    private class SelectStationDialog {
        private Context context;
        private long trainId;
        private List<MmsTrainOnlineBean.Station> stations;
        private LayoutInflater inflater;
        private flyme.support.v7.app.AlertDialog dialog;
        private ListView listView;
        private StationAdapter adapter;
        private StationDivider mDivider;
        /**
         * Index into stations of the entry whose name matches the stored selection, or -1 when
         * none does; the adapter checks only this row.
         */
        private int selectedIndex;
        private String selectedStationName;

        public SelectStationDialog(Context context) {
            this.context = context;
        }

        public void openFromIntent(Intent intent) {
            // parseTrainId sets the trainId field as a side effect, and both the query below and
            // saveSelectedStation read it.
            if (!parseTrainId(intent)) {
                stopSelf();
                return;
            }

            // Database read and JSON parsing run on the io scheduler and the dialog is built on
            // the main thread; errors from either stage are only logged, leaving any earlier
            // dialog untouched.
            Observable.just(trainId)
                    .map(new Func1<Long, TrainInfo>() {
                        @Override
                        public TrainInfo call(Long trainId) {
                            Cursor cursor = null;
                            TrainInfo trainInfo = null;

                            try {
                                // Columns are read by position: 0 holds the station JSON, 1 the
                                // name of the previously chosen station, 2 the departure time used
                                // as the cutoff for filtering.
                                cursor = context.getContentResolver().query(
                                        DbUris.MmsTrainUris.uri, new String[]{
                                                "online_info",
                                                "select_station",
                                                "view_depart_date_time"
                                        }, "_id=?",
                                        new String[]{String.valueOf(trainId)}, null);
                                // No matching row leaves trainInfo null, which showStations treats
                                // as an empty list, so it stops the service.
                                if (cursor != null && cursor.moveToFirst()) {
                                    final String onlineInfo = cursor.getString(0);
                                    final String selectedStationName = cursor.getString(1);
                                    final long timestamp = cursor.getLong(2);

                                    final List<MmsTrainOnlineBean.Station> stations =
                                            filterStations(parseStations(onlineInfo), timestamp);

                                    trainInfo =
                                            new TrainInfo(stations, selectedStationName);
                                }

                            } catch (Exception e) {
                                // A query or parse failure is logged and yields null rather than
                                // an error, so it too ends in stopSelf.
                                Log.w("ArriveStationDialogBuilder", "", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            if (trainInfo != null) {
                                // The lock-screen flag is set only when
                                // LauncherSupportManager.supported is false and the privacy
                                // feature reports support.
                                trainInfo.showWhenLocked = !LauncherSupportManager.supported
                                        && ServiceLocator.getDataService().funSwitchSetting.isAssistantPrivacySupported();
                            }

                            return trainInfo;
                        }

                        // Returns null for empty text or when fastjson yields no bean; a bean
                        // without a station list also gives null. Malformed JSON throws, which the
                        // surrounding catch handles.
                        private List<MmsTrainOnlineBean.Station> parseStations(String onlineInfo) {
                            if (TextUtils.isEmpty(onlineInfo)) {
                                return null;
                            }

                            List<MmsTrainOnlineBean.Station> stationList = null;

                            final MmsTrainOnlineBean bean =
                                    JSON.parseObject(onlineInfo, MmsTrainOnlineBean.class);
                            if (bean != null) {
                                stationList = bean.station_list;
                            }

                            return stationList;
                        }

                        // Keeps non-null stations whose arrive_time is strictly later than
                        // timestamp, in their original order. For example, with timestamp 1000 and
                        // arrival times 900, 1000 and 1200, only the 1200 station remains. A null
                        // input gives an empty list, never null.
                        private List<MmsTrainOnlineBean.Station> filterStations(
                                List<MmsTrainOnlineBean.Station> stationList, long timestamp) {

                            final List<MmsTrainOnlineBean.Station> result =
                                    new ArrayList<MmsTrainOnlineBean.Station>();

                            if (stationList != null) {
                                for (MmsTrainOnlineBean.Station station : stationList) {
                                    if (station != null
                                            && station.arrive_time > timestamp) {
                                        result.add(station);
                                    }
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(WorkerScheduler.io)
                    .observeOn(WorkerScheduler.mainThread)
                    .subscribe(new Action1<TrainInfo>() {
                        @Override
                        public void call(TrainInfo trainInfo) {
                            showStations(trainInfo);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w("ArriveStationDialogBuilder", "", throwable);
                        }
                    });
        }

        /**
         * Ignores a null station. The train id is copied into a local first so that a later intent
         * that changes trainId before the io work runs cannot redirect the write to another row.
         */
        private void saveSelectedStation(MmsTrainOnlineBean.Station station) {
            if (station == null) return;

            final long currTrainId = trainId;
            Observable.just(station)
                    .observeOn(WorkerScheduler.io)
                    .subscribe(new Action1<MmsTrainOnlineBean.Station>() {
                        @Override
                        public void call(MmsTrainOnlineBean.Station station) {
                            final ContentValues values = new ContentValues();
                            // Name and arrival time are stored together; the name is what the next
                            // openFromIntent reads back to preselect the row.
                            values.put("select_station", station.name);
                            values.put("select_station_time", station.arrive_time);
                            context.getContentResolver().update(DbUris.MmsTrainUris.uri,
                                    values, "_id=?",
                                    new String[]{String.valueOf(currTrainId)});
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w("ArriveStationDialogBuilder", "", throwable);
                        }
                    });
        }

        /**
         * Takes the last path segment of the intent's data URI as the id, so a URI ending in /42
         * gives 42. A missing data URI, a missing segment or a non-numeric segment returns false
         * and leaves trainId unchanged.
         */
        private boolean parseTrainId(Intent intent) {
            if (intent.getData() != null) {
                try {
                    trainId = Long.parseLong(intent.getData().getLastPathSegment());
                    return true;

                } catch (Exception ignored) {
                    Log.w("ArriveStationDialogBuilder", "", ignored);
                }
            }
            return false;
        }

        private void showStations(TrainInfo trainInfo) {
            // The old dismiss listener is removed before dismissing; otherwise closing the
            // previous window here would call stopSelf while a new dialog is about to be shown.
            if (dialog != null) {
                dialog.setOnDismissListener(null);
            }
            dismissDialog();

            stations = trainInfo != null ? trainInfo.stations : null;
            selectedStationName = trainInfo != null ? trainInfo.stationName : null;

            // If there is nothing to choose from, because the load failed or every station has
            // already been passed, the service ends without showing anything.
            if (stations == null || stations.size() == 0) {
                stopSelf();
                return;
            }

            selectedIndex = -1;
            // Scans the whole list, so if two stations share the selected name the later index
            // wins. Example: stations A, B, A with stored name A give selectedIndex 2.
            for (int i = 0; stations != null && i < stations.size(); i++) {
                MmsTrainOnlineBean.Station s = stations.get(i);
                if (s != null && s.name != null && s.name.equals(selectedStationName)) {
                    selectedIndex = i;
                }
            }

            final flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(
                    context.getApplicationContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            builder.setView(createContentView());

            // Any dismissal, whether by back key, outside touch or code, stops the service, since
            // nothing else is pending once the window is gone.
            dialog = builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissDialog();
                            stopSelf();
                        }
                    })
                    .create();
            dialog.setCancelable(true);
            final Window window = dialog.getWindow();
            // The builder uses the application context rather than an activity, so the window type
            // is set through DialogUtil before show.
            DialogUtil.setSystemAlertWindowType(window);

            // trainInfo is non-null here because a null value already returned at the empty-list
            // check.
            if (trainInfo.showWhenLocked) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            dialog.show();
        }

        private View createContentView() {
            // The inflater is kept in a field because StationAdapter.getView uses it for row
            // views.
            inflater = LayoutInflater.from(context);

            final View contentView = inflater.inflate(R.layout.activity_select_station, null, false);
            listView = (ListView) contentView.findViewById(R.id.listview);
            adapter = new StationAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap saves, closes and stops at once; there is no confirm button, and the
                    // save runs asynchronously after stopSelf has been requested.
                    saveSelectedStation(adapter.getStationForClick(position));
                    dismissDialog();
                    stopSelf();
                }
            });

            mDivider = new StationDivider(listView);
            mDivider.apply();
            return contentView;
        }

        public void destroy() {
            dismissDialog();
        }

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private class TrainInfo {
            public final List<MmsTrainOnlineBean.Station> stations;
            public final String stationName;
            public boolean showWhenLocked;

            public TrainInfo(List<MmsTrainOnlineBean.Station> stations, String stationName) {
                this.stations = stations;
                this.stationName = stationName;
            }
        }

        class StationDivider extends flyme.support.v7.widget.ListDivider {

            public StationDivider(AbsListView listView) {
                super(listView);
            }

            /**
             * position is ignored; every divider gets the same left and right padding in pixels,
             * read from the two dimension resources on each call.
             */
            @Override
            public int[] getDividerPadding(int position) {
                final int margin =
                        context.getResources().getDimensionPixelSize(R.dimen.select_station_list_divider_padding_left);
                final int margin1 = context.getResources().getDimensionPixelSize(R.dimen.select_station_list_divider_padding_right);
                return new int[]{margin, margin1};
            }

        }

        class StationAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                // Reads the enclosing dialog's stations field directly, so the list reflects
                // whatever the latest showStations stored.
                return stations != null ? stations.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return getStationAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            public MmsTrainOnlineBean.Station getStationAt(int position) {
                return stations != null ? stations.get(position) : null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Row views are recycled through a tag-held ViewHolder; the check mark drawable is
                // set only once, when the row is first inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_dialog_singlechoice, parent, false);
                    holder = new ViewHolder();
                    holder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                    holder.label.setCheckMarkDrawable(R.drawable.mz_btn_check_single_color_blue);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final MmsTrainOnlineBean.Station station = getStationAt(position);
                if (station != null) {
                    holder.label.setText(station.name);
                }
                // Set on every bind, not just when inflating, because a recycled row may still be
                // checked from the position it showed before.
                holder.label.setChecked(position == selectedIndex);

                return convertView;
            }

            public MmsTrainOnlineBean.Station getStationForClick(int position) {
                return getStationAt(position);
            }

            class ViewHolder {
                CheckedTextView label;
            }
        }
    }

}

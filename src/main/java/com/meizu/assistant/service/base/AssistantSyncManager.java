/*
 * Keeps the assistant's local content-provider tables in step with a remote store through the sync
 * SDK's SyncManager. The single instance is built when the class loads, and its constructor
 * registers nine table schemas with the engine, each with a last-writer-wins merger. init() must
 * then run once with the Application: it stores the context, hooks a content observer and a local
 * broadcast receiver, and hands the engine its account, host, file and listener callbacks. Local
 * edits are debounced on the main handler and then restart the sync, which only proceeds for a
 * logged-in account. When a sync finishes, its time and uid are saved in a private preferences
 * file. clearData removes either everything the engine manages or only rows already marked synced,
 * on an io worker.
 */
package com.meizu.assistant.service.base;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.DbUris.BookmarkUris;
import com.meizu.assistant.api.DbUris.CardSettingUris;
import com.meizu.assistant.api.DbUris.CreditBillUris;
import com.meizu.assistant.api.DbUris.ExpressPhoneUris;
import com.meizu.assistant.api.DbUris.MmsHotelUris;
import com.meizu.assistant.api.DbUris.MmsPlaneUris;
import com.meizu.assistant.api.DbUris.MmsTrainUris;
import com.meizu.assistant.api.DbUris.TodoUris;
import com.meizu.assistant.api.DbUris.TrafficViolationUris;
import com.meizu.assistant.api.settings.SyncSetting;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.UserInfo;
import com.meizu.assistant.tools.UserInfoCallback;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.SyncTable;
import com.meizu.syncsdk.SyncTableRegistry;
import com.meizu.syncsdk.impl.DefaultSyncFactory;
import com.meizu.syncsdk.api.AccountManager2;
import com.meizu.syncsdk.api.ConflictResolver;
import com.meizu.syncsdk.api.FileCallback;
import com.meizu.syncsdk.callback.HostProvider;
import com.meizu.syncsdk.api.SyncListener;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.model.SyncStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class AssistantSyncManager {

    private static final String TAG = "AssistantSyncManager";

    /**
     * Stays null until init(), and getPrefs, the observers, the receiver and the file callbacks
     * all dereference it. None of those paths may run before init().
     */
    private Application appContext;
    /**
     * Created lazily by getPrefs() under a lock on this instance, so the first read also performs
     * the legacy-key cleanup.
     */
    private SharedPreferences prefs;

    /**
     * Taken in the constructor rather than in init(), so the table schemas can be added to the
     * engine before the engine itself is initialised.
     */
    private SyncManager syncEngine;
    /**
     * Read from ServiceLocator in init(). It holds the applied sync account id, the debounce
     * interval and the stored nickname, so account checks and the content observer depend on it
     * being set.
     */
    private SyncSetting syncSettings;
    /**
     * Main-looper handler used for the debounce and the retry-after-init posts. It is also the
     * dispatch handler of contentObserver, so onChange and the posted tasks all run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only as the last step of init(), after the engine is initialised. clearData,
     * startSyncIfNeeded, scheduleSync and AccountReceiver all bail out while it is false.
     */
    private boolean initialized = false;

    /**
     * The static instance holds the Application context once init() runs, which the lint
     * suppression acknowledges. It is created eagerly, so the constructor and its table
     * registrations run on the first access to the class.
     */
    @SuppressLint("StaticFieldLeak")
    private static final AssistantSyncManager sInstance = new AssistantSyncManager();

    public static AssistantSyncManager getInstance() {
        return sInstance;
    }

    /**
     * Each register call builds one SyncTable and adds it to the engine. A failing addTable is
     * only logged, so the remaining tables are still registered and construction never throws from
     * that step.
     */
    private AssistantSyncManager() {
        syncEngine = SyncManager.getInstance();
        registerCardSettingTable();
        registerExpressPhoneTable();
        registerBookmarkTable();
        registerTodoTable();
        registerTrainTable();
        registerPlaneTable();
        registerHotelTable();
        registerTrafficTable();
        registerCreditTable();
    }

    private boolean isInitialized() {
        return initialized;
    }

    /**
     * Double-checked lazy creation keeps the common path lock-free. It needs appContext, so it
     * only works after init(); getSyncedTime and the save methods all go through it.
     */
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            if (prefs == null) {
                prefs = appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                // 移除默认偏好中旧的同步记录
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                // The two legacy keys are removed together, but only when the time key is present
                // in the default preferences. A uid-only leftover therefore stays in place.
                if (defaultSharedPreferences.contains(Prefs.KEY_SYNCED_TIME)) {
                    SharedPreferencesUtil.applyOrCommit(defaultSharedPreferences.edit()
                            .remove(Prefs.KEY_SYNCED_TIME)
                            .remove(Prefs.KEY_SYNCED_UID));
                }
            }
        }
        return prefs;
    }

    /**
     * The order matters. appContext and syncSettings must be set before the observers and receiver
     * are registered, because their callbacks read both. initialized is set only after the engine
     * has its callbacks.
     */
    public void init(Application context) {
        Log.d(TAG, "init");
        appContext = context;
        syncSettings = ServiceLocator.getDataService().syncSetting;
        registerContentObservers();
        registerAccountReceiver();
        syncEngine.init(context, syncListener, accountProvider, hostProvider, new DefaultSyncFactory(), fileProvider);
        // With auto sync and wifi-only both switched off, syncs happen only when this class calls
        // restartSync, through startSync.
        syncEngine.setAutoSync(false);
        syncEngine.setOnlyWifiSync(false);
        initialized = true;

        // A stored time of 0 means no finished sync has been recorded, for example on a first
        // launch or after the preferences were wiped, so a sync is forced now. startSync still
        // returns early when no account is logged in.
        if (getSyncedTime() == 0) {
            startSync();
        }
    }

    /**
     * Work runs on WorkerScheduler.io, so the callback also runs on that worker thread. If the
     * manager is not initialised, the method logs and returns without calling the callback at all.
     */
    public void clearData(final boolean clearAll, final Runnable callback) {
        Observable.just(this).observeOn(WorkerScheduler.io).subscribe(new Action1<AssistantSyncManager>() {
            @Override
            public void call(AssistantSyncManager assistantSyncManager) {
                Log.w(TAG, "clear datas, clearAll = " + clearAll + ", thread = " + Thread.currentThread().getName());
                if (!AssistantSyncManager.this.isInitialized()) {
                    Log.e(TAG, "clear datas not init");
                    return;
                }
                // Synced audio files are deleted before any rows, passing clearAll through. This
                // happens while the rows that point at those files may still exist.
                TodoDao.deleteSyncedAudioFiles(appContext, clearAll);
                if (clearAll) {
                    // A full clear is delegated to the engine. The partial path below touches only
                    // rows whose status column says SYNC.
                    syncEngine.clearData();
                } else {
                    // 只清除已同步的数据
                    deleteSyncedData();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * For every table in the registry, deletes rows whose sync-status column equals SYNC.value()
     * through the table's sync URI. Rows in any other status, such as unsent local edits, survive.
     */
    private void deleteSyncedData() {
        for (SyncTable table : SyncTableRegistry.getInstance().getTables()) {
            String whereStr = table.getSyncStatusColumn() + "=?";
            appContext.getContentResolver()
                    .delete(Uri.parse(table.getUri()), whereStr, new String[]{SyncStatus.SYNC.value()});
        }
    }

    /**
     * Uses the caller's context and the registry, not appContext, so it does not depend on init().
     * It returns true at the first table with a positive count. A failing query is logged and
     * counted as zero for that table, and an empty registry gives false.
     */
    public boolean hasSyncedData(Context context) {
        for (SyncTable table : SyncTableRegistry.getInstance().getTables()) {
            String whereStr = table.getSyncStatusColumn() + "=?";
            Cursor cursor = null;
            try {
                // The count(_id) projection makes the provider return one aggregate row, read with
                // getInt(0).
                cursor = context.getContentResolver().query(
                        Uri.parse(table.getUri()),
                        new String[]{"count(_id)"},
                        whereStr,
                        new String[]{SyncStatus.SYNC.value()},
                        null);
                // The finally block closes the cursor even on the early return of true.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "hasSyncedData:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * When both lists are non-null and equal in size, items are paired by index and the one with
     * the later timeField value wins. A pair with a null item, or whose time cannot be read, is
     * dropped, so the result can be shorter than the inputs. module is used only in the log line.
     */
    private List<SyncItem> resolveConflict(List<SyncItem> serverItems, List<SyncItem> clientItems, String module, String timeField) {
        // If either list is null or the sizes differ, no merge happens: the server list is
        // returned, or the client list when the server list is null, and that client list may
        // itself be null.
        if (serverItems != null && clientItems != null && serverItems.size() == clientItems.size()) {
            Log.w(TAG, "processConflict " + module + ", size = " + serverItems.size());
            // 取时间较晚的作为最终更新，时间相同时取后者
            List<SyncItem> resultItems = new ArrayList<>(serverItems.size());
            for (int i = 0; i < serverItems.size(); i++) {
                SyncItem serverItem = serverItems.get(i);
                SyncItem clientItem = clientItems.get(i);
                if (serverItem == null || clientItem == null) {
                    continue;
                }
                try {
                    Long serverTime = serverItem.<Long>getData(timeField, Long.class);
                    Long clientTime = clientItem.<Long>getData(timeField, Long.class);
                    // A missing time counts as 0, and ties go to the client. For example, server
                    // 1000 and client 1000 keep the client; server 2000 and client 1500 keep the
                    // server; server null and client null keep the client.
                    if ((serverTime != null ? serverTime : 0) <= (clientTime != null ? clientTime : 0)) {
                        resultItems.add(clientItem);
                    } else {
                        resultItems.add(serverItem);
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "", ex);
                }
            }
            return resultItems;
        } else {
            if (serverItems == null) {
                return clientItems;
            }
            return serverItems;
        }
    } 

    /**
     * Every table follows the same pattern. The UUID column identifies a row across devices. The
     * SYNC_STATUS column is the one deleteSyncedData and hasSyncedData filter on. The SYNC columns
     * are the synced payload. Here, conflicts are resolved on "time".
     */
    private void registerBookmarkTable() {
        SyncTable table = new SyncTable("assistant_bookmark", BookmarkUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "uri", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "icon1", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "package_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "type", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "url_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "custom_name", String.class);
        // The merger is an anonymous ConflictResolver that forwards to resolveConflict with this
        // table's module label and time column.
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "bookmark", "time");
            }
        });
        // A failed registration is only logged, so this table would silently stay out of sync
        // while construction continues.
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * The "record" column holds a local file path. fileProvider resolves that path by uuid to
     * fingerprint, upload or write the attached file. Conflicts use modifyTime.
     */
    private void registerTodoTable() {
        SyncTable table = new SyncTable("assistant_todo", TodoUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "text", String.class);
        // getFilePath reads this column, so a row must have it filled in before its file can be
        // uploaded or written back.
        table.addColumn(SyncTable.ColumnType.SYNC, "record", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "createTime", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modifyTime", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "topTime", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "remindTime", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "status", Long.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "todo", "modifyTime");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Payload is just the phone number and its bind time, and bind_time also decides conflicts.
     */
    private void registerExpressPhoneTable() {
        SyncTable table = new SyncTable("assistant_express_phone",
                ExpressPhoneUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "bind_time", Long.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "express_phone", "bind_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Key/value settings rows, where modify_time decides which side wins a conflict.
     */
    private void registerCardSettingTable() {
        SyncTable table = new SyncTable("assistant_card_setting", CardSettingUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "key", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "value", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "card_setting", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Conflicts use modify_time. The columns after the blank line are the same set of nine used by
     * the plane, hotel, credit and traffic tables.
     */
    private void registerTrainTable() {
        SyncTable table = new SyncTable("assistant_train", MmsTrainUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_train_number", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_seat_info_list", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_city", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_city", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "online_info", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "select_station", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "select_station_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "depart_location", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "last_station", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "last_station_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_date_time", Long.class);

        // This shared tail, from parse_id through all_json, appears identically in the plane,
        // hotel, credit and traffic tables. A change to one table's tail usually means matching
        // the others.
        table.addColumn(SyncTable.ColumnType.SYNC, "parse_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "ignore_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "begin_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "end_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "content", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "action_json", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "all_json", String.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "mms_train", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * The largest schema. Like the train table it resolves conflicts on modify_time and ends with
     * the shared nine columns.
     */
    private void registerPlaneTable() {
        SyncTable table = new SyncTable("assistant_plane", MmsPlaneUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_flight_number", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_city", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_airport", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_depart_terminal", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_depart_gmt", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "data1", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "data2", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "data3", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_city", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_airport", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "view_arrive_terminal", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_depcode", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_arrcode", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "baggage_id", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "board_gate", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_deptime_plan_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_arrtime_plan_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_deptime_ready_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_arrtime_ready_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_deptime_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_arrtime_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_state", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "checkin_table", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "flight_company", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "relative_parent_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "upload_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "query_online_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "depart_location", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "formatted_dep_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "general_depart_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "general_arrive_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "parse_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "ignore_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "begin_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "end_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "content", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "action_json", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "all_json", String.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "mms_plane", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Hotel booking columns followed by the shared nine columns. modify_time decides conflicts.
     */
    private void registerHotelTable() {
        SyncTable table = new SyncTable("assistant_hotel", MmsHotelUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "channel_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "checkin_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "money", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "checkout_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "subscriber", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "hotel_add", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "money_type", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "hotel_phonenum", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "hotel_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "room_type", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "room_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "time_reserved", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "night_number", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "geo_location", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "checkin_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "checkout_date_time", Long.class);

        table.addColumn(SyncTable.ColumnType.SYNC, "parse_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "ignore_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "begin_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "end_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "content", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "action_json", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "all_json", String.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "mms_hotel", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Credit bill columns followed by the shared nine columns. modify_time decides conflicts.
     */
    private void registerCreditTable() {
        SyncTable table = new SyncTable("assistant_credit", CreditBillUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "cur_money", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "money_type", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "bank_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "card_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "card_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "cur_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "month", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "has_repayed", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "cur_date_time", Long.class);

        table.addColumn(SyncTable.ColumnType.SYNC, "parse_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "ignore_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "begin_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "end_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "content", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "action_json", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "all_json", String.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "credit_bill", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Traffic-violation columns followed by the shared nine columns. modify_time decides
     * conflicts.
     */
    private void registerTrafficTable() {
        SyncTable table = new SyncTable("assistant_traffic",
                TrafficViolationUris.syncUri.toString());
        table.addColumn(SyncTable.ColumnType.UUID, "uuid", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC_STATUS, "sync_status", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "detail", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "car_type", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "warning_info", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "happened_date", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "happend_time", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "channel_name", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "car_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "my_fine", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "has_repayed", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "happened_date_time", Long.class);

        table.addColumn(SyncTable.ColumnType.SYNC, "parse_id", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "ignore_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "begin_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "end_show_date_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "modify_time", Long.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "phone_num", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "content", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "action_json", String.class);
        table.addColumn(SyncTable.ColumnType.SYNC, "all_json", String.class);
        table.setMerger(new ConflictResolver() {
            @Override
            public List<SyncItem> merge(List<SyncItem> serverItems, List<SyncItem> clientItems) {
                return resolveConflict(serverItems, clientItems, "traffic_violation", "modify_time");
            }
        });
        try {
            syncEngine.addTable(table);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * One shared observer watches the nine plain URIs, not the sync URIs, with
     * notifyForDescendants true so that changes to child row URIs also fire. Any of them feeds the
     * same debounce.
     */
    private void registerContentObservers() {
        appContext.getContentResolver().registerContentObserver(BookmarkUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(TodoUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(MmsTrainUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(MmsPlaneUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(MmsHotelUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(TrafficViolationUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(CreditBillUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(CardSettingUris.uri,
                true, contentObserver);
        appContext.getContentResolver().registerContentObserver(ExpressPhoneUris.uri,
                true, contentObserver);
    }

    /**
     * The filter carries two actions, and because registration goes through LocalBroadcastManager
     * only broadcasts sent inside this process are delivered.
     */
    private void registerAccountReceiver() {
        IntentFilter filter = new IntentFilter("com.meizu.assistant.action.APPLY_SYNC_NEW_FLYME_ID");
        filter.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new AccountReceiver(), filter);
    }

    /**
     * A static nested class, so it reaches the manager through getInstance(). Intents with no
     * action, or arriving before init() completes, are ignored.
     */
    public static class AccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (!AssistantSyncManager.getInstance().isInitialized()) {
                return;
            }
            // Login-state and apply-new-id actions both go through the account-matching check in
            // startSyncIfNeeded. A system account change runs checkAccountChange, and a
            // card-setting key change recalculates the sync interval.
            switch (intent.getAction()) {
                case "com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED":
                    // 账号登录状态变化
                    AssistantSyncManager.getInstance().startSyncIfNeeded();
                    break;
                case "com.meizu.assistant.action.APPLY_SYNC_NEW_FLYME_ID":
                    AssistantSyncManager.getInstance().startSyncIfNeeded();
                    break;
                case AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION:
                    AssistantSyncManager.getInstance().checkAccountChange();
                    break;
                case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                    AssistantSyncManager.getInstance().resetSyncState();
                    break;
            }
        }
    }

    /**
     * Refreshes the nickname asynchronously, then decides synchronously. A logout, while an
     * applied account exists and clearing is enabled, wipes all data. A login as the applied
     * account starts a sync. Being logged in as any other account does nothing.
     */
    private void checkAccountChange() {
        String accountName = FlymeAccountManager.getAccountName(appContext);
        boolean clearData;
        if (!TextUtils.isEmpty(accountName)) {
            // The nickname is stored only when the returned user id, as a string, equals the
            // current account name. This prevents a stale or different profile from overwriting
            // it.
            FlymeAccountManager.getFlymeUserInfo(appContext, false, true, new UserInfoCallback() {
                @Override
                public void onResult(UserInfo userInfo, int source) {
                    if (userInfo != null && accountName.equals(String.valueOf(userInfo.getUserId()))) {
                        syncSettings.setFlymeIdName(accountName, userInfo.getNickname());
                    }
                }
            });
        }
        // The decision below does not wait for the user-info callback, so the clear or the sync
        // can start before the nickname is saved.
        clearData = isClearDataEnabled(appContext.getContentResolver());
        if (TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(syncSettings.getAppliedFlymeId()) && clearData) {
            // 退出账号，如果账号处于同步状态，且需要删除本地数据，则清除数据
            clearData(true, null);
        } else if (!TextUtils.isEmpty(accountName) && accountName.equals(syncSettings.getAppliedFlymeId())) {
            startSync();
        }
    }

    /**
     * Held as one Runnable instance so removeCallbacks can cancel an earlier post before a new one
     * is queued.
     */
    private final Runnable delayedSyncTask = new Runnable() {
        @Override
        public void run() {
            startSyncIfNeeded();
        }
    };

    /**
     * Before init() the sync is retried once after 5 s, and repeated calls collapse into a single
     * pending post. If init() still has not run when the post fires, startSyncIfNeeded only logs
     * and returns.
     */
    public void scheduleSync() {
        if (!isInitialized()) {
            // 未初始化时延迟执行
            mainHandler.removeCallbacks(delayedSyncTask);
            mainHandler.postDelayed(delayedSyncTask, 5000/* 5s */);
        } else {
            delayedSyncTask.run();
        }
    }

    /**
     * Starts a sync only when the logged-in account name equals the applied sync id. An empty name
     * or a different account does nothing.
     */
    public void startSyncIfNeeded() {
        if (!isInitialized()) {
            Log.w(TAG, "startSyncIfNeed not init");
            return;
        }
        // 检查当前账号是否为同步账号
        String accountName = FlymeAccountManager.getAccountName(appContext);
        if (!TextUtils.isEmpty(accountName) &&
                accountName.equals(syncSettings.getAppliedFlymeId())) {
            startSync();
        }
    }

    /**
     * Only checks that some account is logged in, not that it is the applied one. init() and
     * contentChangedTask call it directly, and in that case accountProvider.getUid returns null
     * for a non-applied account. Exceptions from restartSync are logged, not thrown.
     */
    private void startSync() {
        if (TextUtils.isEmpty(FlymeAccountManager.getAccountName(appContext))) {
            return;
        }
        if (syncEngine == null) {
            return;
        }
        try {
            syncEngine.restartSync();
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Re-reads the sync interval setting, which is also the debounce delay used by
     * contentObserver.
     */
    private void resetSyncState() {
        syncSettings.updateSyncInterval();
    }

    /**
     * A missing setting reads as 0, and any value other than 1 enables clearing. For example, an
     * absent value gives 0 and true, while 1 gives false, so clearing on logout is the default.
     */
    public static boolean isClearDataEnabled(ContentResolver contentResolver) {
        int value = Settings.Global.getInt(contentResolver,
                getLogoutClearFlagKey(), 0);
        boolean clearData = value != 1;
        AssistantLog.debug(TAG, "isClearData value = " + value + ", clearData = " + clearData);
        return clearData;
    }

    /**
     * Reads a static String constant from a platform settings class by reflection; because the
     * field is static, the argument to field.get is ignored. Any lookup failure is logged and the
     * initial value is returned.
     */
    private static String getLogoutClearFlagKey() {
        String key = "";
        try {
            Class<?> clazz = Class.forName("android.provider.MzSettings$System");
            Field field = clazz.getDeclaredField("FLYME_LOGOUT_CLEAR_FLAG");
            field.setAccessible(true);
            key = (String) field.get(clazz);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return key;
    }

    /**
     * Change notifications whose URI carries from=mz_sync are skipped, so writes tagged that way
     * never schedule another sync. A null URI counts as a local change.
     */
    private ContentObserver contentObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            boolean fromSync = uri != null && "mz_sync".equals(uri.getQueryParameter("from"));
            if (fromSync) {
                return;
            }
            // Debounce: each change cancels the pending task and reposts it with the current
            // interval. With a 30000 ms interval, edits at 0 s and 10 s give one sync at 40 s.
            mainHandler.removeCallbacks(contentChangedTask);
            mainHandler.postDelayed(contentChangedTask, syncSettings.getSyncInterval());
        }
    };

    /**
     * Calls startSync directly, so only a non-empty account name is required at this point.
     */
    private Runnable contentChangedTask = new Runnable() {
        @Override
        public void run() {
            AssistantLog.debug(TAG, "content changed startSync");
            startSync();
        }
    };

    /**
     * getUid exposes the account name to the engine only when it equals the applied sync id, and
     * returns null otherwise.
     */
    private AccountManager2 accountProvider = new AccountManager2() {
        @Override
        public String getUid() {
            String accountName = FlymeAccountManager.getAccountName(appContext);
            if (!TextUtils.isEmpty(accountName) &&
                    accountName.equals(syncSettings.getAppliedFlymeId())) {
                return accountName;
            }
            return null;
        }

        // Fetches a token only for the applied account, passing forceRefresh through. Any other
        // account, or none, receives an empty string.
        @Override
        public String getToken(boolean forceRefresh) {
            SystemClock.uptimeMillis();
            String token;
            String accountName = FlymeAccountManager.getAccountName(appContext);
            if (accountName != null && accountName.equals(syncSettings.getAppliedFlymeId())) {
                token = FlymeAccountManager.getAuthToken2(appContext, forceRefresh);
            } else {
                token = "";
            }
            return token;
        }
    };

    /**
     * Returns one constant host for every service name the engine asks about.
     */
    private HostProvider hostProvider = new HostProvider() {
        @Override
        public String getHost(String name) {
            return "opensync.example";
        }
    };

    private FileCallback fileProvider = new FileCallback() {

        @Override
        public String getItemValue(String path, SyncItem item) {
            return null;
        }

        private String getFilePath(String uri, String uuid) {
            if (TextUtils.isEmpty(uri)) {
                return "";
            }
            String filePath = "";
            if (uri != null && uri.contains(TodoUris.syncUri.toString())) {
                Cursor cursor = null;
                try {
                    cursor = appContext.getContentResolver().query(Uri.parse(uri), new String[]{"record"},
                            "uuid=?", new String[]{uuid}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "getFilePath:" + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return TextUtils.isEmpty(filePath) ? "" : filePath;
        }

        // The MD5 of the local file serves as its value for the engine. It is null when the row
        // has no path.
        @Override
        public String getValue(String path, String uuid) {
            String filePath = getFilePath(path, uuid);
            return !TextUtils.isEmpty(filePath) ? FileUtil.md5(new File(filePath)) : null;
        }

        // Only wraps the stored path in a File. It does not check that the file exists.
        @Override
        public File getFile(String path, String uuid) throws IOException {
            String filePath = getFilePath(path, uuid);
            return !TextUtils.isEmpty(filePath) ? new File(filePath) : null;
        }

        @Override
        public void writeStream(String path, String uuid, InputStream inputStream) throws IOException {
            if (path != null && path.contains(TodoUris.syncUri.toString())) {
                String filePath = getFilePath(path, uuid);
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                File file = new File(filePath);
                File parent = file.getParentFile();
                // Missing parent directories are created first, so a path pointing into a deleted
                // folder can still be written.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Copies in 4096-byte chunks until read returns -1, then closes both the source
                // stream and the file.
                FileOutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                inputStream.close();
                output.close();
            }
        }
    };

    /**
     * Every callback only logs except onFinish, which is what keeps init() from forcing a sync on
     * the next launch.
     */
    private SyncListener syncListener = new SyncListener() {

        @Override
        public void onStart() {
            AssistantLog.debug(TAG, "onBeforeSync");
        }

        @Override
        public void onMessage(String msg) {
            AssistantLog.debug(TAG, "onModelSyncStart : " + msg);
        }

        @Override
        public void onError(SyncException... es) {
            AssistantLog.warn(TAG, "onSyncException : " + ArrayUtil.joinArray(es, null, null, ","));
        }

        // Records the finish time and the account name current at that moment. That may differ
        // from the account that started the sync if a login change happened in between.
        @Override
        public void onFinish() {
            AssistantLog.debug(TAG, "onAfterSync");
            saveSyncedTime(System.currentTimeMillis());
            saveSyncedUid(FlymeAccountManager.getAccountName(appContext));
        }
    };

    /**
     * Returns 0 when no sync has ever finished, which init() treats as the signal to sync
     * immediately.
     */
    private long getSyncedTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(Prefs.KEY_SYNCED_TIME, 0);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveSyncedTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit()
                .putLong(Prefs.KEY_SYNCED_TIME, time));
    }

    @SuppressLint("CommitPrefEdits")
    private void saveSyncedUid(String uid) {
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit()
                .putString(Prefs.KEY_SYNCED_UID, uid));
    }

    /**
     * The same key names are used for the legacy entries that getPrefs removes from the default
     * preferences.
     */
    private interface Prefs {
        String KEY_SYNCED_TIME = "synced_time";
        String KEY_SYNCED_UID = "synced_uid";
    }
}

/*
 * Keeps the list of dock (hotseat) apps, each entry written as "package:userId", in step with
 * saved preferences, a launcher broadcast and a launcher database query, and passes every change
 * to the listener. start() registers the hotseat-change receiver and hands the listener the saved
 * list at once. It then queries the launcher provider on WorkerScheduler.io. The broadcast path
 * and the query result are both handled on WorkerScheduler.single. saveDockApps is the single
 * place that replaces, persists and decides whether a new list counts as a change.
 */
package com.meizu.assistant.ui.dock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.UserHandleWrapper;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * dock栏(桌面底部)应用列表的管理
 */
public class DockAppManager {
    private final Context context;
    private final SharedPreferences prefs;
    private BroadcastReceiver hotseatReceiver;
    /**
     * Last list accepted. It starts from preferences in start() and is compared by equals to
     * decide whether a new list is a change.
     */
    private List<String> dockApps;
    private final OnDockAppsChangeListener listener;
    /**
     * Set once a broadcast carries a non-null list and never reset in this class, so from then on
     * the startup query result is ignored.
     */
    private boolean receivedChange;

    public interface OnDockAppsChangeListener {

        void onDockAppsChanged(List<String> dockApps);
    }

    public DockAppManager(Context context, OnDockAppsChangeListener listener) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = listener;
    }

    public void start() {
        hotseatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                // Moves the work off the receiver callback onto the same WorkerScheduler.single
                // that handles the query result.
                Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if ("com.meizu.flyme.launcher.action.HOTSEAT_CHANGE".equals(intent.getAction())) {
                            handleHotseatExtras(intent.getExtras());
                        }
                    }
                });
            }
        };
        // The receiver is registered before the query starts, so a broadcast that arrives while
        // the query runs can set receivedChange first.
        context.registerReceiver(hotseatReceiver, new IntentFilter("com.meizu.flyme.launcher.action.HOTSEAT_CHANGE"));
        dockApps = loadSavedDockApps();
        // The listener gets the saved list right away, which is an empty list on first run.
        listener.onDockAppsChanged(dockApps);
        Observable.just(0).map(new Func1<Integer, List<String>>() {
            @Override
            public List<String> call(Integer integer) {
                return queryDockApps(context);
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.single).subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> dockApps) {
                // 只有在没同时收到hotseat change广播的情况下才替换当前dock app list
                if (!receivedChange && saveDockApps(dockApps)) {
                    // saveDockApps has just set this field to the query result, so the listener
                    // receives that list.
                    listener.onDockAppsChanged(DockAppManager.this.dockApps);
                }
            }
        });
    }

    private void handleHotseatExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        ArrayList<String> hotseatList = extras.getStringArrayList("hotseatlist");
        if (hotseatList != null) {
            // Set even when the list equals the current one, so any later query result is dropped
            // either way.
            receivedChange = true;
        }
        // A missing "hotseatlist" extra gives null here, which saveDockApps rejects, so no
        // callback fires.
        if (saveDockApps(hotseatList)) {
            listener.onDockAppsChanged(hotseatList);
        }
    }

    /**
     * 与当前值不一致时保存新值并返回true
     */
    @SuppressLint("CommitPrefEdits")
    private boolean saveDockApps(List<String> dockApps) {
        // List.equals compares entries in order, so the same apps in the same order count as no
        // change and nothing is written.
        if (dockApps == null || dockApps.equals(this.dockApps)) {
            return false;
        }
        this.dockApps = dockApps;
        // Stored as one comma-joined string, e.g. ["a:0","b:0"] becomes "a:0,b:0".
        String pkgs = ArrayUtil.joinCollection(this.dockApps, null, null, ",");
        // A null join result is stored as "" so the key is always present after a change.
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putString("dock_app", pkgs == null ? "" : pkgs));
        return true;
    }

    private List<String> loadSavedDockApps() {
        String pkgs = prefs.getString("dock_app", "");
        // Reverses the comma join done in saveDockApps. A null split result becomes an empty list,
        // so callers never get null.
        List<String> dockApps = ArrayUtil.splitToList(pkgs, ",");
        return dockApps == null ? new ArrayList<String>() : dockApps;
    }

    /**
     * 查询桌面栏图标(container = -101)
     * Note: 该方法必须运行在耗时线程(IO线程)
     */
    private static List<String> queryDockApps(Context context) {
        Cursor cursor = null;
        SystemClock.uptimeMillis();
        List<String> apps = new ArrayList<>();
        try {
            // Always queries the fixed Flyme favorites URI rather than the one chosen by
            // LauncherContract.Favorites.getFavoritesUri.
            cursor = context.getContentResolver().query(
                    LauncherContract.Favorites.flymeFavorites,
                    new String[]{
                            "intent",
                            "cloneId"
                    },
                    "intent is not null and container = ?",
                    new String[]{
                            String.valueOf(-101)
                    },
                    null);

            if (cursor != null) {
                int currUserId = UserHandleWrapper.myUserId();
                while (cursor.moveToNext()) {
                    String str = cursor.getString(0);
                    String pkgName = LauncherAppHelper.extractPkgName(str);
                    if (!TextUtils.isEmpty(pkgName)) {
                        // cloneId 1 takes the parallel-space user id. Any other value takes the
                        // caller's user id. For example, intent "...component=com.x/.Main..." with
                        // cloneId 0 and current user 0 gives "com.x:0".
                        if (1 == cursor.getInt(1)) {
                            apps.add(pkgName + ":" + UserHandleWrapper.parallelSpaceUserId);
                        } else {
                            apps.add(pkgName + ":" + currUserId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the entries gathered before it are returned.
            Log.w("DockAppManager", "queryDockerApps failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }
}

/*
 * Keeps the in-memory list of quick actions and tells registered listeners each time it changes.
 * The list is first loaded from a stored copy of the server response, or from a bundled raw
 * resource if that fails, and later from the server. onQuickActionsLoaded picks which source wins
 * by the rank kept in loadSource. Readers merge the list with the mini-program actions from
 * QuickActionCache, set each action's state from the installed package version, the version bounds
 * and whether an account exists, then filter by a state mask. Setting, package and account
 * broadcasts trigger a debounced dispatch on the main looper, and online loads append recommended
 * flags to the saved order, at most 8 in total.
 */
package com.meizu.assistant.service.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.assistant.api.ResultCallback;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.QuickActionManager;
import com.meizu.assistant.api.settings.QuickActionCache;
import com.meizu.assistant.service.R;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.service.module.UiEntrance;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public final class QuickActionManagerImpl implements QuickActionManager {

    private static final String TAG = "QuickActionManagerImpl";
    /**
     * Delay in milliseconds that scheduleRefresh uses for account and package broadcasts, so a
     * burst of them collapses into one dispatch.
     */
    private static final int DURATION_INTERVAL = 1000;
    private final Application application;
    /**
     * Bound to the main looper, so dispatches triggered by broadcasts through refreshTask run on
     * the main thread.
     */
    private final Handler handler;
    /**
     * Keyed by account type, it records whether any account of that type exists, so AccountManager
     * is asked once per type until LOGIN_ACCOUNTS_CHANGED clears it.
     */
    private final Map<String, Boolean> accountExistsCache = new ArrayMap<>();

    /**
     * Fetched lazily on the first state check that reaches the account step.
     */
    private AccountManager accountManager;

    private final QuickActionCache quickActionStore;
    private final ListenerList<List<QuickAction>> quickActionListeners
        = new ListenerList<>();
    /**
     * Last accepted list, replaced wholesale by onQuickActionsLoaded; readers set state on its
     * elements through mergeQuickActions.
     */
    private List<QuickAction> quickActions = new ArrayList<>();
    /**
     * Rank of the source that produced quickActions: -1 before any load, then 0 bundled, 1 stored,
     * 2 online.
     */
    private int loadSource = -1;


    public QuickActionManagerImpl(Application application) {
        this.application = application;
        this.quickActionStore = ServiceLocator.getDataService().quickActionCache;
        this.handler = new Handler(Looper.getMainLooper());

        // The stored-copy load is asynchronous, so quickActions stays empty and both getters
        // return null until its callback runs.
        loadCacheQuickActions();
        registerReceivers();
    }

    @Override
    public void refresh() {
        // With ifNeeded false the 26-hour throttle applies even when the list is empty.
        loadOnlineQuickActions(false, false);
    }

    @Override
    public void requestActions(ResultCallback<List<QuickAction>> callback) {
        // The callback is added to the listener list and later receives dispatch(null), so it has
        // to query the getters again for data.
        this.quickActionListeners.addListener(callback);

    }

    @Override
    public void requestCachedActions(ResultCallback<List<QuickAction>> callback) {
        this.quickActionListeners.removeListener(callback);
    }

    @Override
    public List<QuickAction> getCachedActions() {
        // Returns null rather than an empty list while nothing has been loaded.
        if (quickActions == null || quickActions.size() <= 0) {
            return null;
        }
        // The saved order of flags decides both which actions come back and their sequence;
        // actions whose flag is not in it are left out.
        List<String> actionFlags = quickActionStore.getQuickActionOrder();
        // 状态掩码 1 | 2 | 8（除隐藏外），-2 表示查询已安装的版本号
        return filterQuickActions(new ArrayMap<String, Integer>(8),
            actionFlags, 11, -2);
    }


    @Override
    public List<QuickAction> getActions(int stateFilterMask, int refreshType) {
        if (quickActions == null || quickActions.size() <= 0) {
            return null;
        }
        List<QuickAction> actions = new ArrayList<>();
        // Local to this call, so each package's version is looked up at most once per call,
        // including packages found missing.
        Map<String, Integer> versionCodeCache = new ArrayMap<>(40);
        for (QuickAction action : mergeQuickActions()) {
            // Only refreshType -2 makes getVersionCode query the installed version; for any other
            // value every action gets state 2, e.g. refreshType 0 gives -1 and so 2.
            action.setState(checkQuickActionState(versionCodeCache, action, refreshType));

            if ((action.getState() & stateFilterMask) != 0) {
                actions.add(action);
            }
        }
        return actions;
    }

    @Override
    public void clearCache() {
        loadOnlineQuickActions(false, true);
    }

    /**
     * 获得merge后的quickActions
     *
     * @return merge后的quickActions
     */
    private List<QuickAction> mergeQuickActions() {
        // Mini-program actions are inserted by their 1-based order: with 5 merged actions, order 3
        // goes to index 2, while order 0 or 7 is logged and skipped. Each insert grows the list,
        // so later actions may use larger orders.
        List<QuickAction> programActions = quickActionStore.getMiniProgramActions();
        List<QuickAction> finalActions = new ArrayList<>();
        if (quickActions != null && quickActions.size() > 0) {
            // Copied into a new list, so the inserts below leave quickActions itself unchanged.
            finalActions.addAll(quickActions);
        }
        for (QuickAction action : programActions) {
            // The flag is refreshed before contains compares the action with those already
            // present.
            action.updateActionFlag();
            int order = action.getOrder();
            if (order > 0 && order <= finalActions.size()) {
                if (!finalActions.contains(action)) {
                    finalActions.add(order - 1, action);
                }
            } else {
                Log.w(TAG, "error order");
            }
        }
        return finalActions;
    }

    private List<QuickAction> filterQuickActions(Map<String, Integer> versionCodeCache,
        List<String> actionFlags,
        int stateFilterMask, int refreshType) {
        List<QuickAction> newactions = mergeQuickActions();
        List<QuickAction> actions = new ArrayList<>();
        if (newactions == null || actionFlags == null) {
            return actions;
        }

        List<QuickAction> tempActions = new ArrayList<>();
        // The outer loop over saved flags sets the output order; the first action with a matching
        // flag is taken, and flags that match nothing are ignored.
        for (String actionflag : actionFlags) {
            for (QuickAction action : newactions) {
                if (TextUtils.equals(actionflag, action.getActionFlag())) {
                    tempActions.add(action);
                    break;
                }
            }
        }
        for (QuickAction action : tempActions) {
            // State is computed only for the actions kept by the saved order, sharing the caller's
            // version cache.
            action.setState(checkQuickActionState(versionCodeCache, action, refreshType));
            if ((action.getState() & stateFilterMask) != 0) {
                actions.add(action);
            }
        }

        return actions;
    }

    /**
     * 从安装列表获取得到versionCode
     *
     * @param pkgName 包名
     * @param from    为 -2 时查询已安装的版本号
     * @return 安装包的版本号
     */
    private int getVersionCode(String pkgName, int from) {
        PackageManager pkgManager = application.getPackageManager();
        // Only from == -2 queries the package manager; a lookup that throws, such as for a package
        // that is absent, and every other from value give -1, which callers read as not installed.
        if (from == -2) {
            try {
                return pkgManager.getPackageInfo(
                    pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
            } catch (Exception e) {
                Log.d(TAG, "package is not installed: " + pkgName);
                return -1;
            }
        }
        return -1;
    }

    /**
     * 获取快应用状态
     *
     * @param versionCodeCache 版本号缓存
     * @param action           快应用
     * @param refreshType      数据源类型
     * @return 快应用状态：1 可用，2 未安装，4 隐藏，8 账号不匹配
     */
    private int checkQuickActionState(Map<String, Integer> versionCodeCache, QuickAction action,
        int refreshType) {
        // Checked before any version lookup, so that entry is hidden whether or not its package is
        // installed.
        if (isCmccH5Unsupported(action)) {
            Log.d(TAG, "cmcc h5 android version not support");
            return 4;
        }
        Integer versionCode;

        // A null cache is allowed and means a lookup for every action; a cached -1 stops a missing
        // package from being queried again.
        if (versionCodeCache == null) {
            versionCode = getVersionCode(action.getPackageName(), refreshType);
        } else {
            versionCode = versionCodeCache.get(action.getPackageName());
            if (versionCode == null) {
                versionCode = getVersionCode(action.getPackageName(), refreshType);
                versionCodeCache.put(action.getPackageName(), versionCode);
            }
        }

        if (versionCode < 0) {
            return 2;
        }
        // A bound of 0 means no limit; the minimum is inclusive and the maximum exclusive, e.g.
        // min 100 and max 200 give state 4 for versions 99 and 200 and pass 150.
        boolean minVerOk = action.getMinVersionCode() == 0 || versionCode >= action
            .getMinVersionCode();
        boolean maxVerOk = action.getMaxVersionCode() == 0 || versionCode < action
            .getMaxVersionCode();
        if (!minVerOk || !maxVerOk) {
            return 4;
        }

        accountManager = accountManager != null ? accountManager : AccountManager.get(application);
        boolean accountMatched = true;
        // Only the first entrance whose package matches, and whose activity name is contained in
        // the action's, decides; actions matching none keep state 1, and a missing account gives
        // 8.
        for (UiEntrance entrance : UiEntrance.ENTRANCES) {
            if (entrance.packageName.equals(action.getPackageName()) && !TextUtils.isEmpty(action
                .getActivityName())
                && action.getActivityName().contains(entrance.activityName)) {
                Boolean value = accountExistsCache.get(entrance.accountPackage);
                if (value == null) {
                    Account[] accounts = accountManager != null ? accountManager
                        .getAccountsByType(entrance.accountPackage) : null;
                    value = accounts != null && accounts.length > 0;
                    accountExistsCache.put(entrance.accountPackage, value);
                }
                accountMatched = value;
                break;
            }
        }

        return accountMatched ? 1 : 8;
    }

    /**
     * 快应用列表数据改变后的回调
     *
     * @param quickActionCacheList 快应用列表
     * @param from                 数据源类型：0 内置，1 缓存，2 在线
     */
    private void onQuickActionsLoaded(List<QuickAction> quickActionCacheList, int from) {
        if (quickActionCacheList == null) {
            return;
        }
        Log.d(TAG, "onAllQuickActionsChanged from = " + from + ",mLoadFrom:" + loadSource);
        // A lower-ranked source, or the same non-online source again, is ignored while the list is
        // non-empty; online data always replaces it. E.g. a stored copy (1) arriving after online
        // data (2) is dropped, while a second online load is accepted, and any source fills an
        // empty list.
        if (from < loadSource || (from == loadSource && from != 2)) {
            if (quickActions != null && quickActions.size() > 0) {
                return;
            }
        }
        loadSource = from;

        this.quickActions = quickActionCacheList;
        // Listeners get null and must call the getters again to see the new list.
        this.quickActionListeners.dispatch(null);
    }

    private void loadOnlineQuickActions(boolean ifNeeded, boolean clearCache) {
        // Nothing is fetched while CtaUtil.needShowCtaDialog reports true.
        if (CtaUtil.needShowCtaDialog(application)) {
            return;
        }

        // 26 小时内不重复拉取
        if (!clearCache
            && Math.abs(System.currentTimeMillis() - quickActionStore.getPullOnlineTime())
            < 93600000L

            && (!ifNeeded || (quickActions != null && quickActions.size() > 0))) {
            Log.d(TAG, "loadOnlineQuickActionsIfNeed time not reaches");
            return;
        }

        Log.d(TAG, "loadOnlineQuickActionsIfNeed:" + ifNeeded + "," + clearCache);
        RequestManager2.getInstance(this.application).getQuickActions(WorkerScheduler.singleQuick,
            TAG,
            new ResponseCallback<List<QuickAction>>() {

                @Override
                public void onSuccess(int requestType, List<QuickAction> actions) {
                    Log.d(TAG, "loadOnlineQuickActions onSuccess");
                    // A null or empty response leaves the pull time unchanged, so the next call
                    // will try again; the steps then run in order: set time, number, recommend,
                    // publish.
                    if (actions != null && actions.size() > 0) {
                        quickActionStore.setPullOnlineTime(System.currentTimeMillis());
                        assignOrder(actions);
                        processRecommendations(actions);
                        onQuickActionsLoaded(actions, 2);
                    }
                }

                @Override
                public void onError(int requestType, Exception e) {
                    Log.w(TAG, "loadOnlineQuickActions error" + (e != null ? e.getMessage() : ""));
                }
            }
        );
    }


    /**
     * 加载手机存储中的快应用列表数据
     */
    private void loadCacheQuickActions() {
        Log.d(TAG, "loadCacheQuickActions");
        // Reads the stored copy of the response for this endpoint through requestCacheValue.
        RequestManager2.getInstance(application).requestCacheValue(
            WorkerScheduler.singleQuick,
            application,
            "http://svc-main.example/android/unauth/quickEntry/getAllV2",
            new ResponseCallback<List<QuickAction>>() {
                @Override
                public void onSuccess(int requestType, List<QuickAction> actionList) {
                    Log.d(TAG, "loadCacheQuickActions onSuccess, size = "  + (actionList != null ? actionList.size() : 0));
                    // A null list passes through assignOrder unchanged and is then ignored by
                    // onQuickActionsLoaded.
                    assignOrder(actionList);
                    onQuickActionsLoaded(actionList, 1);
                }

                @Override
                public void onError(int requestType, Exception e) {
                    // Parses the bundled raw resource on the io scheduler and delivers it on
                    // singleQuick with rank 0, so a stored or online list already present is kept.
                    Observable.just(0).map(new Func1<Integer, List<QuickAction>>() {
                        @Override
                        public List<QuickAction> call(Integer ignored) {
                            Log.d(TAG, "load apk QuickActions");
                            final MzResponseBean apkResponse = JSON.parseObject(
                                    FileUtil.readRawResource(application, R.raw.quick_actions),
                                    MzResponseBean.class);
                            // The envelope's value is parsed a second time, as the list of
                            // actions.
                            return JSON.parseObject((apkResponse != null ? apkResponse.getValue() : null),
                                    new TypeReference<List<QuickAction>>() {
                                    });
                        }
                    }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<List<QuickAction>>() {
                        @Override
                        public void call(List<QuickAction> actionList) {
                            assignOrder(actionList);
                            onQuickActionsLoaded(actionList, 0);
                        }
                    });
                }
            },
            new TypeReference<List<QuickAction>>() {
            });
    }

    /**
     * 初始化AllQuickActions order值
     */
    private void assignOrder(List<QuickAction> actions) {
        // Orders become 0-based positions in the received list, and each flag is refreshed.
        if (actions == null) {
            return;
        }
        int id = 0;
        for (QuickAction action : actions) {
            action.updateActionFlag();
            action.setOrder(id++);
        }
    }

    /**
     * Renumbers the online list, keeps the actions that carry a recommend weight and pass the H5
     * support check, sorts them and offers them to the saved order.
     */
    private void processRecommendations(List<QuickAction> actions) {
        if (actions == null) {
            return;
        }
        int id = 0;
        List<QuickAction> recommendActions = new ArrayList<>();
        for (QuickAction action : actions) {
            action.updateActionFlag();
            action.setOrder(id++);
            if (action.getRecommendWeight() != null) {
                if (isCmccH5Unsupported(action)) {
                    Log.i(TAG, "server recommend cmcc h5 not support");
                } else {
                    recommendActions.add(action);
                }
            }
        }

        Collections.sort(
            recommendActions, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compare((QuickAction) lhs, (QuickAction) rhs);
                }

                public int compare(QuickAction lhs, QuickAction rhs) {
                    if (lhs != null && rhs != null) {
                        // Sorts by descending weight: for lhs weight 5 and rhs weight 9 this
                        // returns 4, so rhs comes first.
                        return (int) (rhs.getRecommendWeight() - lhs.getRecommendWeight());
                    }
                    return 0;
                }
            }
        );

        Log.d(TAG, "processQuickActionForRecommend");
        insertRecommendActions(recommendActions, false);
    }

    /**
     * Appends unseen recommended flags to the saved order, up to 8 in all. Only candidates whose
     * recommendTime is newer than the last stored time for this forMp kind count. E.g. 5 saved
     * flags give room for 3, so the first 3 such candidates in sorted order are added.
     */
    private void insertRecommendActions(List<QuickAction> recommendActions, boolean forMp) {
        List<String> actionFlags = quickActionStore.getQuickActionOrder();
        if (actionFlags.size() >= 8) {
            return;
        }
        List<String> insertActions = new ArrayList<>();
        long ltm = quickActionStore.getLastRecommendTime(forMp);
        int capacity = 8 - actionFlags.size();

        long maxTm = 0;
        for (QuickAction action : recommendActions) {
            String actionFlag = action.getActionFlag();
            if (actionFlags.contains(actionFlag)) {
                // Flags already saved are skipped before the room check, so they use up none of
                // the room.
                continue;
            }
            if (insertActions.size() >= capacity) {
                break;
            }
            if (action.getRecommendTime() != null) {
                long tm = action.getRecommendTime();
                if (tm > ltm) {
                    if (tm > maxTm) {
                        maxTm = tm;
                    }
                    insertActions.add(actionFlag);
                }
            }
        }

        Log.d(TAG, "insert recommend actions:" + insertActions.size());
        if (insertActions.size() > 0) {
            // The newest inserted time is stored, so the same recommendations are not offered
            // again; forMp keeps separate timestamps for mini-program and online recommendations.
            quickActionStore.setLastRecommendTime(forMp, maxTm);
            actionFlags.addAll(insertActions);
            quickActionStore.saveQuickActionOrder(actionFlags);
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(
            "com.meizu.assistant.action.QUICK_ACTION_SETTING_CHANGED");
        intentFilter.addAction("com.meizu.assistant.action.HOUR26_ELAPSED");
        intentFilter.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
        // In-app actions arrive on LocalBroadcastManager, while the package and account broadcasts
        // below are system ones registered on the application.
        LocalBroadcastManager.getInstance(application).registerReceiver(settingsReceiver, intentFilter);

        IntentFilter pkgIntentFilter = new IntentFilter();
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match them.
        pkgIntentFilter.addDataScheme("package");
        application.registerReceiver(settingsReceiver, pkgIntentFilter);

        IntentFilter accountFilter = new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        application.registerReceiver(settingsReceiver, accountFilter);
    }

    /**
     * Setting changes dispatch at once. Account changes clear the account cache and then dispatch
     * after a delay. The 26-hour action attempts an online load that also runs when the list is
     * empty. Config-key changes first schedule the mini-program recommendation step. Package add,
     * remove and replace fall to the delayed default.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            Log.d(TAG, "onReceive intent = " + intent.getAction());
            switch (intent.getAction()) {
                case "com.meizu.assistant.action.QUICK_ACTION_SETTING_CHANGED":
                    scheduleRefresh(0);
                    break;
                case AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION:
                    accountExistsCache.clear();
                    scheduleRefresh(DURATION_INTERVAL);
                    break;
                case "com.meizu.assistant.action.HOUR26_ELAPSED":
                    loadOnlineQuickActions(true, false);
                    break;
                case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                    saveRecommendWxProgram();
                    scheduleRefresh(0);
                    break;
                default:
                    scheduleRefresh(DURATION_INTERVAL);
                    break;
            }
        }
    };
    /**
     * A single instance, so removeCallbacks in scheduleRefresh can cancel a dispatch that is still
     * pending.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            quickActionListeners.dispatch(null);
        }
    };

    private void scheduleRefresh(int milliescond) {
        // Debounces: e.g. three package broadcasts within 1000 ms give one dispatch 1000 ms after
        // the last.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, milliescond);
    }


    private void saveRecommendWxProgram() {
        // Runs on singleQuick, the scheduler also handed to RequestManager2 for the list loads;
        // errors are only printed.
        Observable.just(0)
            .observeOn(WorkerScheduler.singleQuick)
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer ignored) {
                    List<QuickAction> programActions = quickActionStore.getMiniProgramActions();
                    for (QuickAction action : programActions) {
                        action.updateActionFlag();
                    }
                    Log.d(TAG, "saveRecommendWxProgram");
                    insertRecommendActions(programActions, true);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
    }

    /**
     * 中国移动的H5快应用在当前设备不受支持时返回true
     */
    private boolean isCmccH5Unsupported(QuickAction action) {
        // True only when the activity name equals this constant and MzFeatures reports the feature
        // as unsupported.
        return "com.meizu.assistant.china_mobile_quick_action".equals(action.getActivityName())
            && !MzFeatures.isChinaMobileSupported();
    }
}

/*
 * Drives the two app-suggestion home-screen widgets, large at index 0 and small at index 1, from
 * suggestions, dock contents and a text color. AppSuggestionManager, DockAppManager and
 * WidgetColorManager call back into this singleton. Each callback recomputes the shared resultApps
 * list (suggestions minus dock apps, topped up with defaults) or stores the color, then refreshes
 * any enabled widget. For each widget id, updateWidget also removes apps already on that widget's
 * launcher screen, then hands the list straight to the provider's onReceive. App pause/resume
 * events and screen-off broadcasts decide when new predictions are requested, and the static
 * enabled flag set by disableAndRemoveWidgets turns most entry points into no-ops.
 */
package com.meizu.assistant.ui.appsuggestion;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AppWidgetServiceHelper;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.dock.DockAppManager;
import com.meizu.assistant.ui.dock.LauncherAppHelper;
import com.meizu.assistant.ui.util.AppWidgetUtil;
import com.meizu.assistant.ui.widget.AppSuggestionSmallWidgetProvider;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public final class WidgetManager
    implements LocalDataManager.StringArrayCallback
    , DockAppManager.OnDockAppsChangeListener
    , AppSuggestionManager.AppSuggestionListener
    , WidgetColorManager.ColorChangeListener {
    /**
     * Filler packages, appended in this order to any list that falls short of its target size.
     */
    private static final String[] defaultApps = {"com.meizu.feedback", "com.meizu.mstore", "com.meizu.media.gallery",
            "com.meizu.voiceassistant", "com.meizu.mznfcpay", "com.android.email", "com.meizu.filemanager",
            "com.meizu.flyme.update",};
    /**
     * Static and shared by all callers; disableAndRemoveWidgets sets it, and while it is false the
     * enable, disable, update, dock, color and per-widget update paths return early.
     */
    private static boolean enabled = true;
    @SuppressLint("StaticFieldLeak")
    private static WidgetManager instance;
    /**
     * Per-index enable state: index 0 is the large widget and index 1 the small one.
     */
    private boolean[] widgetEnabled = new boolean[2];
    private AppWidgetManager appWidgetManager;
    private Context context;
    /**
     * Provider instances created here; updateWidget calls their onReceive directly with an intent
     * instead of broadcasting it.
     */
    private BroadcastReceiver largeWidgetProvider;
    private BroadcastReceiver smallWidgetProvider;
    /**
     * Latest list from DockAppManager; it stays null until the first callback, and until then no
     * dock filtering happens.
     */
    private List<String> dockApps;
    private int color;
    /**
     * Suggestions without dock apps plus defaults; each widget id starts from its own copy of this
     * list.
     */
    private ArrayList<String> resultApps;
    private String currentPackage;
    private long lastResumeTime;
    /**
     * Number of resume events seen; once it reaches 30, every later resume that does not return to
     * the launcher requests a prediction.
     */
    private int resumeCount;
    private String lastPausedPackage;
    private AppSuggestionManager suggestionManager;
    private BroadcastReceiver screenOffReceiver;
    private DockAppManager dockAppManager;
    /**
     * True while either index is enabled; most callbacks only refresh the widgets when this is
     * set.
     */
    private boolean widgetShown;
    private WidgetColorManager colorManager;
    /**
     * Allows a single delayed retry for an unknown widget screen per refreshWidgets call.
     */
    private boolean hasRetried = false;


    private WidgetManager() {
    }

    /**
     * init runs inside the synchronized block, so the callbacks registered there are set up
     * exactly once.
     */
    public static synchronized WidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * setListener can call onColorChanged on this instance right away; widgetShown is still false
     * then, so only the color is stored.
     */
    private void init(final Context context) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(this.context);
        ServiceLocator.getReminderManager().requestStringArray(this);
        largeWidgetProvider = new AppSuggestionWidgetProvider();
        smallWidgetProvider = new AppSuggestionSmallWidgetProvider();
        suggestionManager = AppSuggestionManager.getInstance(this.context);
        suggestionManager.addListener(this);
        dockAppManager = new DockAppManager(context, this);
        dockAppManager.start();
        colorManager = WidgetColorManager.getInstance(context);
        colorManager.setListener(this);
        //make up
        RxJavaUtil.postDelayRunOnSingleThread(1000L, new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                boolean needSetLargeEnable = !widgetEnabled[0] && hasWidgetIds(true);
                boolean needSetSmallEnable = !widgetEnabled[1] && hasWidgetIds(false);
                if (needSetLargeEnable) {
                    Log.i("WidgetManager", "large Widget exist, but no onWidgetEnable. Make up it");
                    onWidgetEnable(0);
                }

                if (needSetSmallEnable) {
                    Log.i("WidgetManager", "small Widget exist, but no onWidgetEnable. Make up it");
                    onWidgetEnable(1);
                }
            }
        });
    }

    /**
     * Registered only while a widget is shown; each screen-off requests a prediction with a 10000
     * delay.
     */
    private void registerScreenOffReceiver() {
        if (screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    switch (intent.getAction()) {
                        case Intent.ACTION_SCREEN_OFF:
                            updateAppSuggestion(10000);
                            break;
                        default: break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenOffReceiver, filter);
        }
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            context.unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    /**
     * Repeated calls for an index return early. The first call builds the list, refreshes,
     * requests a prediction with no delay, binds the color service and starts listening for
     * screen-off.
     */
    public void onWidgetEnable(int widgetIndex) {
        Log.d("WidgetManager", "onWidgetEnable");
        if (!enabled) {
            return;
        }
        if (widgetEnabled[widgetIndex]) {
            return;
        }
        widgetEnabled[widgetIndex] = true;
        widgetShown = widgetEnabled[0] || widgetEnabled[1];
        updateResultApps(suggestionManager.getSuggestionApps());
        refreshWidgets();
        updateAppSuggestion(0);
        bindColorService();
        registerScreenOffReceiver();
    }

    private void bindColorService() {
        colorManager.bindColorService(context);
    }

    private void unbindColorService() {
        colorManager.unbindColorService(context);
    }

    /**
     * Acts only if the index was enabled. Disabling the last enabled index unregisters the
     * screen-off receiver and unbinds the color service.
     */
    public void onWidgetDisable(int widgetIndex) {
        Log.d("WidgetManager", "onWidgetDisable");
        if (!enabled) {
            return;
        }
        if (!widgetEnabled[widgetIndex]) {
            return;
        }

        widgetEnabled[widgetIndex] = false;
        widgetShown = widgetEnabled[0] || widgetEnabled[1];

        if (!widgetShown) {
            unregisterScreenOffReceiver();
            unbindColorService();
        }
    }

    /**
     * An update for an index that is not enabled yet is treated as its enable.
     */
    public void onWidgetUpdate(int widgetIndex) {
        Log.d("WidgetManager", "onWidgetUpdate");
        if (!enabled) {
            return;
        }
        if (!widgetEnabled[widgetIndex]) {
            onWidgetEnable(widgetIndex);
        } else {
            refreshWidgets();
        }
    }

    @Override
    public void onDockAppsChanged(List<String> apps) {
        Log.d("WidgetManager", "onDockAppChanged");
        if (!enabled) {
            return;
        }

        // The list is rebuilt from the manager's current suggestions, so a new dock changes what
        // is filtered out.
        dockApps = apps;
        updateResultApps(suggestionManager.getSuggestionApps());
        if (widgetShown) {
            refreshWidgets();
        }
    }

    @Override
    public void onColorChanged(int color) {
        Log.d("WidgetManager", "onColorChanged color = " + Integer.toHexString(color));
        if (!enabled) {
            return;
        }
        this.color = color;
        if (widgetShown) {
            refreshWidgets();
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * On the single thread, a prediction is requested only while a widget is shown or widget ids
     * exist; the delay is passed through unchanged.
     */
    private void updateAppSuggestion(final int delay) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                boolean needUpdatePredictApps = widgetShown || hasWidgetInstances(context);
                if (needUpdatePredictApps) {
                    Log.d("WidgetManager", "updateAppSuggestion for widget");
                    suggestionManager.requestPredictApps(delay);
                }
            }
        });
    }

    @Override
    public void onSuggestionChanged(List<String> list) {
        Log.d("WidgetManager", "onSuggestionChanged");
        updateResultApps(list);
        if (widgetShown) {
            refreshWidgets();
        }
    }

    private void updateResultApps(List<String> list) {
        // Copying leaves the caller's list untouched, because both filtering and filling change
        // the list in place.
        ArrayList<String> resultApps = new ArrayList<>(list);
        //filter out apps already in the dock
        removeOnScreenApps(resultApps, dockApps);
        //fill 16 if less defaults
        fillDefaultApps(resultApps);

        this.resultApps = resultApps;
    }

    /**
     * This is not a cap at 16: with 10 suggestions and none of the defaults present, all 8
     * defaults are added, giving 18; with 16 or more, nothing is added.
     */
    private void fillDefaultApps(List<String> suggestionApps) {
        Reporter.report("WidgetManager", "suggestionApp:" + ArrayUtil.joinCollection(suggestionApps));
        if (suggestionApps != null && suggestionApps.size() < 16) {
            for (String app : defaultApps) {
                Reporter.report("WidgetManager", "app:" + app);
                if (!suggestionApps.contains(app)) {
                    suggestionApps.add(app);
                }
            }
        }
    }

    private void refreshWidgets() {
        Reporter.report("WidgetManager", "mResultApps:" + ArrayUtil.joinCollection(resultApps));
        // Reset here so each refresh pass gets its own retry.
        hasRetried = false;
        updateWidget(0);
        updateWidget(1);
    }

    /**
     * For each id of an enabled index, this copies resultApps, drops apps on the widget's screen
     * when that screen is known, and tops the list up to the widget's size. It then delivers the
     * list to the provider; exceptions are printed and end the pass.
     */
    private void updateWidget(final int widgetIndex) {
        if (!enabled) {
            return;
        }
        if (!widgetEnabled[widgetIndex]) {
            return;
        }

        try {
            final boolean isLarge = widgetIndex == 0;
            int widgetIds[] = getWidgetIds(isLarge);
            if (widgetIds == null) {
                return;
            }
            String action = isLarge ? "com.meizu.assistant.action.UPDATE_SUGGESTION_WIDGET"
                    : "com.meizu.assistant.action.UPDATE_SMALL_APP_SUGGESTION_WIDGET";
            int count = widgetIds.length;
            for (int i = 0; i < count; i++) {
                int appwidgetId = widgetIds[i];
                Reporter.report("WidgetManager", "widget id:" + appwidgetId + ",widgetIndex:" + widgetIndex);
                // A fresh copy for each id, so one screen's filtering does not leak into another
                // widget.
                ArrayList<String> appsWithHistory = new ArrayList<String>(resultApps);

                // -1 means the widget's screen could not be resolved; same-screen filtering is
                // then skipped.
                long screenId = LauncherAppHelper.getScreenIndex(context, widgetIndex, appwidgetId);
                if (screenId != -1L) {
                    List<String> screenPackages = LauncherAppHelper.getScreenPackages(context, screenId);
                    Reporter.report("WidgetManager", "sameScreenApps:" + ArrayUtil.joinCollection(screenPackages));
                    removeOnScreenAppsStrict(appsWithHistory, screenPackages);
                }
                appendDefaultApps(appsWithHistory, isLarge);
                Reporter.report("WidgetManager", "shown apps:" + ArrayUtil.joinCollection(appsWithHistory));
                Intent intent = new Intent(action);
                intent.putStringArrayListExtra("assistant_extra.UPDATE_WIDGET_APP_LIST", appsWithHistory);
                intent.putExtra("assistant_extra.UPDATE_WIDGET_ID", appwidgetId);
                intent.setPackage(context.getPackageName());
                if (isLarge) {
                    largeWidgetProvider.onReceive(context, intent);
                }else {
                    smallWidgetProvider.onReceive(context, intent);
                }

                if (screenId == -1L) {
                    //the widget's screen is not known yet, retry once after a delay
                    if (hasRetried) {
                        Log.w("WidgetManager", "hasRetryed");
                        return;
                    } else {
                        hasRetried = true;
                    }

                    // A longer wait on Android 10 or later: 4000 ms instead of 500 ms.
                    long delayTime = MzFeatures.isAndroid10OrLater() ? 4000L : 500L;
                    Log.i("WidgetManager", "post delay update widget");
                    RxJavaUtil.postDelayRunOnSingleThread(delayTime, new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            Log.i("WidgetManager", "delay update widget executed");
                            updateWidget(widgetIndex);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target is 16 items for the large widget and 5 for the small one, but every missing
     * default is appended. For example, a small widget with 3 non-default apps ends up with 11.
     */
    private void appendDefaultApps(List<String> suggestionApps, boolean isLarge) {
        int widgetItemCount = isLarge ? 16 : 5;
        if (suggestionApps != null && suggestionApps.size() < widgetItemCount) {
            for (String app : defaultApps) {
                if (!suggestionApps.contains(app)) {
                    Reporter.report("WidgetManager", "add app:" + app);
                    suggestionApps.add(app);
                }
            }
        }
    }

    /**
     * A match is a substring test of the app against each dock entry, so a dock entry like
     * "com.x.app/.Main" removes "com.x.app". Empty names on either side are skipped.
     */
    private static void removeOnScreenApps(List<String> suggestionApps, List<String> dockApps) {
        if (dockApps == null || dockApps.size() <= 0) {
            return;
        }

        if (suggestionApps == null || suggestionApps.size() <= 0) {
            return;
        }

        List<String> toDeleteApps = new ArrayList<>();
        for (String app : suggestionApps) {
            if (TextUtils.isEmpty(app)) {
                continue;
            }

            for (String dockApp : dockApps) {
                if (TextUtils.isEmpty(dockApp)) {
                    continue;
                }
                if (dockApp.contains(app)) {
                    toDeleteApps.add(app);
                    break;
                }
            }
        }
        if (toDeleteApps.size() > 0) {
            suggestionApps.removeAll(toDeleteApps);
        }
    }

    /**
     * Like removeOnScreenApps, but only null screen entries are skipped. An empty widget entry is
     * therefore removed whenever any screen entry is non-null, since every string contains "".
     */
    private static void removeOnScreenAppsStrict(List<String> widgetApps, List<String> screenApps) {
        if (screenApps == null || screenApps.size() <= 0) {
            return;
        }
        if (widgetApps == null || widgetApps.size() <= 0) {
            return;
        }

        List<String> toDeleteApps = new ArrayList<>();
        for (String app : widgetApps) {
            for (String dockApp : screenApps) {
                if (dockApp == null) {
                    continue;
                }
                if (dockApp.contains(app)) {
                    toDeleteApps.add(app);
                    break;
                }
            }
        }

        if (toDeleteApps.size() > 0) {
            widgetApps.removeAll(toDeleteApps);
        }
    }

    /**
     * Moves event handling onto the single thread, so the resume and pause fields are only touched
     * there.
     */
    @Override
    public void onStringArray(final String data[]) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                handleAppEvent(data);
            }
        });
    }

    /**
     * Expects [package, action]; a shorter array throws inside the try and is only logged. Only
     * "pause" and "resume" are acted on.
     */
    private void handleAppEvent(String[] appInfo) {
        try {
            String packageName = appInfo[0];
            String action = appInfo[1];
            if ("pause".equals(action)) {
                lastPausedPackage = packageName;
            } else if ("resume".equals(action)) {
                currentPackage = packageName;
                resumeCount++;
                long currentResumeTime = System.currentTimeMillis();
                boolean over10Min = false;
                // 10 * 60 * 1000 is 600000 ms. The first resume (lastResumeTime 0) only records
                // the time, and the time is stored only when the gap is under that limit.
                if (lastResumeTime != 0 && Math.abs(currentResumeTime - lastResumeTime) >= 10 * 60 * 1000) {
                    over10Min = true;
                } else {
                    lastResumeTime = currentResumeTime;
                }

                boolean isLeaveLauncher = isLeavingLauncher();
                boolean isBackLauncher = isBackToLauncher();
                // For example, a launcher pause followed by a resume of another app gives leaving
                // true and back false, so a prediction is requested with a 30 * 1000 delay.
                // Resuming the launcher never triggers one, whatever the count.
                boolean needUpdate = (isLeaveLauncher || resumeCount >= 30 || over10Min) && !isBackLauncher;
                if (needUpdate) {
                    //interval>=30秒
                    updateAppSuggestion(30 * 1000);
                }
                Reporter.report("WidgetManager", "appEvent:" + Arrays.asList(appInfo) +
                    ",resumeCount:" + resumeCount +
                    ",isLeaveLauncher:" + isLeaveLauncher +
                    ",isBackLauncher:" + isBackLauncher);
            }
        } catch (Exception e) {
            Log.w("WidgetManager", "parseAppInfo " + e.getMessage());
        }
    }

    /**
     * True when the resumed package differs from the paused one and the paused one is the launcher
     * package or one of the home packages.
     */
    private boolean isLeavingLauncher() {
        return !TextUtils.equals(lastPausedPackage, currentPackage)
            && ("com.meizu.flyme.launcher".equals(lastPausedPackage)
            || AppSuggestionManager.getHomePackages(context).contains(lastPausedPackage));
    }

    /**
     * True when the launcher package resumed, or when a home package resumed that differs from the
     * paused one.
     */
    private boolean isBackToLauncher() {
        return "com.meizu.flyme.launcher".equals(currentPackage)
            || (!TextUtils.equals(lastPausedPackage, currentPackage)
            && AppSuggestionManager.getHomePackages(context).contains(currentPackage));
    }

    /**
     * True if either the large or the small provider has at least one widget id.
     */
    private boolean hasWidgetInstances(Context context) {
        if (hasWidgetIds(true)) {
            return true;
        }
        if (hasWidgetIds(false)) {
            return true;
        }

        return false;
    }

    private boolean hasWidgetIds(boolean isLarge) {
        int[] appWidgetIds = getWidgetIds(isLarge);
        return appWidgetIds != null && appWidgetIds.length > 0;
    }

    public int[] getWidgetIds(boolean isLarge) {
        return AppWidgetUtil.getWidgetIds(appWidgetManager, context, isLarge);
    }

    /**
     * Disables both providers when lite mode is on or the checked package's version code is below
     * 2000000, otherwise re-enables them; DONT_KILL_APP keeps the process alive. When disabling,
     * every existing widget id of both providers is also deleted.
     */
    public static void disableAndRemoveWidgets(Context context) {
        boolean isDisable = MzFeatures.liteMode || AppUtil.getAppVersionCode(context, "com.meizu.alphame") < 2000000;

        Log.d("WidgetManager", "disable and RemoveWidget :" + isDisable);
        enabled = !isDisable;

        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(context, AppSuggestionWidgetProvider.class),
            isDisable ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);

        packageManager.setComponentEnabledSetting(new ComponentName(context, AppSuggestionSmallWidgetProvider.class),
            isDisable ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);

        if (isDisable) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] largeWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppSuggestionWidgetProvider.class));
            int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppSuggestionSmallWidgetProvider.class));
            if (largeWidgetIds != null) {
                for (int widgetId : largeWidgetIds) {
                    AppWidgetServiceHelper.deleteAppWidget(context.getPackageName(), widgetId);
                }
            }

            if (smallWidgetIds != null) {
                for (int widgetId : smallWidgetIds) {
                    AppWidgetServiceHelper.deleteAppWidget(context.getPackageName(), widgetId);
                }
            }
        }
    }
}

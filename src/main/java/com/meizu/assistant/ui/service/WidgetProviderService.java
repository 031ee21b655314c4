/*
 * Runs app-suggestion widget work on the IntentService's background thread: the action string of
 * each incoming Intent is mapped to an int code, then dispatched. Enable, disable and update
 * actions go straight to the shared WidgetManager, along with the index carried in the intent. The
 * two suggestion-update actions hop onto WorkerScheduler.single, query up to eight suggested apps,
 * build RemoteViews and push them to the given widget id. The WidgetManager and PackageManager
 * fields are filled lazily on the first handled intent and then read by both the dispatch code and
 * the worker callbacks.
 */
package com.meizu.assistant.ui.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.module.SuggestionAppBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.appsuggestion.AppSuggestionManager;
import com.meizu.assistant.ui.appsuggestion.WidgetManager;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 处理应用建议小组件的启用、停用、更新与检查
 */
public class WidgetProviderService extends IntentService {
    private static final String TAG = "WidgetProviderService";
    private static final String ACTION_APP_WIDGET_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    private static final String ACTION_APP_WIDGET_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    private static final String ACTION_APP_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    /**
     * Private action sent by initService. It makes the service re-enable whichever widget sizes
     * already have placed instances.
     */
    private static final String ACTION_CHECK_APP_WIDGET = "com.meizu.assistant.action.CHECK_APP_WIDGET";
    private static final String ACTION_UPDATE_SUGGESTION_WIDGET = "com.meizu.assistant.action.UPDATE_SUGGESTION_WIDGET";
    private static final String ACTION_UPDATE_SMALL_APP_SUGGESTION_WIDGET = "com.meizu.assistant.action.UPDATE_SMALL_APP_SUGGESTION_WIDGET";

    /**
     * Key under which startWithIndex stores the index. onHandleIntent reads it with a default of 0
     * and passes it to WidgetManager as widgetHashCode.
     */
    private static final String EXTRA_WIDGET_INDEX = "extra.WIDGET_INDEX";
    /**
     * Both suggestion-update actions read the target widget id from this key and the package list
     * from the next one. A missing id reads as -1, and the push is then skipped.
     */
    private static final String EXTRA_UPDATE_WIDGET_ID = "assistant_extra.UPDATE_WIDGET_ID";
    private static final String EXTRA_UPDATE_WIDGET_APP_LIST = "assistant_extra.UPDATE_WIDGET_APP_LIST";

    /**
     * Internal dispatch codes chosen from the action string. Any unknown action maps to -1 and
     * falls through to the empty default branch.
     */
    private static final int ENABLED = 0;
    private static final int DISABLED = 1;
    private static final int UPDATE = 2;
    private static final int UPDATE_APP_SUGGESTION_WIDGET = 3;
    private static final int UPDATE_SMALL_APP_SUGGESTION_WIDGET = 4;
    private static final int CHECK_APP_WIDGET = 5;

    /**
     * Null until the first intent reaches onHandleIntent. After that it receives the enable,
     * disable and update calls and supplies the label text color used by both bind methods.
     */
    private WidgetManager widgetStore;
    private PackageManager packageManager;
    /**
     * One row per widget slot, holding the ids of the slot's clickable container, icon, label and
     * mini-app flag view in that order. The large widget uses all 8 rows; the small widget uses
     * only rows 0 to 4.
     */
    private static final int[][] itemViewIds;

    static {
        itemViewIds = new int[8][4];
        itemViewIds[0] = new int[] {R.id.item_0, R.id.image_0, R.id.text_0, R.id.flag_0};
        itemViewIds[1] = new int[] {R.id.item_1, R.id.image_1, R.id.text_1, R.id.flag_1};
        itemViewIds[2] = new int[] {R.id.item_2, R.id.image_2, R.id.text_2, R.id.flag_2};
        itemViewIds[3] = new int[] {R.id.item_3, R.id.image_3, R.id.text_3, R.id.flag_3};
        itemViewIds[4] = new int[] {R.id.item_4, R.id.image_4, R.id.text_4, R.id.flag_4};
        itemViewIds[5] = new int[] {R.id.item_5, R.id.image_5, R.id.text_5, R.id.flag_5};
        itemViewIds[6] = new int[] {R.id.item_6, R.id.image_6, R.id.text_6, R.id.flag_6};
        itemViewIds[7] = new int[] {R.id.item_7, R.id.image_7, R.id.text_7, R.id.flag_7};
    }

    public WidgetProviderService() {
        super("WidgetProviderService");
    }

    /**
     * Starts the service through the application context with the check action. No index extra is
     * added, since the check branch does not use it.
     */
    public static void initService(Context context) {
        Log.i("WidgetProviderService", "init widget service");
        Intent intent = new Intent();
        intent.setClass(context, WidgetProviderService.class);
        intent.setAction(ACTION_CHECK_APP_WIDGET);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Reuses the caller's intent: its component is overwritten with this service and the index
     * extra is added. The action already set on that intent therefore decides which branch
     * onHandleIntent takes.
     */
    public static void startWithIndex(Context context, Intent intent, int index) {
        intent.setClass(context, WidgetProviderService.class);
        intent.putExtra(EXTRA_WIDGET_INDEX, index);
        context.getApplicationContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent, or one without an action, is dropped before the lazy fields are
        // initialised.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Defaults to 0 when the sender did not go through startWithIndex.
        int widgetHashCode = intent.getIntExtra(EXTRA_WIDGET_INDEX, 0);
        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        if (widgetStore == null) {
            widgetStore = WidgetManager.getInstance(getApplication());
        }
        Reporter.report(TAG, "intent:" + action);
        int what;
        switch (action) {
            case ACTION_APP_WIDGET_ENABLED:
                what = ENABLED;
                break;
            case ACTION_APP_WIDGET_DISABLED:
                what = DISABLED;
                break;
            case ACTION_APP_WIDGET_UPDATE:
                what = UPDATE;
                break;
            case ACTION_UPDATE_SUGGESTION_WIDGET:
                what = UPDATE_APP_SUGGESTION_WIDGET;
                break;
            case ACTION_CHECK_APP_WIDGET:
                what = CHECK_APP_WIDGET;
                break;
            case ACTION_UPDATE_SMALL_APP_SUGGESTION_WIDGET:
                what = UPDATE_SMALL_APP_SUGGESTION_WIDGET;
                break;
            default:
                what = -1;
                break;
        }

        // Enable, disable and update are handled synchronously. The two suggestion updates only
        // schedule their work, so the widget rendering finishes after onHandleIntent has already
        // returned.
        switch (what) {
            case ENABLED:
                widgetStore.onWidgetEnable(widgetHashCode);
                UsageStatics.getInstance().onEvent("event_suggestion_widget_add", null);
                break;
            case DISABLED:
                widgetStore.onWidgetDisable(widgetHashCode);
                break;
            case UPDATE:
                widgetStore.onWidgetUpdate(widgetHashCode);
                break;
            case UPDATE_APP_SUGGESTION_WIDGET: {
                // -1 marks a missing id. In that case the views are still built but never pushed
                // to AppWidgetManager.
                int widgetId = intent.getIntExtra(EXTRA_UPDATE_WIDGET_ID, -1);
                List<String> list = intent.getStringArrayListExtra(EXTRA_UPDATE_WIDGET_APP_LIST);
                updateLargeWidget(list, widgetId);
                break;
            }
            case UPDATE_SMALL_APP_SUGGESTION_WIDGET: {
                int widgetId = intent.getIntExtra(EXTRA_UPDATE_WIDGET_ID, -1);
                List<String> list = intent.getStringArrayListExtra(EXTRA_UPDATE_WIDGET_APP_LIST);
                updateSmallWidget(list, widgetId);
                break;
            }
            case CHECK_APP_WIDGET: {
                checkAppWidgets();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks WidgetManager for instances of each size (true for large, false for small). It calls
     * onWidgetEnable with 0 for the large size and 1 for the small size, but only when that size
     * has at least one instance; a null or empty id array skips that size.
     */
    private void checkAppWidgets() {
        int ids[] = widgetStore.getWidgetIds(true);
        if (ids != null && ids.length > 0) {
            Log.i(TAG, "check large AppSuggestionWidget");
            widgetStore.onWidgetEnable(0);
        }
        ids = widgetStore.getWidgetIds(false);
        if (ids != null && ids.length > 0) {
            Log.i(TAG, "check small AppSuggestionWidget");
            widgetStore.onWidgetEnable(1);
        }

    }

    private void updateLargeWidget(final List<String> packageNames, final int widgetId) {
        // Observable.just(0) is only a trigger. observeOn moves the callback onto
        // WorkerScheduler.single, so the app query and the building of RemoteViews with bitmaps
        // happen off the service thread.
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>(){

                    @Override
                    public void call(Integer integer) {
                        AssistantLog.debug(TAG, "onWidgetAppSuggestionChanged");

                        AppSuggestionManager manager = AppSuggestionManager.getInstance(getApplicationContext());
                        // Requests at most 8 beans for the given packages, matching the eight
                        // slots of the large layout.
                        List<SuggestionAppBean> list = manager.queryAppBeans(
                                packageManager, packageNames,
                                8,
                                true, false);

                        final RemoteViews remoteViews = buildLargeViews(getApplicationContext(),
                                list);
                        // buildLargeViews never returns null, so the push is gated only by the
                        // widget id. Any exception from AppWidgetManager is logged with its
                        // message and dropped.
                        if (remoteViews != null) {
                            try {
                                AppWidgetManager manager1 = AppWidgetManager.getInstance(getApplicationContext());
                                if (widgetId != -1) {
                                    Log.d(TAG, "update LargeAppWidget widgetId:" + widgetId);
                                    manager1.updateAppWidget(widgetId, remoteViews);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "updateAppWidget" + e.getMessage());
                            }
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // Errors thrown while querying or building reach this handler and are only
                        // printed, so the widget keeps its previous content.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Builds a fresh large layout each time. A null or empty list hides both rows with INVISIBLE,
     * which keeps their space, and the views are still returned so the widget is cleared.
     * Otherwise slots 0 to 7 are all visited: with 3 apps, slots 0 to 2 are bound and slots 3 to 7
     * get null, leaving them as the layout defines them.
     */
    private RemoteViews buildLargeViews(Context context, List<SuggestionAppBean> list) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_suggestion_widget);

        int appSuggestionCount = list != null ? list.size() : 0;
        if (appSuggestionCount <= 0) {
            Log.d(TAG, "appSuggestionCount is empty");
            remoteViews.setViewVisibility(R.id.widget_row_1, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_row_2, View.INVISIBLE);
            return remoteViews;
        }
        remoteViews.setViewVisibility(R.id.widget_row_1, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_row_2, View.VISIBLE);
        int maxSize = 8;
        int showCount = Math.min(maxSize, appSuggestionCount);
        for (int i = 0; i < maxSize; ++i) {
            bindLargeItem(context, remoteViews, i < showCount ? list.get(i) : null, i);
        }
        return remoteViews;
    }

    /**
     * Fills one slot from row i of itemViewIds. A null bean returns before any view is touched.
     */
    private void bindLargeItem(Context context,
                          RemoteViews remoteViews,
                          SuggestionAppBean appBean,
                          int i) {
        int id[] = itemViewIds[i];
        int itemId = id[0];
        int imageId = id[1];
        int textId = id[2];
        int miniContainerId = id[3];
        if (appBean == null) {
            return;
        }
        remoteViews.setViewVisibility(itemId, View.VISIBLE);
        remoteViews.setTextViewText(textId, appBean.appName);
        remoteViews.setTextColor(textId, widgetStore.getColor());
        // Mini apps show the badge drawable in the flag view. Other apps hide that view with GONE
        // so it takes no space.
        if (appBean.isMiniApp) {
            remoteViews.setImageViewResource(miniContainerId, R.drawable.mini_app_icon);
            remoteViews.setViewVisibility(miniContainerId, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(miniContainerId, View.GONE);
        }
        remoteViews.setImageViewBitmap(imageId, appBean.bitmap);
        // The request code is the bean's userId plus the slot index, so with userId 0 the eight
        // slots use codes 0 to 7 and FLAG_UPDATE_CURRENT does not let one slot's click replace
        // another's. If creating the intent throws, the slot is shown without a click action.
        try {
            PendingIntent pendingIntent = PendingIntentUtil
                    .getActivitySafely(context, appBean.userId + i,
                            appBean.launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(itemId, pendingIntent);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Same flow as updateLargeWidget, but with the last query flag set to true and the small
     * layout. Up to 8 beans are still queried, though only 5 are shown.
     */
    private void updateSmallWidget(final List<String> packageNames, final int widgetId) {
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>(){

                    @Override
                    public void call(Integer integer) {
                        AssistantLog.debug(TAG, "onSmallWidgetChanged");

                        AppSuggestionManager manager = AppSuggestionManager.getInstance(getApplicationContext());

                        List<SuggestionAppBean> list = manager.queryAppBeans(
                                packageManager, packageNames, 8, true, true);
                        final RemoteViews remoteViews = buildSmallViews(getApplicationContext(), list);

                        if (remoteViews != null) {
                            try {
                                AppWidgetManager manager1 = AppWidgetManager.getInstance(getApplicationContext());
                                if (widgetId != -1) {
                                    Log.d(TAG, "update SmallAppWidget widgetId:" + widgetId);
                                    manager1.updateAppWidget(widgetId, remoteViews);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "updateAppWidget" + e.getMessage());
                            }
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The small layout has a single row, and an empty list hides it while the views are still
     * pushed. Only the first 5 beans are bound, using rows 0 to 4 of itemViewIds.
     */
    private RemoteViews buildSmallViews(Context context, List<SuggestionAppBean> list) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_suggestion_small_widget);

        int appSuggestionCount = list != null ? list.size() : 0;
        if (appSuggestionCount <= 0) {
            Log.d(TAG, "appSuggestionCount is empty");
            remoteViews.setViewVisibility(R.id.widget_row_1, View.INVISIBLE);
            return remoteViews;
        }
        remoteViews.setViewVisibility(R.id.widget_row_1, View.VISIBLE);
        int maxSize = 5;
        int showCount = Math.min(maxSize, appSuggestionCount);
        for (int i = 0; i < maxSize; ++i) {
            bindSmallItem(context, remoteViews, i < showCount ? list.get(i) : null, i);
        }
        return remoteViews;
    }

    /**
     * Differs from bindLargeItem only in hiding the label with GONE after setting its text and
     * color. The small widget therefore shows icons and badges without names.
     */
    private void bindSmallItem(Context context,
                          RemoteViews remoteViews,
                          SuggestionAppBean appBean,
                          int i) {
        int id[] = itemViewIds[i];
        int itemId = id[0];
        int imageId = id[1];
        int textId = id[2];
        int miniContainerId = id[3];
        if (appBean == null) {
            return;
        }
        remoteViews.setViewVisibility(itemId, View.VISIBLE);
        remoteViews.setTextViewText(textId, appBean.appName);
        remoteViews.setViewVisibility(textId, View.GONE);
        remoteViews.setTextColor(textId, widgetStore.getColor());
        if (appBean.isMiniApp) {
            remoteViews.setImageViewResource(miniContainerId, R.drawable.mini_app_icon);
            remoteViews.setViewVisibility(miniContainerId, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(miniContainerId, View.GONE);
        }
        remoteViews.setImageViewBitmap(imageId, appBean.bitmap);
        try {
            PendingIntent pendingIntent = PendingIntentUtil
                    .getActivitySafely(context, appBean.userId + i,
                            appBean.launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(itemId, pendingIntent);
        } catch (Exception e) {
            // ignore
        }
    }
}

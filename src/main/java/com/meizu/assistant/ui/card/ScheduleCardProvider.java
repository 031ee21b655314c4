/*
 * Shows a widget from another app as a schedule card. The selected component comes from
 * ScheduleCardSetting. If no id is stored for it, ScheduleWidgetHelper binds it to an app widget
 * id, and its CardData becomes RemoteViews that add or update a single card. Setup, teardown and
 * store reads run on worker threads through RxJavaUtil and WorkerScheduler. A main-looper Handler
 * debounces widget updates and package changes, and runs delayed fallback refreshes. Local
 * broadcasts report a new selection or a finished widget configuration, and removing the selected
 * schedule app clears it.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.settings.ScheduleCardSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.ScheduleApp;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.CardData;
import com.meizu.assistant.ui.widget.AicyWidgetHost;
import com.meizu.assistant.ui.widget.ScheduleWidgetHelper;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ScheduleCardProvider extends CardProvider {
    private static final String TAG = "ScheduleCardProvider";

    /**
     * Both actions arrive only through LocalBroadcastManager, so they must be sent from inside
     * this process.
     */
    private static final String ACTION_SELECT_SCHEDULE_WIDGET_CHANGED =
            "com.meizu.assistant.action.ACTION_SELECT_SCHEDULE_WIDGET_CHANGED";
    private static final String ACTION_WIDGET_CONFIGURE_COMPLETE =
            "com.meizu.assistant.action.ACTION_WIDGET_CONFIGURE_COMPLETE";
    /**
     * The first two extras are read from the selection-changed broadcast, the last one from the
     * configure-complete broadcast.
     */
    private static final String EXTRA_APP_WIDGET_ID = "app_widget_id";
    private static final String EXTRA_WIDGET_COMPONENT = "widget_component";
    private static final String KEY_COMPLETE_APP_WIDGET_ID = "appWidgetId";

    private ScheduleWidgetHelper widgetHost;
    private ScheduleCardSetting widgetStore;
    private WidgetChangeReceiver receiver;
    /**
     * App widget id the card currently shows, or -1 when nothing is selected or the app is gone;
     * handleWidgetUpdate ignores updates from any other id.
     */
    private int currentWidgetId;

    private static final int MSG_REFRESH_ITEMS = 2;
    private static final int MSG_WIDGET_UPDATE = 3;
    private static final int MSG_PACKAGE_UPDATE = 4;
    private static final int MSG_RELOAD_WIDGET = 5;


    /**
     * Card id returned by addCard, not an app widget id; zero or less means no card exists yet, so
     * the next updateViews adds one.
     */
    private int widgetId;
    /**
     * Dispatches on the main looper; refreshWidget and handleWidgetUpdate then move their work
     * onto WorkerScheduler threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PACKAGE_UPDATE:
                    // The Pair built by postPackageChange: package name and whether it was
                    // removed.
                    Pair<String, Boolean> pair = (Pair<String, Boolean>) msg.obj;
                    onPackageRemoved(pair.first, pair.second);
                    break;
                case MSG_WIDGET_UPDATE:
                    handleWidgetUpdate(msg.arg1, (RemoteViews) msg.obj);
                    break;
                case MSG_REFRESH_ITEMS:
                    refreshWidget();
                    break;
                case MSG_RELOAD_WIDGET:
                    reloadWidget();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Context context) {
        // The listener, receiver and suggestion callback are attached only after widgetStore and
        // widgetHost are assigned, because their handlers use both; the final refresh shows
        // whatever is already selected.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                widgetStore = ServiceLocator.getDataService().scheduleCardSetting;

                widgetHost = new ScheduleWidgetHelper(getContext());
                widgetHost.startHost();
                widgetHost.setUpdateListener(widgetCallbacks);

                registerReceiver();
                ServiceLocator.getNotificationManager().addSuggestionListener(packageListener);
                refreshWidget();
            }
        });
    }

    @Override
    protected void onStart() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Relies on the task posted by onCreate having run, since widgetHost is assigned
                // there.
                widgetHost.startHost();
            }
        });
    }

    @Override
    protected void onRefresh() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                widgetHost.deleteIfUnused();
            }
        });
    }

    @Override
    protected void onDataChanged() {
        // A data change reruns the full selection lookup rather than a partial update.
        refreshWidget();
    }

    @Override
    protected boolean isConfigChangeRelevant(Configuration oldConfig, Configuration newConfig, int configChanges) {
        // Font scale, density, UI mode or locale changes make the widget views stale, so the card
        // is removed and rebuilt on the handler; true is returned for every change.
        if ((configChanges & (ActivityInfo.CONFIG_FONT_SCALE | ActivityInfo.CONFIG_DENSITY
                | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_LOCALE)) != 0) {
            handler.sendEmptyMessage(MSG_RELOAD_WIDGET);
        }
        return true;
    }

    private void reloadWidget() {
        // Removing the card first resets widgetId to 0, so the refreshed views go through addCard
        // instead of updating the old card.
        releaseWidget();
        refreshWidget();
    }

    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Detaches the listener before deleting the host and its views, then clears the
                // stored widget ids and drops both receivers.
                widgetHost.setUpdateListener(null);
                widgetHost.deleteHostAndViews();
                widgetStore.clearWidgetIds();
                unregisterReceiver();
                ServiceLocator.getNotificationManager().removeSuggestionListener(packageListener);
            }
        });
    }

    /**
     * Forwards every view update from the host to postWidgetUpdate, which debounces it onto the
     * handler.
     */
    private final AicyWidgetHost.WidgetUpdateListener widgetCallbacks = new AicyWidgetHost.WidgetUpdateListener() {
        @Override
        public void onViewUpdated(final int id, final RemoteViews views) {
            postWidgetUpdate(id, views);
        }
    };

    private void refreshWidget() {
        // Resolves card content on WorkerScheduler.single and applies it on WorkerScheduler.cards.
        // Example: with no id stored and bindWidget returning 0, currentWidgetId ends at 0,
        // nothing is saved, and applyCardData receives null.
        Observable.just(0).map(new Func1<Integer, CardData>() {
            @Override
            public CardData call(Integer integer) {
                String selectedWidgetComponent = widgetStore.getSelectedWidget();
                Log.d(TAG, "selectedWidgetComponent:" + selectedWidgetComponent);

                //当没有选择小部件时
                currentWidgetId = -1;
                if (TextUtils.isEmpty(selectedWidgetComponent)) {
                    return null;
                }

                ComponentName componentName = ComponentName.unflattenFromString(selectedWidgetComponent);
                //应用卸载时
                if(AppUtil.isAppExist(getContext(), componentName.getPackageName())==false) {
                    return null;
                }

                //当没有创建小部件时
                int appWidgetId = widgetStore.getWidgetId(selectedWidgetComponent);
                currentWidgetId = appWidgetId;
                Reporter.report(TAG, "widgetId:" + appWidgetId);
                // -1 means no id is stored for this component. Only a positive id from bindWidget
                // is saved, so a failed bind is tried again on the next refresh.
                if (appWidgetId == -1) {
                    appWidgetId = widgetHost.bindWidget(selectedWidgetComponent);
                    currentWidgetId = appWidgetId;
                    Reporter.report(TAG, "mCurrentAppWidgetId:" + appWidgetId);
                    if (appWidgetId > 0) {
                        widgetStore.setWidgetId(appWidgetId, selectedWidgetComponent);
                    }
                }


                //返回视图数据
                if (currentWidgetId > 0) {
                    return widgetHost.getWidgetInfo(appWidgetId);
                }
                return null;
            }
        }).subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)  // 这里指定在cards线程回调
                .subscribe(new Action1<CardData>() {
                    @Override
                    public void call(CardData data) {
                        applyCardData(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Data that carries RemoteViews cancels the 6-second fallback refresh. Null data is still
     * passed to the factory and marks the class schedule as empty in usage statistics.
     */
    private void applyCardData(CardData cardData) {
        cancelPendingRefresh(cardData);
        RemoteViews views = RemoteViewsFactory.build(getContext(), cardData);
        UsageStatics.getInstance().setClassScheduleEmpty(cardData == null ? true : false);
        updateViews(views, false);
    }

    private void releaseWidget() {
        // Acts only if a card was actually added.
        if (widgetId > 0) {
            removeCard(widgetId);
            widgetId = 0;
        }
    }

    /**
     * partially is false at every call in this class, so the whole card view is always replaced.
     */
    private void updateViews(RemoteViews contentViews, boolean partially) {
        if (contentViews == null) {
            return;
        }

        if (widgetId <= 0) {
            // 初始化时把空数据也一起传过去
            widgetId = addCard(contentViews, 0L, 0L);
        } else {
            if (partially)
                updateCardPartial(widgetId, contentViews);
            else
                updateCard(widgetId, contentViews);
        }
    }

    private void handleWidgetUpdate(final int appWidgetId, final RemoteViews views) {
        // Builds CardData from the pushed RemoteViews only when the update comes from
        // currentWidgetId. Other ids map to null and the filter drops them, so a stale widget
        // cannot overwrite the card.
        Observable.just(0).map(new Func1<Integer, CardData>() {
            @Override
            public CardData call(Integer integer) {
                Reporter.report(TAG, "handleAppWidgetHostUpdateCallbacks appWidgetId:" + appWidgetId + "mCurrentAppWidgetId:" + currentWidgetId);
                if (appWidgetId != currentWidgetId) {
                    return null;
                } else {
                    return widgetHost.buildWidgetBean(appWidgetId, views, true);
                }
            }
        }).subscribeOn(WorkerScheduler.single)
                .filter(new Func1<CardData, Boolean>() {
                    @Override
                    public Boolean call(CardData carData) {
                        return carData != null;
                    }
                })
                .observeOn(WorkerScheduler.cards)  // 这里指定在cards线程回调
                .subscribe(new Action1<CardData>() {
                    @Override
                    public void call(CardData data) {
                        applyCardData(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Keeps only the newest pending update. A burst of calls within 100 ms is applied once, with
     * the last RemoteViews, even if the dropped messages came from other widget ids.
     */
    private void postWidgetUpdate(int appWidgetId, RemoteViews views) {
        if (handler.hasMessages(MSG_WIDGET_UPDATE)) {
            handler.removeMessages(MSG_WIDGET_UPDATE);
        }
        Message msg = handler.obtainMessage(MSG_WIDGET_UPDATE, appWidgetId, 0, views);
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Fallback delay after a selection change, cancelled by cancelPendingRefresh once data with
     * RemoteViews arrives.
     */
    private static final int REFRESH_DELAY_MS = 6000;



    /**
     * Handles both local broadcasts on the single worker thread; an intent without an action is
     * ignored.
     */
    private final class WidgetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    switch (intent.getAction()) {
                        case ACTION_SELECT_SCHEDULE_WIDGET_CHANGED:
                            Log.i(TAG, "action_select_schedule_widget_changed");
                            refreshWidget();
                            // Queues a second refresh 6 s later, in case this one produces no
                            // RemoteViews.
                            scheduleRefresh();
                            // The extras' id and component go to bindWidget: the id is deleted
                            // from the host and marked unconfigured, and -1 is stored for the
                            // component, so a later refresh binds it again.
                            int appWidgetId = intent.getIntExtra(EXTRA_APP_WIDGET_ID, -1);
                            String action = intent.getStringExtra(EXTRA_WIDGET_COMPONENT);
                            bindWidget(appWidgetId, action);
                            break;
                        case ACTION_WIDGET_CONFIGURE_COMPLETE:
                            // If the extra is absent, id -1 is marked configured.
                            int wId = intent.getIntExtra(KEY_COMPLETE_APP_WIDGET_ID, -1);
                            widgetStore.setWidgetConfigured(wId, true);
                            refreshWidget();
                            break;
                    }
                }
            });
        }
    }

    private void registerReceiver() {
        // A second call keeps the existing receiver instead of registering it twice.
        if (receiver == null) {
            receiver = new WidgetChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SELECT_SCHEDULE_WIDGET_CHANGED);
            filter.addAction(ACTION_WIDGET_CONFIGURE_COMPLETE);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            // Cleared so that registerReceiver can register again.
            receiver = null;
        }
    }

    private void scheduleRefresh() {
        // Restarts the 6 s timer, so repeated selection changes leave only one pending refresh.
        if (handler.hasMessages(MSG_REFRESH_ITEMS))
            handler.removeMessages(MSG_REFRESH_ITEMS);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_ITEMS, REFRESH_DELAY_MS);
    }

    private void cancelPendingRefresh(CardData cardData) {
        if (cardData != null && cardData.remoteViews != null) {
            if (handler.hasMessages(MSG_REFRESH_ITEMS))
                handler.removeMessages(MSG_REFRESH_ITEMS);
        }
    }

    /**
     * Reacts only to packages in the server-configured schedule app list. Adds and removals go to
     * postPackageChange; other actions are ignored.
     */
    private final SuggestionManager.SuggestionCallback packageListener = new SuggestionManager.SuggestionCallback() {
        @Override
        public void onSuggestion(String pkgName, String action, int status) {
            if (containsPackage(CardServerConfigKey.getScheduleApps(), pkgName)) {
                switch (action) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        postPackageChange(pkgName, false);
                        break;
                    case Intent.ACTION_PACKAGE_REMOVED:
                        postPackageChange(pkgName, true);
                        break;
                    default:
                        break;
                }
            }
        }

        private boolean containsPackage(List<ScheduleApp> list, String pkgName) {
            // A null list means no configured apps, so nothing matches.
            if (list == null) {
                return false;
            }
            for (ScheduleApp app : list) {
                if (TextUtils.equals(app.pkg, pkgName)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 300 ms debounce that keeps only the latest change: if removing package A is followed within
     * 300 ms by adding package B, only the add is handled.
     */
    private void postPackageChange(String pkgName, boolean removed) {
        if (handler.hasMessages(MSG_PACKAGE_UPDATE)) {
            handler.removeMessages(MSG_PACKAGE_UPDATE);
        }
        Pair<String, Boolean> pkg =
                new Pair<>(pkgName, removed);
        Message msg = handler.obtainMessage(MSG_PACKAGE_UPDATE, pkg);
        handler.sendMessageDelayed(msg, 300);
    }

    private void onPackageRemoved(String pkgName, boolean removed) {
        // Adds are ignored. Only removing the selected widget's package clears its store entries
        // and refreshes the card.
        if (removed && isSelectedPackage(pkgName)) {
            widgetStore.removeByKeyword(pkgName);
            refreshWidget();
        }
    }

    private boolean isSelectedPackage(String pkgName) {
        String selected = widgetStore.getSelectedWidget();
        // Substring test on the flattened component, e.g. selected "com.x.cal/.Widget" matches
        // package "com.x.cal".
        return selected != null && selected.contains(pkgName);
    }

    /**
     * The parameter widgetId shadows the card-id field and holds an app widget id.
     */
    private void bindWidget(int widgetId, String componentName) {
        widgetHost.deleteWidgetId(widgetId);
        widgetStore.setWidgetId(-1, componentName);
        widgetStore.setWidgetConfigured(widgetId, false);
    }

    @Override
    protected boolean onCardAction(String cardTag, String card, long cardId, Intent intent) {
        Intent scheduleIntent = ActivityJump.createMyScheduleSettingsIntent();
        ActivityJump.startActivityForCardClick(getContext(), scheduleIntent);
        return true;
    }

}

/*
 * Turns the assistant on or off as a whole. switchAssistant runs on a worker scheduler, records a
 * statistics event, flips the enabled state of a fixed set of manifest components through
 * PackageManager, broadcasts the new main-switch state and, on disable, stops background services
 * and kills the app's tasks. setAssistantState only persists the on/off setting on the io
 * scheduler and does not touch components. The two class arrays are the shared state: enabling
 * walks allComponents, disabling walks basicComponents.
 */
package com.meizu.assistant.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.base.AssistantSyncManager;
import com.meizu.assistant.service.receiver.BookmarkReceiver;
import com.meizu.assistant.service.receiver.ExpressReceiver;
import com.meizu.assistant.service.receiver.MmsReceiver;
import com.meizu.assistant.service.receiver.MzPushReceiver;
import com.meizu.assistant.service.receiver.PreLoadReceiver;
import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.service.service.MzPushService;
import com.meizu.assistant.service.service.UsageStaticsService;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantSettings;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.AddBookmarkActivity;
import com.meizu.assistant.ui.activity.DriverRouteAddressActivity;
import com.meizu.assistant.ui.activity.FakeLauncherActivity;
import com.meizu.assistant.ui.card.ThirdCalendarCardProvider;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;
import com.meizu.assistant.ui.widget.AppSuggestionSmallWidgetProvider;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;

import rx.Observable;
import rx.functions.Action1;

public class AssistantSwitchUtil {
    /**
     * Components switched on when the assistant is enabled; it holds every entry of
     * basicComponents plus DriverRouteAddressActivity, 16 in all.
     */
    private static final Class[] allComponents = new Class[]{
            FakeLauncherActivity.class,
            DriverRouteAddressActivity.class,
            AddBookmarkActivity.class,
            NativeBridgeService.class,
            AppSuggestionWidgetProvider.class,
            AppSuggestionSmallWidgetProvider.class,
            ThirdCalendarCardProvider.CardReceiver.class,
            MmsReceiver.class,
            PreLoadReceiver.class,
            ExpressReceiver.class,
            BookmarkReceiver.class,
            AssistantSyncManager.AccountReceiver.class,
            MzPushReceiver.class,
            MmsService.class,
            MzPushService.class,
            UsageStaticsService.class
    };
    /**
     * Components switched off when the assistant is disabled, 15 in all.
     * DriverRouteAddressActivity is absent here, so disabling leaves that activity in whatever
     * state it already had.
     */
    private static final Class[] basicComponents = new Class[]{
            FakeLauncherActivity.class,
            AddBookmarkActivity.class,
            NativeBridgeService.class,
            AppSuggestionWidgetProvider.class,
            AppSuggestionSmallWidgetProvider.class,
            ThirdCalendarCardProvider.CardReceiver.class,
            MmsReceiver.class,
            PreLoadReceiver.class,
            ExpressReceiver.class,
            BookmarkReceiver.class,
            AssistantSyncManager.AccountReceiver.class,
            MzPushReceiver.class,
            MmsService.class,
            MzPushService.class,
            UsageStaticsService.class
    };

    public static void setAssistantState(final Context context, final boolean enabled) {
        // The setting is written off the caller's thread, and the emitted 0 only triggers the
        // work. A failure is logged with its message and not rethrown, so the caller gets no
        // signal of it.
        Observable.just(0)
                .observeOn(WorkerScheduler.io)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer var) {
                        AssistantSettings.setAssistantAppOpen(context, enabled);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable var) {
                        Log.w("AssistantSwitchUtil", "setAssistantState:" + var.getMessage());
                    }
                });
    }

    /**
     * 启用或禁用助手的 Receiver，Service 和 Activity<br>
     * 同时广播助手开关状态
     *
     * @param enabled true 开启助手组件<br>
     *                false 关闭助手组件
     */
    public static void switchAssistant(final Context context, final boolean enabled) {
        // Everything below runs on WorkerScheduler.single in a fixed order: statistics, component
        // state, broadcast, then the kill when disabling.
        Observable.just(enabled)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enabled) {
                        Log.i("AssistantSwitchUtil", "enableAssistantComponentsIfNeed");
                        // Records the toggle with property value "1" for on and "0" for off.
                        UsageStatics.getInstance().onEventWithProperty("event_main_toggle",
                                "page_assistant_switch_page", "from", String.valueOf(enabled == true ? 1 : 0));
                        setComponentsEnabled(context, enabled);
                        // The broadcast is sent before any kill, so it leaves while the process is
                        // still alive.
                        AssistantSettings.broadcastMainSwitchState(context, enabled);
                        // Only disabling kills the process; enabling leaves it running.
                        if (!enabled) {
                            Log.i("AssistantSwitchUtil", "killProcess");
                            AssistantSwitchUtil.killProcess(context);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable var) {
                        Log.w("AssistantSwitchUtil", "disableAssistantComponentsIfNeed" + var.getMessage());
                    }
                });
    }

    /**
     * Maps the flag to COMPONENT_ENABLED_STATE_ENABLED or _DISABLED and applies it to each class
     * in the chosen array. Example: enabled=false applies the disabled state to the 15 classes in
     * basicComponents.
     */
    public static void setComponentsEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        if (!enabled) {
            state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        Class[] components;
        if (enabled) {
            components = allComponents;
        } else {
            components = basicComponents;
        }
        for (Class clazz : components) {
            ComponentName component = new ComponentName(context, clazz);
            // DONT_KILL_APP keeps the process alive while the settings change; when disabling, the
            // process is ended afterwards by killProcess instead.
            pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Stops the two services first, then asks AppUtil to kill the app's tasks.
     */
    public static void killProcess(Context context) {
        Log.i("AssistantSwitchUtil", "just kill process");
        stopBackgroundServices(context);
        AppUtil.killAppTasks(context);
    }

    public static void killProcessAsync(final Context context) {
        // Same work as killProcess but posted through RxJavaUtil to its single-thread runner; the
        // Integer argument is ignored.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer var) {
                killProcess(context);
            }
        });
    }

    private static void stopBackgroundServices(Context context) {
        // Both services are stopped through the application context using explicit class intents.
        context.getApplicationContext().stopService(new Intent(context, UsageStaticsService.class));
        context.getApplicationContext().stopService(new Intent(context, NativeBridgeService.class));
    }
}

/*
 * Application class that sets up the assistant's services at startup, mostly off the main thread.
 * onCreate stores the singleton and installs the ServiceLocator provider and settings. It then
 * posts groups of work through RxJava onto WorkerScheduler threads: card setup and service setup
 * always run. The core and delayed groups run at once only when CtaUtil says its dialog is not
 * needed; otherwise they wait for onCtaAccepted. The class also overrides the Context broadcast,
 * service and receiver calls, so exceptions they throw are logged and turned into null or false
 * instead of crashing the caller.
 */
package com.meizu.assistant;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.service.AssistantServiceProvider;
import com.meizu.assistant.service.base.ActivityInfoPicker;
import com.meizu.assistant.service.base.AssistantSyncManager;
import com.meizu.assistant.service.base.BaseServiceInitializer;
import com.meizu.assistant.service.base.ExpressBindPhoneManager;
import com.meizu.assistant.service.base.PreferenceSyncManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.receiver.MmsReceiver;
import com.meizu.assistant.service.receiver.MultiPendingIntentReceiver;
import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.card2.CardCrashSettings;
import com.meizu.assistant.ui.card2.UserPredictManager;
import com.meizu.assistant.ui.card2.WallpaperGetter;
import com.meizu.assistant.ui.appsuggestion.WidgetManager;
import com.meizu.assistant.ui.cache.RemindAlarmManager;
import com.meizu.assistant.ui.cache.RemindManager;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;
import com.meizu.assistant.ui.service.WidgetProviderService;
import com.meizu.assistant.ui.util.LauncherSupportManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AssistantApp extends MultiDexApplication implements CtaUtil.CtaCallback {
    @SuppressLint({"StaticFieldLeak"})
    private static Application instance;

    public void onCreate() {
        // Times only the synchronous part of onCreate; each posted task logs its own timing when
        // it runs on its worker.
        long startTime = SystemClock.elapsedRealtime();
        super.onCreate();
        instance = this;
        // Registered before any task is posted, because initServiceTasks calls
        // ServiceLocator.getDataService() on a worker thread.
        ServiceLocator.setInstance(AssistantServiceProvider.getInstance(this));
        SettingManager.getInstance(this);
        boolean needShowCta = CtaUtil.needShowCtaDialog(this);
        if (needShowCta) {
            // Registering here lets onCtaAccepted run the two groups skipped below once the dialog
            // is accepted.
            CtaUtil.addListener(this);
        }
        // The init methods below schedule onto WorkerScheduler.appStart and WorkerScheduler.cards,
        // so the scheduler is initialized first.
        WorkerScheduler.initialize();
        initCardTasks();
        if (!needShowCta) {
            initCoreTasks();
        }
        initServiceTasks();
        if (!needShowCta) {
            initDelayedTasks();
        }
        Log.d("AssistantApp", "onCreate time = " + (SystemClock.elapsedRealtime() - startTime));
    }

    @Override
    public void onCtaAccepted() {
        // Called through CtaUtil.CtaCallback and runs the same two groups that onCreate skipped
        // while the dialog was needed.
        initCoreTasks();
        initDelayedTasks();
    }

    private void initCoreTasks() {
        // Observable.just with observeOn moves the body onto the appStart worker; the second
        // Action1 receives anything the body throws, so a failing step only logs its message and
        // startup goes on.
        Observable.just(this).observeOn(WorkerScheduler.appStart).subscribe(new Action1<AssistantApp>() {
            public void call(AssistantApp app) {
                long startTime = SystemClock.elapsedRealtime();
                UsageStatics.getInstance().init(app);
                Log.d("AssistantApp", "onCreate2 cta1 on thread " + Thread.currentThread().getName() + ", time = " + (SystemClock.elapsedRealtime() - startTime));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Log.w("AssistantApp", "onCreate2 exception:" + throwable.getMessage());
            }
        });
    }

    private void initCardTasks() {
        // Card work runs on WorkerScheduler.cards rather than appStart, with the same log-only
        // error handling.
        Observable.just(this).observeOn(WorkerScheduler.cards).subscribe(new Action1<AssistantApp>() {
            public void call(AssistantApp app) {
                long startTime = SystemClock.elapsedRealtime();
                CardCrashSettings.getInstance(app).handleAppCrash();
                LauncherSupportManager.getInstance(app);
                UserPredictManager.getInstance().setContext(app);
                CardProviderManager.getInstance(app).startProviders();
                Log.d("AssistantApp", "onInitCardInstallTask cards on thread " + Thread.currentThread().getName() + ", time = " + (SystemClock.elapsedRealtime() - startTime));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Log.w("AssistantApp", "onInitCardInstallTask exception:" + throwable.getMessage());
            }
        });
    }

    private void initServiceTasks() {
        Observable.just(this).observeOn(WorkerScheduler.appStart).subscribe(new Action1<AssistantApp>() {
            public void call(AssistantApp app) {
                long startTime = SystemClock.elapsedRealtime();
                // Runs on the worker thread and goes through this class's guarded sendBroadcast
                // override.
                AssistantApp.this.sendAssistantStartedBroadcast();
                ServiceLocator.getDataService().preload();
                WallpaperGetter.getInstance(app);
                MmsReceiver.register(app);
                MultiPendingIntentReceiver.register(app);
                RequestManager2.getInstance(app);
                ActivityInfoPicker.getInstance().init(app);
                Log.d("AssistantApp", "onCreate3 not-cta1 on thread " + Thread.currentThread().getName() + ", time = " + (SystemClock.elapsedRealtime() - startTime));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Log.w("AssistantApp", "onCreate3 exception:" + throwable.getMessage());
            }
        });
    }

    private void initDelayedTasks() {
        Observable.just(this).observeOn(WorkerScheduler.appStart).subscribe(new Action1<AssistantApp>() {
            public void call(AssistantApp app) {
                long startTime = SystemClock.elapsedRealtime();
                CardControlManager.getInstance(app).scheduleInitialPull();
                ExpressBindPhoneManager.getInstance(app);
                PreferenceSyncManager.getInstance(app);
                AssistantSyncManager.getInstance().init(app);
                BaseServiceInitializer.init(app);
                WidgetManager.disableAndRemoveWidgets(app);
                WidgetProviderService.initService(app);
                Log.d("AssistantApp", "onCreate4 cta2 on thread " + Thread.currentThread().getName() + ", time = " + (SystemClock.elapsedRealtime() - startTime));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Log.w("AssistantApp", "onCreate4 exception:" + throwable.getMessage());
            }
        });
        // This part waits on an RxJava timer and runs on the main thread, so reminders, user
        // prediction and the MMS service start no sooner than 3000 ms after this call.
        Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            public void call(Long o) {
                long startTime = SystemClock.elapsedRealtime();
                // Reads the static instance, which onCreate assigns before any task can be
                // scheduled.
                final Application application = AssistantApp.getInstance();
                RemindAlarmManager.start(application);
                RemindManager.getInstance(application);
                UserPredictManager.getInstance().init();
                MmsService.start(application, new Intent("com.meizu.assistant.action.START_MMS_SERVICE"));
                Log.d("AssistantApp", "onCreate6 cta2-3000 on thread " + Thread.currentThread().getName() + ", time = " + (SystemClock.elapsedRealtime() - startTime));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                Log.w("AssistantApp", "onCreate6 exception:" + throwable.getMessage());
            }
        });
    }

    public static Application getInstance() {
        return instance;
    }

    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // newConfig is final so the worker can read it; wallpaper and card providers get the
        // change on the cards scheduler, not the main thread.
        Observable.just(this).observeOn(WorkerScheduler.cards).subscribe(new Action1<AssistantApp>() {
            public void call(AssistantApp app) {
                WallpaperGetter.getInstance(app).onConfigurationChanged(newConfig);
                CardProviderManager.getInstance(AssistantApp.this).onConfigurationChanged(newConfig);
            }
        });
    }

    private void sendAssistantStartedBroadcast() {
        Intent i = new Intent("com.meizu.assistant.action.ASSISTANT_STARTED");
        i.setFlags(1073741824);
        sendBroadcast(i);
    }

    public void sendBroadcast(Intent intent) {
        // Only exceptions thrown synchronously by the framework call are caught here; delivery of
        // the broadcast happens later.
        try {
            super.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w("AssistantApp", "sendBroadcast exception:" + e.getMessage());
        }
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        try {
            super.sendBroadcast(intent, receiverPermission);
        } catch (Exception e) {
            Log.w("AssistantApp", "sendBroadcast exception:" + e.getMessage());
        }
    }

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        try {
            return super.bindService(service, conn, flags);
        } catch (Exception e) {
            Log.w("AssistantApp", "bindService:" + e.getMessage());
            // False is also the framework's result for a bind that did not succeed, so callers
            // treat an exception as not bound.
            return false;
        }
    }

    public ComponentName startService(Intent service) {
        try {
            return super.startService(service);
        } catch (Exception e) {
            Log.w("AssistantApp", "startService", e);
            // The framework also returns null when the service cannot be found, so callers see
            // both cases the same way.
            return null;
        }
    }

    public boolean stopService(Intent service) {
        try {
            return super.stopService(service);
        } catch (Exception e) {
            Log.w("AssistantApp", "stopService", e);
            return false;
        }
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Exception e) {
            Log.w("AssistantApp", "registerReceiver exception:" + e.getMessage());
            // Null is also the normal result when no sticky broadcast matches, so callers cannot
            // tell a failure from that case.
            return null;
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered makes the framework throw
            // IllegalArgumentException; here that is only logged.
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.w("AssistantApp", "unregisterReceiver exception:" + e.getMessage());
        }
    }
}

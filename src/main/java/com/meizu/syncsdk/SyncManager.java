/*
 * Coordinates syncing as a lazily created singleton. `init` must run first: it stores the
 * collaborators that the getters and `startSync` use, together with the context and timer.
 * `startSync` checks setup, applies the Wi-Fi-only rule to automatic runs and resets prefs when
 * the account changes, then starts `SyncService` with an intent. `setAutoSync(true)` watches every
 * registered table's URI. The first change starts one alarm timer, whose action clears the pending
 * timer and calls `startSync` as an automatic run. Tables must therefore be added before auto sync
 * is turned on.
 */
package com.meizu.syncsdk;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.flyme.internet.async.Schedulers2;
import com.meizu.flyme.internet.timer.AlarmTimer;
import com.meizu.flyme.internet.timer.AlarmWrapper;
import com.meizu.flyme.internet.util.DeviceUtils;
import com.meizu.flyme.internet.net.NetworkUtils;
import com.meizu.syncsdk.api.AccountManager2;
import com.meizu.syncsdk.api.DbOperationHelper;
import com.meizu.syncsdk.api.FileCallback;
import com.meizu.syncsdk.api.SyncListener;
import com.meizu.syncsdk.api.SyncProvider;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.impl.DefaultSyncFactory;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.service.SchedulerService;
import com.meizu.syncsdk.service.SyncService;
import com.meizu.syncsdk.storage.PrefsStore;
import com.meizu.syncsdk.storage.SqlUtils;
import com.meizu.syncsdk.storage.StatsReporter;
import com.meizu.syncsdk.storage.SyncLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class SyncManager {
    private static final String TAG = "g";
    /**
     * Created on the first `getInstance` call; that method is synchronized, so concurrent first
     * calls share one instance.
     */
    private static SyncManager instance;
    private Context context;
    /**
     * `init` replaces this only with a non-null listener, so `getListener` never returns null.
     */
    private SyncListener listener = new NoOpListener();
    private AccountManager2 session; // account manager
    private DbOperationHelper operations; // db operations helper
    /**
     * Stays `DefaultSyncFactory` unless `init` receives a non-null factory.
     */
    private SyncProvider factory = new DefaultSyncFactory(); // provider factory
    private FileCallback fileCallback = new NullCallback(); // default is the null callback
    private AlarmTimer.Builder timerBuilder = new AlarmTimer.Builder(); // timer builder
    /**
     * Non-null only while an alarm timer is pending; the content observer checks it so a burst of
     * changes schedules one timer, not many.
     */
    private AlarmTimer timerTask; // the pending timer task
    /**
     * Created only by `setAutoSync(true)`; `restartSync` and the observer call it only once a
     * timer exists.
     */
    private AlarmWrapper alarm; // alarm scheduler

    /**
     * The same id is used to cancel and to schedule, so registering again replaces the earlier
     * job.
     */
    private static int JOB_ID = 1; // job id
    private JobScheduler jobScheduler; // The scheduler
    private JobInfo jobInfo;

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    // cancel the job
    public void cancelJob() {
        // The field stays null until `registerJobScheduler` has run on API 21 or later, so before
        // that this does nothing.
        if (jobScheduler != null && Build.VERSION.SDK_INT >= 21) {
            jobScheduler.cancel(JOB_ID);
        }
    }

    /**
     * initialize SyncManager
     * @param ctx context
     * @param manager account manager
     * @param helper operations helper
     * @param factory provider factory
     */
    public void init(Context ctx, SyncListener l, AccountManager2 manager,
                     DbOperationHelper helper, SyncProvider factory,
                     FileCallback callback) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity passed in as `ctx`.
        context = ctx.getApplicationContext();
        session = manager;
        operations = helper;

        // Null arguments keep the defaults here, but `session` and `operations` are stored as
        // given, even null; `isReady` and `startSync` detect that.
        if (l != null) {
            listener = l;
        }
        if (factory != null) {
            this.factory = factory;
        }
        if (callback != null) {
            fileCallback = callback;
        }

        // initialize SyncLog
        SyncLog.init(ctx);
        // check app version matching
        checkAppVersion();

        // The period is read from prefs once, here, so a changed auto-sync time takes effect only
        // after `init` runs again.
        timerBuilder.setPeriod(PrefsStore.getAutoSyncTime(context))
                .setWakeup(true)
                .setSchedule(Schedulers2.getMainSchedule())
                .setAction(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before syncing, so the next content change can schedule a new
                        // timer even if `startSync` throws.
                        timerTask = null;
                        try {
                            startSync(context, true);
                        } catch (SyncException e) {
                            // Failures such as the Wi-Fi-only rule are only printed; nothing
                            // retries until another change arrives.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Register the job scheduler
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void registerJobScheduler() {
        // Below Lollipop this does nothing and no job is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SyncLog.warn(TAG, "register job scheduler !");
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(context, SchedulerService.class);
            // cancel first
            jobScheduler.cancel(JOB_ID);
            // Charging is the only constraint, so the system starts `SchedulerService` once the
            // device is charging.
            jobInfo = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiresCharging(true)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    // store the new app version and report it when it has changed
    private void checkAppVersion() {
        String pkg = context.getPackageName();
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(pkg, 0).versionName;
            // Reports only when the installed version differs from the stored one, e.g. stored
            // "1.0" and installed "1.1", or no stored value on first run. The new value is saved
            // before the three reports go out.
            if (!version.equals(PrefsStore.getVersionName(context))) {
                PrefsStore.setVersionName(context, version);
                // report version, package name, model
                StatsReporter.create(context)
                        .setPageName("AppVersion").addParam("version",
                        context.getPackageManager().getPackageInfo(pkg, 0).versionName).send();
                StatsReporter.create(context)
                        .setPageName("PackageName").addParam("name", pkg).send();
                StatsReporter.create(context)
                        .setPageName("PhoneModel").addParam("model", DeviceUtils.getDeviceModel()).send();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure nothing is stored or reported, so the check repeats on the next
            // `init`.
            SyncLog.debug(TAG, "Can not get app version!");
        }
    }

    // get SyncListener
    public SyncListener getListener() {
        return listener;
    }

    // get AccountManager
    public AccountManager2 getSession() {
        return session;
    }

    // get operation helper
    public DbOperationHelper getOperations() {
        return operations;
    }


    // get provider factory
    public SyncProvider getFactory() {
        return factory;
    }

    // get file callback
    public FileCallback getFileCallback() {
        return fileCallback;
    }

    /**
     * True once `init` received a non-null account manager and helper; `startSync` also checks
     * listener and factory, which `init` keeps non-null.
     */
    public boolean isReady() {
        return session != null && operations != null;
    }

    /**
     * add current sync table to registry
     */
    public SyncManager addTable(SyncTable table) throws SyncException {
        // The registry ignores a second table with the same name; returning this lets calls be
        // chained.
        SyncTableRegistry.getInstance().registerTable(table);
        return this;
    }

    /**
     * start service, cancel the pending timer if exists
     */
    public void restartSync() throws SyncException {
        // Cancelling the pending timer stops an automatic run from firing right after this manual
        // one; passing false also skips the Wi-Fi-only check.
        if (timerTask != null) {
            alarm.cancelTimer(timerTask);
            timerTask = null;
        }
        // start sync
        startSync(context, false);
    }

    /**
     * start service to sync db
     * @param context context
     * @param isAutoSync is auto sync or not
     * @throws SyncException exception
     */
    public void startSync(Context context, boolean isAutoSync) throws SyncException {
        // All checks run before any side effect, so a failed call leaves prefs and services
        // untouched.
        if (session == null || operations == null || listener == null || factory == null) {
            SyncException exception = new SyncException(
                    SyncException.SyncErrorCode.SYNC_NOT_INIT,
                    "syncManager not initialized completed");
            SyncLog.error(TAG, "start()", exception);
            throw exception;
        }
        // only wifi sync if needed
        if (isAutoSync && PrefsStore.isOnlyWifiSync(context) && !NetworkUtils.isWifiConnected(context)) {
            SyncException exception = new SyncException(
                    SyncException.SyncErrorCode.ONLY_WIFI_SYNC, "only under wifi auto sync !");
            SyncLog.error(TAG, "start()", exception);
            throw exception;
        }
        // check account first
        verifyAccount();

        context.startService(createSyncIntent("start", isAutoSync));
    }

    /**
     * create sync intent
     * @param operationStart operation tag
     * @param isAutoSync is auto sync
     * @return Intent object
     */
    private Intent createSyncIntent(String operationStart, boolean isAutoSync) {
        // The service reads the operation tag ("start" from `startSync`) and the auto-sync flag
        // from these extras.
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("operation", operationStart);
        intent.putExtra("isAutoSync", isAutoSync);
        return intent;
    }

    /**
     * set only wifi sync state
     * @param on true or false
     */
    public void setOnlyWifiSync(boolean on) {
        SyncLog.warn(TAG, "set only wifi sync : " + on);
        PrefsStore.setOnlyWifiSync(context, on);
    }


    // when current account has changed, the local sync prefs should be reset
    private void verifyAccount() {
        String currentUid = PrefsStore.getUid(context);
        // An empty stored uid, or one that differs from the session's, clears all sync prefs and
        // then records the session's uid as current.
        if (TextUtils.isEmpty(currentUid) ||
                !currentUid.equals(getInstance().getSession().getUid())) {
            PrefsStore.clearSyncPrefs(context);
            PrefsStore.setUid(context, getInstance().getSession().getUid());
        }
    }

    /**
     * Clear the synced data of all registered tables
     */
    public void clearData() {
        SyncLog.warn(TAG, "clear application data !");
        List<SyncTable> tables = SyncTableRegistry.getInstance().getTables();
        for (SyncTable table : tables) {
            // The condition selects rows whose status column holds any of the four listed status
            // values, so rows with other values in that column are kept.
            String syncCondition = table.getSyncStatusColumn() + " in "
                    + SqlUtils.toSqlInList(Arrays.asList(
                    SyncStatus.DELETE.value(),
                    SyncStatus.UPDATE.value(),
                    SyncStatus.SYNC.value(),
                    SyncStatus.NEW.value()));
            context.getContentResolver().delete(Uri.parse(table.getUri()), syncCondition, null);
        }
        // Prefs are cleared after every table's rows are deleted.
        PrefsStore.clearSyncPrefs(context);
    }

    /**
     * set auto sync state, registering observers and the alarm when set true
     * @param on true or false
     */
    public void setAutoSync(boolean on) {
        SyncLog.warn(TAG, "set auto sync : " + on);
        // Passing false only stores the flag; observers and the alarm stay registered, but the
        // observer reads this flag and starts no timer.
        PrefsStore.setAutoSync(context, on);
        if (on) {
            SyncLog.warn(TAG, "register auto sync !");
            List<SyncTable> tables = SyncTableRegistry.getInstance().getTables();
            // Only tables registered by now are watched; `true` also delivers changes to URIs
            // below each table URI.
            for (SyncTable table : tables) {
                context.getContentResolver().registerContentObserver(
                        Uri.parse(table.getUri()), true, changeObserver);
            }
            // A new `AlarmWrapper` is created on every call with true, and the observer is
            // registered again for each table.
            alarm = new AlarmWrapper(context, "com.meizu.syncsdk");
            alarm.start();
            registerJobScheduler();
        }
    }

    /**
     * With a pending timer, further changes are ignored, so a sync runs one period after the first
     * change of a burst rather than once per change.
     */
    private ContentObserver changeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // start timer
            if (PrefsStore.isAutoSync(context) && timerTask == null) {
                timerTask = timerBuilder.build();
                alarm.startTimer(timerTask);
            }
        }
    };

    /**
     * sync listener
     */
    private class NoOpListener implements SyncListener {

        @Override
        public void onStart() {}

        @Override
        public void onMessage(String msg) {}

        @Override
        public void onError(SyncException... error) {}

        @Override
        public void onFinish() {}
    }

    /**
     * file callback listener
     */
    private class NullCallback implements FileCallback {
        /**
         * Returns null for every value and file, and `writeStream` leaves the stream unread.
         */
        @Override
        public String getItemValue(String table, SyncItem item) {
            return null;
        }

        @Override
        public String getValue(String key, String uuid) {
            return null;
        }

        @Override
        public void writeStream(String key, String uuid, InputStream in) throws IOException {

        }

        @Override
        public File getFile(String key, String uuid) throws IOException {
            return null;
        }
    }
}

/*
 * Runs as a scheduled job that, when started, spawns a thread to begin a sync through SyncManager.
 * The sync starts only if auto-sync is enabled in PrefsStore and the manager reports ready, and
 * true is passed as the second argument of startSync.
 */
package com.meizu.syncsdk.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.meizu.flyme.internet.log.ErrorLog;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.storage.PrefsStore;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SchedulerService extends JobService implements Runnable {

    private static final String TAG = SchedulerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //主线程
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(this).start();
        // The job is reported finished at once, without waiting for the thread and without asking
        // for a reschedule.
        jobFinished(params, false);
        return true;
    }

    @Override
    public void run() {
        try {
            if (PrefsStore.isAutoSync(SchedulerService.this)
                    && SyncManager.getInstance().isReady()) {
                SyncManager.getInstance().startSync(SchedulerService.this, true);
            }
        } catch (SyncException e) {
            // Only SyncException is caught here, so any other exception ends the thread uncaught.
            ErrorLog.log(TAG, "run()", e);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }
}

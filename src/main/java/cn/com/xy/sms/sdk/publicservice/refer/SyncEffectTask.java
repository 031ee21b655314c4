/*
 * Drives effect-info syncing through EffectInfoSyncManager. Construction registers a bus
 * subscriber, queues an immediate sync and starts a cleanup that runs after 5 seconds and then
 * every 7 days. Each sync asks the manager for the next delay and requeues itself. Bus events only
 * recompute that schedule, and a static lock keeps a sync and a reschedule from running at the
 * same time.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;

import cn.com.xy.sms.sdk.publicservice.command.EffectInfoSyncManager;

public class SyncEffectTask extends SilenceRunnable {
    private Handler taskHandler;
    private Handler periodicHandler;

    /**
     * Static, so syncs and reschedules are serialized across every instance.
     */
    private static final Object lock = new Object();

    public SyncEffectTask() {
        taskHandler = new Handler(Schedulers.dispatcher());
        periodicHandler = new Handler(Schedulers.dispatcher());
        EventBus.getDefault().register("SyncEffectTask", new Subscriber() {
            @Override
            public void onEvent(Event event) {
                Schedulers.io().execute(resyncTask);
            }
        });
        taskHandler.post(this);
        periodicHandler.postDelayed(periodicTask, 5000);
    }

    private void scheduleSync() {
        long delay = EffectInfoSyncManager.getInstance().getNextSyncDelay();
        // A delay of -1 ends the cycle: this task is not posted again until a bus event or a new
        // run calls scheduleSync.
        if (delay == -1) {
            taskHandler.removeCallbacks(null);
        } else {
            taskHandler.removeCallbacks(this);
            taskHandler.postDelayed(this, delay);
        }
    }

    private Runnable syncTask = new SilenceRunnable() {
        @Override
        public void execute() {
            synchronized (SyncEffectTask.lock) {
                EffectInfoSyncManager.getInstance().syncEffectInfo();
                scheduleSync();
            }
        }
    };

    private Runnable resyncTask = new SilenceRunnable() {
        @Override
        public void execute() {
            synchronized (SyncEffectTask.lock) {
                scheduleSync();
            }
        }
    };

    private Runnable effectTask = new SilenceRunnable() {
        @Override
        public void execute() {
            EffectInfoSyncManager.getInstance().deleteInvalidData();
        }
    };

    private Runnable periodicTask = new SilenceRunnable() {
        @Override
        public void execute() {
            Schedulers.io().execute(effectTask);
            // The cleanup itself runs on the io scheduler, while the handler only keeps the 7 day
            // cycle going.
            periodicHandler.postDelayed(periodicTask, 7 * 24 * 60 * 60 * 1000L);
        }
    };

    @Override
    public void execute() {
        // Each run is posted to the io scheduler, where syncTask syncs and then schedules the next
        // run.
        Schedulers.io().execute(syncTask);
    }
}

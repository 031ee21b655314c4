/*
 * Runs once on a private handler thread, then stops that thread. It looks up layout file ids that
 * have no status and passes them to a LayoutDownloader. schedule starts the thread on demand. Each
 * run ends by quitting the thread and clearing both fields, so the next schedule starts a new one.
 */
package cn.com.xy.sms.sdk.service.dispatch2;

import android.os.Handler;
import android.os.HandlerThread;

import cn.com.xy.sms.sdk.db.entity.LayoutRecordManager;

import java.util.List;

public final class FilePullTask implements Runnable {

    private HandlerThread thread = null;
    private Handler handler = null;

    /**
     * Lazily created singleton; the holder class is only initialised on the first call.
     */
    public static FilePullTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Also builds a new thread when only the handler is missing, so the two fields are always set
     * up together.
     */
    private synchronized HandlerThread ensureThread() {
        if (thread == null || handler == null) {
            thread = new HandlerThread("xy-dispatcher");
            thread.start();
        }
        return thread;
    }

    private synchronized Handler ensureHandler() {
        if (handler == null) {
            handler = new Handler(ensureThread().getLooper());
        }
        return handler;
    }

    /**
     * quitSafely lets messages that are already due finish; nulling both fields makes isStopped
     * true and forces a new thread on the next schedule.
     */
    private synchronized void quitThread() {
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        handler = null;
    }

    private void runNow() {
        schedule(0L);
    }

    /**
     * Safe to call after a run has finished, because ensureHandler recreates the thread when the
     * fields were cleared.
     */
    public final void schedule(long delay) {
        ensureHandler().postDelayed(this, delay);
    }

    public final synchronized boolean isStopped() {
        return thread == null || handler == null;
    }

    @Override
    public final void run() {
        try {
            List<String> fileIds = LayoutRecordManager.getInstance()
                    .queryNoStatusFileIds();
            // The network request is made only when at least one file id has no status.
            if (fileIds.size() > 0) {
                LayoutDownloader downLoader = LayoutDownloader.canUseNetwork();
                downLoader.requestFileIds(fileIds.toArray(new String[fileIds
                        .size()]));
            }

        } catch (Throwable e) {
            new StringBuilder("DvFilePullTask run error:").append(e.getMessage());
        } finally {
            // Runs on success and on failure, so the handler thread never outlives a single run.
            quitThread();
        }
    }

    /**
     * The JVM's class-initialisation guarantees give one INSTANCE without explicit locking.
     */
    static final class InstanceHolder {

        private static final FilePullTask INSTANCE = new FilePullTask();

        private InstanceHolder() {
        }
    }

}

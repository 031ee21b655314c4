/*
 * Runs doInBackground on a shared background HandlerThread, then posts the result to onPostExecute
 * on the main thread. All instances share one worker looper, so their tasks run one at a time in
 * posting order.
 */
package com.meizu.assistant.remote.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

public abstract class AsyncRunner<D> {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static HandlerThread workerThread;
    private static Handler workHandler;

    static {
        if (workerThread == null) {
            workerThread = new HandlerThread("AsyncRun");
            workerThread.start();
        }
    }

    private D result;
    private Runnable backgroundRunnable;
    private Runnable postResultRunnable;

    public AsyncRunner() {
    }

    public void execute() {
        // Created lazily; the static block has already started the thread, so its looper exists by
        // now.
        if (workHandler == null) {
            workHandler = new Handler(workerThread.getLooper());
        }
        this.backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    AsyncRunner.this.result = AsyncRunner.this.doInBackground();
                } catch (Exception e) {
                    Log.w("AsyncRun", "", e);
                }

                AsyncRunner.this.postResultRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AsyncRunner.this.onPostExecute(AsyncRunner.this.result);
                    }
                };
                mainHandler.post(AsyncRunner.this.postResultRunnable);
            }
        };
        workHandler.post(this.backgroundRunnable);
    }

    /**
     * Removes only steps still queued; a doInBackground that is already running still finishes and
     * posts its result.
     */
    public void cancel() {
        if (this.backgroundRunnable != null) {
            workHandler.removeCallbacks(this.backgroundRunnable);
            this.backgroundRunnable = null;
        }
        if (this.postResultRunnable != null) {
            mainHandler.removeCallbacks(this.postResultRunnable);
            this.postResultRunnable = null;
        }
        this.result = null;
    }

    protected abstract D doInBackground();

    protected abstract void onPostExecute(D result);
}

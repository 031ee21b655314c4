/*
 * Sends one value through observeOn(WorkerScheduler.appStart) and checks, from the test thread,
 * where and how the action ran. The action records its thread name and the result of
 * WorkerScheduler.isCurrent, then throws. The error action records what it received and releases a
 * latch. The latch is counted down only in the error action, so if the thrown exception never
 * reached it the await times out and the first assert fails.
 */
package com.meizu.assistant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action1;

/**
 * The app's own Rx chain form (Observable.just(x).observeOn(scheduler).subscribe(action, error), as AssistantApp starts its
 * tasks) on the real RxJava: the action runs on the named WorkerScheduler thread, and an error the
 * action throws reaches the error action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkerSchedulerTest {

    @Test
    public void actionRunsOnNamedWorkerAndItsErrorReachesErrorAction() throws Exception {
        // AtomicReferences carry the values from the worker thread to the test thread. Each set
        // happens before countDown, so the values can be seen once await returns.
        final AtomicReference<String> thread = new AtomicReference<>();
        final AtomicReference<Boolean> current = new AtomicReference<>();
        final AtomicReference<Throwable> received = new AtomicReference<>();
        final RuntimeException thrown = new RuntimeException("task failed");
        final CountDownLatch done = new CountDownLatch(1);

        Observable.just("app").observeOn(WorkerScheduler.appStart).subscribe(new Action1<String>() {
            public void call(String value) {
                thread.set(Thread.currentThread().getName());
                current.set(WorkerScheduler.isCurrent(WorkerScheduler.appStart));
                // Throwing from the action sends the exception to the error action given to
                // subscribe.
                throw thrown;
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                received.set(throwable);
                done.countDown();
            }
        });

        assertTrue(done.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
        // The thread name is the assert message, so a failure shows which thread ran the action.
        assertTrue(thread.get(), thread.get().startsWith("ass_app_start-"));
        assertEquals(Boolean.TRUE, current.get());
        // assertSame requires the very exception that was thrown, not a wrapper around it.
        assertSame(thrown, received.get());
    }
}

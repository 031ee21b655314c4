/*
 * Builds the app's fixed set of RxJava schedulers at class load and records each one in an array,
 * at a slot number taken from a shared counter. Each scheduler is backed by a single-thread pool,
 * a cached pool, a new-thread scheduler or a looper. Threads created for a scheduler carry its
 * slot number, which lets current() map the calling thread back to its scheduler. initialize()
 * additionally routes RxJava's computation, io and newThread schedulers to io and newThread.
 */
package com.meizu.assistant.tools;

import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.schedulers.CachedThreadScheduler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * 后台任务管理器调度器
 *
 */
public class WorkerScheduler {

    /**
     * Slots are handed out from 1 by incrementAndGet, so slot 0 of the array is never filled.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(0);

    // 按线程下标记录对应的调度器
    private static final Scheduler[] schedulers = new Scheduler[11];

    /**
     * 注意初始化的顺序
     */
    public static final Scheduler single = createSingleThreadScheduler("ass_single", 5);
    /**
     * In declaration order the slots are single 1, singleQuick 2, appStart 3, cards 4, mainThread
     * 5, io 6, newThread 7, settingKeySync 8 and smartRemind 9, and the looper scheduler takes 10
     * when it is first requested. Index 10 is the last index of the 11-slot array. threadCounter
     * and schedulers must be declared above these fields, or they would still be null here.
     */
    public static final Scheduler singleQuick = createSingleThreadScheduler("ass_single_quick", 9);
    public static final Scheduler appStart = createSingleThreadScheduler("ass_app_start", 5);
    public static final Scheduler cards = createSingleThreadScheduler("ass_cards", 8);
    public static final Scheduler mainThread = createMainThreadScheduler();
    public static final Scheduler io = createIoScheduler("ass_io", 5);
    public static final Scheduler newThread = createNewThreadScheduler("ass_new", 5);
    public static final Scheduler settingKeySync = createSingleThreadScheduler("setting_key_sync", 1);
    public static final Scheduler smartRemind = createSingleThreadScheduler("smart_remind", 5);

    /**
     * 带有 looper 队列的单一线程，任务需要进行队列的时候可以使用
     * 例如消息轮询机制
     */
    public static class LooperSchedulerHolder {

        /**
         * 获取 looper 调度器
         */
        public static Scheduler getScheduler() {
            // The holder class is initialized on the first call, so the looper thread is created
            // and started only then.
            return LazyLooperHolder.scheduler;
        }

        private static class LazyLooperHolder {
            private static Scheduler scheduler = createLooperScheduler("ass_looper");
        }
    }

    public static void initialize() {
        try {
            // Registers io for computation and io work and newThread for new threads. A failure is only logged.
            RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
                @Override
                public Scheduler getComputationScheduler() {
                    // Computation work is sent to the io cached pool as well, so RxJava's own
                    // computation scheduler is not used.
                    return io;
                }

                @Override
                public Scheduler getIOScheduler() {
                    return io;
                }

                @Override
                public Scheduler getNewThreadScheduler() {
                    return newThread;
                }
            });
        } catch (Exception e) {
            Log.w("WorkerScheduler", "initialize:" + e.getMessage());
        }
    }

    private static Scheduler createSingleThreadScheduler(String name, int qos) {
        final int index = threadCounter.incrementAndGet();
        // Core and maximum size are both 1 with an unbounded queue, so tasks run one at a time in
        // submission order on a thread that is kept alive.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(name, index, qos));
        Scheduler scheduler = Schedulers.from(executor);
        schedulers[index] = scheduler;
        return scheduler;
    }

    private static Scheduler createIoScheduler(String name, int qos) {
        final int index = threadCounter.incrementAndGet();
        // CachedThreadScheduler reuses idle threads and creates more on demand, all through the
        // factory, so each thread carries this scheduler's slot.
        CachedThreadScheduler scheduler = new CachedThreadScheduler(
                new PriorityThreadFactory(name, index, qos));
        schedulers[index] = scheduler;
        return scheduler;
    }

    private static Scheduler createNewThreadScheduler(String name, int qos) {
        final int index = threadCounter.incrementAndGet();
        Scheduler scheduler = RxJavaSchedulersHook.createNewThreadScheduler(new PriorityThreadFactory(name, index, qos));
        schedulers[index] = scheduler;
        return scheduler;
    }

    private static Scheduler createLooperScheduler(String name) {
        final int index = threadCounter.incrementAndGet();
        HandlerThread thread = new NamedHandlerThread(name, index);
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        thread.start();
        Scheduler scheduler = AndroidSchedulers.from(thread.getLooper());
        schedulers[index] = scheduler;
        return scheduler;
    }

    private static Scheduler createMainThreadScheduler() {
        final int index = threadCounter.incrementAndGet();
        // The main thread is not a ThreadIdentity, so current() finds this scheduler by comparing
        // loopers rather than by slot.
        Scheduler scheduler = AndroidSchedulers.from(Looper.getMainLooper());
        schedulers[index] = scheduler;
        return scheduler;
    }

    /**
     * 当前线程所使用的调度器
     */
    public static Scheduler current() {
        Thread currentThread = Thread.currentThread();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return mainThread;
        } else if (currentThread instanceof ThreadIdentity) {
            int index = ((ThreadIdentity) currentThread).getIndex();
            if (index >= 0 && index < schedulers.length) {
                return schedulers[index];
            }
        }
        // Reached for any thread that is neither on the main looper nor created by this class.
        return null;
    }

    /**
     * 是否当前所使用的调度器
     */
    public static boolean isCurrent(Scheduler scheduler) {
        // True only when called from a thread owned by that very scheduler; null never matches,
        // even when current() returns null.
        return scheduler != null && scheduler == current();
    }

    private interface ThreadIdentity {
        public int getIndex();
    }

    private static class PriorityThread extends Thread implements ThreadIdentity {
        private boolean started;
        private final int index;
        private final int priority;

        PriorityThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize, int index, int priority) {
            super(group, runnable, threadName, stackSize);
            this.index = index;
            this.priority = priority;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void run() {
            // Any Exception escaping the wrapped runnable is printed here instead of reaching the
            // uncaught-exception handler; Errors still propagate.
            try {
                // 当线程启动时设置优先级
                if (!started) {
                    started = true;
                    if (priority != 5) {
                        // Maps the 1 to 10 priority to a Linux nice value: 9 gives -16, 8 gives
                        // -12 and 1 gives 16, while 5 is left at the default.
                        android.os.Process.setThreadPriority(20 - 4 * priority);
                    }
                }
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class NamedHandlerThread extends HandlerThread implements ThreadIdentity {
        private final int index;

        NamedHandlerThread(String name, int index) {
            super(name);
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int index;
        private final int priority;

        PriorityThreadFactory(String name, int index, int priority) {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = name + "-";
            this.index = index;
            this.priority = priority;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Names count up from 1 per factory, for example ass_io-1 and ass_io-2; a stack size
            // of 0 leaves the default.
            Thread t = new PriorityThread(group, r, namePrefix + threadNumber.getAndIncrement(), 0, index, priority);
            // Sets the Java priority as well as the nice value applied in run, and daemon status
            // keeps these threads from blocking process exit.
            if (priority != 5) {
                t.setPriority(priority);
            }
            t.setDaemon(true);
            return t;
        }
    }
}

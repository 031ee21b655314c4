/*
 * Stand-in for the obfuscated name of rx.plugins.RxJavaSchedulersHook (RxJava 1.3.8): a(), b() and
 * c() are the computation, io and new-thread schedulers (null keeps RxJava's own), static
 * c(ThreadFactory) is createNewThreadScheduler.
 */
package rx.e;

import java.util.concurrent.ThreadFactory;

import rx.Scheduler;
import rx.f_2;
import rx.plugins.RxJavaSchedulersHook;

public class g extends RxJavaSchedulersHook {

    public static f_2 c(ThreadFactory threadFactory) {
        return new f_2(createNewThreadScheduler(threadFactory));
    }

    public f_2 a() {
        return null;
    }

    public f_2 b() {
        return null;
    }

    public f_2 c() {
        return null;
    }

    @Override
    public Scheduler getComputationScheduler() {
        return a();
    }

    @Override
    public Scheduler getIOScheduler() {
        return b();
    }

    @Override
    public Scheduler getNewThreadScheduler() {
        return c();
    }
}

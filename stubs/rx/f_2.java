/*
 * Stand-in for the obfuscated name of rx.Scheduler (RxJava 1.3.8): a Scheduler that hands its work
 * to the real scheduler it wraps.
 */
package rx;

public class f_2 extends Scheduler {
    private final Scheduler scheduler;

    public f_2(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }

    @Override
    public long now() {
        return scheduler.now();
    }
}

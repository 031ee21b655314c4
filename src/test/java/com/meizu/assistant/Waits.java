/*
 * Holds the single upper bound, in milliseconds, that every polling loop and latch wait in these
 * tests shares.
 */
package com.meizu.assistant;

/**
 * The one bound for the tests' waits on work the app does on its own threads: long enough for a slow, busy
 * machine. A wait leaves as soon as its condition holds, e.g.
 * {@code for (int i = 0; i < Waits.LIMIT_MS / 100 && !cond; i++) Thread.sleep(100);}
 * or {@code latch.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS)}.
 */
public final class Waits {
    public static final int LIMIT_MS = 60_000;

    private Waits() {
    }
}

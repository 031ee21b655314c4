package com.melvarex.x.cache;

/**
 * Text helpers for the collectors' logs.
 */
public class StringUtil {

    /**
     * The calling thread's stack, one frame a line: at most maxLines frames, after skipping the
     * first skip frames (the helper and its callers inside the collector).
     */
    public static String buildLog(int maxLines, int skip) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = skip; i < trace.length && i < skip + maxLines; i++) {
            sb.append(trace[i]).append('\n');
        }
        return sb.toString();
    }
}

/*
 * Offers one static report call taking a key and an action; calling it has no effect.
 */
package com.meizu.assistant.remote.util;

public class Reporter {
    public static void report(String key, String action) {
    }
}

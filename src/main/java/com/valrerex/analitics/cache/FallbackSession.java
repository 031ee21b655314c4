/*
 * Lazily created process-wide instance; the class lock ensures that concurrent first calls still
 * get one object, and the instance holds no state of its own.
 */
package com.valrerex.analitics.cache;

/**
 * Session keeping for systems without activity lifecycle callbacks (before API 14): the session
 * simply lasts as long as the process.
 */
public class FallbackSession {

    private static FallbackSession instance;

    public static synchronized FallbackSession getInstance() {
        if (instance == null) {
            instance = new FallbackSession();
        }
        return instance;
    }
}

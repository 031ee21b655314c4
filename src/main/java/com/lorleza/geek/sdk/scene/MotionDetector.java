/*
 * Holds process-wide motion flags: enabled and logEnabled start true, active starts false.
 */
package com.lorleza.geek.sdk.scene;

/**
 * 运动检测的开关，以及是否输出日志
 */
public final class MotionDetector {
    private static volatile MotionDetector instance;
    public volatile boolean enabled = true;
    public volatile boolean active;
    public volatile boolean logEnabled = true;

    private MotionDetector() {
    }

    public static MotionDetector getInstance() {
        if (instance == null) {
            synchronized (MotionDetector.class) {
                if (instance == null) {
                    instance = new MotionDetector();
                }
            }
        }
        return instance;
    }

    public static synchronized void release() {
        // The instance is kept; only active is cleared, so enabled and logEnabled keep their
        // values.
        if (instance != null) {
            instance.active = false;
        }
    }
}

/*
 * Singleton that forwards scene-recognition messages unchanged to DebugLogBuffer.
 */
package com.lorleza.geek.sdk.scene;

import com.lorleza.geek.sdk.util.DebugLogBuffer;

/**
 * 场景识别过程的日志
 */
public final class SceneLogger {
    private static final SceneLogger INSTANCE = new SceneLogger();

    private SceneLogger() {
    }

    public static SceneLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        DebugLogBuffer.log(message);
    }
}

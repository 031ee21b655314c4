/*
 * A single eagerly created instance that keeps the Application passed to init.
 */
package com.meizu.assistant.service.base;

import android.app.Application;

/**
 * Holds the application for picking the jump URL of a foreground activity (see AppJumpRule).
 */
public final class ActivityInfoPicker {
    private static final ActivityInfoPicker INSTANCE = new ActivityInfoPicker();
    private Application application;

    private ActivityInfoPicker() {
    }

    public static ActivityInfoPicker getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces the application held before.
     */
    public void init(Application app) {
        application = app;
    }
}

/*
 * Calls the ServiceLocator getters for the booking, reminder, quick action and notification
 * managers only for the side effect of creating each one; the returned values are ignored.
 */
package com.meizu.assistant.service.base;

import android.app.Application;

import com.meizu.assistant.api.ServiceLocator;

/**
 * Creates the base services behind ServiceLocator once the privacy dialog is accepted, so that
 * their receivers and listeners run from then on.
 */
public final class BaseServiceInitializer {
    private BaseServiceInitializer() {
    }

    public static void init(Application app) {
        ServiceLocator.getBookingManager();
        ServiceLocator.getReminderManager();
        ServiceLocator.getQuickActionManager();
        ServiceLocator.getNotificationManager();
    }
}

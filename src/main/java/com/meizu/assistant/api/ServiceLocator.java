/*
 * Holds one process-wide locator and resolves manager objects by their class through it. Each
 * static getter passes a class token to findService, which calls the installed instance's
 * getService and casts the result. setInstance must run before any getter that goes through
 * findService.
 */
package com.meizu.assistant.api;

import com.meizu.assistant.api.manager.AddressTipService;
import com.meizu.assistant.api.manager.CityLocationManager;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.QuickActionManager;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.api.settings.TimeEventTrigger;

public abstract class ServiceLocator {
    /**
     * Stays null until setInstance runs, and findService then throws a NullPointerException.
     */
    private static ServiceLocator instance;

    public static void setInstance(ServiceLocator serviceLocator) {
        ServiceLocator.instance = serviceLocator;
    }

    public static ServiceLocator getInstance() {
        return ServiceLocator.instance;
    }

    public abstract Object getService(Class cls);

    /**
     * Unchecked cast, so an object of the wrong type fails with a ClassCastException only in the
     * typed getter that returns it.
     */
    private static <T> T findService(Class<T> cls) {
        return (T) getInstance().getService(cls);
    }

    public static AddressTipService getCoreManager() {
        return findService(AddressTipService.class);
    }

    public static SettingManager getDataService() {
        return findService(SettingManager.class);
    }

    public static TimeEventTrigger getMessageService() {
        return findService(TimeEventTrigger.class);
    }

    public static SwitchManager getBookingManager() {
        return findService(SwitchManager.class);
    }

    public static LocalDataManager getReminderManager() {
        return findService(LocalDataManager.class);
    }

    public static QuickActionManager getQuickActionManager() {
        return findService(QuickActionManager.class);
    }

    /**
     * Skips getService and reads CityLocationManager's own singleton, so it works without an
     * installed locator.
     */
    public static CityLocationManager getCityLocationManager() {
        return CityLocationManager.getInstance();
    }

    public static SuggestionManager getNotificationManager() {
        return findService(SuggestionManager.class);
    }
}

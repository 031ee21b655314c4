/*
 * Maps API interface classes to implementations that are created lazily and bound to the
 * Application. getInstance builds the single provider under the class lock; later calls return the
 * same provider and ignore their argument. getService picks a branch by exact Class identity,
 * locks on that interface's Class object, and creates the implementation on first request, so
 * concurrent callers for one interface share one object. Any other class, including a subclass or
 * an implementation class, gets null.
 */
package com.meizu.assistant.service;

import android.annotation.SuppressLint;
import android.app.Application;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.AddressTipService;
import com.meizu.assistant.api.manager.QuickActionManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.api.settings.TimeEventTrigger;
import com.meizu.assistant.service.base.BaseServiceImpl;
import com.meizu.assistant.service.base.NetworkManagerImpl;
import com.meizu.assistant.service.base.OneMindManagerImpl;
import com.meizu.assistant.service.base.PkgMonitorImpl;
import com.meizu.assistant.service.base.QuickActionManagerImpl;

public final class AssistantServiceProvider extends ServiceLocator {
    /**
     * The static instance keeps the Application for the life of the process; the suppression
     * silences lint's warning about a static field that holds a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AssistantServiceProvider instance;
    private final Application application;
    private SettingManager dataManager;
    private BaseServiceImpl baseServiceImpl;
    private NetworkManagerImpl cardManagerImpl;
    private OneMindManagerImpl actionManagerImpl;
    private TimeEventTrigger networkManager;
    private QuickActionManagerImpl quickActionManagerImpl;
    private PkgMonitorImpl pkgMonitorImpl;

    public static synchronized AssistantServiceProvider getInstance(Application application) {
        if (instance == null) {
            instance = new AssistantServiceProvider(application);
        }
        return instance;
    }

    private AssistantServiceProvider(Application app) {
        application = app;
    }

    @Override
    public Object getService(Class clazz) {
        // The == check means only the exact interface Class matches.
        if (clazz == AddressTipService.class) {
            synchronized (AddressTipService.class) {
                if (baseServiceImpl == null) {
                    baseServiceImpl = new BaseServiceImpl(application);
                }
                return baseServiceImpl;
            }
        } else if (clazz == SettingManager.class) {
            synchronized (SettingManager.class) {
                if (dataManager == null) {
                    // SettingManager comes from its own factory and is then cached in this field.
                    dataManager = SettingManager.getInstance(application);
                }
                return dataManager;
            }
        } else if (clazz == TimeEventTrigger.class) {
            synchronized (TimeEventTrigger.class) {
                // The field named networkManager holds the TimeEventTrigger.
                if (networkManager == null) {
                    networkManager = new TimeEventTrigger(application);
                }
                return networkManager;
            }
        } else if (clazz == SwitchManager.class) {
            synchronized (SwitchManager.class) {
                // SwitchManager requests are served by a NetworkManagerImpl.
                if (cardManagerImpl == null) {
                    cardManagerImpl = new NetworkManagerImpl(application);
                }
                return cardManagerImpl;
            }
        } else if (clazz == LocalDataManager.class) {
            synchronized (LocalDataManager.class) {
                if (actionManagerImpl == null) {
                    // LocalDataManager requests are served by a OneMindManagerImpl.
                    actionManagerImpl = new OneMindManagerImpl(application);
                }
                return actionManagerImpl;
            }
        } else if (clazz == QuickActionManager.class) {
            synchronized (QuickActionManager.class) {
                if (quickActionManagerImpl == null) {
                    quickActionManagerImpl = new QuickActionManagerImpl(application);
                }
                return quickActionManagerImpl;
            }
        } else if (clazz == SuggestionManager.class) {
            synchronized (SuggestionManager.class) {
                if (pkgMonitorImpl == null) {
                    // SuggestionManager requests are served by a PkgMonitorImpl.
                    pkgMonitorImpl = new PkgMonitorImpl(application);
                }
                return pkgMonitorImpl;
            }
        } else {
            // Unsupported types return null, so callers must check the result before using it.
            return null;
        }
    }
}

/*
 * Binds clients to a Service class named by the intent's CLASS_NAME extra. The class is loaded
 * through AdManager's class loader, created and given a plugin context. The binder it returns from
 * onBind is handed back as this service's own. Failures go to AdManager.handleException and yield
 * a null binder.
 */
package com.meizu.advertise.services;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

public class ProxyService extends Service {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AdLog.log("onBind: " + intent);
        try {
            Service delegateService = Class.forName(intent.getStringExtra("CLASS_NAME"), false, AdManager.getClassLoader()).asSubclass(Service.class).newInstance();
            Reflect.getClassHandle(ContextWrapper.class).getMethod("attachBaseContext", Context.class).invoke(delegateService, AdManager.newPluginContext(this));
            // Only onBind is forwarded; the delegate gets no onCreate call from this class.
            return delegateService.onBind(intent);
        } catch (Exception e) {
            AdManager.handleException(e);
            return null;
        }
    }
}

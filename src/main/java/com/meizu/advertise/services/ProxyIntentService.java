/*
 * Runs an IntentService class named in the incoming intent on this service's worker thread. The
 * class is loaded through the AdManager class loader and built with its no-argument constructor.
 * It is then given a plugin context from AdManager, and its protected onHandleIntent is called
 * reflectively with the same intent. Any failure along that chain is only logged.
 */
package com.meizu.advertise.services;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

public class ProxyIntentService extends IntentService {
    public static boolean debugEnabled;

    public ProxyIntentService() {
        super("ProxyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives a null name, which makes Class.forName throw, so the call lands in
        // the catch below.
        String className = intent.getStringExtra("DELEGATE_CLASS_NAME");
        if (debugEnabled) {
            AdLog.log("ProxyIntentService onHandleIntent, class name: " + className);
        }
        try {
            Object delegate = Class.forName(className, false, AdManager.getClassLoader()).asSubclass(IntentService.class).getConstructor(new Class[0]).newInstance();
            // The delegate is never started by the system, so its base context is attached by hand
            // before onHandleIntent runs; without it the delegate's Context calls would have no
            // base to forward to.
            Reflect.getClassHandle(ContextWrapper.class).getMethod("attachBaseContext", Context.class).invoke(delegate, AdManager.newPluginContext(this));
            Reflect.getClassHandle(IntentService.class).getMethod("onHandleIntent", Intent.class).invoke(delegate, intent);
        } catch (Exception e) {
            AdLog.log("onHandleIntent exception", e);
        }
    }
}

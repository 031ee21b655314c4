/*
 * Implements the host's ad-loading interface by calling the plug-in's loader through reflection
 * and converting each plug-in object it returns into host AdData. loadAds is synchronous and
 * returns an empty array when the loader is absent or the call fails. requestAd builds a plug-in
 * slot from the host parameters and passes in a dynamic proxy of the plug-in callback interface,
 * and that proxy forwards to the host callback.
 */
package com.meizu.advertise.drawable;

import android.os.SystemClock;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdLoader;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdReportCallback;
import com.meizu.advertise.api.AdResponse;
import com.meizu.advertise.api.AdSlotContainer;
import com.meizu.advertise.api.AdSlotParams;
import com.meizu.reflection.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * The host's AdLoader: forwards to the plug-in's AdDataLoader and wraps its ads as AdData.
 * requestTimes keeps the start time of each reported request (by report id) for the plug-in's
 * "data_load" statistics.
 */
public class AdDataLoaderProxy implements AdLoader {
    /**
     * Writes from the callback proxy lock this map itself, so other code that touches it should
     * lock the same object.
     */
    public final HashMap<String, Long> requestTimes = new HashMap<>();

    @Override
    public AdData[] loadAds(String[] codeIds, long timeout) {
        Object loader = AdManager.PluginProxy.getAdDataLoader2();
        if (loader == null) {
            return new AdData[0];
        }
        try {
            Object[] datas = (Object[]) Reflect.getClassHandle(loader)
                    .getMethod("loadAds", String[].class, long.class)
                    .invoke(loader, codeIds, timeout);
            return wrap(datas);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new AdData[0];
    }

    @Override
    public AdResponse requestAd(AdSlotParams slotParams, final AdReportCallback adReportCallback) {
        // The time is taken before any plug-in work, so the recorded time includes building the
        // slot. elapsedRealtime ignores changes to the wall clock.
        final long startTime = SystemClock.elapsedRealtime();
        Object loader = AdManager.PluginProxy.getAdDataLoader2();
        if (loader == null) {
            // The host callback still gets an empty item list, so even without a loader the caller
            // receives a setItems call.
            adReportCallback.setItems(new AdData[0]);
            return new AdResponse(null);
        }
        try {
            AdSlotContainer.ReflectAdSlot slot = AdSlotContainer.ReflectAdSlot.create();
            slot.setCodeId(slotParams.getCodeId());
            slot.setTimeout(slotParams.getTimeout());
            slot.setTopics(slotParams.getTopics());
            slot.setTypeInfos(slotParams.getTypeInfos());
            slot.setAdType(slotParams.getAdType());
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> callbackClass = Reflect.getClassHandle(classLoader,
                    "com.meizu.advertise.plugin.data.AdReportCallback").getHandledClass();
            // The proxy is defined in the plug-in's class loader because the plug-in's requestAd
            // signature names that loader's AdReportCallback class. Methods other than the three
            // handled here return null.
            Object callback = Proxy.newProxyInstance(classLoader, new Class<?>[]{callbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    switch (method.getName()) {
                        case "setReportId":
                            synchronized (requestTimes) {
                                requestTimes.put((String) args[0], startTime);
                            }
                            adReportCallback.setReportId((String) args[0]);
                            break;
                        case "setItems":
                            // Items arrive as plug-in objects and are wrapped one by one. A null
                            // array becomes an empty one.
                            adReportCallback.setItems(wrap((Object[]) args[0]));
                            break;
                        case "setDuration":
                            adReportCallback.setDuration((Long) args[0]);
                            break;
                        default:
                            break;
                    }
                    return null;
                }
            });
            Object request = Reflect.getClassHandle(loader)
                    .getMethod("requestAd", AdSlotContainer.ReflectAdSlot.getSlotClass(), callbackClass)
                    .invoke(loader, slot.getSlotObject(), callback);
            return new AdResponse(request);
        } catch (Exception e) {
            AdManager.handleException(e);
            // On failure the host callback receives an empty list and the response wraps null, so
            // its cancel does nothing.
            adReportCallback.setItems(new AdData[0]);
        }
        return new AdResponse(null);
    }

    /**
     * Keeps order and length: for example, three plug-in objects give a three-element AdData
     * array.
     */
    private static AdData[] wrap(Object[] datas) {
        if (datas == null) {
            return new AdData[0];
        }
        AdData[] result = new AdData[datas.length];
        for (int i = 0; i < datas.length; i++) {
            result[i] = AdData.PluginAdData.wrap(datas[i]);
        }
        return result;
    }
}

/*
 * Holds the plug-in's request object and cancels it by calling its no-argument cancel method
 * through reflection. A null request, as returned after a failed load, makes cancel do nothing.
 * Reflection failures go to AdManager.handleException.
 */
package com.meizu.advertise.api;

import com.meizu.reflection.Reflect;

/**
 * A running ad request of the plug-in; cancel() stops it.
 */
public class AdResponse {
    private final Object pluginRequest;

    public AdResponse(Object pluginRequest) {
        this.pluginRequest = pluginRequest;
    }

    public void cancel() {
        if (pluginRequest == null) {
            return;
        }
        try {
            Reflect.getClassHandle(pluginRequest).getMethod("cancel").invoke(pluginRequest);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}

/*
 * Holds the class loader chosen for one plug-in. It also hands out context wrappers whose
 * getClassLoader returns that loader, so lookups that go through the context's class loader reach
 * plug-in classes. All other context calls go to the wrapped context.
 */
package com.meizu.advertise.loader;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A loaded plug-in: the class loader of its code and contexts that load through it.
 */
public class PluginInstance {
    private final ClassLoader classLoader;

    PluginInstance(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Context createPluginContext(Context context) {
        return new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }
        };
    }
}

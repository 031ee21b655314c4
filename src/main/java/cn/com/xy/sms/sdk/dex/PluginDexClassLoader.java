/*
 * A DexClassLoader subclass whose constructor and loadClass both hand straight to the superclass,
 * so classes load by DexClassLoader's usual delegation from the given dex path, optimized
 * directory and library search path.
 */
package cn.com.xy.sms.sdk.dex;

import dalvik.system.DexClassLoader;

public final class PluginDexClassLoader extends DexClassLoader {

    public PluginDexClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    public final Class<?> loadClass(String className) throws ClassNotFoundException {
        return super.loadClass(className);
    }
}

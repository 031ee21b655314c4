/*
 * Loads plug-ins and keeps one PluginInstance per package name in a static map that later lookups
 * read. load first looks for an APK: an updated file, or else the bundled asset copied into
 * private storage. It builds a DexClassLoader over that APK with the host loader as parent.
 * Without an APK it falls back to the host's own loader when a resource path for the package
 * exists. Lookups for a package that never loaded throw ClassNotFoundException.
 */
package com.meizu.advertise.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.meizu.advertise.log.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads plug-ins: the plug-in APK shipped in the host's assets (or a newer one its updater
 * fetched) is copied to the host's private storage and loaded with a class loader over the
 * host's. A host that carries the plug-in's package in its own code uses that code instead.
 * Without either the plug-in is not loaded (null).
 */
public class PluginLoader {
    private static final String PREFS = "advertise_plugin_loader";
    /**
     * The class lock guards this map. Every method that touches it is synchronized or is called
     * only from one that is.
     */
    private static final Map<String, PluginInstance> instances = new HashMap<>();

    public static synchronized PluginInstance load(Context context, PluginConfig config) {
        String packageName = config.getPackageName();
        ClassLoader classLoader = null;
        File apk = installApk(context, config);
        if (apk != null) {
            // Optimized dex goes to a private directory for each package. Because of parent
            // delegation, classes present in both the host and the plug-in resolve from the host
            // loader first.
            File dexDir = context.getDir("plugin_dex_" + packageName, Context.MODE_PRIVATE);
            classLoader = new DexClassLoader(apk.getPath(), dexDir.getPath(), null, context.getClassLoader());
        } else if (context.getClassLoader().getResource(packageName.replace('.', '/')) != null) {
            classLoader = context.getClassLoader();
        }
        if (classLoader == null) {
            AdLog.w("plugin not found: " + packageName);
            return null;
        }
        PluginInstance instance = new PluginInstance(classLoader);
        // Loading the same package again replaces the earlier instance in the map.
        instances.put(packageName, instance);
        // The check starts only after the instance is stored, and a fetched file affects only a
        // later load.
        if (config.isCheckUpdate() && config.getUpdater() != null) {
            checkUpdate(context, config);
        }
        return instance;
    }

    /**
     * True once for each new host version: the plug-in loaded before was built for another host.
     */
    public static boolean isVersionChanged(Context context, String hostVersion) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String last = prefs.getString("host_version", null);
        if (hostVersion.equals(last)) {
            return false;
        }
        prefs.edit().putString("host_version", hostVersion).apply();
        return true;
    }

    public static synchronized ClassLoader getClassLoader(String packageName) throws Exception {
        return getInstance(packageName).getClassLoader();
    }

    public static synchronized Context createPluginContext(Context context, String packageName) throws Exception {
        return getInstance(packageName).createPluginContext(context);
    }

    public static void handleException(Context context, Exception e, String packageName) {
        AdLog.w("plugin " + packageName + " failed: " + e);
    }

    private static PluginInstance getInstance(String packageName) throws Exception {
        PluginInstance instance = instances.get(packageName);
        if (instance == null) {
            throw new ClassNotFoundException("plugin not loaded: " + packageName);
        }
        return instance;
    }

    /**
     * The plug-in's APK in private storage: an updated one if present, else the asset copied
     * there (again whenever the asset's version code changes); null without either.
     */
    private static File installApk(Context context, PluginConfig config) {
        // No version check applies to the updated file. The stored version is written only after a
        // complete copy, so a copy that fails or is cut short is redone on the next call.
        File dir = context.getDir("plugins", Context.MODE_PRIVATE);
        File updated = new File(dir, config.getPackageName() + ".update.apk");
        if (updated.exists()) {
            return updated;
        }
        File apk = new File(dir, config.getAssetFileName());
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String versionKey = "asset_version_" + config.getPackageName();
        // For example, a stored 3 with a config of 4 copies again, while 4 and 4 reuse the
        // existing file.
        if (apk.exists() && prefs.getInt(versionKey, 0) == config.getVersionCode()) {
            return apk;
        }
        try (InputStream in = context.getAssets().open(config.getAssetFileName());
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partial file is removed and null makes load try the host's own code instead.
            apk.delete();
            return null;
        }
        prefs.edit().putInt(versionKey, config.getVersionCode()).apply();
        return apk;
    }

    /**
     * Asks the updater for a newer APK in the background; it is used from the next load on.
     */
    private static void checkUpdate(final Context context, final PluginConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result means there is no update and nothing is moved.
                File file = config.getUpdater().fetchUpdate(config.getPackageName(), config.getVersionName(), Build.VERSION.SDK_INT);
                if (file != null) {
                    File dir = context.getDir("plugins", Context.MODE_PRIVATE);
                    // renameTo moves the file to the name installApk checks first. The move can
                    // fail, for example across filesystems, and the file then stays where it was.
                    if (!file.renameTo(new File(dir, config.getPackageName() + ".update.apk"))) {
                        AdLog.w("plugin update not kept: " + file);
                    }
                }
            }
        }, "plugin-update").start();
    }
}

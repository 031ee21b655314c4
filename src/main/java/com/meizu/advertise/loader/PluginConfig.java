/*
 * Mutable settings that PluginLoader reads. The package name keys the loaded instance and the
 * storage paths, and the asset name names the bundled APK and its private copy. The version code
 * decides when that copy is refreshed. The updater runs only when checkUpdate is set.
 */
package com.meizu.advertise.loader;

import com.meizu.advertise.update.PluginUpdateFetcher;

/**
 * How to load one plug-in: its package, version, the asset holding its APK, and its updater.
 */
public class PluginConfig {
    private String packageName;
    private String versionName;
    /**
     * Compared with the version code stored for the copied asset. A different value forces a fresh
     * copy from assets.
     */
    private int versionCode;
    private String hostVersion;
    private String assetFileName;
    private boolean debuggable;
    private boolean checkUpdate;
    /**
     * Used only when checkUpdate is true. It receives the package name, the version name and the
     * device SDK level.
     */
    private PluginUpdateFetcher updater;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    public String getAssetFileName() {
        return assetFileName;
    }

    public void setAssetFileName(String assetFileName) {
        this.assetFileName = assetFileName;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean isCheckUpdate() {
        return checkUpdate;
    }

    public void setCheckUpdate(boolean checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    public PluginUpdateFetcher getUpdater() {
        return updater;
    }

    public void setUpdater(PluginUpdateFetcher updater) {
        this.updater = updater;
    }
}

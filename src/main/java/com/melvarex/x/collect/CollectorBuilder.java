/*
 * Gathers collection switches in one CollectConfig through chained setters and hands that config,
 * with the context, to a new DeviceCollector on build.
 */
package com.melvarex.x.collect;

import android.content.Context;

/**
 * Collector建造者
 */
public class CollectorBuilder {
    private Context context;
    private CollectConfig config;

    public CollectorBuilder(Context context) {
        this.context = context;
        this.config = new CollectConfig();
    }

    /**
     * The collector keeps this same config object, so switches changed after build also change
     * what that collector gathers on its next collect call.
     */
    public DeviceCollector build() {
        return new DeviceCollector(this.context, this.config);
    }

    /**
     * Each setter returns this so calls can be chained before build.
     */
    public CollectorBuilder setCollectInstalledApps(boolean b) {
        config.collectInstalledApps = b;
        return this;
    }

    public CollectorBuilder setCollectDeviceInfo(boolean b) {
        config.collectDeviceInfo = b;
        return this;
    }

    public CollectorBuilder setCollectCellInfo(boolean b) {
        config.collectCellInfo = b;
        return this;
    }

    public CollectorBuilder setCollectWifiList(boolean b) {
        config.collectWifiList = b;
        return this;
    }

    public CollectorBuilder setCollectMacAddress(boolean b) {
        config.collectMacAddress = b;
        return this;
    }

    public CollectorBuilder setCollectIdentity(boolean b) {
        config.collectIdentity = b;
        return this;
    }

}

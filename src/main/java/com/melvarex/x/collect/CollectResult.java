/*
 * Holds the outcome of one collection pass: cell data, a list from the base-station collector,
 * device and identity records, installed app records and a MAC string, each filled by a setter and
 * left null until set.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.model.BaseStation;
import com.melvarex.x.collect.model.DeviceInfo;
import com.melvarex.x.collect.model.IdInfo;

import java.util.List;

/**
 * 结果
 */
public class CollectResult {
    /**
     * 基站
     */
    private BaseStation cellInfo;
    /**
     * 周边基站
     */
    private List wifiList;
    /**
     * 设备信息
     */
    private DeviceInfo deviceInfo;
    /**
     * 身份信息
     */
    private IdInfo idInfo;
    /**
     * 已安装应用
     */
    private List installedApps;
    /**
     * Mac地址
     */
    private String macAddress;

    public BaseStation getCellInfo() {
        return cellInfo;
    }

    /**
     * Called only when cell collection is enabled; otherwise the field keeps whatever an earlier
     * pass stored in this same instance.
     */
    public void setCellInfo(BaseStation cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setIdInfo(IdInfo idInfo) {
        this.idInfo = idInfo;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setInstalledApps(List installedApps) {
        this.installedApps = installedApps;
    }

    public void setWifiList(List wifiList) {
        this.wifiList = wifiList;
    }
}

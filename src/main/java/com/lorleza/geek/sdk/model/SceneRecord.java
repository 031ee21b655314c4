/*
 * Plain data holder for one network scene snapshot. It carries the connected access point's
 * identifiers, signal and link figures, addresses, coordinates, carrier and SIM codes, and a
 * custom payload with its type. It has no behavior, and every field is public and mutable. Unset
 * strings stay null and ints stay 0, and wifiInfo holds surrounding access points as JSON.
 */
package com.lorleza.geek.sdk.model;

import org.json.JSONArray;

/**
 * 一条联网场景记录（连接的 WiFi、网络、位置、运营商），存入本地数据库
 */
public class SceneRecord {
    public JSONArray wifiInfo;
    public String connectMacAddress;
    public String connectBssid;
    public String connectSsid;
    public String deviceMacAddress;
    public boolean isWifi;
    public boolean isTpasServer;
    public boolean isSecureNetwork;
    public String areaId;
    public String tpasSsid;
    public String tpasBssid;
    public int signalStrength;
    public int linkSpeed;
    public String latitude;
    public String longitude;
    public String dhcpServerAddress;
    public String newDhcpServerAddress;
    public String ipAddress;
    public String newIpAddress;
    public String alternateIpAddress;
    public String carrier;
    public String locationProvider;
    public String locationCountry;
    public String networkType;
    public String countryCode;
    public String operatorCode;
    public String tmsi;
    public String imsi;
    public String customData;
    public int customDataType;
}

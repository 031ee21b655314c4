/*
 * Immutable record of one network action: the Wi-Fi ssid, bssid, ip and rssi, a position given as
 * strings, and the action's name, code, account and way.
 */
package com.valrerex.analitics.model;

/**
 * A network action with the Wi-Fi and position it happened at.
 */
public class NetworkEvent {

    private final String ssid;
    private final String bssid;
    private final String ip;
    private final int rssi;
    /**
     * Coordinates are kept as strings and never parsed, so their format is whatever the caller
     * supplied.
     */
    private final String longitude;
    private final String latitude;
    private final String actionName;
    private final int code;
    private final String account;
    private final int actionWay;

    /**
     * Ten parameters in a fixed order, several of the same type. Swapped arguments, such as
     * longitude and latitude (both String) or rssi and code (both int), compile without complaint,
     * so callers must follow this order exactly.
     */
    public NetworkEvent(String ssid, String bssid, String ip, int rssi, String longitude, String latitude, String actionName, int code, String account, int actionWay) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.ip = ip;
        this.rssi = rssi;
        this.longitude = longitude;
        this.latitude = latitude;
        this.actionName = actionName;
        this.code = code;
        this.account = account;
        this.actionWay = actionWay;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getIp() {
        return ip;
    }

    public int getRssi() {
        return rssi;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getActionName() {
        return actionName;
    }

    public int getCode() {
        return code;
    }

    public String getAccount() {
        return account;
    }

    public int getActionWay() {
        return actionWay;
    }
}

/*
 * A single text field holding the formatted list of nearby Wi-Fi access points.
 */
package com.baidu.map.mecp.params;

public class WifiParams extends BaseParams {
    /** Strongest access points as "bssid;level;" joined by "|". */
    public String wifi;
}

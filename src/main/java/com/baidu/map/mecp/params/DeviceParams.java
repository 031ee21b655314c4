/*
 * Device identity and state fields, held as strings for reporting.
 */
package com.baidu.map.mecp.params;

public class DeviceParams extends BaseParams {
    public String cuid;
    public String model;
    public String osVersion;
    public String locationMode;
    public String screenOn;
}

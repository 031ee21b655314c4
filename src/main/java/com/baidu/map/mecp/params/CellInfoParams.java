/*
 * Serving-cell identity and connectivity fields, all strings, partly filled by ParamConverter.
 */
package com.baidu.map.mecp.params;

public class CellInfoParams extends BaseParams {
    public String mcc;
    public String mnc;
    public String lac;
    public String cid;
    public String simState;
    public String networkType;
    public String wifiConnected;
}

/*
 * Fields of a location fix as decimal strings, filled by ParamConverter.toLocationParams.
 */
package com.baidu.map.mecp.params;

public class LocationParams extends BaseParams {
    public String latitude;
    public String longitude;
    public String accuracy;
    public String time;
    /** "-1" when the fix does not tell. */
    public String satelliteCount;
}

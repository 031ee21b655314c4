/*
 * Holds the user's home and company places as address text plus "longitude,latitude" strings, with
 * an auto flag that defaults to true. Setting either coordinate string also parses it into a
 * cached LatLonPoint through fromLogLatString, so a string and its point stay in step only when
 * changes go through the setters. isEmpty, clear, equals and hashCode all work on the four
 * strings. The auto flag counts for equality but not for emptiness, and clear leaves it unchanged.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class HomeCompanyInfo {

    /**
     * 地点信息是否自动获取
     */
    private boolean auto = true;

    private String homeAddress;

    private String companyAddress;

    private String homeLogLat;

    private String companyLogLat;

    /**
     * Derived from the coordinate strings and kept out of Java serialization, so after
     * deserialization they stay null until setHomeLogLat or setCompanyLogLat is called again.
     */
    private transient LatLonPoint homePoint;
    private transient LatLonPoint companyPoint;

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeLogLat() {
        return homeLogLat;
    }

    public void setHomeLogLat(String homeLogLat) {
        this.homeLogLat = homeLogLat;
        homePoint = fromLogLatString(homeLogLat);
    }

    public LatLonPoint getHomePoint() {
        return homePoint;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyLogLat() {
        return companyLogLat;
    }

    public void setCompanyLogLat(String companyLogLat) {
        this.companyLogLat = companyLogLat;
        companyPoint = fromLogLatString(companyLogLat);
    }

    public LatLonPoint getCompanyPoint() {
        return companyPoint;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(homeAddress) && TextUtils.isEmpty(companyAddress) && TextUtils.isEmpty(homeLogLat) && TextUtils.isEmpty(companyLogLat);
    }

    public void clear() {
        homeAddress = null;
        homeLogLat = null;
        homePoint = null;
        companyAddress = null;
        companyLogLat = null;
        companyPoint = null;
    }

    /**
     * Splits on the comma, reading longitude first and latitude second, then builds LatLonPoint
     * with latitude first: "116.4,39.9" gives LatLonPoint(39.9, 116.4). Null or empty input
     * returns null; a string without a comma throws ArrayIndexOutOfBoundsException and a
     * non-numeric part throws NumberFormatException.
     */
    public static LatLonPoint fromLogLatString(String latLon) {
        if (TextUtils.isEmpty(latLon)) {
            return null;
        } else {
            String[] lonlatStr = latLon.split(",");
            String lonStr = lonlatStr[0];
            String latStr = lonlatStr[1];
            Double lon = Double.valueOf(lonStr);
            Double lat = Double.valueOf(latStr);
            return new LatLonPoint(lat, lon);
        }
    }

    /**
     * Same parsing as fromLogLatString but keeps the string's order, so "116.4,39.9" gives {116.4,
     * 39.9} with longitude at index 0.
     */
    public static Double[] convertLogLatToDouble(String latLon) {
        if (TextUtils.isEmpty(latLon)) {
            return null;
        } else {
            String[] lonlatStr = latLon.split(",");
            String lonStr = lonlatStr[0];
            String latStr = lonlatStr[1];
            Double lon = Double.valueOf(lonStr);
            Double lat = Double.valueOf(latStr);
            Double[] result = new Double[2];
            result[0] = lon;
            result[1] = lat;
            return result;
        }
    }

    @Override
    public String toString() {
        return "HomeCompanyInfo{" +
                "isAuto=" + auto +
                ", homeAddress='" + homeAddress + '\'' +
                ", companyAddress='" + companyAddress + '\'' +
                ", homeLogLat='" + homeLogLat + '\'' +
                ", companyLogLat='" + companyLogLat + '\'' +
                '}';
    }

    /**
     * Compares the flag and the four strings only; the cached points are left out because the
     * setters derive them from those strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeCompanyInfo that = (HomeCompanyInfo) o;

        if (auto != that.auto) return false;
        if (homeAddress != null ? !homeAddress.equals(that.homeAddress) : that.homeAddress != null)
            return false;
        if (homeLogLat != null ? !homeLogLat.equals(that.homeLogLat) : that.homeLogLat != null)
            return false;
        if (companyAddress != null ? !companyAddress.equals(that.companyAddress) : that.companyAddress != null)
            return false;
        return companyLogLat != null ? companyLogLat.equals(that.companyLogLat) : that.companyLogLat == null;

    }

    /**
     * Mixes the same five fields as equals, in the same order, with the usual 31 multiplier so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = (auto ? 1 : 0);
        result = 31 * result + (homeAddress != null ? homeAddress.hashCode() : 0);
        result = 31 * result + (homeLogLat != null ? homeLogLat.hashCode() : 0);
        result = 31 * result + (companyAddress != null ? companyAddress.hashCode() : 0);
        result = 31 * result + (companyLogLat != null ? companyLogLat.hashCode() : 0);
        return result;
    }
}

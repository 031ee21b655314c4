/*
 * Caches a TaxiInfo route between two coordinate strings, together with the time it was stored.
 * isValid is true only when the TaxiInfo is present and updateTime lies within validDuration
 * milliseconds of now.
 */
package com.meizu.assistant.service.module;

import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class TaxiRouteBean {

    public String fromLngLat;
    public String toLngLat;
    public long updateTime;
    public TaxiInfo taxiInfo;

    /**
     * Math.abs lets a future timestamp count as well. Example: with validDuration 60000, an
     * updateTime 30000 ms ago gives true and one 90000 ms ago gives false.
     */
    public boolean isValid(int validDuration) {
        long now = System.currentTimeMillis();
        return Math.abs(updateTime - now) < validDuration && hasLines();
    }

    public boolean hasLines() {
        return taxiInfo != null;
    }

    @Override
    public String toString() {
        return "TaxiRouteBean{" +
                "updateTime=" + updateTime +
                ", fromLngLat='" + fromLngLat + '\'' +
                ", toLngLat='" + toLngLat + '\'' +
                ", taxiInfo=" + (taxiInfo != null ? taxiInfo.getDuration()
                + "-" + taxiInfo.getPrice()
                + "-" + taxiInfo.getReceiveDuration() : null) +
                '}';
    }
}

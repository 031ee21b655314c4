/*
 * Stand-in for the ad plug-in's request callback (see plugin.AdManager).
 */
package com.meizu.advertise.plugin.data;

public interface AdReportCallback {
    void setReportId(String reportId);

    void setItems(AdData[] items);

    void setDuration(long duration);
}

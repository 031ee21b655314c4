package com.meizu.advertise.api;

/**
 * 广告上报操作回调
 */

public interface AdReportCallback {

    /**
     * 设置广告上报id
     */
    void setReportId(String reportId);

    /**
     * 设置广告物料数据
     */
    void setItems(AdData[] adDatas);

    /**
     * 设置展示总时长
     */
    void setDuration(long duration);
}

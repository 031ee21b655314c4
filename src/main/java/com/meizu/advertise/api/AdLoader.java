/*
 * Declares the host's two ad-loading calls: a batch load by ID array and a slot request.
 */
package com.meizu.advertise.api;

public interface AdLoader {

    /**
     * 批量加载广告
     */
    @Deprecated
    AdData[] loadAds(String[] codeIds, long timeout);

    /**
     * 请求广告
     */
    AdResponse requestAd(AdSlotParams slotParams, final AdReportCallback adReportCallback);
}

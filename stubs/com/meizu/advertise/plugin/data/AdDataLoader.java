/*
 * Stand-in for the ad plug-in's ad loader (see plugin.AdManager): answers each request with the
 * ads a test put for its code id, or with none.
 */
package com.meizu.advertise.plugin.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdDataLoader {
    private static final Map<String, AdData[]> ads = new HashMap<>();

    /** Test hook: the ads served for this code id from now on. */
    public static synchronized void putAds(String codeId, AdData... data) {
        ads.put(codeId, data);
    }

    private static synchronized AdData[] adsFor(String codeId) {
        AdData[] data = ads.get(codeId);
        return data == null ? new AdData[0] : data;
    }

    public AdData[] loadAds(String[] codeIds, long timeout) {
        List<AdData> result = new ArrayList<>();
        for (String codeId : codeIds) {
            result.addAll(Arrays.asList(adsFor(codeId)));
        }
        return result.toArray(new AdData[0]);
    }

    public Request requestAd(MzAdSlot slot, AdReportCallback callback) {
        long start = System.currentTimeMillis();
        callback.setReportId(UUID.randomUUID().toString());
        callback.setItems(adsFor(slot.getCodeId()));
        callback.setDuration(System.currentTimeMillis() - start);
        return new Request();
    }

    /** A request; it is answered at once, so there is nothing left to cancel. */
    public static class Request {
        public void cancel() {
        }
    }
}

/*
 * Plain holder for ad slot request settings: code id, timeout, topics, type infos and ad type,
 * with chained setters for code id and timeout; fields not set stay null or 0.
 */
package com.meizu.advertise.api;

import java.util.Map;

/**
 * 广告内容参数
 */

public class AdSlotParams {
    // 代码id
    private String codeId;
    // 超时时间
    private int timeout;
    // 广告展示topic
    private Map<String, String> topics;
    // 广告展示类型
    private String typeInfos;
    // 广告类型
    private int adType;

    public String getCodeId() {
        return codeId;
    }

    /**
     * Returns this so setters chain, e.g. new AdSlotParams().setCodeId(id).setTimeout(3000).
     */
    public AdSlotParams setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public AdSlotParams setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Map<String, String> getTopics() {
        return topics;
    }

    public String getTypeInfos() {
        return typeInfos;
    }

    public int getAdType() {
        return adType;
    }
}

/*
 * Stand-in for the ad plug-in's ad slot: what a request asks for (see plugin.AdManager).
 */
package com.meizu.advertise.plugin.data;

import java.util.Map;

public class MzAdSlot {
    private String codeId;
    private int timeout;
    private Map<String, String> topics;
    private String typeInfos;
    private int adType;

    public static MzAdSlot newInstance() {
        return new MzAdSlot();
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTopics(Map<String, String> topics) {
        this.topics = topics;
    }

    public void setTypeInfos(String typeInfos) {
        this.typeInfos = typeInfos;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}

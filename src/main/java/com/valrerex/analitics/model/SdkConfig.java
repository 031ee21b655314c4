/*
 * Mutable holder for the parsed SDK config, filled through setters and read through getters; every
 * field keeps its default of 0 or null until it is set.
 */
package com.valrerex.analitics.model;

import java.util.List;

/**
 * The SDK config the server gives: validity, upload path, forbidden events and fork routes.
 */
public class SdkConfig {

    private long refreshTime;
    private long validTime;
    /**
     * Has a setter but no getter, so outside this class this value shows up only in toString.
     */
    private String uploadPath;
    private ForbiddenConfig forbidden;
    private int forkOn;
    /**
     * Null until set; the getter hands back the stored list reference itself.
     */
    private List<ForkStreamConfig> forkStreamConfigs;

    public long getRefreshTime() { return refreshTime; }
    public void setRefreshTime(long refreshTime) { this.refreshTime = refreshTime; }
    public long getValidTime() { return validTime; }
    public void setValidTime(long validTime) { this.validTime = validTime; }
    public void setUploadPath(String uploadPath) { this.uploadPath = uploadPath; }
    public ForbiddenConfig getForbidden() { return forbidden; }
    public void setForbidden(ForbiddenConfig forbidden) { this.forbidden = forbidden; }
    public int getForkOn() { return forkOn; }
    public void setForkOn(int forkOn) { this.forkOn = forkOn; }
    public List<ForkStreamConfig> getForkStreamConfigs() { return forkStreamConfigs; }
    public void setForkStreamConfigs(List<ForkStreamConfig> forkStreamConfigs) { this.forkStreamConfigs = forkStreamConfigs; }

    @Override
    public String toString() {
        // Leaves out refreshTime, forbidden and the fork routes, and a null uploadPath prints as
        // "null".
        return "SdkConfig{uploadPath=" + uploadPath + ", validTime=" + validTime + ", forkOn=" + forkOn + "}";
    }
}

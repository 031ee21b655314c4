/*
 * Immutable record of one app's package, version, start, end and duration, all stored exactly as
 * passed.
 */
package com.valrerex.analitics.model;

/**
 * Use of an app between two times.
 */
public class AppUsageEvent {

    private final String appPkg;
    private final String appVersion;
    private final long startTime;
    private final long endTime;
    private final long duration;

    /**
     * duration is passed separately and is never checked against endTime - startTime. Callers must
     * keep the three consistent, for example start 1000, end 61000 and duration 60000.
     */
    public AppUsageEvent(String appPkg, String appVersion, long startTime, long endTime, long duration) {
        this.appPkg = appPkg;
        this.appVersion = appVersion;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }
}

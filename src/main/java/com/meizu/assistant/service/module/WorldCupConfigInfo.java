/*
 * Holds the World Cup settings: two URLs, three tournament times, an update time and a sign-in
 * flag for today, each held as a plain property with no logic.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class WorldCupConfigInfo {
    private String openingUrl;
    private String momentsUrl;
    /**
     * The field name and its accessors getOpenningTime and setOpenningTime share the double-n
     * spelling, so renaming one without the others changes the property name a bean mapper sees.
     */
    private long openningTime;
    private long endTime;
    private long groupMatchEndTime;
    private long updateTime;
    /**
     * Read through isTodaySign, the boolean accessor form, rather than a get prefix.
     */
    private boolean todaySign;

    public boolean isTodaySign() {
        return todaySign;
    }

    public void setTodaySign(boolean todaySign) {
        this.todaySign = todaySign;
    }

    public long getOpenningTime() {
        return openningTime;
    }

    public void setOpenningTime(long openningTime) {
        this.openningTime = openningTime;
    }

    public String getOpeningUrl() {
        return openingUrl;
    }

    public void setOpeningUrl(String openingUrl) {
        this.openingUrl = openingUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getGroupMatchEndTime() {
        return groupMatchEndTime;
    }

    public void setGroupMatchEndTime(long groupMatchEndTime) {
        this.groupMatchEndTime = groupMatchEndTime;
    }

    public String getMomentsUrl() {
        return momentsUrl;
    }

    public void setMomentsUrl(String momentsUrl) {
        this.momentsUrl = momentsUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // The flag is printed under the label isTodaySign, which differs from the field name
        // todaySign.
        return "WorldCupConfigInfo{" +
                "openingUrl='" + openingUrl + '\'' +
                ", momentsUrl='" + momentsUrl + '\'' +
                ", openningTime=" + openningTime +
                ", endTime=" + endTime +
                ", groupMatchEndTime=" + groupMatchEndTime +
                ", updateTime=" + updateTime +
                ", isTodaySign=" + todaySign +
                '}';
    }
}

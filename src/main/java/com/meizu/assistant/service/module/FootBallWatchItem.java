/*
 * Holds one match: host and visit team names, ids, icons and scores, a match description, start
 * time, id, a numeric status with its text, and an H5 URL. updateScore changes the scores and
 * status in one call and leaves team data and times alone.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class FootBallWatchItem {

    /**
     * Scores are held as text, so whatever form the source supplies is kept unchanged.
     */
    private String hostScore;
    private String hostName;
    private String visitScore;
    private String visitName;
    private String matchDesc;
    private long hostId;
    private long startTime;
    private long id;
    /**
     * bizStatus and bizStatusDesc travel together; updateScore sets both at once.
     */
    private int bizStatus;
    private String bizStatusDesc;
    private long visitId;
    private String visitIcon;
    private String hostIcon;

    private String h5Url;

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getBizStatusDesc() {
        return bizStatusDesc;
    }

    public void setBizStatusDesc(String bizStatusDesc) {
        this.bizStatusDesc = bizStatusDesc;
    }

    public String getHostScore() {
        return hostScore;
    }

    public void setHostScore(String hostScore) {
        this.hostScore = hostScore;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public String getVisitIcon() {
        return visitIcon;
    }

    public void setVisitIcon(String visitIcon) {
        this.visitIcon = visitIcon;
    }

    public String getVisitScore() {
        return visitScore;
    }

    public void setVisitScore(String visitScore) {
        this.visitScore = visitScore;
    }

    public String getMatchDesc() {
        return matchDesc;
    }

    public void setMatchDesc(String matchDesc) {
        this.matchDesc = matchDesc;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public String getHostIcon() {
        return hostIcon;
    }

    public void setHostIcon(String hostIcon) {
        this.hostIcon = hostIcon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(int bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    /**
     * Replaces both scores and the status. The matchDesc argument goes into bizStatusDesc, not
     * into the matchDesc field, so the match description set through setMatchDesc stays as it was.
     * Team names, ids, icons, startTime and h5Url are untouched.
     */
    public void updateScore(String hostScore, String visitScore, String matchDesc, int status) {
        this.hostScore = hostScore;
        this.visitScore = visitScore;
        this.bizStatusDesc = matchDesc;
        this.bizStatus = status;
    }

    @Override
    public String toString() {
        return "FootBallWatchItem{" +
                ", bizStatusDesc='" + bizStatusDesc + '\'' +
                ", hostScore='" + hostScore + '\'' +
                ", hostName='" + hostName + '\'' +
                ", visitId=" + visitId +
                ", visitScore='" + visitScore + '\'' +
                ", visitName='" + visitName + '\'' +
                ", matchDesc='" + matchDesc + '\'' +
                ", hostId=" + hostId +
                ", startTime=" + startTime +
                ", id=" + id +
                ", bizStatus=" + bizStatus +
                '}';
    }
}

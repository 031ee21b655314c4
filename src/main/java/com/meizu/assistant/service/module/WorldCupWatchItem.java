/*
 * Describes one match in a panel list: id, status, start time, page link, and the names, icons and
 * scores of both teams. It is held as plain properties with no logic.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class WorldCupWatchItem {
    //比赛ID
    private long id;
    //比赛状态
    private int bizStatus;
    //比赛开始时间
    private long startTime;
    //页面地址
    private String h5Url;
    //主队图标地址
    private String img1;
    //客队图标地址
    private String img2;
    /**
     * 对局描述
     */
    private String matchDesc;
    /**
     * 主队比分
     */
    private String score1;
    /**
     * 客队比分
     */
    private String score2;
    /**
     * 主队名字
     */
    private String title1;
    /**
     * 客队名字
     */
    private String title2;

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getMatchDesc() {
        return matchDesc;
    }

    public void setMatchDesc(String matchDesc) {
        this.matchDesc = matchDesc;
    }

    public String getScore1() {
        return score1;
    }

    public void setScore1(String score1) {
        this.score1 = score1;
    }

    public String getScore2() {
        return score2;
    }

    public void setScore2(String score2) {
        this.score2 = score2;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    @Override
    public String toString() {
        // Unlike the other text fields, score1 and score2 are printed without quotes, so a null
        // score prints as null and not as 'null'.
        return "WorldCupWatchItem{" +
                "id=" + id +
                ", bizStatus=" + bizStatus +
                ", startTime=" + startTime +
                ", h5Url='" + h5Url + '\'' +
                ", img1='" + img1 + '\'' +
                ", img2='" + img2 + '\'' +
                ", matchDesc='" + matchDesc + '\'' +
                ", score1=" + score1 +
                ", score2=" + score2 +
                ", title1='" + title1 + '\'' +
                ", title2='" + title2 + '\'' +
                '}';
    }
}

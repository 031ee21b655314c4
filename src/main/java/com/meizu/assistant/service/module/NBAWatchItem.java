/*
 * Holds one match entry for the NBA watch list: status code and text, an h5Url, a heading, paired
 * titles, images and scores, a start time, news and video lists, plus a tag. Four shared constants
 * are built with the two-argument constructor; each carries tag "empty_item" and a label string,
 * with no other data set.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class NBAWatchItem {

    /**
     * Each constant is one shared instance with public setters, so a setter call on it is seen by
     * every holder; since equals is not overridden, matching against these constants works by
     * reference.
     */
    public static final NBAWatchItem NO_NET_WORK_WATCH_ITEM = new NBAWatchItem("empty_item", "no_net_work");
    public static final NBAWatchItem NO_MATCH_NEARLY = new NBAWatchItem("empty_item", "no_match_nearly");
    public static final NBAWatchItem UNDER_CARRIAGE = new NBAWatchItem("empty_item", "under_carriage");
    public static final NBAWatchItem NO_ANY_TEAM_SUBSCRIBE = new NBAWatchItem("empty_item", "no_any_team_subscribe");

    /**
     * The numeric status and its text form are stored separately, and nothing here keeps them in
     * step.
     */
    private int bizStatus;
    private String bizStatusStr;
    private String h5Url;
    private String headTitle;
    private long id;
    private String img1;
    private String img2;
    private String label;
    private String  label1;
    /**
     * news and videos stay null until set, so readers must check for null before iterating.
     */
    private List<String> news;
    /**
     * The 1 and 2 fields come in pairs (img, score, title); the scores are int and read 0 when
     * never set, which cannot be told apart from a real zero.
     */
    private int score1;
    private int score2;
    private String title1;
    private String title2;
    private long startTime;
    private List<String> videos;
    private String tag;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings and lists, including
     * tag.
     */
    public NBAWatchItem() {
    }

    /**
     * Sets only tag and label; score1, score2, bizStatus, id and startTime stay 0 and every other
     * reference stays null.
     */
    public NBAWatchItem(String tag, String label) {
        this.tag = tag;
        this.label = label;
    }

    public int getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(int bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getBizStatusStr() {
        return bizStatusStr;
    }

    public void setBizStatusStr(String bizStatusStr) {
        this.bizStatusStr = bizStatusStr;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public List<String> getNews() {
        return news;
    }

    public void setNews(List<String> news) {
        this.news = news;
    }

    public int getScore1() {
        return score1;
    }

    public void setScore1(int score1) {
        this.score1 = score1;
    }

    public int getScore2() {
        return score2;
    }

    public void setScore2(int score2) {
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "NBAWatchItem{" +
                ", bizStatus=" + bizStatus +
                ", bizStatusStr='" + bizStatusStr + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", headTitle='" + headTitle + '\'' +
                ", id=" + id +
                ", img1='" + img1 + '\'' +
                ", img2='" + img2 + '\'' +
                ", label='" + label + '\'' +
                ", label1='" + label1 + '\'' +
                ", news=" + news +
                ", score1=" + score1 +
                ", score2=" + score2 +
                ", title1='" + title1 + '\'' +
                ", title2='" + title2 + '\'' +
                ", videos=" + videos +
                '}';
    }
}

/*
 * Holds one video card: title, subTitle, watchTitle, image URL, the cpVid, cpAid and cpId values,
 * and the endPosition and duration values. The numeric fields are boxed Integers, so an absent
 * value stays null instead of 0, and unboxing one into an int without a null check throws
 * NullPointerException. The accessors store and return values unchanged.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class VideoCardBean {

    private String title;
    private String imageUrl;
    /**
     * endPosition and duration are independent, and nothing here checks that endPosition stays
     * within duration.
     */
    private Integer endPosition;
    private Integer duration;
    private String cpVid;
    private String cpAid;
    /**
     * The third boxed Integer; null means it was never set.
     */
    private Integer cpId;
    private String subTitle;
    private String watchTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(Integer endPosition) {
        this.endPosition = endPosition;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getCpVid() {
        return cpVid;
    }

    public void setCpVid(String cpVid) {
        this.cpVid = cpVid;
    }

    public String getCpAid() {
        return cpAid;
    }

    public void setCpAid(String cpAid) {
        this.cpAid = cpAid;
    }

    public Integer getCpId() {
        return cpId;
    }

    public void setCpId(Integer cpId) {
        this.cpId = cpId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getWatchTitle() {
        return watchTitle;
    }

    public void setWatchTitle(String watchTitle) {
        this.watchTitle = watchTitle;
    }

    /**
     * Prints null for unset fields and quotes the strings, so an empty title shows as title=''.
     */
    @Override
    public String toString() {
        return "VideoCardBean{" +
                "title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", endPosition=" + endPosition +
                ", duration=" + duration +
                ", cpVid='" + cpVid + '\'' +
                ", cpAid='" + cpAid + '\'' +
                ", cpId=" + cpId +
                ", subTitle='" + subTitle + '\'' +
                ", watchTitle='" + watchTitle + '\'' +
                '}';
    }
}

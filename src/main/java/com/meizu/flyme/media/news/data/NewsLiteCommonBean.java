/*
 * Keeps the identity and local timing fields shared by the article beans behind getters and
 * setters, which Room uses to read and write these private fields as columns.
 */
package com.meizu.flyme.media.news.data;

import android.support.annotation.NonNull;

import com.meizu.flyme.media.news.util.UrlUtils;
import com.meizu.flyme.media.news.base.BaseNewsBean;

public abstract class NewsLiteCommonBean extends BaseNewsBean {
    private long contentId;
    @NonNull
    private String cpEntityId = "";
    private int cpId;
    private long newsReadTime;
    private long newsExposeTime;
    private long newsChangeTime;
    private long newsAddTime;

    @NonNull
    public String getCpEntityId() {
        return cpEntityId;
    }

    public void setCpEntityId(String cpEntityId) {
        // Input goes through UrlUtils.nullToEmpty before it is stored instead of being assigned
        // directly.
        this.cpEntityId = UrlUtils.nullToEmpty(cpEntityId);
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public long getNewsReadTime() {
        return newsReadTime;
    }

    public void setNewsReadTime(long newsReadTime) {
        this.newsReadTime = newsReadTime;
    }

    public long getNewsExposeTime() {
        return newsExposeTime;
    }

    public void setNewsExposeTime(long newsExposeTime) {
        this.newsExposeTime = newsExposeTime;
    }

    public long getNewsChangeTime() {
        return newsChangeTime;
    }

    public void setNewsChangeTime(long newsChangeTime) {
        this.newsChangeTime = newsChangeTime;
    }

    public long getNewsAddTime() {
        return newsAddTime;
    }

    public void setNewsAddTime(long newsAddTime) {
        this.newsAddTime = newsAddTime;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }
}

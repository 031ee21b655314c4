/*
 * A plain holder of feed query parameters with no logic: the few setters store values unchanged
 * and the getters return them as stored. Being Serializable, it is written field by field, so a
 * new field becomes part of what is sent unless it is marked transient.
 */
package com.meizu.flyme.media.news.lite;

import java.io.Serializable;

/**
 * What a feed view asks the feed server for: the channel, the city keyword and search word, the
 * month/day range, and whether it is the more-news list. Serializable, as it travels to the
 * more-news page as an extra.
 */
public class FeedRequest implements Serializable {
    private int articleChannelId;
    private int mainChannelId;
    private int pageSize;
    /**
     * The keyword and sub keyword start as empty strings, so their getters return "" rather than
     * null unless assigned.
     */
    private String keyword = "";
    private String subKeyword = "";
    private int rangeStart;
    private int rangeEnd;
    private int timeSource;
    private boolean moreList;
    /**
     * The cache flag starts true; every other flag starts false and every number starts at 0.
     */
    private boolean cacheEnabled = true;
    private boolean extraFlag;
    private boolean showAll;

    public int getArticleChannelId() {
        return articleChannelId;
    }

    /**
     * Writes articleChannelId only; mainChannelId keeps its value.
     */
    public void setChannelId(int articleChannelId) {
        this.articleChannelId = articleChannelId;
    }

    public int getMainChannelId() {
        return mainChannelId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSubKeyword() {
        return subKeyword;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getTimeSource() {
        return timeSource;
    }

    public boolean isMoreList() {
        return moreList;
    }

    public void setMoreList(boolean moreList) {
        this.moreList = moreList;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public boolean isShowAll() {
        return showAll;
    }
}

/*
 * Row type of "topics". The Java field lable maps to the column "label", so queries must use
 * label.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * A topic (special) entry of the feed, cached in the "topics" table of both databases.
 */
@Entity(primaryKeys = {"contentId", "cpEntityId", "cpId"}, tableName = "topics")
public final class NewsLiteTopicEntity extends NewsLiteCommonBean {
    public int type;
    public long createDate;
    public String headImageUrl;
    @ColumnInfo(name = "label")
    public String lable;
    public String title;
    public String url;
}

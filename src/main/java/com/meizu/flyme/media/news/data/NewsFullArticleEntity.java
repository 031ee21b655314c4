/*
 * Row type of the "articles" table, adding the channel, keyword and list flag to the shared
 * article fields. The key omits these three, so one article keeps a single row, and an insert for
 * another channel hits the existing key.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Entity;

/**
 * A feed article as cached in the full database's "articles" table: the common article fields
 * plus the channel, keyword and list it was loaded for.
 */
@Entity(primaryKeys = {"contentId", "cpEntityId", "cpId"}, tableName = "articles")
public final class NewsFullArticleEntity extends NewsFullArticleCommonBean {
    public int articleChannelId;
    public String keyword;
    public boolean isMoreList;
}

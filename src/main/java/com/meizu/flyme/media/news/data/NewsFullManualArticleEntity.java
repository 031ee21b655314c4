/*
 * Row type of "manual_articles". The key omits articleChannelId, so one article cannot hold rows
 * for two channels.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Entity;

/**
 * A hand-picked article as cached in the full database's "manual_articles" table.
 */
@Entity(primaryKeys = {"contentId", "cpEntityId", "cpId"}, tableName = "manual_articles")
public final class NewsFullManualArticleEntity extends NewsFullArticleCommonBean {
    public int articleChannelId;
}

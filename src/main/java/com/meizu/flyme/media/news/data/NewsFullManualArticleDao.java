/*
 * Room DAO over "manual_articles", keyed like the feed table and listed per channel by manual
 * slot. Insert ignores existing keys, so refreshing a channel's list takes deleteAll(channel),
 * then insert.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Hand-picked articles cached in the full database, per channel.
 */
@Dao
public interface NewsFullManualArticleDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<NewsFullManualArticleEntity> articles);

    @Delete
    void delete(List<NewsFullManualArticleEntity> articles);

    /**
     * Removes one channel's rows only; other channels stay.
     */
    @Query("DELETE FROM manual_articles WHERE articleChannelId = :channelId")
    void deleteAll(int channelId);

    @Query("UPDATE manual_articles SET newsReadTime = :readTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setRead(long readTime, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE manual_articles SET newsExposeTime = :exposed WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setExposed(long exposed, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE manual_articles SET newsChangeTime = :changed WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setChanged(long changed, long contentId, String cpEntityId, int cpId);

    /**
     * Strict comparison across every channel: a row added exactly at expire stays.
     */
    @Query("DELETE FROM manual_articles WHERE newsAddTime < :expire")
    void deleteExpireData(long expire);

    @Query("SELECT COUNT(*) FROM manual_articles")
    int size();

    /**
     * Ascending slot order, so slot 1 comes before slot 2.
     */
    @Query("SELECT * FROM manual_articles WHERE articleChannelId = :channelId ORDER BY manualPosition ASC")
    List<NewsFullManualArticleEntity> queryAll(int channelId);

    /**
     * The same order as queryAll, cut to the first limit slots.
     */
    @Query("SELECT * FROM manual_articles WHERE articleChannelId = :channelId ORDER BY manualPosition ASC LIMIT :limit")
    List<NewsFullManualArticleEntity> query(int limit, int channelId);

    /**
     * Any positive expose time counts. There is no ORDER BY, so the row order is unspecified.
     */
    @Query("SELECT * FROM manual_articles WHERE articleChannelId = :channelId AND newsExposeTime > 0")
    List<NewsFullManualArticleEntity> queryExposed(int channelId);

    /**
     * Returns null when the channel has no rows.
     */
    @Query("SELECT * FROM manual_articles WHERE articleChannelId = :channelId ORDER BY newsAddTime DESC LIMIT 1")
    NewsFullManualArticleEntity queryNewest(int channelId);
}

/*
 * Room DAO over the "articles" table, whose rows are keyed by contentId, cpEntityId and cpId. New
 * rows have newsExposeTime 0, and only such rows are served by query until setExposed marks them.
 * updateExistData makes an existing row fresh and unseen again, and deleteExpireData prunes rows
 * by add time. Filters use SQL '=', which never matches NULL, so a null keyword finds no rows.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Feed articles cached in the full database, per channel, keyword and list.
 */
@Dao
public interface NewsFullArticleDao {
    /**
     * A row whose key already exists is skipped and gets -1 in the returned list, so a caller can
     * pair those entries with updateExistData.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<NewsFullArticleEntity> articles);

    @Delete
    void delete(List<NewsFullArticleEntity> articles);

    @Query("UPDATE articles SET newsReadTime = :newsReadTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setRead(long newsReadTime, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE articles SET newsExposeTime = :newsExposeTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setExposed(long newsExposeTime, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE articles SET newsChangeTime = :newsChangeTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setChanged(long newsChangeTime, long contentId, String cpEntityId, int cpId);

    /**
     * The comparison is strict, so a row added exactly at minTime stays. Rows of all channels are
     * pruned together.
     */
    @Query("DELETE FROM articles WHERE newsAddTime < :minTime")
    void deleteExpireData(long minTime);

    /**
     * Returns the number of rows changed, 0 when the key is absent. Resetting expose and change
     * times lets query serve the row again.
     */
    @Query("UPDATE articles SET newsAddTime = :newsAddTime, newsExposeTime = 0, newsChangeTime = 0 WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    int updateExistData(long newsAddTime, long contentId, String cpEntityId, int cpId);

    @Query("SELECT COUNT(*) FROM articles")
    int size();

    /**
     * Rows never changed (newsChangeTime 0) come first, newest first within each change time. Rows
     * at change time 0 added at 200 and 100, and one at change time 50, come out as 200, 100, then
     * the change-time-50 row.
     */
    @Query("SELECT * FROM articles WHERE newsExposeTime = 0 AND newsAddTime > :addTime AND articleChannelId = :articleChannelId AND keyword = :keyword AND isMoreList = :isMoreList ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT :limit")
    List<NewsFullArticleEntity> query(int limit, long addTime, int articleChannelId, String keyword, boolean isMoreList);

    /**
     * No filter at all; rows of every channel, keyword and list come back together.
     */
    @Query("SELECT * FROM articles ORDER BY newsChangeTime ASC, newsAddTime DESC")
    List<NewsFullArticleEntity> queryALL();

    /**
     * SQLite reads "LIMIT a, b" as skip a rows, then take b, so offset 20 and limit 10 return rows
     * 21 to 30.
     */
    @Query("SELECT * FROM articles  WHERE newsExposeTime = 0 AND newsAddTime > :addTime AND articleChannelId = :articleChannelId AND keyword = :keyword AND isMoreList = :isMoreList ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT :offset, :limit")
    List<NewsFullArticleEntity> query(int offset, int limit, long addTime, int articleChannelId, String keyword, boolean isMoreList);

    /**
     * Only already shown rows, least recently changed first, which gives the oldest picks for a
     * swap.
     */
    @Query("SELECT * FROM articles  WHERE newsExposeTime > 0 AND articleChannelId = :articleChannelId AND keyword = :keyword AND isMoreList = :isMoreList ORDER BY newsChangeTime ASC LIMIT :count")
    List<NewsFullArticleEntity> queryOldForChange(int count, int articleChannelId, String keyword, boolean isMoreList);

    /**
     * Already shown rows, most recently exposed first.
     */
    @Query("SELECT * FROM articles  WHERE newsExposeTime > 0 AND articleChannelId = :articleChannelId AND keyword = :keyword AND isMoreList = :isMoreList ORDER BY newsExposeTime DESC LIMIT :count")
    List<NewsFullArticleEntity> queryOldForSlideMore(int count, int articleChannelId, String keyword, boolean isMoreList);

    /**
     * Ignores exposure. Returns null when no row matches.
     */
    @Query("SELECT * FROM articles WHERE articleChannelId = :articleChannelId AND keyword = :keyword AND isMoreList = :isMoreList ORDER BY newsAddTime DESC LIMIT 1")
    NewsFullArticleEntity queryNewest(int articleChannelId, String keyword, boolean isMoreList);
}

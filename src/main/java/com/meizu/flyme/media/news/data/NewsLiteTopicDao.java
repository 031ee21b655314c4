/*
 * Room DAO over the "topics" table. A topic is served by query while its newsExposeTime is 0.
 * setExposed with a positive time hides it, and setExposed(0) brings it back.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Topic entries of the feed; both databases hold a topics table.
 */
@Dao
public interface NewsLiteTopicDao {
    /**
     * Existing keys are skipped, so a changed topic keeps its old row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(final List<NewsLiteTopicEntity> entities);

    @Delete
    void delete(final List<NewsLiteTopicEntity> entities);

    @Query("UPDATE topics SET newsReadTime = :time WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setRead(long time, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE topics SET newsExposeTime = :time WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setExposed(long time, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE topics SET newsChangeTime = :time WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setChanged(long time, long contentId, String cpEntityId, int cpId);

    /**
     * Strict comparison: a topic added exactly at expireTime stays.
     */
    @Query("DELETE FROM topics WHERE newsAddTime < :expireTime")
    void deleteExpireData(long expireTime);

    @Query("SELECT COUNT(*) FROM topics")
    int size();

    /**
     * Never-changed topics come first, newest first within each change time; at most maxCount rows
     * are returned.
     */
    @Query("SELECT * FROM topics WHERE newsExposeTime = 0 ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT :maxCount")
    List<NewsLiteTopicEntity> query(int maxCount);
}

/*
 * Insert ignores an existing row, so replacing a channel's config takes delete(channel) first,
 * then insert. query returns null when the channel has no row, and LIMIT 1 returns a single row
 * even if several match.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * The feed server's per-channel configuration.
 */
@Dao
public interface NewsFullConfigDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(NewsFullConfigEntity entity);

    @Query("DELETE FROM config WHERE articleChannelId = :articleChannelId")
    void delete(int articleChannelId);

    @Query("SELECT COUNT(*) FROM config")
    int size();

    @Query("SELECT * FROM config WHERE articleChannelId = :articleChannelId LIMIT 1")
    NewsFullConfigEntity query(int articleChannelId);
}

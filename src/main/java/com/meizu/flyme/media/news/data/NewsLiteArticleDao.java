/*
 * Room DAO over the lite database's "articles" table, with no channel or keyword split. Rows enter
 * by insert, which skips existing keys, are marked through the three time setters, and leave only
 * through delete, matched by primary key.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Feed articles cached in the lite database.
 */
@Dao
public interface NewsLiteArticleDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<NewsLiteArticleEntity> articles);

    @Delete
    void delete(List<NewsLiteArticleEntity> articles);

    @Query("UPDATE articles SET newsReadTime = :newsReadTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setRead(long newsReadTime, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE articles SET newsExposeTime = :newsExposeTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setExposed(long newsExposeTime, long contentId, String cpEntityId, int cpId);

    @Query("UPDATE articles SET newsChangeTime = :newsChangeTime WHERE (contentId = :contentId AND cpEntityId = :cpEntityId AND cpId = :cpId)")
    void setChanged(long newsChangeTime, long contentId, String cpEntityId, int cpId);

    @Query("SELECT COUNT(*) FROM articles")
    int size();

    /**
     * The parameter is a row count despite its name. Unlike the full DAO, exposed rows are not
     * filtered out. Never-changed rows come first, newest first within each change time.
     */
    @Query("SELECT * FROM articles ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT :index")
    List<NewsLiteArticleEntity> query(int index);

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM articles ORDER BY newsAddTime DESC LIMIT 1")
    NewsLiteArticleEntity queryNewest();
}

/*
 * Builds the Room database file for the lite article and topic tables, using
 * NewsLiteDataConverters for non-column field types.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

@Database(entities = {
        NewsLiteArticleEntity.class,
        NewsLiteTopicEntity.class,
}, version = 1)
@TypeConverters({NewsLiteDataConverters.class})
public abstract class NewsLiteDatabase extends RoomDatabase {

    public abstract NewsLiteArticleDao articleDao();

    public abstract NewsLiteTopicDao topicDao();

    public static NewsLiteDatabase create(Context context) {
        // No migration or destructive fallback is set, so raising version 1 without a migration
        // makes Room fail on open instead of wiping data.
        return Room.databaseBuilder(context, NewsLiteDatabase.class, "flyme-news-lite.db")
                .build();
    }
}

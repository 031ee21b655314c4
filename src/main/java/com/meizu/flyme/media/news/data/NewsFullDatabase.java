/*
 * Builds the Room database file that holds the full article, manual article, topic and config
 * tables. It exposes one DAO per table and converts non-column field types through
 * NewsFullDataConverters.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.NonNull;

import com.meizu.flyme.media.news.helper.NewsLog;

@Database(entities = {
        NewsFullArticleEntity.class,
        NewsFullManualArticleEntity.class,
        NewsLiteTopicEntity.class,
        NewsFullConfigEntity.class
}, version = 4)
@TypeConverters({NewsFullDataConverters.class})
public abstract class NewsFullDatabase extends RoomDatabase {
    private static final String TAG = "NewsFullDatabase";

    // DB_NAME is not final and is read each time create runs, so the file that opens is whatever
    // name it holds at that moment.
    public static String DB_NAME = "flyme-news-sdk.db";

    public abstract NewsFullArticleDao articleDao();

    public abstract NewsFullManualArticleDao manualArticleDao();

    public abstract NewsLiteTopicDao topicDao();

    public abstract NewsFullConfigDao configDao();

    public static NewsFullDatabase create(Context context) {
        // Each call builds a new database object. With fallbackToDestructiveMigration, opening a
        // file whose schema version differs from 4 and has no migration drops and recreates every
        // table, so cached data is lost instead of the open failing.
        return Room.databaseBuilder(context, NewsFullDatabase.class, DB_NAME)
                .fallbackToDestructiveMigration()
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull android.arch.persistence.db.SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        NewsLog.logWarn(TAG, "onCreate");
                    }

                    @Override
                    public void onOpen(@NonNull android.arch.persistence.db.SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        NewsLog.logWarn(TAG, "onOpen");
                    }
                })
                .build();
    }
}

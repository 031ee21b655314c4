/*
 * Builds and manages the SQLite storage behind two Room DAOs, one over an articles table and one
 * over a topics table. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens
 * and validates the schema at version 1, then passes that callback to the configured open-helper
 * factory. The invalidation tracker watches both tables so observers hear about writes to them.
 * clearAllTables empties both tables in one transaction, then checkpoints and compacts the file.
 * Each DAO accessor builds its DAO lazily, once per database instance, and shares it across
 * threads.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class NewsLiteDatabase_Impl extends NewsLiteDatabase {
    /**
     * Written only under the lock in articleDao but read without it; volatile lets a thread on the
     * unlocked fast path see a fully built DAO.
     */
    private volatile NewsLiteArticleDao _newsLiteArticleDao;

    /**
     * Follows the same lazy, one-instance rule as the article DAO, guarded in topicDao.
     */
    private volatile NewsLiteTopicDao _newsLiteTopicDao;

    /**
     * The helper returned here is what getOpenHelper later hands back, so clearAllTables and both
     * DAOs run against the database this callback sets up.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. The two strings after the delegate are the identity hash
        // that RoomOpenHelper compares with the one stored in room_master_table on open, and a
        // second hash it also accepts.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is the triple (contentId, cpEntityId, cpId), so rows may share
                // one or two of these values but not all three. cpEntityId is TEXT NOT NULL
                // because it is part of that key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `articles` (`entityUniqId` TEXT, `type` INTEGER NOT NULL, `title` TEXT, `subTitle` TEXT, `keyWords` TEXT, `keywordsFreq` TEXT, `videoDuration` INTEGER NOT NULL, `desc` TEXT, `category` TEXT, `tag` TEXT, `source` TEXT, `h5Url` TEXT, `jsonUrl` TEXT, `shareUrl` TEXT, `status` INTEGER NOT NULL, `author` TEXT, `authorId` INTEGER NOT NULL, `ruleId` INTEGER NOT NULL, `ruleSign` TEXT, `pv` INTEGER NOT NULL, `viewCount` INTEGER NOT NULL, `buryCount` INTEGER NOT NULL, `diggCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `collectCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `publishTime` INTEGER NOT NULL, `releaseTime` INTEGER NOT NULL, `cpRecomTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `extend` TEXT, `content` TEXT, `contentSourceId` INTEGER NOT NULL, `requestId` TEXT, `suggestShowType` INTEGER NOT NULL, `scheme` TEXT, `userInfo` TEXT, `imgInfo` TEXT, `cpEntityId` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `cpId` INTEGER NOT NULL, `newsAddTime` INTEGER NOT NULL, `newsReadTime` INTEGER NOT NULL, `newsExposeTime` INTEGER NOT NULL, `newsChangeTime` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `cpEntityId`, `cpId`))");
                // Uses the same three-column key and the same four news timestamp columns as
                // articles, so both entities are addressed the same way.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `topics` (`type` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `headImageUrl` TEXT, `label` TEXT, `title` TEXT, `url` TEXT, `cpEntityId` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `cpId` INTEGER NOT NULL, `newsAddTime` INTEGER NOT NULL, `newsReadTime` INTEGER NOT NULL, `newsExposeTime` INTEGER NOT NULL, `newsChangeTime` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `cpEntityId`, `cpId`))");
                // Holds a single row with id 42. INSERT OR REPLACE keeps it a single row, and its
                // identity_hash must equal the hash passed to RoomOpenHelper below or later opens
                // fail the identity check.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"190b73b653766bea7125455bc9ae6dc5\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room rebuilds the schema destructively, before createAllTables.
                // room_master_table is left in place because createAllTables replaces its row
                // anyway.
                _db.execSQL("DROP TABLE IF EXISTS `articles`");
                _db.execSQL("DROP TABLE IF EXISTS `topics`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks added on the builder and is null when none were
                // added, hence the guard.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored first so the tracker setup and the user callbacks that
                // follow can reach the open database through this instance.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Describes the schema the DAOs expect. Each Column is name, type, not-null flag,
                // and position in the primary key, where 0 means not part of the key. Here
                // contentId is 1, cpEntityId is 2 and cpId is 3, matching the PRIMARY KEY order in
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsArticles = new HashMap<String, TableInfo.Column>(46);
                _columnsArticles.put("entityUniqId", new TableInfo.Column("entityUniqId", "TEXT", false, 0));
                _columnsArticles.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsArticles.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsArticles.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0));
                _columnsArticles.put("keyWords", new TableInfo.Column("keyWords", "TEXT", false, 0));
                _columnsArticles.put("keywordsFreq", new TableInfo.Column("keywordsFreq", "TEXT", false, 0));
                _columnsArticles.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0));
                _columnsArticles.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
                _columnsArticles.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                _columnsArticles.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
                _columnsArticles.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                _columnsArticles.put("h5Url", new TableInfo.Column("h5Url", "TEXT", false, 0));
                _columnsArticles.put("jsonUrl", new TableInfo.Column("jsonUrl", "TEXT", false, 0));
                _columnsArticles.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", false, 0));
                _columnsArticles.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsArticles.put("author", new TableInfo.Column("author", "TEXT", false, 0));
                _columnsArticles.put("authorId", new TableInfo.Column("authorId", "INTEGER", true, 0));
                _columnsArticles.put("ruleId", new TableInfo.Column("ruleId", "INTEGER", true, 0));
                _columnsArticles.put("ruleSign", new TableInfo.Column("ruleSign", "TEXT", false, 0));
                _columnsArticles.put("pv", new TableInfo.Column("pv", "INTEGER", true, 0));
                _columnsArticles.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
                _columnsArticles.put("buryCount", new TableInfo.Column("buryCount", "INTEGER", true, 0));
                _columnsArticles.put("diggCount", new TableInfo.Column("diggCount", "INTEGER", true, 0));
                _columnsArticles.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", true, 0));
                _columnsArticles.put("collectCount", new TableInfo.Column("collectCount", "INTEGER", true, 0));
                _columnsArticles.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0));
                _columnsArticles.put("publishTime", new TableInfo.Column("publishTime", "INTEGER", true, 0));
                _columnsArticles.put("releaseTime", new TableInfo.Column("releaseTime", "INTEGER", true, 0));
                _columnsArticles.put("cpRecomTime", new TableInfo.Column("cpRecomTime", "INTEGER", true, 0));
                _columnsArticles.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
                _columnsArticles.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                _columnsArticles.put("extend", new TableInfo.Column("extend", "TEXT", false, 0));
                _columnsArticles.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsArticles.put("contentSourceId", new TableInfo.Column("contentSourceId", "INTEGER", true, 0));
                _columnsArticles.put("requestId", new TableInfo.Column("requestId", "TEXT", false, 0));
                _columnsArticles.put("suggestShowType", new TableInfo.Column("suggestShowType", "INTEGER", true, 0));
                _columnsArticles.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0));
                _columnsArticles.put("userInfo", new TableInfo.Column("userInfo", "TEXT", false, 0));
                _columnsArticles.put("imgInfo", new TableInfo.Column("imgInfo", "TEXT", false, 0));
                _columnsArticles.put("cpEntityId", new TableInfo.Column("cpEntityId", "TEXT", true, 2));
                _columnsArticles.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1));
                _columnsArticles.put("cpId", new TableInfo.Column("cpId", "INTEGER", true, 3));
                _columnsArticles.put("newsAddTime", new TableInfo.Column("newsAddTime", "INTEGER", true, 0));
                _columnsArticles.put("newsReadTime", new TableInfo.Column("newsReadTime", "INTEGER", true, 0));
                _columnsArticles.put("newsExposeTime", new TableInfo.Column("newsExposeTime", "INTEGER", true, 0));
                _columnsArticles.put("newsChangeTime", new TableInfo.Column("newsChangeTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysArticles = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesArticles = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoArticles = new TableInfo("articles", _columnsArticles, _foreignKeysArticles, _indicesArticles);
                // TableInfo.read loads the live table's columns, foreign keys and indices, and
                // equals compares them with the expected set. A missing or extra column, or a
                // changed type, nullability or key position, throws, so the open fails instead of
                // running DAOs against a schema they do not match.
                final TableInfo _existingArticles = TableInfo.read(_db, "articles");
                if (! _infoArticles.equals(_existingArticles)) {
                    throw new IllegalStateException("Migration didn't properly handle articles(com.meizu.flyme.media.news.data.NewsLiteArticleEntity).\n"
                            + " Expected:\n" + _infoArticles + "\n"
                            + " Found:\n" + _existingArticles);
                }
                // Performs the same check for the 13 topics columns. It is reached only when
                // articles matched, because the throw above ends validation.
                final HashMap<String, TableInfo.Column> _columnsTopics = new HashMap<String, TableInfo.Column>(13);
                _columnsTopics.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsTopics.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0));
                _columnsTopics.put("headImageUrl", new TableInfo.Column("headImageUrl", "TEXT", false, 0));
                _columnsTopics.put("label", new TableInfo.Column("label", "TEXT", false, 0));
                _columnsTopics.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTopics.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsTopics.put("cpEntityId", new TableInfo.Column("cpEntityId", "TEXT", true, 2));
                _columnsTopics.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1));
                _columnsTopics.put("cpId", new TableInfo.Column("cpId", "INTEGER", true, 3));
                _columnsTopics.put("newsAddTime", new TableInfo.Column("newsAddTime", "INTEGER", true, 0));
                _columnsTopics.put("newsReadTime", new TableInfo.Column("newsReadTime", "INTEGER", true, 0));
                _columnsTopics.put("newsExposeTime", new TableInfo.Column("newsExposeTime", "INTEGER", true, 0));
                _columnsTopics.put("newsChangeTime", new TableInfo.Column("newsChangeTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTopics = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTopics = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTopics = new TableInfo("topics", _columnsTopics, _foreignKeysTopics, _indicesTopics);
                final TableInfo _existingTopics = TableInfo.read(_db, "topics");
                if (! _infoTopics.equals(_existingTopics)) {
                    throw new IllegalStateException("Migration didn't properly handle topics(com.meizu.flyme.media.news.data.NewsLiteTopicEntity).\n"
                            + " Expected:\n" + _infoTopics + "\n"
                            + " Found:\n" + _existingTopics);
                }
            }
        }, "190b73b653766bea7125455bc9ae6dc5", "1a2c113dd1d732a521b168bac4de804c");
        // The helper gets the database name from the builder's configuration and the
        // RoomOpenHelper above as its callback, so create, open and validation all route through
        // the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, so the SQLite implementation can be swapped
        // without changing this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the CREATE TABLE names exactly. An observed query on a table not
        // listed here would never be notified of changes.
        return new InvalidationTracker(this, "articles","topics");
    }

    @Override
    public void clearAllTables() {
        // Fails fast on the main thread, since the deletes, checkpoint and VACUUM below can block
        // for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables end up empty or neither
            // changes. If a delete throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `articles`");
            _db.execSQL("DELETE FROM `topics`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint copies logged changes into the main file before VACUUM
            // rebuilds it. The cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it must stay after endTransaction. It
            // runs only when no outer transaction is still open on this database.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public NewsLiteArticleDao articleDao() {
        // Uses double-checked locking: the unlocked read serves every call after the first, and
        // the second check inside the lock stops two threads that both saw null from building two
        // DAOs.
        if (_newsLiteArticleDao != null) {
            return _newsLiteArticleDao;
        } else {
            synchronized(this) {
                if(_newsLiteArticleDao == null) {
                    _newsLiteArticleDao = new NewsLiteArticleDao_Impl(this);
                }
                return _newsLiteArticleDao;
            }
        }
    }

    @Override
    public NewsLiteTopicDao topicDao() {
        // Uses the same double-checked pattern as articleDao, so every caller receives the one
        // NewsLiteTopicDao_NewsLiteDatabase_Impl built for this database.
        if (_newsLiteTopicDao != null) {
            return _newsLiteTopicDao;
        } else {
            synchronized(this) {
                if(_newsLiteTopicDao == null) {
                    _newsLiteTopicDao = new NewsLiteTopicDao_NewsLiteDatabase_Impl(this);
                }
                return _newsLiteTopicDao;
            }
        }
    }
}

/*
 * Builds and checks the SQLite schema behind the news database and hands out its data access
 * objects. createOpenHelper wires a RoomOpenHelper delegate that creates the articles,
 * manual_articles, topics and config tables plus room_master_table, and drops the four entity
 * tables. After a migration, the delegate compares each table's actual shape on disk against an
 * expected column map and throws on any mismatch. onOpen stores the opened connection and prepares
 * the invalidation tracker, whose watched tables are named in createInvalidationTracker.
 * clearAllTables empties the four entity tables in one transaction and then compacts the file,
 * while each DAO getter lazily builds one shared instance per database object.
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

/**
 * Supplies the schema setup and the four DAO accessors for NewsFullDatabase; each accessor passes
 * this instance to its DAO implementation, so that DAO runs its statements through this database.
 */
public class NewsFullDatabase_Impl extends NewsFullDatabase {
  /**
   * Null until articleDao first runs and never reset afterwards; volatile so that a thread seeing
   * the non-null reference outside the lock also sees a fully constructed object.
   */
  private volatile NewsFullArticleDao _newsFullArticleDao;

  /**
   * Cache for manualArticleDao, filled with the same volatile, double-checked pattern as the
   * articles DAO.
   */
  private volatile NewsFullManualArticleDao _newsFullManualArticleDao;

  /**
   * Cache for topicDao, filled lazily under the same lock as the other DAO fields.
   */
  private volatile NewsLiteTopicDao _newsLiteTopicDao;

  /**
   * Cache for configDao, filled lazily under the same lock as the other DAO fields.
   */
  private volatile NewsFullConfigDao _newsFullConfigDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 given to the delegate is the schema version. The first string after the delegate is
    // the identity hash, which has to stay equal to the value createAllTables writes into
    // room_master_table. The second string is another hash handed to the helper.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (contentId, cpEntityId, cpId) makes a second row with the same triple
        // conflict. cpEntityId is declared NOT NULL because SQLite otherwise allows NULL in
        // non-integer primary key columns. The 52 columns listed here must match the
        // validateMigration map entry for entry.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `articles` (`entityUniqId` TEXT, `type` INTEGER NOT NULL, `title` TEXT, `subTitle` TEXT, `keyWords` TEXT, `keyWords_freq` TEXT, `videoDuration` INTEGER NOT NULL, `desc` TEXT, `category` TEXT, `categoryId` INTEGER NOT NULL, `tag` TEXT, `source` TEXT, `h5Url` TEXT, `json_url` TEXT, `share_url` TEXT, `status` INTEGER NOT NULL, `author` TEXT, `authorId` INTEGER NOT NULL, `ruleId` INTEGER NOT NULL, `ruleSign` TEXT, `viewCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `collectCount` INTEGER NOT NULL, `diggCount` INTEGER NOT NULL, `buryCount` INTEGER NOT NULL, `publishTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `cp_recom_time` INTEGER NOT NULL, `release_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `extend` TEXT, `content` TEXT, `contentSourceId` INTEGER NOT NULL, `requestId` TEXT, `suggestShowType` INTEGER NOT NULL, `manualShowType` INTEGER NOT NULL, `scheme` TEXT, `manualPosition` INTEGER NOT NULL, `cpRecomPos` INTEGER NOT NULL, `userInfo` TEXT, `imgInfo` TEXT, `articleChannelId` INTEGER NOT NULL, `keyword` TEXT, `isMoreList` INTEGER NOT NULL, `cpEntityId` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `cpId` INTEGER NOT NULL, `newsAddTime` INTEGER NOT NULL, `newsReadTime` INTEGER NOT NULL, `newsExposeTime` INTEGER NOT NULL, `newsChangeTime` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `cpEntityId`, `cpId`))");
        // Same layout as articles except that keyword and isMoreList are absent (50 columns
        // instead of 52). A column added to one article table is not mirrored in the other, and
        // validateMigration checks each table separately.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manual_articles` (`entityUniqId` TEXT, `type` INTEGER NOT NULL, `title` TEXT, `subTitle` TEXT, `keyWords` TEXT, `keyWords_freq` TEXT, `videoDuration` INTEGER NOT NULL, `desc` TEXT, `category` TEXT, `categoryId` INTEGER NOT NULL, `tag` TEXT, `source` TEXT, `h5Url` TEXT, `json_url` TEXT, `share_url` TEXT, `status` INTEGER NOT NULL, `author` TEXT, `authorId` INTEGER NOT NULL, `ruleId` INTEGER NOT NULL, `ruleSign` TEXT, `viewCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `collectCount` INTEGER NOT NULL, `diggCount` INTEGER NOT NULL, `buryCount` INTEGER NOT NULL, `publishTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `cp_recom_time` INTEGER NOT NULL, `release_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `extend` TEXT, `content` TEXT, `contentSourceId` INTEGER NOT NULL, `requestId` TEXT, `suggestShowType` INTEGER NOT NULL, `manualShowType` INTEGER NOT NULL, `scheme` TEXT, `manualPosition` INTEGER NOT NULL, `cpRecomPos` INTEGER NOT NULL, `userInfo` TEXT, `imgInfo` TEXT, `articleChannelId` INTEGER NOT NULL, `cpEntityId` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `cpId` INTEGER NOT NULL, `newsAddTime` INTEGER NOT NULL, `newsReadTime` INTEGER NOT NULL, `newsExposeTime` INTEGER NOT NULL, `newsChangeTime` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `cpEntityId`, `cpId`))");
        // topics shares only the three key columns and the four news*Time columns with the article
        // tables; its other six columns are its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `topics` (`type` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `headImageUrl` TEXT, `label` TEXT, `title` TEXT, `url` TEXT, `cpEntityId` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `cpId` INTEGER NOT NULL, `newsAddTime` INTEGER NOT NULL, `newsReadTime` INTEGER NOT NULL, `newsExposeTime` INTEGER NOT NULL, `newsChangeTime` INTEGER NOT NULL, PRIMARY KEY(`contentId`, `cpEntityId`, `cpId`))");
        // config is keyed by articleChannelId alone, so it holds at most one row per channel id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`articleChannelId` INTEGER NOT NULL, `config` TEXT, `requestId` TEXT, `disId` TEXT, `algoVer` TEXT, `mainChannelId` TEXT, `subChannelId` TEXT, `hasMore` INTEGER NOT NULL, PRIMARY KEY(`articleChannelId`))");
        // Bookkeeping table with a single row (id 42) holding the identity hash, which lets the
        // open helper tell whether the schema on disk is the one this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row when createAllTables runs again after
        // dropAllTables. The string must stay identical to the identity hash passed to the
        // RoomOpenHelper constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1fcef3731cb08da89e432d2dc14d7df8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table survives and gets its row
        // overwritten when createAllTables runs next.
        _db.execSQL("DROP TABLE IF EXISTS `articles`");
        _db.execSQL("DROP TABLE IF EXISTS `manual_articles`");
        _db.execSQL("DROP TABLE IF EXISTS `topics`");
        _db.execSQL("DROP TABLE IF EXISTS `config`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. The list size is read once and
        // entries are called by index, so callbacks run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker setup and the callbacks below, so anything
        // they reach through this database object finds it set.
        mDatabase = _db;
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column records the name, the declared type, whether it is NOT NULL, and its 1-based
        // position in the primary key (0 when not part of it). The capacity of 52 equals the
        // number of articles columns.
        final HashMap<String, TableInfo.Column> _columnsArticles = new HashMap<String, TableInfo.Column>(52);
        _columnsArticles.put("entityUniqId", new TableInfo.Column("entityUniqId", "TEXT", false, 0));
        _columnsArticles.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsArticles.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsArticles.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0));
        _columnsArticles.put("keyWords", new TableInfo.Column("keyWords", "TEXT", false, 0));
        _columnsArticles.put("keyWords_freq", new TableInfo.Column("keyWords_freq", "TEXT", false, 0));
        _columnsArticles.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0));
        _columnsArticles.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsArticles.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsArticles.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsArticles.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        _columnsArticles.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsArticles.put("h5Url", new TableInfo.Column("h5Url", "TEXT", false, 0));
        _columnsArticles.put("json_url", new TableInfo.Column("json_url", "TEXT", false, 0));
        _columnsArticles.put("share_url", new TableInfo.Column("share_url", "TEXT", false, 0));
        _columnsArticles.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsArticles.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsArticles.put("authorId", new TableInfo.Column("authorId", "INTEGER", true, 0));
        _columnsArticles.put("ruleId", new TableInfo.Column("ruleId", "INTEGER", true, 0));
        _columnsArticles.put("ruleSign", new TableInfo.Column("ruleSign", "TEXT", false, 0));
        _columnsArticles.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsArticles.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0));
        _columnsArticles.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", true, 0));
        _columnsArticles.put("collectCount", new TableInfo.Column("collectCount", "INTEGER", true, 0));
        _columnsArticles.put("diggCount", new TableInfo.Column("diggCount", "INTEGER", true, 0));
        _columnsArticles.put("buryCount", new TableInfo.Column("buryCount", "INTEGER", true, 0));
        _columnsArticles.put("publishTime", new TableInfo.Column("publishTime", "INTEGER", true, 0));
        _columnsArticles.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsArticles.put("cp_recom_time", new TableInfo.Column("cp_recom_time", "INTEGER", true, 0));
        _columnsArticles.put("release_time", new TableInfo.Column("release_time", "INTEGER", true, 0));
        _columnsArticles.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsArticles.put("extend", new TableInfo.Column("extend", "TEXT", false, 0));
        _columnsArticles.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsArticles.put("contentSourceId", new TableInfo.Column("contentSourceId", "INTEGER", true, 0));
        _columnsArticles.put("requestId", new TableInfo.Column("requestId", "TEXT", false, 0));
        _columnsArticles.put("suggestShowType", new TableInfo.Column("suggestShowType", "INTEGER", true, 0));
        _columnsArticles.put("manualShowType", new TableInfo.Column("manualShowType", "INTEGER", true, 0));
        _columnsArticles.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0));
        _columnsArticles.put("manualPosition", new TableInfo.Column("manualPosition", "INTEGER", true, 0));
        _columnsArticles.put("cpRecomPos", new TableInfo.Column("cpRecomPos", "INTEGER", true, 0));
        _columnsArticles.put("userInfo", new TableInfo.Column("userInfo", "TEXT", false, 0));
        _columnsArticles.put("imgInfo", new TableInfo.Column("imgInfo", "TEXT", false, 0));
        _columnsArticles.put("articleChannelId", new TableInfo.Column("articleChannelId", "INTEGER", true, 0));
        _columnsArticles.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0));
        _columnsArticles.put("isMoreList", new TableInfo.Column("isMoreList", "INTEGER", true, 0));
        // Key positions follow the PRIMARY KEY clause order (contentId 1, cpEntityId 2, cpId 3),
        // not the column order in CREATE TABLE. Swapping 1 and 2 here would make this check fail
        // against a table built by createAllTables.
        _columnsArticles.put("cpEntityId", new TableInfo.Column("cpEntityId", "TEXT", true, 2));
        _columnsArticles.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1));
        _columnsArticles.put("cpId", new TableInfo.Column("cpId", "INTEGER", true, 3));
        _columnsArticles.put("newsAddTime", new TableInfo.Column("newsAddTime", "INTEGER", true, 0));
        _columnsArticles.put("newsReadTime", new TableInfo.Column("newsReadTime", "INTEGER", true, 0));
        _columnsArticles.put("newsExposeTime", new TableInfo.Column("newsExposeTime", "INTEGER", true, 0));
        _columnsArticles.put("newsChangeTime", new TableInfo.Column("newsChangeTime", "INTEGER", true, 0));
        // Empty sets state that no foreign keys or indices are expected on articles.
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticles = new TableInfo("articles", _columnsArticles, _foreignKeysArticles, _indicesArticles);
        // Reads the table's real columns, keys and indices from the opened database, so the
        // comparison reflects whatever the migrations actually produced.
        final TableInfo _existingArticles = TableInfo.read(_db, "articles");
        // Any difference, such as a column left nullable, a wrong type or a missing column, aborts
        // opening. The exception message prints both the expected and the found layout for
        // diagnosis.
        if (! _infoArticles.equals(_existingArticles)) {
          throw new IllegalStateException("Migration didn't properly handle articles(com.meizu.flyme.media.news.data.NewsFullArticleEntity).\n"
                  + " Expected:\n" + _infoArticles + "\n"
                  + " Found:\n" + _existingArticles);
        }
        // Capacity 50 matches the manual_articles column count: two fewer than articles, because
        // keyword and isMoreList are not expected here.
        final HashMap<String, TableInfo.Column> _columnsManualArticles = new HashMap<String, TableInfo.Column>(50);
        _columnsManualArticles.put("entityUniqId", new TableInfo.Column("entityUniqId", "TEXT", false, 0));
        _columnsManualArticles.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsManualArticles.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsManualArticles.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0));
        _columnsManualArticles.put("keyWords", new TableInfo.Column("keyWords", "TEXT", false, 0));
        _columnsManualArticles.put("keyWords_freq", new TableInfo.Column("keyWords_freq", "TEXT", false, 0));
        _columnsManualArticles.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0));
        _columnsManualArticles.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsManualArticles.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsManualArticles.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsManualArticles.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        _columnsManualArticles.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsManualArticles.put("h5Url", new TableInfo.Column("h5Url", "TEXT", false, 0));
        _columnsManualArticles.put("json_url", new TableInfo.Column("json_url", "TEXT", false, 0));
        _columnsManualArticles.put("share_url", new TableInfo.Column("share_url", "TEXT", false, 0));
        _columnsManualArticles.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsManualArticles.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsManualArticles.put("authorId", new TableInfo.Column("authorId", "INTEGER", true, 0));
        _columnsManualArticles.put("ruleId", new TableInfo.Column("ruleId", "INTEGER", true, 0));
        _columnsManualArticles.put("ruleSign", new TableInfo.Column("ruleSign", "TEXT", false, 0));
        _columnsManualArticles.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsManualArticles.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0));
        _columnsManualArticles.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", true, 0));
        _columnsManualArticles.put("collectCount", new TableInfo.Column("collectCount", "INTEGER", true, 0));
        _columnsManualArticles.put("diggCount", new TableInfo.Column("diggCount", "INTEGER", true, 0));
        _columnsManualArticles.put("buryCount", new TableInfo.Column("buryCount", "INTEGER", true, 0));
        _columnsManualArticles.put("publishTime", new TableInfo.Column("publishTime", "INTEGER", true, 0));
        _columnsManualArticles.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsManualArticles.put("cp_recom_time", new TableInfo.Column("cp_recom_time", "INTEGER", true, 0));
        _columnsManualArticles.put("release_time", new TableInfo.Column("release_time", "INTEGER", true, 0));
        _columnsManualArticles.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsManualArticles.put("extend", new TableInfo.Column("extend", "TEXT", false, 0));
        _columnsManualArticles.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsManualArticles.put("contentSourceId", new TableInfo.Column("contentSourceId", "INTEGER", true, 0));
        _columnsManualArticles.put("requestId", new TableInfo.Column("requestId", "TEXT", false, 0));
        _columnsManualArticles.put("suggestShowType", new TableInfo.Column("suggestShowType", "INTEGER", true, 0));
        _columnsManualArticles.put("manualShowType", new TableInfo.Column("manualShowType", "INTEGER", true, 0));
        _columnsManualArticles.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0));
        _columnsManualArticles.put("manualPosition", new TableInfo.Column("manualPosition", "INTEGER", true, 0));
        _columnsManualArticles.put("cpRecomPos", new TableInfo.Column("cpRecomPos", "INTEGER", true, 0));
        _columnsManualArticles.put("userInfo", new TableInfo.Column("userInfo", "TEXT", false, 0));
        _columnsManualArticles.put("imgInfo", new TableInfo.Column("imgInfo", "TEXT", false, 0));
        _columnsManualArticles.put("articleChannelId", new TableInfo.Column("articleChannelId", "INTEGER", true, 0));
        _columnsManualArticles.put("cpEntityId", new TableInfo.Column("cpEntityId", "TEXT", true, 2));
        _columnsManualArticles.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1));
        _columnsManualArticles.put("cpId", new TableInfo.Column("cpId", "INTEGER", true, 3));
        _columnsManualArticles.put("newsAddTime", new TableInfo.Column("newsAddTime", "INTEGER", true, 0));
        _columnsManualArticles.put("newsReadTime", new TableInfo.Column("newsReadTime", "INTEGER", true, 0));
        _columnsManualArticles.put("newsExposeTime", new TableInfo.Column("newsExposeTime", "INTEGER", true, 0));
        _columnsManualArticles.put("newsChangeTime", new TableInfo.Column("newsChangeTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManualArticles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManualArticles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManualArticles = new TableInfo("manual_articles", _columnsManualArticles, _foreignKeysManualArticles, _indicesManualArticles);
        final TableInfo _existingManualArticles = TableInfo.read(_db, "manual_articles");
        if (! _infoManualArticles.equals(_existingManualArticles)) {
          throw new IllegalStateException("Migration didn't properly handle manual_articles(com.meizu.flyme.media.news.data.NewsFullManualArticleEntity).\n"
                  + " Expected:\n" + _infoManualArticles + "\n"
                  + " Found:\n" + _existingManualArticles);
        }
        // The topics check follows the same build, read and compare steps, with 13 columns and the
        // same three-part key positions.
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
        // config has 8 columns and a single-column key, so articleChannelId carries key position 1
        // and every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(8);
        // Key position 1 here must agree with PRIMARY KEY(`articleChannelId`) in createAllTables,
        // or a freshly migrated config table is rejected.
        _columnsConfig.put("articleChannelId", new TableInfo.Column("articleChannelId", "INTEGER", true, 1));
        _columnsConfig.put("config", new TableInfo.Column("config", "TEXT", false, 0));
        _columnsConfig.put("requestId", new TableInfo.Column("requestId", "TEXT", false, 0));
        _columnsConfig.put("disId", new TableInfo.Column("disId", "TEXT", false, 0));
        _columnsConfig.put("algoVer", new TableInfo.Column("algoVer", "TEXT", false, 0));
        _columnsConfig.put("mainChannelId", new TableInfo.Column("mainChannelId", "TEXT", false, 0));
        _columnsConfig.put("subChannelId", new TableInfo.Column("subChannelId", "TEXT", false, 0));
        _columnsConfig.put("hasMore", new TableInfo.Column("hasMore", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final TableInfo _existingConfig = TableInfo.read(_db, "config");
        if (! _infoConfig.equals(_existingConfig)) {
          throw new IllegalStateException("Migration didn't properly handle config(com.meizu.flyme.media.news.data.NewsFullConfigEntity).\n"
                  + " Expected:\n" + _infoConfig + "\n"
                  + " Found:\n" + _existingConfig);
        }
      }
    }, "1fcef3731cb08da89e432d2dc14d7df8", "a24834a9e3cb8126987eb31aea8ee364");
    // The RoomOpenHelper becomes the SQLite callback, so create, upgrade and open events for the
    // database file named in configuration reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The concrete helper comes from the factory carried in configuration, which chooses the
    // SQLite implementation; the RoomOpenHelper only acts as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Exactly the four entity tables are watched, so writes to them can notify observers;
    // room_master_table is not listed.
    return new InvalidationTracker(this, "articles","manual_articles","topics","config");
  }

  @Override
  public void clearAllTables() {
    // The base-class thread check runs before any statement, so a disallowed main-thread call
    // fails without touching data.
    super.assertNotMainThread();
    // Obtaining the writable database may open the file first, which runs the delegate's create,
    // migrate and validate steps before anything is deleted.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If one fails, setTransactionSuccessful is skipped
      // and endTransaction rolls back, leaving every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `articles`");
      _db.execSQL("DELETE FROM `manual_articles`");
      _db.execSQL("DELETE FROM `topics`");
      _db.execSQL("DELETE FROM `config`");
      // Reached only when all four DELETE statements have succeeded; without this call
      // endTransaction would discard the deletes.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, and the checkpoint and VACUUM below also run in that case.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log pages into the main database file. The returned
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open, for example when clearAllTables is called from inside
      // another transaction. The freed pages are then left in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NewsFullManualArticleDao manualArticleDao() {
    // Lock-free fast path once the DAO exists; the volatile read makes the published instance
    // visible to this thread.
    if (_newsFullManualArticleDao != null) {
      return _newsFullManualArticleDao;
    } else {
      // Every DAO getter locks on this same database object, so concurrent first calls create one
      // instance each; first-time creation of different DAOs is serialized.
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO between
        // the unlocked check and acquiring the monitor.
        if(_newsFullManualArticleDao == null) {
          _newsFullManualArticleDao = new NewsFullManualArticleDao_Impl(this);
        }
        return _newsFullManualArticleDao;
      }
    }
  }

  @Override
  public NewsFullArticleDao articleDao() {
    // Same lazy, single-instance pattern as manualArticleDao; only this method assigns the field,
    // so every later call returns the same object.
    if (_newsFullArticleDao != null) {
      return _newsFullArticleDao;
    } else {
      synchronized(this) {
        // The re-check under the lock keeps two racing threads from each building a
        // NewsFullArticleDao_Impl and returning different instances.
        if(_newsFullArticleDao == null) {
          _newsFullArticleDao = new NewsFullArticleDao_Impl(this);
        }
        return _newsFullArticleDao;
      }
    }
  }

  @Override
  public NewsLiteTopicDao topicDao() {
    // Same pattern for the topics DAO: the unlocked read serves every call after the first.
    if (_newsLiteTopicDao != null) {
      return _newsLiteTopicDao;
    } else {
      synchronized(this) {
        if(_newsLiteTopicDao == null) {
          // The implementation built here is NewsLiteTopicDao_NewsFullDatabase_Impl, constructed
          // with this database like the other DAOs.
          _newsLiteTopicDao = new NewsLiteTopicDao_NewsFullDatabase_Impl(this);
        }
        return _newsLiteTopicDao;
      }
    }
  }

  @Override
  public NewsFullConfigDao configDao() {
    // Same lazy pattern for the config DAO; the field is only ever assigned inside the
    // synchronized block below.
    if (_newsFullConfigDao != null) {
      return _newsFullConfigDao;
    } else {
      synchronized(this) {
        if(_newsFullConfigDao == null) {
          // Created at most once per database object; callers share this instance across threads.
          _newsFullConfigDao = new NewsFullConfigDao_Impl(this);
        }
        return _newsFullConfigDao;
      }
    }
  }
}

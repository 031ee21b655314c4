/*
 * Stores manually placed articles in the manual_articles table of a Room database and reads them
 * back as NewsFullManualArticleEntity objects. Writes go through one insertion adapter, one
 * key-based deletion adapter and five reusable delete or update statements, all built in the
 * constructor against the same database. Each write runs in its own transaction, which commits
 * only if every step finishes without throwing. Reads bind their arguments into a pooled query,
 * walk a cursor and copy all fifty columns into a fresh entity per row, then close the cursor and
 * release the query in a finally block. Rows are matched by contentId, cpEntityId and cpId for
 * deletion and for the read, exposed and changed timestamp updates. They are grouped by
 * articleChannelId for listing and for bulk removal.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no article data in memory; all row state lives in the database. The only objects shared
 * between calls are the cached statements, so each method acquires a statement, uses it and
 * releases it in a fixed order. Multi-row writes are wrapped in a transaction so that a failure
 * part-way leaves the table as it was before the call.
 */
public class NewsFullManualArticleDao_Impl implements NewsFullManualArticleDao {
  /**
   * Database that every adapter and statement below was created against. It is also used directly
   * to open transactions and to run the read queries.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR IGNORE statement for a single entity; insert(List) drives it
   * over the whole list inside one transaction.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNewsFullManualArticleEntity;

  /**
   * Binds only an entity's contentId, cpEntityId and cpId into a DELETE. Deletion therefore
   * depends on those three values alone: every other field of the entity passed in, such as title
   * or channel, is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNewsFullManualArticleEntity;

  /**
   * Reusable DELETE by articleChannelId used by deleteAll. Each call must acquire it before
   * binding and release it afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable UPDATE that overwrites newsReadTime on the row matching the three key columns; only
   * setRead uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetRead;

  /**
   * Reusable UPDATE that overwrites newsExposeTime on the row matching the three key columns; only
   * setExposed uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetExposed;

  /**
   * Reusable UPDATE that overwrites newsChangeTime on the row matching the three key columns; only
   * setChanged uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetChanged;

  /**
   * Reusable DELETE of every row whose newsAddTime is below a cutoff, across all channels; only
   * deleteExpireData uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpireData;

  /**
   * Only creates the adapter and statement objects and compiles no SQL here. A statement's text is
   * taken from createQuery when that statement is first acquired. Constructing the DAO therefore
   * performs no database work, and a schema problem surfaces only when a method runs.
   */
  public NewsFullManualArticleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsFullManualArticleEntity = new EntityInsertionAdapter<NewsFullManualArticleEntity>(__db) {
      @Override
      public String createQuery() {
        // The fifty column names and fifty placeholders must stay in the same order as the bind
        // calls below. Placeholder n receives the value bound at index n, so title goes to 3,
        // scheme to 38 and newsChangeTime to 50. OR IGNORE means a row that would break a primary
        // key or unique constraint is skipped without an error. Re-inserting an article already
        // stored keeps the stored copy, including its read, exposed and changed times.
        return "INSERT OR IGNORE INTO `manual_articles`(`entityUniqId`,`type`,`title`,`subTitle`,`keyWords`,`keyWords_freq`,`videoDuration`,`desc`,`category`,`categoryId`,`tag`,`source`,`h5Url`,`json_url`,`share_url`,`status`,`author`,`authorId`,`ruleId`,`ruleSign`,`viewCount`,`commentCount`,`shareCount`,`collectCount`,`diggCount`,`buryCount`,`publishTime`,`createTime`,`cp_recom_time`,`release_time`,`update_time`,`extend`,`content`,`contentSourceId`,`requestId`,`suggestShowType`,`manualShowType`,`scheme`,`manualPosition`,`cpRecomPos`,`userInfo`,`imgInfo`,`articleChannelId`,`cpEntityId`,`contentId`,`cpId`,`newsAddTime`,`newsReadTime`,`newsExposeTime`,`newsChangeTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsFullManualArticleEntity value) {
        if (value.entityUniqId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entityUniqId);
        }
        // int fields widen to long for bindLong without loss. Reading them back with getInt
        // narrows again, which is exact for any value that came in as an int.
        stmt.bindLong(2, value.type);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.subTitle);
        }
        if (value.keyWords == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.keyWords);
        }
        if (value.keyWords_freq == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.keyWords_freq);
        }
        stmt.bindLong(7, value.videoDuration);
        if (value.desc == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.desc);
        }
        if (value.category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.category);
        }
        stmt.bindLong(10, value.categoryId);
        if (value.tag == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.tag);
        }
        if (value.source == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.source);
        }
        if (value.h5Url == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.h5Url);
        }
        if (value.json_url == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.json_url);
        }
        if (value.share_url == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.share_url);
        }
        // status, authorId and ruleId are primitives, so a missing value is stored as whatever
        // default the entity holds rather than as NULL.
        stmt.bindLong(16, value.status);
        if (value.author == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.author);
        }
        stmt.bindLong(18, value.authorId);
        stmt.bindLong(19, value.ruleId);
        if (value.ruleSign == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ruleSign);
        }
        // The six counters from viewCount to buryCount sit at positions 21 to 26. They must keep
        // that order in the column list above for each count to land in its own column.
        stmt.bindLong(21, value.viewCount);
        stmt.bindLong(22, value.commentCount);
        stmt.bindLong(23, value.shareCount);
        stmt.bindLong(24, value.collectCount);
        stmt.bindLong(25, value.diggCount);
        stmt.bindLong(26, value.buryCount);
        // The five time fields from publishTime to update_time occupy positions 27 to 31. They are
        // stored as plain longs, and none of the queries in this class filters or sorts on them.
        stmt.bindLong(27, value.publishTime);
        stmt.bindLong(28, value.createTime);
        stmt.bindLong(29, value.cp_recom_time);
        stmt.bindLong(30, value.release_time);
        stmt.bindLong(31, value.update_time);
        if (value.extend == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.extend);
        }
        if (value.content == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.content);
        }
        // contentSourceId is primitive and always bound as a number. requestId, the next field,
        // can be NULL.
        stmt.bindLong(34, value.contentSourceId);
        if (value.requestId == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.requestId);
        }
        stmt.bindLong(36, value.suggestShowType);
        stmt.bindLong(37, value.manualShowType);
        if (value.scheme == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.scheme);
        }
        // manualPosition is the sort key for queryAll and query. Rows with equal positions in a
        // channel come back in no fixed order relative to each other.
        stmt.bindLong(39, value.manualPosition);
        stmt.bindLong(40, value.cpRecomPos);
        final String _tmp;
        // The user object is turned into text by the converter. If the converter returns null,
        // column 41 is stored as NULL, and on read that null is passed back into userFromString.
        _tmp = NewsFullDataConverters.userToString(value.userInfo);
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
        final String _tmp_1;
        // Same scheme as userInfo for the image info at column 42. The stored text is only as
        // readable as imageInfoToString and imageInfoFromString are inverses of each other.
        _tmp_1 = NewsFullDataConverters.imageInfoToString(value.imgInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_1);
        }
        // articleChannelId is the column that deleteAll, queryAll, query, queryExposed and
        // queryNewest filter on. An entity inserted with the wrong channel id is invisible to
        // those channel-scoped reads.
        stmt.bindLong(43, value.articleChannelId);
        // From here on the fields are read through getters instead of public fields. These last
        // seven columns, cpEntityId through newsChangeTime, are the ones the key-based and
        // timestamp statements in this class target.
        if (value.getCpEntityId() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getCpEntityId());
        }
        stmt.bindLong(45, value.getContentId());
        stmt.bindLong(46, value.getCpId());
        // Whatever newsAddTime holds at insertion decides when deleteExpireData removes the row
        // and where queryNewest ranks it. Because conflicting rows are ignored, re-inserting a
        // stored article does not refresh this time.
        stmt.bindLong(47, value.getNewsAddTime());
        stmt.bindLong(48, value.getNewsReadTime());
        // The expose time bound here is what queryExposed tests: a positive value makes the row
        // count as exposed from the moment it is stored.
        stmt.bindLong(49, value.getNewsExposeTime());
        stmt.bindLong(50, value.getNewsChangeTime());
      }
    };
    this.__deletionAdapterOfNewsFullManualArticleEntity = new EntityDeletionOrUpdateAdapter<NewsFullManualArticleEntity>(__db) {
      @Override
      public String createQuery() {
        // A NULL cpEntityId bound here makes the comparison cpEntityId = NULL unknown in SQL. An
        // entity whose cpEntityId is null therefore deletes no row.
        return "DELETE FROM `manual_articles` WHERE `contentId` = ? AND `cpEntityId` = ? AND `cpId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsFullManualArticleEntity value) {
        // Binding order must match the WHERE clause: contentId first, then cpEntityId, then cpId.
        stmt.bindLong(1, value.getContentId());
        if (value.getCpEntityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCpEntityId());
        }
        stmt.bindLong(3, value.getCpId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of one channel regardless of timestamps or exposure state. Other
        // channels are untouched.
        final String _query = "DELETE FROM manual_articles WHERE articleChannelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // newsReadTime is overwritten unconditionally, so calling setRead twice keeps only the
        // later value, even if it is smaller.
        final String _query = "UPDATE manual_articles SET newsReadTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfSetExposed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A positive value written here makes the row qualify for queryExposed. Writing 0 or a
        // negative value makes it drop out again.
        final String _query = "UPDATE manual_articles SET newsExposeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfSetChanged = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // newsChangeTime is written here, but no read method in this class filters or sorts on it.
        // It only reaches callers as a field of loaded entities.
        final String _query = "UPDATE manual_articles SET newsChangeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpireData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The test is strictly less than. With expire = 1000, a row added at 999 is removed and a
        // row added at 1000 stays.
        final String _query = "DELETE FROM manual_articles WHERE newsAddTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<NewsFullManualArticleEntity> articles) {
    // The whole list is inserted in one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written
    // from this list. Ignored conflicts do not throw, so they do not abort the batch. An empty
    // list simply commits an empty transaction.
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement, re-binding and executing it for each entity in
      // iteration order.
      __insertionAdapterOfNewsFullManualArticleEntity.insert(articles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<NewsFullManualArticleEntity> articles) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the keyed DELETE once per entity and returns the number of
      // affected rows, which this method discards. Entities with no matching row change nothing
      // and raise no error.
      __deletionAdapterOfNewsFullManualArticleEntity.handleMultiple(articles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(int channelId) {
    // The statement is acquired before the transaction starts and released in the finally block
    // after the transaction ends. It is therefore returned for reuse even when binding or
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, channelId);
      // The count of removed rows is dropped. Calling this for a channel with no rows is a no-op
      // that still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void setRead(long readTime, long contentId, String cpEntityId, int cpId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRead.acquire();
    __db.beginTransaction();
    try {
      // _argIndex follows the placeholder order in the UPDATE: the new time goes in first, then
      // the key columns in WHERE order.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, readTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      _argIndex = 3;
      // A null cpEntityId is bound as SQL NULL. Because NULL never compares equal, such a call
      // updates no row.
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRead.release(_stmt);
    }
  }

  @Override
  public void setExposed(long exposed, long contentId, String cpEntityId, int cpId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetExposed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, exposed);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      _argIndex = 3;
      // The null branch behaves as in setRead: a null cpEntityId matches no row, so nothing
      // becomes exposed.
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetExposed.release(_stmt);
    }
  }

  @Override
  public void setChanged(long changed, long contentId, String cpEntityId, int cpId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChanged.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, changed);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      _argIndex = 3;
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChanged.release(_stmt);
    }
  }

  @Override
  public void deleteExpireData(long expire) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpireData.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, expire);
      // Execution and commit happen together inside the transaction. A failure here leaves every
      // row in place because the finally block ends the transaction without marking it successful.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpireData.release(_stmt);
    }
  }

  @Override
  public int size() {
    final String _sql = "SELECT COUNT(*) FROM manual_articles";
    // The pooled query is sized for zero arguments. It must be released after the cursor is
    // closed, which the finally block does in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns exactly one row even for an empty table, so an empty table yields 0
      // through getInt. The else branch covers only a cursor with no rows at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsFullManualArticleEntity> queryAll(int channelId) {
    final String _sql = "SELECT * FROM manual_articles WHERE articleChannelId = ? ORDER BY manualPosition ASC";
    // The pooled query is sized for one argument, matching the single placeholder for
    // articleChannelId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    // The query runs outside any transaction opened here. The cursor is closed and the pooled
    // query released in finally, even if mapping a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop rather than per row.
      // getColumnIndexOrThrow raises IllegalArgumentException if any listed column is missing, so
      // renaming a column makes every entity-returning query here fail at this point.
      final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
      final int _cursorIndexOfKeyWordsFreq = _cursor.getColumnIndexOrThrow("keyWords_freq");
      final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
      final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("json_url");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("share_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
      final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
      final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
      final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
      final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cp_recom_time");
      final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("release_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
      final int _cursorIndexOfManualShowType = _cursor.getColumnIndexOrThrow("manualShowType");
      final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
      final int _cursorIndexOfManualPosition = _cursor.getColumnIndexOrThrow("manualPosition");
      final int _cursorIndexOfCpRecomPos = _cursor.getColumnIndexOrThrow("cpRecomPos");
      final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
      final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
      final int _cursorIndexOfArticleChannelId = _cursor.getColumnIndexOrThrow("articleChannelId");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // Sizing the list from getCount avoids regrowth while rows are added. getCount makes the
      // cursor count the full result before the loop starts.
      final List<NewsFullManualArticleEntity> _result = new ArrayList<NewsFullManualArticleEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances it and ends the loop
      // after the last row. An empty result skips the loop entirely.
      while(_cursor.moveToNext()) {
        final NewsFullManualArticleEntity _item;
        // Each row gets a fresh entity, so no two list entries share an instance.
        _item = new NewsFullManualArticleEntity();
        // getString returns null for a NULL column, which mirrors the bindNull path in the
        // insertion adapter and restores a null string field.
        _item.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _item.h5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.json_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.share_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        // The five time columns are read with getLong, matching how they were bound. Reading them
        // with getInt would truncate large millisecond values.
        _item.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.cp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.release_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.update_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.extend = _cursor.getString(_cursorIndexOfExtend);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.manualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.scheme = _cursor.getString(_cursorIndexOfScheme);
        _item.manualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        // cpRecomPos is read as a long, while manualPosition just above it is read as an int. Each
        // getter must match the field's Java type.
        _item.cpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserInfo);
        // userFromString reverses the text conversion done on insert. A NULL column reaches it as
        // a null string, and what it returns in that case depends on that converter.
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImgInfo);
        // Image info is restored the same way. A converter failure here aborts the whole read, and
        // the finally block still closes the cursor.
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_1);
        _item.articleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        // The key and timestamp columns go through setters, in the same order in which the
        // insertion adapter bound them through getters.
        _item.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
        _item.setContentId(_cursor.getLong(_cursorIndexOfContentId));
        _item.setCpId(_cursor.getInt(_cursorIndexOfCpId));
        _item.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
        _item.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
        _item.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
        _item.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
        // Rows are appended in cursor order, so the list keeps the ascending manualPosition order
        // from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsFullManualArticleEntity> query(int limit, int channelId) {
    final String _sql = "SELECT * FROM manual_articles WHERE articleChannelId = ? ORDER BY manualPosition ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The bind order follows the placeholders, not the parameter order. channelId fills the WHERE
    // clause first and limit fills LIMIT second, although the method receives them as (limit,
    // channelId).
    _statement.bindLong(_argIndex, channelId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
      final int _cursorIndexOfKeyWordsFreq = _cursor.getColumnIndexOrThrow("keyWords_freq");
      final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
      final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("json_url");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("share_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
      final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
      final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
      final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
      final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cp_recom_time");
      final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("release_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
      final int _cursorIndexOfManualShowType = _cursor.getColumnIndexOrThrow("manualShowType");
      final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
      final int _cursorIndexOfManualPosition = _cursor.getColumnIndexOrThrow("manualPosition");
      final int _cursorIndexOfCpRecomPos = _cursor.getColumnIndexOrThrow("cpRecomPos");
      final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
      final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
      final int _cursorIndexOfArticleChannelId = _cursor.getColumnIndexOrThrow("articleChannelId");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // The capacity reflects the capped count, so at most limit slots are reserved when limit is
      // positive.
      final List<NewsFullManualArticleEntity> _result = new ArrayList<NewsFullManualArticleEntity>(_cursor.getCount());
      // The loop runs at most limit times for a positive limit, because SQLite stops producing
      // rows once the cap is reached.
      while(_cursor.moveToNext()) {
        final NewsFullManualArticleEntity _item;
        _item = new NewsFullManualArticleEntity();
        _item.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _item.h5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.json_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.share_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.cp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.release_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.update_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.extend = _cursor.getString(_cursorIndexOfExtend);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.manualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.scheme = _cursor.getString(_cursorIndexOfScheme);
        _item.manualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.cpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_1);
        _item.articleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
        _item.setContentId(_cursor.getLong(_cursorIndexOfContentId));
        _item.setCpId(_cursor.getInt(_cursorIndexOfCpId));
        _item.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
        _item.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
        _item.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
        _item.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
        // The entity and converter handling below matches queryAll exactly, so a change to one
        // mapping must be repeated in every read method.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsFullManualArticleEntity> queryExposed(int channelId) {
    // Rows with newsExposeTime of 0 or below are left out, including any whose column holds NULL,
    // since NULL > 0 is not true.
    final String _sql = "SELECT * FROM manual_articles WHERE articleChannelId = ? AND newsExposeTime > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
      final int _cursorIndexOfKeyWordsFreq = _cursor.getColumnIndexOrThrow("keyWords_freq");
      final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
      final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("json_url");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("share_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
      final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
      final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
      final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
      final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cp_recom_time");
      final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("release_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
      final int _cursorIndexOfManualShowType = _cursor.getColumnIndexOrThrow("manualShowType");
      final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
      final int _cursorIndexOfManualPosition = _cursor.getColumnIndexOrThrow("manualPosition");
      final int _cursorIndexOfCpRecomPos = _cursor.getColumnIndexOrThrow("cpRecomPos");
      final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
      final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
      final int _cursorIndexOfArticleChannelId = _cursor.getColumnIndexOrThrow("articleChannelId");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // The list may be empty but is never null. With no ordering, two calls can return the same
      // rows in a different order.
      final List<NewsFullManualArticleEntity> _result = new ArrayList<NewsFullManualArticleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsFullManualArticleEntity _item;
        _item = new NewsFullManualArticleEntity();
        _item.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _item.h5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.json_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.share_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.cp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.release_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.update_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.extend = _cursor.getString(_cursorIndexOfExtend);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.manualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.scheme = _cursor.getString(_cursorIndexOfScheme);
        _item.manualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.cpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserInfo);
        // User and image info are converted exactly as in queryAll, so exposed rows carry the same
        // restored objects as any other read.
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_1);
        _item.articleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
        _item.setContentId(_cursor.getLong(_cursorIndexOfContentId));
        _item.setCpId(_cursor.getInt(_cursorIndexOfCpId));
        _item.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
        _item.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
        _item.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
        _item.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
        _result.add(_item);
      }
      // Every exposed row of the channel is returned; no limit is applied here.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NewsFullManualArticleEntity queryNewest(int channelId) {
    // LIMIT 1 after a descending sort keeps only the most recently added row. For example, add
    // times 100, 300 and 200 yield the row added at 300.
    final String _sql = "SELECT * FROM manual_articles WHERE articleChannelId = ? ORDER BY newsAddTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved even when the result turns out empty, so a missing column
      // throws here before the emptiness check.
      final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
      final int _cursorIndexOfKeyWordsFreq = _cursor.getColumnIndexOrThrow("keyWords_freq");
      final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
      final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("json_url");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("share_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
      final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
      final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
      final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
      final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
      final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cp_recom_time");
      final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("release_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
      final int _cursorIndexOfManualShowType = _cursor.getColumnIndexOrThrow("manualShowType");
      final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
      final int _cursorIndexOfManualPosition = _cursor.getColumnIndexOrThrow("manualPosition");
      final int _cursorIndexOfCpRecomPos = _cursor.getColumnIndexOrThrow("cpRecomPos");
      final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
      final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
      final int _cursorIndexOfArticleChannelId = _cursor.getColumnIndexOrThrow("articleChannelId");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      final NewsFullManualArticleEntity _result;
      // moveToFirst is false only for an empty result, and that case leads to the null return.
      // Otherwise the first and only row is copied.
      if(_cursor.moveToFirst()) {
        _result = new NewsFullManualArticleEntity();
        _result.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _result.keyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _result.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.category = _cursor.getString(_cursorIndexOfCategory);
        _result.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.tag = _cursor.getString(_cursorIndexOfTag);
        _result.source = _cursor.getString(_cursorIndexOfSource);
        _result.h5Url = _cursor.getString(_cursorIndexOfH5Url);
        _result.json_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _result.share_url = _cursor.getString(_cursorIndexOfShareUrl);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _result.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
        _result.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _result.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _result.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _result.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _result.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _result.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _result.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _result.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.cp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _result.release_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _result.update_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.extend = _cursor.getString(_cursorIndexOfExtend);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _result.manualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _result.scheme = _cursor.getString(_cursorIndexOfScheme);
        _result.manualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _result.cpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserInfo);
        // The converted user info is stored on the single result exactly as in the list queries.
        _result.userInfo = NewsFullDataConverters.userFromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImgInfo);
        _result.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_1);
        _result.articleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _result.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
        _result.setContentId(_cursor.getLong(_cursorIndexOfContentId));
        _result.setCpId(_cursor.getInt(_cursorIndexOfCpId));
        _result.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
        _result.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
        _result.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
        _result.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
      } else {
        // Callers must handle null, which means the channel currently has no stored rows.
        _result = null;
      }
      // The entity is fully populated before the cursor closes in finally. After that the returned
      // object no longer depends on the cursor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Maps the `topics` table to NewsLiteTopicEntity objects through Room, using the RoomDatabase
 * passed to the constructor. Construction compiles an insert adapter, a delete adapter and four
 * shared statements. The write methods bind their arguments by position and run the statement
 * inside a transaction, which is marked successful only after execution returns. Most writes
 * address a row by contentId, cpEntityId and cpId, while expiry uses newsAddTime and the read path
 * selects rows whose newsExposeTime is 0.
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

public class NewsLiteTopicDao_NewsLiteDatabase_Impl implements NewsLiteTopicDao {
  /**
   * This database is the single source for the transactions, pooled queries and compiled
   * statements held below.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNewsLiteTopicEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNewsLiteTopicEntity;

  private final SharedSQLiteStatement __preparedStmtOfSetRead;

  private final SharedSQLiteStatement __preparedStmtOfSetExposed;

  private final SharedSQLiteStatement __preparedStmtOfSetChanged;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpireData;

  public NewsLiteTopicDao_NewsLiteDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsLiteTopicEntity = new EntityInsertionAdapter<NewsLiteTopicEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips, without error, any row that violates a constraint on the table,
        // so the remaining rows of the list are still written.
        return "INSERT OR IGNORE INTO `topics`(`type`,`createDate`,`headImageUrl`,`label`,`title`,`url`,`cpEntityId`,`contentId`,`cpId`,`newsAddTime`,`newsReadTime`,`newsExposeTime`,`newsChangeTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsLiteTopicEntity value) {
        // The bind index is the position in the column list above, from type at 1 to
        // newsChangeTime at 13. The field lable supplies the label column, and string fields that
        // are null are bound as NULL.
        stmt.bindLong(1, value.type);
        stmt.bindLong(2, value.createDate);
        if (value.headImageUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.headImageUrl);
        }
        if (value.lable == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.lable);
        }
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.getCpEntityId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCpEntityId());
        }
        stmt.bindLong(8, value.getContentId());
        stmt.bindLong(9, value.getCpId());
        stmt.bindLong(10, value.getNewsAddTime());
        stmt.bindLong(11, value.getNewsReadTime());
        stmt.bindLong(12, value.getNewsExposeTime());
        stmt.bindLong(13, value.getNewsChangeTime());
      }
    };
    this.__deletionAdapterOfNewsLiteTopicEntity = new EntityDeletionOrUpdateAdapter<NewsLiteTopicEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE triple is bound as contentId, cpEntityId, cpId. A null cpEntityId binds NULL,
        // which no row equals under SQL comparison, so nothing is removed for that entity.
        return "DELETE FROM `topics` WHERE `contentId` = ? AND `cpEntityId` = ? AND `cpId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsLiteTopicEntity value) {
        stmt.bindLong(1, value.getContentId());
        if (value.getCpEntityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCpEntityId());
        }
        stmt.bindLong(3, value.getCpId());
      }
    };
    // The statement is compiled once and reused across calls through acquire and release, instead
    // of being recompiled on each update.
    this.__preparedStmtOfSetRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE topics SET newsReadTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfSetExposed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE topics SET newsExposeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfSetChanged = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE topics SET newsChangeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpireData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows strictly older than the argument go. For example, expireTime 500 removes
        // newsAddTime 499 and keeps 500.
        final String _query = "DELETE FROM topics WHERE newsAddTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<NewsLiteTopicEntity> entities) {
    // Either all entities are inserted or none are. An exception skips setTransactionSuccessful,
    // and endTransaction then rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsLiteTopicEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<NewsLiteTopicEntity> entities) {
    __db.beginTransaction();
    try {
      // The keyed DELETE runs once per list element. Elements that match no row leave the table
      // unchanged.
      __deletionAdapterOfNewsLiteTopicEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setRead(long time, long contentId, String cpEntityId, int cpId) {
    // Acquisition happens outside the try block, while release sits in finally after
    // endTransaction, so the shared statement is returned on both success and failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      // A null cpEntityId is bound as NULL here, so the WHERE clause cannot match and the update
      // changes nothing.
      _argIndex = 3;
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      // The number of affected rows is ignored, so updating a row that does not exist raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRead.release(_stmt);
    }
  }

  @Override
  public void setExposed(long time, long contentId, String cpEntityId, int cpId) {
    // This method sets newsExposeTime. A nonzero value drops the row from query, whose filter
    // requires newsExposeTime = 0.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetExposed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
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
      __preparedStmtOfSetExposed.release(_stmt);
    }
  }

  @Override
  public void setChanged(long time, long contentId, String cpEntityId, int cpId) {
    // This method sets newsChangeTime, the first, ascending sort key of query, so a later time
    // ranks the row further back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChanged.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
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
  public void deleteExpireData(long expireTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpireData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, expireTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpireData.release(_stmt);
    }
  }

  @Override
  public int size() {
    // COUNT(*) yields a single row. The 0 branch covers only a cursor that has no first row.
    final String _sql = "SELECT COUNT(*) FROM topics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor comes before releasing the pooled query, and both happen in finally.
      _statement.release();
    }
  }

  @Override
  public List<NewsLiteTopicEntity> query(int maxCount) {
    // The query selects unexposed rows, sorted by change time ascending and then by add time
    // descending. For example, rows X (change 2, add 1), Y (change 1, add 4) and Z (change 1, add
    // 7) return as Z, Y, X. LIMIT takes maxCount, so 0 yields nothing and a negative value means
    // no limit in SQLite.
    final String _sql = "SELECT * FROM topics WHERE newsExposeTime = 0 ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxCount);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are fetched by name before iteration. A missing column throws
      // IllegalArgumentException instead of letting the loop read the wrong position.
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfHeadImageUrl = _cursor.getColumnIndexOrThrow("headImageUrl");
      final int _cursorIndexOfLable = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // The cursor's row count only presizes the list. Items are appended in cursor order inside
      // the loop.
      final List<NewsLiteTopicEntity> _result = new ArrayList<NewsLiteTopicEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsLiteTopicEntity _item;
        _item = new NewsLiteTopicEntity();
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.createDate = _cursor.getLong(_cursorIndexOfCreateDate);
        _item.headImageUrl = _cursor.getString(_cursorIndexOfHeadImageUrl);
        // The stored label column fills the field lable, the reverse of the insert binding.
        _item.lable = _cursor.getString(_cursorIndexOfLable);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
        _item.setContentId(_cursor.getLong(_cursorIndexOfContentId));
        _item.setCpId(_cursor.getInt(_cursorIndexOfCpId));
        _item.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
        _item.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
        _item.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
        _item.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

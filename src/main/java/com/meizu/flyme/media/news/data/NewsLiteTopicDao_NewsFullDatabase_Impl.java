/*
 * Stores and reads rows of the SQLite table `topics` for the RoomDatabase given to the
 * constructor. The constructor builds one insert adapter, one delete adapter and four reusable
 * update or delete statements from that database. Each write method binds its arguments by
 * position and runs inside a transaction that commits only if no exception escapes. Deletes and
 * the three timestamp updates find rows by contentId, cpEntityId and cpId, deleteExpireData trims
 * by newsAddTime, and size and query close their cursor before releasing the pooled query.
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

public class NewsLiteTopicDao_NewsFullDatabase_Impl implements NewsLiteTopicDao {
  /**
   * Every adapter, statement, transaction and query in this class runs against this one database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNewsLiteTopicEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNewsLiteTopicEntity;

  private final SharedSQLiteStatement __preparedStmtOfSetRead;

  private final SharedSQLiteStatement __preparedStmtOfSetExposed;

  private final SharedSQLiteStatement __preparedStmtOfSetChanged;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpireData;

  public NewsLiteTopicDao_NewsFullDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsLiteTopicEntity = new EntityInsertionAdapter<NewsLiteTopicEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a row that would break a table constraint be dropped silently instead of
        // raising an error, so one duplicate does not undo the rest of a batch.
        return "INSERT OR IGNORE INTO `topics`(`type`,`createDate`,`headImageUrl`,`label`,`title`,`url`,`cpEntityId`,`contentId`,`cpId`,`newsAddTime`,`newsReadTime`,`newsExposeTime`,`newsChangeTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsLiteTopicEntity value) {
        // Positions 1 to 13 must match the column order named in the INSERT above, and the field
        // lable feeds the column label. Each nullable string goes through bindNull instead of
        // reaching bindString as null.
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
        // The row is found by the triple contentId, cpEntityId and cpId, bound below in that
        // order. A null cpEntityId is bound as NULL, and because SQL's = never holds against NULL,
        // such an entity deletes nothing.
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
    // A SharedSQLiteStatement compiles its SQL once and hands the same statement out through
    // acquire, so every acquire must be matched by a release.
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
        // The comparison is strict. With expireTime 1000, a row whose newsAddTime is 999 is
        // deleted and a row at exactly 1000 is kept.
        final String _query = "DELETE FROM topics WHERE newsAddTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<NewsLiteTopicEntity> entities) {
    // The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row already inserted.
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
      // handleMultiple runs the keyed DELETE once for each entity, and an entity with no matching
      // row removes nothing.
      __deletionAdapterOfNewsLiteTopicEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setRead(long time, long contentId, String cpEntityId, int cpId) {
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the pool even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, time);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      // Parameters 2 to 4 fill the WHERE triple. A null cpEntityId becomes NULL and matches no
      // row.
      _argIndex = 3;
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      // The count of changed rows is discarded, so a triple that is not in the table is a silent
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRead.release(_stmt);
    }
  }

  @Override
  public void setExposed(long time, long contentId, String cpEntityId, int cpId) {
    // This method writes newsExposeTime. Once it is set to a nonzero time, the row no longer
    // appears in query, which keeps only rows whose newsExposeTime is 0.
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
    // This method writes newsChangeTime. query sorts on that column first in ascending order, so a
    // larger time moves the row later in its results.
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
    // COUNT(*) always produces exactly one row, so the fallback to 0 is reached only if the cursor
    // comes back empty.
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
      // The pooled query is released only after its cursor is closed, and both steps run in
      // finally so that a read error still frees them.
      _statement.release();
    }
  }

  @Override
  public List<NewsLiteTopicEntity> query(int maxCount) {
    // The query returns unexposed rows, ordered by oldest change time first and, among equal
    // change times, by newest add time first. For example, A (change 0, add 5), B (change 0, add
    // 9) and C (change 3, add 10) return as B, A, C. A maxCount of 0 gives an empty list, and
    // SQLite treats a negative LIMIT as no limit.
    final String _sql = "SELECT * FROM topics WHERE newsExposeTime = 0 ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxCount);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, so a wrong index is never read.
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
      // getCount only sets the list's starting capacity. The loop then adds one entity per row, in
      // the cursor's sorted order.
      final List<NewsLiteTopicEntity> _result = new ArrayList<NewsLiteTopicEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsLiteTopicEntity _item;
        _item = new NewsLiteTopicEntity();
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.createDate = _cursor.getLong(_cursorIndexOfCreateDate);
        _item.headImageUrl = _cursor.getString(_cursorIndexOfHeadImageUrl);
        // The label column is read back into the field lable, matching how the insert adapter
        // binds it.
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

/*
 * Stores and reads rows of the config table on behalf of NewsFullConfigDao, one row per
 * articleChannelId. The constructor prepares two reusable statements on the given RoomDatabase.
 * One is an insertion adapter that binds every NewsFullConfigEntity field, turning the nested
 * Config into a string through NewsFullDataConverters. The other is a shared delete statement.
 * Writes run inside a database transaction, while size and query open a pooled RoomSQLiteQuery and
 * a cursor and release both in finally, so neither is left open when reading throws.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class NewsFullConfigDao_Impl implements NewsFullConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNewsFullConfigEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NewsFullConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsFullConfigEntity = new EntityInsertionAdapter<NewsFullConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means that inserting an articleChannelId that already exists keeps the old row
        // untouched and raises no error, so replacing a config needs a delete first.
        return "INSERT OR IGNORE INTO `config`(`articleChannelId`,`config`,`requestId`,`disId`,`algoVer`,`mainChannelId`,`subChannelId`,`hasMore`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, NewsFullConfigEntity value) {
        stmt.bindLong(1, value.articleChannelId);
        final String _tmp;
        // config cannot be bound as an object, so it goes through configToString, and a null
        // string from the converter is bound as SQL NULL because bindString does not accept null.
        _tmp = NewsFullDataConverters.configToString(value.config);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.requestId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.requestId);
        }
        if (value.disId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.disId);
        }
        if (value.algoVer == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.algoVer);
        }
        if (value.mainChannelId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mainChannelId);
        }
        if (value.subChannelId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.subChannelId);
        }
        // hasMore is an int widened to long for binding, and query reads it back with getInt.
        stmt.bindLong(8, value.hasMore);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM config WHERE articleChannelId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(NewsFullConfigEntity entity) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsFullConfigEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(int articleChannelId) {
    // The statement is shared across calls, so it is acquired before the transaction and released
    // in finally, after endTransaction, whether or not the delete succeeded.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, articleChannelId);
      // Deleting an articleChannelId that has no row changes nothing and does not fail.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int size() {
    final String _sql = "SELECT COUNT(*) FROM config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even on an empty table, giving 0, and the else branch also yields
      // 0 if no row comes back.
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
  public NewsFullConfigEntity query(int articleChannelId) {
    // articleChannelId is the primary key, so at most one row can match even without LIMIT 1.
    final String _sql = "SELECT * FROM config WHERE articleChannelId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleChannelId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name, and getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks any of these columns.
      final int _cursorIndexOfArticleChannelId = _cursor.getColumnIndexOrThrow("articleChannelId");
      final int _cursorIndexOfConfig = _cursor.getColumnIndexOrThrow("config");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfDisId = _cursor.getColumnIndexOrThrow("disId");
      final int _cursorIndexOfAlgoVer = _cursor.getColumnIndexOrThrow("algoVer");
      final int _cursorIndexOfMainChannelId = _cursor.getColumnIndexOrThrow("mainChannelId");
      final int _cursorIndexOfSubChannelId = _cursor.getColumnIndexOrThrow("subChannelId");
      final int _cursorIndexOfHasMore = _cursor.getColumnIndexOrThrow("hasMore");
      final NewsFullConfigEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new NewsFullConfigEntity();
        _result.articleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _result.config = NewsFullDataConverters.configFromString(_cursor.getString(_cursorIndexOfConfig));
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.disId = _cursor.getString(_cursorIndexOfDisId);
        _result.algoVer = _cursor.getString(_cursorIndexOfAlgoVer);
        _result.mainChannelId = _cursor.getString(_cursorIndexOfMainChannelId);
        _result.subChannelId = _cursor.getString(_cursorIndexOfSubChannelId);
        _result.hasMore = _cursor.getInt(_cursorIndexOfHasMore);
      } else {
        // An id with no row returns null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores and reads news article rows in the SQLite table `articles` through Room, mapping every
 * column of NewsFullArticleEntity to statement parameters on the way in and from cursor rows on
 * the way out. Writes go through an insertion adapter, a deletion adapter and five shared UPDATE
 * or DELETE statements, each run inside its own database transaction. Reads take a pooled
 * RoomSQLiteQuery, bind their filters in placeholder order and copy each cursor row field by field
 * into a new entity. Four per-row timestamps (newsAddTime, newsReadTime, newsExposeTime,
 * newsChangeTime) are the shared state: the setters stamp them, updateExistData resets two of them
 * to 0, and the list queries filter and sort on them. Single-row writes find a row by the triple
 * contentId, cpEntityId and cpId, while the filtered reads group rows by articleChannelId, keyword
 * and isMoreList.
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
 * Implements NewsFullArticleDao over one RoomDatabase given to the constructor. The only state it
 * keeps is that database and seven reusable statement objects, all built once in the constructor
 * and never reassigned. No method depends on an earlier call having been made. Methods that write
 * open and close their own transaction. Methods that read run a single query and close its cursor
 * before returning, so a caller never receives an open cursor.
 */
public class NewsFullArticleDao_Impl implements NewsFullArticleDao {
  /**
   * Every write statement compiles against this database and every write transaction begins and
   * ends on it. The read methods call its query method directly and do not open a transaction of
   * their own.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR IGNORE statement used by insert. The column order in its SQL fixes the
   * parameter indexes used in its bind method: position n in the column list is placeholder n.
   * Adding or moving a column therefore needs the SQL and the bind indexes changed together.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNewsFullArticleEntity;

  /**
   * Deletes one row per entity, matched on contentId, cpEntityId and cpId. Only those three fields
   * of an entity take part in the match, so an entity that differs in every other field still
   * deletes the stored row that has the same triple.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNewsFullArticleEntity;

  /**
   * Shared compiled UPDATE that stamps newsReadTime for one row. SharedSQLiteStatement hands out
   * its cached compiled statement to one caller at a time; setRead gets it through acquire and
   * must give it back through release.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetRead;

  /**
   * Shared compiled UPDATE that stamps newsExposeTime. That column decides which list queries can
   * return a row, so this statement moves a row from one group of queries to another.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetExposed;

  /**
   * Shared compiled UPDATE that stamps newsChangeTime. That column is the first sort key of the
   * unexposed list queries and the only sort key of queryOldForChange.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetChanged;

  /**
   * Shared compiled DELETE that removes every row whose newsAddTime is below a cutoff, whatever
   * its channel, keyword or isMoreList value.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpireData;

  /**
   * Shared compiled UPDATE that sets a new newsAddTime and clears newsExposeTime and
   * newsChangeTime to 0 for one row. The statement object is reused across calls, just like the
   * other shared statements.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateExistData;

  /**
   * Only builds the adapter and statement objects. SharedSQLiteStatement compiles its SQL lazily,
   * on the first acquire, so a faulty query string would surface on the first call to the matching
   * method and not here.
   */
  public NewsFullArticleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs createQuery with bind. For each entity it binds all 52
    // parameters from the entity's fields and runs the insert once.
    this.__insertionAdapterOfNewsFullArticleEntity = new EntityInsertionAdapter<NewsFullArticleEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip, without raising an error, any row that would break a
        // UNIQUE, PRIMARY KEY or NOT NULL constraint; an existing row with the same key keeps its
        // stored values. There are 52 placeholders, one per listed column. Because the binding is
        // positional, column k here is parameter k in bind: `title` is third, so it is bound at
        // index 3.
        return "INSERT OR IGNORE INTO `articles`(`entityUniqId`,`type`,`title`,`subTitle`,`keyWords`,`keyWords_freq`,`videoDuration`,`desc`,`category`,`categoryId`,`tag`,`source`,`h5Url`,`json_url`,`share_url`,`status`,`author`,`authorId`,`ruleId`,`ruleSign`,`viewCount`,`commentCount`,`shareCount`,`collectCount`,`diggCount`,`buryCount`,`publishTime`,`createTime`,`cp_recom_time`,`release_time`,`update_time`,`extend`,`content`,`contentSourceId`,`requestId`,`suggestShowType`,`manualShowType`,`scheme`,`manualPosition`,`cpRecomPos`,`userInfo`,`imgInfo`,`articleChannelId`,`keyword`,`isMoreList`,`cpEntityId`,`contentId`,`cpId`,`newsAddTime`,`newsReadTime`,`newsExposeTime`,`newsChangeTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsFullArticleEntity value) {
        // Each String field follows the same pattern: bindNull when the field is null, bindString
        // otherwise. A null field stores SQL NULL, and the cursor's getString reads it back as
        // null, so null String fields round-trip unchanged.
        if (value.entityUniqId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entityUniqId);
        }
        // Numeric fields are bound with bindLong whether they are int or long in Java. An int
        // widens to a long without loss, and SQLite stores it as an INTEGER.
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
        // videoDuration is read back later with getInt, so the widening here and the narrowing on
        // read meet again at the same int value.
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
        // status, authorId and ruleId have no null check because they are primitives that always
        // hold a value. A Java default of 0 is stored as 0 and not as NULL.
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
        // Six counters are stored in a run at parameters 21 to 26, matching columns viewCount
        // through buryCount in the INSERT column list. Reordering these lines without reordering
        // that list would store the values in the wrong columns.
        stmt.bindLong(21, value.viewCount);
        stmt.bindLong(22, value.commentCount);
        stmt.bindLong(23, value.shareCount);
        stmt.bindLong(24, value.collectCount);
        stmt.bindLong(25, value.diggCount);
        stmt.bindLong(26, value.buryCount);
        // Five timestamps fill parameters 27 to 31. The query methods read these same columns back
        // with getLong, so their full 64-bit range is kept.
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
        // contentSourceId sits between the String columns content and requestId. Keep the
        // positional indexes in step when editing around it.
        stmt.bindLong(34, value.contentSourceId);
        if (value.requestId == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.requestId);
        }
        // suggestShowType and manualShowType are ints bound as longs at parameters 36 and 37.
        stmt.bindLong(36, value.suggestShowType);
        stmt.bindLong(37, value.manualShowType);
        if (value.scheme == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.scheme);
        }
        stmt.bindLong(39, value.manualPosition);
        stmt.bindLong(40, value.cpRecomPos);
        // userInfo is not a plain column type, so NewsFullDataConverters.userToString turns it
        // into a String before binding. The query methods reverse this with userFromString.
        // Changing one direction without the other would break reading rows that were written
        // earlier.
        final String _tmp;
        _tmp = NewsFullDataConverters.userToString(value.userInfo);
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
        final String _tmp_1;
        // imgInfo goes through the same String conversion as userInfo. A null result from the
        // converter is stored as SQL NULL rather than passed to bindString.
        _tmp_1 = NewsFullDataConverters.imageInfoToString(value.imgInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_1);
        }
        // articleChannelId is one of the three columns that every filtered query matches on, so
        // the value stored here decides which channel's lists the row appears in.
        stmt.bindLong(43, value.articleChannelId);
        if (value.keyword == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.keyword);
        }
        final int _tmp_2;
        // SQLite has no boolean type, so isMoreList is stored as 1 for true and 0 for false. The
        // filtered queries bind their isMoreList argument the same way, and the read path turns
        // any nonzero value back into true.
        _tmp_2 = value.isMoreList ? 1 : 0;
        stmt.bindLong(45, _tmp_2);
        // The last seven fields are reached through getters instead of direct field access.
        // cpEntityId is fetched once for the null test and again for the bind.
        if (value.getCpEntityId() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getCpEntityId());
        }
        // contentId and cpId, together with cpEntityId above, are the three values that delete and
        // every single-row update use to find this row again.
        stmt.bindLong(47, value.getContentId());
        stmt.bindLong(48, value.getCpId());
        // The four tracking timestamps are stored exactly as the entity holds them. A row inserted
        // with newsExposeTime 0 can be returned by the query methods that require newsExposeTime =
        // 0; a row inserted with a positive value can only be returned by queryOldForChange,
        // queryOldForSlideMore, queryNewest and queryALL.
        stmt.bindLong(49, value.getNewsAddTime());
        stmt.bindLong(50, value.getNewsReadTime());
        stmt.bindLong(51, value.getNewsExposeTime());
        stmt.bindLong(52, value.getNewsChangeTime());
      }
    };
    // The deletion adapter's createQuery and bind work as a pair: for each entity it binds the
    // three key fields and runs the DELETE once.
    this.__deletionAdapterOfNewsFullArticleEntity = new EntityDeletionOrUpdateAdapter<NewsFullArticleEntity>(__db) {
      @Override
      public String createQuery() {
        // SQL equality with NULL is never true, so an entity whose cpEntityId is null matches no
        // row and deletes nothing, even if a stored row also has a NULL cpEntityId. The same rule
        // holds for the four single-row UPDATE statements below.
        return "DELETE FROM `articles` WHERE `contentId` = ? AND `cpEntityId` = ? AND `cpId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsFullArticleEntity value) {
        // The bind order follows the WHERE clause exactly: contentId at 1, cpEntityId at 2, cpId
        // at 3.
        stmt.bindLong(1, value.getContentId());
        if (value.getCpEntityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCpEntityId());
        }
        stmt.bindLong(3, value.getCpId());
      }
    };
    // Each SharedSQLiteStatement below only supplies its SQL. The calling method binds the
    // parameters in the order of the question marks.
    this.__preparedStmtOfSetRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only newsReadTime changes. None of the queries in this class filter or sort on it, so
        // marking a row read does not change which list returns it.
        return "UPDATE articles SET newsReadTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
      }
    };
    this.__preparedStmtOfSetExposed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writing a nonzero newsExposeTime takes the row out of both query overloads, which
        // require 0, and puts it into queryOldForChange and queryOldForSlideMore, which require a
        // value above 0.
        return "UPDATE articles SET newsExposeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
      }
    };
    this.__preparedStmtOfSetChanged = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // newsChangeTime is the first ORDER BY key of the unexposed lists, ascending, so a larger
        // value pushes the row behind rows with smaller change times.
        return "UPDATE articles SET newsChangeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
      }
    };
    this.__preparedStmtOfDeleteExpireData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. With a cutoff of 1000, a row added at 999 is deleted and a row
        // added at exactly 1000 is kept.
        return "DELETE FROM articles WHERE newsAddTime < ?";
      }
    };
    this.__preparedStmtOfUpdateExistData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clearing newsExposeTime to 0 returns the row to the unexposed lists, and clearing
        // newsChangeTime to 0 sorts it ahead of any row with a positive change time. The new
        // newsAddTime also affects the newsAddTime > ? filter and the newest-first sort.
        return "UPDATE articles SET newsAddTime = ?, newsExposeTime = 0, newsChangeTime = 0 WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
      }
    };
  }

  /**
   * Inserts the whole list in one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back every row of this call, so a list is stored either
   * completely or not at all.
   */
  @Override
  public List<Long> insert(List<NewsFullArticleEntity> articles) {
    // Marking the transaction successful comes after the last statement. endTransaction in finally
    // then commits it, or rolls it back if an exception came first.
    __db.beginTransaction();
    try {
      // insertAndReturnIdsList runs the insert once per entity and collects the SQLite row ids in
      // input order. On Android, an insert skipped by OR IGNORE reports -1, so the caller can tell
      // skipped entities from stored ones by position.
      List<Long> _result = __insertionAdapterOfNewsFullArticleEntity.insertAndReturnIdsList(articles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed entity by its triple, inside one transaction so that either every delete
   * is applied or, if one throws, none of them is.
   */
  @Override
  public void delete(List<NewsFullArticleEntity> articles) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the DELETE once per entity. It returns how many rows were
      // removed, and this method discards that count.
      __deletionAdapterOfNewsFullArticleEntity.handleMultiple(articles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stamps the read time on the single row matching the triple. A call that matches no row changes
   * nothing and raises no error.
   */
  @Override
  public void setRead(long newsReadTime, long contentId, String cpEntityId, int cpId) {
    // The shared statement is acquired before the transaction starts and given back only after
    // endTransaction in finally. While it is held, a concurrent acquire gets a newly compiled
    // statement instead of the cached one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRead.acquire();
    __db.beginTransaction();
    try {
      // Parameters are bound by placeholder position: the SET value comes first, then the three
      // WHERE values in the order they appear in the SQL.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, newsReadTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, contentId);
      _argIndex = 3;
      // A null cpEntityId is bound as NULL, which the equality test in the WHERE clause never
      // matches, so the update touches no row.
      if (cpEntityId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cpEntityId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, cpId);
      // The affected-row count is ignored here; updateExistData is the method in this class that
      // returns it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction hands the cached statement back so the next setRead reuses
      // it and does not compile a new one.
      __preparedStmtOfSetRead.release(_stmt);
    }
  }

  /**
   * Stamps newsExposeTime for one row. Any positive value moves the row from the unexposed lists
   * to the exposed ones. For example, after setExposed(5000, 7, "a", 2), the row with that triple
   * no longer appears in query and is first in queryOldForSlideMore unless another exposed row has
   * a larger time.
   */
  @Override
  public void setExposed(long newsExposeTime, long contentId, String cpEntityId, int cpId) {
    // Uses the same acquire, transaction and release order as setRead, with its own shared
    // statement, so a call here never competes with setRead for a statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetExposed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, newsExposeTime);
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

  /**
   * Stamps newsChangeTime for one row. The unexposed lists and queryOldForChange both sort
   * ascending on this column, so a fresh larger stamp moves the row toward the end of those
   * results.
   */
  @Override
  public void setChanged(long newsChangeTime, long contentId, String cpEntityId, int cpId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChanged.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, newsChangeTime);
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
      // Executing inside the transaction means the new stamp becomes visible to readers only when
      // endTransaction commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChanged.release(_stmt);
    }
  }

  /**
   * Removes every row added before minTime, across all channels and keywords, in one statement run
   * inside a transaction.
   */
  @Override
  public void deleteExpireData(long minTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpireData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // minTime fills the only placeholder; the strict less-than keeps rows whose newsAddTime
      // equals minTime.
      _stmt.bindLong(_argIndex, minTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpireData.release(_stmt);
    }
  }

  /**
   * Refreshes one existing row: newsAddTime takes the new value and both the expose and change
   * stamps return to 0. It returns the number of rows changed, so 0 tells the caller that no row
   * had this triple, for example because cpEntityId was null.
   */
  @Override
  public int updateExistData(long newsAddTime, long contentId, String cpEntityId, int cpId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExistData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, newsAddTime);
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
      // executeUpdateDelete returns the affected-row count. That count is captured before the
      // transaction is marked successful and is returned only after the finally block has ended
      // the transaction and released the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExistData.release(_stmt);
    }
  }

  /**
   * Counts all rows in the table without any filter, reading the single value that COUNT(*)
   * produces.
   */
  @Override
  public int size() {
    final String _sql = "SELECT COUNT(*) FROM articles";
    // A pooled RoomSQLiteQuery with zero arguments. It is returned to the pool through release in
    // finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always produces one row, so the else branch that returns 0 covers only a cursor
      // that cannot move to a first row.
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

  /**
   * Returns up to limit unexposed rows for one channel, keyword and isMoreList value, added after
   * addTime. Rows never changed (newsChangeTime 0) come first, and within the same change time the
   * newest additions lead.
   */
  @Override
  public List<NewsFullArticleEntity> query(int limit, long addTime, int articleChannelId, String keyword, boolean isMoreList) {
    // Example: rows A (change 0, add 50), B (change 0, add 80) and C (change 30, add 90) with
    // addTime 40 come back as B, A, C. A row added at exactly 40 would be excluded by the strict
    // greater-than.
    final String _sql = "SELECT * FROM articles " +
            "WHERE newsExposeTime = 0 AND newsAddTime > ? AND articleChannelId = ? AND keyword = ? AND isMoreList = ? ORDER BY newsChangeTime ASC, newsAddTime DESC " +
            "LIMIT ?";
    // The 5 must equal the number of question marks in the SQL. The bind calls below fill them
    // left to right: addTime, channel, keyword, isMoreList, limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, addTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, articleChannelId);
    _argIndex = 3;
    // With a null keyword, `keyword = NULL` is never true, so the result is an empty list even if
    // rows store a NULL keyword.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 4;
    final int _tmp;
    // isMoreList is bound as 1 or 0 to match how the insert stores the flag.
    _tmp = isMoreList ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 5;
    // limit fills the LIMIT placeholder. In SQLite a negative LIMIT means no upper bound, so -1
    // returns every matching row.
    _statement.bindLong(_argIndex, limit);
    // The query runs outside any transaction. The finally block below closes the cursor and
    // returns the pooled query even if mapping a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if `SELECT *` lacks a column, so the table schema and these 52
      // names have to agree.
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // Presizing with getCount avoids list growth during the loop; getCount makes the cursor
      // determine the full row count before the first row is read.
      final List<NewsFullArticleEntity> _result = new ArrayList<NewsFullArticleEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns an
      // empty list, never null.
      while(_cursor.moveToNext()) {
        final NewsFullArticleEntity _item;
        _item = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        // Each column is read with the getter that matches the entity field's type: getString for
        // text, getInt for int fields and getLong for the long timestamps and cpRecomPos.
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.buryCount = _tmpBuryCount;
        // The time columns are read with getLong, mirroring the bindLong used when writing them,
        // so no value is narrowed.
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _item.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _item.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _item.cpRecomPos = _tmpCpRecomPos;
        // userInfo and imgInfo come back as Strings and go through the FromString converters, the
        // reverse of the conversions applied in the insert bind.
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_2);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.keyword = _tmpKeyword;
        // The stored flag becomes true for any nonzero integer, so a stored 1 from the insert
        // reads back as true.
        final boolean _tmpIsMoreList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_3 != 0;
        _item.isMoreList = _tmpIsMoreList;
        // The last seven columns are set through setters, mirroring the getters used in the insert
        // bind. The four tracking timestamps arrive exactly as stored, including 0 for never
        // exposed or never changed.
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _item.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _item.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _item.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _item.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _item.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _item.setNewsChangeTime(_tmpNewsChangeTime);
        _result.add(_item);
      }
      // The list keeps the ORDER BY order of the SQL; nothing is sorted again in Java.
      return _result;
    } finally {
      // Closing the cursor before releasing the query returns the pooled RoomSQLiteQuery only
      // after nothing uses it any more.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row regardless of channel, keyword, flag or exposure, using the same two sort keys
   * as the filtered list queries.
   */
  @Override
  public List<NewsFullArticleEntity> queryALL() {
    // With no WHERE clause, exposed rows are included too. They sort among the others only by
    // newsChangeTime ascending and then newsAddTime descending.
    final String _sql = "SELECT * FROM articles ORDER BY newsChangeTime ASC, newsAddTime DESC";
    // No arguments are bound, so the pooled query is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like the other reads, this runs without a transaction, so rows written by a concurrent
    // transaction appear only once it has committed.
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // An empty table yields an empty list; the loop then never runs.
      final List<NewsFullArticleEntity> _result = new ArrayList<NewsFullArticleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsFullArticleEntity _item;
        _item = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.buryCount = _tmpBuryCount;
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _item.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _item.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _item.cpRecomPos = _tmpCpRecomPos;
        // The variable numbering here starts at _tmp because no boolean argument is bound in this
        // method, but the conversions are the same as in the filtered queries.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_1);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.keyword = _tmpKeyword;
        final boolean _tmpIsMoreList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_2 != 0;
        _item.isMoreList = _tmpIsMoreList;
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _item.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _item.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _item.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _item.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _item.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _item.setNewsChangeTime(_tmpNewsChangeTime);
        _result.add(_item);
      }
      // The whole table is held in memory at once, so the list grows with the number of stored
      // rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Page-wise variant of the five-argument query: it uses the same filter and order but skips
   * offset rows before taking limit rows.
   */
  @Override
  public List<NewsFullArticleEntity> query(int offset, int limit, long addTime,
      int articleChannelId, String keyword, boolean isMoreList) {
    // `LIMIT ?, ?` is SQLite's offset-then-count form. With offset 20 and limit 10 it returns the
    // 21st through 30th matching rows in the stated order. A negative offset is treated as 0.
    final String _sql = "SELECT * FROM articles  WHERE newsExposeTime = 0 AND newsAddTime > " +
            "? AND articleChannelId = ? AND keyword = ? AND isMoreList = ? ORDER BY newsChangeTime ASC, newsAddTime DESC " +
            "LIMIT ?, ?";
    // Six arguments: the four filters and then offset and limit, bound left to right in that
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, addTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, articleChannelId);
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 4;
    final int _tmp;
    _tmp = isMoreList ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // offset goes to placeholder 5 and limit to placeholder 6. Swapping them would turn the page
    // size into the skip count.
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    // Each call runs its own query, so rows inserted or stamped between two page requests can
    // shift which rows land on which page.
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // Row mapping is the same field-by-field copy used by the five-argument query, ending with
      // the same setter calls for the tracking timestamps.
      final List<NewsFullArticleEntity> _result = new ArrayList<NewsFullArticleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsFullArticleEntity _item;
        _item = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.buryCount = _tmpBuryCount;
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _item.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _item.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _item.cpRecomPos = _tmpCpRecomPos;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_2);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.keyword = _tmpKeyword;
        final boolean _tmpIsMoreList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_3 != 0;
        _item.isMoreList = _tmpIsMoreList;
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _item.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _item.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _item.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _item.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _item.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _item.setNewsChangeTime(_tmpNewsChangeTime);
        _result.add(_item);
      }
      // An offset past the last matching row returns an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count exposed rows for one channel, keyword and isMoreList value, those with the
   * smallest newsChangeTime first.
   */
  @Override
  public List<NewsFullArticleEntity> queryOldForChange(int count, int articleChannelId,
      String keyword, boolean isMoreList) {
    // Only rows with newsExposeTime above 0 qualify. Example: exposed rows with change times 0, 30
    // and 10 and count 2 come back as the 0 and 10 rows. Ties on change time have no second sort
    // key, so their order is whatever SQLite yields.
    final String _sql = "SELECT * FROM articles  " +
            "WHERE newsExposeTime > 0 AND articleChannelId = ? AND keyword = ? AND isMoreList = ? " +
            "ORDER BY newsChangeTime ASC " +
            "LIMIT ?";
    // Four placeholders: channel, keyword, isMoreList and the row cap.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleChannelId);
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = isMoreList ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    // count is the LIMIT. A count of 0 returns an empty list, and a negative count removes the
    // cap.
    _statement.bindLong(_argIndex, count);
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // The cursor holds at most count rows when count is positive, which bounds the presized
      // list.
      final List<NewsFullArticleEntity> _result = new ArrayList<NewsFullArticleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsFullArticleEntity _item;
        _item = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.buryCount = _tmpBuryCount;
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _item.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _item.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _item.cpRecomPos = _tmpCpRecomPos;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_2);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.keyword = _tmpKeyword;
        final boolean _tmpIsMoreList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_3 != 0;
        _item.isMoreList = _tmpIsMoreList;
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _item.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _item.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _item.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _item.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _item.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _item.setNewsChangeTime(_tmpNewsChangeTime);
        _result.add(_item);
      }
      // An empty list means no exposed row matches the filter, for instance because every match
      // still has newsExposeTime 0.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count exposed rows for one channel, keyword and isMoreList value, the most
   * recently exposed first.
   */
  @Override
  public List<NewsFullArticleEntity> queryOldForSlideMore(int count, int articleChannelId,
      String keyword, boolean isMoreList) {
    // Ordering is by newsExposeTime descending only. Example: exposed rows at 10, 40 and 25 with
    // count 2 return the 40 and 25 rows, in that order.
    final String _sql = "SELECT * FROM articles  " +
            "WHERE newsExposeTime > 0 AND articleChannelId = ? AND keyword = ? AND isMoreList = ? " +
            "ORDER BY newsExposeTime DESC " +
            "LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleChannelId);
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = isMoreList ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    // The same four-argument binding as queryOldForChange; only the ORDER BY differs between the
    // two methods.
    _statement.bindLong(_argIndex, count);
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // Rows are copied in the descending exposure order the SQL produces.
      final List<NewsFullArticleEntity> _result = new ArrayList<NewsFullArticleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsFullArticleEntity _item;
        _item = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _item.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _item.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _item.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _item.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _item.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _item.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _item.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _item.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _item.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _item.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _item.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _item.buryCount = _tmpBuryCount;
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _item.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _item.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _item.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _item.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _item.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _item.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _item.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _item.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _item.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _item.cpRecomPos = _tmpCpRecomPos;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserInfo);
        _item.userInfo = NewsFullDataConverters.userFromString(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfImgInfo);
        _item.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_2);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _item.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.keyword = _tmpKeyword;
        final boolean _tmpIsMoreList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_3 != 0;
        _item.isMoreList = _tmpIsMoreList;
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _item.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _item.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _item.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _item.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _item.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _item.setNewsChangeTime(_tmpNewsChangeTime);
        _result.add(_item);
      }
      // The result is empty when nothing in this group has been exposed.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the single matching row with the largest newsAddTime, whatever its exposure state, or
   * null when no row matches.
   */
  @Override
  public NewsFullArticleEntity queryNewest(int articleChannelId, String keyword,
      boolean isMoreList) {
    // LIMIT 1 keeps only the first row of the newsAddTime DESC order. When two rows share the top
    // add time, which of them is returned is not fixed by the SQL.
    final String _sql = "SELECT * FROM articles WHERE articleChannelId = ? AND keyword = ? AND " +
            "isMoreList = ? ORDER BY newsAddTime DESC " +
            "LIMIT 1";
    // Three arguments are bound: channel, keyword and the isMoreList flag as 1 or 0; the limit of
    // 1 is written into the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleChannelId);
    _argIndex = 2;
    // A null keyword cannot match through `=`, so the method returns null in that case.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = isMoreList ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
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
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfIsMoreList = _cursor.getColumnIndexOrThrow("isMoreList");
      final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
      final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
      final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
      final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
      final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
      // _result is assigned on both branches below, which lets it stay final.
      final NewsFullArticleEntity _result;
      // Only the first row is read; moveToFirst returns false on an empty cursor, which leads to
      // the null branch.
      if(_cursor.moveToFirst()) {
        _result = new NewsFullArticleEntity();
        final String _tmpEntityUniqId;
        _tmpEntityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
        _result.entityUniqId = _tmpEntityUniqId;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.type = _tmpType;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.subTitle = _tmpSubTitle;
        final String _tmpKeyWords;
        _tmpKeyWords = _cursor.getString(_cursorIndexOfKeyWords);
        _result.keyWords = _tmpKeyWords;
        final String _tmpKeyWords_freq;
        _tmpKeyWords_freq = _cursor.getString(_cursorIndexOfKeyWordsFreq);
        _result.keyWords_freq = _tmpKeyWords_freq;
        final int _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
        _result.videoDuration = _tmpVideoDuration;
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.desc = _tmpDesc;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.category = _tmpCategory;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.categoryId = _tmpCategoryId;
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result.tag = _tmpTag;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result.source = _tmpSource;
        final String _tmpH5Url;
        _tmpH5Url = _cursor.getString(_cursorIndexOfH5Url);
        _result.h5Url = _tmpH5Url;
        final String _tmpJson_url;
        _tmpJson_url = _cursor.getString(_cursorIndexOfJsonUrl);
        _result.json_url = _tmpJson_url;
        final String _tmpShare_url;
        _tmpShare_url = _cursor.getString(_cursorIndexOfShareUrl);
        _result.share_url = _tmpShare_url;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.author = _tmpAuthor;
        final int _tmpAuthorId;
        _tmpAuthorId = _cursor.getInt(_cursorIndexOfAuthorId);
        _result.authorId = _tmpAuthorId;
        final int _tmpRuleId;
        _tmpRuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _result.ruleId = _tmpRuleId;
        final String _tmpRuleSign;
        _tmpRuleSign = _cursor.getString(_cursorIndexOfRuleSign);
        _result.ruleSign = _tmpRuleSign;
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        _result.viewCount = _tmpViewCount;
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _result.commentCount = _tmpCommentCount;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _result.shareCount = _tmpShareCount;
        final int _tmpCollectCount;
        _tmpCollectCount = _cursor.getInt(_cursorIndexOfCollectCount);
        _result.collectCount = _tmpCollectCount;
        final int _tmpDiggCount;
        _tmpDiggCount = _cursor.getInt(_cursorIndexOfDiggCount);
        _result.diggCount = _tmpDiggCount;
        final int _tmpBuryCount;
        _tmpBuryCount = _cursor.getInt(_cursorIndexOfBuryCount);
        _result.buryCount = _tmpBuryCount;
        final long _tmpPublishTime;
        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
        _result.publishTime = _tmpPublishTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.createTime = _tmpCreateTime;
        final long _tmpCp_recom_time;
        _tmpCp_recom_time = _cursor.getLong(_cursorIndexOfCpRecomTime);
        _result.cp_recom_time = _tmpCp_recom_time;
        final long _tmpRelease_time;
        _tmpRelease_time = _cursor.getLong(_cursorIndexOfReleaseTime);
        _result.release_time = _tmpRelease_time;
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.update_time = _tmpUpdate_time;
        final String _tmpExtend;
        _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
        _result.extend = _tmpExtend;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.content = _tmpContent;
        final int _tmpContentSourceId;
        _tmpContentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
        _result.contentSourceId = _tmpContentSourceId;
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.requestId = _tmpRequestId;
        final int _tmpSuggestShowType;
        _tmpSuggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
        _result.suggestShowType = _tmpSuggestShowType;
        final int _tmpManualShowType;
        _tmpManualShowType = _cursor.getInt(_cursorIndexOfManualShowType);
        _result.manualShowType = _tmpManualShowType;
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        _result.scheme = _tmpScheme;
        final int _tmpManualPosition;
        _tmpManualPosition = _cursor.getInt(_cursorIndexOfManualPosition);
        _result.manualPosition = _tmpManualPosition;
        final long _tmpCpRecomPos;
        _tmpCpRecomPos = _cursor.getLong(_cursorIndexOfCpRecomPos);
        _result.cpRecomPos = _tmpCpRecomPos;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserInfo);
        // The userInfo and imgInfo strings are converted back exactly as in the list queries.
        _result.userInfo = NewsFullDataConverters.userFromString(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfImgInfo);
        _result.imgInfo = NewsFullDataConverters.imageInfoFromString(_tmp_2);
        final int _tmpArticleChannelId;
        _tmpArticleChannelId = _cursor.getInt(_cursorIndexOfArticleChannelId);
        _result.articleChannelId = _tmpArticleChannelId;
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _result.keyword = _tmpKeyword;
        final boolean _tmpIsMoreList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMoreList);
        _tmpIsMoreList = _tmp_3 != 0;
        _result.isMoreList = _tmpIsMoreList;
        final String _tmpCpEntityId;
        _tmpCpEntityId = _cursor.getString(_cursorIndexOfCpEntityId);
        _result.setCpEntityId(_tmpCpEntityId);
        final long _tmpContentId;
        _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final int _tmpCpId;
        _tmpCpId = _cursor.getInt(_cursorIndexOfCpId);
        _result.setCpId(_tmpCpId);
        final long _tmpNewsAddTime;
        _tmpNewsAddTime = _cursor.getLong(_cursorIndexOfNewsAddTime);
        _result.setNewsAddTime(_tmpNewsAddTime);
        final long _tmpNewsReadTime;
        _tmpNewsReadTime = _cursor.getLong(_cursorIndexOfNewsReadTime);
        _result.setNewsReadTime(_tmpNewsReadTime);
        final long _tmpNewsExposeTime;
        _tmpNewsExposeTime = _cursor.getLong(_cursorIndexOfNewsExposeTime);
        _result.setNewsExposeTime(_tmpNewsExposeTime);
        final long _tmpNewsChangeTime;
        _tmpNewsChangeTime = _cursor.getLong(_cursorIndexOfNewsChangeTime);
        _result.setNewsChangeTime(_tmpNewsChangeTime);
      } else {
        // Callers must handle null, which means there is no stored row for this channel, keyword
        // and flag.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup matches the list queries: the cursor closes first, then the pooled query goes back
      // for reuse, whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores and reads news article rows in the SQLite table articles through Android Room: bulk
 * insert, bulk delete, three timestamp updates, a row count and two ordered reads. The constructor
 * builds the reusable write statements once: an insertion adapter that binds all 46 columns, a
 * deletion adapter keyed on contentId, cpEntityId and cpId, and three shared UPDATE statements
 * that set newsReadTime, newsExposeTime or newsChangeTime on the row with that same key triple.
 * Each write method runs in its own transaction, which commits only if no exception is thrown
 * before setTransactionSuccessful. The two row reads map each cursor row back into a
 * NewsLiteArticleEntity field by field. All three queries close the cursor and release the pooled
 * query in a finally block, and the user and image columns are stored as strings that
 * NewsLiteDataConverters produces and parses.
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
 * Implements NewsLiteArticleDao against the one RoomDatabase handed to the constructor; every
 * statement object below is created for that database and reused across calls.
 */
public class NewsLiteArticleDao_Impl implements NewsLiteArticleDao {
    /**
     * Owns every statement here; it also opens and ends the transaction around each write and runs
     * the read queries.
     */
    private final RoomDatabase database;

    /**
     * Holds the INSERT, whose placeholders are rebound for each entity; only insert uses it.
     */
    private final EntityInsertionAdapter<NewsLiteArticleEntity> insertionAdapter;

    /**
     * Deletes one row per entity by its key triple; only delete uses it.
     */
    private final EntityDeletionOrUpdateAdapter<NewsLiteArticleEntity> deletionAdapter;

    /**
     * Shared UPDATE for newsReadTime; it must be taken with acquire and handed back with release,
     * as setRead does.
     */
    private final SharedSQLiteStatement setReadStatement;

    /**
     * Shared UPDATE for newsExposeTime, paired with setExposed under the same acquire and release
     * rule.
     */
    private final SharedSQLiteStatement setExposedStatement;

    /**
     * Shared UPDATE for newsChangeTime, paired with setChanged under the same acquire and release
     * rule.
     */
    private final SharedSQLiteStatement setChangedStatement;

    /**
     * No SQL runs here; each object supplies its SQL through createQuery, and Room compiles it
     * when the statement is used.
     */
    public NewsLiteArticleDao_Impl(RoomDatabase database) {
        this.database = database;
        // Each adapter and statement is handed database, so its compiled statement runs on that
        // database.
        this.insertionAdapter = new EntityInsertionAdapter<NewsLiteArticleEntity>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR IGNORE, SQLite skips without error any entity whose row would
                // break a uniqueness or primary-key constraint of the table. A colliding entity
                // therefore leaves the existing row, including its read, expose and change times,
                // as it was rather than replacing it.
                return "INSERT OR IGNORE INTO `articles`(`entityUniqId`,`type`,`title`,`subTitle`,`keyWords`,`keywordsFreq`,`videoDuration`,`desc`,`category`,`tag`,`source`,`h5Url`,`jsonUrl`,`shareUrl`,`status`,`author`,`authorId`,`ruleId`,`ruleSign`,`pv`,`viewCount`,`buryCount`,`diggCount`,`shareCount`,`collectCount`,`commentCount`,`publishTime`,`releaseTime`,`cpRecomTime`,`createTime`,`updateTime`,`extend`,`content`,`contentSourceId`,`requestId`,`suggestShowType`,`scheme`,`userInfo`,`imgInfo`,`cpEntityId`,`contentId`,`cpId`,`newsAddTime`,`newsReadTime`,`newsExposeTime`,`newsChangeTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder positions 1 to 46 follow the column list in createQuery exactly. Adding,
            // removing or reordering a column means changing both the list and every index after
            // it here, or values land in the wrong columns. Nullable reference fields bind SQL
            // NULL when null, while primitive fields always bind a number.
            @Override
            public void bind(SupportSQLiteStatement stmt, NewsLiteArticleEntity value) {
                if (value.entityUniqId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.entityUniqId);
                }
                // type is a primitive, so it is bound with no null check; a field left at its
                // default is stored as 0.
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
                if (value.keywordsFreq == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.keywordsFreq);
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
                if (value.tag == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.tag);
                }
                if (value.source == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.source);
                }
                if (value.h5Url == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.h5Url);
                }
                if (value.jsonUrl == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.jsonUrl);
                }
                if (value.shareUrl == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.shareUrl);
                }
                stmt.bindLong(15, value.status);
                if (value.author == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.author);
                }
                stmt.bindLong(17, value.authorId);
                stmt.bindLong(18, value.ruleId);
                if (value.ruleSign == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.ruleSign);
                }
                stmt.bindLong(20, value.pv);
                stmt.bindLong(21, value.viewCount);
                stmt.bindLong(22, value.buryCount);
                stmt.bindLong(23, value.diggCount);
                stmt.bindLong(24, value.shareCount);
                stmt.bindLong(25, value.collectCount);
                stmt.bindLong(26, value.commentCount);
                stmt.bindLong(27, value.publishTime);
                stmt.bindLong(28, value.releaseTime);
                stmt.bindLong(29, value.cpRecomTime);
                stmt.bindLong(30, value.createTime);
                stmt.bindLong(31, value.updateTime);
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
                stmt.bindLong(34, value.contentSourceId);
                if (value.requestId == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.requestId);
                }
                stmt.bindLong(36, value.suggestShowType);
                if (value.scheme == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.scheme);
                }
                // userInfo is stored as the string NewsLiteDataConverters.userToString returns,
                // and a null result is stored as NULL. query and queryNewest turn that text back
                // with userFromString.
                final String _tmp;
                _tmp = NewsLiteDataConverters.userToString(value.userInfo);
                if (_tmp == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, _tmp);
                }
                final String _tmp_1;
                // imgInfo goes through the same string round trip, using imageInfoToString here
                // and imageInfoFromString on read.
                _tmp_1 = NewsLiteDataConverters.imageInfoToString(value.imgInfo);
                if (_tmp_1 == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, _tmp_1);
                }
                // The last seven columns go through accessors instead of public fields.
                // cpEntityId, contentId and cpId here are the same three values that the deletion
                // and update statements match on.
                if (value.getCpEntityId() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getCpEntityId());
                }
                stmt.bindLong(41, value.getContentId());
                stmt.bindLong(42, value.getCpId());
                stmt.bindLong(43, value.getNewsAddTime());
                stmt.bindLong(44, value.getNewsReadTime());
                stmt.bindLong(45, value.getNewsExposeTime());
                stmt.bindLong(46, value.getNewsChangeTime());
            }
        };
        // Matches only on the key triple, so the other columns of the passed entity play no part;
        // an entity needs only contentId, cpEntityId and cpId set for deletion.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<NewsLiteArticleEntity>(database) {
            @Override
            public String createQuery() {
                // A null cpEntityId is bound as NULL, and in SQLite `cpEntityId = NULL` is never
                // true, so such an entity deletes no row.
                return "DELETE FROM `articles` WHERE `contentId` = ? AND `cpEntityId` = ? AND `cpId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NewsLiteArticleEntity value) {
                stmt.bindLong(1, value.getContentId());
                if (value.getCpEntityId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCpEntityId());
                }
                stmt.bindLong(3, value.getCpId());
            }
        };
        // Each shared statement sets one timestamp column on the row matching contentId,
        // cpEntityId and cpId. Its parameters run in the order new time, contentId, cpEntityId,
        // cpId, which is the order the set methods bind them.
        this.setReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE articles SET newsReadTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
            }
        };
        this.setExposedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE articles SET newsExposeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
            }
        };
        this.setChangedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE articles SET newsChangeTime = ? WHERE (contentId = ? AND cpEntityId = ? AND cpId = ?)";
            }
        };
    }

    /**
     * Inserts the whole list in one transaction. If binding or inserting any entity throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row of this call. An
     * empty list commits a transaction with no rows, and entities skipped by OR IGNORE do not
     * abort the batch.
     */
    @Override
    public void insert(List<NewsLiteArticleEntity> articles) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(articles);
            // Must come after the last insert, because endTransaction commits only if this line
            // was reached.
            this.database.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction ends on both the success and the exception path;
            // without it a thrown exception would leave the transaction open.
            this.database.endTransaction();
        }
    }

    /**
     * Removes all matching rows in one transaction, all or nothing as in insert. handleMultiple
     * reports how many rows it deleted, but this method drops that count, so a caller cannot tell
     * whether any entity matched.
     */
    @Override
    public void delete(List<NewsLiteArticleEntity> articles) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(articles);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Stamps newsReadTime on the article identified by contentId, cpEntityId and cpId. For
     * example, setRead(1700, 42, "a", 3) sets newsReadTime to 1700 on the row with contentId 42,
     * cpEntityId "a" and cpId 3. If no row matches, nothing changes and no error is raised, and as
     * with delete a null cpEntityId matches nothing.
     */
    @Override
    public void setRead(long newsReadTime, long contentId, String cpEntityId, int cpId) {
        // The statement is acquired before the transaction begins and released only after it ends,
        // so the same compiled UPDATE serves repeated calls. release sits in finally because
        // otherwise later calls could not reuse the shared statement.
        SupportSQLiteStatement _stmt = this.setReadStatement.acquire();
        this.database.beginTransaction();
        try {
            // Indexes follow the ? order in the SQL: 1 is the new time, 2 contentId, 3 cpEntityId,
            // 4 cpId.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, newsReadTime);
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
            // executeUpdateDelete returns the number of rows changed, but the value is not kept,
            // so the caller gets no signal when the key matched nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // The transaction ends first and the statement is released after, so the statement
            // stays in use until its work is committed or rolled back.
            this.database.endTransaction();
            this.setReadStatement.release(_stmt);
        }
    }

    /**
     * Same flow as setRead but writes newsExposeTime. Each timestamp column has its own method and
     * shared statement, so the three updates never touch each other's column.
     */
    @Override
    public void setExposed(long newsExposeTime, long contentId, String cpEntityId, int cpId) {
        SupportSQLiteStatement _stmt = this.setExposedStatement.acquire();
        this.database.beginTransaction();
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
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setExposedStatement.release(_stmt);
        }
    }

    /**
     * Same flow as setRead, writing newsChangeTime. Because query sorts on this column ascending,
     * raising it moves the article later in the next query result.
     */
    @Override
    public void setChanged(long newsChangeTime, long contentId, String cpEntityId, int cpId) {
        SupportSQLiteStatement _stmt = this.setChangedStatement.acquire();
        this.database.beginTransaction();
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
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setChangedStatement.release(_stmt);
        }
    }

    /**
     * Counts every stored article row. COUNT(*) yields one row even on an empty table, so an empty
     * table gives 0 from the column itself; the else branch covers only a cursor with no rows at
     * all.
     */
    @Override
    public int size() {
        final String _sql = "SELECT COUNT(*) FROM articles";
        // The query object comes from Room's pool, acquired for zero arguments. The finally block
        // returns it to the pool, but only after closing the cursor that reads from it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            int _result;
            if (_cursor.moveToFirst()) {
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
     * Returns at most index articles, because the parameter is bound to LIMIT and not used as an
     * offset. Rows are ordered by newsChangeTime ascending, with ties broken by newsAddTime
     * descending. For example, A (change 0, add 5), B (change 0, add 9) and C (change 3, add 1)
     * come back as B, A, C, and query(2) returns B and A. A limit of 0 yields an empty list, and
     * SQLite treats a negative limit as no limit.
     */
    @Override
    public List<NewsLiteArticleEntity> query(int index) {
        // The LIMIT value is the only argument, so the pooled query is acquired with an argument
        // count of 1 and index is bound at position 1.
        final String _sql = "SELECT * FROM articles ORDER BY newsChangeTime ASC, newsAddTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, index);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up once by name, before the loop, so each row is read by
            // index. getColumnIndexOrThrow throws IllegalArgumentException if a named column is
            // missing, which makes a schema mismatch fail before any entity is built.
            final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
            final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
            final int _cursorIndexOfKeywordsFreq = _cursor.getColumnIndexOrThrow("keywordsFreq");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
            final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("jsonUrl");
            final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
            final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
            final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
            final int _cursorIndexOfPv = _cursor.getColumnIndexOrThrow("pv");
            final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
            final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
            final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
            final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
            final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
            final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
            final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
            final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("releaseTime");
            final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cpRecomTime");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
            final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
            final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
            final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
            final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
            final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
            final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
            final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
            final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
            final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
            final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
            final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
            final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
            // Presized to the cursor's row count, which the LIMIT caps, so the list does not grow
            // while rows are added.
            final List<NewsLiteArticleEntity> _result = new ArrayList<NewsLiteArticleEntity>(_cursor.getCount());
            // Each row becomes a fresh entity. Public fields are assigned directly, and the key
            // and timestamp columns go through setters, mirroring how bind reads them.
            while(_cursor.moveToNext()) {
                final NewsLiteArticleEntity _item;
                _item = new NewsLiteArticleEntity();
                _item.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
                _item.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
                _item.keywordsFreq = _cursor.getString(_cursorIndexOfKeywordsFreq);
                _item.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _item.tag = _cursor.getString(_cursorIndexOfTag);
                _item.source = _cursor.getString(_cursorIndexOfSource);
                _item.h5Url = _cursor.getString(_cursorIndexOfH5Url);
                _item.jsonUrl = _cursor.getString(_cursorIndexOfJsonUrl);
                _item.shareUrl = _cursor.getString(_cursorIndexOfShareUrl);
                _item.status = _cursor.getInt( _cursorIndexOfStatus);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
                _item.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
                _item.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
                _item.pv = _cursor.getInt(_cursorIndexOfPv);
                _item.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
                _item.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
                _item.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
                _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
                _item.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
                _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
                // Time columns and contentId are read with getLong, while counts and most ids use
                // getInt. All of them were written with bindLong, so the entity's field type
                // decides the width read back.
                _item.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                _item.releaseTime = _cursor.getLong(_cursorIndexOfReleaseTime);
                _item.cpRecomTime = _cursor.getLong(_cursorIndexOfCpRecomTime);
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.extend = _cursor.getString(_cursorIndexOfExtend);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
                _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
                _item.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
                _item.scheme = _cursor.getString(_cursorIndexOfScheme);
                // The stored strings go back through NewsLiteDataConverters, the reverse of
                // userToString and imageInfoToString in bind; a NULL column reaches the converter
                // as null from getString.
                _item.userInfo = NewsLiteDataConverters.userFromString(_cursor.getString(_cursorIndexOfUserInfo));
                _item.imgInfo = NewsLiteDataConverters.imageInfoFromString(_cursor.getString(_cursorIndexOfImgInfo));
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

    /**
     * Returns the one article with the largest newsAddTime, or null when the table is empty. When
     * several rows share that largest value, SQLite may return any one of them. Unlike query,
     * newsChangeTime plays no part in the ordering.
     */
    @Override
    public NewsLiteArticleEntity queryNewest() {
        final String _sql = "SELECT * FROM articles ORDER BY newsAddTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Same column lookup as in query. The indexes are resolved even when the table is
            // empty, so a missing column throws before the emptiness check.
            final int _cursorIndexOfEntityUniqId = _cursor.getColumnIndexOrThrow("entityUniqId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
            final int _cursorIndexOfKeyWords = _cursor.getColumnIndexOrThrow("keyWords");
            final int _cursorIndexOfKeywordsFreq = _cursor.getColumnIndexOrThrow("keywordsFreq");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfH5Url = _cursor.getColumnIndexOrThrow("h5Url");
            final int _cursorIndexOfJsonUrl = _cursor.getColumnIndexOrThrow("jsonUrl");
            final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            final int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
            final int _cursorIndexOfRuleId = _cursor.getColumnIndexOrThrow("ruleId");
            final int _cursorIndexOfRuleSign = _cursor.getColumnIndexOrThrow("ruleSign");
            final int _cursorIndexOfPv = _cursor.getColumnIndexOrThrow("pv");
            final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
            final int _cursorIndexOfBuryCount = _cursor.getColumnIndexOrThrow("buryCount");
            final int _cursorIndexOfDiggCount = _cursor.getColumnIndexOrThrow("diggCount");
            final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
            final int _cursorIndexOfCollectCount = _cursor.getColumnIndexOrThrow("collectCount");
            final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
            final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publishTime");
            final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("releaseTime");
            final int _cursorIndexOfCpRecomTime = _cursor.getColumnIndexOrThrow("cpRecomTime");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfContentSourceId = _cursor.getColumnIndexOrThrow("contentSourceId");
            final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
            final int _cursorIndexOfSuggestShowType = _cursor.getColumnIndexOrThrow("suggestShowType");
            final int _cursorIndexOfScheme = _cursor.getColumnIndexOrThrow("scheme");
            final int _cursorIndexOfUserInfo = _cursor.getColumnIndexOrThrow("userInfo");
            final int _cursorIndexOfImgInfo = _cursor.getColumnIndexOrThrow("imgInfo");
            final int _cursorIndexOfCpEntityId = _cursor.getColumnIndexOrThrow("cpEntityId");
            final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
            final int _cursorIndexOfCpId = _cursor.getColumnIndexOrThrow("cpId");
            final int _cursorIndexOfNewsAddTime = _cursor.getColumnIndexOrThrow("newsAddTime");
            final int _cursorIndexOfNewsReadTime = _cursor.getColumnIndexOrThrow("newsReadTime");
            final int _cursorIndexOfNewsExposeTime = _cursor.getColumnIndexOrThrow("newsExposeTime");
            final int _cursorIndexOfNewsChangeTime = _cursor.getColumnIndexOrThrow("newsChangeTime");
            final NewsLiteArticleEntity _result;
            // moveToFirst is false only when LIMIT 1 produced no row, that is, when the table is
            // empty; that case yields null rather than an empty entity.
            if (_cursor.moveToFirst()) {
                _result = new NewsLiteArticleEntity();
                _result.entityUniqId = _cursor.getString(_cursorIndexOfEntityUniqId);
                _result.type = _cursor.getInt(_cursorIndexOfType);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
                _result.keyWords = _cursor.getString(_cursorIndexOfKeyWords);
                _result.keywordsFreq = _cursor.getString(_cursorIndexOfKeywordsFreq);
                _result.videoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
                _result.desc = _cursor.getString(_cursorIndexOfDesc);
                _result.category = _cursor.getString(_cursorIndexOfCategory);
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.source = _cursor.getString(_cursorIndexOfSource);
                _result.h5Url = _cursor.getString(_cursorIndexOfH5Url);
                _result.jsonUrl = _cursor.getString(_cursorIndexOfJsonUrl);
                _result.shareUrl = _cursor.getString(_cursorIndexOfShareUrl);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.author = _cursor.getString(_cursorIndexOfAuthor);
                _result.authorId = _cursor.getInt(_cursorIndexOfAuthorId);
                _result.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
                _result.ruleSign = _cursor.getString(_cursorIndexOfRuleSign);
                _result.pv = _cursor.getInt(_cursorIndexOfPv);
                _result.viewCount = _cursor.getInt(_cursorIndexOfViewCount);
                _result.buryCount = _cursor.getInt(_cursorIndexOfBuryCount);
                _result.diggCount = _cursor.getInt(_cursorIndexOfDiggCount);
                _result.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
                _result.collectCount = _cursor.getInt(_cursorIndexOfCollectCount);
                _result.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
                _result.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                _result.releaseTime = _cursor.getLong(_cursorIndexOfReleaseTime);
                _result.cpRecomTime = _cursor.getLong(_cursorIndexOfCpRecomTime);
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.extend = _cursor.getString(_cursorIndexOfExtend);
                _result.content = _cursor.getString(_cursorIndexOfContent);
                _result.contentSourceId = _cursor.getInt(_cursorIndexOfContentSourceId);
                _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
                _result.suggestShowType = _cursor.getInt(_cursorIndexOfSuggestShowType);
                _result.scheme = _cursor.getString(_cursorIndexOfScheme);
                _result.userInfo = NewsLiteDataConverters.userFromString(_cursor.getString(_cursorIndexOfUserInfo));
                _result.imgInfo = NewsLiteDataConverters.imageInfoFromString(_cursor.getString(_cursorIndexOfImgInfo));
                _result.setCpEntityId(_cursor.getString(_cursorIndexOfCpEntityId));
                _result.setContentId(_cursor.getLong(_cursorIndexOfContentId));
                _result.setCpId(_cursor.getInt(_cursorIndexOfCpId));
                _result.setNewsAddTime(_cursor.getLong(_cursorIndexOfNewsAddTime));
                _result.setNewsReadTime(_cursor.getLong(_cursorIndexOfNewsReadTime));
                _result.setNewsExposeTime(_cursor.getLong(_cursorIndexOfNewsExposeTime));
                _result.setNewsChangeTime(_cursor.getLong(_cursorIndexOfNewsChangeTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor before releasing the pooled query it was built from, on both
            // normal return and exception.
            _cursor.close();
            _statement.release();
        }
    }
}

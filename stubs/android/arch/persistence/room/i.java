/*
 * Stand-in for the obfuscated name of android.arch.persistence.room.RoomSQLiteQuery (Room 1.1.1):
 * static a(sql, n) is acquire, a(i, v) binds, a(i) binds NULL, b() is release.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

public class i implements SupportSQLiteQuery {
    private final RoomSQLiteQuery query;

    private i(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static i a(String sql, int argumentCount) {
        return new i(RoomSQLiteQuery.acquire(sql, argumentCount));
    }

    public void a(int index, long value) {
        query.bindLong(index, value);
    }

    public void a(int index, double value) {
        query.bindDouble(index, value);
    }

    public void a(int index, String value) {
        query.bindString(index, value);
    }

    public void a(int index) {
        query.bindNull(index);
    }

    public void b() {
        query.release();
    }

    @Override
    public String getSql() {
        return query.getSql();
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        query.bindTo(statement);
    }

    @Override
    public int getArgCount() {
        return query.getArgCount();
    }
}

/*
 * Stand-in for the obfuscated name of android.arch.persistence.room.SharedSQLiteStatement (Room 1.1.1):
 * acquire() hands out the statement under its short name; release() takes it back.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

public abstract class j extends SharedSQLiteStatement {

    public j(RoomDatabase database) {
        super(database);
    }

    @Override
    public android.arch.persistence.a.f acquire() {
        return android.arch.persistence.a.f.of(super.acquire());
    }

    @Override
    public void release(SupportSQLiteStatement statement) {
        super.release(statement instanceof android.arch.persistence.a.f.Wrapper
                ? ((android.arch.persistence.a.f.Wrapper) statement).statement : statement);
    }
}

/*
 * Stand-in for the obfuscated name of android.arch.persistence.db.SupportSQLiteStatement (Room 1.1.1):
 * a(i, v) binds, a(i) binds NULL, a() is executeUpdateDelete.
 */
package android.arch.persistence.a;

import android.arch.persistence.db.SupportSQLiteStatement;

import java.io.IOException;

public interface f extends SupportSQLiteStatement {

    default void a(int index, long value) {
        bindLong(index, value);
    }

    default void a(int index, double value) {
        bindDouble(index, value);
    }

    default void a(int index, String value) {
        bindString(index, value);
    }

    default void a(int index, byte[] value) {
        bindBlob(index, value);
    }

    default void a(int index) {
        bindNull(index);
    }

    default int a() {
        return executeUpdateDelete();
    }

    static f of(SupportSQLiteStatement statement) {
        return statement instanceof f ? (f) statement : new Wrapper(statement);
    }

    /** Hands every call on to the real statement. */
    final class Wrapper implements f {
        public final SupportSQLiteStatement statement;

        Wrapper(SupportSQLiteStatement statement) {
            this.statement = statement;
        }

        @Override public void execute() { statement.execute(); }
        @Override public int executeUpdateDelete() { return statement.executeUpdateDelete(); }
        @Override public long executeInsert() { return statement.executeInsert(); }
        @Override public long simpleQueryForLong() { return statement.simpleQueryForLong(); }
        @Override public String simpleQueryForString() { return statement.simpleQueryForString(); }
        @Override public void bindNull(int index) { statement.bindNull(index); }
        @Override public void bindLong(int index, long value) { statement.bindLong(index, value); }
        @Override public void bindDouble(int index, double value) { statement.bindDouble(index, value); }
        @Override public void bindString(int index, String value) { statement.bindString(index, value); }
        @Override public void bindBlob(int index, byte[] value) { statement.bindBlob(index, value); }
        @Override public void clearBindings() { statement.clearBindings(); }
        @Override public void close() throws IOException { statement.close(); }
    }
}

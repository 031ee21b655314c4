/*
 * Stand-in for the obfuscated name of android.arch.persistence.room.EntityDeletionOrUpdateAdapter
 * (Room 1.1.1): subclasses bind through the short statement name.
 */
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

public abstract class b_2<T> extends EntityDeletionOrUpdateAdapter<T> {

    public b_2(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(android.arch.persistence.a.f statement, T entity);

    @Override
    protected void bind(SupportSQLiteStatement statement, T entity) {
        bind(android.arch.persistence.a.f.of(statement), entity);
    }
}

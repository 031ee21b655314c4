/*
 * Runnable that passes its stored ContentValues to MatchCacheManager.insertOrUpdate with argument
 * 5 and silently discards any Throwable thrown.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

final class InsertOrUpdateTask implements Runnable {
    private ContentValues values;

    InsertOrUpdateTask(ContentValues values) {
        this.values = values;
    }

    public final void run() {
        try {
            MatchCacheManager.insertOrUpdate(this.values, 5);
        } catch (Throwable th) {
        }
    }
}

/*
 * Returns a synced table to an unsynced state through the provider, using the table and URI from
 * SyncConfig.
 */
package com.meizu.syncsdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.meizu.syncsdk.model.SyncStatus;

public class SyncCleaner {
    protected static final String TAG = "e";
    protected ContentResolver contentResolver;
    protected SyncConfig config;
    protected SyncTable table;
    protected Uri uri;

    public SyncCleaner(SyncConfig context) throws SyncException {
        this.config = context;
        this.contentResolver = this.config.getContext().getContentResolver();
        this.table = this.config.getSyncModel();
        this.uri = Uri.parse(this.config.getSyncModel().getUri());
    }

    /**
     * Removes rows marked as deleted and marks all remaining rows as new.
     */
    public void resetSyncState() throws SyncException {
        // Deleting first matters: otherwise the update below would turn rows still marked DELETE
        // into NEW, and they would come back as live rows.
        this.contentResolver.delete(this.uri, this.table.getSyncStatusColumn() + " == ?", new String[]{SyncStatus.DELETE.value()});
        ContentValues contentValues = new ContentValues();
        contentValues.put(this.table.getSyncStatusColumn(), SyncStatus.NEW.value());
        // The filter skips rows that are already NEW, so only rows in another status are changed.
        this.contentResolver.update(this.uri, contentValues, this.table.getSyncStatusColumn() + " != ?", new String[]{SyncStatus.NEW.value()});
    }
}

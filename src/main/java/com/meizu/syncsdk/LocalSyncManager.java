/*
 * Connects one ContentProvider table, described by the SyncTable in SyncConfig, to a sync session.
 * loadChanges reads unsynced rows into items once; getLocalItems and hasChanges call it lazily.
 * getRemoteItems then hands the rows out in batches, with offset tracking progress, so hasChanges
 * must run before getRemoteItems. saveItems marks accepted rows as synced or drops confirmed
 * deletions. uploadItems writes incoming items, sets aside those that clash with unsynced local
 * rows, and passes them to the table's merger. Every write is one applyBatch call on the authority
 * of the table URI.
 */
package com.meizu.syncsdk;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.syncsdk.SyncException.SyncErrorCode;
import com.meizu.syncsdk.SyncTable.Column;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.api.SyncProvider.SyncSession;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.storage.ProtoValueConverter;
import com.meizu.syncsdk.storage.SyncLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalSyncManager implements SyncSession {
    protected static final String TAG = "d";
    /**
     * Rows filled in by loadChanges. getRemoteItems returns views over this list, and resetChanges
     * empties it.
     */
    protected ArrayList<SyncItem> items = new ArrayList();
    /**
     * Index of the first item not yet handed out by getRemoteItems; it stays between 0 and
     * items.size().
     */
    protected int offset;
    /**
     * Set once loadChanges has filled items. resetChanges clears it, so the next getLocalItems or
     * hasChanges queries the provider again.
     */
    protected boolean loaded = false;
    protected ContentResolver contentResolver;
    protected SyncConfig config;
    protected Uri uri;
    protected SyncTable table;

    public LocalSyncManager(SyncConfig context) throws SyncException {
        this.config = context;
        this.contentResolver = context.getContext().getContentResolver();
        this.table = context.getSyncModel();
        this.uri = Uri.parse(this.table.getUri());
    }

    /**
     * Reads every row whose status is SYNC, NEW, UPDATE or DELETE into a new list that is separate
     * from items and offset. uploadItems uses this list to look up local rows by UUID.
     */
    private List<SyncItem> loadAllItems() throws SyncException {
        List<SyncItem> list = new ArrayList();
        String[] projection = wrapProjections();
        Cursor query = this.contentResolver.query(this.uri, projection, this.table.getSyncStatusColumn() + " IN (?, ?, ?, ?)", new String[]{SyncStatus.SYNC.value(), SyncStatus.NEW.value(), SyncStatus.UPDATE.value(), SyncStatus.DELETE.value()}, null);
        readItems(query, projection, list);
        return list;
    }

    private void resetChanges() {
        if (this.loaded) {
            // Reset happens only after a load; the next hasChanges or getLocalItems call then
            // rereads the provider.
            this.offset = 0;
            this.items.clear();
            this.loaded = false;
        }
    }

    /**
     * Builds the projection from the table's declared column names, in table order. Throws
     * SYNC_MODEL_ERROR when the uuid or sync status column name is null or empty, because queries
     * filter on the status column and items are keyed by the uuid.
     */
    private String[] wrapProjections() throws SyncException {
        List arrayList = new ArrayList();
        Iterator it = this.table.getColumns().iterator();
        while (it.hasNext()) {
            arrayList.add(((Column) it.next()).getColumnName());
        }
        if (TextUtils.isEmpty(this.table.getUuidColumn()) || TextUtils.isEmpty(this.table.getSyncStatusColumn())) {
            SyncException syncException = new SyncException(SyncErrorCode.SYNC_MODEL_ERROR, "uuid or sync status column is null");
            SyncLog.error(TAG, "wrapProjections()", syncException);
            throw syncException;
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Turns each row into a SyncItem keyed by the uuid column and packs every projected column
     * into a protobuf Any by its declared type. A null cursor adds nothing, and the cursor is
     * closed in finally even if packing throws.
     */
    private void readItems(Cursor cursor, String[] projection, List<SyncItem> list) {
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String string = cursor.getString(cursor.getColumnIndex(this.table.getSyncStatusColumn()));
                        // A null or empty status is read as NEW; any other text goes through
                        // SyncStatus.toEnum.
                        SyncStatus status = TextUtils.isEmpty(string) ? SyncStatus.NEW : SyncStatus.toEnum(string);
                        SyncItem syncItem = new SyncItem(cursor.getString(cursor.getColumnIndex(this.table.getUuidColumn())), status);
                        for (String str : projection) {
                            syncItem.putData(str, ProtoValueConverter.pack(cursor, str, this.table.getColumnType(str)));
                        }
                        list.add(syncItem);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Loads at most once per reset: rows whose status is not SYNC are appended to items, and
     * repeated calls leave items and offset unchanged. If wrapProjections throws, loaded stays
     * false and the next call tries again.
     */
    public void loadChanges() throws SyncException {
        if (!this.loaded) {
            String[] projection = wrapProjections();
            Cursor query = this.contentResolver.query(this.uri, projection, this.table.getSyncStatusColumn() + " != ?", new String[]{SyncStatus.SYNC.value()}, null);
            readItems(query, projection, this.items);
            this.loaded = true;
        }
    }

    @Override
    public List<SyncItem> getLocalItems() {
        // A failed load is logged and swallowed, so the caller gets whatever items holds, which is
        // empty if nothing was loaded before.
        if (!this.loaded) {
            try {
                loadChanges();
            } catch (SyncException e) {
                SyncLog.error(TAG, "getChangDataList", e);
            }
        }
        return this.items;
    }

    @Override
    public boolean hasChanges() {
        if (!this.loaded) {
            try {
                loadChanges();
            } catch (SyncException e) {
                SyncLog.error(TAG, "hasNext", e);
            }
        }
        // True while unsent items remain. With 25 items this is true at offset 20 and false at
        // offset 25.
        return this.items.size() > this.offset;
    }

    @Override
    public List<SyncItem> getRemoteItems() {
        // Returns the next slice without loading anything. The slice is the batch size capped by
        // what remains: with 25 items, batch size 10 and offset 20, 5 remain, so subList(20, 25)
        // is returned and offset becomes 25. The result is a view backed by items.
        int batchSize;
        if (this.items.size() - this.offset >= this.config.getBatchSize()) {
            batchSize = this.config.getBatchSize();
        } else {
            batchSize = this.items.size() - this.offset;
        }
        List<SyncItem> subList = this.items.subList(this.offset, this.offset + batchSize);
        this.offset += batchSize;
        return subList;
    }

    @Override
    public void saveItems(List<SyncItem> items) throws SyncException {
        ArrayList<ContentProviderOperation> arrayList = new ArrayList();
        for (SyncItem syncItem : items) {
            if (syncItem.getStatus() == SyncStatus.DELETE) {
                ContentProviderOperation.Builder newDelete = ContentProviderOperation.newDelete(this.uri);
                // A deletion removes the row only while it is still marked DELETE, so a row whose
                // status changed since loading is kept.
                newDelete.withSelection(this.table.getUuidColumn() + " =? and " + this.table.getSyncStatusColumn() + " =?", new String[]{syncItem.getUUID(), SyncStatus.DELETE.value()});
                arrayList.add(newDelete.build());
            } else {
                ContentProviderOperation.Builder newUpdate = ContentProviderOperation.newUpdate(this.uri);
                // Any other status only marks the row with this UUID as synced and leaves its data
                // columns untouched.
                newUpdate.withValue(this.table.getSyncStatusColumn(), SyncStatus.SYNC.value());
                newUpdate.withSelection(this.table.getUuidColumn() + " =?", new String[]{syncItem.getUUID()});
                arrayList.add(newUpdate.build());
            }
        }
        try {
            // All operations go in one batch; any exception is logged and rethrown as DB_ERROR.
            this.contentResolver.applyBatch(this.uri.getAuthority(), arrayList);
        } catch (Exception e) {
            SyncLog.error(TAG, "onSuccess()", e);
            throw new SyncException(SyncErrorCode.DB_ERROR, e);
        }
    }

    /**
     * Writes the items to the provider and returns the UUIDs of those the batch did not apply.
     */
    private List<String> applyItems(List<SyncItem> items, boolean fromServer) throws SyncException {
        List<String> arrayList = new ArrayList();
        if (items.size() > 0) {
            ArrayList<ContentProviderOperation> arrayList2 = new ArrayList();
            try {
                for (SyncItem syncItem : items) {
                    ContentProviderOperation.Builder newUpdate;
                    SyncStatus status = syncItem.getStatus();
                    // NEW becomes an insert of every packed column, converted back by its declared
                    // type, plus the UUID and status columns. The stored status is SYNC when
                    // fromServer is false and NEW when it is true.
                    if (status == SyncStatus.NEW) {
                        newUpdate = ContentProviderOperation.newInsert(this.uri);
                        for (Map.Entry<String, Any> entry : syncItem.getAll().entrySet()) {
                            String str = entry.getKey();
                            newUpdate.withValue(str, ProtoValueConverter.unpack(entry.getValue(), this.config.getSyncModel().getColumnType(str)));
                        }
                        newUpdate.withValue(this.table.getUuidColumn(), syncItem.getUUID());
                        String syncStatusColumn = this.table.getSyncStatusColumn();
                        if (!fromServer) {
                            status = SyncStatus.SYNC;
                        }
                        newUpdate.withValue(syncStatusColumn, status.value());
                    } else if (status == SyncStatus.UPDATE) {
                        newUpdate = ContentProviderOperation.newUpdate(this.uri);
                        for (Map.Entry<String, Any> entry : syncItem.getAll().entrySet()) {
                            String str = entry.getKey();
                            newUpdate.withValue(str, ProtoValueConverter.unpack(entry.getValue(), this.config.getSyncModel().getColumnType(str)));
                        }
                        String syncStatusColumn = this.table.getSyncStatusColumn();
                        if (!fromServer) {
                            status = SyncStatus.SYNC;
                        }
                        newUpdate.withValue(syncStatusColumn, status.value());
                        newUpdate.withSelection(this.table.getUuidColumn() + " =? ", new String[]{syncItem.getUUID()});
                    } else if (status == SyncStatus.DELETE) {
                        // With fromServer true the row is kept and only marked DELETE. Otherwise
                        // it is deleted outright, matched by UUID together with a condition on its
                        // status column.
                        if (fromServer) {
                            newUpdate = ContentProviderOperation.newUpdate(this.uri);
                            newUpdate.withValue(this.table.getSyncStatusColumn(), status.value());
                            newUpdate.withSelection(this.table.getUuidColumn() + " =? ", new String[]{syncItem.getUUID()});
                        } else {
                            newUpdate = ContentProviderOperation.newDelete(this.uri);
                            newUpdate.withSelection(this.table.getUuidColumn() + " =? and " + this.table.getSyncStatusColumn() + " !=? ", new String[]{syncItem.getUUID(), ""});
                        }
                    } else {
                        // Any other status, such as SYNC, produces no operation.
                        continue;
                    }
                    arrayList2.add(newUpdate.build());
                }
                try {
                    ContentProviderResult[] results = this.contentResolver.applyBatch(this.uri.getAuthority(), arrayList2);
                    int i = 0;
                    // Results are paired with items by position. A result with neither a
                    // non-negative count nor a URI is reported as not applied; an update that
                    // matched 0 rows has count 0 and is not reported.
                    while (i < results.length) {
                        ContentProviderResult contentProviderResult = results[i];
                        if ((contentProviderResult.count == null || contentProviderResult.count.intValue() < 0) && contentProviderResult.uri == null) {
                            arrayList.add(items.get(i).getUUID());
                        }
                        i++;
                    }
                } catch (Exception e) {
                    SyncLog.error(TAG, "onServerSync()", e);
                    throw new SyncException(SyncErrorCode.DB_ERROR, e);
                }
            } catch (InvalidProtocolBufferException e2) {
                SyncLog.error(TAG, "onServerSync()", e2);
                throw new SyncException(SyncErrorCode.PROTOBUF_ERROR, e2);
            }
        }
        return arrayList;
    }

    @Override
    public List<String> uploadItems(List<SyncItem> items) throws SyncException {
        List<String> arrayList = new ArrayList();
        List<SyncItem> localItems = loadAllItems();
        // Keyed by UUID; if the provider returns the same UUID twice, the later row wins.
        Map hashMap = new HashMap();
        for (SyncItem syncItem : localItems) {
            hashMap.put(syncItem.getUUID(), syncItem);
        }
        List<SyncItem> conflictLocals = new ArrayList();
        List<SyncItem> conflictServers = new ArrayList();
        boolean conflictFound = false;
        Iterator<SyncItem> it = items.iterator();
        while (it.hasNext()) {
            SyncItem serverItem = it.next();
            SyncItem localItem = (SyncItem) hashMap.get(serverItem.getUUID());
            // A locally changed item that the server also sent is a conflict and goes to the merger
            if (!(localItem == null || localItem.getStatus() == SyncStatus.SYNC)) {
                conflictLocals.add(localItem);
                conflictServers.add(serverItem);
                it.remove();
                conflictFound = true;
            }
        }
        // Status follows the local table. An UPDATE for a UUID with no local row becomes NEW, so
        // it is inserted; a NEW for a UUID already present becomes UPDATE, so no second row is
        // inserted.
        for (SyncItem item : items) {
            if (hashMap.get(item.getUUID()) == null && item.getStatus().value().equals(SyncStatus.UPDATE.value())) {
                item.setStatus(SyncStatus.NEW);
            } else if (hashMap.get(item.getUUID()) != null && item.getStatus().value().equals(SyncStatus.NEW.value())) {
                item.setStatus(SyncStatus.UPDATE);
            }
        }
        // Server and local conflicts are paired by index, and the server list is passed first.
        List<SyncItem> mergedItems = this.config.getSyncModel().getMerger().merge(conflictServers, conflictLocals);
        // Non-conflicting items are stored as SYNC. Merged items keep the merger's statuses, so a
        // merged UPDATE stays unsynced and is picked up by a later load.
        arrayList.addAll(applyItems(items, false));
        arrayList.addAll(applyItems(mergedItems, true));
        items.addAll(mergedItems);
        // After a conflict the rows already loaded into items may be out of date, so they are
        // dropped and reread on next access.
        if (conflictFound) {
            resetChanges();
        }
        return arrayList;
    }

    @Override
    public void updateSyncStatus(String uuid, String status, List<String> reservedFields) throws SyncException {
    }
}

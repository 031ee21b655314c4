/*
 * Wraps an app's real ContentProvider and rewrites its calls for tables registered for sync, so
 * deletes become soft deletes and writes mark rows with a sync status. onCreate instantiates the
 * class from getProviderClass, injects this provider's Context into it by reflection, and every
 * call then forwards to that delegate. getTableName maps a Uri to a name that is looked up in
 * SyncTableRegistry, and Uris of unregistered tables pass through unchanged. Rows whose status
 * column equals DELETE are hidden from query and from update unless the caller's selection names
 * the status column.
 */
package com.meizu.syncsdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncTable;
import com.meizu.syncsdk.SyncTableRegistry;
import com.meizu.syncsdk.model.SyncStatus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class BaseSyncProviderProxy extends ContentProvider {
    /**
     * Stays null if creation in onCreate failed.
     */
    ContentProvider mDelegate;

    @Override
    public boolean onCreate() {
        try {
            Class<? extends ContentProvider> clazz = getProviderClass();
            // newInstance requires the provider class to have an accessible no-argument
            // constructor.
            mDelegate = clazz.newInstance();

            // Writes ContentProvider's private mContext field directly, so the delegate's
            // getContext returns this provider's context. Any failure is only printed, and
            // onCreate still reports success.
            Field field = ContentProvider.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(mDelegate, this.getContext());
            mDelegate.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return mDelegate.getType(uri);
    }

    /**
     * Returns null for a table that is not registered, which each caller treats as plain
     * pass-through.
     */
    private SyncTable getTableInfo(Uri uri) throws SyncException {
        Map<String, SyncTable> tableMap = SyncTableRegistry.getInstance().getTableMap();
        SyncTable table = tableMap.get(getTableName(uri));
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        try {
            SyncTable syncTable = getTableInfo(uri);

            if (syncTable != null) {
                String syncStatusColumn = syncTable.getSyncStatusColumn();

                // A DELETE-status filter is added unless the selection already contains the status
                // column name as a substring. For example, "a=?" with args ["1"] becomes "a=? and
                // status !=?" with args ["1", DELETE].
                if (TextUtils.isEmpty(selection)) {
                    selection = syncStatusColumn + " !=?";
                    selectionArgs = new String[]{SyncStatus.DELETE.value()};
                } else if (!selection.contains(syncStatusColumn)) {
                    selection += " and " + syncStatusColumn + " !=?";
                    int length = selectionArgs != null ? selectionArgs.length : 0;
                    String[] args = new String[length + 1];

                    for (int i = 0; i < length; i++) {
                        args[i] = selectionArgs[i];
                    }

                    args[length] = SyncStatus.DELETE.value();
                    selectionArgs = args;
                }
            }

            return mDelegate.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SyncException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            SyncTable syncTable = getTableInfo(uri);

            if (syncTable != null) {
                String syncStatusColumn = syncTable.getSyncStatusColumn();
                String uuidColumn = syncTable.getUuidColumn();
                boolean hasStatusColumn = values.containsKey(syncStatusColumn);

                // A status supplied by the caller is stored as given, with no uuid or
                // notification. Without one, the row is marked NEW and a uuid is generated only
                // when no uuid value is given.
                if (!hasStatusColumn) {
                    if (TextUtils.isEmpty(values.getAsString(uuidColumn))) {
                        values.put(uuidColumn, UUID.randomUUID().toString());
                    }

                    values.put(syncStatusColumn, SyncStatus.NEW.value());
                }

                // A notification is sent only after the delegate insert completes.
                Uri uri2 = mDelegate.insert(uri, values);
                if (!hasStatusColumn) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                return uri2;
            } else {
                return mDelegate.insert(uri, values);
            }
        } catch (SyncException e) {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            SyncTable syncTable = getTableInfo(uri);

            if (syncTable != null) {
                String syncStatusColumn = syncTable.getSyncStatusColumn();

                // A null selection, or one not naming the status column, is turned into a soft
                // delete that sets DELETE through update and notifies observers before updating. A
                // selection naming the status column deletes rows physically.
                if (selection == null || !selection.contains(syncStatusColumn)) {
                    ContentValues values = new ContentValues();
                    values.put(syncStatusColumn, SyncStatus.DELETE.value());
                    getContext().getContentResolver().notifyChange(uri, null);
                    return mDelegate.update(uri, values, selection, selectionArgs);
                } else {
                    return mDelegate.delete(uri, selection, selectionArgs);
                }
            } else {
                return mDelegate.delete(uri, selection, selectionArgs);
            }
        } catch (SyncException e) {
            // -1 signals a registry lookup failure, the same as in update.
            return -1;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            SyncTable syncTable = getTableInfo(uri);

            if (syncTable != null) {
                String syncStausColumn = syncTable.getSyncStatusColumn();
                // True only when values include the status column and at least one key equal to a
                // name from getColumns. In that case values are written as given, with no added
                // filter and no notification. Otherwise the status is forced to UPDATE, rows
                // already marked DELETE are excluded, and observers are notified.
                boolean needSetChangeStatus = values.containsKey(syncStausColumn) && containsColumn(values, syncTable);

                if (!needSetChangeStatus) {
                    values.put(syncStausColumn, SyncStatus.UPDATE.value());
                }

                // When needSetChangeStatus is true, an empty selection stays empty, so every row,
                // including DELETE rows, is updated.
                if (TextUtils.isEmpty(selection)) {
                    if (!needSetChangeStatus) {
                        selection = syncStausColumn + " !=?";
                        selectionArgs = new String[]{SyncStatus.DELETE.value()};
                    }
                } else if (!selection.contains(syncStausColumn)) {
                    if (!needSetChangeStatus) {
                        selection += " and " + syncStausColumn + " !=?";
                        int length = selectionArgs != null ? selectionArgs.length : 0;
                        String[] args = new String[length + 1];

                        for (int i = 0; i < length; i++) {
                            args[i] = selectionArgs[i];
                        }
                        args[length] = SyncStatus.DELETE.value();
                        selectionArgs = args;
                    }
                }

                int result = this.mDelegate.update(uri, values, selection, selectionArgs);
                if (!needSetChangeStatus) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                return result;
            } else {
                return mDelegate.update(uri, values, selection, selectionArgs);
            }
        } catch (SyncException e) {
            return -1;
        }
    }

    /**
     * Returns true at the first key matching any declared column name, checking keys times columns
     * pairs in the worst case, and false for empty values.
     */
    private boolean containsColumn(ContentValues values, SyncTable syncTable) {
        Set<String> set = values.keySet();

        for (String key : set) {
            for (SyncTable.Column column : syncTable.getColumns()) {
                if (key.equals(column.getColumnName()))
                    return true;
            }
        }

        return false;
    }

    protected abstract String getTableName(Uri uri);

    public abstract Class<? extends ContentProvider> getProviderClass();
}

/*
 * Base for loaders that read reminder rows from a content provider and turn each row into a
 * SmartRemindEvent, with subclasses supplying parseRow for detailed records. The constructor picks
 * a mode from which optional columns and extraValue are given, and that mode fixes both the
 * projection and which cursor columns loadAll reads. loadAll queries with the configured selection
 * after replacing placeholder arguments with the current time, while loadById fetches one row by
 * id with detailProjection and hands it to parseRow. Both query methods log and swallow exceptions
 * and return what they had built so far.
 */
package com.meizu.assistant.ui.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.ui.module.SmartRemindEvent;

import java.util.ArrayList;
import java.util.List;

abstract class RemindEventLoader<T> {

    static final int MODE_NONE = 0; // 无extra
    static final int MODE_DB = 1; // 数据库extra
    static final int MODE_DLG = 2;
    static final int MODE_DB_DLG = 3; // 数据库table的extrakey和extravalue一起加载

    final Uri uri;
    final String tableName;
    private final String idColumn;
    private final String extraValue;
    private final long sourceType;
    private final long categoryType;
    private final long priority;
    private final long color;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final String[] detailProjection;
    /**
     * Column list used by loadAll; built in the constructor to match mode.
     */
    private final String[] projection;
    private final int mode;

    /**
     * The id column, the workScheduleKey column and the start time column always take cursor
     * positions 0, 1 and 2.
     */
    RemindEventLoader(Uri uri, String tableName, long sourceType, long categoryType, long priority, long color, String idColumn,
                      String workScheduleKey, String startTimeColumn, String endTimeColumn, String locationColumn, String extraValue,
                      String selection, String[] selectionArgs, String sortOrder, String[] detailProjection) {

        this.uri = uri;
        this.tableName = tableName;
        this.sourceType = sourceType;
        this.categoryType = categoryType;
        this.priority = priority;
        this.color = color;
        this.idColumn = idColumn;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.extraValue = extraValue;
        this.detailProjection = detailProjection;

        // End time, location and extraValue together select MODE_DB_DLG with five columns; with an
        // end time but an empty location or extraValue the location is dropped and MODE_DB is
        // used; a location without extraValue and without an end time falls through to MODE_NONE.
        if (!TextUtils.isEmpty(endTimeColumn) && !TextUtils.isEmpty(locationColumn) && !TextUtils.isEmpty(extraValue)) {
            this.mode = MODE_DB_DLG;
            this.projection = new String[]{idColumn, workScheduleKey, startTimeColumn, endTimeColumn, locationColumn};
        } else if (!TextUtils.isEmpty(endTimeColumn)) {
            this.mode = MODE_DB;
            this.projection = new String[]{idColumn, workScheduleKey, startTimeColumn, endTimeColumn};
        } else if (!TextUtils.isEmpty(locationColumn) && !TextUtils.isEmpty(extraValue)) {
            this.mode = MODE_DLG;
            this.projection = new String[]{idColumn, workScheduleKey, startTimeColumn, locationColumn};
        } else {
            this.mode = MODE_NONE;
            this.projection = new String[]{idColumn, workScheduleKey, startTimeColumn};
        }
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final String getTableName() {
        return this.tableName;
    }

    /**
     * Returns a new array so the configured arguments keep their placeholder; null arguments give
     * null and an empty array gives an empty array.
     */
    String[] resolveSelectionArgs() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        String[] result = null;
        if (this.selectionArgs != null) {
            result = new String[this.selectionArgs.length];
        }
        if (result != null && result.length > 0) {
            for (int i = 0; i < result.length; ++i) {
                // Each "_DYNAMIC_PARAM_CURRENT_TIME" entry becomes the current epoch millis as a
                // decimal string, read once, so every placeholder in one query gets the same
                // value.
                if ("_DYNAMIC_PARAM_CURRENT_TIME".equals(this.selectionArgs[i])) {
                    result[i] = currentTime;
                } else {
                    result[i] = this.selectionArgs[i];
                }
            }
        }

        return result;
    }

    List<SmartRemindEvent> loadAll(ContentResolver contentResolver) {
        List<SmartRemindEvent> result = new ArrayList<>();
        String[] selectionArgs = resolveSelectionArgs();

        Cursor cursor = null;
        try {
            // Columns 0 to 2 are read as longs in every mode; what follows depends on the
            // projection chosen in the constructor.
            cursor = contentResolver.query(this.uri, this.projection, this.selection, selectionArgs, this.sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                SmartRemindEvent event = null;
                switch (this.mode) {
                    case MODE_NONE: {
                        event = new SmartRemindEvent(cursor.getLong(0), cursor.getLong(1), this.tableName, cursor.getLong(2),
                                this.sourceType, this.categoryType,this.priority, this.color, null, null, null);
                    }
                    break;
                    // In MODE_DB column 3 is the end time string; MODE_DLG reads the location from
                    // column 3 with extraValue, and MODE_DB_DLG reads end time at 3 and location
                    // at 4.
                    case MODE_DB: {
                        event = new SmartRemindEvent(cursor.getLong(0), cursor.getLong(1), this.tableName, cursor.getLong(2),
                                this.sourceType, this.categoryType, this.priority, this.color, cursor.getString(3), null, null);
                    }
                    break;
                    case MODE_DLG: {
                        event = new SmartRemindEvent(cursor.getLong(0), cursor.getLong(1), this.tableName, cursor.getLong(2),
                                this.sourceType, this.categoryType,this.priority, this.color, null, cursor.getString(3), this.extraValue);
                    }
                    break;
                    case MODE_DB_DLG: {
                        event = new SmartRemindEvent(cursor.getLong(0), cursor.getLong(1), this.tableName, cursor.getLong(2),
                                this.sourceType, this.categoryType,this.priority, this.color, cursor.getString(3), cursor.getString(4), this.extraValue);
                    }
                    break;
                }
                if (event != null) {
                    result.add(event);
                }
            }
        } catch (Exception e) {
            // An exception partway through leaves the rows read so far in the returned list.
            Log.e("SmartRemindEventLoader", "load exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns null when no detailProjection is configured, when no row matches, or when the query
     * fails.
     */
    T loadById(ContentResolver contentResolver, long id) {
        T data = null;
        if (this.detailProjection == null || this.detailProjection.length <= 0) {
            return null;
        }

        // Matches the id column against the id as a decimal string; only the first matching row is
        // parsed.
        String selection = this.idColumn + "=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(this.uri, this.detailProjection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                data = parseRow(cursor);
            }
        } catch (Exception e) {
            Log.e("SmartRemindEventLoader", "loadExtra exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Called with the cursor already positioned on the row, its columns in detailProjection order.
     */
    abstract T parseRow(Cursor debugCursor);

    abstract boolean needsDetail();
}

/*
 * Describes one synced table by name and content URI, plus its ordered columns and the Java type
 * of each. `addColumn` also records which column holds the uuid and which holds the sync status.
 * `SyncManager.clearData` builds its delete condition on the status column. Conflicting items are
 * resolved by a merger, which keeps remote items unless replaced.
 */
package com.meizu.syncsdk;

import android.text.TextUtils;

import com.meizu.syncsdk.api.ConflictResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncTable {

    private static final String TAG = "h";

    private String uri;
    private String tableName;
    private String uuidColumn;
    private String syncStatusColumn;

    private ArrayList<Column> columns = new ArrayList<>();
    /**
     * Keyed by column name, so adding a name twice overwrites its type while the column list gains
     * a second entry.
     */
    private Map<String, Class> columnTypes = new HashMap<>();

    private ConflictResolver merger = ConflictResolver.KEEP_REMOTE; // the conflict item merger

    public SyncTable(String name, String uri) {
        this.tableName = name;
        this.uri = uri;
    }

    public String getName() {
        return tableName;
    }

    public String getUri() {
        return uri;
    }

    public Class getColumnType(String column) {
        // Returns null for a column that was never added.
        return columnTypes.get(column);
    }

    public String getUuidColumn() {
        // Null until a column is added with `ColumnType.UUID`; the same holds for the status
        // column below.
        return uuidColumn;
    }

    public String getSyncStatusColumn() {
        return syncStatusColumn;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setMerger(ConflictResolver merger) {
        this.merger = merger;
    }

    public ConflictResolver getMerger() {
        return merger;
    }

    /**
     * 添加列
     * @param type 列类型（uuid、脏标记、普通）
     * @param name 列名
     * @param clazz 列数据类型
     * @return 当前表
     */
    public SyncTable addColumn(ColumnType type, String name, Class clazz) {
        // An empty name or a null class is rejected; a null type is accepted and the column
        // becomes a plain one.
        if (TextUtils.isEmpty(name) || clazz == null) {
            throw new NullPointerException("sync column name or columnType should not be null");
        }

        Column column = new Column(type, name);
        columns.add(column);
        columnTypes.put(name, clazz);
        // If several columns are added as UUID, the last one added is the one used.
        if (type == ColumnType.UUID) {
            uuidColumn = name;
        } else if (type == ColumnType.SYNC_STATUS) {
            syncStatusColumn = name;
        }
        return this;
    }

    /**
     * 列类型
     */
    public enum ColumnType {
        /**
         * Plain data column with no special role.
         */
        SYNC,
        UUID,
        SYNC_STATUS
    }

    /**
     * 列
     */
    public class Column {
        private String columnName;
        private ColumnType columnType;

        private Column(ColumnType columnType, String columnName) {
            this.columnName = columnName;
            this.columnType = columnType;
        }

        public String getColumnName() {
            return columnName;
        }
    }

}

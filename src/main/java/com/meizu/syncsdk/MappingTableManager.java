/*
 * Builds and caches, per table name, a map from short keys to column names, all held by one lazily
 * created process-wide instance. The first call for a table fills its map from the table's column
 * order. Later calls return that same map object, so the column order seen first is the one that
 * sticks.
 */
package com.meizu.syncsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Short keys for the columns of each table: records travel with the short key, and the mapping
 * from short key to column name goes up with the first request of a sync.
 */
public class MappingTableManager {

    private static MappingTableManager instance;

    private final Map<String, Map<String, String>> tables = new HashMap<>();

    public static synchronized MappingTableManager getInstance() {
        if (instance == null) {
            instance = new MappingTableManager();
        }
        return instance;
    }

    /**
     * Short key (the column's position, base 36) to column name.
     */
    public synchronized Map<String, String> getMappingTable(SyncTable table) {
        Map<String, String> mapping = tables.get(table.getName());
        if (mapping == null) {
            mapping = new HashMap<>();
            int i = 0;
            for (SyncTable.Column column : table.getColumns()) {
                // Keys run 0 to 9 and then a to z, so the eleventh column (i = 10) gets "a" and
                // the thirty-seventh (i = 36) gets "10".
                mapping.put(Integer.toString(i++, 36), column.getColumnName());
            }
            // The cache is keyed by table name alone, so two SyncTable objects with the same name
            // share whichever map was built first.
            tables.put(table.getName(), mapping);
        }
        return mapping;
    }
}

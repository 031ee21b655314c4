/*
 * Holds, as a synchronized singleton, the tables registered for syncing, in registration order and
 * unique by name. `SyncManager` adds tables here and iterates them to register observers and clear
 * data. `getTableMap` builds a name lookup from the list when needed.
 */
package com.meizu.syncsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncTableRegistry {

    private static SyncTableRegistry instance;

    private List<SyncTable> tables = new ArrayList<>();
    private Map<String, SyncTable> tableMap = new HashMap<>();

    public static synchronized SyncTableRegistry getInstance() {
        if (instance == null) {
            instance = new SyncTableRegistry();
        }
        return instance;
    }

    public synchronized void registerTable(SyncTable table) {
        if (table != null) {
            // A table whose name is already registered is dropped without error; a table with a
            // null name throws when compared.
            if (tables.size() > 0) {
                for (SyncTable st : tables) {
                    if (table.getName().equals(st.getName())) {
                        return;
                    }
                }
            }
            tables.add(table);
        }
    }

    public synchronized List<SyncTable> getTables() {
        // Returns the internal list itself, so callers see later registrations.
        return tables;
    }

    public synchronized Map<String, SyncTable> getTableMap() throws SyncException {
        // Filled on the first call made while tables exist, and again whenever tables have been
        // registered since the last fill.
        if (tableMap.size() != tables.size()) {
            // E.g. two tables registered and an empty map: sizes 0 and 2 differ, so both are put;
            // a later call with sizes 2 and 2 returns the map unchanged.
            for (SyncTable table : tables) {
                tableMap.put(table.getName(), table);
            }
        }
        return tableMap;
    }
}

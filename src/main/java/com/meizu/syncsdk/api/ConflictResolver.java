/*
 * Decides which items survive a conflict, given the local and remote lists. Two ready-made
 * strategies return one side unchanged; `KEEP_REMOTE` is the default used by `SyncTable`.
 */
package com.meizu.syncsdk.api;

import com.meizu.syncsdk.bean.SyncItem;

import java.util.List;

public interface ConflictResolver {

    ConflictResolver KEEP_LOCAL = new ConflictResolver() {
        @Override
        public List<SyncItem> merge(List<SyncItem> localItems, List<SyncItem> remoteItems) {
            return localItems;
        }
    };

    ConflictResolver KEEP_REMOTE = new ConflictResolver() {
        @Override
        public List<SyncItem> merge(List<SyncItem> localItems, List<SyncItem> remoteItems) {
            return remoteItems;
        }
    };

    /**
     * Returns the list of items to keep, which may be either input or a new list.
     */
    List<SyncItem> merge(List<SyncItem> localItems, List<SyncItem> remoteItems);
}

package com.meizu.syncsdk.api;

import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.bean.SyncItem;

import java.util.List;

/**
 * Factory for sync sessions. DefaultSyncFactory returns a LocalSyncManager.
 */
public interface SyncProvider {

    SyncSession createSession(SyncConfig config) throws SyncException;

    /**
     * sync operation
     */
    interface SyncSession extends SyncOperations, Uploader {}

    /**
     * uploader interface
     */
    interface Uploader {

        /**
         * Uploads the given dirty items and returns a list of strings, or throws SyncException.
         */
        List<String> uploadItems(List<SyncItem> dirties) throws SyncException;
    }

    /**
     * sync operations
     */
    interface SyncOperations {
        /**
         * check whether there are changed data
         */
        boolean hasChanges();

        /**
         * get local store items
         */
        List<SyncItem> getLocalItems();

        /**
         * get remote store items
         */
        List<SyncItem> getRemoteItems();

        /**
         * insert or update sync status(local)
         */
        void updateSyncStatus(String tableName, String status, List<String> dcounts) throws SyncException;

        /**
         * insert or update items with sync status(remote)
         */
        void saveItems(List<SyncItem> syncItems) throws SyncException;
    }

}

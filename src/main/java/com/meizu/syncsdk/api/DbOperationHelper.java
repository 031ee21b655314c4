package com.meizu.syncsdk.api;

/**
 * Names the sync server host for each synced table.
 */
public interface DbOperationHelper {

    String getHost(String tableName);
}

package com.meizu.syncsdk.callback;

import com.meizu.syncsdk.api.DbOperationHelper;

/**
 * The host lookup handed to SyncManager.init.
 */
public interface HostProvider extends DbOperationHelper {
}

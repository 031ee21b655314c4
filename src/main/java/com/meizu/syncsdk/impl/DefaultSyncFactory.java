/*
 * Default provider used by `SyncManager` when `init` gets no factory; each session it creates is a
 * `LocalSyncManager` built from the given config.
 */
package com.meizu.syncsdk.impl;

import com.meizu.syncsdk.LocalSyncManager;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.api.SyncProvider;
import com.meizu.syncsdk.api.SyncProvider.SyncSession;

public class DefaultSyncFactory implements SyncProvider {

    public DefaultSyncFactory() {}

    @Override
    public SyncSession createSession(SyncConfig config) throws SyncException {
        // A new session is made on every call; none is cached or shared.
        return new LocalSyncManager(config);
    }
}

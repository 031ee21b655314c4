/*
 * Holds the settings and progress flags of one sync run as plain fields with setters, shared by
 * reference between its users. LocalSyncManager and SyncCleaner take the context and table from
 * it, and LocalSyncManager also takes its batch size from here. The defaults are batch size 0,
 * retry count 0, type FAST and a null timestamp.
 */
package com.meizu.syncsdk;

import android.content.Context;

import com.meizu.syncsdk.api.SyncProvider.SyncSession;
import com.meizu.syncsdk.model.SyncType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class SyncConfig {
    private String token;
    private int batchSize;
    private List<SyncException> errors = new ArrayList();
    private SyncSession listener;
    private boolean paused;
    private int retryCount;
    private boolean finished;
    private Context context;
    private SyncTable syncModel;
    private OkHttpClient httpClient;
    /**
     * Boxed, so it stays null until setTimestamp is called.
     */
    private Long timestamp;
    private boolean syncing;
    private SyncType syncType = SyncType.FAST;

    public SyncConfig(Context context, SyncTable table, OkHttpClient httpClient) throws SyncException {
        this.context = context;
        this.syncModel = table;
        this.httpClient = httpClient;
    }

    public Context getContext() {
        return this.context;
    }

    public SyncTable getSyncModel() {
        return this.syncModel;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return this.syncing;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }

    public SyncType getSyncType() {
        return this.syncType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public SyncSession getListener() {
        return this.listener;
    }

    public void setListener(SyncSession listener) {
        this.listener = listener;
    }

    public void setBatchSize(int batchSize) {
        // LocalSyncManager.getRemoteItems uses this as the most items it returns per batch.
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public OkHttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * Records the error unless one with the same code is already recorded.
     */
    public void addError(SyncException e) {
        // Every recorded error is checked. With DB_ERROR already present, a second DB_ERROR is
        // dropped while a first PROTOBUF_ERROR is added, so the list keeps the first exception for
        // each code.
        boolean added = false;
        for (SyncException error : this.errors) {
            if (error.getCode() == e.getCode()) {
                added = true;
            }
        }
        if (!added) {
            this.errors.add(e);
        }
    }

    public List<SyncException> getErrors() {
        // Returns the live list, so changes a caller makes show up in later calls and in
        // addError's duplicate check.
        return this.errors;
    }
}

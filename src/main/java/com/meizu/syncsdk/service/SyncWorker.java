/*
 * Runs one sync pass over every registered table on its own thread and reports progress through a
 * SyncListener. For each enabled table it builds a SyncConfig and forces a slow sync when no
 * anchor is stored. It then runs the engine's steps, gathers that table's errors and reports
 * stats. At the end, onFinish is called if no error was gathered, otherwise onError with all of
 * them. The volatile running flag is shared with stopSync and restartSync, which other threads
 * call. checkRunning reads the flag before each table, so a stop takes effect between tables.
 */
package com.meizu.syncsdk.service;

import android.content.Context;

import com.meizu.flyme.internet.net.NetworkUtils;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncCleaner;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.SyncTable;
import com.meizu.syncsdk.SyncTableRegistry;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.api.SyncListener;
import com.meizu.syncsdk.engine.SyncEngine;
import com.meizu.syncsdk.model.SyncType;
import com.meizu.syncsdk.storage.FileUrlStore;
import com.meizu.syncsdk.storage.PrefsStore;
import com.meizu.syncsdk.storage.StatsReporter;
import com.meizu.syncsdk.storage.SyncLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SyncWorker extends Thread {

    private static final String TAG = "a";

    Context context;

    /**
     * Holds errors from all tables of the run and is not cleared between tables. Each table's
     * stats report therefore sees every error gathered so far.
     */
    private List<SyncException> errors = new ArrayList<SyncException>();

    List<SyncTable> tables;

    SyncEngine engine;

    SyncListener listener;

    /**
     * Set true once the network check passes; cleared in finally and by stopSync.
     */
    volatile boolean running;

    volatile boolean isAutoSync;

    /**
     * One HTTP client is shared by the configs of every table.
     */
    private okhttp3.OkHttpClient httpClient;

    SyncWorker(Context context, SyncListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The table list is taken once, at construction.
        tables = SyncTableRegistry.getInstance().getTables();
        httpClient = new okhttp3.OkHttpClient();
    }

    public void setAutoSync(boolean isAutoSync) {
        this.isAutoSync = isAutoSync;
    }

    @Override
    public void run() {
        try {

            // Without a network, the thrown exception reaches the SyncException catch, so the
            // listener gets onError without any onStart.
            if (!NetworkUtils.isConnected(context)) {
                throw new SyncException(SyncException.SyncErrorCode.NOT_CONNECT_NET_WORK, "not connect netWork , please check net !");
            }

            running = true;
            listener.onStart();

            SyncConfig config;
            for (SyncTable table : tables) {
                long currStartTime = System.currentTimeMillis();
                // A stop request surfaces here as STOP_SYNC_EXCEPTION, which ends the whole run
                // and skips the remaining tables.
                checkRunning();
                SyncLog.warn(TAG, "start sync model name : " + table.getName());
                // Tables whose business flag is off are skipped without onMessage or a stats
                // report.
                if (!PrefsStore.getBusinessFlag(context, table.getName())) {
                    continue;
                }
                listener.onMessage(table.getName());
                config = new SyncConfig(context, table, httpClient);
                long lastAnchor = PrefsStore.getLastAnchor(context, table.getName());
                SyncCleaner syncCleaner = new SyncCleaner(config);

                config.setListener(SyncManager.getInstance().getFactory().createSession(config));
                // An anchor of zero or below means no earlier sync, so this table gets a slow sync
                // with its state reset.
                if(lastAnchor <= 0){
                    config.setSyncType(SyncType.SLOW);
                    syncCleaner.resetSyncState();
                }

                SyncLog.warn(TAG, "sync model name : " + table.getName() + "; lastAnchor : " + lastAnchor
                        + ";sync type : " + config.getSyncType());

                syncModel(config, syncCleaner);

                errors.addAll(config.getErrors());
                long currEndTime = System.currentTimeMillis();
                if (this.errors.size() == 0) {
                    // The last argument is this table's duration in milliseconds, measured from
                    // the start of its loop pass.
                    StatsReporter.reportSync(context, table, isAutoSync, true, null, (currEndTime - currStartTime));
                } else {
                    StatsReporter.reportSync(context, table, isAutoSync, false, this.errors, (currEndTime - currStartTime));
                }
            }
            if (this.errors.size() == 0) {
                listener.onFinish();
            } else {
                SyncException[] errorList = new SyncException[this.errors.size()];
                this.errors.toArray(errorList);
                listener.onError(errorList);
            }
        } catch (SyncException e) {
            SyncLog.error(TAG, "work()", e);
            listener.onError(e);
        } catch (Exception e) {
            SyncLog.error(TAG, "work()", e);
            // Any non-SyncException failure is wrapped as RUNTIME_EXCEPTION so the listener still
            // receives a SyncException.
            final SyncException syncExp = new SyncException(SyncException.SyncErrorCode.RUNTIME_EXCEPTION, e);
            listener.onError(syncExp);
        } finally {
            // Clearing the flag here means a restartSync that arrives after the run has ended has
            // no effect on it.
            running = false;
        }
    }

    /**
     * The steps run in a fixed order: sync, then save the anchor from the config timestamp. If the
     * config is paused, the state is reset and a second sync is run and saved. If the config is
     * finished, get3 runs. Then come the data-change check, submit, file downloads and finally
     * uploads. A SyncException from any step skips the rest for this table only; it is stored in
     * the config's errors and the loop in run moves on.
     */
    private void syncModel(SyncConfig config, SyncCleaner cleaner) {

        // Kept in a field so stopSync can reach the engine of the table currently being synced.
        engine = new SyncEngine(config);
        try {
            engine.sync2();

            //更新锚点和同步状态
            PrefsStore.setLastAnchor(config.getContext(), config.getTimestamp(), config.getSyncModel().getName());

            if (config.isPaused()) {
                SyncLog.warn(TAG, "sync switch , server slow sync !");
                //清除同步状态
                cleaner.resetSyncState();

                //从服务端slow sync
                engine.sync2();

                //更新锚点和同步状态
                PrefsStore.setLastAnchor(config.getContext(), config.getTimestamp(), config.getSyncModel().getName());
            }

            if (config.isFinished()) {
                engine.get3();
            }

            checkDataChange(config);

            engine.submit2();

            Map<String, String> downloadFileUrls = FileUrlStore.getDownloadFileUrls2(config.getContext(), config.getSyncModel().getName());

            List<String> uploadFileUrls = FileUrlStore.getUploadFileUrls2(config.getContext(), config.getSyncModel().getName());

            // The flag passed with the downloads is true only when there are no pending upload
            // URLs.
            engine.downloadFile2(downloadFileUrls, (uploadFileUrls.size() == 0));

            engine.uploadFile2(uploadFileUrls);


        } catch (SyncException e) {
            config.getErrors().add(e);
        }

    }

    /**
     * Marks the config as syncing when any local item has a file from the file callback, or when
     * upload or download URLs are pending. For example, with no item files, zero uploads and two
     * downloads, the result is true.
     */
    private void checkDataChange(SyncConfig config) throws SyncException {

        boolean dataChange = false;
        for (SyncItem item : config.getListener().getLocalItems()) {
            File file = null;
            try {
                file = SyncManager.getInstance().getFileCallback().getFile(config.getSyncModel().getUri(), item.getUUID());
            } catch (IOException e) {
                // Wrapped as FILE_IO_ERROR, which syncModel records against this table.
                throw new SyncException(SyncException.SyncErrorCode.FILE_IO_ERROR, e);
            }
            if (file != null) {
                dataChange = true;
                SyncLog.warn(TAG, "checkDataChange " + item.getUUID() + " has file");
                // The first item with a file is enough, so the loop stops there.
                break;
            }
        }
        List<String> uploadFileUrls = FileUrlStore.getUploadFileUrls2(context, config.getSyncModel().getName());
        if (uploadFileUrls.size() > 0) {
            dataChange = true;
            SyncLog.warn(TAG, "checkDataChange: uploadFile exists");
        } else {
            // Downloads are checked only when no uploads are pending, since either one already
            // sets the flag.
            Map<String, String> downloadFileUrls = FileUrlStore.getDownloadFileUrls2(context, config.getSyncModel().getName());
            if (downloadFileUrls.size() > 0) {
                dataChange = true;
                SyncLog.warn(TAG, "checkDataChange: downloadFile exists");
            }
        }
        config.setSyncing(dataChange);

    }

    /**
     * The worker notices this at its next checkRunning. The engine is told directly so it can
     * react within the current table.
     */
    void stopSync() {
        running = false;
        if (engine != null) {
            engine.setRunning(false);
        }
    }

    void restartSync() {
        running = true;
        if (engine != null) {
            engine.setRunning(true);
        }
    }

    void checkRunning() throws SyncException {
        if (!running) {
            throw new SyncException(SyncException.SyncErrorCode.STOP_SYNC_EXCEPTION, " sync stop !");
        }
    }

}

/*
 * Runs the steps of one data sync for the configured model. sync2 negotiates with the server and
 * stores the session values in the shared SyncConfig; get3 pulls server batches into local storage
 * and records the files to download; submit2 pushes local changes and records the files to upload;
 * downloadFile2 and uploadFile2 move those files. The firstRequest flag is shared by get3 and
 * submit2: sync2 sets it, and whichever of them sends the next request reports that request as the
 * first and then clears the flag, so sync2 has to run before them. Each step checks the running
 * flag around its network calls and stops with a SyncException once setRunning(false) has been
 * called. Per-item failures are added to the config's error list and do not abort the step.
 */
package com.meizu.syncsdk.engine;

import android.text.TextUtils;

import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.api.SyncProvider;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.storage.FileUrlStore;
import com.meizu.syncsdk.storage.DebugLog;
import com.meizu.syncsdk.storage.SyncLog;
import com.meizu.syncsdk.model.SyncType;
import com.meizu.syncsdk.proto.DownloadFile;
import com.meizu.syncsdk.proto.Get;
import com.meizu.syncsdk.proto.Request;
import com.meizu.syncsdk.proto.Submit;
import com.meizu.syncsdk.proto.UploadFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 同步主线流程
 */
public class SyncEngine {
    private static final String TAG = "a";
    /**
     * Shared session state: sync2 writes it and every later step reads it.
     */
    private SyncConfig syncContext;
    /** 是否运行中，初始值为true；停止时，置为false */
    private boolean running = true;

    /** 同一次同步过程中,后续请求值为false，首次请求为true */
    private boolean firstRequest = true;

    public SyncEngine(SyncConfig syncContext) {
        this.syncContext = syncContext;
    }

    /**
     * Setting false makes the next checkQuit2 call throw, which stops the step in progress at its
     * next check.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 同步终止
     *
     * @throws SyncException 同步已停止时
     */
    void checkQuit2() throws SyncException {
        if (!running) {
            SyncException se = new SyncException(SyncException.SyncErrorCode.STOP_SYNC_EXCEPTION, " sync stop !");
            SyncLog.error(TAG, "checkQuit()", se);
            throw se;
        }
    }

    /**
     * 数据同步请求
     *
     * @throws SyncException
     */
    public void sync2() throws SyncException {

        SyncLog.warn(TAG, "data sync step one : request !");
        DebugLog.log("modelName:" + syncContext.getSyncModel().getName());

        // Sends one handshake request. The response fields below are copied into the config before
        // the sync type check, so they are stored even when that check throws.
        Request.Response response = new com.meizu.syncsdk.proto.Request(syncContext).exec();

        DebugLog.log("sync()-response: \n" + response);

        // save sync info
        syncContext.setToken(response.getSid());
        syncContext.setBatchSize(response.getPageCount());
        syncContext.setTimestamp(response.getNextAnchor());
        syncContext.setFinished(response.isServerChanged());
        // The file page size is stored as the retry count, and uploadFile2 later reads that value
        // as the number of files per upload request.
        syncContext.setRetryCount(response.getFilePageSize());

        /**
         * 客户端请求快同步而服务端返回慢同步时，记录下来；
         * 客户端请求慢同步而服务端返回快同步时，抛出异常。
         */
        if (syncContext.getSyncType() == SyncType.FAST
                && response.getSyncType() == SyncType.SLOW) {
            syncContext.setPaused(true);
        } else if (syncContext.getSyncType() == SyncType.SLOW
                && response.getSyncType() == SyncType.FAST) {
            throw new SyncException(SyncException.SyncErrorCode.SERVER_SYNC_TYPE_ERROR, "server result sync type error !");
        }

        checkQuit2();

        // Reached only when no type error was thrown. From here the server's sync type governs
        // later steps, such as the MD5 check in get3.
        syncContext.setSyncType(response.getSyncType());

        firstRequest = true;// 置true，以区分多步同步中，只有第一次执行的操作

        DebugLog.log("sync() end.");
    }

    /**
     * 从服务端获取数据
     *
     * @throws SyncException
     */
    public void get3() throws SyncException {

        SyncLog.warn(TAG, "data sync step two : get !");

        SyncProvider.Uploader uploader = syncContext.getListener();

        // 如果上一批处理数据时出现失败的uuid，则下一次进行请求Get的时候，告知server
        List<String> failedUuidList = new ArrayList<String>();

        // Collects download URLs across all batches and is persisted once after the loop; a UUID
        // that appears again in a later batch replaces its earlier URL.
        Map<String, String> uuidUrlMap = new HashMap<String, String>();
        Get.Response response;
        List<SyncItem> serverItems;
        String key;

        boolean isFinal;
        do {
            DebugLog.log("start get():\n" +
                    "   failedUuidList = " + failedUuidList.size()
            );
            checkQuit2();

            // The previous batch's failed UUIDs are sent with this request; on the first pass the
            // list is empty.
            response = new Get(syncContext, failedUuidList, firstRequest).exec();

            isFinal = response.isFinal();// 是否为最后一批数据

            checkQuit2();

            firstRequest = false;

            serverItems = response.getServerItems();

            // 记录服务端下发的数据
            for (SyncItem temp : serverItems) {
                SyncLog.info(TAG, "get data : " + temp.toString());
            }

            // The uploader takes the batch and returns the UUIDs it failed to handle. Those UUIDs
            // go with the next Get request and are left out of the download list.
            failedUuidList = uploader.uploadItems(serverItems);

            // 提取待进行下载请求的文件url
            for (SyncItem temp : serverItems) {
                key = temp.getUUID();
                String url = temp.getDownloadUrl();
                if (!TextUtils.isEmpty(url) && !failedUuidList.contains(key)) {

                    // In slow sync a file is queued only when the server MD5 differs from the
                    // value the file callback holds locally, so equal MD5s skip the download. In
                    // fast sync every URL is queued.
                    if (syncContext.getSyncType() == SyncType.SLOW) {
                        String localMd5 = SyncManager.getInstance().getFileCallback().getValue(syncContext.getSyncModel().getUri(), key);
                        if (!temp.getMd5().equals(localMd5)) {
                            uuidUrlMap.put(key, url);
                        }
                    } else {
                        uuidUrlMap.put(key, url);
                    }
                }
            }

            // 对于失败的uuid，记录日志并记录错误
            if (failedUuidList.size() > 0) {
                // Failures do not stop the loop; one error is added for each batch that had failed
                // items.
                SyncException se = new SyncException(SyncException.SyncErrorCode.CLIENT_DATA_DEAL_ERROR, "sync client data deal with error!");

                SyncLog.error(TAG, "get()", se);

                syncContext.addError(se);
            }
        } while (!isFinal);

        /** 记录需要新下载的文件 */
        FileUrlStore.putDownloadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName(), uuidUrlMap);
        SyncLog.info(TAG, "get data end ");

        DebugLog.log("get() end:\n" +
                "   若前面日志无get()-request语句,则代表并未执行GetRequest."
        );
    }


    /**
     * 将客户端待同步的数据提交给服务端
     *
     * @throws SyncException
     */
    public void submit2() throws SyncException {

        SyncLog.warn(TAG, "data sync step three : submit !");

        SyncProvider.SyncOperations operations = syncContext.getListener();

        Submit.Response response;
        List<SyncItem> submitItems;

        // 服务端处理失败的uuid
        List<String> failedUuidList;

        Map<String, SyncItem> fileSubmitItemMap;
        do {
            checkQuit2();
            // Each pass takes the next set of local changes. The final flag is computed after
            // fetching them, so it is true when this set leaves nothing pending.
            submitItems = operations.getRemoteItems();

            /** 没有更多待提交的数据时，告知服务端这是最后一批 */
            response = new Submit(syncContext, submitItems, !operations.hasChanges(), firstRequest).exec();

            checkQuit2();
            firstRequest = false;

            failedUuidList = response.getFailedUuidList();

            /** 记录需要新上传的文件 upload */
            fileSubmitItemMap = new HashMap<>();
            for (SyncItem temp : submitItems) {
                SyncLog.info(TAG, "submit data : " + temp.toString());
                try {
                    // A UUID counts as having a file when the file callback returns a non-null
                    // file for it. An IOException here aborts the whole submit with FILE_IO_ERROR.
                    boolean existFile = SyncManager.getInstance().getFileCallback().getFile(syncContext.getSyncModel().getUri(), temp.getUUID()) != null;

                    if (existFile) {
                        fileSubmitItemMap.put(temp.getUUID(), temp);
                    }
                } catch (IOException e) {
                    throw new SyncException(SyncException.SyncErrorCode.FILE_IO_ERROR, e);
                }
            }

            // failedUuidList与submitItemsMap取交集
            for (String uuid : failedUuidList) {
                // Only failed UUIDs that also have a file are removed. A failed item with no file
                // stays in submitItems and is passed to saveItems.
                SyncItem item = fileSubmitItemMap.get(uuid);
                if (item != null) {
                    submitItems.remove(item);// 删掉传输失败的数据
                    fileSubmitItemMap.remove(uuid); // 删掉传输失败的文件
                }
            }

            operations.saveItems(submitItems);

            if (fileSubmitItemMap.size() > 0) {
                // 记录需要上传的文件
                FileUrlStore.putUploadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName(), fileSubmitItemMap.keySet().toArray(new String[fileSubmitItemMap.size()]));
            }

            /** 更新本地数据的同步状态 */
            operations.updateSyncStatus(syncContext.getSyncModel().getName(), syncContext.getSyncModel().getUri(), failedUuidList);

            // 对于失败的uuid，记录日志并记录错误
            if (failedUuidList.size() > 0) {
                SyncException se = new SyncException(SyncException.SyncErrorCode.SERVER_DATA_DEAL_ERROR, "sync server data deal with error!");

                SyncLog.error(TAG, "submit()", se);

                syncContext.addError(se);
            }
        } while (operations.hasChanges());

        SyncLog.info(TAG, "submit data end. ");
        DebugLog.log("submit() end.");
    }

    /**
     * 数据中涉及到音视频/文件的下载
     *
     * @param uuidUrlMap 一个存放了待下载文件URL和对应UUID的列表
     * @param slow       传给最后一次下载请求的标记
     * @throws SyncException
     */
    public void downloadFile2(Map<String, String> uuidUrlMap, boolean slow) throws SyncException {

        SyncLog.warn(TAG, "data sync : downloadFile !");
        SyncLog.warn(TAG, "downloadFile total = " + uuidUrlMap.size());
        DebugLog.log("download() start: \n" +
                        "   uuidUrlMap.size() = " + uuidUrlMap.size()
        );
        // An empty map skips both the requests and the clearing of stored download URLs.
        if (uuidUrlMap.size() > 0) {
            Iterator<String> it = uuidUrlMap.keySet().iterator();
            DownloadFile.Response response;
            Map<String, String> failUuidUrls = new HashMap<String, String>();
            String uuid;
            String url;
            int isLast;

            while (it.hasNext()) {
                uuid = it.next();
                url = uuidUrlMap.get(uuid);
                // Only the last entry in the map's iteration order can be marked last, and only
                // when slow is true. For example, three entries with slow true send the flags 0,
                // 0, 1; with slow false every flag is 0.
                isLast = it.hasNext() ? 0 : (slow ? 1 : 0);

                DebugLog.log("开始单次下载:");
                DownloadFile df = new DownloadFile(syncContext, url, isLast);
                response = null;
                try {
                    response = df.exec();
                    // 把源文件读取完并存放到设定地址
                    SyncManager.getInstance().getFileCallback().writeStream(syncContext.getSyncModel().getUri(), uuid, response.getInputStream());
                } catch (Exception e) {
                    // Any exception from the request or from writing the stream marks only this
                    // file as failed, and the loop moves on. The finally block closes the response
                    // whether or not the write succeeded.
                    failUuidUrls.put(uuid, url);
                    SyncLog.error(TAG, "downloadFile()", e);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
                DebugLog.log("单次下载结束.");
            }

            // 清除已记录的下载文件url，失败的重新记录
            FileUrlStore.clearDownloadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName());

            // The stored download list was cleared just before this, so after the step it holds
            // only the files that failed here.
            if (failUuidUrls.size() > 0) {
                /** 记录需要重新下载的文件 */
                FileUrlStore.putDownloadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName(), failUuidUrls);
                syncContext.addError(new SyncException(SyncException.SyncErrorCode.DOWNLOAD_FILE_ERROR, "download file error !"));
            }
        }

        DebugLog.log("download() end.");
    }


    /**
     * 数据中涉及到音视频/文件的上传
     *
     * @param uuidList 待上传文件的uuid列表
     * @throws SyncException
     */
    public void uploadFile2(List<String> uuidList) throws SyncException {

        SyncLog.warn(TAG, "data sync : uploadFile !");
        List<String> failedUuidList = new ArrayList<String>();

        int total = uuidList.size();
        SyncLog.warn(TAG, "uploadFile total = " + total);
        // Batch size for upload requests, taken from the value sync2 stored as the retry count.
        int step = syncContext.getRetryCount();
        DebugLog.log("upload() start: \n" +
                        "   uuidList.size() = " + uuidList.size()
        );

        if (uuidList.size() > 0) {
            int count;
            int isLast = 0;
            // Slices the list into batches of step. For example, total 5 and step 2 send [0,2),
            // [2,4), then [4,5), with isLast set to 1 on the final slice only; total 4 gives two
            // slices of 2, and the second is marked last.
            for (int i = 0; i < total; i += count) {
                // 根据剩余文件数量，决定这一次批量上传的文件数量
                if (i + step < total) {// i是已经上传的个数，不够整除step时，count记录的剩余未上传的个数
                    count = step;
                } else {
                    count = total - i;
                    isLast = 1;
                }

                List<String> dataList = uuidList.subList(i, i + count);
                try {
                    DebugLog.log("开始上传: from=" + i + ", to=" + (i + count));
                    List<String> failedList = new UploadFile(syncContext, dataList, isLast).exec().getFailedList();

                    if (null != failedList) {
                        failedUuidList.addAll(failedList);
                    }
                } catch (Exception e) {
                    // A failed request counts every UUID in its slice as failed, while a
                    // successful one adds only the UUIDs the server lists.
                    failedUuidList.addAll(dataList);
                    SyncLog.error(TAG, "uploadFile()", e);
                }
            }

            // 清除已记录的上传文件，失败的重新记录
            FileUrlStore.clearUploadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName());

            // As with downloads, the stored upload list is cleared first, so it ends up holding
            // only the UUIDs that failed in this run.
            if (failedUuidList.size() > 0) {
                /** 记录需要重新上传的文件 */
                FileUrlStore.putUploadFileUrls2(syncContext.getContext(), syncContext.getSyncModel().getName(), failedUuidList.toArray(new String[failedUuidList.size()]));
                syncContext.addError(new SyncException(SyncException.SyncErrorCode.UPLOAD_FILE_ERROR, "upload file error !"));
            }
        }

        DebugLog.log("upload() end: \n" +
                        "   failedUuidList.size() = " + failedUuidList.size()
        );
    }
}

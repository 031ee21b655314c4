/*
 * Fetches server-side records for the configured model by posting a GetRequest to /data/get. The
 * request lists the UUIDs that failed earlier and, on request, also uploads the model's field-name
 * mapping table. The inner Response unpacks the GetReturn reply and checks its user id. It then
 * turns each SdkData into a SyncItem, translating abbreviated value keys back to full names
 * through the same mapping table. isFinal exposes the server's get-final flag.
 */
package com.meizu.syncsdk.proto;

import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.syncsdk.MappingTableManager;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.proto.post.SyncPost;
import com.meizu.syncsdk.storage.DebugLog;
import com.meizu.syncsdk.storage.SyncLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Get extends SyncPost<Get.Response> {
    private static final String TAG = Get.class.getSimpleName();

    /**
     * Sent as the failed UUID list of the request, in the given order.
     */
    private List<String> mFailedUUIDList;
    /**
     * When true, exec also puts the model's whole mapping table into the request.
     */
    private boolean mMappingUpload;

    public Get(SyncConfig mConfig, List<String> failedUUIDList, boolean mappingUpload) {
        super(mConfig);
        this.mFailedUUIDList = failedUUIDList;
        this.mMappingUpload = mappingUpload;
    }

    @Override
    protected String getRequestUrl() {
        return "https://" + SyncManager.getInstance().getOperations().getHost(mConfig.getSyncModel().getName()) + "/sdk/" + mConfig.getSyncModel().getName() + "/data/get";
    }

    @Override
    public Response exec() throws SyncException {
        addHeader("sid", mConfig.getToken());
        GetRequestDTO.GetRequest.Builder builder = GetRequestDTO.GetRequest.newBuilder();
        builder.addAllFailedUuid(mFailedUUIDList);
        DebugLog.log("get()-request: \n " +
                "  UploadMapping = " + mMappingUpload);
        if (mMappingUpload) {
            //mapping表上传
            Map<String, String> mappingTable = MappingTableManager.getInstance().getMappingTable(mConfig.getSyncModel());
            builder.putAllAbbrMapping(mappingTable);
            DebugLog.log("get()-request: \u4e0a\u4f20mapping" +
                    "\n   model:" + mConfig.getSyncModel().getName() +
                    "\n   mappingTable:" + mappingTable);
        }
        DebugLog.log("get()-request: \n " +
                "  finished builder = \n" + builder);
        addMessage(builder.build());
        Any any = postData();
        return new Response(any);
    }


    /**
     * An inner, non-static class, so it reads the enclosing Get's mConfig to pick the model's
     * mapping table.
     */
    public class Response {
        private List<SyncItem> mServerItems = new ArrayList<>();
        private boolean isFinal;

        public Response(Any any) throws SyncException {
            // The type is checked before unpacking, so a reply of another message type fails with
            // PROTOBUF_PARSE_TO_BEAN_ERROR, just as a corrupt payload does.
            if (!any.is(GetReturnDTO.GetReturn.class)) {
                SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR, "any is not GetReturn bean error !");
                SyncLog.error(TAG, "GetReturn --- ", exception);
                throw exception;
            }
            try {
                GetReturnDTO.GetReturn getReturn = any.unpack(GetReturnDTO.GetReturn.class);
                // Runs before any item is built, so if it throws, no server items are collected.
                checkUid(getReturn.getUserId());
                isFinal = getReturn.getGetFinal();
                List<SdkDataDTO.SdkData> sdkDataList = getReturn.getSdkDataList();
                for (SdkDataDTO.SdkData sdkData : sdkDataList) {
                    SyncItem recordSyncItem = new SyncItem(sdkData.getUuid());
                    recordSyncItem.setStatus(sdkData.getStatus().getNumber());
                    // DELETE records keep only their uuid and status; their values, path and
                    // fingerprint are not read.
                    if (!recordSyncItem.getStatus().equals(SyncStatus.DELETE)) {
                        Map<String, Any> abbrMap = sdkData.getValueMap();
                        Map<String, Any> realMap = new HashMap<>();
                        Map<String, String> map = MappingTableManager.getInstance().getMappingTable(mConfig.getSyncModel());
                        for (Map.Entry<String, Any> entry : abbrMap.entrySet()) {
                            // Each abbreviated key is swapped for its full name, e.g. key "t" with
                            // table entry t→title is stored as "title". A key absent from the
                            // table is stored under null, and two keys mapping to one name leave
                            // the later value.
                            realMap.put(map.get(entry.getKey()), entry.getValue());
                        }
                        recordSyncItem.putAll(realMap);
                        // Only records with a non-empty path get a download URL, with the
                        // fingerprint stored as the md5.
                        if (!TextUtils.isEmpty(sdkData.getPath())) {
                            recordSyncItem.setDownloadUrl(sdkData.getPath());
                            recordSyncItem.setMd5(sdkData.getFingerprint());
                        }
                    }
                    mServerItems.add(recordSyncItem);
                }
            } catch (InvalidProtocolBufferException e) {
                // The protobuf exception is replaced by a SyncException with the same error code;
                // the cause is not attached.
                SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR, "GetReturn protobuf parse pb to bean error !");
                SyncLog.error(TAG, "GetReturn --- ", exception);
                throw exception;
            }
        }

        public boolean isFinal() {
            return isFinal;
        }

        public List<SyncItem> getServerItems() {
            return mServerItems;
        }
    }

}

/*
 * Opens a sync round for the configured model by posting the last stored anchor, plus a device
 * header, to /data/request. It sends no sid header; instead the reply carries a sid. The inner
 * Response unpacks the SyncReturn reply and checks its user id. It then keeps the session values
 * the rest of the sync reads: sid, next anchor, file page size, page count, sync type and whether
 * the server changed.
 */
package com.meizu.syncsdk.proto;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.flyme.internet.util.DeviceUtils;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.model.SyncType;
import com.meizu.syncsdk.proto.post.SyncPost;
import com.meizu.syncsdk.storage.PrefsStore;
import com.meizu.syncsdk.storage.SyncLog;

public class Request extends SyncPost<Request.Response> {
    private static final String TAG = Request.class.getSimpleName();

    public Request(SyncConfig mConfig) {
        super(mConfig);
    }

    @Override
    protected String getRequestUrl() {
        return "https://" + SyncManager.getInstance().getOperations().getHost(mConfig.getSyncModel().getName()) + "/sdk/" + mConfig.getSyncModel().getName() + "/data/request";
    }

    @Override
    public Response exec() throws SyncException {
        // The header value is "<deviceId>_<deviceModel>". The leading "" turns a null id into the
        // text "null" rather than failing.
        addHeader("device", "" + DeviceUtils.getDeviceId(mConfig.getContext()) + "_" + DeviceUtils.getDeviceModel());
        // The anchor comes from PrefsStore, keyed by the model name, so each model resumes from
        // its own point.
        addMessage(SyncRequestDTO.SyncRequest.newBuilder()
                .setLastAnchor(PrefsStore.getLastAnchor(mConfig.getContext(), mConfig.getSyncModel().getName()))
                .build());
        Any any = postData();
        return new Response(any);
    }

    public class Response {
        boolean mServerChanged;
        Long mNextAnchor;
        String mSid;
        int mFilePageSize;
        /**
         * Overwritten by the server's page size whenever parsing succeeds.
         */
        int mPageCount = 200;
        SyncType mSyncType;

        public Response(Any any) throws SyncException {
            if (!any.is(SyncReturnDTO.SyncReturn.class)) {
                SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR, "any is not SyncReturn bean error !");
                SyncLog.error(TAG, "SyncReturn", exception);
                throw exception;
            }
            try {
                SyncReturnDTO.SyncReturn syncReturn = any.unpack(SyncReturnDTO.SyncReturn.class);
                checkUid(syncReturn.getUserId());
                mFilePageSize = syncReturn.getFilePageSize();
                mServerChanged = syncReturn.getServerChanged();
                mSid = syncReturn.getSid();
                // The proto's long is boxed into a Long here, so it is never null after a
                // successful parse.
                mNextAnchor = syncReturn.getNextAnchor();
                mPageCount = syncReturn.getPageSize();
                // Codes other than 200 and 201 map to null, so getSyncType can return null.
                mSyncType = SyncType.toEnum(syncReturn.getSyncType());
            } catch (InvalidProtocolBufferException e) {
                SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR, "SyncReturn protobuf parse pb to bean error !");
                SyncLog.error(TAG, "SyncReturn", exception);
                throw exception;
            }
        }

        public SyncType getSyncType() {
            return mSyncType;
        }

        public String getSid() {
            return mSid;
        }

        public Long getNextAnchor() {
            return mNextAnchor;
        }

        public int getFilePageSize() {
            return mFilePageSize;
        }

        public int getPageCount() {
            return mPageCount;
        }

        public boolean isServerChanged() {
            return mServerChanged;
        }
    }

}

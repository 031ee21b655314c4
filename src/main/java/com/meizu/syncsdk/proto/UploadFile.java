/*
 * Sends the files of a batch of item uuids to the sync model's file-upload path and parses the
 * protobuf reply. exec adds the token header and the final flag, then fetches each file through
 * the SyncManager's file callback and attaches the ones that exist before posting. Response
 * unpacks the reply, passes its user id to checkUid and keeps the uuids the server could not
 * store. Host, model name and token come from the SyncConfig and the SyncManager singleton, so
 * both must be set up before exec runs.
 */
package com.meizu.syncsdk.proto;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.proto.post.SyncPost;
import com.meizu.syncsdk.storage.SyncLog;

import java.io.File;
import java.util.List;

/**
 * Uploads the files of one batch of items, each part named by its uuid. The server answers with
 * the uuids it could not store.
 */
public class UploadFile extends SyncPost<UploadFile.Response> {
    private static final String TAG = UploadFile.class.getSimpleName();

    private List<String> mUuids;
    /**
     * Sent as the "final" request parameter in decimal form.
     */
    private int mFinal;

    public UploadFile(SyncConfig config, List<String> uuids, int finalInt) {
        super(config);
        this.mUuids = uuids;
        this.mFinal = finalInt;
    }

    @Override
    protected String getRequestUrl() {
        return "https://" + SyncManager.getInstance().getOperations().getHost(mConfig.getSyncModel().getName()) + "/sdk/" + mConfig.getSyncModel().getName() + "/file/upload";
    }

    @Override
    public Response exec() throws SyncException {
        addHeader("sid", mConfig.getToken());
        addParam("final", String.valueOf(mFinal));
        try {
            for (String uuid : mUuids) {
                // A uuid for which the callback returns null is skipped, so the request can carry
                // fewer parts than mUuids holds.
                File file = SyncManager.getInstance().getFileCallback().getFile(mConfig.getSyncModel().getUri(), uuid);
                if (file != null) {
                    addFile(uuid, file);
                }
            }
        } catch (Exception e) {
            // Any exception from the callback or from attaching a file aborts the whole batch
            // before anything is posted, wrapped as FILE_IO_ERROR.
            throw new SyncException(SyncException.SyncErrorCode.FILE_IO_ERROR, e);
        }
        // The reply is parsed at once; a parse failure reaches the caller as a SyncException
        // thrown from the Response constructor.
        return new Response(postData());
    }

    /**
     * Non-static, so it can call the outer request's checkUid on the reply's user id.
     */
    public class Response {
        private List<String> mFailedList;

        public Response(Any any) throws SyncException {
            try {
                SubmitReturnDTO.SubmitReturn uploadReturn = any.unpack(SubmitReturnDTO.SubmitReturn.class);
                checkUid(uploadReturn.getUserId());
                mFailedList = uploadReturn.getFailedUuidList();
            } catch (InvalidProtocolBufferException e) {
                // Only a protobuf parse failure is turned into PROTOBUF_PARSE_TO_BEAN_ERROR here;
                // it is logged and then rethrown.
                SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR, "upload return protobuf parse pb to bean error !");
                SyncLog.error(TAG, "UploadFile", exception);
                throw exception;
            }
        }

        public List<String> getFailedList() {
            return mFailedList;
        }
    }
}

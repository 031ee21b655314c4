/*
 * Defines the checked exception for sync failures; each one carries a SyncErrorCode and either a
 * message or a cause. SyncConfig.addError treats two errors with the same code as duplicates, and
 * LocalSyncManager raises SYNC_MODEL_ERROR, DB_ERROR and PROTOBUF_ERROR.
 */
package com.meizu.syncsdk;

public class SyncException extends Exception {
    private SyncErrorCode mCode;

    public enum SyncErrorCode {
        UID_CHECK_FAILED,
        SID_CHECK_FAILED,
        DB_ERROR,
        SYNC_SERVER_ERROR,
        SERVER_DATA_DEAL_ERROR,
        CLIENT_DATA_DEAL_ERROR,
        HTTP_SERVER_ERROR,
        UNAUTHORIZED,
        SYNC_MODEL_ERROR,
        STOP_SYNC_EXCEPTION,
        SERVER_SYNC_TYPE_ERROR,
        FILE_IO_ERROR,
        ONLY_WIFI_SYNC,
        SYNC_NOT_INIT,
        RUNTIME_EXCEPTION,
        CODE_DEVICES_CONFLICT,
        NOT_CONNECT_NET_WORK,
        UNKNOWN_MEDIA_TYPE_ERROR,
        PROTOBUF_PARSE_TO_BEAN_ERROR,
        ANY_MESSAGE_MATCH_ERROR,
        JSON_PARSE_ERROR,
        UPLOAD_FILE_ERROR,
        DOWNLOAD_FILE_ERROR,
        PROTOBUF_ERROR
    }

    public SyncException(SyncErrorCode code, String detailMessage) {
        super(detailMessage);
        this.mCode = code;
    }

    public SyncException(SyncErrorCode code, Throwable throwable) {
        super(throwable);
        this.mCode = code;
    }

    /**
     * Returns the code given at construction; no method here changes it.
     */
    public SyncErrorCode getCode() {
        return this.mCode;
    }
}

/*
 * Holds one record exchanged during sync: its UUID, a SyncStatus, a map of protobuf Any values
 * keyed by field name, and an optional download URL with MD5. The status converts both ways
 * between the SyncStatus enum and the SdkData status numbers, and unrecognised values become NEW.
 * Typed field values are read back by unpacking the stored Any through ProtoValueConverter.
 */
package com.meizu.syncsdk.bean;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.storage.ProtoValueConverter;
import com.meizu.syncsdk.storage.SyncLog;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.proto.SdkDataDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 待同步的数据项
 */
public class SyncItem {
    /**
     * 数据唯一标识
     */
    private String mUUID;
    /**
     * Stays null after the one-argument constructor until a setStatus call sets it.
     */
    private SyncStatus mStatus;
    /**
     * Maps a field name to its packed protobuf value; putting an existing key replaces the earlier
     * value.
     */
    private HashMap<String, Any> mModelData = new HashMap<>();

    private String mDownloadUrl;
    private String mMd5;

    public SyncItem(String uuid) {
        mUUID = uuid;
    }

    public SyncItem(String uuid, SyncStatus status) {
        mUUID = uuid;
        mStatus = status;
    }

    /**
     * 数据唯一标识
     *
     * @return the universe unique identifier
     */
    public String getUUID() {
        return mUUID;
    }

    /**
     * Maps the status to the wire number of the SdkData Status enum; any status other than NEW,
     * UPDATE or DELETE is sent as NEW.
     */
    public int getStatusCode() {
        switch (mStatus) {
            case NEW:
                return SdkDataDTO.SdkData.Status.NEW.getNumber();
            case UPDATE:
                return SdkDataDTO.SdkData.Status.UPDATE.getNumber();
            case DELETE:
                return SdkDataDTO.SdkData.Status.DELETE.getNumber();
            default:// 其他状态统一处理成NEW
                return SdkDataDTO.SdkData.Status.NEW.getNumber();
        }
    }

    /**
     * 数据状态
     *
     * @return 获取该条数据的同步状态
     */
    public SyncStatus getStatus() {
        return mStatus;
    }

    public void putData(String key, Any data) {
        mModelData.put(key, data);
    }

    public void putAll(Map<String, Any> data) {
        mModelData.putAll(data);
    }

    /**
     * 传输的每条数据，都序列化成protobuf类型。
     *
     * @param key        序列化后dataBody的key
     * @param defaultObj the protobuf message class to unpack to.
     * @return The data type object.
     * @throws SyncException if the data cannot be unpacked
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String key, Class<T> defaultObj) throws SyncException {
        // Unpacks the Any stored under key into the requested class; a parse failure is logged and
        // rethrown as a SyncException with PROTOBUF_ERROR.
        try {
            return (T) ProtoValueConverter.unpack(mModelData.get(key), defaultObj);
        } catch (InvalidProtocolBufferException e) {
            SyncLog.error("SyncItem", "getData()", e);
            throw new SyncException(SyncException.SyncErrorCode.PROTOBUF_ERROR, e);
        }
    }

    /**
     * Returns the live internal map, so changes made through it change this item.
     */
    public Map<String, Any> getAll() {
        return mModelData;
    }

    /**
     * 该文件客户端应该被要求从服务端下载的url
     *
     * @param url 下载地址
     */
    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }

    /**
     * 返回该文件客户端应该被要求从服务端下载的url
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    /**
     * Inverse of getStatusCode: the DELETE and UPDATE numbers map to their enum values, and every
     * other number, including unknown ones, becomes NEW.
     */
    public void setStatus(int status) {
        if (status == SdkDataDTO.SdkData.Status.DELETE.getNumber()) {
            this.mStatus = SyncStatus.DELETE;
        } else if (status == SdkDataDTO.SdkData.Status.UPDATE.getNumber()) {
            this.mStatus = SyncStatus.UPDATE;
        } else {
            this.mStatus = SyncStatus.NEW;
        }
    }

    public void setStatus(SyncStatus status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return "SyncItem{" +
                "mUUID='" + mUUID + '\'' +
                ", mStatus=" + mStatus +
                ", mModelData=" + mModelData +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mMd5='" + mMd5 + '\'' +
                '}';
    }
}

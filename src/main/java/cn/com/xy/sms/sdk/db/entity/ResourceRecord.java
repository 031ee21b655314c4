/*
 * Plain mutable record of one resource row: channel, file id and URL, status, batch flag and four
 * timestamps, each with a public setter. Every field except recordId and updateTime also has a
 * public getter; those two getters are private, so code outside the class can set them but cannot
 * read them back.
 */
package cn.com.xy.sms.sdk.db.entity;

public final class ResourceRecord {
    /**
     * Numeric fields read as 0 and string fields as null until a setter runs, because no
     * constructor assigns them.
     */
    private int batchFlag;
    private String channel;
    private long date;
    private String fileId;
    private String fileUrl;
    private long publishTime;
    private long recordId;
    private int status;
    private long updateTime;
    private long usingTime;

    private long getRecordId() {
        return this.recordId;
    }

    private long getUpdateTime() {
        return this.updateTime;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final void setBatchFlag(int batchFlag) {
        this.batchFlag = batchFlag;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final long getDate() {
        return this.date;
    }

    public final void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setUsingTime(long usingTime) {
        this.usingTime = usingTime;
    }

    public final long getPublishTime() {
        return this.publishTime;
    }

    public final long getUsingTime() {
        return this.usingTime;
    }

    public final int getBatchFlag() {
        return this.batchFlag;
    }
}

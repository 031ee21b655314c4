/*
 * Plain mutable holder describing one file to download: its name, url, folder, type, expected MD5,
 * local path, a patch package's MD5 and name, plus tag, note, remark and a completion flag. Each
 * getter and setter only reads or assigns its field, with no validation, so every field stays
 * null, 0 or false until set.
 */
package cn.com.xy.sms.sdk.db.entity;

/**
 * 下载文件实体列
 *
 */
public final class DownloadTask {
    private String name; // 资料名称
    private String url; // url
    private String folder;
    /**
     * No type codes are defined here; an unset task reports 0.
     */
    private int fileType;           //文件类型
    private String fileMd5;       // 文件的md5
    private String localPath;    // 本地路径
    private String patchMd5;    //差分包MD5
    private String patchFileName;   //差分包名称
    private String tag;
    /**
     * Starts false and changes only through setCompleted.
     */
    private boolean completed;
    private String note;
    private String remark;

    public final String getName() {
        return name;
    }

    public final void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public final boolean isCompleted() {
        return completed;
    }

    public final String getFolder() {
        return folder;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final int getFileType() {
        return fileType;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setPatchMd5(String patchMd5) {
        this.patchMd5 = patchMd5;
    }

    public final String getPatchMd5() {
        return patchMd5;
    }

    public final void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public final String getFileMd5() {
        return fileMd5;
    }

    public final void setPatchFileName(String patchFileName) {
        this.patchFileName = patchFileName;
    }

    public final String getPatchFileName() {
        return patchFileName;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final void setRemark(String remark){
        this.remark = remark;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return note;
    }
}

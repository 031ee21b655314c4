/*
 * A mutable record of one plugin: its id, name, folder, current and new versions, type, status,
 * update and use times, last update result and an extra string. toJson turns it into a JSON
 * object.
 */
package cn.com.xy.sms.sdk.util;

import android.text.TextUtils;

import org.json.JSONObject;

public final class PluginInfo {
    private String name;
    private long id;
    private String curVersion;
    private String newVersion;
    private String folder;
    private int type;
    private long lastUpdateTime;
    private long lastUseTime;
    private int status;
    private int lastUpdateResult;
    private String extra;

    public final void setType(int type) {
        this.type = type;
    }

    private long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final void setLastUpdateResult(int lastUpdateResult) {
        this.lastUpdateResult = lastUpdateResult;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final String getCurVersion() {
        return this.curVersion;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public final void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public final String getNewVersion() {
        return this.newVersion;
    }

    public final void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public final int getType() {
        return this.type;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final long getLastUseTime() {
        return this.lastUseTime;
    }

    public final int getLastUpdateResult() {
        return this.lastUpdateResult;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getExtra() {
        return this.extra;
    }

    /**
     * Null or empty strings become "" so every key is present. Status and extra are not written. A
     * JSON error is swallowed, so a partly filled object may be returned.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("name", TextUtils.isEmpty(this.name) ? "" : this.name);
            json.put("folder", TextUtils.isEmpty(this.folder) ? "" : this.folder);
            json.put("curVersion", TextUtils.isEmpty(this.curVersion) ? "" : this.curVersion);
            json.put("newVersion", TextUtils.isEmpty(this.newVersion) ? "" : this.newVersion);
            json.put("type", this.type);
            json.put("lastUpdateTime", this.lastUpdateTime);
            json.put("lastUseTime", this.lastUseTime);
            json.put("lastUpdateResult", this.lastUpdateResult);
        } catch (Throwable e) {
            ;
        }

        return json;
    }
}

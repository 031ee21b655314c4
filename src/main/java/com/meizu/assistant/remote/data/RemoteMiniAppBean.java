/*
 * Describes a remote mini app as a mutable bean whose equality rests only on packageName and
 * updateTime. Two beans for the same package at the same update time therefore match in sets and
 * maps even when their names or icons differ. hashCode combines the same two fields, so equal
 * beans always produce equal hashes. The public link fields and item flags are read and written
 * directly, and toString prints every field.
 */
package com.meizu.assistant.remote.data;

public class RemoteMiniAppBean {
    private String appName;
    private String iconUrl;
    private String packageName;
    private String type;
    private long updateTime;
    private int versionCode;
    /**
     * localIconId is a plain int id and stays 0 until it is set.
     */
    private int localIconId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getLocalIconId() {
        return localIconId;
    }

    public void setLocalIconId(int localIconId) {
        this.localIconId = localIconId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * These public fields play no part in equals or hashCode.
     */
    public String tagUrl;
    public String deepLink;
    public boolean isMoreItem;
    public boolean isSwitchItem;

    /**
     * Identity is packageName plus updateTime; names, icons and flags do not count.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain RemoteMiniAppBean.
        if (obj == null || getClass() != obj.getClass()) return false;

        RemoteMiniAppBean that = (RemoteMiniAppBean) obj;

        if (updateTime != that.updateTime) return false;
        // Two null package names count as equal, while a null on only one side gives false.
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;

    }

    @Override
    public int hashCode() {
        // A null packageName hashes to 0, which keeps hashCode consistent with equals treating two
        // nulls as equal.
        int result = packageName != null ? packageName.hashCode() : 0;
        // Folds the 64-bit updateTime into 32 bits by XOR of its two halves. For example,
        // 0x1_00000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so an empty value shows as '' and stays
        // distinct from null, which prints as null.
        return "RemoteMiniAppBean{" +
            "appName='" + appName + '\'' +
            ", iconUrl='" + iconUrl + '\'' +
            ", packageName='" + packageName + '\'' +
            ", updateTime=" + updateTime +
            ", type='" + type + '\'' +
            ", versionCode=" + versionCode +
            ", localIconId=" + localIconId +
            ", isMoreItem=" + isMoreItem +
            ", isSwitchItem=" + isSwitchItem +
            ", tagUrl='" + tagUrl + '\'' +
            ", deepLink='" + deepLink + '\'' +
            '}';
    }
}

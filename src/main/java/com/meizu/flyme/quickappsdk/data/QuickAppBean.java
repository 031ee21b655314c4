/*
 * A plain bean that fastjson fills by property name through the no-argument constructor and
 * setters; strings the server omits stay null. QuickGameBean extends it without adding anything,
 * so a field added here is read for games too.
 */
package com.meizu.flyme.quickappsdk.data;

/**
 * A quick app as the platform server describes it.
 */
public class QuickAppBean {
    private String packageName;
    private String name;
    private String iconUrl;
    private String simpleDesc;
    /**
     * An int, so a missing or null version cannot be told apart from 0.
     */
    private int versionCode;
    private String rpkMasterUrl;
    private String rpkDownloadUrl;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSimpleDesc() {
        return simpleDesc;
    }

    public void setSimpleDesc(String simpleDesc) {
        this.simpleDesc = simpleDesc;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getRpkMasterUrl() {
        return rpkMasterUrl;
    }

    public void setRpkMasterUrl(String rpkMasterUrl) {
        this.rpkMasterUrl = rpkMasterUrl;
    }

    public String getRpkDownloadUrl() {
        return rpkDownloadUrl;
    }

    public void setRpkDownloadUrl(String rpkDownloadUrl) {
        this.rpkDownloadUrl = rpkDownloadUrl;
    }
}

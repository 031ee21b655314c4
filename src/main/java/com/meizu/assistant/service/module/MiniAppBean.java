/*
 * Represents one entry in a list of apps, games or deep links, and builds such entries from
 * QuickAppBean, QuickGameBean or RecommendMiniAppItem. Identity rests on packageName alone: equals
 * and hashCode use only that field, so a set or map keeps at most one entry per package name. The
 * type field holds one of the three constant strings, and isGameApp compares it with the game
 * constant.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;

@BeanClass
public class MiniAppBean {

    public static final String MINI_APP_TYPE_APP = "app";
    public static final String MINI_APP_TYPE_GAME = "game";
    public static final String MINI_APP_TYPE_DEEPLINK = "deepLink";

    private String appName;
    private String iconUrl;
    private String packageName;
    private long updateTime;
    private String type;
    private String description;
    private int versionCode;
    private String rpkUrl;
    private int localIconId;
    public String tagUrl;
    public String deepLink;
    /**
     * isMoreItem and isSwitchItem default to false, and no method here sets them.
     */
    public boolean isMoreItem;
    public boolean isSwitchItem;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getRpkUrl() {
        return rpkUrl;
    }

    public void setRpkUrl(String rpkUrl) {
        this.rpkUrl = rpkUrl;
    }

    public int getLocalIconId() {
        return localIconId;
    }

    public void setLocalIconId(int localIconId) {
        this.localIconId = localIconId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain MiniAppBean, even
        // with the same packageName.
        if (o == null || getClass() != o.getClass()) return false;

        MiniAppBean that = (MiniAppBean) o;

        // Two beans with a null packageName are equal, and every deep-link entry from
        // fromSelectAppItemsBean has a null packageName, so such entries all compare equal to each
        // other.
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
    }

    public boolean isGameApp() {
        // Putting the constant first avoids a NullPointerException when type is null. type is null
        // for beans from fromQuickAppBean and fromQuickGameBean, so they return false.
        return MINI_APP_TYPE_GAME.equals(type);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

    public static MiniAppBean fromQuickAppBean(QuickAppBean bean) {
        // A null input returns null rather than an empty bean, so callers must check the result.
        if (bean == null) {
            return null;
        }

        MiniAppBean miniAppBean = new MiniAppBean();
        miniAppBean.setAppName(bean.getName());
        miniAppBean.setPackageName(bean.getPackageName());
        miniAppBean.setIconUrl(bean.getIconUrl());
        miniAppBean.setDescription(bean.getSimpleDesc());
        // Uses the master rpk URL, while fromQuickGameBean uses the download URL; neither factory
        // sets type or updateTime.
        miniAppBean.setRpkUrl(bean.getRpkMasterUrl());
        miniAppBean.setVersionCode(bean.getVersionCode());

        return miniAppBean;
    }

    public static MiniAppBean fromQuickGameBean(QuickGameBean bean) {
        if (bean == null) {
            return null;
        }

        MiniAppBean miniAppBean = new MiniAppBean();
        miniAppBean.setAppName(bean.getName());
        miniAppBean.setPackageName(bean.getPackageName());
        miniAppBean.setIconUrl(bean.getIconUrl());
        miniAppBean.setDescription(bean.getSimpleDesc());
        miniAppBean.setRpkUrl(bean.getRpkDownloadUrl());
        miniAppBean.setVersionCode(bean.getVersionCode());

        return miniAppBean;
    }

    /**
     * Unlike the two converters above, this one has no null check, so a null data throws
     * NullPointerException on the first field read.
     */
    public static MiniAppBean fromSelectAppItemsBean(RecommendMiniAppItem data) {
        MiniAppBean miniAppBean = new MiniAppBean();
        miniAppBean.appName = data.name;
        miniAppBean.iconUrl = data.iconUrl;
        // 1: 游戏包名, 2: 应用包名, 4: deepLink
        if (data.type == 1) {
            miniAppBean.type = MiniAppBean.MINI_APP_TYPE_GAME;
            miniAppBean.packageName = data.content;
        } else if (data.type == 2) {
            miniAppBean.type = MiniAppBean.MINI_APP_TYPE_APP;
            miniAppBean.packageName = data.content;
        } else if (data.type == 4) {
            miniAppBean.type = MiniAppBean.MINI_APP_TYPE_DEEPLINK;
            miniAppBean.deepLink = data.content;
        }
        // A type value other than 1, 2 or 4, such as 3, leaves type, packageName and deepLink all
        // null, so isGameApp returns false and the entry equals the deep-link ones; tagUrl is
        // copied for every type.
        miniAppBean.tagUrl = data.tagUrl;
        return miniAppBean;
    }

    @Override
    public String toString() {
        return "MiniAppBean{" +
                "appName='" + appName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                ", type='" + type + '\'' +
                ", tagUrl=" + tagUrl + '\'' +
                '}';
    }
}

/*
 * Plain holder for one suggested app. It is either an installed app, with package, name, icon
 * bitmap and launch Intent, or a mini app flagged by isMiniApp whose icon comes from
 * miniAppIconUrl. toString prints every field.
 */
package com.meizu.assistant.api.module;

import android.content.Intent;
import android.graphics.Bitmap;

public class SuggestionAppBean {

    /**
     * 是否为小程序
     */
    public boolean isMiniApp;

    /**
     * 图标地址，仅小程序需要
     */
    public String miniAppIconUrl;


    /**
     * 应用包名
     */
    public String packageName;
    /**
     * 应用名称
     */
    public String appName;
    /**
     * 图标
     */
    public Bitmap bitmap;
    /**
     * 应用启动Intent
     */
    public Intent launchIntent;

    /**
     * userId and isServerApp are only stored and printed in this class.
     */
    public int userId;

    public boolean isServerApp;

    @Override
    public String toString() {
        return "SuggestionAppBean{" +
                "isMiniApp=" + isMiniApp +
                ", miniAppIconUrl='" + miniAppIconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", bitmap=" + bitmap +
                ", launchIntent=" + launchIntent +
                ", userId=" + userId +
                ", isServerApp=" + isServerApp +
                '}';
    }
}

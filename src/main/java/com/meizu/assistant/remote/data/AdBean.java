/*
 * Holds one ad entry's text, images and download state, and converts it to and from an Android
 * Bundle. toBundle writes each of the twelve fields under a fixed string key and fromBundle reads
 * the same keys back, so a round trip restores every field value. @Keep stops code shrinking from
 * removing or renaming the class and its public fields.
 */
package com.meizu.assistant.remote.data;

import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AdBean {
    // 下面字段与Bundle转换相关,增减字段时务必修改相应的toBundle与fromBundle
    public boolean isCache;
    public String uuid;
    public String title;
    public String appName;
    public String downloadPackageName;
    public boolean downloadStyle;
    public int styleType;
    public String label;
    public List<String> images;
    public List<String> icon;
    public int downloadStatus;
    public int downloadProgress;

    /**
     * Writes all twelve fields. The list for images is stored under the key "image", not "images",
     * and fromBundle reads it with that same key. The casts mean images and icon must each be null
     * or an ArrayList.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCache", isCache);
        bundle.putString("uuid", uuid);
        bundle.putString("title", title);
        bundle.putString("appName", appName);
        bundle.putString("downloadPackageName", downloadPackageName);
        bundle.putBoolean("downloadStyle", downloadStyle);
        bundle.putInt("styleType", styleType);
        bundle.putString("label", label);
        bundle.putStringArrayList("image", (ArrayList<String>)images);
        bundle.putStringArrayList("icon", (ArrayList<String>)icon);
        bundle.putInt("downloadStatus",downloadStatus);
        bundle.putInt("downloadProgress",downloadProgress);
        return bundle;
    }

    /**
     * Overwrites every field from the keys that toBundle writes. A missing key yields false, 0 or
     * null rather than keeping the current value, so a partial Bundle clears those fields.
     */
    public void fromBundle(Bundle bundle) {
        isCache = bundle.getBoolean("isCache");
        uuid = bundle.getString("uuid");
        title = bundle.getString("title");
        appName = bundle.getString("appName");
        downloadPackageName = bundle.getString("downloadPackageName");
        downloadStyle = bundle.getBoolean("downloadStyle");
        styleType = bundle.getInt("styleType");
        label = bundle.getString("label");
        images = bundle.getStringArrayList("image");
        icon = bundle.getStringArrayList("icon");
        downloadStatus = bundle.getInt("downloadStatus");
        downloadProgress = bundle.getInt("downloadProgress");
    }

    /**
     * Used when an instance is created first and then filled through fromBundle.
     */
    public AdBean() {}

    /**
     * Sets every field except isCache, which stays false.
     */
    public AdBean(String uuid, String title, String appName, String downloadPackageName,
                  boolean downloadStyle, int styleType, String label, List<String> images,
                  List<String> icon, int downloadStatus, int downloadProgress) {
        this.uuid = uuid;
        this.title = title;
        this.appName = appName;
        this.downloadPackageName = downloadPackageName;
        this.downloadStyle = downloadStyle;
        this.styleType = styleType;
        this.label = label;
        this.images = images;
        this.icon = icon;
        this.downloadStatus = downloadStatus;
        this.downloadProgress = downloadProgress;
    }

    /**
     * Debug text that leaves out isCache and uuid.
     */
    @Override
    public String toString() {
        return "AdBean{" +
                "appName='" + appName + '\'' +
                ", title='" + title + '\'' +
                ", downloadPackageName='" + downloadPackageName + '\'' +
                ", downloadStyle=" + downloadStyle +
                ", styleType=" + styleType +
                ", label='" + label + '\'' +
                ", images=" + images +
                ", icon=" + icon +
                ", downloadStatus=" + downloadStatus +
                ", downloadProgress=" + downloadProgress +
                '}';
    }
}

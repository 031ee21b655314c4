/*
 * Stand-in for the ad plug-in's ad (see plugin.AdManager): only ads that a test builds exist.
 * It carries what the test gave it; clicks, exposures and downloads reach no ad service, and its
 * download status stays DEFAULT.
 */
package com.meizu.advertise.plugin.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdData {
    public enum DownloadStatus {
        DEFAULT
    }

    private final String mzid;
    private final String title;
    private final String appName;
    private final String downloadPackageName;
    private final List<String> icon;
    private final List<AdDataChangedListener> listeners = new ArrayList<>();

    public AdData(String mzid, String title, String appName, String downloadPackageName, String iconUrl) {
        this.mzid = mzid;
        this.title = title;
        this.appName = appName;
        this.downloadPackageName = downloadPackageName;
        this.icon = new ArrayList<>(Collections.singletonList(iconUrl));
    }

    public String getTitle() {
        return title;
    }

    public String getMzid() {
        return mzid;
    }

    public List<String> getDesc() {
        return Collections.singletonList(title);
    }

    public List<String> getIcon() {
        return icon;
    }

    public List<String> getImage() {
        return icon;
    }

    public String getLabel() {
        return "AD";
    }

    public int getIconWidth() {
        return 1;
    }

    public int getIconHeight() {
        return 1;
    }

    public int getImageWidth() {
        return 1;
    }

    public int getImageHeight() {
        return 1;
    }

    public int getStyleType() {
        return 0;
    }

    public boolean isClosable() {
        return true;
    }

    public void onAdClick(Context context) {
    }

    public void onButtonClick(Context context) {
    }

    public void onExposed() {
    }

    public void onClose() {
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public void onDownloadStart() {
    }

    public void onDownloadComplete() {
    }

    public void onInstalledComplete() {
    }

    public boolean isDownloadStyle() {
        return downloadPackageName != null;
    }

    public String getAppName() {
        return appName;
    }

    public DownloadStatus getStatus() {
        return DownloadStatus.DEFAULT;
    }

    public int getDownloadProgress() {
        return 0;
    }

    public void addDataChangedListener(AdDataChangedListener listener) {
        listeners.add(listener);
    }

    public void removeDataChangedListener(AdDataChangedListener listener) {
        listeners.remove(listener);
    }
}

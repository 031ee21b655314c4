/*
 * Stand-in for the device maker's app store SDK. Not that SDK: there is no app store here, so a
 * download is answered at once with the store's failure code (-18, install failed).
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.Context;

import java.util.List;

public class AppCenterSdk {
    private static final AppCenterSdk INSTANCE = new AppCenterSdk();

    public interface Listener {
        void onCallback(int code, String data);
    }

    /** A download task: package and version. */
    public static class DownloadTask {
        final String packageName;
        final int versionCode;

        public DownloadTask(String packageName, int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }
    }

    public static AppCenterSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setInstallType(int type) {
    }

    public void performDownloadClick(String packageName, int versionCode, Listener listener) {
        listener.onCallback(-18, packageName);
    }

    public void performDownloadClick(DownloadTask task, Listener listener) {
        listener.onCallback(-18, task.packageName);
    }

    public void deleteDownloadTask(List<String> packageNames) {
    }

    public void onDestory() {
    }
}

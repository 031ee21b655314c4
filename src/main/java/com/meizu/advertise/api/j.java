package com.meizu.advertise.api;

/**
 * Short name of AdStatus as the app uses it; a_2 is DownloadStatus (same constants, same order).
 */
public class j extends AdStatus {
    public enum a_2 {
        DEFAULT,
        DOWNLOAD_START,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_PAUSE,
        DOWNLOAD_ERROR,
        DOWNLOAD_COMPLETE,
        INSTALL_SUCCESS,
        INSTALL_FAILURE
    }
}

package com.meizu.advertise.api;

/**
 * 广告状态定义类.
 */

public class AdStatus {

    /**
     * DEFAULT means there is no download or install status yet.
     */
    public enum  DownloadStatus{

        DEFAULT,

        DOWNLOAD_START,//下载开始

        DOWNLOAD_PROGRESS,//下载中

        DOWNLOAD_PAUSE,//下载暂停

        DOWNLOAD_ERROR,//下载错误

        DOWNLOAD_COMPLETE,//下载成功

        INSTALL_SUCCESS,//安装成功

        INSTALL_FAILURE//安装失败

    }
}

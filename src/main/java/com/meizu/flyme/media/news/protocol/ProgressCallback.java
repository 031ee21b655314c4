package com.meizu.flyme.media.news.protocol;

/**
 * 回调进度
 */
public interface ProgressCallback<T> {

    /**
     * 回调进度
     *
     * @param progress 当前进度
     * @param total    总进度
     */
    void onProgress(int progress, int total);
}

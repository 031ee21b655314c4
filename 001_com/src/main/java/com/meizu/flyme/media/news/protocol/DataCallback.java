package com.meizu.flyme.media.news.protocol;

/**
 * 回调数据
 */
public interface DataCallback<T> {


    /**
     * 回调结果
     *
     * @param data  响应体
     * @param error 错误
     * @param code  错误码
     * @param flags 其他标志位
     */
    void onResult(T data, Throwable error, int code, int flags);

    /**
     * 回调进度
     *
     * @param progress 当前进度
     * @param total    总进度
     */
    void onProgress(int progress, int total);
}

package com.meizu.flyme.media.news.protocol;

/**
 * 回调数据
 */
public interface DataCallback<T> {

    /**
     * 请求开始
     *
     * @param requestType 请求类型
     * @param channelId   频道
     */
    void onBefore(int requestType, int channelId);

    /**
     * 回调结果
     *
     * @param data        响应体
     * @param error       错误
     * @param requestType 请求类型
     * @param channelId   频道
     */
    void onAfter(T data, Throwable error, int requestType, int channelId);
}

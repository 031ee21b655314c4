package com.meizu.flyme.media.news.protocol;

/**
 * 监听View
 */
public interface IdCallback {


    /**
     * View的展示
     */
    void onId(long requestId);

}

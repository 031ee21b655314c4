package com.meizu.flyme.media.news.protocol;

import android.view.View;

import com.meizu.flyme.media.news.widget.ChromeListener;
import com.meizu.flyme.media.news.widget.WebViewListener;

/**
 * View事件回调
 */
public interface NewsViewEventListener extends INewsViewController {

    /**
     * 设置WebChromeClient回调
     */
    void setWebChromeClient2(View view, ChromeListener listener);

    /**
     * 设置WebViewClient回调
     */
    void setWebViewClient2(View view, WebViewListener listener);

    /**
     * 加载url
     */
    void loadUrl2(View view, String url);

    /**
     * 监听子View的展示
     */
    void postVisualStateCallback2(View view, long requestId, IdCallback idCallback);

}

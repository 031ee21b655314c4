/*
 * Loads a URL in an invisible, off-screen WebView and keeps injecting a script read from a raw
 * resource; the page reports image strings and a title back through a JavaScript bridge. All work
 * runs on one main-looper Handler: a 10 s timeout, a script run 1.5 s after start and then every 2
 * s, a 500 ms draw loop, and a title publish delayed by 3 s. Distinct results go to ResultCallback
 * once expectedCount is reached or the timeout fires. After that every task is cancelled and the
 * WebView is torn down. Boolean flags make each of the results, title and h1 title publish at most
 * once.
 */
package com.meizu.assistant.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    /**
     * Titles that ArrayUtil.containsObject finds in this list are treated as no title, both in
     * onReceivedTitle and in handleResult.
     */
    public static final String ignoredTitles[] = {
            "无法打开网页",
            "無法打開網頁",
            "Webpage not available",
            "网页无法打开",
            "商品详情",
            "商品\\n    \\t详情\\n    \\t评论\\n    \\t推荐",
            "更多好内容",
            "出错啦 - 腾讯视频",
            "量化小学",
            "手机统一登录",
            "哔哩哔哩直播，二次元弹幕直播平台",
            "商品    详情    评论    推荐",
    };

    /**
     * Every method runs on the main looper from tasks on mHandler. publishResults receives the
     * fetcher's own results list, not a copy.
     */
    public interface ResultCallback {
        void publishResults(List<String> images);

        void publishTitle(String title);

        void publishH1Title(String h1Title);
    }

    private final Context context;
    private final String url;
    private final List<String> results;
    /**
     * Number of distinct results that triggers early publishing; with 0 or less, the first
     * handleResult or onPageFinished call publishes.
     */
    private final int expectedCount;
    private final ResultCallback callback;

    public ImageFetcher(Context context, String url, int expectCount,
                        ResultCallback callback) {
        this.context = context;
        this.url = url;
        this.expectedCount = expectCount;
        this.callback = callback;
        this.results = new ArrayList<String>();
    }

    // 开始获取图片
    @SuppressLint("SetJavaScriptEnabled")
    public void startFetch() {
        Log.d(TAG, "fetch begin url = " + url);
        // The WebView and the views below are created here, not in the constructor, so those
        // fields stay null until startFetch runs.
        mWebView = new WebViewEx(context);

        mWebView.setWebChromeClient(new PageChromeClient());
        mWebView.setWebViewClient(new PageViewClient());

        mWebView.setInitialScale(1);

        // The value of evaluateJavascript is ignored, so results arrive only through the bridge
        // registered below.
        mPageScript = FileUtil.readRawResource(context, R.raw.get_img);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        // 设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("auto-detector");

        // 通过反射设置不跳过跨域访问检查
        try {
            // If the settings object has no such method, the exception is logged and setup
            // continues.
            Method method = webSettings.getClass().getMethod(
                    "setSkipCrossDomainAccess", new Class[]{boolean.class});
            method.invoke(webSettings, new Object[]{false});
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        // Bridge methods are called off the main thread, so the call is posted and handleResult
        // runs on the main looper with the other tasks, with no locking needed.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @Keep
            public void sendResult(final String result, final String title) {
                logEvent("sendResult:" + result + ",title:" + title);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result, title);
                    }
                });
            }
        }, "assistant_send_back_result");

        // The WebView is never attached to a window; the container gives it a parent that can be
        // measured, laid out and drawn by hand.
        mContainer = new FrameLayout(context);
        mContainer.addView(mWebView);
        mWebView.loadUrl(url);
        mWebView.setVisibility(View.INVISIBLE);

        // 设置结束超时
        mHandler.postDelayed(mTimeoutTask, 10 * 1000);
        // 执行脚本
        mHandler.postDelayed(mScriptTask, 1500);

        // Called by hand because there is no real window; detachFromWindow undoes it in
        // destroyWebView.
        mWebView.onAttachedToWindow();
        mWebView.onResume();
        mWebView.resumeTimers();

        // Fixed 2000 x 100000 px bounds give the unattached page a size; without measure and
        // layout it would have zero dimensions.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(2000,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(100000,
                View.MeasureSpec.EXACTLY);
        mContainer.measure(widthMeasureSpec, heightMeasureSpec);
        mContainer.layout(0, 0, 2000, 100000);

        // 可以看到的是几个点，只要回调了js脚本就行
        Bitmap whiteBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(whiteBitmap);

        // Starts the draw loop, which reposts itself until publishAllResults clears the handler.
        mHandler.post(mDrawTask);
    }

    /**
     * The string "none" means no value. The title is cleaned and then filtered: if
     * isPrintableAscii is true and it is under 15 characters it is dropped, and any title under 8
     * characters is dropped. For example, a 12-character ASCII title is dropped, a 20-character
     * one is kept, and a 6-character non-ASCII one is dropped.
     */
    private void handleResult(String result, String title) {
        if ("none".equals(result)) {
            result = null;
        }
        if ("none".equals(title)) {
            title = null;
        }
        if (title != null) {
            // Removes real newlines and tabs as well as the literal two-character sequences
            // backslash-n and backslash-t.
            title = title.replaceAll("\\n|\\t|\\\\n|\\\\t", "").trim();
        }
        if (ArrayUtil.containsObject(ignoredTitles, title)) {
            title = null;
        }

        // 包含中文、日文的标题，才去用h1,长度短一点
        if (title != null && StringUtil.isPrintableAscii(title)
                && title.length() < 15) {
            title = null;
        }

        // 小于8个字符的过滤掉
        if (title != null && title.length() < 8) {
            title = null;
        }

        // Later valid titles still overwrite h1Title, which matters for publishTitle's check, but
        // only the first one is delivered because publishH1Title runs once.
        if (!TextUtils.isEmpty(title)) {
            h1Title = title;
            publishH1Title();
        }

        if (result != null) {
            // Duplicate strings from repeated script runs are counted once toward expectedCount.
            if (!results.contains(result)) {
                results.add(result);
            }
        }

        if (results.size() >= expectedCount) {
            publishAllResults();
        }
    }

    /**
     * Clearing the handler cancels the timeout, script, draw and title tasks. The publish runnable
     * and then the destroy runnable are posted after that, so the callbacks run before the WebView
     * is destroyed. If no h1 title was delivered earlier, publishH1Title now delivers null.
     */
    private void publishAllResults() {
        if (resultPublished) {
            return;
        }

        resultPublished = true;
        // 删除所有任务
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "publishAllResult");
                callback.publishResults(results);
                publishTitle();
                publishH1Title();
            }
        });
        destroyWebView();
    }

    /**
     * The flag is set even when the call returns early because an h1 title exists, so a later
     * mTitleTask or publishAllResults does nothing.
     */
    private void publishTitle() {
        if (titlePublished) {
            return;
        }
        titlePublished = true;
        Log.d(TAG, "publishTitleResult : " + pageTitle);

        // 如果有合适的h1 title则不使用用title
        if (!TextUtils.isEmpty(h1Title)) {
            return;
        }
        callback.publishTitle(pageTitle);
    }

    private void publishH1Title() {
        if (h1Published) {
            return;
        }
        h1Published = true;
        Log.d(TAG, "mPublishedH1Title : " + h1Title);
        callback.publishH1Title(h1Title);
    }

    private void destroyWebView() {
        // Posting this keeps it behind work already queued, including the publish runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (mWebView.getParent() != null) {
                        ((ViewGroup) mWebView.getParent())
                                .removeView(mWebView);
                    }
                    mWebView.detachFromWindow();
                    mWebView.onPause();
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }

    private void logEvent(String message) {
    }

    // 等待超时，直接exit
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            publishAllResults();
        }
    };

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            logEvent("newProgress : " + newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            logEvent("console : " + cm.message());
            return true;
        }

        /**
         * Titles that are ignored or made entirely of URL characters become null. Each new
         * non-ASCII title restarts the 3 s countdown, so a title must stay put for 3 s to be
         * published early. An ASCII title that arrives later does not cancel the countdown, and
         * the task publishes whatever pageTitle holds when it runs.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (ArrayUtil.containsObject(ignoredTitles, title)) {
                title = null;
            }
            if (StringUtil.isAllUrlChars(title)) {
                // 去除全是网址的title
                title = null;
            }

            pageTitle = title;
            Log.d(TAG, "onReceivedTitle : " + title);

            // 只保存非英文title，如果是英文就用h1的结果
            if (pageTitle != null && !StringUtil.isPrintableAscii(pageTitle)) {
                mHandler.removeCallbacks(mTitleTask);
                mHandler.postDelayed(mTitleTask, 3000);
            }
        }
    }

    private class PageViewClient extends WebViewClient {
        public PageViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logEvent("onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Covers results that arrived before the load finished.
            if (results.size() >= expectedCount) {
                publishAllResults();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Loads that hit a certificate error are cancelled, never allowed to proceed.
            if (handler != null) {
                handler.cancel();
            }
        }
    }

    /**
     * Each pass draws the container into the 2x2 bitmap so the unattached WebView goes through
     * drawing. The loop ends only when publishAllResults removes it from the handler.
     */
    private Runnable mDrawTask = new Runnable() {
        @Override
        public void run() {
            if (mCanvas != null) {
                if (mWebView != null) {
                    mWebView.invalidate();
                }
                mContainer.draw(mCanvas);
                mHandler.postDelayed(this, 500);
            }
        }
    };

    private Runnable mScriptTask = new Runnable() {
        @Override
        public void run() {
            // mWebView is not null-checked here; this depends on publishAllResults removing this
            // task before destroyWebView sets the field to null.
            mWebView.evaluateJavascript(mPageScript,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
            mHandler.postDelayed(this, 2000);
        }
    };

    private Runnable mTitleTask = new Runnable() {
        @Override
        public void run() {
            publishTitle();
        }
    };

    /**
     * Bound to the main looper, so every task, handleResult and the callback run on that thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ViewGroup mContainer;

    private WebViewEx mWebView;

    private Canvas mCanvas;

    private String pageTitle;

    private String h1Title;
    private String mPageScript;

    private boolean titlePublished;
    private boolean h1Published;

    private boolean resultPublished;

    private static class WebViewEx extends WebView {

        /**
         * The reflective lookup is cached for all instances; if it fails, it is tried again on the
         * next call.
         */
        private static Method detachMethod;

        public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public WebViewEx(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WebViewEx(Context context) {
            super(context);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @SuppressLint({"PrivateApi", "SoonBlockedPrivateApi"})
        public void detachFromWindow() {
            if (detachMethod == null) {
                try {
                    detachMethod = View.class.getDeclaredMethod("dispatchDetachedFromWindow");
                    detachMethod.setAccessible(true);
                } catch (Exception e) {
                    Log.w(TAG, "", e);
                }
            }
            if (detachMethod != null) {
                try {
                    detachMethod.invoke(this);
                } catch (Exception e) {
                    Log.w(TAG, "", e);
                }
            }
        }
    }
}

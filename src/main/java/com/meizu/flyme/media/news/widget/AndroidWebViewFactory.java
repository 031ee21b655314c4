/*
 * Builds and drives plain platform WebViews for the news layout, as the fallback
 * NewsViewEventListener when no other one is supplied. onCreateView makes a configured private
 * WebView subclass; every other method accepts only a view it made. The client and chrome setters
 * and the visual-state call wrap the library's listener objects in adapters that turn platform
 * WebView callbacks into calls on those listeners. onDestroyView ends a view's life, so no other
 * method should be called with that view afterwards.
 */
package com.meizu.flyme.media.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.flyme.media.news.protocol.IdCallback;
import com.meizu.flyme.media.news.protocol.NewsViewEventListener;

import java.io.File;

class AndroidWebViewFactory implements NewsViewEventListener {

    /**
     * Single stateless instance; all per-view state lives in the WebView itself.
     */
    static final NewsViewEventListener INSTANCE = new AndroidWebViewFactory();

    private AndroidWebViewFactory() {
    }


    @Override
    public View onCreateView(Context context) {
        // The private subclass marks the view as made here, which is what checkWebView tests for.
        final AndroidWebView webView = new AndroidWebView(context);
        // Clears the will-not-draw flag so the view's own drawing is not skipped.
        webView.setWillNotDraw(false);
        WebSettings settings = webView.getSettings();
        // Serves cached resources even when expired and goes to the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式
        // The application cache is kept in a "webCache" folder under the app's private files
        // directory.
        settings.setAppCachePath(new File(webView.getContext().getFilesDir(), "webCache")
                .getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Offscreen pre-rasterization exists only from Android M, so older devices skip it.
            settings.setOffscreenPreRaster(true);
        }

        settings.setLoadWithOverviewMode(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//设置默认放大倍数
        // Keeps text at 100 percent, whatever text zoom the page would otherwise get.
        settings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist only from Lollipop; compatibility mode lets some insecure
            // content load on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setFocusableInTouchMode(true);

        return webView;
    }

    @Override
    public void onDestroyView(View view) {
        // Unlike the other methods there is no checkWebView here, so another view type fails at
        // this cast with ClassCastException.
        AndroidWebView webView = (AndroidWebView) view;
        // The platform expects a WebView to be out of the view hierarchy before destroy, so it is
        // detached first.
        final ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        // Listeners are cleared before the blank load below so teardown produces no page callbacks
        // in client code.
        webView.setOnKeyListener(null);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.clearHistory();
        webView.clearCache(false);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        // destroy is last; the view must not be used after it.
        webView.destroy();
    }

    @Override
    public void loadUrl2(View view, String url) {
        checkWebView(view);
        ((AndroidWebView) view).loadUrl(url);
    }

    @Override
    public void setWebViewClient2(View view, WebViewListener webViewListener) {
        checkWebView(view);
        // A null listener removes the current platform client rather than installing an adapter.
        if (webViewListener == null) {
            ((AndroidWebView) view).setWebViewClient(null);
        } else {
            ((AndroidWebView) view).setWebViewClient(new ViewClientAdapter(webViewListener));
        }
    }

    @Override
    public void setWebChromeClient2(View view, ChromeListener chromeListener) {
        checkWebView(view);
        if (chromeListener == null) {
            ((AndroidWebView) view).setWebChromeClient(null);
        } else {
            ((AndroidWebView) view).setWebChromeClient(new ChromeClientAdapter(chromeListener));
        }
    }

    @Override
    public void postVisualStateCallback2(View view, long requestId, IdCallback callback) {
        checkWebView(view);
        // Visual-state callbacks exist only from Android M; on older devices nothing is posted and
        // the callback is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((AndroidWebView) view)
                    .postVisualStateCallback(requestId, new VisualStateAdapter(callback));
        }
    }

    private void checkWebView(View view) {
        // Also throws for null, because instanceof is false for null.
        if (!(view instanceof AndroidWebView)) {
            throw new IllegalArgumentException("expect AndroidWebView");
        }
    }

    /**
     * Private, so onCreateView is the only place one can be created.
     */
    private static final class AndroidWebView extends WebView {
        AndroidWebView(Context context) {
            super(context);
        }
    }

    /**
     * Built only under the Android M check in postVisualStateCallback2.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static final class VisualStateAdapter extends WebView.VisualStateCallback {
        private final IdCallback callback;

        VisualStateAdapter(@NonNull IdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(long requestId) {
            // Passes back the id given when the callback was posted.
            callback.onId(requestId);
        }
    }

    private static final class ViewClientAdapter extends WebViewClient {
        private final WebViewListener webViewListener;

        ViewClientAdapter(WebViewListener webViewListener) {
            this.webViewListener = webViewListener;
        }

        /**
         * This request-based overload is only called from Android N; older devices call the String
         * overload, which is not forwarded, so the listener is not consulted there.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return webViewListener.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webViewListener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webViewListener.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            webViewListener.onLoadResource(view, url);
        }

        /**
         * Called only from Lollipop; returning null lets the WebView load the resource itself.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return webViewListener.shouldInterceptRequest(view, request);
        }

        /**
         * The WebResourceError overload exists from Android M; errors on older devices go to the
         * deprecated overload, which is not forwarded.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            webViewListener.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            webViewListener.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * Forwards only progress, title and icon; other chrome callbacks keep the platform defaults.
     */
    private static final class ChromeClientAdapter extends WebChromeClient {
        private final ChromeListener chromeListener;

        ChromeClientAdapter(ChromeListener chromeListener) {
            this.chromeListener = chromeListener;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            chromeListener.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            chromeListener.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            chromeListener.onReceivedIcon(view, icon);
        }
    }
}

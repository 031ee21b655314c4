/*
 * Hosts a single web view made by a NewsViewEventListener and hides it while a page loads, showing
 * an optional loading view in its place. Caller listeners are always wrapped, so page-start,
 * progress and page-finish events first update visibility and then reach the caller's listener, or
 * the empty default if there is none. The web view exists only between onFinishInflate and
 * destroy. Outside that window the methods pass a null view to the factory, which the fallback
 * factory rejects with IllegalArgumentException. updateVisibility keeps the web view, the loading
 * view and the registered listeners in step and skips repeated states.
 */
package com.meizu.flyme.media.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.meizu.flyme.media.news.helper.RandomSource;
import com.meizu.flyme.media.news.lite.NewsFullManager;
import com.meizu.flyme.media.news.lite.R;
import com.meizu.flyme.media.news.protocol.IdCallback;
import com.meizu.flyme.media.news.protocol.NewsViewEventListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class NewsWebFrameLayout extends FrameLayout {

    private final NewsViewEventListener viewFactory;
    /**
     * Insertion-ordered set; adding the same listener twice keeps a single entry.
     */
    private final Set<VisibilityListener> visibilityListeners = new LinkedHashSet<>();
    /**
     * Null until onFinishInflate runs, which happens only when the layout is inflated from XML,
     * and null again after destroy.
     */
    private View webView;
    private View loadingView;
    /**
     * Layout resource for the loading view; 0 means none, and it is reset to 0 once inflated.
     */
    private int loadingViewResId;
    /**
     * -1 matches none of VISIBLE, INVISIBLE or GONE, so the first updateVisibility call always
     * takes effect.
     */
    private int visibilityState = -1;

    public NewsWebFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public NewsWebFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsWebFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds a default manager from this context when none exists yet, so the getInstance call
        // below has one to query.
        if (NewsFullManager.getInstance() == null) {
            NewsFullManager.newBuilder(context).build();
        }
        NewsViewEventListener viewFactory = NewsFullManager.getInstance().getDataListener();
        // Falls back to platform WebViews when the manager supplies no listener.
        this.viewFactory = viewFactory == null ? AndroidWebViewFactory.INSTANCE : viewFactory;
        final TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.NewsWebFrameLayout, defStyleAttr, 0);
        // Reads the newsLoadingView attribute from XML or the style; 0 when it is absent.
        this.loadingViewResId = a.getResourceId(R.styleable.NewsWebFrameLayout_newsLoadingView, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = viewFactory.onCreateView(getContext());
        // Starts hidden; visibilityState stays -1, so the first page event still applies.
        webView.setVisibility(View.INVISIBLE);
        // Installs wrappers with null caller listeners so visibility handling runs even if the
        // caller never sets a client; this needs webView to exist, hence after creation.
        setWebChromeClient(null);
        setWebViewClient(null);
        // Added after any XML children, so FrameLayout draws it above them.
        addView(webView);
    }

    public final void destroy() {
        // Detaches the web view, and any loading view, before the factory tears it down.
        removeAllViews();
        viewFactory.onDestroyView(webView);
        webView = null;
    }

    public final void loadUrl(String url) {
        viewFactory.loadUrl2(webView, url);
    }

    public final void setWebViewClient(final WebViewListener webViewListener) {
        // A wrapper is installed even for null, so passing null drops the caller's listener but
        // keeps the visibility handling.
        viewFactory.setWebViewClient2(webView, new WebViewClientWrapper(webViewListener, this));
    }

    public final void setWebChromeClient(final ChromeListener chromeListener) {
        viewFactory
                .setWebChromeClient2(webView, new ChromeClientWrapper(chromeListener, this));
    }


    public void setLoadingView(@NonNull View loadingView) {
        // A view set here wins over any resource id, and replaces the cached inflated view.
        this.loadingView = loadingView;
    }

    public void setLoadingViewResId(@LayoutRes int loadingViewResId) {
        // Has no effect once a loading view is set or already inflated, because getLoadingView
        // returns that view first.
        this.loadingViewResId = loadingViewResId;
    }

    public final void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public final void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    private void updateVisibility(int visibility) {
        // Collapses repeats: progress at 85, 90 and 100 followed by onPageFinished all ask for
        // VISIBLE, but only the first call acts.
        if (visibilityState == visibility) {
            return;
        }
        final View webView = this.webView;
        // Before inflation or after destroy, nothing changes and the state is not recorded, so a
        // later call can still apply.
        if (webView == null) {
            return;
        }
        this.visibilityState = visibility;
        webView.setVisibility(visibility);
        View loadingView = getLoadingView();
        if (loadingView != null) {
            // The loading view is added as the last child when the page hides, so it draws over
            // the web view, and it is removed when the page shows.
            if (visibility == View.VISIBLE) {
                removeView(loadingView);
            } else {
                addView(loadingView);
            }
        }
        // Iterates a copy so listeners can add or remove listeners during the callback; the copy
        // is a HashSet, so the order of calls need not match the order of registration.
        for (VisibilityListener listener : new HashSet<>(visibilityListeners)) {
            listener.onVisibilityChanged(webView, visibility);
        }
    }

    // Shows the web view once the page state posted after this call has been rendered.
    private void showWhenReady() {
        // Each call gets a fresh random id, and its callback shows the view only when the id it
        // receives equals the one it posted.
        final int nonce = RandomSource.defaultInstance.nextInt();
        // With the fallback factory below Android M no callback comes back, and the view is shown
        // instead by progress above 80 or by page finish.
        viewFactory.postVisualStateCallback2(webView, nonce, new IdCallback() {
            @Override
            public void onId(long requestId) {
                if (nonce == requestId) {
                    updateVisibility(VISIBLE);
                }
            }
        });
    }

    private View getLoadingView() {
        if (loadingView != null) {
            return loadingView;
        }
        // The layout is inflated with no parent, so its root layout params are ignored and addView
        // gives it FrameLayout's default match-parent size.
        if (loadingViewResId > 0) {
            loadingView = LayoutInflater.from(getContext()).inflate(loadingViewResId, null, false);
            // Cleared so the layout is inflated only once; the result is cached in loadingView.
            loadingViewResId = 0;
        }
        return loadingView;
    }

    private static final class WebViewClientWrapper extends WebViewListener {
        private final WebViewListener webViewListener;
        /**
         * Weak reference: once the layout is collected, callbacks skip visibility work and only
         * delegate.
         */
        private final WeakReference<NewsWebFrameLayout> layoutRef;

        WebViewClientWrapper(@Nullable WebViewListener webViewListener,
                             @NonNull NewsWebFrameLayout layout) {
            this.webViewListener = webViewListener;
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public boolean shouldOverrideUrlLoading(View view, WebResourceRequest request) {
            return webViewListener != null ? webViewListener
                    .shouldOverrideUrlLoading(view, request)
                    : super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(View view, String url, Bitmap favicon) {
            NewsWebFrameLayout layout = layoutRef.get();
            if (layout != null) {
                // Hides first, which adds the loading view, then posts a visual-state request that
                // reveals the page when it has been drawn.
                layout.updateVisibility(View.INVISIBLE);
                layout.showWhenReady();
            }
            if (webViewListener != null) {
                webViewListener.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(View view, String url) {
            NewsWebFrameLayout layout = layoutRef.get();
            if (layout != null) {
                // Shows the page when loading finishes, even if no visual-state callback arrived.
                layout.updateVisibility(View.VISIBLE);
            }
            if (webViewListener != null) {
                webViewListener.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onLoadResource(View view, String url) {
            if (webViewListener != null) {
                webViewListener.onLoadResource(view, url);
            }
            // The base method, which has an empty body, is called whether or not a caller listener
            // exists.
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(View view, WebResourceRequest request) {
            return webViewListener != null ? webViewListener.shouldInterceptRequest(view, request)
                    : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(View view, WebResourceRequest request,
                                    WebResourceError error) {
            if (webViewListener != null) {
                webViewListener.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(View view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            if (webViewListener != null) {
                webViewListener.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }

    private static final class ChromeClientWrapper extends ChromeListener {
        private final ChromeListener chromeListener;
        private final WeakReference<NewsWebFrameLayout> layoutRef;

        ChromeClientWrapper(@Nullable ChromeListener chromeListener,
                            @NonNull NewsWebFrameLayout layout) {
            this.chromeListener = chromeListener;
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onProgressChanged(View view, int newProgress) {
            NewsWebFrameLayout layout = layoutRef.get();
            if (layout != null) {
                // Only values 81 to 100 reveal the page; 80 leaves it hidden.
                if (newProgress > 80) {
                    layout.updateVisibility(View.VISIBLE);
                }
            }
            if (chromeListener != null) {
                chromeListener.onProgressChanged(view, newProgress);
            } else {
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(View view, String title) {
            if (chromeListener != null) {
                chromeListener.onReceivedTitle(view, title);
            } else {
                super.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(View view, Bitmap icon) {
            if (chromeListener != null) {
                chromeListener.onReceivedIcon(view, icon);
            } else {
                super.onReceivedIcon(view, icon);
            }
        }
    }


    /**
     * Told about each change the layout makes to the web view's visibility, with the new View
     * visibility constant.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(View webView, int visibility);
    }
}

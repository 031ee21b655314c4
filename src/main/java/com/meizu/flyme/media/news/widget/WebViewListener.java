package com.meizu.flyme.media.news.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Page callbacks with WebViewClient-like defaults, typed on View so that a factory can supply any
 * web view. NewsWebFrameLayout falls back to these defaults only when no listener is set. A
 * subclass method replaces the default entirely, except onLoadResource, where both run. On page
 * start and finish, the layout's visibility handling runs before the listener, whatever the
 * listener does.
 */
public class WebViewListener {

    /**
     * Give the host application a chance to take control when a URL
     * is about to be loaded in the current WebView. If a WebViewClient is not
     * provided, returns {@code false} and the WebView will load the new URL
     * itself. If a WebViewClient is provided, the decision about
     * whether to override the url loading is passed simply up to the client.
     * <p/>
     * {@code view} will always be the current WebView. Neither the URL of
     * this WebView nor the URL of the page currently loaded in the WebView
     * will have changed at the time shouldOverrideUrlLoading is
     * called.
     * <p/>
     * Note: in API level 23 and lower, returning {@code false} from this
     * function would cause the {@link WebView} to load the URL in question.
     * Starting with API level 24, the {@link WebView} will always load the
     * URL itself, and returning {@code false} will cause the {@link WebView}
     * to act as if the client did not override URL loading at all (as if no
     * {@link WebViewListener} were set on the {@link WebView}).
     * <p/>
     * {@code request} must be non-null.
     *
     * @param view    The WebView that calls the callback.
     * @param request Object containing the details of the request.
     */
    public boolean shouldOverrideUrlLoading(View view, WebResourceRequest request) {
        // With the platform factory this value goes back to WebViewClient unchanged, and only from
        // API 24, the first release that calls the request overload.
        return false;
    }

    /**
     * Notify the host application that a page has started loading.
     *
     * @param view    The WebView that initiated the callback.
     * @param url     The URL corresponding to the page being loaded.
     * @param favicon The favicon of this page if it already exists in the
     *                database.
     */
    public void onPageStarted(View view, String url, Bitmap favicon) {
    }

    /**
     * Notify the host application that a page has finished loading.
     *
     * @param view The WebView that initiated the callback.
     * @param url  The URL corresponding to the page which has been loaded.
     */
    public void onPageFinished(View view, String url) {
    }

    /**
     * Notify the host application that the WebView will load the resource
     * at the specified URL.
     *
     * @param view The WebView that initiated the callback.
     * @param url  The URL of the resource the WebView will load.
     */
    public void onLoadResource(View view, String url) {
    }

    /**
     * {@code request} must be non-null.
     * <p/>
     * Notify the host application of a resource request and allow the
     * application to return the data.  If the return value is {@code null},
     * the WebView will continue to load the resource as usual.  Otherwise, the
     * return response and data will be used.
     * <p/>
     * This callback is invoked for a variety of URL schemes (e.g.,
     * {@code http:}, {@code data:}, etc.), not only those schemes which
     * send requests across the network.  The {@link #onLoadResource} callback
     * is not called for resources loaded with this callback.
     * <p/>
     * When using this method, it is the client's responsibility to provide any
     * cookie or cache headers that the {@link WebView}'s network stack provides
     * in normal operation.
     *
     * @param view    The { WebView} that is requesting the resource.
     * @param request Object containing the details of the request.
     * @return A {@link WebResourceResponse} containing the response information or {@code null} if
     * the WebView should load the resource itself.
     */
    public WebResourceResponse shouldInterceptRequest(View view, WebResourceRequest request) {
        // A subclass override receives every request the wrapper forwards, so it returns null for
        // requests it does not serve. The platform factory forwards this only from API 21.
        return null;
    }

    /**
     * Notify the host application that an error occurred while loading a
     * resource.  The errors have been historically underreported.
     * In addition, WebKit does not report all sub-resource and cached resource errors
     * to the application. This method will only
     * be called for main-frame errors and iframe errors that had been committed
     * in the same Task as the main-frame load. Use {@link #onReceivedHttpError} to
     * report HTTP errors.
     * <p/>
     * {@code request} and {@code error} must be non-null.
     *
     * @param view  The WebView that is initiating the callback.
     * @param resquest The resquest for this resourse.
     * @param error The error object containing the description of the error.
     */
    public void onReceivedError(View view, WebResourceRequest resquest, WebResourceError error) {
    }

    /**
     * {@code request} and {@code errorResponse} must be non-null.
     * <p/>
     * Notify the host application that an HTTP error has been received from the server while
     * loading a resource.  HTTP errors that cause redirects are not reported as HTTP errors,
     * and this callback doesn't report any data that was sent with the request.
     * This callback is not called if an {@link #onReceivedError} callback has
     * been called for the request.
     * In the case of an XMLHTTPRequest request that the server responded to with a non-2xx status
     * code, this WebViewClient callback will be called, but the corresponding XMLHTTPRequest
     * callback listener method will not be called.
     *
     * @param view          The { WebView} that is initiating the callback.
     * @param request       Object containing the details of the request.
     * @param errorResponse Object containing the details of the response.
     */
    public void onReceivedHttpError(View view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
    }
}

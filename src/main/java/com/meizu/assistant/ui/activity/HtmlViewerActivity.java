/*
 * Shows a web page passed as the intent's data URI in a WebView, with a progress bar and an empty
 * view for network or load errors. Creation and every new intent go through handleIntent, which
 * sets the title and URL, and then through reloadPage, which either loads the URL or shows the
 * error view. The page client routes non-matching URL schemes to other apps as browsable intents,
 * and collapses load failures into the error view. The chrome client collects file-input requests:
 * it stores the WebView callback, launches a camera or gallery chooser, and answers from
 * onActivityResult. Pages can reach a small script bridge named assistantJs.
 */
package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Browser;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.ui.util.SoftInputUtil;
import com.meizu.common.widget.EmptyView;

import flyme.support.v7.app.ActionBar;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Listens to a boolean switch from the booking manager and reloads the current URL when that
 * switch turns true; it is registered in onCreate and removed in onDestroy.
 */
@SuppressLint("Registered")
public class HtmlViewerActivity extends BaseWebViewActivity implements SwitchManager.BoolCallback {

    private static final String TAG = "HtmlViewerActivity";
    /**
     * Read here only by the download log message.
     */
    protected String placeAddress;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected EmptyView emptyView;
    /**
     * URL to reload and to compare against errors; it is set from the intent, by setCurrentUrl,
     * and again by onPageStarted for each page that starts loading.
     */
    protected String currentUrl;
    protected String pageTitle;
    /**
     * True once an intent arrives without EXTRA_TITLE, so page titles reported by the chrome
     * client replace the activity title.
     */
    protected boolean titleFromWeb;
    /**
     * Sends the user to system settings; it is attached to the empty view only while the network
     * is unavailable.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityJump.startSystemSettings(HtmlViewerActivity.this);
        }
    };
    /**
     * Pending WebView file-input callback; it must be answered exactly once, in
     * onFileChooserResult, which then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Output location given to the camera, returned as the chosen file when the result carries no
     * data URI.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the need_fullscreen extra (default false) the screen is locked to portrait; with
        // it, the system picks the orientation.
        setRequestedOrientation(getIntent().getBooleanExtra("need_fullscreen", false) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_html_viewer);
        initViews();
        // A null argument makes handleIntent read getIntent().
        handleIntent(null);
        ServiceLocator.getBookingManager().addSwitchListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Loads currentUrl only when a network is available and the URL is non-empty; with a network
     * but no URL, neither the page nor the error view changes.
     */
    protected void reloadPage() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(currentUrl)) {
                webView.loadUrl(currentUrl);
                setErrorVisible(false);
            }
        } else {
            setErrorVisible(true);
        }
    }

    @Override
    protected void onDestroy() {
        ServiceLocator.getBookingManager().removeSwitchListener(this);
        if (webView != null) {
            // The WebView is detached from its parent before being stopped, blanked and destroyed.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
        SoftInputUtil.initRemote(this);
        super.onDestroy();
    }

    @SuppressLint({"ObsoleteSdkInt", "SetJavaScriptEnabled"})
    private void initViews() {
        webView = (WebView) this.findViewById(R.id.webview);

        progressBar = (ProgressBar) findViewById(R.id.progess);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        emptyView.setOnClickListener(retryClickListener);

        WebSettings wbs = webView.getSettings();
        wbs.setUseWideViewPort(true);                     // viewport标签生效
        wbs.setLoadWithOverviewMode(true);                // 自适应屏幕
        wbs.setSupportZoom(true);                         // 支持缩放
        wbs.setBuiltInZoomControls(true);                 // 内置缩放按钮
        wbs.setDisplayZoomControls(false);
        wbs.setSaveFormData(false);
        wbs.setBlockNetworkLoads(false);
        wbs.setJavaScriptEnabled(true);
        wbs.setBlockNetworkImage(false);
        wbs.setJavaScriptCanOpenWindowsAutomatically(true);
        wbs.setAppCacheEnabled(false);
        // Every load goes to the network, and the app cache is off, so a reload always fetches
        // fresh content.
        wbs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wbs.setDefaultTextEncodingName("auto-detector");
        wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTPS pages may load HTTP subresources.
            wbs.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wbs.setLoadWithOverviewMode(true);  //view将图片调整到适合webView的大小
        wbs.setAllowUniversalAccessFromFileURLs(false);
        wbs.setAllowFileAccessFromFileURLs(false);
        wbs.setAllowContentAccess(true);
        wbs.setDomStorageEnabled(true);
        // Starts at 50 percent zoom; wide viewport and overview mode then fit the page.
        webView.setInitialScale(50);
        webView.setDrawingCacheEnabled(true);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.setDownloadListener(new DownloadHandler());
        // Pages call the JsBridge methods through the global name assistantJs.
        webView.addJavascriptInterface(new JsBridge(), "assistantJs");
    }

    private void handleIntent(Intent intent) {
        intent = intent == null ? getIntent() : intent;
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);

        // A missing title clears the bar and leaves the page title to fill it later via
        // onReceivedTitle.
        if (title == null) {
            titleFromWeb = true;
            setTitle(null);
        } else {
            setTitle(title);
        }

        Uri data = intent.getData();
        // No data URI leaves currentUrl null, so reloadPage loads nothing.
        currentUrl = data != null ? String.valueOf(data) : null;
        Log.d(TAG, ",mUri:" + currentUrl);

        reloadPage();
    }

    /**
     * In error mode the message depends on connectivity: with a network the page error text shows
     * and taps do nothing; without one the Wi-Fi settings text shows and a tap opens settings.
     */
    protected void setErrorVisible(boolean isError) {
        if (isError) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                emptyView.setTitle(getString(R.string.page_error));
                emptyView.setOnClickListener(null);
            } else {
                emptyView.setTitle(getString(R.string.mz_wif_setting_dialog_message));
                emptyView.setOnClickListener(retryClickListener);
            }
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the page with about:blank and shows the error view; the click listener is only set
     * when offline, so an earlier listener stays when online.
     */
    private void showLoadError(WebView webView) {
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(this);
        progressBar.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
        String title = getString(isNetAvailable ? R.string.network_html_load_exception
                : R.string.mz_network_unavailable_hint);
        emptyView.setTitle(title);
        emptyView.setVisibility(View.VISIBLE);
        if (!isNetAvailable) {
            emptyView.setOnClickListener(retryClickListener);
        }
    }

    /**
     * Same as showLoadError but checks connectivity with the application context and always resets
     * the listener, clearing it when online.
     */
    private void showLoadErrorFromAppContext(WebView webView) {
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(HtmlViewerActivity.this.getApplicationContext());
        progressBar.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
        String title = getString(isNetAvailable ? R.string.network_html_load_exception
                : R.string.mz_network_unavailable_hint);
        emptyView.setTitle(title);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(!isNetAvailable ? retryClickListener : null);
    }

    protected void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void setCurrentUrl(String url) {
        currentUrl = url;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Walks back through the WebView history first; the activity closes only when there is no
        // history or it is already finishing.
        if (!isDestroyed() && !isFinishing() && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBoolChanged(boolean newValue) {
        // Only a true value triggers a reload of currentUrl; false is ignored.
        if (newValue) {
            Log.d(TAG, "onNetworkChanged");
            webView.loadUrl(currentUrl);
            setErrorVisible(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait counts as landscape, which hides the action bar and
        // makes the window fullscreen.
        boolean isLandscape = (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT);
        updateActionBar(isLandscape);
    }

    private void updateActionBar(boolean hide) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            if (hide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        // Window flags are updated even when there is no action bar.
        updateWindowFlags(hide);
    }

    private void updateWindowFlags(boolean hide) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (hide) {
            // FLAG_FULLSCREEN is toggled through the layout params, and FLAG_LAYOUT_NO_LIMITS
            // through addFlags and clearFlags.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is treated as a file chooser result, whatever its request code.
        onFileChooserResult(resultCode, intent);
    }

    private void startFileChooser(int requestCode) {
        Intent result = null;
        try {
            // The camera writes into the public Pictures directory on external storage.
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
            // Names the photo IMG_ plus the date and time from the pattern yyyyMMdd_hhmmss, where
            // hh is a 12-hour hour.
            String fileName = "IMG_"+ DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            File outFile = new File(dirPath + fileName);
            //自定义intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Nougat on, the file is shared through a FileProvider under the package name
            // plus .fileprovider; older releases get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //创建内容提供者
                String authority = this.getPackageName() + ".fileprovider";
                Uri imageUri = FileProvider.getUriForFile(HtmlViewerActivity.this, authority, outFile);
                cameraUri = imageUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                Uri imageUri = Uri.fromFile(outFile);
                cameraUri = imageUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Request code 1000 offers the camera plus a gallery pick; 1001 also adds video
            // capture. Any other code builds no chooser and launches nothing.
            if (1000 == requestCode) {
                result = Intent.createChooser(intent, "选择");
                result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentPick});
            } else if (1001 == requestCode) {
                // Video capture uses quality 1 and a duration limit of 60 seconds.
                Intent intentTake = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intentTake.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intentTake.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                result = Intent.createChooser(intent, "选择");
                result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentPick, intentTake});
            }
            if (null != result) {
                startActivityForResult(result, requestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据返回的结果获取到图片或者视频的Uri
     *
     * @param resultCode 返回
     * @param data       data
     */
    private void onFileChooserResult(int resultCode, Intent data) {
        Log.d(TAG, "返回调用方法--chooseAbove");
        // On success the camera file is first broadcast for media scanning, then the page receives
        // either the picked URI or cameraUri.
        if (RESULT_OK == resultCode) { //保存返回的结果
            scanMediaFile();
            if (null != data) {
                Uri uri = data.getData();
                if (null != uri) {
                    Uri[] uris = new Uri[]{uri};
                    filePathCallback.onReceiveValue(uris);
                } else {
                    // A camera capture writes to EXTRA_OUTPUT and may return an intent without
                    // data, so the planned output URI is used instead.
                    filePathCallback.onReceiveValue(new Uri[]{cameraUri});
                }
            } else {
                filePathCallback.onReceiveValue(new Uri[]{cameraUri});
            }
        } else {
            // A null value tells the WebView the choice was cancelled, so the file input can be
            // used again.
            filePathCallback.onReceiveValue(null);
        }
        // Cleared so a later result cannot answer a callback that has already been used.
        filePathCallback = null;
    }

    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index cameraUri so the new photo shows up in galleries.
        mediaScanIntent.setData(cameraUri);
        sendBroadcast(mediaScanIntent);
    }

    public final class JsBridge {

        @JavascriptInterface
        public String getImei() {
            Log.d(TAG, "getImei");
            // Only pages whose currentUrl is https on the checked host get an answer. A null
            // currentUrl becomes the string "null", which has no scheme, so the method returns
            // null.
            Uri page = Uri.parse(String.valueOf(currentUrl));
            if (!"https".equals(page.getScheme()) || !"static.example".equals(page.getHost())) {
                return null;
            }
            return PhoneUtils.getDeviceId(getApplicationContext());
        }

        @JavascriptInterface
        public boolean isJdAppInstalled() {
            // Reports whether the package named here is installed on the device.
            return AppUtil.isAppExist(getApplicationContext(), "com.jingdong.app.mall");
        }

        @JavascriptInterface
        public void openJdOrderDetail(String ordId) {
            Log.d(TAG, "openJdOrderDetail ordId:" + ordId);
            // When the package is missing an install dialog is shown instead of opening the order.
            if (!AppUtil.isAppExist(getApplicationContext(), "com.jingdong.app.mall")) {
                ActivityJump.showInstallJingdongDialog(HtmlViewerActivity.this);
            } else {
                ActivityJump.openJingdongOrder(HtmlViewerActivity.this, ordId);
            }
        }

        @JavascriptInterface
        public void openJdProductDetail(String skuId) {
            Log.d(TAG, "openJdProductDetail skuId:" + skuId);
            if (!AppUtil.isAppExist(getApplicationContext(), "com.jingdong.app.mall")) {
                ActivityJump.showInstallJingdongDialog(HtmlViewerActivity.this);
            } else {
                ActivityJump.openJingdongProduct(HtmlViewerActivity.this, skuId);
            }
        }

    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download is handed to whatever app handles ACTION_VIEW for its URL, in a new
            // task; nothing is saved by the WebView itself.
            Log.d(TAG, "onDownloadStart : " + url + ", " + mimetype + "\nmPlaceAddress: " + placeAddress);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AssistantLog.debug(TAG, "onProgressChanged : " + newProgress);
            // Progress events without a page URL are ignored.
            if (TextUtils.isEmpty(view.getUrl())) {
                return;
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            pageTitle = title;
            if (titleFromWeb) {
                setTitle(title);
            }
            // Before Marshmallow there is no onReceivedHttpError callback, so a title containing
            // 404, 500 or Error is taken as a failed load.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                showLoadError(view);
            }
        }

        // Lets pages pick pictures or videos for file inputs.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "运行方法 onShowFileChooser");
            // Stored so onFileChooserResult can answer once the chooser activity returns.
            HtmlViewerActivity.this.filePathCallback = filePathCallback;
            boolean chooseTypeImage = false;
            if (null != fileChooserParams) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                Log.d(TAG, "acceptTypes:" + ArrayUtil.joinArray(acceptTypes, ","));
                if (null != acceptTypes) {
                    for (String type : acceptTypes) {
                        if (chooseTypeImage) {
                            break;
                        }
                        chooseTypeImage = type.contains("image/");
                    }
                }
            }
            // The image chooser uses 1000 and the video chooser uses 1001; these are the codes
            // startFileChooser understands.
            int requestCode = chooseTypeImage ? 1000 : 1001;
            startFileChooser(requestCode);
            // Returning true tells the WebView the app will answer filePathCallback itself.
            return true;
        }
    }

    private class PageClient extends WebViewClient {

        boolean loading = false;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Each started URL, including about:blank loaded by the error paths, becomes
            // currentUrl.
            currentUrl = url;
            loading = false;
            progressBar.setVisibility(View.VISIBLE);
            HtmlViewerActivity.this.webView.setVisibility(View.VISIBLE);
            AssistantLog.debug("WebPage", "onPageStarted : " + currentUrl);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            AssistantLog.debug("WebPage", "onPageFinished:" + url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AssistantLog.debug("WebPage", "shouldOverrideUrlLoading : " + url);
            return handleUrl(webView, url);
        }

        protected boolean handleUrl(WebView view, String uri) {
            // A whole-string match with urlPattern lets the WebView load the URL itself.
            if (urlPattern.matcher(uri).matches()) {
                Log.d(TAG, "accepted uri schema matched");
                return false;
            }

            Intent intent;
            try {
                // Other URLs are parsed as intent: URIs; a parse failure is logged and the load is
                // dropped by returning true.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                Log.w(TAG, "Bad URI " + uri + ": " + ex.getMessage());
                return true;
            }

            // Adding the BROWSABLE category and clearing the component, on both the intent and its
            // selector, limits matches to activities that accept links from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            Intent selector = intent.getSelector();
            if (selector != null) {
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }

            // Tags the intent with this package name as the calling application, as browsers do.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, view.getContext().getPackageName());
            try {
                Context context = view.getContext();
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {
                Log.w(TAG, "No application can handle " + uri);
                return true;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            int statusCode = errorResponse.getStatusCode();
            Log.e(TAG, "onReceivedHttpError " + statusCode + ",mimeType:" + errorResponse.getMimeType());
            // Only status 500 switches to the error view; other HTTP errors leave the page as it
            // is.
            if (500 == statusCode) {
                showLoadErrorFromAppContext(webView);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError errorCode:" + errorCode + ",failingUrl:" + failingUrl);
            // WebViewClient error codes are negative: ERROR_TIMEOUT is -8, so the test takes -8
            // and below, plus host lookup (-2) and connect (-6). ERROR_UNKNOWN (-1) is ignored,
            // and so is any failure whose URL is not currentUrl.
            if ((errorCode <= ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT)
                    && isCurrentUrl(failingUrl)) {
                showLoadErrorFromAppContext(webView);
            }
        }


        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // From Marshmallow on, errors are forwarded to the older overload so both API levels
            // use the same filter.
            onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        public boolean isCurrentUrl(String url) {
            // TextUtils.equals treats two nulls as equal.
            return TextUtils.equals(currentUrl, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error; there is no prompt and no way to
            // proceed.
            handler.cancel();
        }

    }

}

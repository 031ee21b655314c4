/*
 * Hosts a hybrid web page in a fragment: it resolves the page URL from the arguments, builds a
 * HybridView whose WebView is bridged to page script through the "androidJs" interface, and fills
 * a BaseNativeInterface with handlers that let script open pages, show dialogs and toasts, change
 * theme colors, query network state and pick files. Each page load is tracked by shared flags
 * (pageStarted, progressCompleted, pageLoadSucceeded, pageLoadingDone). The WebViewClient and
 * WebChromeClient callbacks update these flags, and a 60-second timeout task posted on the
 * fragment handler can also end a load. Child pages and file choosers are started for a result,
 * and the answer goes back through the stored JsCallback or ValueCallback objects in the result
 * override. The native interface must exist before createWebView runs, because the bridge object
 * registered on the WebView is taken from it.
 */
package com.meizu.hybrid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meizu.common.util.StatusBarColorUtils;
import com.meizu.hybrid.BaseWebView;
import com.meizu.hybrid.JsCallback;
import com.meizu.hybrid.R;
import com.meizu.hybrid.WebViewHelper;
import com.meizu.hybrid.base.BaseFragment;
import com.meizu.hybrid.data.PageData;
import com.meizu.hybrid.method.BaseNativeInterface;
import com.meizu.hybrid.method.UrlInterceptor;
import com.meizu.hybrid.util.CacheUtils;
import com.meizu.hybrid.util.CommonInfoUtils;
import com.meizu.hybrid.util.FileUtils2;
import com.meizu.hybrid.util.NetworkUtils;
import com.meizu.hybrid.util.StatusBarUtils;
import com.meizu.hybrid.util.UrlUtils;
import com.meizu.hybrid.vcode.VCodeDialogHelper;
import com.meizu.hybrid.vcode.VCodeInfo;

import flyme.support.v7.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the local root path, the activity class for new pages and the reaction to
 * restored network. The host must be a HybridBaseActivity, because a(Bundle) casts to that type.
 */
public abstract class HybridBaseFragment extends BaseFragment
        implements BaseWebView.OnScrollChangedCallback, HybridBaseActivity.ActivityListener {

    private static final String TAG = "HybridBaseFragment";

    /**
     * Request codes passed to startActivitySafely. a(int,int,Intent) switches on them to send
     * results either to the page callback or to the file chooser callbacks.
     */
    private static final int CODE_FILE_CHOOSER = 30;
    private static final int CODE_PAGE_CALLBACK = 10;
    /**
     * Message codes switched on in handleMessage. Each one carries its payload in msg.obj, or has
     * none.
     */
    private static final int MSG_VERIFY_CODE = 1;
    private static final int MSG_STOP_LOADING = 2;
    private static final int MSG_SET_PROGRESS = 3;
    /**
     * Milliseconds (60 000) that startTimeout waits before StopLoadingTask treats the load as
     * failed.
     */
    private static final int MAX_LOAD_TIME = 60 * 1000;

    /**
     * Set in a(Bundle) from the cast result of m(). It is used as the listener registry and as the
     * target for page navigation, results and closing.
     */
    protected HybridBaseActivity activity;
    private BaseNativeInterface nativeInterface;
    /**
     * Created lazily by startVCodeListening and reused on later starts. y() stops it and drops it.
     */
    VCodeDialogHelper vCodeHelper;

    /**
     * Sends the "data" argument to page script when the main URL finishes. Its parameters are
     * filled only on the first send, so later finishes repeat the same payload.
     */
    private JsCallback initParamsCallback = JsCallback.create("android").setName("initParams");
    private JsCallback pullRefreshCallback;
    private JsCallback pageCallback;
    /**
     * Invoked on the page every time w() runs.
     */
    private JsCallback pageShowCallback = JsCallback.create("android").setName("onPageShow");
    /**
     * Keeps initParamsCallback from collecting the JSON parameter again: clearParams and
     * addJsonParam run only while this is false.
     */
    private boolean paramsSent;
    /**
     * Cleared by onReceivedError, onReceivedSslError or StopLoadingTask, so the next
     * onPageFinished shows the network error view. reloadPage sets it back to true.
     */
    private boolean pageLoadSucceeded = true;
    /**
     * True for local URLs and for relative paths mapped under getLocalRootPath. reloadPage skips
     * its network check for such pages.
     */
    private boolean isLocalPage = false;
    /**
     * Set when the native interface reports its loading state shown. onPageFinished then leaves
     * the view as it is instead of calling showContent.
     */
    private boolean pageLoadingDone = false;
    /**
     * Makes the 95% branch of onProgressChanged send MSG_STOP_LOADING only once per load.
     */
    private boolean progressCompleted = false;
    /**
     * onProgressChanged ignores every update until a navigation has passed through
     * shouldOverrideUrlLoading. reloadPage clears it again.
     */
    private boolean pageStarted = false;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        initialize();
        // If m() returns anything other than a HybridBaseActivity, this cast throws
        // ClassCastException.
        activity = (HybridBaseActivity) m();
        // y() removes this registration again.
        activity.addActivityListener(this);
        paramsSent = false;
        // Runs after activity is assigned, because readArguments may call activity.finish().
        readArguments();
    }

    protected void readArguments() {

        Bundle arguments = h();
        if (arguments != null) {
            // Falls back to the hardware layer type when the argument is absent.
            webViewLayerType = arguments.getInt("webViewLayerType", View.LAYER_TYPE_HARDWARE);
            nestedScrollEnabled = arguments.getBoolean("enable_nested_scroll", false);
            String argsUrl = arguments.getString("url");
            // An empty or missing url finishes the host activity. url then stays unset, but data
            // is still read below.
            if (TextUtils.isEmpty(argsUrl)) {
                activity.finish();
            } else {
                url = argsUrl;
                if (UrlUtils.isWebUrl(argsUrl) || UrlUtils.isLocalUrl(argsUrl)) {
                    if (UrlUtils.isLocalUrl(argsUrl)) {
                        isLocalPage = true;
                    }
                } else {
                    if (!argsUrl.startsWith("/")) {
                        argsUrl = "/" + argsUrl;
                    }
                    url = "file://" + getLocalRootPath() + argsUrl;
                    isLocalPage = true;
                }
            }
            this.data = arguments.getString("data");
        }
        // In nested-scroll mode the action bar starts fully transparent, and onScrollChanged
        // raises its alpha as the page scrolls.
        if (nestedScrollEnabled) {
            actionBarAlpha = 0f;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bridge object registered in createWebView comes from nativeInterface, so the
        // interface must exist first. The guard keeps one interface across view recreations.
        if (nativeInterface == null) {
            initNativeInterface();
        }
        createWebView();
        return hybridView;
    }

    @Override
    public void w() {
        super.w();
        // Dereferences hybridView, so it relies on the view built in createWebView.
        pageShowCallback.invoke(hybridView.getWebView());
    }

    @Override
    public void x() {
        super.x();
    }

    /**
     * Reads page_name from the display JSON. Empty or malformed input yields an empty string, and
     * a parse error is only printed.
     */
    private String parsePageName(String display) {
        String pageName = "";
        if (!TextUtils.isEmpty(display)) {
            try {
                JSONObject jsonObject = new JSONObject(display);
                pageName = jsonObject.optString("page_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pageName;
    }

    /**
     * Returns true when display is empty, when it fails to parse, or when it has no show_title
     * key.
     */
    private boolean parseShowTitle(String display) {
        boolean showTitle = true;
        if (!TextUtils.isEmpty(display)) {
            try {
                JSONObject jsonObject = new JSONObject(display);
                showTitle = jsonObject.optBoolean("show_title", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return showTitle;
    }

    /**
     * The context used to create the hybrid view. Subclasses may override this method.
     */
    protected Context getHostContext() {
        // Only HybridView construction uses this. Every other call in the class uses the context
        // field directly.
        return context;
    }

    protected void createWebView() {
        hybridView = new HybridView(getHostContext());
        // Tapping the no-network view calls onNetworkRestored if connectivity is back. Otherwise
        // it opens system settings in a new task.
        hybridView.setNoNetworkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    onNetworkRestored();
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a(intent);
                }
            }
        });
        hybridView.setNetworkErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current content, then reloadPage resets the load flags and loads url
                // again after its delay.
                hybridView.getWebView().clearView();
                reloadPage();
            }
        });

        // Scroll events drive the action bar alpha only when nested scrolling is enabled.
        if (nestedScrollEnabled) {
            hybridView.getWebView().setOnScrollChangedCallback(this);
        }
        // set an interface that bridges the javascript and this native context
        hybridView.getWebView().addJavascriptInterface(nativeInterface.getJsToAndroidBridge(), "androidJs");
        hybridView.getWebView().setVerticalScrollBarEnabled(true);
        hybridView.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Routing order: the custom interceptor first; then web and local URLs, which load
                // in the WebView; then urlHandler (a WebViewHelper) for everything else; and last
                // the default behavior.
                if (customUrlHandler != null && customUrlHandler.handleUrl(url)) {
                    return true;
                } else if (UrlUtils.isWebUrl(url) || UrlUtils.isLocalUrl(url)) {
                    boolean defaultResult = super.shouldOverrideUrlLoading(view, url);
                    // When the WebView loads the URL itself, a new load begins. The progress bar
                    // is reset and shown through the handler, and the flags and timeout are armed
                    // so onProgressChanged tracks this load.
                    if (!defaultResult) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (hybridView != null) {
                                    hybridView.setProgress(0);
                                    hybridView.showProgress();
                                }
                            }
                        });
                        progressCompleted = false;
                        pageStarted = true;
                        startTimeout();
                    }
                    return defaultResult;
                } else if (urlHandler != null && urlHandler.handleUrl(url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (hybridView == null) {
                    return;
                }
                // On success the content is shown, unless script has already signalled its loading
                // state. On failure the error view appears after 100 ms.
                if (pageLoadSucceeded) {
                    if (!pageLoadingDone) {
                        hybridView.showContent();
                    }
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hybridView.showNetworkError();
                        }
                    }, 100);   // show the error view after a short delay
                }
                // initParams goes only to the URL this fragment was opened with, and only when
                // data exists. Each finish of that URL invokes it again.
                if (!TextUtils.isEmpty(data) && url.equals(HybridBaseFragment.this.url)) {
                    if (!paramsSent) {
                        initParamsCallback.clearParams().addJsonParam(data);
                        paramsSent = true;
                    }
                    initParamsCallback.invoke(hybridView.getWebView());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.w(TAG, "on receiver error. code:" + errorCode + ("/failing url:" + failingUrl));
                // Clearing the flag lets the following onPageFinished switch to the error view,
                // and stopLoading ends the failed load.
                pageLoadSucceeded = false;
                if (hybridView != null && hybridView.getWebView() != null) {
                    hybridView.getWebView().stopLoading();
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.w(TAG, "on receiver ssl error.failing url:" + (sslError != null ? sslError.getUrl() : url));
                // An SSL error is treated like any other load failure: the flag is cleared and
                // loading stops, so onPageFinished shows the error view.
                pageLoadSucceeded = false;
                if (hybridView != null && hybridView.getWebView() != null) {
                    hybridView.getWebView().stopLoading();
                }
            }
        });
        hybridView.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only MODE_OPEN_MULTIPLE allows several files. The single-Uri callback is
                    // passed as null, so the result comes back through filePathsCallback.
                    boolean allowMultiple = fileChooserParams.getMode() ==
                            WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                    boolean capture = fileChooserParams.isCaptureEnabled();
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    openFileChooser(null, filePathCallback, allowMultiple, capture, acceptTypes);
                    return true;
                }
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress from loads that did not pass shouldOverrideUrlLoading is dropped,
                // including the reload started by reloadPage.
                if (!pageStarted) {
                    return;
                }
                // At 95 or above the load counts as done. The progress bar is hidden once, and the
                // pending timeout is cancelled.
                if (newProgress >= 95) {
                    if (!progressCompleted) {
                        progressCompleted = true;
                        handler.sendEmptyMessage(MSG_STOP_LOADING);
                        if (timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                            timeoutTask = null;
                        }
                    }
                } else {
                    // Progress past 10 shows the page is responding, so the timeout is dropped
                    // early. For example, 40 cancels it and posts 40 to the bar, while 5 keeps it
                    // and only updates the bar.
                    if (newProgress > 10 && timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                    Message.obtain(handler, MSG_SET_PROGRESS, newProgress).sendToTarget();
                }
            }
        });
        // Built last because it needs the finished WebView and the host returned by m().
        urlHandler = new WebViewHelper(m(), hybridView.getWebView());
    }

    /**
     * Read from the arguments in readArguments, with the hardware layer as default.
     */
    protected int webViewLayerType;

    @SuppressLint("NewApi")
    protected void openFileChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles,
                                   boolean allowMultiple, boolean capture, String... acceptTypes) {
        // A pending callback from an earlier chooser is answered with null before it is replaced,
        // so that request is closed out.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = uploadFile;
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
        }
        filePathsCallback = uploadFiles;

        // Exactly one accept type selects a special path: image types go to the camera or the
        // gallery, and any other single type is refused with null. Zero or several types fall
        // through to a generic ACTION_GET_CONTENT chooser.
        if (acceptTypes != null && acceptTypes.length == 1) {
            if (acceptTypes[0].startsWith("image")) {
                if (capture) {
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    takePhotoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    takePhotoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePhotoIntent.resolveActivity(m().getPackageManager()) != null) {
                        // create cache file path
                        File photoFile = null;
                        try {
                            // The cache directory is created on demand. The photo goes into a temp
                            // file named by FileUtils2 with a .jpg suffix.
                            File cacheRoot = new File(FileUtils2.CACHE_DIR);
                            if (!cacheRoot.exists()) {
                                cacheRoot.mkdirs();
                            }
                            photoFile = File.createTempFile(FileUtils2.createTempFileName(), ".jpg", cacheRoot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Stored so a(int,int,Intent) can still find the photo when the camera
                            // returns no data intent.
                            cameraImageUri = Uri.fromFile(photoFile);
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            startActivitySafely(takePhotoIntent, CODE_FILE_CHOOSER);
                        }
                    }
                } else {
                    Intent selectPictureIntent;
                    selectPictureIntent =
                            new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Multiple selection is requested only when the page allows it and the API
                    // level is 18 or higher.
                    selectPictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                            allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
                    if (selectPictureIntent.resolveActivity(m().getPackageManager()) != null) {
                        startActivitySafely(selectPictureIntent, CODE_FILE_CHOOSER);
                    }
                }
            } else {
                Log.w(TAG, "Please contact developers to support other files.");
                // The refused request gets null, and the callback is cleared so the page is not
                // left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                    allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
            intent.setType(acceptType);
            startActivitySafely(Intent.createChooser(intent, "Choose a file"), CODE_FILE_CHOOSER);
        }
    }

    @Override
    public void e() {
        if (hybridView != null) {
            if (hybridView.getWebView() != null) {
                // The bridge is removed from the WebView before the view is destroyed.
                hybridView.getWebView().removeJavascriptInterface("androidJs");
            }
            hybridView.destroy();
        }
        super.e();
    }

    @Override
    public void y() {
        // Tears down in order: stops code listening, resets the native interface, unregisters from
        // the activity, clears the cache, then removes all pending handler work, including the
        // timeout task and the posted callbacks.
        if (vCodeHelper != null) {
            vCodeHelper.stop();
            vCodeHelper = null;
        }
        if (nativeInterface != null) {
            nativeInterface.reset();
            nativeInterface = null;
        }
        if (activity != null) {
            activity.removeActivityListener(this);
        }
        CacheUtils.clearCache(k());
        handler.removeCallbacksAndMessages(null);
        super.y();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_VERIFY_CODE: {
                // obj is the code string posted by onVCodeReceived. Empty codes are dropped.
                String vCode = msg.obj.toString();
                if (!TextUtils.isEmpty(vCode)) {
                    nativeInterface.handleVCodeInput(hybridView.getWebView(), vCode);
                }
                break;
            }
            case MSG_STOP_LOADING: {
                if (hybridView != null) {
                    hybridView.hideProgress();
                }
                break;
            }
            case MSG_SET_PROGRESS: {
                // obj is the boxed Integer progress posted by onProgressChanged.
                int progress = (int) msg.obj;

                if (hybridView != null) {
                    hybridView.setProgress(progress);
                }
                break;
            }
        }
    }

    /**
     * create the default ui Interface
     * Subclass can override this method.
     */
    protected void initNativeInterface() {
        // A second call keeps the existing interface and its handlers.
        if (nativeInterface != null) {
            return;
        }
        Log.v(TAG, "initNativeInterface");
        nativeInterface = createNativeInterface();
        nativeInterface.setIntentHandler(new BaseNativeInterface.IntentHandler() {
            @Override
            public void openUri(String uri) {
                // Failures such as no activity for the URI are only printed.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Page requests from script go to this fragment's navigation methods or to the activity's
        // result data.
        nativeInterface.setPageHandler(new BaseNativeInterface.PageHandler() {
            @Override
            public void onStartPage(String url, int layerType, String uid, String display, JsCallback pageCallback) {
                startPage(url, layerType, uid, display, pageCallback);
            }

            @Override
            public void onStartPageList(String uid, String display) {
                startPageList(uid, display);
            }

            @Override
            public void onRunCallback(String uid, String display) {
                runCallback(uid, display);
            }

            @Override
            public void onSetResult(boolean enabled, String data) {
                activity.setResultData(enabled, data);
            }

            @Override
            public void onSetBackKeyCallback(String callbackString) {
                // An empty name leaves the previous back-key callback in place. The same rule
                // applies to the forward key below.
                if (!TextUtils.isEmpty(callbackString)) {
                    backKeyCallback = JsCallback.create("").setName(callbackString);
                }
            }

            @Override
            public void onSetForwardKeyCallback(String callbackString) {
                if (!TextUtils.isEmpty(callbackString)) {
                    forwardKeyCallback = JsCallback.create("").setName(callbackString);
                }
            }

            @Override
            public void onRefreshPage() {
                onPageRefresh();
            }
        });
        nativeInterface.setSystemBarHandler(new BaseNativeInterface.SystemBarHandler() {
            @Override
            public void setTitleBarWithCallback(String title, String background, String textColor, String menu,
                                                boolean visible, JsCallback callback) {

            }

            @Override
            public void setTitleBar(String title, String background, String textColor, String menu, boolean visible) {

            }

            @Override
            public void updateTitle(String title) {
                // Updates the title only while m() returns an activity.
                if (m() != null) {
                    m().setTitle(title);
                }
            }

            @Override
            public void resetTitleBar() {

            }

            @Override
            public void setTitleBarCallback(JsCallback callback) {

            }
        });

        // All three toast kinds show the same long toast on the host activity.
        nativeInterface.setToastHandler(new BaseNativeInterface.ToastHandler() {
            @Override
            public void showToast(String content) {
                Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
            }

            @Override
            public void showSuccessToast(String content) {
                Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
            }

            @Override
            public void showErrorToast(String content) {
                Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
            }
        });

        nativeInterface.setDialogHandler(new BaseNativeInterface.DialogHandler() {
            @Override
            public void showMessage(String msg) {
                // The builder is cleared first, so buttons and listeners from the previous dialog
                // do not carry over.
                dialogBuilder.clear();
                dialogBuilder.setDialogMessage(msg).showDialog();
            }

            @Override
            public void showConfirm(String title, String msg, String yes, String no,
                                    final JsCallback cbYes, final JsCallback cbNo, final JsCallback cbOut) {
                dialogBuilder.clear();
                dialogBuilder.setDialogTitle(title).setDialogMessage(msg)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (cbYes != null) {
                                    // The script callback is posted to the handler rather than run
                                    // in the click listener, and it is skipped if the WebView is
                                    // gone.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (hybridView.getWebView() != null) {
                                                cbYes.invoke(hybridView.getWebView());
                                            }
                                        }
                                    });
                                }
                            }
                        });

                // The negative button is added only when a label is given.
                if (!TextUtils.isEmpty(no)) {
                    dialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (cbNo != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hybridView.getWebView() != null) {
                                            cbNo.invoke(hybridView.getWebView());
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
                if (cbOut != null) {
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (hybridView.getWebView() != null) {
                                        cbOut.invoke(hybridView.getWebView());
                                    }
                                }
                            });

                        }
                    });
                }
                dialogBuilder.showDialog();
            }
        });

        nativeInterface.setLoadingHandler(new BaseNativeInterface.LoadingHandler() {
            @Override
            public void hideLoading() {

            }

            @Override
            public void showLoading(String loadingMsg) {

            }

            @Override
            public void updateLoading(String loadingMsg) {

            }

            @Override
            public void showCancelableLoading(String loadingMsg, JsCallback jsCallback) {

            }
        });

        nativeInterface.setVCodeHandler(new BaseNativeInterface.VCodeHandler() {

            @Override
            public void startVCodeListening(JSONObject json) {
                VCodeInfo info = new VCodeInfo(json);
                // Requests that VCodeInfo judges invalid do nothing.
                if (!info.isValid()) {
                    return;
                }
                if (vCodeHelper == null) {
                    vCodeHelper = new VCodeDialogHelper(k());
                }
                // The listener is replaced on every start, so received codes always go to this
                // fragment's handler.
                vCodeHelper.setListener(new VCodeDialogHelper.VCodeListener() {
                    @Override
                    public void onVCodeReceived(String vCode) {
                        //callback for vCode loaded
                        handler.obtainMessage(MSG_VERIFY_CODE, 0, 0, vCode).sendToTarget();
                    }
                });
                vCodeHelper.start(info);
            }

            @Override
            public void stopVCodeListening() {
                if (vCodeHelper != null) {
                    vCodeHelper.stop();
                }
            }
        });

        nativeInterface.setNetworkHandler(new BaseNativeInterface.NetworkHandler() {
            @Override
            public void checkNetwork(JsCallback jsCallback) {
                // The result reaches script as the string "true" or "false".
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
                jsCallback.clearParams().addStringParam(String.valueOf(hasNetwork)).invoke(hybridView.getWebView());
            }

            @Override
            public void showNetworkDialog() {
                // Only one network dialog at a time: networkErrorDialog holds the visible one and
                // is cleared when it is dismissed.
                if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                    return;
                }
                dialogBuilder.clear();
                dialogBuilder.setDialogMessage(activity.getString(R.string.hybrid_no_network_to_setting)).setPositiveButton(activity.getString(R.string.hybrid_setting_network), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        activity.startActivity(intent);
                    }
                }).setNegativeClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        networkErrorDialog = null;
                    }
                });
                networkErrorDialog = dialogBuilder.showDialog();
            }

            @Override
            public void openNetworkSettings() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                HybridBaseFragment.this.context.startActivity(intent);
            }

            @Override
            public void onNetworkError() {
                if (hybridView != null) {
                    hybridView.showNetworkError();
                }
            }

            @Override
            public void onNoNetwork() {
                if (hybridView != null) {
                    hybridView.showNoNetwork();
                }
            }
        });

        nativeInterface.setPullToRefreshHandler(new BaseNativeInterface.PullToRefreshHandler() {
            @Override
            public void setPullToRefreshEnabled(boolean enable, JsCallback jsCallback) {
                // Stored in a field so the pull listener uses the latest callback set by script.
                pullRefreshCallback = jsCallback;
                hybridView.setPullToRefresh(enable, new com.meizu.ptrpullrefreshlayout.PullGetDataListener() {
                    @Override
                    public void onPullGetData() {
                        if (hybridView != null && hybridView.getWebView() != null && pullRefreshCallback != null) {
                            pullRefreshCallback.invoke(hybridView.getWebView());
                        }
                    }
                });
            }

            @Override
            public void stopPullToRefresh() {
                hybridView.finishRefresh();
            }
        });
        nativeInterface.registerLoadingListener(new BaseNativeInterface.LoadingListener() {
            @Override
            public void onLoadingShown() {
                // Makes onPageFinished skip showContent for the rest of this load.
                pageLoadingDone = true;
            }

            @Override
            public void onLoadingHidden() {
            }
        });
        nativeInterface.setAppInfoHandler(new BaseNativeInterface.AppInfoHandler() {
            @Override
            public void requestAppInfo(String packageName, JsCallback callback) {
                if (callback != null && hybridView != null && hybridView.getWebView() != null) {
                    callback.addJsonParam(getAppInfo(packageName)).invoke(hybridView.getWebView());
                }
            }

            @Override
            public String queryAppInfo(String packageName) {
                // Synchronous variant that returns the same JSON string that requestAppInfo sends.
                return getAppInfo(packageName);
            }
        });
        nativeInterface.setLoadingDialogHandler(new BaseNativeInterface.LoadingDialogHandler() {
            @Override
            public void onShowLoadingDialog(String text) {
                showLoadingDialog(text);

            }

            @Override
            public void onDismissLoadingDialog() {
                dismissLoadingDialog();
            }

        });
        nativeInterface.setThemeHandler(new BaseNativeInterface.ThemeHandler() {
            @Override
            public void setActionBarColor(int themeColor) {
                applyActionBarBackground(themeColor);
            }

            @Override
            public void setStatusBarDarkIcon(boolean enable) {
                if (activity != null) {
                    StatusBarUtils.setDarkStatusBar(activity, enable);
                }
            }

            @Override
            public void setLightTheme(int themeColor) {
                applyLightTheme(themeColor);
            }

            @Override
            public void queryTheme(JsCallback callback) {
                // get theme
                if (callback != null && hybridView != null && hybridView.getWebView() != null) {
                    // The page receives whether the status bar color can be set in this context.
                    boolean theme = StatusBarColorUtils.canSetStatusBarColor(context);
                    callback.clearParams().addBooleanParam(theme).invoke(hybridView.getWebView());
                }
            }

            @Override
            public void setStatusBarStyle(int color, boolean white) {
                applyStatusBarStyle(color, white);
            }
        });
        nativeInterface.setCommonInfoHandler(new BaseNativeInterface.CommonInfoHandler() {
            @Override
            public String getCommonInfo(String key) {
                // Both info queries read from the fragment's context and return their strings
                // synchronously to script.
                return CommonInfoUtils.getInfo(context, key);
            }

            @Override
            public String getAllCommonInfo() {
                return CommonInfoUtils.getAllInfo(context);
            }

        });
    }

    /**
     * Returns false only when there is no activity. It sets the light back indicator when an
     * action bar exists, then colors the status bar and the background.
     */
    private boolean applyLightTheme(int themeColor) {
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setHomeAsUpIndicator(com.meizu.common.R.drawable.mz_titlebar_ic_back_light);
            }
            StatusBarUtils.setStatusBarColor(activity, themeColor);
            StatusBarUtils.setBackgroundColor(activity, themeColor);
            return true;
        }
        return false;
    }

    private boolean applyActionBarBackground(int themeColor) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            // Stored before the null check so onScrollChanged can fade it. The current alpha is
            // applied, e.g. actionBarAlpha 0.5 gives setAlpha(127).
            actionBarBackground = StatusBarUtils.createColorDrawable(activity, themeColor);
            if (actionBar == null || actionBarBackground == null) {
                return false;
            }
            actionBarBackground.setAlpha((int) (actionBarAlpha * 255));
            actionBar.setBackgroundDrawable(actionBarBackground);
            return true;
        }
        return false;
    }

    private void applyStatusBarStyle(int color, boolean dark) {
        // Does nothing unless the status bar color can be set for m().
        if (activity != null && StatusBarColorUtils.canSetStatusBarColor(m())) {
            StatusBarColorUtils.setStatusBarColor(activity.getWindow(), color);
            StatusBarColorUtils.setStatusBarDarkIcon(activity.getWindow(), dark, true);
        }
    }

    /**
     * Factory hook called once from initNativeInterface. Subclasses return their own interface
     * type here.
     */
    protected BaseNativeInterface createNativeInterface() {
        return new BaseNativeInterface();
    }

    protected abstract String getLocalRootPath();

    public void reloadPage() {
        if (hybridView == null) {
            return;
        }
        // Local pages reload even offline. The reload runs 100 ms later on the view and resets the
        // load flags first. pageStarted stays false until a navigation passes
        // shouldOverrideUrlLoading, so no timeout is armed for this load.
        if (isLocalPage || NetworkUtils.isNetworkAvailable(context)) {
            hybridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageLoadSucceeded = true;
                    pageLoadingDone = false;
                    pageStarted = false;
                    hybridView.getWebView().loadUrl(url);
                    hybridView.showLoadingView();
                }
            }, 100);
        } else {
            hybridView.showNoNetwork();
        }
    }


    protected void invokePageCallback(String data) {
        if (pageCallback != null) {
            try {
                // An empty result sends an empty string parameter, and otherwise the data goes as
                // JSON. An IllegalArgumentException from the callback is logged, not propagated.
                if (TextUtils.isEmpty(data)) {
                    pageCallback.clearParams().addStringParam("").invoke(hybridView.getWebView());
                } else {
                    pageCallback.clearParams().addJsonParam(data)
                            .invoke(hybridView.getWebView());
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "page callback invoke error!!!  causes:" + e.getMessage());
            }
        }
    }

    /**
     * Compared with each finished URL in onPageFinished to decide whether initParams is sent.
     */
    protected String url;
    /**
     * Raw argument string sent to script as the JSON parameter of initParams.
     */
    protected String data;



    /**
     * Called from the no-network view when a tap finds the network available again.
     */
    protected abstract void onNetworkRestored();


    public void startPage(String url, int layerType, String uid, String display, JsCallback pageCallback) {
        // When t() is true the request is dropped with only a warning.
        if (t()) {
            Log.w(TAG, "Has been detached from the UI, cancel.");
            return;
        }
        // Replaces any earlier callback, so only the latest request receives a page result.
        this.pageCallback = pageCallback;

        // uid is wrapped as {"data": <uid>}. Example: {"id":3} gives {"data":{"id":3}}. A uid that
        // is not a JSON object leaves "{}".
        JSONObject dataJsonObject = new JSONObject();
        if (!TextUtils.isEmpty(uid)) {
            try {
                dataJsonObject.put("data", new JSONObject(uid));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "startPage data cant parse to json Object!!!" + uid);
            }

        }

        // layerType 0 opens the page inside the activity. Any other value starts
        // getWebActivityClass for result code CODE_PAGE_CALLBACK.
        if (layerType == 0) {
            activity.startPageFragment(20, this, url, dataJsonObject.toString(), display);
        } else {
            Intent intent = new Intent(activity, getWebActivityClass());
            intent.putExtra("url", url);
            intent.putExtra("data", dataJsonObject.toString());
            intent.putExtra("display", display);

            String pageName = parsePageName(display);
            if (!TextUtils.isEmpty(pageName)) {
                intent.putExtra("page_name", pageName);
            }
            boolean showTitle = parseShowTitle(display);
            intent.putExtra("show_title", showTitle);

            startActivitySafely(intent, CODE_PAGE_CALLBACK);
        }

    }

    protected abstract Class<?> getWebActivityClass();


    public void startPageList(String uid, String display) {
        if (t()) {
            Log.w(TAG, "Has been detached from the UI, cancel.");
            return;
        }

        // Nothing happens without a list activity class or a uid. The same holds when uid is not a
        // JSON array of objects, or is an empty one.
        if (getListActivityClass() == null || TextUtils.isEmpty(uid)) {
            return;
        }

        ArrayList<PageData> pdlist = parsePageDataList(uid);
        if (pdlist == null || pdlist.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, getListActivityClass());
        intent.putParcelableArrayListExtra("pages_data", pdlist);
        intent.putExtra("display", display);
        startActivitySafely(intent, CODE_PAGE_CALLBACK);

    }

    /**
     * The default null makes startPageList do nothing.
     */
    protected Class<?> getListActivityClass() {
        return null;
    }

    /**
     * Missing fields become empty strings and false. One malformed element makes the whole list
     * null.
     */
    private ArrayList<PageData> parsePageDataList(String uid) {
        PageData pd;
        try {
            JSONArray jsArray = new JSONArray(uid);
            ArrayList<PageData> tmpList = new ArrayList<PageData>(jsArray.length());
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject tsO = jsArray.getJSONObject(i);
                pd = new PageData(tsO.optString("url"), tsO.optString("title"), tsO.optString("page_name"), tsO.optBoolean("default_page"));
                tmpList.add(pd);
            }
            return tmpList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void runCallback(String uid, String display) {
        // Delegates to the activity with this fragment as the source.
        activity.runPageCallback(this, uid, display);
    }

    @Override
    public void a(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // RESULT_OK sends result_data. A resultCode of 11 makes the activity close all pages.
            // Any other code, including cancel, sends an empty result.
            case CODE_PAGE_CALLBACK: {
                if (resultCode == Activity.RESULT_OK) {
                    String resultData = intent.getStringExtra("result_data");
                    invokePageCallback(resultData);
                } else if (resultCode == 11) {
                    activity.closeAllPages();
                } else {
                    invokePageCallback("");
                }
                break;
            }
            case CODE_FILE_CHOOSER: {
                if (resultCode == Activity.RESULT_OK) {
                    // The single callback receives a copy of the chosen or captured image as a new
                    // .jpg, and falls back to the original Uri when copyImage returns null.
                    // Without a data intent, the photo the camera wrote to cameraImageUri is used.
                    if (filePathCallback != null) {
                        if (intent != null) {
                            String realPath = FileUtils2.getPath(k(), intent.getData());
                            String targetName = FileUtils2.createFileName(k()) + ".jpg";
                            Uri uri = FileUtils2.copyImage(k(), realPath, targetName);
                            if (uri == null) {
                                uri = intent.getData();
                            }
                            filePathCallback.onReceiveValue(uri);
                        } else if (cameraImageUri != null) {
                            String realPath = cameraImageUri.getPath();
                            String targetName = FileUtils2.createFileName(k()) + ".jpg";
                            Uri uri = FileUtils2.copyImage(k(), realPath, targetName);
                            if (uri == null) {
                                uri = cameraImageUri;
                            }
                            filePathCallback.onReceiveValue(uri);
                        } else {
                            filePathCallback.onReceiveValue(null);
                        }
                        filePathCallback = null;
                    } else if (filePathsCallback != null) {
                        if (intent != null) {
                            // Gallery or chooser results go through FileUtils2.getResultUris
                            // without copying. A camera result is copied and wrapped as a
                            // one-element array.
                            filePathsCallback.onReceiveValue(FileUtils2.getResultUris(k(), intent));
                        } else if (cameraImageUri != null) {
                            String realPath = cameraImageUri.getPath();
                            String targetName = FileUtils2.createFileName(k()) + ".jpg";
                            Uri uri = FileUtils2.copyImage(k(), realPath, targetName);
                            if (uri == null) {
                                uri = cameraImageUri;
                            }
                            Uri[] file = new Uri[]{uri};
                            filePathsCallback.onReceiveValue(file);
                        } else {
                            filePathsCallback.onReceiveValue(null);
                        }
                        filePathsCallback = null;
                    }
                } else {
                    // A cancelled chooser answers the pending callback with null and clears it.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    } else if (filePathsCallback != null) {
                        filePathsCallback.onReceiveValue(null);
                        filePathsCallback = null;
                    }
                }
                break;
            }
        }
    }


    @Override
    public boolean handleBackKey() {
        // Returns true only when script registered a back-key callback and content is showing.
        // Otherwise the key is left unhandled here.
        if (backKeyCallback != null) {
            if (hybridView.isContentShowing()) {
                backKeyCallback.invoke(hybridView.getWebView());
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleForwardKey() {
        // Same rule as handleBackKey, for the forward-key callback.
        if (forwardKeyCallback != null) {
            if (hybridView.isContentShowing()) {
                forwardKeyCallback.invoke(hybridView.getWebView());
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Set from script through onSetBackKeyCallback and onSetForwardKeyCallback.
     */
    protected JsCallback backKeyCallback;
    protected JsCallback forwardKeyCallback;

    private String getAppInfo(String packageName) {

        JSONObject json = new JSONObject();
        // An empty name means this app's own package. The result holds version_name and
        // version_code as a string (code 42 gives "42"), or "{}" when the package is not found.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(packageName, 0);
                if (pi != null) {
                    try {
                        json.put("version_name", pi.versionName);
                        json.put("version_code", String.valueOf(pi.versionCode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Get app info: package not found:" + packageName);
            }
        }
        return json.toString();
    }


    @Override
    public void onScrollChanged(int l, int t) {
        if (nestedScrollEnabled && actionBarBackground != null) {
            // Alpha grows linearly over the first 200 units of vertical offset: t=100 gives 0.5
            // and setAlpha(127), and t=300 clamps to 1 (255). Unchanged values skip setAlpha.
            float alpha = t * 1.0f / 200f;
            if (alpha > 1) {
                alpha = 1;
            } else if (alpha < 0) {
                alpha = 0;
            }
            if (alpha != actionBarAlpha) {
                actionBarAlpha = alpha;
                actionBarBackground.setAlpha((int) (actionBarAlpha * 255));
            }
        }
    }

    private void onPageRefresh() {

    }

    private void showLoadingDialog(String title) {
        // Creates a new non-cancelable dialog on every call and keeps only the latest reference.
        if (m() != null) {
            loadingDialog = new com.meizu.common.app.ProgressDialog(m());
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setMessage(title);
            }
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // The reference is cleared even when the dialog was not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Checked before every other route in shouldOverrideUrlLoading. It is null unless set from
     * outside this class.
     */
    protected UrlInterceptor customUrlHandler;
    protected UrlInterceptor urlHandler;
    /**
     * Non-null while a timeout may still be pending. Progress past 10, progress at 95, or the task
     * itself clears it.
     */
    private Runnable timeoutTask;
    /**
     * Temp photo file of the last camera request, read when the camera returns no data intent.
     */
    private Uri cameraImageUri;
    /**
     * MIME type for the generic chooser in openFileChooser.
     */
    protected String acceptType = "*/*";
    private boolean nestedScrollEnabled = false;
    /**
     * Pending chooser callbacks. openFileChooser replaces them and a(int,int,Intent) answers and
     * clears them.
     */
    protected ValueCallback<Uri> filePathCallback;
    protected ValueCallback<Uri[]> filePathsCallback;

    private Drawable actionBarBackground;
    /**
     * The network dialog currently showing, or null.
     */
    private AlertDialog networkErrorDialog;
    /**
     * Ranges from 0 to 1. It is scaled by 255 whenever it is applied to actionBarBackground.
     */
    private float actionBarAlpha = 1.0f;
    protected HybridView hybridView;
    /**
     * Runs MAX_LOAD_TIME after a load begins if progress never passed 10 or reached 95. It marks
     * the load failed, stops the WebView and hides the progress bar.
     */
    class StopLoadingTask implements Runnable {

        @Override
        public void run() {
            pageLoadSucceeded = false;
            if (hybridView != null)
                hybridView.getWebView().stopLoading();
            handler.sendEmptyMessage(MSG_STOP_LOADING);
            timeoutTask = null;
        }
    }

    private com.meizu.common.app.ProgressDialog loadingDialog;
private void startTimeout() {
        // Reuses the existing task and removes its earlier posting, so at most one timeout is
        // queued. A new navigation restarts the full 60 seconds.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        } else {
            timeoutTask = new StopLoadingTask();
        }
        handler.postDelayed(timeoutTask, MAX_LOAD_TIME);
    }

    /**
     * Starts an activity for a result while the fragment is added, ignoring any exception.
     *
     * @param intent      intent
     * @param requestCode the request code
     */
    public void startActivitySafely(Intent intent, int requestCode) {
        // Starts only when s() is true. The request code comes back to a(int,int,Intent), and any
        // exception from starting is swallowed.
        try {
            if (s()) {
                a(intent, requestCode);
            }
        } catch (Exception e) {
            // ignored
        }

    }
}

/*
 * Shows a page in a WebView and, on request, a reader view built from that page's HTML. A raw
 * JavaScript resource runs in the page and calls back through the bridge named
 * assistant_send_back_result with the body HTML. jsoup splits that HTML into title, paragraph and
 * image items on an IO thread, and the adapter shows them on the main thread. Load progress, a
 * 5-second loading timeout and page-finished all lead to onFinishLoading, and isLaunchWaiting lets
 * only the first of them start the fetch for each page start. Urls matching urlPattern load in
 * place; any other url becomes an intent that is launched only after the first such url or after a
 * touch, and a resolvable one is kept for the open-in-app item. Theme and text-size indexes come
 * from reader preferences, are saved back to them, and select entries of parallel color and scale
 * arrays.
 */
package com.meizu.assistant.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.webkit.ConsoleMessage;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.DbUris.ArticleImageUris;
import com.meizu.assistant.api.settings.ReaderPreferences;
import com.meizu.assistant.remote.util.NavigationBarUtil;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.remote.util.StatusBarUtils;
import com.meizu.assistant.service.base.BookmarkHelper;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.ReflectUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.StatusBarHelper;
import com.meizu.assistant.ui.adapter.ReaderModeAdapter;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.module.ReaderItem;
import com.meizu.assistant.ui.util.SoftInputUtil;
import com.meizu.assistant.ui.view.SpacingItemDecoration;
import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.EnhanceSeekBar;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.Toolbar;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.functions.Action1;
import rx.functions.Func1;

public class ReaderModeActivity extends BaseWebViewActivity implements View.OnLongClickListener{
    private static final String TAG = "ReaderModeActivity";

    protected ProgressBar progressBar;
    protected EmptyView emptyView;
    private WebView webView;

    /**
     * Script text read once in initWebView; fetchHtmlRunnable evaluates it in the page on every
     * poll.
     */
    private String readerJs;
    /**
     * Keeps the uri extra as launched; uri is replaced on each page start, so delete uses this
     * copy.
     */
    private String originUri;
    private String uri;
    /**
     * Only compared with "txt" to choose text mode; a null extra means web mode.
     */
    private String url;
    private boolean isTxtMode;
    /**
     * When true, fetchHtmlBodyIfNeeded does nothing, so no body is fetched and no reader view is
     * built for the page.
     */
    private boolean isGoodUrl;
    private Toolbar toolbar;
    private MzRecyclerView recyclerView;
    private ScrollView txtContainer;
    private TextView txtView;
    private ReaderModeAdapter readerAdapter;

    /**
     * Null until onCreateOptionsMenu runs; setMenuIcon and showJumpAppMenu check for null, while
     * updateMenuVisibility and updateReadModeAdapter expect the menu to exist already.
     */
    private MenuItem readItem, settingItem, operatorItem, refreshItem,jumpAppItem;
    /**
     * True while the reader view is shown; it also stops back from walking WebView history and
     * decides whether updateReadModeAdapter fills the adapter.
     */
    private boolean isReadMode = false;
    /**
     * isLaunchWaiting is true from launch or page start until onFinishLoading consumes it.
     * isAnimating blocks toggleReadMode while the enter animation runs. isFirstJumpApp stays true
     * until the first non-matching url is handled; once it is false, sendResult turns read mode
     * off.
     */
    private boolean isLaunchWaiting = true, isAnimating = false, isFirstJumpApp = true;
    private String articleName;
    /**
     * -1 when the intent carries no _id.
     */
    private long bookmarkId;
    /**
     * Body HTML from the page script; while it is empty, fetchHtmlRunnable keeps reposting itself,
     * and a page start hides the read menu item.
     */
    private String htmlBody;
    /**
     * Created on the main thread in onCreate and used for the polling, timeout and click-reset
     * runnables; onDestroy removes all of its callbacks.
     */
    private Handler handler;

    private View readerBg;
    private FrameLayout readerContainer, webViewContainer;
    private Dialog deleteDialog;
    private Dialog imageDialog;
    private ReaderPreferences readModeConfig;

    /**
     * themeIndex indexes the four color arrays (0 to 3) and scaleIndex indexes readerScales (0 to
     * 4). Both are read from preferences in updateReadModeAdapter and changed by the settings
     * panel.
     */
    private int scaleIndex, themeIndex;
    private Intent jumpIntent;

    /**
     * Parallel arrays indexed by themeIndex: entry i of each array gives the background, title,
     * paragraph and description color of theme i.
     */
    private static final int[] readerBgColors = new int[]{
            R.color.reader_bg_1, R.color.reader_bg_2, R.color.reader_bg_3, R.color.reader_bg_4};
    private static final int[] readerTitleColors = new int[]{
            R.color.reader_title_1, R.color.reader_title_2, R.color.reader_title_3, R.color.reader_title_4};
    private static final int[] readerParaColors = new int[]{
            R.color.reader_para_1, R.color.reader_para_2, R.color.reader_para_3, R.color.reader_para_4};
    private static final int[] readerDescColors = new int[]{
            R.color.reader_desc_1, R.color.reader_desc_2, R.color.reader_desc_3, R.color.reader_desc_4};
    /**
     * Text scale for each scaleIndex; for example, seek bar position 3 gives 1.1.
     */
    private static final float[] readerScales = new float[]{0.8f, 0.9f, 1f, 1.1f, 1.2f};


    /**
     * The status bar is made transparent before super.onCreate. The mode branch needs parseIntent
     * to run first. isLaunchWaiting starts true, so a web launch reaches the network check; when
     * offline, the web page look is applied and the empty view opens system settings instead of
     * loading anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTransparentStatusBar(this, getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_mode);
        initToolbar();

        handler = new Handler();
        readModeConfig = ServiceLocator.getDataService().readerPreferences;

        parseIntent(getIntent());
        initRecyclerView();
        initWebView();

        if (isTxtMode) {
            enterTxtMode();
        } else if (isLaunchWaiting) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                applyPageTheme(0);
                setRetryVisible(true);
            } else {
                loadUrlIfNeeded();
            }
        }
    }

    /**
     * Reads the launch extras. uri is the page address, or in text mode the text itself; url_name
     * decides isGoodUrl; name becomes the reader title. Missing string extras stay null.
     */
    private void parseIntent(Intent intent) {
        uri = intent.getStringExtra("uri");
        originUri = uri;
        url = intent.getStringExtra("url");
        String name = intent.getStringExtra("url_name");
        isGoodUrl = BookmarkCardBean.isGoodUrl(name);
        Reporter.report(TAG, "originUrl:" + uri + " ,isGoodUrl:" + isGoodUrl);
        bookmarkId = intent.getLongExtra("_id", -1L);
        articleName = intent.getStringExtra("name");
        isTxtMode = "txt".equals(url);
    }

    /**
     * The title is left empty so only the icons show; the navigation arrow goes through
     * onBackPressed, so WebView history is walked first.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.mz_titlebar_ic_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * The adapter passes long-clicks to this activity's onLongClick, which opens the save and
     * share dialog for reader images.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        readerBg = findViewById(R.id.reader_bg);
        readerContainer = findViewById((R.id.reader_container));
        final int margin = getResources().getDimensionPixelSize(R.dimen.reader_mode_item_margin);
        final int lineSpacing = getResources().getDimensionPixelSize(R.dimen.reader_mode_item_line_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(margin, lineSpacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        readerAdapter = new ReaderModeAdapter(this);
        readerAdapter.setLongClickListener(this);
        recyclerView.setAdapter(readerAdapter);
    }

    /**
     * No cache, zoom without on-screen controls, JavaScript and DOM storage on, and mixed content
     * allowed from Lollipop on. Cross-origin access from file urls stays off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webViewContainer = findViewById(R.id.web_view_container);
        emptyView = findViewById(R.id.emptyView);
        progressBar = findViewById(R.id.progess);
        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("auto-detector");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        readerJs = FileUtil.readRawResource(this, R.raw.js_reader_mode);
        // Page scripts see this object as assistant_send_back_result. WebView calls its methods
        // off the main thread: sendResult receives the body HTML, and log copies script messages
        // to logcat.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @Keep
            public void sendResult(String value) {
                Log.i(TAG, "sendResult " + articleName + ", htmlBodyContent.length=" + (value == null ? null : value.length()));
                // Results with no title or no body are ignored, so polling goes on until its
                // timeout.
                if (TextUtils.isEmpty(articleName) || TextUtils.isEmpty(value)) {
                    return;
                }
                // A usable result stops both the polling and its timeout before the body is
                // parsed.
                handler.removeCallbacks(fetchTimeoutRunnable);
                handler.removeCallbacks(fetchHtmlRunnable);

                htmlBody = value;
                // Read mode the user switched on stays on; otherwise the saved preference decides.
                // Once a non-matching url has been handled (isFirstJumpApp false), the result
                // forces read mode off.
                if (!isReadMode) {
                    isReadMode = readModeConfig.isReadMode();
                }
                isReadMode = isReadMode && isFirstJumpApp;
                Log.i(TAG, "isReadMode:" + isReadMode);
                fetchHtmlBody();
            }

            @JavascriptInterface
            @Keep
            public void log(String log) {
                Log.i(TAG, "jsLog  " + log);
            }
        }, "assistant_send_back_result");
        // Pages start at 50 percent zoom.
        webView.setInitialScale(50);
        webView.setDrawingCacheEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new ReaderDownloadListener());
        // A long press on a page image opens the save and share dialog with the image url, which
        // ImageLoader fetches only after an item is picked. Returning false lets the WebView's own
        // long-press handling go on.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i(TAG, "onLongClick");
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取图片的路径
                    String saveImgUrl = hitTestResult.getExtra();
                    showImageDialog(null, saveImgUrl);
                }
                return false;
            }
        });

        // isClicked becomes true when a gesture ends with up or cancel. It becomes false again 1.5
        // s later, on the next down or move, or once handleUrlLoading has used it. A url load
        // inside that window counts as user-driven. Returning false leaves touch handling to the
        // WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Reporter.report(TAG,"action:"+event.getAction());
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isClicked = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isClicked = true;
                        handler.postDelayed(resetClickedRunnable,1500L);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Inflates the text stub only the first time, while txtContainer is null, and shows uri as
     * plain text; then applies the current read-mode visibility.
     */
    private void enterTxtMode() {
        Log.i(TAG, "enter txt mode");
        applyPageTheme(0);
        if (txtContainer == null) {
            ViewStub stubTxt = findViewById(R.id.view_stub_txt);
            assert stubTxt != null;
            txtContainer = stubTxt.inflate().findViewById(R.id.reader_txt_container);
            txtView = findViewById(R.id.reader_txt);
            txtView.setText(uri);
        }
        updateReadModeVisibility();
    }

    /**
     * Written by the WebView touch listener and by the reset runnable; read by handleUrlLoading.
     */
    private boolean isClicked;
    private final Runnable resetClickedRunnable = new Runnable() {
        @Override
        public void run() {
            isClicked = false;
        }
    };

    /**
     * Keeps the items for later visibility and icon changes. Open-in-browser and refresh are
     * hidden in text mode, and debug is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.readermode_activity_menu, menu);
        jumpAppItem = menu.findItem(R.id.jumpApp);
        readItem = menu.findItem(R.id.read);
        settingItem = menu.findItem(R.id.setting);
        operatorItem = menu.findItem(R.id.operator);
        operatorItem.setVisible(!isTxtMode);
        refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setVisible(!isTxtMode);
        menu.findItem(R.id.debug).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Share and open-in-browser use uri, which follows the page actually shown; debug runs the
     * body fetch again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // share
                ActivityJump.shareText(this, uri);
                break;
            case R.id.operator:
                ActivityJump.openBrowser(this, uri);
                break;
            case R.id.delete:
                // delete
                showDeleteDialog();
                break;
            case R.id.refresh:
                reloadPage();
                break;
            case R.id.read:
                toggleReadMode();
                break;
            case R.id.setting:
                showSettingDialog();
                break;
            case R.id.debug:
                fetchHtmlBodyIfNeeded();
                break;
            case R.id.jumpApp:
                jumpToApp();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the intent saved by handleUrlLoading in a new, cleared task. When no intent is
     * saved it does nothing, and a failed start is only logged.
     */
    private void jumpToApp() {
        if (jumpIntent != null) {
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(jumpIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects the settings dialog's four theme views and its text-size seek bar to themeIndex and
     * scaleIndex. Each change restyles the adapter and saves both indexes.
     */
    private class ReaderThemePanel implements View.OnClickListener, EnhanceSeekBar.OnEnhanceSeekBarChangeListener {
        View themeView1;
        View themeView2;
        View themeView3;
        View themeView4;

        private ReaderThemePanel(View themeView1, View themeView2, View themeView3, View themeView4) {
            this.themeView1 = themeView1;
            this.themeView1.setOnClickListener(this);
            this.themeView2 = themeView2;
            this.themeView2.setOnClickListener(this);
            this.themeView3 = themeView3;
            this.themeView3.setOnClickListener(this);
            this.themeView4 = themeView4;
            this.themeView4.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.theme1:
                    themeIndex=0;
                    break;
                case R.id.theme2:
                    themeIndex=1;
                    break;
                case R.id.theme3:
                    themeIndex=2;
                    break;
                case R.id.theme4:
                    themeIndex=3;
                    break;
            }
            applyThemeSelection(themeIndex);
            applyTheme();
            saveReadSettings(themeIndex, scaleIndex);

        }

        /**
         * Gives the view at index id its _selected border and the other three their plain borders;
         * an index outside 0 to 3 changes nothing.
         */
        private void applyThemeSelection(int id) {
            switch (id) {
                case 0:
                    themeView1.setBackgroundResource(R.drawable.reader_setting_text_border1_selected);
                    themeView2.setBackgroundResource(R.drawable.reader_setting_text_border2);
                    themeView3.setBackgroundResource(R.drawable.reader_setting_text_border3);
                    themeView4.setBackgroundResource(R.drawable.reader_setting_text_border4);
                    break;
                case 1:
                    themeView1.setBackgroundResource(R.drawable.reader_setting_text_border1);
                    themeView2.setBackgroundResource(R.drawable.reader_setting_text_border2_selected);
                    themeView3.setBackgroundResource(R.drawable.reader_setting_text_border3);
                    themeView4.setBackgroundResource(R.drawable.reader_setting_text_border4);
                    break;
                case 2:
                    themeView1.setBackgroundResource(R.drawable.reader_setting_text_border1);
                    themeView2.setBackgroundResource(R.drawable.reader_setting_text_border2);
                    themeView3.setBackgroundResource(R.drawable.reader_setting_text_border3_selected);
                    themeView4.setBackgroundResource(R.drawable.reader_setting_text_border4);
                    break;
                case 3:
                    themeView1.setBackgroundResource(R.drawable.reader_setting_text_border1);
                    themeView2.setBackgroundResource(R.drawable.reader_setting_text_border2);
                    themeView3.setBackgroundResource(R.drawable.reader_setting_text_border3);
                    themeView4.setBackgroundResource(R.drawable.reader_setting_text_border4_selected);
                    break;
            }
        }

        @Override
        public void onProgressChanged(EnhanceSeekBar seekBar, int position) {
            ReaderModeActivity.this.scaleIndex = position;
            applyTheme();
            saveReadSettings(themeIndex, scaleIndex);
        }

        @Override
        public void onProgressDragging(EnhanceSeekBar seekBar, int position) {
        }

        @Override
        public void onStartTrackingTouch(EnhanceSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(EnhanceSeekBar seekBar) {
        }
    }

    /**
     * Ignored while the enter animation runs. Resetting isFirstJumpApp lets the next sendResult
     * keep the new mode; the mode is then saved and the views updated.
     */
    private void toggleReadMode() {
        if (!isAnimating) {
            this.isReadMode = !ReaderModeActivity.this.isReadMode;
            this.isFirstJumpApp = true;
            updateMenuVisibility();
            readModeConfig.setReadMode(this.isReadMode);
            onReadModeChanged();
        }
    }

    /**
     * Parses htmlBody on an IO thread and hands the list to the main thread. A null list means
     * there was no body. Lists of two items or fewer hold only title and description, for example
     * a body with no non-empty p or img, and are dropped.
     */
    private void fetchHtmlBody() {
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, List<ReaderItem>>() {
            @Override
            public List<ReaderItem> call(Integer integer) {
                return insertDescItem(buildReadItems(uri, articleName, htmlBody));
            }
        }, new Action1<List<ReaderItem>>() {
            @Override
            public void call(List<ReaderItem> list) {
                if (list != null && list.size() > 2) {
                    updateReadModeAdapter(list);
                }
            }
        });
    }

    /**
     * Dialogs are dismissed first. The WebView is detached from its parent, stopped, has
     * JavaScript turned off and is blanked before destroy. Every pending handler callback,
     * including polling and timeouts, is then removed so none reaches the destroyed WebView.
     */
    @Override
    protected void onDestroy() {
        dismissDeleteDialog();
        dismissImageDialog();
        if (webView != null) {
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

        handler.removeCallbacksAndMessages(null);

        SoftInputUtil.initRemote(this);
        super.onDestroy();
    }

    /**
     * In web mode, back walks WebView history unless the current page is about:blank, which the
     * error views load. Read mode or an empty history falls through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!isReadMode && webView != null && webView.canGoBack() && !TextUtils.equals("about:blank", webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onContentReady() {
    }

    /**
     * Does nothing while offline. Resets isFirstJumpApp so the first non-matching url after the
     * reload is again not launched automatically. If nothing has loaded yet, uri is loaded instead
     * of reloading.
     */
    private void reloadPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        this.isFirstJumpApp = true;
        if (this.webView.getUrl() == null) {
            this.webView.loadUrl(this.uri);
        } else {
            this.webView.reload();
        }
    }

    /**
     * Shows the WebView and hides the reader; uri is loaded only while the WebView has no url yet.
     */
    private void loadUrlIfNeeded() {
        webViewContainer.setVisibility(View.VISIBLE);
        readerContainer.setVisibility(View.INVISIBLE);

        if (this.webView.getUrl() == null) {
            this.webView.loadUrl(this.uri);
        }
        applyPageTheme(0);
    }

    /**
     * The two containers are always set to opposite states, so exactly one of them is visible.
     */
    private void updateReadModeVisibility() {
        readerContainer.setVisibility(isReadMode?View.VISIBLE: View.INVISIBLE);
        webViewContainer.setVisibility(isReadMode?View.GONE:View.VISIBLE);
    }

    /**
     * Entering read mode starts the body fetch (only for urls that aren't good) and the enter
     * animation, and applies the page look of any theme other than 0; theme 0 leaves the current
     * look. Leaving read mode restores the web look without animating.
     */
    private void onReadModeChanged() {
        if(operatorItem!=null)operatorItem.setVisible(true);
        Log.i(TAG, "onReadModeMenuClick:" + isReadMode);
        updateReadModeVisibility();
        if (isReadMode) {
            fetchHtmlBodyIfNeeded();
            animateReadMode(true, true);

            if (themeIndex != 0) {
                applyPageTheme(readerBgColors[themeIndex]);
            }
        } else {
            applyPageTheme(0);
        }
    }

    /**
     * Runs on the main thread after a parse that yielded more than two items. It always reveals
     * the read item, but it fills the adapter and applies the saved theme and scale only in read
     * mode. A list that arrives in web mode is dropped, and a later toggle fetches again.
     */
    private void updateReadModeAdapter(List<ReaderItem> list) {
        Log.i(TAG, "updateReadModeAdapter");
        updateReadModeVisibility();
        progressBar.setVisibility(View.GONE);
        readItem.setVisible(true);
        updateMenuVisibility();

        if (this.isReadMode) {
            themeIndex = readModeConfig.getReaderTheme();
            scaleIndex = readModeConfig.getTextSizeScale();
            readerAdapter.setItems(list);
            applyTheme();
        }
    }

    /**
     * Settings is visible only in read mode and refresh only in web mode.
     */
    private void updateMenuVisibility() {
        settingItem.setVisible(this.isReadMode);
        refreshItem.setVisible(!this.isReadMode);
    }

    /**
     * Returns null for empty html. Otherwise the title comes first, then, in document order, every
     * img with a non-empty src, paired with its stored path or null, and every p with non-empty
     * text. For example, "<p>a</p><div><img src=x></div>" gives the title, p "a" and img x.
     */
    private List<ReaderItem> buildReadItems(String originUrl, String title, String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        Elements bodies = parseBodyElements(html);
        List<ReaderItem> items = new ArrayList<>();
        items.add(new ReaderItem("title", title, null));

        HashMap<String, String> imageStorageUri = queryImageStorage(originUrl);

        for (Element it : bodies) {
            if (it.tagName().equals("img") && !TextUtils.isEmpty(it.attr("src"))) {
                String key = it.attr("src");
                items.add(new ReaderItem(it.tagName(), key, imageStorageUri.get(key)));
            } else if (it.tagName().equals("p") && !TextUtils.isEmpty(it.text())) {
                items.add(new ReaderItem(it.tagName(), it.text(), null));
            }
        }
        return items;
    }

    /**
     * Maps image_uri to storage_path for rows whose article_uri equals the given uri. A repeated
     * image uri keeps its last row. A failed query returns the rows read so far, possibly none,
     * and the map is never null.
     */
    private HashMap<String, String> queryImageStorage(String uri) {
        HashMap<String, String> ret = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ArticleImageUris.uri,
                    new String[]{"image_uri", "storage_path"},
                    "article_uri=?", new String[]{uri}, null);
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("image_uri"));
                String value = cursor.getString(cursor.getColumnIndex("storage_path"));
                ret.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * jsoup's getAllElements returns body itself followed by every descendant, in document order.
     */
    private Elements parseBodyElements(String html) {
        Document doc = Jsoup.parse(html);
        return doc.body().getAllElements();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One menu item; picking it deletes the bookmark and closes the activity. The dialog is built
     * even while the activity is finishing, but it is shown only when the activity is still
     * active.
     */
    private void showDeleteDialog() {
        dismissDeleteDialog();
        String[] deleteItem = new String[]{getString(R.string.remove_bookmark)};
        ColorStateList[] colors = new ColorStateList[]{
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_red),
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue)
        };
        deleteDialog = new flyme.support.v7.app.AlertDialog.Builder(this).setItems(deleteItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                List<String> list = new ArrayList<>();
                list.add(originUri);

                // Removes the bookmark both by its id, which is -1 when none was passed, and by
                // the uri the page was launched with.
                BookmarkHelper.deleteByIds(getApplication(), new long[]{bookmarkId});
                BookmarkHelper.deleteByUris(getApplication(), list);
                finish();
            }
        }, true, colors).create();

        if (isDestroyed() || isFinishing()) {
            return;
        }
        deleteDialog.show();
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    /**
     * Tracks page loads, routes failures to the error view and decides which urls stay in the
     * WebView and which launch other apps.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted url = " + url);
            jumpIntent = null;
            showJumpAppMenu(false);
            isLaunchWaiting = true;
            // From here on, uri follows the page actually shown, including redirects. Share, open
            // in browser and the error filter use this value; delete uses originUri, which keeps
            // the launch value.
            uri = url;
            progressBar.setVisibility(View.VISIBLE);
            // Once a body has been received, the read item stays visible across later page loads.
            if (TextUtils.isEmpty(htmlBody) && readItem != null) {
                readItem.setVisible(false);
            }
            handler.postDelayed(loadingTimeoutRunnable, 5000L);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished url = " + url);
            progressBar.setVisibility(View.GONE);
            onFinishLoading();
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String u) {
            Log.w(TAG, "onReceivedError failingUrl:" + u);
            if ((errorCode < -8 || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT) && isCurrentUrl(u)) {
                showErrorPage(view);
            }
        }

        boolean isCurrentUrl(String u) {
            return TextUtils.equals(uri, u);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "onReceivedError " + error.getErrorCode());
            onReceivedError(webView, error.getErrorCode(), String.valueOf(error.getDescription()), String.valueOf(request.getUrl()));
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            int statusCode = errorResponse.getStatusCode();
            String mimeType = errorResponse.getMimeType();
            Log.e(TAG, "onReceivedHttpError " + statusCode + ",mimeType:" + mimeType);
            if(500==statusCode && "text/html".equals(mimeType)){
                showErrorPage(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.w(TAG, "onReceivedSslError " + error);
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String u) {
            Reporter.report(TAG, "shouldOverrideUrlLoading " + u + ",mLaunchWaiting:" + isLaunchWaiting);
            return handleUrlLoading(view, u);
        }

        // Returns false only for urls matching urlPattern, which the WebView then loads itself;
        // every other url is consumed here. Urls that don't parse as intent URIs are dropped.
        protected boolean handleUrlLoading(WebView view, String url) {
            if (BaseWebViewActivity.urlPattern.matcher(url).matches()) {
                Log.d(TAG, "accepted uri schema matched");
                return false;
            }

            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.w(TAG, "Bad URI " + url + ": " + e.getMessage());
                return true;
            }
            // These two schemes go straight to a fixed package as ACTION_VIEW. When no activity is
            // found the url is still consumed, and the jump state below is left untouched.
            if (url.startsWith("tbopen://") || url.startsWith("tmall://")) {
                Intent intent1 = new Intent();
                intent1.setPackage("com.taobao.taobao");
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return true;
                }
                return true;
            }
            Reporter.report(TAG, "isFirstTimeJumpApp:" + isFirstJumpApp + ",mClicked:" + ReaderModeActivity.this.isClicked);
            // The intent is limited to BROWSABLE activities and its explicit component is cleared,
            // on the selector as well. For example, a page that redirects itself to an app scheme
            // during load isn't launched, but a second such url or one following a tap is.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            Intent selector = intent.getSelector();
            if (selector != null) {
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }
            // An automatic first redirect does not launch another app; later or clicked ones do.
            if (!isFirstJumpApp || ReaderModeActivity.this.isClicked) {
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, view.getContext().getPackageName());
                try {
                    Context context = view.getContext();
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Reporter.report(TAG, "startActivity url = " + url);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.w(TAG, "No application can handle " + url);
                    return true;
                }
            }

            // After a handled url, including one that wasn't launched, the first-jump guard is
            // spent and the touch is used up. A failed launch returns above and keeps both.
            isFirstJumpApp = false;
            isClicked = false;

            // A resolvable intent is kept for the open-in-app item, which is shown only then. An
            // unresolvable one hides the item but leaves any intent saved earlier for the same
            // page.
            boolean canResolve = AppUtil.canResolveIntent(getApplicationContext(), intent);
            if (canResolve) {
                jumpIntent = intent;
            }
            showJumpAppMenu(canResolve);
            return true;
        }
    };


    /**
     * Blanks the WebView and shows the empty view. The message says load failure when online and
     * network unavailable otherwise; tapping opens system settings only when offline.
     */
    private void showLoadError(WebView webView) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        progressBar.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
        String errorText = getString(isNetworkAvailable ? R.string.network_html_load_exception : R.string.mz_network_unavailable_hint);

        emptyView.setTitle(errorText);
        emptyView.setVisibility(View.VISIBLE);
        if (!isNetworkAvailable) {
            emptyView.setOnClickListener(retryClickListener);
        }
    }

    /**
     * Same result as showLoadError; the WebViewClient error callbacks use this one, while the
     * title check uses showLoadError.
     */
    private void showErrorPage(WebView webView) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        progressBar.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
        String errorText = getString(isNetworkAvailable ? R.string.network_html_load_exception : R.string.mz_network_unavailable_hint);

        emptyView.setTitle(errorText);
        emptyView.setVisibility(View.VISIBLE);
        if (!isNetworkAvailable) {
            emptyView.setOnClickListener(retryClickListener);
        }
    }

    /**
     * Opens system settings; it does not reload the page.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityJump.startSystemSettings(ReaderModeActivity.this);
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Reporter.report(TAG, "onProgressChanged " + newProgress);
            ReaderModeActivity.this.progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                onFinishLoading();
            }
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    showLoadError(view);
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Reporter.report(TAG, "console : " + consoleMessage.message() + ",line:" + consoleMessage.lineNumber());
            return true;
        }
    };

    /**
     * The first call after a page start hides the progress bar and starts the fetch; later calls
     * for the same page do nothing.
     */
    private void onFinishLoading() {
        if (isLaunchWaiting) {
            Log.i(TAG, "onFinishLoading");
            isLaunchWaiting = false;
            progressBar.setVisibility(View.GONE);
            fetchHtmlBodyIfNeeded();
        }
    }

    /**
     * Only for urls that aren't good: polling starts at once and a 5 s timeout is armed. Polls run
     * at 0, 1.5, 3 and 4.5 s, so the script runs at most four times before the timeout removes the
     * next poll, unless sendResult stops them first. When htmlBody already holds a body, the
     * script runs once and isn't reposted.
     */
    private void fetchHtmlBodyIfNeeded() {
        if (!isGoodUrl) {
            Log.i(TAG, "non good url fetch html body");
            handler.post(fetchHtmlRunnable);
            handler.postDelayed(fetchTimeoutRunnable, 5000L);
        }
    }

    /**
     * Fallback for pages that never report finishing; it is harmless after a real finish, since
     * isLaunchWaiting is already false.
     */
    private final Runnable loadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Reporter.report(TAG, "cancel loading runnable");
            onFinishLoading();
        }
    };

    /**
     * Stops the next poll only; a script that is already running can still deliver its result
     * through sendResult.
     */
    private final Runnable fetchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Reporter.report(TAG, "mTimeOutRun");
            handler.removeCallbacks(fetchHtmlRunnable);
        }
    };

    /**
     * Runs readerJs in the page. The body is taken only from sendResult; this callback just logs
     * the script's return value.
     */
    private final Runnable fetchHtmlRunnable = new Runnable() {
        @Override
        public void run() {
            webView.evaluateJavascript(readerJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Reporter.report(TAG, "onReceiveValue " + s);
                }
            });

            if (TextUtils.isEmpty(htmlBody)) {
                Reporter.report(TAG, "FetchHtmlBody delay");
                handler.postDelayed(this, 1500L);
            }
        }
    };

    /**
     * While the dialog is open the bar color is white; on dismiss it becomes the current theme's
     * background color. setStatusBarColor applies its color through the navigation bar utility.
     */
    private void showSettingDialog() {
        Dialog dialog = new Dialog(this, R.style.BottomDialogStyle);
        View inflate = View.inflate(this, R.layout.alert_dialog_reader_setting, null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -2;
        lp.gravity = 80;
        dialogWindow.setAttributes(lp);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setStatusBarColor(R.color.white);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setStatusBarColor(readerBgColors[themeIndex]);
            }
        });
        dialog.show();

        // theme
        ReaderThemePanel themePanel = new ReaderThemePanel(
                inflate.findViewById(R.id.theme1),
                inflate.findViewById(R.id.theme2),
                inflate.findViewById(R.id.theme3),
                inflate.findViewById(R.id.theme4));
        // The panel opens showing the current theme and text size.
        themePanel.applyThemeSelection(themeIndex);

        // scale
        EnhanceSeekBar scaleSeekBar = inflate.findViewById(R.id.enhance);
        scaleSeekBar.setOnEnhanceSeekBarChangeListener(themePanel);
        scaleSeekBar.setProgress(scaleIndex);

        // The seek bar's end icons are set by reflection; a missing method is only logged.
        try {
            Bitmap leftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.letter_a_small);
            ReflectUtils.invokeMethod(scaleSeekBar, leftIcon, "setDecreaseIcon", Bitmap.class);
            Bitmap rightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.letter_a_big);
            ReflectUtils.invokeMethod(scaleSeekBar, rightIcon, "setIncreaseIcon", Bitmap.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void saveReadSettings(int themeIndex, int scaleIndex) {
        readModeConfig.saveReadingStyle(themeIndex, scaleIndex);
    }

    /**
     * All four colors are looked up with themeIndex and the scale with scaleIndex, so both must be
     * in range; for example theme 3 with scale 4 gives reader_bg_4 and 1.2. The toolbar and icons
     * follow the theme only in read mode.
     */
    private void applyTheme() {
        recyclerView.setBackgroundResource(readerBgColors[themeIndex]);
        readerAdapter.setTextStyle(readerTitleColors[themeIndex], readerParaColors[themeIndex], readerDescColors[themeIndex], readerScales[scaleIndex]);
        readerAdapter.notifyDataSetChanged();

        if (isReadMode) {
            applyPageTheme(readerBgColors[themeIndex]);
        }
    }

    /**
     * The adapter calls this with its image views, so the view must be an ImageView. Only bitmap
     * drawables open the dialog; any other drawable returns false so default handling goes on.
     */
    @Override
    public boolean onLongClick(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            showImageDialog(((BitmapDrawable) drawable).getBitmap(), null);
            return true;
        }
        return false;
    }

    /**
     * Takes either a bitmap, from reader images, or a url key, from WebView images. Item 0 saves
     * and item 1 shares. With only a key, ImageLoader loads the image first, and a result that
     * isn't a bitmap is dropped.
     */
    private void showImageDialog(Bitmap bitmap, String key) {
        dismissImageDialog();
        String[] savePhotoItem = new String[]{getString(R.string.reader_save_photo), getString(R.string.reader_share_photo)};
        ColorStateList[] colors = new ColorStateList[]{
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue),
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue)
        };
        imageDialog = new flyme.support.v7.app.AlertDialog.Builder(this).setItems(savePhotoItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.i(TAG, "mSavePhotoDialog onClick " + which);
                if (bitmap == null && key != null) {
                    new ImageLoader(getApplicationContext(), Uri.parse(key), new ImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean hasAnimate) {
                            if (drawable instanceof BitmapDrawable) {
                                saveOrShareImage(which == 0, ((BitmapDrawable) drawable).getBitmap());
                            }
                        }
                    }).load();
                } else {
                    saveOrShareImage(which == 0, bitmap);
                }
            }
        }, true, colors).create();

        if (isDestroyed() || isFinishing()) {
            return;
        }
        imageDialog.show();
    }

    /**
     * Save writes a JPEG named with the current time in milliseconds on an IO thread; only when a
     * URI comes back does the main thread show a toast and ask the media scanner to index the
     * file. Share overwrites one fixed temporary PNG on a single background thread and passes its
     * uri to the share sheet, so every share reuses that file.
     */
    private void saveOrShareImage(boolean saveImage, final Bitmap bitmap) {
        if (saveImage) {
            RxJavaUtil.subscribeMappedOnIoObserveOnMain(bitmap, new Func1<Bitmap, URI>() {
                @Override
                public URI call(Bitmap bitmap) {
                    return BitmapUtil.saveBitmap(bitmap, "/sdcard/Download/Pictures/", "reader_" + System.currentTimeMillis() + ".jpg");
                }
            }, new Action1<URI>() {
                @Override
                public void call(URI uri) {
                    if (uri != null) {
                        try {
                            com.meizu.common.widget.MzToast.makeText(ReaderModeActivity.this, R.string.reader_save_photo_complete, 0).show();
                            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(uri.toString())));
                        } catch (Exception e) {
                            Log.w(TAG, "", e);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } else {
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    BitmapUtil.saveBitmap(bitmap, "/sdcard/Android/data/com.meizu.assistant/files", "temp_reader.png");
                    Uri imageUri = getTempImageUri();
                    ActivityJump.shareImage(ReaderModeActivity.this, imageUri.toString());
                }
            });
        }
    }

    /**
     * Below Android N a file uri is returned; from N on, file uris can't be handed to other apps,
     * so a content uri comes from the FileProvider authority made of the package name plus
     * ".fileprovider".
     */
    private Uri getTempImageUri() {
        File file = new File("/sdcard/Android/data/com.meizu.assistant/files" + File.separator + "temp_reader.png");
        Uri result = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        return result;
    }

    private void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
            imageDialog = null;
        }
    }

    /**
     * Downloads aren't handled here: the url is handed as a VIEW intent to any BROWSABLE activity.
     */
    private final class ReaderDownloadListener implements DownloadListener {
        private ReaderDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String contentDisposition, String userAgent, String mimetype, long contentLength) {
            Log.d(TAG, "onDownloadStart : " + url + ",mimetype: " + mimetype + ",contentLength: " + contentLength);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(268435456);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            ReaderModeActivity.this.startActivity(intent);
        }
    }


    /**
     * Called only with true, from onCreate when the device is offline at launch.
     */
    private void setRetryVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(retryClickListener);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(null);
        }
    }

    /**
     * Takes 0 for the web page look or a reader background color resource. 0 picks the _dark
     * toolbar drawables, dark status bar icons and a white bar color. reader_bg_4 switches to the
     * _light toolbar drawables, light status icons and dark menu icons. Any other theme color
     * keeps dark icons and uses the black read icon. Only the 0 case sets the bar color; reader
     * themes get theirs from animateReadMode and the settings dialog.
     */
    private void applyPageTheme(int color) {
        if (color==0){
            setToolbarDark(true);
            setMenuIcon(readItem, R.drawable.ic_advance_reading_normal);
            setMenuIcon(jumpAppItem, R.drawable.bookmark_open_app_normal);
            setLightStatusBar(true);
            setStatusBarColor(R.color.white);
        }else if (color == R.color.reader_bg_4) {
            setToolbarDark(false);
            setLightStatusBar(false);
            setMenuIcon(readItem, R.drawable.ic_advance_reading_normal_dark);
            setMenuIcon(jumpAppItem, R.drawable.bookmark_open_app_dark);
        } else {
            setToolbarDark(true);
            setLightStatusBar(true);
            setMenuIcon(readItem, R.drawable.ic_advance_reading_black);
            setMenuIcon(jumpAppItem, R.drawable.bookmark_open_app_normal);
        }
    }

    /**
     * true selects the _dark back and overflow drawables, false the _light ones.
     */
    private void setToolbarDark(boolean dark) {
        int backLight = dark ? R.drawable.mz_titlebar_ic_back_dark : R.drawable.mz_titlebar_ic_back_light;
        int menuLight = dark ? R.drawable.mz_titlebar_ic_more_dark : R.drawable.mz_titlebar_ic_more_light;
        toolbar.setNavigationIcon(backLight);
        toolbar.setOverflowIcon(getResources().getDrawable(menuLight));
    }

    /**
     * Resolves the color resource and applies it through NavigationBarUtil.setNavigationBarColor.
     */
    private void setStatusBarColor(int color) {
        NavigationBarUtil.setNavigationBarColor(getWindow(), getResources().getColor(color));
    }

    /**
     * true requests dark status bar icons, for a light background.
     */
    protected void setLightStatusBar(boolean isLight) {
        StatusBarUtils.setWindowDarkStatusBarIcon(getWindow(), isLight);
    }

    private void setMenuIcon(MenuItem item, int res) {
        if (item != null) {
            item.setIcon(res);
        }
    }

    /**
     * Called only with isReader true, from onReadModeChanged. The recycler's height grows from 0
     * to its current height over 350 ms while the reader background fades in and the toolbar fades
     * from 0 to 1. At the end the theme's bar color is set and isAnimating is cleared so toggles
     * work again. The exit branch shrinks the height to 0, hides the reader, then restores the
     * height.
     */
    private void animateReadMode(boolean isReader, boolean animate) {
        this.isAnimating = true;
        if (isReader) {
            readerContainer.setVisibility(View.VISIBLE);
            webViewContainer.setVisibility(View.GONE);
        }
        // Read before the height animation changes it; if the recycler hasn't been laid out yet,
        // this is 0 and the height animation runs from 0 to 0.
        final int height = recyclerView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(isReader ? 0 : height, isReader ? height : 0);
        animator.setDuration(350);
        animator.setInterpolator(new PathInterpolator(.35f, .69f, .2f, 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                recyclerView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isReader) {
                    readerContainer.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                    lp.height = height;
                    recyclerView.setLayoutParams(lp);
                }else {
                    setStatusBarColor(readerBgColors[themeIndex]);
                }
                isAnimating = false;
            }
        });
        animator.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(readerBg, "alpha", isReader ? 0 : 1, isReader ? 1 : 0);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(350);
        alpha.start();

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(toolbar, "alpha", 0, 1);
        alpha1.setInterpolator(new LinearInterpolator());
        alpha1.setDuration(350);
        alpha1.start();
    }


    /**
     * Adds up the characters of the title and paragraph items (images don't count) and inserts a
     * description at index 1, just after the title, using the count and count/400+1. For example,
     * 1000 characters give 1000 and 3. A null or empty list is returned unchanged.
     */
    private List<ReaderItem> insertDescItem(List<ReaderItem> readerItems) {
        if (readerItems == null || readerItems.size() == 0) {
            return readerItems;
        }

        int textTotalCount = 0;
        for (ReaderItem item : readerItems) {
            if ("title".equals(item.type) || "p".equals(item.type)) {
                textTotalCount += item.content.length();
            }
        }

        String desc = getResources().getString(R.string.reader_desc, String.valueOf(textTotalCount), String.valueOf(textTotalCount / 400 + 1));
        readerItems.add(1, new ReaderItem("desc", desc, null));
        return readerItems;
    }

    /**
     * Does nothing before the menu exists.
     */
    private void showJumpAppMenu(boolean show) {
        Log.i(TAG, "showJumpAppMenu show:" + show);
        if (jumpAppItem != null) {
            jumpAppItem.setVisible(show);
        }
    }

}

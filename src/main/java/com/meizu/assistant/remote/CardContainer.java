/*
 * Hosts a scrolling page of remotely supplied cards. A bridge connection pushes RemoteViews, order
 * scores, menus and configuration in through the NativeCallback methods, and the class keeps them
 * in a provider-keyed map while routing small cards to a RecyclerView adapter and other kinds to a
 * head strip, a guide overlay or a pull-down area. Each card is walked through create, start and
 * resume and back through pause, stop and destroy, driven by adapter binding and by
 * onCardPageEnter and onCardPageLeave. Two main-looper handlers delay work: one turns card resume
 * and pause into exposure reports, the other runs list-animation, window-style, click and report
 * tasks by message code. A news card can switch the page into a full-screen mode that animates
 * overlay views, changes clipping and margins, and rewrites the host window's bar style. onCreate
 * must run before the other lifecycle methods, and constructing a new instance pauses and destroys
 * any earlier instance that is still reachable.
 */
package com.meizu.assistant.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.graphics.drawable.ArgbEvaluator;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.remote.callback.BooleanCallback;
import com.meizu.assistant.remote.util.AppVersionUtil;
import com.meizu.assistant.remote.util.CardVisibilityTracker;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.remote.util.DeviceUtil;
import com.meizu.assistant.remote.util.InputMethodUtils;
import com.meizu.assistant.remote.util.NavigationBarUtil;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.remote.util.StatusBarUtils;
import com.meizu.assistant.remote.util.WindowManagerUtil;
import com.meizu.assistant.remote.view.MiniAppHeadLayout;
import com.meizu.assistant.remote.view.MiniAppPullLayout;
import com.meizu.flyme.sdk.SdkContextHelper;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives card commands through NativeCallback, handles taps on the two news buttons and receives
 * visibility events from the exposure tracker. Every callback touches views, so calls are expected
 * on the main thread; clearAllCards logs an error with a stack trace when it is reached from
 * another looper.
 */
public class CardContainer implements View.OnClickListener, NativeCallback, CardVisibilityTracker.VisibilityListener {
    private static final String TAG = "CardContainer";

    /**
     * When true, layouts are inflated from mCurrentContext, the wrapped context takes its class
     * loader from the native context, and updateWindowStyle uses the saved-style path; when false,
     * the host context is used instead.
     */
    private final boolean mIncludeCode;
    /**
     * Set by onDestroy and cleared near the end of onCreate; updateListAnimation checks it so a
     * delayed list-animation message that arrives after destruction changes nothing.
     */
    private boolean mDestroyed = false;
    private final NativeBridgeConnection mNativeBridge;

    /**
     * Carries delayed exposure and hide messages keyed by card id; see scheduleCardExpose and
     * scheduleCardPause.
     */
    private final CardContainerHandler mHandler;
    /**
     * Runs the page-level delayed tasks listed in MainHandler; several are debounced by removing a
     * pending message of the same code before posting.
     */
    private final MainHandler mUiHandler;
    private final Context mHostContext;
    /**
     * Context of the package that owns the card resources; createCurrentContext compares its
     * package name with the host's to decide whether to wrap it.
     */
    private final Context mNativeContext;
    private View mRootView;
    private final Map<String, List<CardInfo>> mCardsByProvider = new ArrayMap<>();//记录所有卡片Info,其中包括不在RecyclerView中的卡片。key是cardProvider
    /**
     * Filled by setConfig from a Bundle. Its sizes, resource ids and intents drive outlines,
     * margins, the news title bar and the report intents, so those features depend on setConfig
     * having been called.
     */
    private final CardState mConfig = new CardState();//存储了卡片可配置的属性
    /**
     * Parent handed to every card's createView and rebuildView.
     */
    private CardGroupView mGroupView;
    private CardRecyclerView mRecyclerView;
    private LinearLayout mHeadLayout;//头部卡片
    private FrameLayout mGuideLayout;//引导卡片
    private LinearLayout mAssistantContent;
    private MiniAppPullLayout mPullLayout;//下拉小应用所在的控件
    private MiniAppHeadLayout mQuickAppLayout;//下拉小应用卡片控件

    private CardItemAnimator mItemAnimator;
    /**
     * Read from a system setting in initEnvironment, where a stored 0 means the guide was never
     * shown, and cleared by showFlyme6Guide together with writing 1 to that setting.
     */
    private boolean mNeedShowGuide = true; //是否需要显示flyme6浮层
    private CardAdapter mCardAdapter;
    /**
     * True while item 0 is completely visible; recomputed on every scroll and sent to the bridge
     * as atTop in the page-enter bundle.
     */
    private boolean mScrollTop = true;
    /**
     * Value requested by the bridge through setListViewAnimationEnable; the item animator is
     * enabled only when updateListAnimation's timing checks pass as well.
     */
    private boolean mAnimationEnable = false;//控制RecyclerView卡片动画
    /**
     * Registered on the host context at most once in onCreate and unregistered in onDestroy; it
     * rebuilds mCurrentContext when keep-dpi becomes required.
     */
    private ConfigurationCallbacks mComponentCallbacks;//监听Dpi的变化
    /**
     * Typed as Object: dismissKeyguard2 calls it directly when it implements
     * CardBridge.SystemUICallback, and otherwise through reflection using the interface loaded by
     * the host class loader.
     */
    private Object mSystemUICallback;
    private boolean mKeyguardShowing;
    /**
     * Weak reference to the most recently constructed instance; cleanLastInstance uses it to shut
     * down a predecessor, and onDestroy clears it.
     */
    private static WeakReference<CardContainer> sLastInstance;

    /**
     * The running full-screen transition; animateNewsFullScreen cancels it before starting the
     * opposite one.
     */
    private AnimatorSet mPageAnimator; //资讯全屏切换动画
    private ViewGroup mNewsTitleLayout;//资讯全屏title
    private TextView mNewsTitleView;
    private View mNewsTitleDivider;
    private LinearLayout mNewsFlowButton;
    private FrameLayout mRefreshLayout;
    private ImageView mRefreshIcon;
    private FrameLayout mBackTopLayout;
    private ImageView mBackTopIcon;

    private TimeInterpolator mPageInterpolator; //插值器

    /**
     * Host window bar style captured by saveWindowStyle; on the mIncludeCode path
     * updateWindowStyle passes these four values to the bar utilities together with the
     * full-screen flag.
     */
    private int mStatusBarColor;//WindowStyle相关
    private boolean mLightStatusBar;
    private boolean mLightNaviBar;
    private boolean mDarkIconColor;

    /**
     * Switches the RecyclerView clip between a rounded card rectangle and the background's
     * outline; toggled by applyFullScreenLayout.
     */
    private CardOutlineProvider mOutlineProvider;//设置Outline
    /**
     * Used to inflate layouts and to resolve news-bar strings and drawables; rebuilt by
     * createCurrentContext when the keep-dpi state changes or the remote side rebinds.
     */
    private Context mCurrentContext;//当前的Context
    /**
     * Set only when createCurrentContext actually built a keep-dpi context; it lets that method
     * reuse the context and stops ConfigurationCallbacks from rebuilding it again.
     */
    private boolean mKeepDpi = false;

    /**
     * Last size requested through setListViewCacheSize; clearAllCards restores it after flushing
     * the cache by setting the size to 0.
     */
    private int mListViewCacheSize = 0;
    /**
     * Set by the bridge; while true, onResume skips the quick-app return transition.
     */
    private boolean mRecentTaskResume;//是否从最近任务返回

    private WallpaperChangeReceiver mWallpaperReceiver;
    /**
     * Mirrors the RecyclerView's full-screen state as reported by NewsCardListener; it chooses the
     * window style and the quick-app return animation and is reported to the bridge on resume and
     * page entry.
     */
    private boolean mNewsFullScreen;//资讯卡片是否处于全屏
    /**
     * Guards onCardPageEnter and onCardPageLeave against repeated calls and gates card resuming on
     * bind, exposure checks and list-animation enablement.
     */
    private boolean mInCardPage = false;//是否处于卡片页
    /**
     * Uptime of the last refresh tap, updated even for taps that are ignored; see
     * isRapidRefreshClick.
     */
    private long mLastRefreshClickTime;
    private long mLastBackTopClickTime;
    /**
     * elapsedRealtime of the last onCardPageEnter; while it is still 0, updateListAnimation keeps
     * animations off and checkScrollTrigger's 1500 ms entry window never applies.
     */
    private long mInPageTime;//进入卡片页的时间
    /**
     * elapsedRealtime of the latest addOrUpdateCards batch; list animation stays off until a batch
     * has arrived and 600 ms have passed since the newest one.
     */
    private long mReceiveManyCardTime;
    /**
     * Wall-clock time of the last scroll report, compared with System.currentTimeMillis rather
     * than the elapsedRealtime used by the other timestamps here.
     */
    private long mLastCheckTime;//上次发送滚动上报的时间
    private long mReadyShowCardTime;
    /**
     * Wall-clock time of onCreate; isJustResumed treats a resume within 200 ms of it as part of
     * start-up.
     */
    private long mCreateTime;//创建时间
    /**
     * True when the system build property read in initEnvironment is empty; with mIncludeCode it
     * allows the guide dialog.
     */
    private boolean mIsFlyme6;
    private int mScreenWidth;
    private CardVisibilityTracker mExposureHelper;//卡片曝光辅助类

    /**
     * Static so it is seen by whichever instance resumes next; onResume reads it to decide on the
     * quick-app return transition and then resets it to false.
     */
    public static boolean sInStartApp;
    /**
     * Static flag that stops resetMiniAppPull from snapping the pull layout back; onResume resets
     * it.
     */
    public static boolean sIsClickQuickApp;

    /**
     * Reflective handle to dismissKeyguard, looked up once through a host class loader and then
     * shared by all instances.
     */
    private static Method sDismissKeyguardMethod;


    /**
     * Only prepares contexts, the bridge connection and handlers; views, receivers and callbacks
     * are set up later in onCreate.
     */
    public CardContainer(Context nativeContext,
                         Context hostContext,
                         boolean includeCode) {
        mNativeBridge = new NativeBridgeConnection(hostContext, nativeContext);
        mIncludeCode = includeCode;
        mHostContext = hostContext;
        // Pauses and destroys an earlier instance still referenced; that instance's onDestroy
        // clears sLastInstance before this call points it at the new instance.
        cleanLastInstance();//如果上次的没有onDestroy
        mNativeContext = nativeContext;
        // Applies the base style to the native context's theme before createCurrentContext may
        // build on that same context.
        applyBaseStyle(mNativeContext);
        // mCurrentContext is still null here, so createCurrentContext builds a context rather than
        // reusing one.
        mCurrentContext = createCurrentContext();
        // Both handlers hold this instance through a WeakReference, so queued messages do not keep
        // it alive.
        mHandler = new CardContainerHandler(Looper.getMainLooper(), this);
        mUiHandler = new MainHandler(Looper.getMainLooper(), this);
    }

    private void cleanLastInstance() {
        // A null reference means no instance has been constructed since the last onDestroy, so
        // there is nothing to shut down.
        if (sLastInstance == null) {
            //第一次显示
            sLastInstance = new WeakReference<>(this);
        } else {
            //显示下次进入时
            Log.i(TAG, "cleanLastActivityIfNeed");
            CardContainer lastInstance = sLastInstance.get();
            if (lastInstance != null) {
                lastInstance.onPause();
                lastInstance.onDestroy();
            }
            sLastInstance = new WeakReference<>(this);
        }
    }

    public void onCreate() {
        Log.d(TAG, "onCreate()");
        mCreateTime = System.currentTimeMillis();
        // The prepared mCurrentContext is used only when code is included; otherwise host
        // resources and classes inflate the layout.
        Context context = mIncludeCode ? mCurrentContext : mHostContext;
        //将Layout填充成View对象
        try {
            mRootView = View.inflate(context, R.layout.activity_card, null);
        } catch (Exception e) {
            Log.e(TAG, "inflate exception:" + e.getMessage());
        }

        // When inflation threw or returned null, onCreate stops here and sets up no views, bridge,
        // tracker or receiver.
        if (mRootView == null) {
            Log.e(TAG, "Can't inflate assistant view, nativeContext = " + mNativeContext);
            return;
        }

        // Symmetric cubic easing shared by both full-screen transitions through mPageInterpolator.
        mPageInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        // Every view is looked up through RootLinearLayout.findViewRecursive, so the inflated root
        // must be a RootLinearLayout.
        mRecyclerView = (CardRecyclerView) ((RootLinearLayout) mRootView).findViewRecursive(R.id.recycler);
        assert mRecyclerView != null;
        mRecyclerView.setCardContainer(this);//反向索引，方便快捷回调
        mRecyclerView.setSelector(new ColorDrawable(Color.TRANSPARENT));//取消RecyclerView列表选中中背景颜色变化
        // The pool discards every holder handed to it, so a view built for one card is never
        // rebound to a different card.
        mRecyclerView.setRecycledViewPool(new NoRecycleViewPool());//避免卡片复用
        // 0 until the bridge calls setListViewCacheSize.
        mRecyclerView.setItemViewCacheSize(mListViewCacheSize);

        mItemAnimator = new CardItemAnimator(this, mRecyclerView);
        // Item animations start disabled; updateListAnimation turns them on only after page entry
        // and the card batches have settled.
        mItemAnimator.setAnimationsEnabled(false);
        mRecyclerView.setItemAnimator(mItemAnimator);

        mRecyclerView.setNestedScrollingEnabled(false);
        // On each scroll: refresh the at-top flag, let the RecyclerView recompute its full-screen
        // state (which can fire onFullScreenChanged), throttle the scroll report, and recheck
        // which cards are visible.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateScrollTopState();
                mRecyclerView.updateFullScreenState();
                checkScrollTrigger();
                // 在滑动时更新卡片展示状态
                updateExposure();
            }
        });

        mCardAdapter = new CardAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mCardAdapter);
        mRecyclerView.addStateListener(new CardRecyclerView.NewsCardListener() {
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                // Only real changes act, so repeated reports of the same state neither restart the
                // animation nor send another full-screen report.
                if (fullScreen != mNewsFullScreen) {
                    mNewsFullScreen = fullScreen;
                    animateNewsFullScreen(fullScreen);
                    if (fullScreen) {
                        scheduleNewsFullScreen();
                    }
                }
            }

            @Override
            public void onTitleDivShown(boolean shown) {
                setNewsTitleVisible(shown);
            }
        });

        mGroupView = new CardGroupView(mNativeContext);
        mGroupView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        mHeadLayout = (LinearLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.headLayout);
        assert mHeadLayout != null;
        mHeadLayout.setVisibility(View.VISIBLE);

        mPullLayout = (MiniAppPullLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.overScrollLayout);
        assert mPullLayout != null;
        // Every state the pull layout reports, whatever the boolean, posts a debounced mini-app
        // exposure report.
        mPullLayout.setPullListener(new BooleanCallback() {
            @Override
            public void onStateChanged(boolean state) {
                Log.d(TAG, "onMiniAppCardExposed");
                postMiniAppCardExposed();
            }
        });

        mQuickAppLayout = (MiniAppHeadLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.quick_app_layout);
        assert mQuickAppLayout != null;

        mGuideLayout = (FrameLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.guideLayout);
        assert mGuideLayout != null;

        mAssistantContent = (LinearLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_view_content);
        assert mAssistantContent != null;
        mAssistantContent.setVisibility(View.VISIBLE);

        initNewsTitleViews();

        mOutlineProvider = new CardOutlineProvider();
        mRecyclerView.setOutlineProvider(mOutlineProvider);
        // Without clip-to-outline the outline would only shape the shadow; the rounded or
        // background-shaped clipping of CardOutlineProvider depends on this flag.
        mRecyclerView.setClipToOutline(true); // 切记，一定要设为true

        // The bridge is created after every view referenced by the NativeCallback methods has been
        // found.
        mNativeBridge.create(this);
        mDestroyed = false;

        // The tracker watches mRecyclerView and reports through this object's VisibilityListener
        // methods, onMiguCardViewVisible and onNewsCardVisible.
        mExposureHelper = new CardVisibilityTracker(mRecyclerView, this);
        // The null check keeps a repeated onCreate from registering a second callback object.
        if (mComponentCallbacks == null) {
            mComponentCallbacks = new ConfigurationCallbacks();
            mHostContext.registerComponentCallbacks(mComponentCallbacks);
        }

        registerWallpaperReceiver();

        initEnvironment();
    }

    private void initEnvironment() {
        // Captures the host window's bar style before this class changes it.
        saveWindowStyle();

        AppVersionUtil.getLauncherVersionCode(getHostContext());

        // Reads a system build property; an unset or empty value makes this flag true.
        mIsFlyme6 = TextUtils.isEmpty(SystemProperties.get("ro.build.flyme.version"));
        mScreenWidth = ScreenUtils.getScreenWidth(mHostContext);
        Log.d(TAG, "isFlyme6:" + mIsFlyme6 + ",mScreenWidth:" + mScreenWidth);
        // A missing setting reads as 0, which means the guide still needs to be shown.
        mNeedShowGuide = Settings.System.getInt(mHostContext.getContentResolver(), "mz_assistant_flyme6_guide_dialog_shown", 0) == 0;
        Log.i(TAG, "mNeedShowFlyme6GuideDialog:" + mNeedShowGuide);
    }

    /**
     * The title layout starts GONE and its divider INVISIBLE until the full-screen animation
     * reveals them; both button frames send their taps to onClick.
     */
    private void initNewsTitleViews() {
        mNewsTitleLayout = (ViewGroup) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_title_layout);
        assert mNewsTitleLayout != null;
        mNewsTitleLayout.setVisibility(View.GONE);

        mNewsTitleView = (TextView) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_title);
        assert mNewsTitleView != null;

        mNewsTitleDivider = ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_title_div);
        assert mNewsTitleDivider != null;
        mNewsTitleDivider.setVisibility(View.INVISIBLE);

        mNewsFlowButton = (LinearLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_flow_btn);
        assert mNewsFlowButton != null;

        mRefreshLayout = (FrameLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_flow_btn_refresh_ll);
        assert mRefreshLayout != null;

        mRefreshLayout.setOnClickListener(this);

        mRefreshIcon = (ImageView) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_flow_btn_refresh);
        assert mRefreshIcon != null;

        mBackTopLayout = (FrameLayout) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_flow_btn_back_top_ll);
        assert mBackTopLayout != null;

        mBackTopIcon = (ImageView) ((RootLinearLayout) mRootView).findViewRecursive(R.id.assistant_news_flow_btn_back_top);
        assert mBackTopIcon != null;

        mBackTopLayout.setOnClickListener(this);
    }

    //刷新资讯旋转动画
    private void rotateRefreshIcon() {
        // One full turn from 0 to 360 degrees over 500 ms with acceleration; a new animator is
        // created on every accepted tap.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0.0F, 360.0F);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }

    public final boolean isIncludeCode() {
        return mIncludeCode;
    }

    Context getNativeContext() {
        return mNativeContext;
    }

    Context getHostContext() {
        return mHostContext;
    }

    Context getCurrentContext() {
        return mCurrentContext;
    }

    CardState getConfig() {
        return mConfig;
    }

    public View getView() {
        return mRootView;
    }

    @Override
    public void onClick(View view) {
        // Buttons are recognised by identity; a tap within 500 ms of the previous tap on the same
        // button is dropped.
        if (view == mRefreshLayout) {
            if (isRapidRefreshClick()) {
                return;
            }
            onRefreshClick();
        } else if (view == mBackTopLayout) {
            if (isRapidBackTopClick()) {
                return;
            }
            onBackTopButtonClick(true);
        }
    }

    /**
     * The icon spins locally while the bridge is told about the refresh; nothing waits for a
     * reply.
     */
    private void onRefreshClick() {
        rotateRefreshIcon();
        mNativeBridge.onNewsRefreshBtnClick();
    }

    public void onResume() {
        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);
        mRootView.getLocationInWindow(location);

        Log.d(TAG, "checkInNegativeScreen:" + location[0] + "," + location[1]);
        //is Visible in Negative Screen
        boolean screenVisible = location[0] >= 0 && location[1] >= 0 && mIncludeCode;
        // Example: with mScreenWidth 1080 and the root at x = -1080, screenVisible is false and
        // inFirstScreen is true, so the guide check below runs.
        boolean inFirstScreen = (Math.abs(location[0]) >= mScreenWidth) && mIncludeCode;
        Log.d(TAG, "onResume():" + screenVisible + ",isBackFromRecentTask:" + mRecentTaskResume + ",inStartApp:" + sInStartApp + ",isInFirstScreen:" + inFirstScreen);
        // overridePendingTransition(0, 0) turns off the host activity's transition; a quick-app
        // return animation replaces it only when returning from a started app and not from recent
        // tasks.
        if (screenVisible && mIncludeCode) {
            if (mHostContext instanceof Activity){
                ((Activity) mHostContext).overridePendingTransition(0,0);
            }
            //设置返回时的转场动画
            if (sInStartApp && !mRecentTaskResume) {
                // Chooses the enter animation by the current full-screen state; see openQuickApp.
                openQuickApp();
            }
        }
        //消费掉了小应用的两个状态
        sInStartApp = false;
        // Both static flags are cleared on every resume, so they describe only the launch that
        // preceded this resume.
        sIsClickQuickApp = false;

        // When the page is not visible, the window style belongs to the host, so it is captured
        // before updateWindowStyle applies it again.
        if (!screenVisible) {
            saveWindowStyle();
        }

        // A visible resume without a preceding page enter, and more than 200 ms after onCreate,
        // enters the page here; onCardPageEnter already updates the window style, which is why the
        // later update is skipped.
        boolean jumpToNextPage = false;
        //若尚未进入卡片页，则补调onCardPageEnter
        if (!mInCardPage && screenVisible && !isJustResumed()) {
            Log.w(TAG, "invoke onResume without onCardPageEnter");
            onCardPageEnter();
            jumpToNextPage = true;
        }

        //onCardPageEnter中已经做了updateWindowStyle
        if (!jumpToNextPage) {
            // Runs only when this resume did not enter the page, so the window style is written
            // exactly once per resume.
            updateWindowStyle();
        }

        // Tells the bridge whether the page is on screen and whether the news card is full screen.
        mNativeBridge.resume(screenVisible, mNewsFullScreen);
        if (inFirstScreen) {
            maybeShowFlyme6Guide();
        }
        Log.d(TAG, "visibility:" + mRootView.getVisibility() + "," + mRootView.isShown());
    }

    /**
     * If the page was still entered, leaving it here pauses cards and clears pending messages
     * before the bridge itself is paused.
     */
    public void onPause() {
        Log.d(TAG, "onPause()");
        if (mInCardPage) {
            Log.w(TAG, "invoke onPause without onCardPageLeave");
            onCardPageLeave();
        }
        mNativeBridge.pause();
    }

    public void onDestroy() {
        mDestroyed = true;
        Log.d(TAG, "onDestroy()");
        // Unregisters before the fields are reset, so no configuration change can rebuild
        // mCurrentContext during teardown.
        if (mComponentCallbacks != null) {
            mHostContext.unregisterComponentCallbacks(mComponentCallbacks);
            mComponentCallbacks = null;
        }
        // Cleared so a later constructor does not try to pause and destroy this instance again.
        sLastInstance = null;

        // Cards are paused, stopped and destroyed while the bridge is still connected; the bridge
        // is destroyed afterwards.
        clearAllCards();
        RemoteUriImageView.clearCache();

        mNativeBridge.destroy();

        unregisterWallpaperReceiver();

        // InputMethodUtils.fixLeak is applied to the host context as the last teardown step.
        InputMethodUtils.fixLeak(mHostContext);
    }

    /**
     * Called when the remote side died: every card is removed, while views, handlers and the
     * bridge stay in place.
     */
    void onAppDied2() {
        Log.d(TAG, "onAppDied()");
        clearAllCards();
    }

    /**
     * After a rebind all old cards are dropped and the current context is rebuilt, or reused when
     * the keep-dpi state is unchanged.
     */
    void onAppBind2() {
        Log.d(TAG, "onAppBind()");
        clearAllCards();
        mCurrentContext = createCurrentContext();

    }

    // 表示当前已经展示在屏幕中
    public void onCardPageEnter() {
        // Repeated calls are ignored, so each enter is paired with one onCardPageLeave.
        if (mInCardPage) {
            Log.w(TAG, "onCardPageEnter has been invoked");
            return;
        }
        Log.d(TAG, "onCardPageEnter");
        // Set first, because bindCardView and updateExposure consult it during the steps that
        // follow.
        mInCardPage = true;
        updateWindowStyle();
        mInPageTime = SystemClock.elapsedRealtime();
        // Resumes every started card of every provider, which queues each non hot-news card's
        // exposure report 2 seconds later.
        for (String clsName : mCardsByProvider.keySet()) {
            exposeProviderCards(clsName);
        }
        // The bridge gets the at-top and full-screen state; then the list-animation check is
        // scheduled 610 ms out and visibility is checked at once.
        mNativeBridge.enter(buildEnterBundle());
        scheduleCardsUpdate();
        updateExposure();
    }

    /**
     * Example: at the top and not full screen, CardPageState is saved with atTop true and
     * newsFullScreen false into a new Bundle.
     */
    private Bundle buildEnterBundle() {
        CardPageState cardPageState = new CardPageState();
        cardPageState.atTop = mScrollTop;
        cardPageState.newsFullScreen = mNewsFullScreen;

        Bundle cardPageBundle = new Bundle();
        cardPageState.saveToBundle(cardPageBundle);

        return cardPageBundle;
    }

    // 表示当前已经从屏幕中滑走
    public void onCardPageLeave() {
        // Repeated calls are ignored, matching the guard in onCardPageEnter.
        if (!mInCardPage) {
            Log.w(TAG, "onCardPageLeave has been invoked");
            return;
        }

        Log.d(TAG, "onCardPageLeave");
        mInCardPage = false;
        // List animation stops and the tracker is reset so exposure counting restarts on the next
        // entry.
        stopListAnimation();
        mExposureHelper.reset();
        // Both handlers are emptied before cards are paused: exposures not yet sent are dropped,
        // while the hide messages that pauseCard posts afterwards still arrive 1 second later.
        mUiHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        for (String clsName : mCardsByProvider.keySet()) {
            pauseProviderCards(clsName);
        }
        mNativeBridge.leave();
        // Posted after the handlers were emptied, so this mini-app check survives.
        scheduleMiniAppCheck();
        updateWindowStyle();
    }

    /**
     * Records when cards became showable (only logged later) and makes the root visible.
     */
    public void onReadyToShowCard() {
        Log.d(TAG, "onReadyToShowCard");
        mReadyShowCardTime = SystemClock.elapsedRealtime();
        mRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards exposure state to the bridge. Showing a card is forwarded only when the card still
     * exists and hasAnimation is true; hiding is always forwarded, even for a card already
     * removed.
     */
    private void setCardVisible(String cardProvider, int cardId, boolean isVisible) {
        if (isVisible) {
            // 展示时预处理，隐藏时不反向操作
            CardInfo entry = findCard(cardProvider, cardId);
            if (entry == null) return;
            if (entry.card == null) return;
            if (!entry.card.hasAnimation()) return;
        }

        mNativeBridge.exposeCard(cardId, isVisible);
    }

    private void clearAllCards() {
        // Only logs off the main thread; the clearing still runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 清除Card时需要小心线程冲突问题
            Log.e(TAG, "clearAllCards not on ui thread. looper = " + Looper.myLooper(), new Throwable());
        }

        Log.d(TAG, "clearAllCards");
        // Empties the head, guide and mini-app containers first, then the adapter.
        removeHeadViews();
        removeGuideView();
        removeMiniAppCards();

        mCardAdapter.setCards((List<CardInfo>) null);
        // Setting the cache size to 0 drops cached item views; the requested size is restored
        // afterwards.
        mRecyclerView.setItemViewCacheSize(0);
        if (mListViewCacheSize != 0) {
            mRecyclerView.setItemViewCacheSize(mListViewCacheSize);
        }

        // Pending exposure messages are dropped, but pauseCard in destroyProviderCards posts new
        // hide messages, so hide reports still reach the bridge 1 second later.
        mHandler.removeCallbacksAndMessages(null);

        // Each provider's cards are paused, stopped and destroyed before the map is cleared.
        for (String clsName : mCardsByProvider.keySet()) {
            destroyProviderCards(clsName);
        }
        mCardsByProvider.clear();
    }

    /**
     * 创建一个KeepDpi的Context。
     *
     * @param baseContext 基于此Context来创建
     * @return keep dpi context.
     */
    private Context createKeepDpiContext(Context baseContext) {
        // Times the SdkContextHelper call only for the log line.
        long start = SystemClock.elapsedRealtime();
        Context context = SdkContextHelper.createDpiContext(baseContext, true, true);
        long end = SystemClock.elapsedRealtime();
        Log.i(TAG, "create KeepDpiContext time = " + (end - start));
        return context;
    }

    /**
     * 创建getCurrentContext()的Context
     *
     * @return 创建的context
     */
    private Context createCurrentContext() {
        // Example: first call with keep-dpi false builds a context; a later call with keep-dpi
        // still false and mKeepDpi false returns the same context.
        final boolean shouldKeepDpi = DensityUtils.shouldKeepDpi(mHostContext);
        if (mCurrentContext != null && shouldKeepDpi == mKeepDpi) {
            // DPI状态未变化时复用已有的Context
            return mCurrentContext;
        }

        Context currentContext;
        // When host and native contexts share a package, the host context is used directly, or its
        // keep-dpi variant.
        if (mHostContext.getPackageName().equals(mNativeContext.getPackageName())) {
            // 在应用进程中作为Card使用
            currentContext = mHostContext;
            if (shouldKeepDpi) {
                currentContext = createKeepDpiContext(currentContext);
                mKeepDpi = true;
            }
        } else {
            // 在其他应用进程中作为Card使用
            Context sourceContext = mNativeContext;
            // In another package the keep-dpi variant is built from the native context, and the
            // base style is applied to that source before wrapping.
            if (shouldKeepDpi) {
                sourceContext = createKeepDpiContext(sourceContext);
                mKeepDpi = true;
            }
            applyBaseStyle(sourceContext);
            // The wrapper takes resources, theme and package name from the native side, the
            // application context from the host, and the class loader from the native context only
            // when code is included.
            currentContext = new ContextWrapper(sourceContext) {

                @Override
                public Resources getResources() {
                    return getBaseContext().getResources();
                }

                @Override
                public Resources.Theme getTheme() {
                    return getBaseContext().getTheme();
                }

                @Override
                public String getPackageName() {
                    return getBaseContext().getPackageName();
                }

                @Override
                public Context getApplicationContext() {
                    return mHostContext.getApplicationContext();
                }

                @Override
                public ClassLoader getClassLoader() {
                    return (mIncludeCode ? mNativeContext : mHostContext).getClassLoader();
                }

            };
        }
        return currentContext;
    }

    private void applyBaseStyle(Context nativeContext) {
        // getIdentifier returns 0 when the package has no such style; applyStyle with force true
        // then overrides theme attributes already set.
        final int baseStyleId = nativeContext.getResources().getIdentifier("App.Base", "style", "com.meizu.assistant");
        if (baseStyleId != 0) {
            nativeContext.getTheme().applyStyle(baseStyleId, true);
        }
    }

    /**
     * 设置当前屏幕是否处于锁屏中。
     *
     * @param keyguardShowing 当前是否显示锁屏界面.
     */
    public void setKeyguardShowing(boolean keyguardShowing) {
        // Only stored here; read back through isKeyguardShowing.
        mKeyguardShowing = keyguardShowing;
    }

    public boolean isScrollEnd() {
        return isScrollAtEnd();
    }

    boolean isKeyguardShowing() {
        return mKeyguardShowing;
    }

    private boolean isInCardPage() {
        return mInCardPage;
    }

    //初始化完成
    public boolean isReady() {
        // Ready means the bridge is ready and at least one item view is a child of the list; head,
        // guide and mini-app cards do not count.
        return mNativeBridge.isReady() && mRecyclerView != null && mRecyclerView.getChildCount() > 0;
    }

    public void setSystemUICallback(Object systemUICallback) {
        mSystemUICallback = systemUICallback;
    }

    // 收起系统锁屏界面
    void dismissKeyguard2(boolean dismiss, Runnable runnable) {
        // Direct call when the object implements the interface as loaded here; a reflective call
        // when code is included and it does not; otherwise the runnable runs at once.
        if (mSystemUICallback instanceof CardBridge.SystemUICallback) {
            ((CardBridge.SystemUICallback) mSystemUICallback).dismissKeyguard(dismiss, runnable);
        } else if (mSystemUICallback != null && mIncludeCode) {
            try {
                // The lookup happens once and is cached statically; any reflection failure is
                // logged and the runnable is not run on that path.
                if (sDismissKeyguardMethod == null) {
                    Class<?> keyguardClass = Class.forName(CardBridge.SystemUICallback.class.getName(), true, mHostContext.getClassLoader());
                    sDismissKeyguardMethod = keyguardClass.getMethod("dismissKeyguard", boolean.class, Runnable.class);
                }
                if (sDismissKeyguardMethod != null) {
                    sDismissKeyguardMethod.invoke(mSystemUICallback, dismiss, runnable);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        } else {
            runnable.run();
        }
    }

    // 查找为卡片ID为cardId的卡片
    private CardInfo findCard(String cardProvider, int cardId) {
        // Linear search: null for an unknown provider, an empty list or no match; with duplicate
        // ids the first entry wins.
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList == null || cardList.size() <= 0) {
            return null;
        }
        for (CardInfo entry : cardList) {
            if (entry.card.getCardId() == cardId) {//卡片ID相等
                return entry;
            }
        }
        return null;
    }

    /**
     * A null info is ignored; this is the add-only path, so a card whose id already exists is left
     * unchanged.
     */
    @Override
    public void addCard(CardAidlInfo info) {
        if (info == null) {
            return;
        }
        addCardFromBundle(info.cardId, info.type, info.remoteViews, info.extras, info.weight, info.flags);
    }

    // 增加一张卡片
    private void addCardFromBundle(String cardProvider, int cardId, RemoteViews remoteViews, Bundle menuExtras, double cardWeight, int cardFlags) {
        addOrUpdateCard(cardProvider, cardId, remoteViews, PopupMenuParams.fromBundle(menuExtras), cardWeight, cardFlags, false);
    }

    @Override
    public void removeCard(String cardProvider, int cardId) {
        Log.d(TAG, "removeCard() id = " + cardId);
        // Unknown cards are logged and ignored; the provider's list stays in the map even when it
        // becomes empty.
        CardInfo entry = findCard(cardProvider, cardId);
        if (entry == null) {
            Log.e(TAG, "removeCard, card not found. provider = " + cardProvider + ", id = " + cardId);
            return;
        }
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList != null) {
            cardList.remove(entry);//从属于该Provider的卡片集合中删除
        }
        removeCardInternal(entry);
    }

    @Override
    public void removeProviderCards(String cardProvider) {
        Log.d(TAG, "removeProviderCards() cardProvider = " + cardProvider);
        // A null provider clears every card; otherwise the provider's entry is removed from the
        // map before its cards are torn down.
        if (cardProvider == null) {
            // Remove all cards
            clearAllCards();
        } else {
            List<CardInfo> cardInfoList = mCardsByProvider.remove(cardProvider);
            if (cardInfoList == null || cardInfoList.size() == 0) {
                return;
            }
            for (CardInfo entry : cardInfoList) {//该Provider不再属于任何卡片
                removeCardInternal(entry);
            }
        }
    }

    // 从Adapter中移除该卡片，并执行destroy等回调方法 CardInfo持有Card
    // removeCard and removeProviderCards will call this method.
    private void removeCardInternal(CardInfo entry) {
        // The card leaves its container by kind, then is paused, stopped and destroyed, each step
        // only if that lifecycle stage was reached. Removing a default card empties the whole head
        // layout.
        if (entry == null || entry.card == null) {
            Log.w(TAG, "removeCardReally return");
            return;
        }
        if (entry.card.isDefaultCard()) {
            removeHeadViews();
        } else if (entry.card.isWideCard()) {
            removeGuideView();
        } else if (entry.card.isCompactCard()) {
            removeMiniAppCards();
        } else {
            mCardAdapter.removeCard(entry);
        }

        if (entry.card.isResumed()) {
            pauseCard(entry);
        }
        if (entry.card.isStarted()) {
            detachCard(entry);
        }
        if (entry.card.isCreated()) {
            destroyCard(entry);
        }
    }

    // 更新指定卡片界面，可选择立即更新或延迟更新
    @Override
    public void updateCard(String cardProvider, int cardId, RemoteViews remoteViews, boolean isPartial, boolean deferUpdate) {
        // Unknown cards are logged and ignored.
        CardInfo cardInfo = findCard(cardProvider, cardId);
        if (cardInfo == null) {
            Log.e(TAG, "updateCard, card not found. provider = " + cardProvider + ", id = " + cardId);
            return;
        }

        // 先比较布局ID，判断是否需要切换整个视图
        final int oldId = cardInfo.remoteViews != null ? cardInfo.remoteViews.getLayoutId() : 0;
        // A missing RemoteViews counts as layout 0, so replacing null with null is not a layout
        // change.
        final int newId = remoteViews != null ? remoteViews.getLayoutId() : 0;
        final boolean replace = (oldId != newId);
        // Partial update: new actions are merged into the cached RemoteViews so a later rebuild
        // sees them, while only the partial actions are applied to a live view.
        if (isPartial && cardInfo.remoteViews != null) {//局部更新
            RemoteImageUtils.mergeRemoteViews(cardInfo.remoteViews, remoteViews);
            if (cardInfo.card.isCreated()) {
                if (deferUpdate) {//延迟更新
                    // flagOne defers the apply until the adapter next prepares or binds this
                    // card.
                    cardInfo.flagOne = true;
                    // Deferred: the flag is set and the adapter is notified, and the view is
                    // refreshed when the adapter prepares or binds the card.
                    mCardAdapter.setCardAt(cardId, cardInfo);
                } else {
                    cardInfo.card.updateView(remoteViews);
                    cardInfo.flagOne = false;
                    applyCardAnimator(cardInfo);
                }
            }
        } else {
            // An uncreated card just caches the RemoteViews, which createView uses later.
            if (!cardInfo.card.isCreated()) {
                // 卡片还未创建，此时只能缓存RemoteViews
                cardInfo.remoteViews = remoteViews;
            } else {
                // Non-list cards are recached, flagged and passed to addNoRecyclerViewCard, which
                // applies the update through updateCardIfNeeded and attaches and resumes the card
                // again.
                if (!cardInfo.card.isSmallCard()) {
                    // 非RecyclerView中的卡片直接更新视图
                    cardInfo.remoteViews = remoteViews;
                    cardInfo.flagOne = true;
                    addNoRecyclerViewCard(cardInfo);
                } else if (replace) {
                    // layout id changed, 切换整个视图,缓存remoteviews
                    cardInfo.remoteViews = remoteViews;
                    // flagTwo makes prepareCard or bindCardView rebuild the view from the
                    // cached RemoteViews instead of applying it to the old layout.
                    cardInfo.flagTwo = true;
                    // Example: cached layout A and new layout B on a created list card,
                    // non-partial, take this branch and rebuild the whole view on the next prepare
                    // or bind.
                    mCardAdapter.replaceCardAt(cardId, cardInfo);
                } else if (deferUpdate) {//延迟更新
                    cardInfo.remoteViews = remoteViews;
                    cardInfo.flagOne = true;
                    mCardAdapter.setCardAt(cardId, cardInfo);
                } else {
                    // update可以有animator
                    cardInfo.remoteViews = remoteViews;
                    // Immediate update on the same layout, followed by a fresh animator hand-off.
                    cardInfo.card.updateView(remoteViews);
                    cardInfo.flagOne = false;
                    applyCardAnimator(cardInfo);
                }
            }
        }
    }

    @Override
    public void setCardMenu(String cardProvider, int cardId, Bundle menuBundle) {
        CardInfo cardInfo = findCard(cardProvider, cardId);
        if (cardInfo == null) {
            Log.e(TAG, "setCardMenu, card not found. provider = " + cardProvider + ", id = " + cardId);
            return;
        }

        // The menu is always stored; a created card gets it now, an uncreated one receives it
        // through createView.
        cardInfo.menu = PopupMenuParams.fromBundle(menuBundle);
        if (cardInfo.card.isCreated()) {
            cardInfo.card.bindData(cardInfo.menu);
        }
    }

    @Override
    public void setConfig(Bundle configBundle) {
        mConfig.restoreFromBundle(configBundle);
        Log.d(TAG, "setConfig");

        // 部分配置属性同时保存为CardState的静态值
        CardState.reserved1 = mConfig.cardTitleHeight;
        // Header heights are also copied into static CardState fields, so they are shared by all
        // instances.
        CardState.reserved2 = mConfig.cardHeadAreaHeight;
        CardState.reserved3 = mConfig.cardNewsTitleHeight;

        mRecyclerView.setHotNewsConfig(mConfig);
        // Bottom scrolling in the pull layout is enabled only while the news card is not opened.
        mPullLayout.setBottomScrollEnable(!mConfig.newsCardOpened);
        mQuickAppLayout.setConfig(mConfig);
        // The tracker gets the card bundle, the news-open flag and the news root id it uses for
        // visibility checks.
        mExposureHelper.configure(mConfig.miguCardBundle, mConfig.newsCardOpened, mConfig.newsCardRootLayoutId);
        applyNewsViewConfig(mConfig);

        // 配置变化时重新进行Outline
        if (mRecyclerView != null) {
            // Re-runs the outline provider, whose rounded rectangle depends on cardMarginLr and
            // cardRadius from this config.
            mRecyclerView.invalidateOutline();
        }
    }

    private void applyNewsViewConfig(CardState config) {
        // Strings and drawables come from getCurrentContext, so the ids in the config must belong
        // to that context's resources.
        mNewsTitleView.setText(getCurrentContext().getString(config.newsTitleStringId));
        Reporter.report(TAG, "setNewsFlowViewProperty FlowTitleHeight:" + config.cardNewsTitleHeight);
        ViewGroup.LayoutParams lp = mNewsTitleLayout.getLayoutParams();
        lp.height = config.cardNewsTitleHeight;
        mNewsTitleLayout.setLayoutParams(lp);

        // A single drawable instance becomes the background of both buttons, so the dark-mode tint
        // applied to it affects both.
        Drawable background = getCurrentContext().getDrawable(config.newsBtnBgDrawableId);
        if (DeviceUtil.isDarkMode(mHostContext)) {
            DeviceUtil.applyDrawableTint(mHostContext, background, true);
        }
        mRefreshLayout.setBackground(background);
        mBackTopLayout.setBackground(background);
        mRefreshIcon.setImageDrawable(getCurrentContext().getDrawable(config.newsBtnRefreshDrawableId));
        mBackTopIcon.setImageDrawable(getCurrentContext().getDrawable(config.newsBtnBackTopDrawableId));
    }

    @Override
    public void changeCardsOrder(String cardProvider, int[] cardIds, double[] cardScores) {
        // Null arrays or arrays of different lengths are ignored.
        if (cardIds == null || cardScores == null || cardIds.length != cardScores.length) {
            return;
        }

        // 重设置Item之间的顺序
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList == null || cardList.size() == 0) {
            return;
        }
        // Only this provider's cards get new scores, and only when a score actually differs.
        boolean changed = false;
        for (int i = 0; i < cardIds.length; ++i) {
            CardInfo entry = findCard(cardProvider, cardIds[i]);//找到该卡片，并且设置其Score
            if (entry != null && entry.score != cardScores[i]) {//Score有变化的话，更新记录和界面
                entry.score = cardScores[i];
                changed = true;
            }
        }

        // Unchanged scores skip the adapter rebuild entirely.
        if (!changed) {
            Log.d(TAG, "cardOrder no change, just return");
            return; // 如果分数没有变，则不重排序
        }

        // The adapter receives every list card from all providers, not only the changed provider;
        // non-list cards are left out.
        List<CardInfo> allCardList = new ArrayList<>(50);
        for (List<CardInfo> cardList2 : mCardsByProvider.values()) {
            if (cardList2 != null && cardList2.size() > 0) {
                for (CardInfo entry : cardList2) {
                    if (entry.card.isSmallCard()) {
                        allCardList.add(entry);//只收集RecyclerView中的卡片
                    }
                }
            }
        }
        // 重新排序
        mCardAdapter.setCards(allCardList);
    }

    @Override
    public void changeAllCardsOrder(int[] cardIds, double[] cardScores) {
        // Null arrays or arrays of different lengths are ignored.
        if (cardIds == null || cardScores == null || cardIds.length != cardScores.length) {
            return;
        }

        // 重设置Item之间的顺序
        boolean changed = false;
        for (List<CardInfo> cardList : mCardsByProvider.values()) {
            if (cardList != null && cardList.size() > 0) {
                for (CardInfo info : cardList) {
                    // Example: ids [5, 7] with scores [0.3, 0.9] give the card with id 7 a score
                    // of 0.9 in every provider; if an id occurs twice, its first score is used.
                    int idx = indexOfValue(cardIds, info.card.getCardId());//一个卡片Provider中可能包含了多个CardId
                    if (idx >= 0 && info.score != cardScores[idx]) {
                        info.score = cardScores[idx];
                        changed = true;
                    }
                }
            }
        }

        if (!changed) {
            return; // 如果分数没有变，则不重排序
        }

        // Rebuilt from list cards only, as in changeCardsOrder.
        List<CardInfo> allCardList = new ArrayList<>(50);
        for (List<CardInfo> cardList : mCardsByProvider.values()) {
            if (cardList != null && cardList.size() > 0) {
                for (CardInfo entry : cardList) {
                    if (entry.card.isSmallCard()) {
                        allCardList.add(entry);
                    }
                }
            }
        }
        // 重新排序
        mCardAdapter.setCards(allCardList);
    }

    @Override
    public void addOrUpdateCards(CardAidlInfo[] infos) {
        // The batch time is recorded and the list-animation check rescheduled before input is
        // checked, so even an empty batch postpones animations by 610 ms.
        mReceiveManyCardTime = SystemClock.elapsedRealtime();
        scheduleCardsUpdate();
        if (infos == null || infos.length <= 0) {
            return;
        }

        // Each entry goes through the add-or-update path, in array order.
        for (CardAidlInfo info : infos) {
            addOrUpdateCardFromBundle(info.cardId, info.type, info.remoteViews, info.extras, info.weight, info.flags);
        }
    }

    // 添加或者更新一张卡片
    private void addOrUpdateCardFromBundle(String cardProvider, int cardId, RemoteViews remoteViews,
                                           Bundle menuExtras, double cardWeight, int cardFlags) {
        Log.d(TAG, "addOrUpdateCard() cardProvider = " + cardProvider);
        // update is true here, so a card that already exists has its views, score and menu
        // replaced.
        addOrUpdateCard(cardProvider, cardId, remoteViews, PopupMenuParams.fromBundle(menuExtras), cardWeight, cardFlags, true);
    }

    @Override
    public void setListViewCacheSize(int size) {
        Log.d(TAG, "setListViewCacheSize() cacheSize = " + size);
        // Stored so clearAllCards can restore it after flushing the cache.
        mListViewCacheSize = size;
        mRecyclerView.setItemViewCacheSize(size);
    }

    @Override
    public void setListViewAnimationEnable(boolean enable) {
        Log.d(TAG, "setListViewAnimationEnable() enable = " + enable);
        mAnimationEnable = enable;
        // Disabling takes effect at once and cancels a pending check; enabling re-evaluates the
        // timing rules immediately.
        if (!mAnimationEnable) {
            stopListAnimation();
        } else {
            updateListAnimation();
        }
    }

    @Override
    public void setRecentTaskResumeState(boolean resume) {
        Log.d(TAG, "setRecentTaskResumeState = " + resume);
        mRecentTaskResume = resume;
    }

    @Override
    public void setNewsFullScreenState(boolean fullScreen) {
        Log.d(TAG, "setNewsFullScreenState = " + fullScreen);
        if (mRecyclerView != null) {
            // Scrolls smoothly to the hot-news item when the adapter has one; -1 means none.
            int hotIndex = mCardAdapter.findHotNewsIndex();
            if (hotIndex != -1) {
                mRecyclerView.smoothScrollToPosition(hotIndex);
            }
        }
    }

    // 添加或者更新一个卡片, 当update为false时，只执行add操作
    private void addOrUpdateCard(String cardProvider, int cardId, RemoteViews remoteViews,
                                 PopupMenuParams menuParams, double cardWeight, int cardFlags,
                                 boolean update) {
        // Any exception while adding or updating is logged and swallowed, so one bad card does not
        // stop a batch.
        try {
            // A provider's list is created on first use and kept even if no card is added to it
            // later.
            List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
            if (cardList == null) {
                cardList = new ArrayList<>();
                mCardsByProvider.put(cardProvider, cardList);
            }
            CardInfo cardInfo = findCard(cardProvider, cardId);
            if (cardInfo == null) {
                // New cards wrap a RemoteViewCard and are bound with id, provider and flags before
                // being placed.
                cardInfo = new CardInfo(new RemoteViewCard(this), cardProvider, remoteViews, menuParams, cardWeight, cardFlags);
                cardInfo.card.bind(this, cardId, cardProvider, cardFlags);
                cardList.add(cardInfo);
                // Small cards go to the adapter; every other kind is created and placed right away
                // by addNoRecyclerViewCard.
                if (cardInfo.card.isSmallCard()) {
                    mCardAdapter.addCard(cardInfo);
                } else {
                    addNoRecyclerViewCard(cardInfo);
                }
            } else if (update) {
                Log.e(TAG, "Code should not reach here!");
                // The old score is kept to decide below whether the card must be resorted.
                double score = cardInfo.score;
                cardInfo.remoteViews = remoteViews;
                cardInfo.score = cardWeight;
                cardInfo.menu = menuParams;
                // Only a created card refreshes its view and menu now; an uncreated one uses the
                // cached data when created.
                if (cardInfo.card.isCreated()) {
                    cardInfo.card.updateView(remoteViews);
                    cardInfo.card.bindData(menuParams);
                    cardInfo.flagOne = false;
                    applyCardAnimator(cardInfo);
                }

                // Example: a weight going from 0.5 to 0.5000001 differs by less than 0.000001, so
                // no resort happens; 0.5 to 0.6 resorts.
                if (!(Math.abs(score - cardWeight) < 0.000001f)) {
                    mCardAdapter.resortCard(cardInfo);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void exposeProviderCards(String cardProvider) {//resume
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList == null || cardList.size() <= 0) {
            return;
        }

        for (CardInfo entry : cardList) {
            // Only started cards are resumed; cards not yet bound are resumed later by
            // bindCardView when the page is entered.
            if (entry.card.isStarted() && !entry.card.isResumed()) {
                resumeCard(entry);
            }
        }
    }

    private void pauseProviderCards(String cardProvider) {
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList == null || cardList.size() <= 0) {
            return;
        }

        for (CardInfo entry : cardList) {
            // Pausing posts each card's hide message 1 second later (hot-news cards excepted).
            if (entry.card.isResumed()) {
                pauseCard(entry);
            }
        }
    }

    private void destroyProviderCards(String cardProvider) {
        List<CardInfo> cardList = mCardsByProvider.get(cardProvider);
        if (cardList == null || cardList.size() <= 0) {
            return;
        }

        // Same reverse order as removeCardInternal, each step only when reached.
        for (CardInfo entry : cardList) {
            if (entry.card.isResumed()) {
                pauseCard(entry);
            }
            if (entry.card.isStarted()) {
                detachCard(entry);
            }
            if (entry.card.isCreated()) {
                destroyCard(entry);
            }
        }
    }

    /**
     * Called ahead of binding; precedence is rebuild (flagTwo), then first creation, then a
     * pending update (flagOne).
     */
    void prepareCard(CardInfo info) {
        if (info.flagTwo) {//replace
            createCardWithData(info);
        } else if (!info.card.isCreated()) {//create
            createCardIfAbsent(info);
        } else if (info.flagOne) {//update
            updateCardIfNeeded(info);
        }
    }

    void bindCardView(CardInfo info) {
        if (info.flagTwo) {//replace
            createCardWithData(info);
        } else if (!info.card.isCreated()) {//create
            Log.w(TAG, "create card on onBindViewHolder");
            createCardIfAbsent(info);
        } else if (info.flagOne) {//update
            updateCardIfNeeded(info);
        }
        // After the same precedence as prepareCard, the card is started and, while the page is
        // entered, resumed.
        attachCard(info);
        if (isInCardPage()) {
            resumeCard(info);
        }
    }

    /**
     * The view stays created, so a later bind only starts and resumes the card again.
     */
    void pauseAndDetachCard(CardInfo info) {
        if (info.card.isResumed()) {
            pauseCard(info);
        }
        if (info.card.isStarted()) {
            detachCard(info);
        }
    }

    private void createCardWithData(CardInfo info) {
        // Refused for a null info, a card that was never bound, or before the RecyclerView exists.
        if (info == null || !info.card.isInitialized() || mRecyclerView == null) {
            Log.e(TAG, "createCard without bind, card = " + info);
            return;
        }
        // An uncreated card is created; a created one is rebuilt from the cached RemoteViews and
        // menu.
        if (!info.card.isCreated()) {
            info.card.createView(mGroupView, info.remoteViews, info.menu);
        } else {//已创建则重建
            info.card.rebuildView(mGroupView, info.remoteViews, info.menu);
        }
        // Both flags clear because the view now reflects the cached data exactly.
        info.flagOne = false;
        info.flagTwo = false;
        applyCardAnimator(info);
    }

    // 卡片未创建时创建卡片视图
    private void createCardIfAbsent(CardInfo info) {
        // Same preconditions as createCardWithData; an already created card is left untouched.
        if (info == null || !info.card.isInitialized() || mRecyclerView == null) {
            Log.e(TAG, "createCard without bind, card = " + info);
            return;
        }
        if (!info.card.isCreated()) {
            info.card.createView(mGroupView, info.remoteViews, info.menu);
            info.flagOne = false;
            applyCardAnimator(info);
        }
    }

    private void updateCardIfNeeded(CardInfo info) {
        if (info == null || !info.card.isCreated()) {
            Log.e(TAG, "updateCard without create, card = " + info);
            return;
        }

        // Applies the cached RemoteViews only when an update is pending, then clears the flag.
        if (info.flagOne) {
            info.card.updateView(info.remoteViews);
            info.flagOne = false;
            if (mItemAnimator == null) {
                applyCardAnimator(info);
            }
        }
    }

    private void attachCard(CardInfo info) {
        if (info == null || !info.card.isCreated()) {
            Log.e(TAG, "attachCard without create, card = " + info);
            return;
        }
        // start runs at most once per attach.
        if (!info.card.isStarted()) {
            info.card.start();
        }
    }

    /**
     * Example: a card resumed and then paused 500 ms later has its 2-second exposure message
     * removed and a hide message queued for 1 second later.
     */
    private void resumeCard(CardInfo info) {
        if (info == null || !info.card.isStarted()) {
            Log.e(TAG, "resumeCard without attach, card = " + info);
            return;
        }
        if (!info.card.isResumed()) {
            // Hot-news cards are not scheduled here; exposure for tracked cards is scheduled
            // through onNewsCardVisible.
            if (!info.card.isHotNewsCard()) {
                scheduleCardExpose(info, 2000);
            }
            info.card.resume();
        }
    }

    private void pauseCard(CardInfo info) {
        if (info == null || !info.card.isResumed()) {
            Log.e(TAG, "pauseCard without resume, card = " + info);
            return;
        }
        // Hot-news cards skip the delayed hide message as well.
        if (!info.card.isHotNewsCard()) {
            scheduleCardPause(info);
        }
        info.card.pause();
    }

    private void scheduleCardExpose(CardInfo info, int delay) {
        // One pending message per card id: a new expose or hide replaces whatever is queued for
        // that id, even from another provider.
        mHandler.removeMessages(info.card.getCardId());
        // what carries the card id, arg1 is 1 for show, and obj carries the provider used by
        // setCardVisible.
        Message msg = Message.obtain(mHandler, info.card.getCardId(), 1, 0, info.provider);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * arg1 0 marks a hide; it is sent 1000 ms later.
     */
    private void scheduleCardPause(CardInfo info) {
        mHandler.removeMessages(info.card.getCardId());
        Message msg = Message.obtain(mHandler, info.card.getCardId(), 0, 0, info.provider);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Refused when the card was never started.
     */
    private void detachCard(CardInfo info) {
        if (info == null || !info.card.isStarted()) {
            Log.e(TAG, "detachCard without attach, card = " + info);
            return;
        }
        info.card.stop();
    }

    /**
     * Refused when the card was never created.
     */
    private void destroyCard(CardInfo info) {
        if (info == null || !info.card.isCreated()) {
            Log.e(TAG, "destroyCard without create, card = " + info);
            return;
        }
        info.card.destroy();
    }

    AnimatorInfo getCardAnimatorInfo(CardInfo entry) {
        return entry.card.createAnimatorInfo();
    }

    void setCardCallback(CardInfo entry, AnimatorInfo animatorInfo) {
        entry.card.onAnimatorReady(animatorInfo);
    }

    /**
     * The card creates its animator info and receives it back through onAnimatorReady.
     */
    private void applyCardAnimator(CardInfo entry) {
        setCardCallback(entry, getCardAnimatorInfo(entry));
    }

    /**
     * Returns the first index holding value, or -1 for a null array or no match.
     */
    private static int indexOfValue(int[] array, int value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++)
            if (value == array[i]) return i;
        return -1;
    }

    /**
     * Only the flag changes; it reaches the bridge with the next page-enter bundle.
     */
    private void updateScrollTopState() {
        boolean atTop = isFirstItemVisible();
        if (atTop != mScrollTop) {
            mScrollTop = atTop;
        }
    }

    private boolean isFirstItemVisible() {
        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Partially visible first items count as not at the top.
        if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
            return true;
        }
        return false;
    }

    private boolean isScrollAtEnd() {
        View lastView = mRecyclerView.getLayoutManager().findViewByPosition(mCardAdapter.getItemCount() - 1);
        if (lastView == null) {
            return false;
        }
        // Example: list height 2000, bottom padding 100 and last item bottom 1900 give offset 0,
        // so the end is reached; a last item that is not laid out returns false.
        int bottomOffset = lastView.getBottom() - (mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom());
        if (bottomOffset <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 处理无RecyclerView的卡片
     * 头部卡片, 引导卡片, 小应用卡片
     */
    private void addNoRecyclerViewCard(CardInfo info) {
        // Handles head, guide and mini-app cards, which live outside the adapter.
        if (info == null || info.card == null) {
            Log.e(TAG, "addOrUpdateNoRecyclerViewCard return");
            return;
        }
        Log.d(TAG, "cardInfo:" + info.sortOrder);
        // An uncreated card is created and placed by kind; a created one only applies a pending
        // update.
        if (!info.card.isCreated()) {
            createCardIfAbsent(info);
            View view = info.card.getCardView();
            if (info.card.isDefaultCard()) {//头部卡片
                Log.i(TAG, "add HeadView");
                // The card view's layout params must be MarginLayoutParams, since they are copied
                // into the container's params.
                mHeadLayout.addView(view, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams()));
            } else if (info.card.isWideCard()) {//引导卡片
                Log.i(TAG, "show GuideView");
                // The guide covers the content, which is made INVISIBLE so it keeps its layout
                // space.
                mAssistantContent.setVisibility(View.INVISIBLE);
                mGuideLayout.setVisibility(View.VISIBLE);
                mGuideLayout.addView(view, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams()));
            } else if (info.card.isCompactCard()) {//小应用卡片
                Log.i(TAG, "add MiniAppCard");
                mPullLayout.addCardView(info.card.getCardView());
            }
        } else {
            Log.i(TAG, "updateCard NoRecyclerViewCard");
            updateCardIfNeeded(info);
        }
        // Like list cards on bind, the card is started and, inside the page, resumed.
        attachCard(info);
        if (isInCardPage()) {
            resumeCard(info);
        }
    }

    /**
     * Removes every head view at once.
     */
    private void removeHeadViews() {
        mHeadLayout.removeAllViews();
    }

    /**
     * Restores the main content that a guide card hid.
     */
    private void removeGuideView() {
        mGuideLayout.removeAllViews();
        mGuideLayout.setVisibility(View.GONE);
        mAssistantContent.setVisibility(View.VISIBLE);
    }

    private void removeMiniAppCards() {
        mPullLayout.removeMiniAppCardView();
    }

    private void updateListAnimation() {
        if (mDestroyed)
            return;
        long time = SystemClock.elapsedRealtime();

        // Example: page entered at 10000 ms and a batch at 10100 ms; the check runs at 10710 ms
        // with gaps of 710 and 610 ms, both at least 600, so animations turn on.
        boolean animationEnable = mAnimationEnable && mInCardPage && mInPageTime > 0
                && Math.abs(time - mInPageTime) >= 600
                && mReceiveManyCardTime > 0 && Math.abs(time - mReceiveManyCardTime) >= 600;
        Reporter.report(TAG, "enable:" + animationEnable + ",mInPageTime:" + mInPageTime + ",now:" + time
                + ",mReadyShowCardTime:" + mReadyShowCardTime + ",mReceiveManyCardTime:" + mReceiveManyCardTime);
        if (animationEnable) {
            mItemAnimator.setAnimationsEnabled(true);
        } else {
            mItemAnimator.setAnimationsEnabled(false);
        }
    }

    /**
     * Also cancels a pending list-animation check so it cannot re-enable animations.
     */
    private void stopListAnimation() {
        mUiHandler.removeMessages(1);
        mItemAnimator.setAnimationsEnabled(false);
    }

    private void scheduleCardsUpdate() {
        if (mUiHandler.hasMessages(1)) {
            mUiHandler.removeMessages(1);
        }
        // 610 ms is just over the 600 ms threshold, so the check runs after both timing gaps can
        // be satisfied.
        mUiHandler.sendEmptyMessageDelayed(1, 610);
    }

    // 壁纸变化后的刷新
    private void refreshAfterLayout() {
        // The wallpaper may have changed the host's bar style, so it is captured again before
        // being applied.
        saveWindowStyle();
        updateWindowStyle();
    }

    private void checkScrollTrigger() {
        long time = System.currentTimeMillis();
        // No scroll report within 1500 ms of entering the page.
        if (Math.abs(SystemClock.elapsedRealtime() - mInPageTime) < 1500) {//刚进入卡片页时不上报滑动
            return;
        }
        // At most one report per 5 minutes (300000 ms) of wall-clock time.
        if (Math.abs(mLastCheckTime - time) <= 5 * 60 * 1000) {
            return;
        }
        mLastCheckTime = time;
        if (mUiHandler.hasMessages(3)) {
            mUiHandler.removeMessages(3);
        }
        // The report is posted 200 ms later and sends listScrolledPendingIntent when configured.
        mUiHandler.sendEmptyMessageDelayed(3, 200);
    }

    private void sendDefaultPendingIntent() {
        try {
            if (mConfig.listScrolledPendingIntent != null) {
                mConfig.listScrolledPendingIntent.send();
            }
        } catch (Exception e) {
            Log.w(TAG, "onUIScrolled:" + e.getMessage());
        }
    }

    /**
     * Parsing is delegated to the bridge connection.
     */
    public Intent parsePendingIntent(PendingIntent pendingIntent) {
        return mNativeBridge.parsePendingIntent(pendingIntent);
    }

    /**
     * Coalesces into one check 100 ms after the last request.
     */
    private void scheduleMiniAppCheck() {
        if (mUiHandler.hasMessages(4)) {
            mUiHandler.removeMessages(4);
        }
        Message msg = mUiHandler.obtainMessage(4);
        mUiHandler.sendMessageDelayed(msg, 100);
    }

    private void resetMiniAppPull() {
        // Skipped after a quick-app tap so the pull layout stays open for the return.
        if (!sIsClickQuickApp) {//点击小应用时不回弹
            mPullLayout.resetToTop();
        }
    }

    /**
     * Updates the window style first, then plays the transition for the new state.
     */
    @SuppressLint("RestrictedApi")
    private void animateNewsFullScreen(boolean visible) {
        Log.d(TAG, "onNewsFullScreenStateChanged");
        updateWindowStyle();

        // Cancelling runs the old set's onAnimationCancel, so its finishing step completes before
        // the opposite transition starts.
        if (mPageAnimator != null && mPageAnimator.isRunning()) {
            mPageAnimator.cancel();
            mPageAnimator = null;
        }

        if (visible) {
            animateNewsFullScreenIn();
        } else {
            animateNewsFullScreenOut();
        }
    }

    @SuppressLint("RestrictedApi")
    private void animateNewsFullScreenIn() {
        final boolean dark = DeviceUtil.isDarkMode(mHostContext);
        // Background fades from transparent to white, or to black in dark mode, within 180 ms.
        ObjectAnimator background = ObjectAnimator.ofInt(mRootView, "backgroundColor", Color.TRANSPARENT, (dark ? Color.BLACK : Color.WHITE));
        background.setDuration(180);
        background.setEvaluator(new ArgbEvaluator());
        // The head fades out over 300 ms while the title bar and buttons fade in after an 80 ms
        // delay.
        ObjectAnimator head = ObjectAnimator.ofFloat(mHeadLayout, "alpha", 1f, 0f);
        head.setDuration(300);
        ValueAnimator flowButton = ObjectAnimator.ofFloat(mNewsFlowButton, "alpha", 0f, 1f);
        flowButton.setStartDelay(80);
        flowButton.setDuration(300);
        ObjectAnimator newsTitleLayout = ObjectAnimator.ofFloat(mNewsTitleLayout, "alpha", 0f, 1f);
        newsTitleLayout.setStartDelay(80);
        newsTitleLayout.setDuration(300);
        // Looked up once before starting; null when the news card root is not attached, in which
        // case its background is left alone.
        final View newsRootView = mRecyclerView.findViewById(mConfig.newsCardRootLayoutId);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(mPageInterpolator);
        set.playTogether(background, head, newsTitleLayout, flowButton);
        set.addListener(new AnimatorListenerAdapter() {
            // Alpha is set to 0 before the title becomes visible so it appears without a jump.
            @Override
            public void onAnimationStart(Animator animation) {
                mNewsTitleLayout.setAlpha(0f);
                mNewsTitleLayout.setVisibility(View.VISIBLE);
                mNewsFlowButton.setVisibility(View.VISIBLE);
                if (newsRootView != null && dark) {
                    newsRootView.setBackgroundColor(Color.BLACK);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation();
            }

            // Runs on both end and cancel, so an interrupted transition still leaves the
            // full-screen layout applied.
            private void finishAnimation() {
                mNewsTitleLayout.setVisibility(View.VISIBLE);
                mHeadLayout.setVisibility(View.INVISIBLE);
                applyFullScreenLayout(true);
            }
        });
        mPageAnimator = set;
        mPageAnimator.start();
    }

    @SuppressLint("RestrictedApi")
    private void animateNewsFullScreenOut() {
        final boolean dark = DeviceUtil.isDarkMode(mHostContext);
        // Reverse of the enter transition: background back to transparent, head fades in after 80
        // ms, title bar and buttons fade out.
        ObjectAnimator background = ObjectAnimator.ofInt(mRootView, "backgroundColor", dark ? Color.BLACK : Color.WHITE, Color.TRANSPARENT);
        background.setDuration(180);
        background.setEvaluator(new ArgbEvaluator());
        ObjectAnimator head = ObjectAnimator.ofFloat(mHeadLayout, "alpha", 0f, 1f);
        head.setDuration(300);
        head.setStartDelay(80);
        ValueAnimator flowButton = ObjectAnimator.ofFloat(mNewsFlowButton, "alpha", 1f, 0f);
        flowButton.setDuration(300);
        ObjectAnimator newsTitleLayout = ObjectAnimator.ofFloat(mNewsTitleLayout, "alpha", 1f, 0f);
        newsTitleLayout.setDuration(300);
        final View newsRootView = mRecyclerView.findViewById(mConfig.newsCardRootLayoutId);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(mPageInterpolator);
        set.playTogether(background, head, newsTitleLayout, flowButton);
        set.addListener(new AnimatorListenerAdapter() {
            // The normal layout and the card background are restored at the start, so the list is
            // correct while the overlay fades.
            @Override
            public void onAnimationStart(Animator animation) {
                if (newsRootView != null && dark) {
                    newsRootView.setBackgroundResource(mConfig.cardBgDrawableResId);
                }
                applyFullScreenLayout(false);
                setNewsTitleVisible(false);
                mHeadLayout.setAlpha(0f);
                mHeadLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation();
            }

            // Runs on both end and cancel, leaving the overlay gone and the head fully shown.
            private void finishAnimation() {
                mNewsTitleLayout.setVisibility(View.GONE);
                mNewsFlowButton.setVisibility(View.GONE);
                mHeadLayout.setAlpha(1f);
                mHeadLayout.setVisibility(View.VISIBLE);
            }
        });
        mPageAnimator = set;
        mPageAnimator.start();
    }

    /**
     * Outline mode changes first, then the outline is invalidated so the new clip applies, then
     * margins.
     */
    private void applyFullScreenLayout(boolean fullScreen) {
        mOutlineProvider.setBackgroundOutline(fullScreen);
        mRecyclerView.invalidateOutline();
        applyFullScreenMargins(fullScreen);
    }

    private void applyFullScreenMargins(boolean fullScreen) {
        final int cardMarginLr = mConfig.cardMarginLr;
        // Example: with cardMarginLr 24 the news root margins become 0 in full screen and 24
        // otherwise.
        final int marginLeft = fullScreen ? 0 : cardMarginLr;
        final int marginRight = fullScreen ? 0 : cardMarginLr;

        mRecyclerView.setNewsFullScreen(fullScreen);

        // Skipped when the news root is not currently attached to the list.
        View flowRoot = mRecyclerView.findViewById(mConfig.newsCardRootLayoutId);
        if (flowRoot != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) flowRoot.getLayoutParams();
            lp.leftMargin = marginLeft;
            lp.rightMargin = marginRight;
            flowRoot.setLayoutParams(lp);
        }

        View flowTitle = mRecyclerView.findViewById(mConfig.newsCardTitleId);
        int cardTitleIconMarginStart = mConfig.cardTitleIconMarginStart;
        if (flowTitle != null) {
            // Example: margin 24 and icon start 16 give a start padding of 40 in full screen and
            // 16 otherwise, keeping the icon aligned with the content edge.
            flowTitle.setPadding(fullScreen ? cardMarginLr + cardTitleIconMarginStart : cardTitleIconMarginStart,
                    flowTitle.getPaddingTop(),
                    flowTitle.getPaddingEnd(),
                    flowTitle.getPaddingBottom());
        }
    }

    private void updateWindowStyle() {
        // Full-screen styling applies only while the page is entered.
        boolean newsFullScreen = mInCardPage && mNewsFullScreen;

        // The host context must be an Activity, since its window is taken by cast.
        Window window = ((Activity) mHostContext).getWindow();
        // Without included code: white navigation bar in full screen and transparent otherwise,
        // with dark status icons in full screen.
        if (!mIncludeCode) {
            NavigationBarUtil.setNavigationBarColor(window, newsFullScreen ? Color.WHITE : Color.TRANSPARENT);
            StatusBarUtils.setDarkStatusBarIcon((Activity) getHostContext(), newsFullScreen);
        } else {
            NavigationBarUtil.setNavigationBarStyle(window, newsFullScreen, mDarkIconColor, mLightNaviBar);
            StatusBarUtils.updateStatusBar(window, newsFullScreen, mStatusBarColor, mLightStatusBar);
        }
    }

    /**
     * Coalesces taps into one back-to-top report 100 ms later.
     */
    private void scheduleTopButtonClick() {
        if (mUiHandler.hasMessages(7)) {
            mUiHandler.removeMessages(7);
        }
        mUiHandler.sendEmptyMessageDelayed(7, 100);
    }

    private void handleTopButtonClick() {
        try {
            Intent pendingIntent = mConfig.newsCardBackTopPendingIntent;
            if (pendingIntent != null) {
                // The configured intent is decoded into a ClickParam whose additional pending
                // intent is sent with its extras; failures are only logged.
                ClickParam clickParam = ClickParam.fromIntent(pendingIntent);
                clickParam.getAdditionPendingIntent()
                        .send(getHostContext(), 0, clickParam.getAdditionPendingIntentExtra());
            }
        } catch (Exception e) {
            Log.w(TAG, "handleTopBtnClickMsg:" + e.getMessage());
        }
    }

    /**
     * Coalesces into one full-screen report 200 ms after entering full screen.
     */
    private void scheduleNewsFullScreen() {
        if (mUiHandler.hasMessages(8)) {
            mUiHandler.removeMessages(8);
        }
        mUiHandler.sendEmptyMessageDelayed(8, 200);
    }

    /**
     * Same decoding and sending as handleTopButtonClick, using the full-screen report intent.
     */
    private void handleNewsFullScreen() {
        try {
            Intent intent = mConfig.newsCardFullScreenReportIntent;
            if (intent != null) {
                ClickParam clickParam = ClickParam.fromIntent(intent);
                clickParam.getAdditionPendingIntent()
                        .send(getHostContext(), 0, clickParam.getAdditionPendingIntentExtra());
            }
        } catch (Exception e) {
            Log.w(TAG, "handleNewsFullScreenMsg:" + e.getMessage());
        }
    }

    /**
     * Restores the news title and the normal layout, asks the list to scroll to the top, and
     * returns the list's result; sendListener false skips the click report.
     */
    public boolean onBackTopButtonClick(boolean sendListener) {
        View view = mRecyclerView.findViewById(mConfig.newsCardTitleId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
        }
        // The layout is reset before scrolling so the list's full-screen state is recomputed
        // against normal margins.
        applyFullScreenLayout(false);
        setNewsTitleVisible(false);
        updateWindowStyle();

        boolean scrollToTop = mRecyclerView.onStatusBarTapScrollTop();
        mRecyclerView.updateFullScreenState();

        if (sendListener) {
            scheduleTopButtonClick();
        }
        return scrollToTop;
    }

    // 保存当前Activity的WindowStyle
    private void saveWindowStyle() {
        // All four values are read from the host Activity's current window.
        mStatusBarColor = StatusBarUtils.getStatusBarColor(((Activity) mHostContext).getWindow());
        mLightStatusBar = StatusBarUtils.isLightStatusBar(((Activity) mHostContext).getWindow());
        mLightNaviBar = NavigationBarUtil.isLightNaviBar(((Activity) mHostContext).getWindow());
        mDarkIconColor = NavigationBarUtil.isNavigationBarDark(((Activity) mHostContext).getWindow());
        Log.i(TAG, "launcher origin: statusBarColor:" + Integer.toHexString(mStatusBarColor)
                + ",lightStatusBar:" + mLightStatusBar
                + ",lightNaviBar:" + mLightNaviBar
                + ",isDarkIconColor:" + mDarkIconColor);
    }

    private void scheduleWallpaperChange() {
        if (mUiHandler.hasMessages(9)) {
            mUiHandler.removeMessages(9);
        }
        // A 10 ms delay merges bursts of wallpaper broadcasts into one refresh.
        mUiHandler.sendEmptyMessageDelayed(9, 10);
    }

    private void registerWallpaperReceiver() {
        if (mWallpaperReceiver == null) {
            mWallpaperReceiver = new WallpaperChangeReceiver();
            IntentFilter filter = new IntentFilter("com.meizu.launcher.WALLPAPER_COLOR_CHANGE");
            // The launcher's colour-change action is always listened for; the system wallpaper
            // action only when isLauncherSupported returns false.
            if (!AppVersionUtil.isLauncherSupported(mHostContext)) {
                filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
            }
            mHostContext.registerReceiver(mWallpaperReceiver, filter);
        }
    }

    /**
     * Unregistered only if registered, and nulled so a second call does nothing.
     */
    private void unregisterWallpaperReceiver() {
        if (mWallpaperReceiver != null) {
            mHostContext.unregisterReceiver(mWallpaperReceiver);
            mWallpaperReceiver = null;
        }
    }

    private boolean isRapidRefreshClick() {
        long lastRefreshClick = mLastRefreshClickTime;
        // Example: previous tap at 10000 ms, taps at 10300 and 10700 are both rejected because
        // each is within 500 ms of the one before; the timestamp moves even for rejected taps.
        mLastRefreshClickTime = SystemClock.uptimeMillis();
        return Math.abs(mLastRefreshClickTime - lastRefreshClick) < 500;
    }

    /**
     * Same debounce as isRapidRefreshClick, with its own timestamp.
     */
    private boolean isRapidBackTopClick() {
        long lastBackTopClick = mLastBackTopClickTime;
        mLastBackTopClickTime = SystemClock.uptimeMillis();
        return Math.abs(mLastBackTopClickTime - lastBackTopClick) < 500;
    }

    //发送曝光
    private void postMiniAppCardExposed() {
        // Coalesces into one exposure report 150 ms after the last pull event.
        Log.d(TAG, "postMiniAppCardExposed");
        if (mUiHandler.hasMessages(10)) {
            mUiHandler.removeMessages(10);
        }
        Message msg = Message.obtain(mUiHandler, 10);
        mUiHandler.sendMessageDelayed(msg, 150);
    }

    //执行曝光
    private void exposeMiniAppCard() {
        // Exposure itself is reported by the bridge.
        mNativeBridge.exposeMiniAppCard();
    }

    private void openQuickApp() {
        // In full screen the activity-close enter animation is used, otherwise the search-app one;
        // the exit animation is the same in both cases.
        int enterAnimation = mNewsFullScreen ? mConfig.animMzActivityToNextCloseEnter : mConfig.animMzSearchAppCloseEnter;
        WindowManagerUtil.overridePendingAppTransition(getNativeContext().getPackageName(), enterAnimation, mConfig.animMzSearchAppCloseExit);
    }

    //资讯贯穿全屏分界线
    private void setNewsTitleVisible(boolean visible) {
        // Divider and white title background switch together; null checks allow calls before the
        // title views are found.
        if (mNewsTitleDivider != null) {
            mNewsTitleDivider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mNewsTitleView != null) {
            mNewsTitleView.setBackgroundColor(visible ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    //是否刚刚onCreate
    private boolean isJustResumed() {
        // Example: a resume 150 ms after onCreate counts as just resumed; one 250 ms later does
        // not.
        return (System.currentTimeMillis() - mCreateTime) < 200;
    }

    /**
     * Requires mIsFlyme6, included code and a guide not yet shown.
     */
    private void maybeShowFlyme6Guide() {
        if (mIsFlyme6 && mIncludeCode) {
            if (!mNeedShowGuide) {
                Log.i(TAG, "Flyme6GuideDialog has shown");
                return;
            }

            // At most one show request is pending at a time.
            if (mUiHandler.hasMessages(11)) {
                mUiHandler.removeMessages(11);
            }
            mUiHandler.sendEmptyMessage(11);
        } else {
            Log.d(TAG, "return, not show flyme6 guide dialog");
        }
    }

    private void showFlyme6Guide() {
        Log.d(TAG, "showFlyme6GuideDialog");
        // Both the field and the system setting are updated before the dialog is requested, so it
        // is not requested again by this or a later instance.
        mNeedShowGuide = false;
        Settings.System.putInt(mHostContext.getContentResolver(), "mz_assistant_flyme6_guide_dialog_shown", 1);
        Log.d(TAG, "set flag to 1");
        NativeBridgeConnection.showFlyme6GuideDialog();
    }


    public void onScrollProgressChanged(float progress) {
    }

    //上报咪咕卡片展示
    @Override
    public void onMiguCardViewVisible(int cardId) {
        Log.d(TAG, "onMiguCard exposed:"+cardId);
        // Each call queues its own report 10 ms later, with the card id in arg1 and in obj; there
        // is no coalescing.
        Message message = mUiHandler.obtainMessage(12, cardId);
        message.arg1 = cardId;
        mUiHandler.sendMessageDelayed(message, 10);
    }

    @Override
    public void onNewsCardVisible(int cardId, boolean visible) {
        // Cards unknown to the adapter are ignored; a visible card reports exposure immediately, a
        // hidden one a hide 1 second later.
        CardInfo info = mCardAdapter.getCard(cardId);
        if (info != null) {
            if (visible) {
                scheduleCardExpose(info, 0);
            } else {
                scheduleCardPause(info);
            }
        }

    }

    /**
     * Visibility is checked only while the page is entered.
     */
    private void updateExposure() {
        if (!mInCardPage) return;

        mExposureHelper.checkVisibility();
    }

    /**
     * Reported through a static NativeBridgeConnection method.
     */
    private void reportMiguCardExposed(int cardId) {
        NativeBridgeConnection.reportMiguCardViewExposed(cardId);
    }

    /**
     * Dispatches exposure messages: what is the card id, arg1 the show flag and obj the provider;
     * messages arriving after the container is collected are dropped.
     */
    private static class CardContainerHandler extends Handler {
        private final WeakReference<CardContainer> containerRef;

        CardContainerHandler(Looper looper, CardContainer container) {
            super(looper);
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            CardContainer container = containerRef.get();
            // Any non-zero arg1 means show.
            boolean visible = msg.arg1 != 0;
            if (container != null) {
                container.setCardVisible((String) msg.obj, msg.what, visible);
            }
        }
    }

    /**
     * Message codes for page-level delayed tasks; unknown codes are ignored.
     */
    private static class MainHandler extends Handler {

        private static final int MSG_UPDATE_LIST_ANIMATION = 1;
        private static final int MSG_SEND_SCROLL_PENDING_INTENT = 3;
        private static final int MSG_MINIAPP_CHECK = 4;
        private static final int MSG_UPDATE_WINDOW_STYLE = 5;
        private static final int MSG_REFRESH_AFTER_LAYOUT = 9;
        private static final int MSG_MINIAPP_CARD_EXPOSED = 10;
        private static final int MSG_SHOW_FLYME6_GUIDE_DIALOG = 11;
        private static final int MSG_REPORT_MIGU_CARD_EXPOSED = 12;
        private static final int MSG_TOP_BUTTON_CLICK = 7;
        private static final int MSG_NEWS_FULLSCREEN = 8;

        private final WeakReference<CardContainer> containerRef;

        MainHandler(Looper looper, CardContainer container) {
            super(looper);
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            CardContainer container = containerRef.get();
            // Tasks queued for a collected container are dropped.
            if (container == null) return;

            switch (msg.what) {
                case MSG_UPDATE_LIST_ANIMATION:
                    container.updateListAnimation();
                    break;
                case MSG_REFRESH_AFTER_LAYOUT:
                    container.refreshAfterLayout();
                    break;
                case MSG_SEND_SCROLL_PENDING_INTENT:
                    container.sendDefaultPendingIntent();
                    break;
                case MSG_MINIAPP_CHECK:
                    container.resetMiniAppPull();
                    break;
                case MSG_UPDATE_WINDOW_STYLE:
                    container.updateWindowStyle();
                    break;
                case MSG_MINIAPP_CARD_EXPOSED:
                    container.exposeMiniAppCard();
                    break;
                case MSG_SHOW_FLYME6_GUIDE_DIALOG:
                    container.showFlyme6Guide();
                    break;
                case MSG_REPORT_MIGU_CARD_EXPOSED:
                    container.reportMiguCardExposed(msg.arg1);
                    break;
                case MSG_TOP_BUTTON_CLICK:
                    container.handleTopButtonClick();
                    break;
                case MSG_NEWS_FULLSCREEN:
                    container.handleNewsFullScreen();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the current context only when keep-dpi is now required but has not been applied
     * yet.
     */
    private class ConfigurationCallbacks implements ComponentCallbacks {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Log.d(TAG, "onConfigurationChanged");
            if (DensityUtils.shouldKeepDpi(mHostContext) && !mKeepDpi) {
                mCurrentContext = createCurrentContext();
            }
        }

        @Override
        public void onLowMemory() {
        }

    }

    private static class NoRecycleViewPool extends RecyclerView.RecycledViewPool {

        /**
         * Drops every holder passed in, so the pool stays empty and each card keeps its own view.
         */
        @Override
        public void putRecycledView(RecyclerView.ViewHolder holder) {
        }
    }

    /**
     * Example: width 1080, cardMarginLr 24 and cardRadius 16 clip to a rounded rectangle from x 24
     * to 1056 with radius 16; in background mode the background's outline is used instead.
     */
    private class CardOutlineProvider extends ViewOutlineProvider {
        private boolean mBackgroundOutline;

        void setBackgroundOutline(boolean backgroundOutline) {
            mBackgroundOutline = backgroundOutline;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Without a background, a full-size rectangle with alpha 0 is used.
            if (mBackgroundOutline) {
                Drawable drawable = view.getBackground();
                if (drawable != null) {
                    drawable.getOutline(outline);
                } else {
                    outline.setRect(0, 0, view.getWidth(), view.getHeight());
                    outline.setAlpha(0f);
                }
            } else {
                outline.setRoundRect(mConfig.cardMarginLr, 0, view.getWidth() - mConfig.cardMarginLr, view.getHeight(), mConfig.cardRadius);
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and empty actions are ignored; both handled actions schedule the same
            // debounced refresh.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            Log.d(TAG, "intent:" + intent.getAction());
            switch (intent.getAction()) {
                case Intent.ACTION_WALLPAPER_CHANGED:
                case "com.meizu.launcher.WALLPAPER_COLOR_CHANGE":
                    scheduleWallpaperChange();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * No binder is exposed for this object.
     */
    @Override
    public IBinder asBinder() {
        // do nothing
        return null;
    }

    @Override
    public void onRemoteImageFetched(String url, Bitmap bmp, boolean local) {
        // do nothing
    }
}

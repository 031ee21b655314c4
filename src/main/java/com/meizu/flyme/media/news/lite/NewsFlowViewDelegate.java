/*
 * Builds and drives a scrolling news feed. initViews inflates the layout, attaches a
 * NewsFullAdapter to the RecyclerView, creates the result handler that wraps dataCallback, and
 * registers network and window-insets listeners. requestData registers the adapter with the
 * NewsFullManager singleton and asks it for the first page. Results come back through
 * dataCallback, which ignores other request ids, toggles the loading overlay, builds the
 * change/more buttons and passes articles or load states to the adapter. More pages are requested
 * by the adapter's retry listener, by scrolling near the bottom, or after an offline failure when
 * the network returns. initViews must run before requestData, which uses the adapter and handler
 * it creates; onDestroy releases them.
 */
package com.meizu.flyme.media.news.lite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.LoadingView;
import com.meizu.flyme.media.news.helper.NewsException;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.NightModeHelper;
import com.meizu.flyme.media.news.helper.UiHelper;
import com.meizu.flyme.media.news.protocol.DataCallback;
import com.meizu.flyme.media.news.protocol.ProgressCallback;
import com.meizu.flyme.media.news.util.ImageLoader;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.media.news.util.WindowUtils;
import com.meizu.flyme.media.news.widget.NewsRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzItemDecoration;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewsFlowViewDelegate {

    private static final String TAG = "NewsFlowViewDelegate";
    /**
     * Created in initViews around dataCallback and this delegate's requestId; every manager
     * request passes it so results reach dataCallback. onDestroy detaches the callback and sets
     * this to null.
     */
    public NewsFullManager.ArticleResultHandler flowRequest;
    private FeedRequest request;
    public RelativeLayout loadingLayout;
    private LoadingView refreshBar;
    private NewsRecyclerView recyclerView;
    private NewsFullAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true, so scroll-triggered loading stays blocked until the first result arrives and
     * onAfter sets it false. A scroll-triggered request sets it true again until its result comes
     * back.
     */
    private AtomicBoolean requesting = new AtomicBoolean(true);
    /**
     * Keys this delegate's adapter in NewsFullManager and filters callbacks: results tagged with
     * another id are dropped.
     */
    private int requestId;
    /**
     * Supplied by requestData and told how many articles each result delivered; cleared in
     * onDestroy.
     */
    private ProgressCallback statsListener;
    private Context context;
    /**
     * Static, so all instances share it; each new delegate overwrites it with its own context's
     * application context.
     */
    private static Context appContext;
    private LayoutInflater inflater;
    private View rootView;
    private TextView changeButton;
    private TextView moreButton;
    private View buttonLayout;
    private ImageView verticalLine;
    private ImageView horizontalLine;
    /**
     * A message with what == 1 shows the loading overlay; every message then goes on to default
     * handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoading();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set when a load-more page fails while offline; retryIfNeeded consumes it once the network
     * comes back.
     */
    private boolean needRetry = false;
    private NetworkChangeReceiver networkReceiver;


    NewsFlowViewDelegate(Context context, FeedRequest request, int requestId) {
        this.context = context;
        appContext = context.getApplicationContext();
        this.request = request;
        this.requestId = requestId;
        inflater = LayoutInflater.from(this.context);
    }

    public Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Throws until initViews has created the root view.
     */
    public View getRootView() {
        if (rootView == null) {
            throw new IllegalStateException();
        }
        return rootView;
    }

    /**
     * Inflating with attachToRoot false still lets root supply layout params; when attaching, -1
     * for width and height means MATCH_PARENT.
     */
    protected final View inflate(int resId, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(resId, root, false);
        if (attachToRoot && root != null) {
            root.addView(view, -1, -1);
        }
        return view;
    }

    /**
     * Default root view: news_flow_layout inflated with no parent; subclasses may supply another
     * layout containing the same view ids.
     */
    protected View createView() {
        return inflate(R.layout.news_flow_layout, null, false);
    }

    public void initViews() {
        Context mContext = getContext();
        rootView = createView();
        recyclerView = rootView.findViewById(R.id.news_recycle_view);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        MzItemDecoration decoration = new MzItemDecoration(mContext);
        decoration.setDividerHeight(
                mContext.getResources().getDimensionPixelOffset(R.dimen.news_lite_list_item_divider_height_hide)
        );
        recyclerView.addItemDecoration(decoration);
        // A cache size of 0 keeps no off-screen items bound in the view cache, so rows scrolled
        // away go straight to the recycled pool.
        recyclerView.setItemViewCacheSize(0);
        adapter = new NewsFullAdapter(getContext(), request);
        recyclerView.setAdapter(adapter);
        adapter.setFeedbackParentView(recyclerView);
        // The adapter's retry action asks for the next page through the same handler, so its
        // result is routed like a scroll-triggered load.
        adapter.setListener(new NewsFullAdapter.OnRetryListener() {
            @Override
            public void onRetry() {
                NewsFullManager.getInstance().moreCardArticles(request, flowRequest);
            }
        });

        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                NewsFullArticleBean articleBean = adapter.getItem(position);
                if (articleBean != null) {
                    // The manager gets a 1-based position: the first row is reported as 1.
                    NewsFullManager.getInstance().onArticleClick(request.getArticleChannelId(), getContext(), articleBean, position + 1, requestId);
                }
            }
        });

        loadingLayout = rootView.findViewById(R.id.news_loading_view);
        refreshBar = rootView.findViewById(R.id.news_refresh_bar);
        // -1 means no custom color was configured, so the theme blue is used instead.
        int loadingColor = NewsFlowView.getLoadingColor();
        loadingColor = loadingColor == -1 ? getContext().getResources().getColor(R.color.mz_theme_color_blue) : loadingColor;
        refreshBar.setBarColor(loadingColor);
        refreshBar.setBarBackgroundColor(getContext().getResources().getColor(R.color.mc_loading_view_background_light));
        // dataCallback is a field initializer, so it already exists when the handler wraps it
        // here.
        flowRequest = new NewsFullManager.ArticleResultHandler(dataCallback, requestId);
        registerNetworkListener();
        setInsetsListener(insetsListener);
    }

    /**
     * Returns with a warning and requests nothing when there is no request or handler. Otherwise
     * it builds the manager, registers the adapter under requestId so the manager can reach it,
     * and starts the first-page load.
     */
    public void requestData(@NonNull ProgressCallback progressCallback) {
        if (request == null) {
            NewsLog.logWarn(TAG, "request data is null");
            return;
        }
        if (handler == null) {
            NewsLog.logWarn(TAG, "requestData handler is null");
            return;
        }

        NewsFullManager.newBuilder(getContext()).build();
        NewsFullManager.getInstance().setAdapter(requestId, adapter);
        NewsFullManager.getInstance().loadFirstCardArticlesDirect(request, flowRequest);
        NewsFullManager.getInstance().clearWebViewCacheAsync(getAppContext());
        this.statsListener = progressCallback;

    }

    /**
     * Null checks are needed because the buttons are looked up only in initButtons, after the
     * first type-1 result.
     */
    private void setButtonsClickable(boolean b) {
        if (changeButton != null) {
            changeButton.setClickable(b);
        }
        if (moreButton != null) {
            moreButton.setClickable(b);
        }
    }

    /**
     * Runs on every type-1 result. A show-change value of 1 shows the change button; 3 hides it
     * and switches to infinite scroll (footer plus scroll listener); any other value hides it and
     * disables the footer.
     */
    private void initButtons() {
        changeButton = rootView.findViewById(R.id.btn_change);
        moreButton = rootView.findViewById(R.id.btn_more);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        verticalLine = rootView.findViewById(R.id.vertical_line);
        horizontalLine = rootView.findViewById(R.id.horizontal_line);
        int isShowChange = NewsFullManager.getInstance().getShowChange(request.getArticleChannelId(), request.isMoreList());
        if (changeButton != null) {
            if (isShowChange == 1) {
                changeButton.setVisibility(View.VISIBLE);
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setButtonsClickable(false);
                        // Buttons stay disabled until onAfter re-enables them, so repeated taps
                        // cannot start overlapping change requests.
                        NewsFullManager.getInstance().changeCardArticles(request, flowRequest);
                    }
                });
            } else {
                changeButton.setVisibility(View.GONE);
            }

            if (isShowChange == 3) {
                addLoadMoreListener();
                adapter.setFooterEnabled(true);
            } else {
                adapter.setFooterEnabled(false);
            }
        }
        // More-lists never show the more button, so -1 stands in for any value the manager would
        // give.
        int isShowMore = request.isMoreList() ? -1 : NewsFullManager.getInstance().getShowMore(request.getArticleChannelId());
        if (moreButton != null) {
            if (isShowMore == 1) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An open type of 0 opens the more-news page by channel id; any other
                        // value opens a more list built from the whole request.
                        if (NewsFullManager.getInstance().getOpenType(request.getArticleChannelId()) == 0) {
                            NewsFullManager.getInstance().getOpenCategoryId(request.getArticleChannelId());
                            NewsFullManager.getInstance().openMoreNews(request.getArticleChannelId(), getContext());
                        } else {
                            NewsFullManager.getInstance().openMoreNewsList(request, getContext());
                        }
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        // The vertical divider only separates two visible buttons. Example: change GONE and more
        // VISIBLE gives no vertical line, but the bar and horizontal line stay; with both GONE the
        // whole bar and horizontal line are hidden.
        if (moreButton.getVisibility() == View.GONE || changeButton.getVisibility() == View.GONE) {
            verticalLine.setVisibility(View.GONE);
            if (moreButton.getVisibility() == View.GONE && changeButton.getVisibility() == View.GONE) {
                buttonLayout.setVisibility(View.GONE);
                horizontalLine.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                horizontalLine.setVisibility(View.VISIBLE);
            }
        } else {
            verticalLine.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            horizontalLine.setVisibility(View.VISIBLE);
        }

        NewsLog.logDebug(TAG, "isShowChange=%d isShowMore=%d", isShowChange, isShowMore);
    }

    private void addLoadMoreListener() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every scroll step, so the idle check sees where scrolling actually
            // stopped.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Triggers only when scrolling settles near the end of the list. It skips while
                // the adapter shows the no-network state or a request is still in flight.
                // requesting is set after the call, so further idle events before the result
                // arrives do not request again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isNearBottom(lastVisiblePosition, adapter.getItems().size())) {
                    if (adapter.shouldShowNoNetwork() || requesting.get()) {
                        return;
                    }
                    NewsFullManager.getInstance().moreCardArticles(request, flowRequest);
                    requesting.set(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Detaches dataCallback first so late results cannot touch views, then drops the network
     * listener. The night-mode observer is unregistered under the same condition onAfter uses to
     * register it. Finally the adapter registered under requestId is removed.
     */
    public void onDestroy() {
        NewsLog.logWarn(TAG, "onDestroy");
        if (flowRequest != null) {
            flowRequest.clearCallback(dataCallback);
            flowRequest = null;
        }
        unregisterNetworkListener();
        if (NewsFullManager.getInstance().isFlowViewEnabled(request.getArticleChannelId(), request.isMoreList())) {
            NightModeHelper.unregisterNightModeObserver(getContext());
            NewsFullManager.getInstance().dismissFeedBackLayout();
        }
        statsListener = null;
        NewsFullManager.getInstance().removeAdapter(requestId);
        ImageLoader.cycleRequests(getContext());
        UiHelper.clearAppContext();
    }

    /**
     * Callback type decides the UI path. Type 1 drives the loading overlay and button setup. Type
     * 3 drives the footer load state and appends results. Type 2 shows dialogs on failure. Type 4
     * is never reported to statsListener.
     */
    private final DataCallback<List<NewsFullArticleBean>> dataCallback = new DataCallback<List<NewsFullArticleBean>>() {
        @Override
        public void onBefore(int type, int id) {
            if (requestId != id) {
                return;
            }
            if (type == 1) {
                showLoading();
            } else if (type == 3) {
                if (adapter != null) {
                    adapter.setLoadState(1);
                    // The footer is the last row, so only it is refreshed to show load state 1.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            }
        }

        @Override
        public void onAfter(List<NewsFullArticleBean> list, Throwable throwable, int type, int id) {
            if (requestId != id) {
                return;
            }
            if (adapter != null) {
                // Any matching result, success or failure, ends the in-flight state and resets the
                // footer to state 0 before the outcome is applied.
                requesting.set(false);
                adapter.setLoadState(0);
                if (type == 1) {
                    hideLoading();
                    // Buttons are built only after the overlay is hidden, using the manager's
                    // per-channel settings available at this point.
                    initButtons();
                    if (NewsFullManager.getInstance().isFlowViewEnabled(request.getArticleChannelId(), request.isMoreList())) {
                        NewsLog.logDebug(TAG,"registerNightModeChangeReceiver");
                        NightModeHelper.registerNightModeObserver(getContext());
                    }
                }
                // Re-enables the buttons disabled by a change click, whatever the outcome.
                setButtonsClickable(true);
                // A null or empty list counts as a failure even when no error is given.
                if (list != null && !list.isEmpty() && throwable == null) {
                    needRetry = false;
                    if (type != 4 && statsListener != null) {
                        statsListener.onProgress(list.size(), type);
                    }

                    // Type 3 results are added to the current articles; every other type replaces
                    // them.
                    if (type == 3) {
                        adapter.setReplaceOnUpdate(false);
                    } else {
                        adapter.setReplaceOnUpdate(true);
                    }
                    adapter.setArticles(list);
                } else {
                    if (type != 4 && statsListener != null) {
                        statsListener.onProgress(0, type);
                    }

                    // Footer state after a failed page: 3 when offline, which also arms a retry
                    // for when the network returns; 4 for a NewsException with code -102; 2
                    // otherwise. Any non-null error reaching the code check is cast to
                    // NewsException.
                    if (type == 3) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            adapter.setLoadState(3);
                            needRetry = true;
                        } else if (throwable != null && ((NewsException) throwable).code == -102) {
                            adapter.setLoadState(4);
                        } else {
                            adapter.setLoadState(2);
                        }

                        adapter.notifyDataSetChanged();
                    } else if (type == 2) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            NetworkUtils.showOfflineDialog(getContext());
                        } else {
                            NetworkUtils.showNetworkErrorDialog(getContext());
                        }
                    }

                }
            }
        }
    };
    /**
     * Used on API 24 and later. Its callbacks may arrive off the main thread, which is why
     * retryIfNeeded posts its request to the view.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            retryIfNeeded();
        }
    };

    /**
     * 显示loading视图
     */
    private void showLoading() {
        // A configured top padding (anything but -1) pins the spinner to the top with that
        // padding; otherwise it is centered.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            int loadingPaddingTop = NewsFlowView.getLoadingPaddingTop();
            if (loadingPaddingTop != -1) {
                loadingLayout.setGravity(Gravity.TOP);
                loadingLayout.setPadding(
                        loadingLayout.getPaddingLeft()
                        , loadingPaddingTop
                        , loadingLayout.getPaddingRight()
                        , loadingLayout.getPaddingBottom());
            } else {
                loadingLayout.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * The refresh bar's animator is stopped together with hiding the overlay.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            if (refreshBar != null) {
                refreshBar.stopAnimator();
            }
        }
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    /*网络可用时重试加载*/
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) NewsFlowViewDelegate.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();
                    if (isConnected) {
                        retryIfNeeded();
                    }
                }
            }
        }
    }

    /**
     * registerDefaultNetworkCallback needs API 24, so older versions fall back to the connectivity
     * broadcast. The same split is mirrored in unregisterNetworkListener.
     */
    private void registerNetworkListener() {
        if (Build.VERSION.SDK_INT < 24) {
            if (networkReceiver == null) {
                networkReceiver = new NetworkChangeReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, intentFilter);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        }
    }

    private void unregisterNetworkListener() {
        if (Build.VERSION.SDK_INT < 24) {
            context.unregisterReceiver(networkReceiver);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * The flag is cleared before posting, so several network events in a row issue only one retry.
     * The request runs from the root view's message queue, so a root view must exist.
     */
    private void retryIfNeeded() {
        if (needRetry && rootView != null) {
            needRetry = false;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    NewsFullManager.getInstance().moreCardArticles(request, flowRequest);
                }
            });
        }
    }

    /**
     * Applies the stable left and right insets as the list's horizontal padding, keeping rows
     * clear of side system bars; top and bottom padding are kept. The result of the view's own
     * inset handling is returned.
     */
    private View.OnApplyWindowInsetsListener insetsListener = new View.OnApplyWindowInsetsListener() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            int paddingLeft = insets.getStableInsetLeft();
            int paddingRight = insets.getStableInsetRight();
            if (recyclerView != null) {
                recyclerView.setPadding(paddingLeft, recyclerView.getPaddingTop(), paddingRight, recyclerView.getPaddingBottom());
            }
            return v.onApplyWindowInsets(insets);
        }
    };

    /**
     * 设置window的insets监听
     */
    private void setInsetsListener(View.OnApplyWindowInsetsListener listener) {
        // Installed only for Activity contexts on API 20 (KITKAT_WATCH) or later whose window
        // supports immersive mode.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (WindowUtils.isImmersiveSupported((Context) activity) && decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                decorView.setOnApplyWindowInsetsListener(listener);
            }
        }
    }

    /**
     * True within five items of the end. Example: with 20 items, positions 15 and up count. With
     * fewer than five items any position counts, including -1 when nothing is visible.
     */
    private boolean isNearBottom(int index, int size) {
        int offset = 5;
        return index >= size - offset;
    }
}

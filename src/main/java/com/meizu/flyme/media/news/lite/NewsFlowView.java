/*
 * Hosts a news feed inside a FrameLayout. The constructor builds a NewsFlowViewDelegate from the
 * FeedRequest and a random view id, then asks it to create its views. The delegate's root view is
 * added as a full-size child only when this view is attached to a window. bindData asks the
 * delegate to load data, and release detaches this view and destroys the delegate. The static
 * fields and setters hold one process-wide set of list, title, subtitle and loading style values
 * plus per-position maps, shared by every instance.
 */
package com.meizu.flyme.media.news.lite;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.RandomSource;
import com.meizu.flyme.media.news.protocol.ProgressCallback;

import java.util.HashMap;

public class NewsFlowView extends FrameLayout {
    /**
     * Stays null when the constructor rejects its arguments, which is why bindData,
     * onAttachedToWindow, release and getRecyclerView check it before use.
     */
    private NewsFlowViewDelegate presenter;

    public NewsFlowView(@NonNull Context context, @NonNull FeedRequest requestData) {
        this(context, null, requestData);
    }

    public NewsFlowView(@NonNull Context context, AttributeSet attrs, @NonNull FeedRequest requestData) {
        this(context, attrs, 0, requestData);
    }

    public NewsFlowView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, @NonNull FeedRequest requestData) {
        super(context, attrs, defStyleAttr);

        // On a null context or request the error is logged and construction stops early.
        // presenter, handler and requestData then stay null and viewId stays 0, so the view never
        // gains a child.
        if (context == null || requestData == null) {
            NewsLog.logError("NewsFlowView", "Illegal parameters! context=%s requestData=%s", context, requestData);
            return;
        }
        this.viewId = RandomSource.defaultInstance.nextInt();
        // createPresenter already stores the delegate in presenter; assigning the return value
        // again keeps the field right even if a subclass override only returns a delegate without
        // storing it.
        this.presenter = createPresenter(context, requestData, viewId);
        // The delegate's views are created here at construction, but they join the layout only in
        // onAttachedToWindow.
        this.presenter.initViews();
        this.handler = this.presenter.flowRequest;
        this.requestData = requestData;
    }

    /**
     * Override point for subclasses to supply a different NewsFlowViewDelegate. It runs from the
     * superclass constructor, so a subclass's own field initialisers have not run yet when it is
     * called.
     */
    protected NewsFlowViewDelegate createPresenter(@NonNull Context context, @NonNull FeedRequest requestData, @NonNull int viewId) {
        presenter = new NewsFlowViewDelegate(context, requestData, viewId);
        return presenter;
    }

    /**
     * Starts the feed request through the delegate, with progress reported to callback; it does
     * nothing when construction failed.
     */
    public void bindData(ProgressCallback callback) {
        if (presenter == null) {
            return;
        }
        presenter.requestData(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter == null) {
            return;
        }
        // The root view is added lazily on attach. The child scan stops a second add on re-attach,
        // since addView throws IllegalStateException for a view that already has this parent.
        View view = presenter.getRootView();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (view == getChildAt(i)) {
                return;
            }
        }
        addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The view leaves its parent before the delegate is destroyed. The parent step still runs when
     * construction failed, because only the destroy step needs presenter.
     */
    public void release() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Returns null when construction failed; otherwise the delegate decides what view comes back.
     */
    public View getRecyclerView() {
        if (presenter != null) {
            return presenter.getRecyclerView();
        }
        return null;
    }

    public int getViewId() {
        return viewId;
    }

    @Override
    public NewsFullManager.ArticleResultHandler getHandler() {
        return handler;
    }

    public FeedRequest getRequestData() {
        return requestData;
    }

    //以下配置信息需要业务方根据自己的需求进行修改。
    public static int listItemWidth = -1;
    /**
     * These statics are process-wide, like listItemWidth above: one setter call changes the value
     * for every NewsFlowView, including ones already built. The sizing, colour and spacing values
     * start at -1 until something assigns them.
     */
    public static int listItemDividerHeight = -1;
    public static Drawable listItemDivider;
    public static int listItemStartEndMargin = -1;

    public static int titleTextSize = -1;
    public static int titleTextColor = -1;
    public static Typeface titleFontTypeface;
    /**
     * The two title spacing values and the two subtitle ones below have no setter; they change
     * only by assigning the public field directly.
     */
    public static float titleLineSpacingExtra = -1;
    public static float titleLineSpacingMultiplier = -1;

    public static int subTitleTextSize = -1;
    public static int subTitleTextColor = -1;
    public static Typeface subTitleFontTypeface;
    public static float subTitleLineSpacingExtra = -1;
    public static float subTitleLineSpacingMultiplier = -1;

    /**
     * Starts at 0x00 rather than -1, unlike the other style values.
     */
    public static int timeDisplayType = 0x00;

    //loading时 loading所在item距离顶部距离
    public static int loadingPaddingTop = -1;
    public static int loadingColor = -1;

    public static boolean ngFeedBackOpen = true;

    public static void setListItemWidth(int listItemWidth) {
        NewsFlowView.listItemWidth = listItemWidth;
    }

    public static void setListItemDividerHeight(int listItemDividerHeight) {
        NewsFlowView.listItemDividerHeight = listItemDividerHeight;
    }

    public static void setListItemDivider(Drawable listItemDivider) {
        NewsFlowView.listItemDivider = listItemDivider;
    }

    public static void setListItemStartEndMargin(int listItemStartEndMargin) {
        NewsFlowView.listItemStartEndMargin = listItemStartEndMargin;
    }

    public static void setTitleTextSize(int titleTextSize) {
        NewsFlowView.titleTextSize = titleTextSize;
    }

    public static void setTitleTextColor(int titleTextColor) {
        NewsFlowView.titleTextColor = titleTextColor;
    }

    public static void setTitleFontTypeface(Typeface titleFontTypeface) {
        NewsFlowView.titleFontTypeface = titleFontTypeface;
    }

    public static void setSubTitleTextSize(int subTitleTextSize) {
        NewsFlowView.subTitleTextSize = subTitleTextSize;
    }

    public static void setSubTitleTextColor(int subTitleTextColor) {
        NewsFlowView.subTitleTextColor = subTitleTextColor;
    }

    public static void setSubTitleFontTypeface(Typeface subTitleFontTypeface) {
        NewsFlowView.subTitleFontTypeface = subTitleFontTypeface;
    }

    public static void setTimeDisplayType(int timeDisplayType) {
        NewsFlowView.timeDisplayType = timeDisplayType;
    }

    public static void setLoadingPaddingTop(int loadingPaddingTop) {
        NewsFlowView.loadingPaddingTop = loadingPaddingTop;
    }

    public static void setLoadingColor(int loadingColor) {
        NewsFlowView.loadingColor = loadingColor;
    }

    public static int getListItemWidth() {
        return listItemWidth;
    }

    /**
     * Integer-keyed maps shared by all instances. The getters return these same objects, so a
     * caller that changes a returned map changes it for every other reader.
     */
    public static HashMap<Integer, Integer> listItemHeightMap = new HashMap<>();
    public static HashMap<Integer, Pair<Integer, Integer>> imageWidthAndHeightMap = new HashMap<>();
    public static HashMap<Integer, Integer> listItemLayoutMap = new HashMap<>();
    public static HashMap<Integer, Boolean> visibleMap = new HashMap<>();

    public static HashMap<Integer, Integer> getListItemHeightMap() {
        return listItemHeightMap;
    }

    public static HashMap<Integer, Pair<Integer, Integer>> getImageWidthAndHeightMap() {
        return imageWidthAndHeightMap;
    }

    public static HashMap<Integer, Integer> getListItemLayoutMap() {
        return listItemLayoutMap;
    }

    public static int getListItemDividerHeight() {
        return listItemDividerHeight;
    }

    public static Drawable getListItemDivider() {
        return listItemDivider;
    }

    public static int getListItemStartEndMargin() {
        return listItemStartEndMargin;
    }

    public static int getTitleTextSize() {
        return titleTextSize;
    }

    public static int getTitleTextColor() {
        return titleTextColor;
    }

    public static Typeface getTitleFontTypeface() {
        return titleFontTypeface;
    }

    public static float getTitleLineSpacingExtra() {
        return titleLineSpacingExtra;
    }

    public static float getTitleLineSpacingMultiplier() {
        return titleLineSpacingMultiplier;
    }

    public static int getSubTitleTextSize() {
        return subTitleTextSize;
    }

    public static int getSubTitleTextColor() {
        return subTitleTextColor;
    }

    public static Typeface getSubTitleFontTypeface() {
        return subTitleFontTypeface;
    }

    public static float getSubTitleLineSpacingExtra() {
        return subTitleLineSpacingExtra;
    }

    public static float getSubTitleLineSpacingMultiplier() {
        return subTitleLineSpacingMultiplier;
    }

    public static int getTimeDisplayType() {
        return timeDisplayType;
    }

    /**
     * A position never put into visibleMap counts as not visible.
     */
    public static boolean isVisible(int position) {
        if (visibleMap.containsKey(position)) return visibleMap.get(position);
        return false;
    }

    public static int getLoadingPaddingTop() {
        return loadingPaddingTop;
    }

    public static int getLoadingColor() {
        return loadingColor;
    }

    //设置负反馈是否显示
    public static void setNgFeedBackOpen(boolean ngFeedBackOpen) {
        NewsFlowView.ngFeedBackOpen = ngFeedBackOpen;
    }

    public static boolean isNgFeedBackOpen() {
        return ngFeedBackOpen;
    }

    /**
     * Drawn from RandomSource.defaultInstance in the constructor and passed to the delegate.
     * Nothing here checks that two views get different ids.
     */
    private int viewId;
    //负责处理消息回调的handler，为某些业务需要提供接口
    private NewsFullManager.ArticleResultHandler handler;

    private FeedRequest requestData;

}

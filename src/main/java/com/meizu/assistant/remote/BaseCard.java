/*
 * Base for a card that a CardContainer steps through an integer state. bind() moves a new card to
 * 1 and createView() moves it to 2; start and resume then go up to 4, and pause, stop and destroy
 * come back down to 1. The lifecycle methods below check the exact current state and call their
 * protected hook only on a legal step. Because state is private, subclasses only override the on*
 * hooks. Context, config, readiness and refresh requests are all read through the bound container,
 * so bind() has to come first.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

abstract class BaseCard {

    private int cardType;
    private CardContainer container;    // 卡片管理器
    private int cardId;            // 卡片Id
    protected String providerName;            // 卡片数据提供方

    private View cardView;        // 根View

    /**
     * 卡片生命周期的五个阶段
     * 0: 创建对象
     * 1. Initialized：完成卡片初始化
     * 2. Created: 创建卡片View
     * 3. Started: 页面开始进入
     * 4. Resume：页面可见，进入前台
     */
    private int state = 0;

    public BaseCard() {
    }

    /**
     * Sets the state to 1 whatever it was before, without calling any teardown hook. It must run
     * before any method that reaches the container, which is null until then.
     */
    public final void bind(CardContainer container, int cardId, String providerName, int cardType) {
        this.container = container;
        this.cardId = cardId;
        this.providerName = providerName;
        this.cardType = cardType;
        state = 1;
    }

    public final View getCardView() {
        return cardView;
    }

    /**
     * Returns the container's native context. The themed and app getters below map to its host and
     * current contexts, so these names do not line up with the container's.
     */
    protected final Context getHostContext() {
        return container.getNativeContext();
    }

    protected Context getThemedContext() {
        return container.getHostContext();
    }

    protected Context getAppContext() {
        return container.getCurrentContext();
    }

    public final int getCardId() {
        return cardId;
    }

    public final boolean isInitialized() {
        return state >= 1;
    }

    public final boolean isCreated() {
        return state >= 2;
    }

    public final boolean isStarted() {
        return state >= 3;
    }

    public final boolean isResumed() {
        return state >= 4;
    }

    protected CardState getConfig() {
        return container.getConfig();
    }

    protected boolean isContainerReady() {
        return container.isReady();
    }

    protected void refreshContainer(boolean consumeStartActivity, Runnable refresh) {
        container.dismissKeyguard2(consumeStartActivity, refresh);
    }

    /**
     * 1. 创建 View
     */
    protected abstract View onCreateView(ViewGroup parent, RemoteViews views, PopupMenuParams pagedata);

    protected void onStart() {
    }

    protected void onUpdate(RemoteViews views) {
    }

    /**
     * @param animatorInfo 动画信息，或者为null
     */
    protected void onAnimatorReady(@Nullable AnimatorInfo animatorInfo) {
    }

    /**
     * 3. 数据
     */
    protected void onDataBound(PopupMenuParams pagedata) {
    }

    protected abstract View onCreateSecondaryView(ViewGroup parent, RemoteViews views, PopupMenuParams pagedata);

    /**
     * 4. Visibility
     */
    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    /**
     * 动画创建
     */
    protected AnimatorInfo createAnimatorInfo() {
        return null;
    }

    public abstract boolean hasAnimation();

    /**
     * Runs only from state 1, so a second call is ignored until destroy() brings the card back to
     * 1. Whatever onCreateView returns, null included, is what getCardView() hands out.
     */
    public final void createView(ViewGroup parent, RemoteViews views, PopupMenuParams pageData) {
        if (state == 1) {
            cardView = onCreateView(parent, views, pageData);
            state = 2;
        }
    }

    public final void updateView(RemoteViews views) {
        if (state >= 2) {
            onUpdate(views);
        }
    }

    /**
     * Replaces cardView with the result of onCreateSecondaryView at any state from 2 up, leaving
     * the state unchanged.
     */
    public final void rebuildView(ViewGroup parent, RemoteViews views, PopupMenuParams pageData) {
        if (state >= 2) {
            cardView = onCreateSecondaryView(parent, views, pageData);
        }
    }

    public final void start() {
        if (state == 2) {
            onStart();
            state = 3;
        }
    }

    public final void resume() {
        if (state == 3) {
            onResume();
            state = 4;
        }
    }

    /**
     * Each downward step leaves only its own level. stop() is ignored while resumed and destroy()
     * while started, so a resumed card needs pause(), stop() and destroy() in that order to get
     * back to 1.
     */
    public final void pause() {
        if (state == 4) {
            onPause();
            state = 3;
        }
    }

    public final void stop() {
        if (state == 3) {
            onStop();
            state = 2;
        }
    }

    public final void destroy() {
        if (state == 2) {
            onDestroy();
            state = 1;
        }
    }


    /**
     * Ignored before createView(). updateView() and rebuildView() follow the same state >= 2 rule.
     */
    public final void bindData(PopupMenuParams pagedata) {
        if (state >= 2) {
            onDataBound(pagedata);
        }
    }

    /**
     * These classify by the cardType given to bind(): 1 or 2 is small, 0 default, 3 wide and 4
     * compact. Any other value matches none of them.
     */
    final boolean isSmallCard() {
        return cardType == 1 || cardType == 2;
    }

    final boolean isDefaultCard() {
        return cardType == 0;
    }

    final boolean isWideCard() {
        return cardType == 3;
    }

    final boolean isCompactCard() {
        return cardType == 4;
    }

    final boolean isHotNewsCard() {
        return providerName != null && providerName.contains("HotNewsCardProvider");
    }
}

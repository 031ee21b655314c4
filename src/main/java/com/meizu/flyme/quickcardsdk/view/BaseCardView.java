/*
 * Holds the lifecycle and exposure-reporting state shared by quick card views, while subclasses
 * supply the presenter and the show and hide hooks. The constructor builds the template config
 * from the custom type and then runs init. Init creates the presenter and a one-second
 * TimerHandler whose ticks report a core exposure through StatsReporter. onShow and onHide act
 * only on a bound, successfully created card, and they flip isShowing so that each hook runs once
 * per transition. onCreate clears the core flag and onUpdate clears both exposure flags, so later
 * shows and ticks report again.
 */
package com.meizu.flyme.quickcardsdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.quickcardsdk.config.CardTemplateConfig;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.TimerHandler;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.presenter.BasePresenter;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.view.listener.CombineViewListener;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;
import com.meizu.flyme.quickcardsdk.widget.rclayout.RCLinearLayout;

public abstract class BaseCardView extends RCLinearLayout implements ExposeView {
    public BasePresenter cardPresenter;
    protected boolean isBound = false;
    protected boolean isResumed = false;
    protected boolean isShowing = false;
    public boolean isCreated = false;
    protected boolean isCreateSuccessed = false;
    protected boolean isStopped = false;
    protected boolean needsRefresh = false;
    protected boolean imageFirstLoad = true;
    /**
     * Set by window visibility changes (true for VISIBLE and INVISIBLE, false for GONE) or
     * directly through setWindowLayout, and read back through isWindowVisible.
     */
    private boolean isWindowVisible = false;
    /**
     * Set after the first registerExpose in onShow and cleared only by onUpdate, so the show
     * report goes out at most once per update cycle.
     */
    protected boolean isExposed = false;
    protected boolean isCoreShown = false;
    protected QuickCardModel quickCardModel;
    private CardTemplateConfig cardConfig;
    protected CombineViewListener iCardListener;
    private TimerHandler exposeTimer;
    private Rect rect;

    protected abstract void onCardShow();

    protected abstract void onCardHide();

    protected abstract BasePresenter createPresenter();

    public BaseCardView(Context context, AttributeSet attrs, QuickCardModel quickCardModel, CardCustomType cardCustomType) {
        super(context, attrs);
        this.quickCardModel = quickCardModel;
        this.cardConfig = new CardTemplateConfig(cardCustomType);
        init();
    }

    /**
     * Runs from the constructor, so an override executes before the subclass's own constructor
     * body and field initializers.
     */
    public void init() {
        // Gives the model a non-null style id, with CardType.NULL as the fallback, so later
        // switches on it have a value.
        if(quickCardModel.getCardStyleUniqueId() == null) {
            quickCardModel.setCardStyleUniqueId(CardType.NULL);
        }
        cardPresenter = createPresenter(); //初始化presenter..子类来实现
        exposeTimer = new TimerHandler();
        // Ticks every 1000 ms while started, and each tick calls onTick on this view, which
        // reports the core exposure.
        exposeTimer.setInterval(1000L);
        exposeTimer.setListener(this);
        Logger.debug("BaseCardView", "BaseCardView onInit");
    }

    /**
     * Clears the core flag so that the first timer tick after a fresh create reports again.
     */
    public void onCreate() {
        this.isCreated = true;
        this.isStopped = false;
        this.isCoreShown = false;
        Logger.debug("BaseCardView", "BaseCardView onCreates");
    }

    /**
     * Acts only after the card is bound and creation succeeded; the isShowing check means two
     * onShow calls in a row fire onCardShow once.
     */
    public void onShow() {
        if(this.isBound && this.isCreateSuccessed) {
            if(!this.isShowing) {
                this.isShowing = true;
                onCardShow();
                if(!isExposed) {//保证只注册一次
                    registerExpose();
                    // Set after registerExpose so that its own isExposed guard still lets this
                    // first report through.
                    isExposed = true;
                }
                Logger.debug("BaseCardView", "BaseCardView onShow---" + quickCardModel.getName());
            }
            if (isStopped) {
                isStopped = false;
            }
        }
    }

    /**
     * The mirror of onShow: only a bound, successfully created card that is currently showing runs
     * onCardHide.
     */
    public void onHide() {
        if(this.isBound && this.isCreateSuccessed && this.isShowing) {
            this.isShowing = false;
            onCardHide();
            Logger.debug("BaseCardView", "BaseCardView onHide---" + quickCardModel.getName());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // GONE reports the combine exposure only while not resumed, and VISIBLE or INVISIBLE
        // report it only while resumed; the cast requires this instance to be a
        // CombineTemplateView.
        switch (visibility) {
            case View.GONE:
                this.isWindowVisible = false;
                if (!isResumed) {
                    ExposeHelper.getInstance().reportCombineExposure((CombineTemplateView) this);
                }
                break;
            case View.INVISIBLE:
            case View.VISIBLE:
                Logger.debug("BaseCardView", "onWindowVisibilityChanged:" + quickCardModel.getName());
                this.isWindowVisible = true;
                if (isResumed) {
                    ExposeHelper.getInstance().reportCombineExposure((CombineTemplateView) this);
                }
                break;
        }
    }

    public void onUpdate() {
        this.isCoreShown = false;
        this.isExposed = false;
        Logger.debug("BaseCardView", "BaseCardView onUpdate");
    }

    /**
     * Detaches the presenter and removes the view from its parent before clearing isBound and the
     * listener, so later isBound checks treat the card as unbound again.
     */
    public void onDestroy() {
        this.isCreated = false;
        if(cardPresenter != null) {
            cardPresenter.detachView();
        }
        if(getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if(this.isBound && this.isCreateSuccessed) {
            quickCardModel.getConfigType();
        }
        isBound = false;
        iCardListener = null;
        Logger.debug("BaseCardView", "BaseCardView onDestroy");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the exposure timer so no tick reports after detaching, and drops the rect so
        // getRect allocates a new one next time.
        stopExpose();
        this.rect = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onTick() {
        exposeCore();
        Logger.debug("BaseCardView", "onGameIconShowCore:" + quickCardModel.getName());
    }

    @Override
    public void startExpose() {
        if(exposeTimer != null) {
            exposeTimer.start();
        }
    }

    @Override
    public void stopExpose() {
        if(exposeTimer != null) {
            exposeTimer.stop();
        }
    }

    @Override
    public boolean isCoreShown() {
        return isCoreShown;
    }

    @Override
    public boolean isExposed() {
        return isExposed;
    }

    @Override
    public void registerExpose() {
        if (!isExposed) {
            StatsReporter.getInstance().reportShowQuickCard(quickCardModel);
        }
    }

    /**
     * 上报卡片核心露出，只上报一次
     */
    public void exposeCore() {
        // isCoreShown limits this to one report, and it resets only in onCreate and onUpdate, so
        // later one-second ticks do nothing until then.
        if (!isCoreShown) {
            StatsReporter.getInstance().reportShowQuickCardCore(quickCardModel);
            this.isCoreShown = true;
        }
    }

    @Override
    public boolean isWindowVisible() {
        return this.isWindowVisible;
    }

    @Override
    public Rect getRect() {
        // Allocated lazily and reused, so callers get the same Rect instance until the view is
        // detached.
        if (rect == null) {
            rect = new Rect();
        }
        return rect;
    }

    public QuickCardModel getQuickCardModel() {
        return quickCardModel;
    }

    public void setQuickCardModel(QuickCardModel model) {
        this.quickCardModel = model;
    }

    public CardTemplateConfig getCardConfig() {
        return cardConfig;
    }

    public CombineViewListener getICardListener() {
        return iCardListener;
    }

    public void setICardListener(CombineViewListener iCardListener) {
        this.iCardListener = iCardListener;
    }

    public boolean isCreateSuccessed() {
        return isCreateSuccessed;
    }

    public void setCreateSuccessed(boolean createSuccessed) {
        isCreateSuccessed = createSuccessed;
    }

    public void setWindowLayout(boolean windowLayout) {
        this.isWindowVisible = windowLayout;
    }

    public void setShow(boolean show) {
        this.isShowing = show;
    }

    public void setImageFirstLoad(boolean imageFirstLoad) {
        this.imageFirstLoad = imageFirstLoad;
    }

    public void setResumed(boolean resumed) {
        this.isResumed = resumed;
    }

}

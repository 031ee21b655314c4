/*
 * A banner item view that records two exposure levels for one card item, each reported at most
 * once until reset. Outside code calls checkNormalExposure for normal exposure. Core exposure is
 * checked on every tick of a timer with interval 1000 that outside code starts; detaching stops
 * it. Each check first asks an optional assistant whether it may proceed, then notifies the
 * assistant, reports to StatsReporter and sets its flag. Core exposure also marks the item exposed
 * and increments a per-card count in CardCacheObserver.
 */
package com.meizu.flyme.quickcardsdk.widget.expose;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.meizu.flyme.quickcardsdk.cache.CardCacheObserver;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.TimerHandler;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import flyme.support.v4.view.BannerItemView;

public class ExposedBannerItemView extends BannerItemView implements Exposable {
    /**
     * False until the first visibility callback or a setWindowLayout call.
     */
    private boolean windowVisible = false;
    private ExposeScrollListener scrollListener;
    private ExposeAssistant assistant;
    private TimerHandler exposeTimer;
    private Rect rect;
    private QuickCardModel quickCardModel;
    /**
     * Stays -1 until setExposedPosition is called, and is passed unchanged into both reports.
     */
    private int exposedPosition = -1;
    private CardItemModel cardItemModel;
    private boolean coreExposed = false;
    private boolean normalExposed = false;

    public ExposedBannerItemView(Context context) {
        this(context, null);
    }

    public ExposedBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposedBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initExposeTimer();
    }

    private void initExposeTimer() {
        // Each view owns its timer, and registering itself as listener routes ticks to onTick.
        exposeTimer = new TimerHandler();
        exposeTimer.setInterval(1000L);
        exposeTimer.setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopExposeTimer();
        // The rect is dropped on detach; getRect lazily makes a new one.
        rect = null; // gc
        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
        // Clears only the flags; the timer and the bound item stay as they are.
        normalExposed = false;
        coreExposed = false;
    }

    /**
     * 当前window是否处于可见状态
     *
     * @param visibility 可见性
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            windowVisible = true;
        } else if (visibility == GONE || visibility == INVISIBLE) {
            windowVisible = false;
        }
        // The listener is told of every change, VISIBLE included.
        if (scrollListener != null) {
            scrollListener.onVisibilityChanged(visibility);
        }
    }

    @Override
    public Rect getRect() {
        // Returns the same Rect on every call until detach, so whoever fills it shares this
        // instance.
        if (rect == null) {
            rect = new Rect();
        }
        return rect;
    }

    @Override
    public boolean isWindowVisible() {
        return windowVisible;
    }

    public void setWindowLayout(boolean windowVisible) {
        // Overrides the flag directly until the next visibility callback.
        this.windowVisible = windowVisible;
    }

    @Override
    public void setRecyclerScrollListener(ExposeScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setExposedAssistant(ExposeAssistant assistant) {
        this.assistant = assistant;
    }

    @Override
    public void startExposeTimer() {
        if (exposeTimer != null) {
            exposeTimer.start();
        }
    }

    @Override
    public void stopExposeTimer() {
        if (exposeTimer != null) {
            exposeTimer.stop();
        }
    }

    @Override
    public boolean isNormalExposed() {
        return normalExposed;
    }

    @Override
    public boolean isCoreExposed() {
        return coreExposed;
    }

    public CardItemModel getCardItemModel() {
        return cardItemModel;
    }

    @Override
    public void setCardItemModel(CardItemModel cardItemModel) {
        this.cardItemModel = cardItemModel;
    }

    @Override
    public void setExposedPosition(int position) {
        this.exposedPosition = position;
    }

    public QuickCardModel getQuickCardModel() {
        return quickCardModel;
    }

    @Override
    public void setQuickCardModel(QuickCardModel quickCardModel) {
        this.quickCardModel = quickCardModel;
    }

    @Override
    public void onTick() {
        checkCoreExposure();
    }

    /**
     * 校验曝光
     */
    public void checkCoreExposure() {
        // A null assistant means no gating. A refusal leaves coreExposed false, so the next tick
        // tries again.
        if (assistant != null && !assistant.canCoreExpose()) {
            return;
        }
        // With no item bound there is nothing to report, and the flag stays false.
        if (!coreExposed && cardItemModel != null) {
            Logger.debug("ExposedBannerItemView", "---onCardCoreExposed:" + cardItemModel.getTitle());
            if (assistant != null) {
                assistant.onCoreExposed();
            }
            cardItemModel.setExposed(true);
            //record exposed count
            String key = quickCardModel.getPackageName() + quickCardModel.getLongPlaceId();
            int exposedCount = CardCacheObserver.getInstance().getExposedCount(key);
            // The key concatenates package name and place id; the count is read and rewritten plus
            // one, once for each core exposure.
            CardCacheObserver.getInstance().setExposedCount(key, exposedCount + 1);

            // post quick game exposure
            StatsReporter.getInstance().reportGameIconShowCore(quickCardModel, cardItemModel, exposedPosition);

            // Set after reporting, so later ticks skip everything until reset.
            coreExposed = true;
        }
    }

    @Override
    public void checkNormalExposure() {
        // Same gating as core exposure, but through the normal-level query.
        if (assistant != null && !assistant.canNormalExpose()) {
            return;
        }
        if (!normalExposed && cardItemModel != null) {
            Logger.debug("ExposedBannerItemView", "---onCardNormalExposed:" + cardItemModel.getTitle());
            if (assistant != null) {
                assistant.onNormalExposed();
            }
            // post quick game exposure
            StatsReporter.getInstance().reportGameIconShowAll(quickCardModel, cardItemModel, exposedPosition);
            normalExposed = true;
        }
    }
}

/*
 * Decides, from how much of a view lies on screen, whether a card or banner counts as shown and
 * whether its core-exposure timer should run, and forwards stats events to StatsReporter. A view
 * is first checked against a zero threshold for visibility, then against a 0.5 threshold to start
 * or stop the timer that leads to core exposure. Combined cards are measured by height; banners by
 * width in reportBannerExposure and by height in reportBannerVisibility. The boolean results tell
 * the caller whether a show or normal exposure was triggered on that pass.
 */
package com.meizu.flyme.quickcardsdk.view.expose;

import android.graphics.Rect;
import android.view.View;

import com.meizu.flyme.quickcardsdk.expose.ExposeChecker;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;

public class ExposeHelper {

    /**
     * Eagerly created singleton; the class holds no state of its own.
     */
    private static final ExposeHelper instance = new ExposeHelper();

    public static ExposeHelper getInstance() {
        return instance;
    }

    public boolean reportCombineExposure(CombineTemplateView cardView) {
        if (cardView == null) {
            return false;
        }
        boolean exposureResult = false;
        // Exposure bindings on every child template are dropped before the card itself is
        // measured.
        for (CardTemplate template : cardView.getCreators()) {
            template.unbindExposure();
        }
        Rect viewRect = cardView.getRect();
        // Threshold 0.0F means any visible height counts as shown, so each pass calls exactly one
        // of onShow or onHide.
        if (ExposeChecker.isHeightExposed(cardView, viewRect, 0.0F)) {
            exposureResult = true;
            cardView.onShow();
        } else {
            cardView.onHide();
        }
        // Core timing is handled only while core exposure has not happened and only for a card
        // whose creation succeeded. At half its height visible the timer starts; below that it
        // stops.
        if (!cardView.isCoreShown()) {
            if (cardView.isCreateSuccessed()) {
                if (ExposeChecker.isHeightExposed(cardView, viewRect, 0.5F)) {
                    cardView.startExpose();
                } else {
                    cardView.stopExpose();
                }
            }
        }
        return exposureResult;
    }

    public boolean reportBannerExposure(ExposeView child) {
        //返回值判断是否有上报行为
        if (child == null) {
            return false;
        }
        boolean exposureResult = false;
        Rect viewRect = child.getRect();
        // The return value is true only if checkNormalExposure was called on this pass, which
        // needs the view not yet normally exposed and some of its width visible.
        if (!child.isNormalExposed()) {
            if (ExposeChecker.isWidthExposed((View) child, viewRect, 0.0F)) {
                child.checkNormalExposure();
                exposureResult = true;
            }
        }
        if (!child.isCoreExposed()) {
            // At least half the width visible starts the core timer; anything less stops it.
            if (ExposeChecker.isWidthExposed((View) child, viewRect, 0.5F)) {
                child.startExposeTimer();
            } else {
                child.stopExposeTimer();
            }
        }
        return exposureResult;
    }

    /**
     * Same steps as reportBannerExposure, but visibility is measured along the view's height
     * instead of its width.
     */
    public boolean reportBannerVisibility(ExposeView child) {
        //返回值判断是否有上报行为
        if (child == null) {
            return false;
        }
        boolean exposureResult = false;
        Rect viewRect = child.getRect();
        if (!child.isNormalExposed()) {
            if (ExposeChecker.isHeightExposed((View) child, viewRect, 0.0F)) {
                child.checkNormalExposure();
                exposureResult = true;
            }
        }
        if (!child.isCoreExposed()) {
            if (ExposeChecker.isHeightExposed((View) child, viewRect, 0.5F)) {
                child.startExposeTimer();
            } else {
                child.stopExposeTimer();
            }
        }
        return exposureResult;
    }

    public void reportCardShow(QuickCardModel info) {
        StatsReporter.getInstance().reportShowQuickCard(info);
    }

    /**
     * Thin pass-throughs to StatsReporter. The Event methods map to show reports and the EventEnd
     * methods to click reports, for example reportEventEnd goes to reportGameIconClickById.
     */
    public void reportEventById(long cardId, String searchKey) {
        StatsReporter.getInstance().reportMoreGameShowById(cardId, searchKey);
    }

    public void reportEventEndById(long cardId, String searchKey) {
        StatsReporter.getInstance().reportIconMoreGameClickById(cardId, searchKey);
    }

    public void reportEvent(String classNmae, long cardId, String event_name, String event_content, String searchKey) {
        StatsReporter.getInstance().reportGameIconShowAllById(classNmae, cardId, event_name, event_content, searchKey);
    }

    /**
     * Parameter order differs from reportEvent: the event name comes first and the class name
     * third, matching the reporter call.
     */
    public void reportEventEnd(String event_nmae, long cardId, String classNmae, String event_content, String searchKey) {
        StatsReporter.getInstance().reportGameIconClickById(event_nmae, cardId, classNmae, event_content, searchKey);
    }
}

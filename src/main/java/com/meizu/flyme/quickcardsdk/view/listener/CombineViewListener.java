/*
 * Gathers the removal and update callbacks together with size, show, hide and destroy events of a
 * combined card view into one listener.
 */
package com.meizu.flyme.quickcardsdk.view.listener;

import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;

/**
 * 卡片视图生命周期监听
 *
 */

public interface CombineViewListener extends CombineRemoveListener, CombineUpdateListener {
    /**
     * The only event here that receives heights instead of the view: the exposable height and the
     * actual height.
     */
    void onCombineSizeChanged(int canExposureHeight, int realHeight);
    void onCombineShow(CombineTemplateView view);
    void onCombineHide(CombineTemplateView view);
    void onCombineDestroy(CombineTemplateView view);
}

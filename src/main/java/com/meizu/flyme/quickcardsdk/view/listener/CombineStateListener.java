/*
 * Callbacks for a combined card view's bind, unbind and recycle steps, each receiving the affected
 * view.
 */
package com.meizu.flyme.quickcardsdk.view.listener;

import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;

public interface CombineStateListener {
    void onCombineBind(CombineTemplateView view);
    void onCombineUnbind(CombineTemplateView view);
    void onCombineRecycle(CombineTemplateView view);
}

/*
 * Callback fired with a combined card view after it has been updated.
 */
package com.meizu.flyme.quickcardsdk.view.listener;

import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;

public interface CombineUpdateListener {
    void onCombineUpdated(CombineTemplateView view);
}

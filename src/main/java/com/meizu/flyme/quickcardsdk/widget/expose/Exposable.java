/*
 * Extends the exposure checks of ExposeView with setters that bind a view to its card, item, list
 * position, scroll listener and assistant, plus reset, which clears the exposure flags so a reused
 * view can report again.
 */
package com.meizu.flyme.quickcardsdk.widget.expose;

import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

/**
 * 使其可被监听滚动，可被曝光。
 *
 */

public interface Exposable extends ExposeView {
    void setRecyclerScrollListener(ExposeScrollListener scrollListener);
    void setExposedAssistant(ExposeAssistant assistant);
    void setCardItemModel(CardItemModel cardItemModel);
    void setExposedPosition(int position);
    void setQuickCardModel(QuickCardModel quickCardModel);
    void reset();//重置曝光状态
}

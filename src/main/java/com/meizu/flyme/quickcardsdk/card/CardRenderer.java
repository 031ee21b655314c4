/*
 * Binding contract for card nodes: single, multi and grid binds, plus a factory for per-node
 * template builders.
 */
package com.meizu.flyme.quickcardsdk.card;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.view.TemplateView;

public interface CardRenderer {
    void bindSingle(CardNode item, Context context);

    void bindMulti(CardNode item, Context context);

    void bindGrid(CardNode item, Context context);

    TemplateView.Builder createView();
}

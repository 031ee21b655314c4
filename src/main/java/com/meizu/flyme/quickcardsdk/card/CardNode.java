/*
 * Base for the parts of a quick card. Each node carries a TemplateView builder, either given at
 * construction or copied from its QuickCardBuilder's renderer by initView. The node inflates that
 * builder into an item view or into a whole template.
 */
package com.meizu.flyme.quickcardsdk.card;

import android.content.Context;
import android.view.View;

import com.meizu.flyme.quickcardsdk.view.TemplateView;

abstract public class CardNode {

    private TemplateView.Builder view;
    private QuickCardBuilder builder;

    public CardNode() {

    }

    public CardNode(TemplateView.Builder view) {
        this.view = view;
    }

    public View inflate(Context context) {
        return this.view.createItemView(context, this);
    }

    public TemplateView inflateTemplate(Context context) {
        return this.view.build2(context);
    }

    public TemplateView.Builder getView() {
        return view;
    }

    public TemplateView.Builder cloneView() {
        return new TemplateView.Builder(view);
    }

    public void setBuilder(QuickCardBuilder builder) {
        this.builder = builder;
    }

    // Takes a fresh copy of the builder's root view
    public void initView() {
        // setBuilder must be called first; otherwise builder is null and this throws
        // NullPointerException.
        this.view = builder.renderer.createView();
    }
}

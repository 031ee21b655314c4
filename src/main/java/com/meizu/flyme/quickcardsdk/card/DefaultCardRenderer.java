/*
 * Binds each node by inflating it and placing the view into that node's own builder: single into
 * the header, multi into the footer, grid into the entity slot. createView copies the root builder
 * passed to the constructor.
 */
package com.meizu.flyme.quickcardsdk.card;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.view.TemplateView;

public class DefaultCardRenderer extends CardNode implements CardRenderer {

    DefaultCardRenderer(TemplateView.Builder view) {
        super(view);
    }


    @Override
    public void bindSingle(CardNode item, Context context) {
        item.getView().setHeader(item.inflate(context));
    }

    @Override
    public void bindMulti(CardNode item, Context context) {
        item.getView().setFooter(item.inflate(context));
    }

    @Override
    public void bindGrid(CardNode item, Context context) {
        item.getView().setEntity(item.inflate(context));
    }

    @Override
    public TemplateView.Builder createView() {
        return  cloneView();
    }
}

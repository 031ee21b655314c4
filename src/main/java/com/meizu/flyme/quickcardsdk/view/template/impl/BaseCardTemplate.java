/*
 * Default template behaviour: detach reports the card removed to the TemplateView's listener, and
 * clearListeners does nothing.
 */
package com.meizu.flyme.quickcardsdk.view.template.impl;

import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;

public abstract class BaseCardTemplate implements CardTemplate {

    @Override
    public void detach(TemplateView templateView) {
        if (templateView.getICardListener() != null) {
            // When a listener is set, templateView must be a CombineTemplateView, or this cast
            // throws ClassCastException.
            templateView.getICardListener().onCardRemoved((CombineTemplateView) templateView);
        }
    }

    @Override
    public void clearListeners() {

    }

}

/*
 * Implements the shared bind, refresh and destroy flow for card templates, leaving subclasses to
 * fill the view through updateEntity. bind is the entry point: a model with content is built and
 * the view is marked created and resumed, while a model whose content is null is reported as a
 * creation failure. refresh and destroy later walk the view's creators list and act on each
 * creator in order.
 */
package com.meizu.flyme.quickcardsdk.template.base;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.cardcontext.CardTemplate;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.List;

public abstract class BaseTemplate implements CardTemplate {

    /**
     * Called by bind only when the model's content is non-null; implementations build the view's
     * entity from the model.
     */
    protected abstract void updateEntity(Context context, TemplateView templateView, QuickCardModel quickCardData);

    @Override
    public void bind(Context context, TemplateView templateView, QuickCardModel data) {
        if (data.getContent() != null) {
            updateEntity(context, templateView, data);
            templateView.setCreateSuccessed(true);
            templateView.setResumed(true);
        } else {
            // With null content nothing is built, and the cast requires the view to be a
            // CombineTemplateView or a ClassCastException is thrown.
            if (templateView.getICardListener() != null) {
                templateView.getICardListener().onCreateFailed((CombineTemplateView) templateView);
            }
        }
    }

    @Override
    public void refresh(Context context, TemplateView templateView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = templateView.getCreators();
        QuickCardModel data = templateView.getQuickCardModel();

        int i;
        // Every creator gets the same full model, and its index tells it which position it fills.
        for (i = 0; i < creators.size(); ++i) {
            creators.get(i).refresh(data, templateView, i);
        }

    }

    @Override
    public void destroy(Context context, TemplateView templateView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = templateView.getCreators();

        // Each creator drops its listeners so nothing keeps calling into a view being torn down.
        for (int i = 0; i < creators.size(); ++i) {
            creators.get(i).clearListeners();
        }

    }

}

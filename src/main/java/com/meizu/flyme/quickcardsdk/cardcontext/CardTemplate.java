/*
 * Contract every card template meets: bind fills a TemplateView from a model, refresh re-renders
 * the already bound view, and destroy releases it.
 */
package com.meizu.flyme.quickcardsdk.cardcontext;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

public interface CardTemplate {
    public void bind(Context context, TemplateView cardView, QuickCardModel quickCardModel);
    public void refresh(Context context, TemplateView cardView);
    public void destroy(Context context, TemplateView cardView);
}

/*
 * Provides the shared lifecycle for the browser card templates. createView stores the context,
 * template view, header and model, inflates the layout whose resource id comes from the
 * CustomCard's getCount, and then runs setupViews, which calls findViews, bindItems, fillViews and
 * bindClickListeners in that order. Later, refresh swaps in a new model together with the holder's
 * entity, header and footer, then hands off to refreshViews. Subclasses supply those four steps
 * and refreshViews, and they read the protected fields as shared state.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.CustomCard;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;

public abstract class BaseCardView implements CardTemplate {
    protected Context context;
    protected View rootView;
    protected LinearLayout entityLayout;
    protected View headerView;
    protected LinearLayout footerView;
    protected TemplateView templateView;
    protected QuickCardModel cardModel;

    @Override
    public View createView(Context context, CardItem item, ViewGroup container, TemplateView templateView) {
        this.context = context;
        this.templateView = templateView;
        headerView = templateView.getHeader();

        // The cast assumes every item passed here is a CustomCard; any other CardItem throws
        // ClassCastException.
        CustomCard card = (CustomCard) item;
        cardModel = card.getModel();
        int layoutId = card.getCount();

        // attachToRoot is false, so the container only supplies layout params and the caller is
        // responsible for adding the returned view.
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        rootView = view;
        setupViews(view);
        return view;
    }

    protected abstract void refreshViews();

    @Override
    public void refresh(QuickCardModel cardModel, TemplateView entityHolder, int position) {
        this.cardModel = cardModel;

        this.entityLayout = entityHolder.getEntity();
        this.headerView = entityHolder.getHeader();
        this.footerView = entityHolder.getFooter();
        refreshViews();
    }

    @Override
    public void unbindExposure() {
        if (rootView instanceof ExposeView && rootView != null) {
            ExposeHelper.getInstance().reportBannerVisibility((ExposeView) rootView);
        }
    }

    @Override
    public void detach(TemplateView templateView) {
        if (templateView.getICardListener() != null) {
            // The cast requires the template view to be a CombineTemplateView at runtime.
            templateView.getICardListener().onDetach((CombineTemplateView) templateView);
        }
    }

    @Override
    public void clearListeners() {
    }

    /**
     * findViews must run first, because the later steps use the widgets it looks up.
     */
    protected void setupViews(View view) {
        findViews(view);
        bindItems();
        fillViews();
        bindClickListeners();
    }

    protected abstract void findViews(View view);

    protected abstract void bindItems();

    protected abstract void fillViews();

    protected abstract void bindClickListeners();
}

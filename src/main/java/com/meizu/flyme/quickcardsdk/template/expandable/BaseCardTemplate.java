/*
 * Shared bind, refresh and destroy flow for card templates whose body is built with
 * QuickCardBuilder. bind and refresh first require at least getMinItemCount content items;
 * otherwise they report failure and show a status. bind then drops the old entity and footer and
 * lets the subclass rebuild them, keeping an existing header. refresh only rebinds the header
 * text, the button actions and the creators. Both store the model in QuickCardManager's card model
 * map under its cache key, but only bind marks the view as created, which
 * CreateCardContext.refresh waits for.
 */
package com.meizu.flyme.quickcardsdk.template.expandable;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.cardcontext.CardTemplate;
import com.meizu.flyme.quickcardsdk.cardcontext.holder.CardViewHolder;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;
import com.meizu.flyme.quickcardsdk.internal.TextViewUtil;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.List;

public abstract class BaseCardTemplate implements CardTemplate {
    /**
     * Rebuilds the body when the header already exists. Here the content list holds at least
     * getMinItemCount items.
     */
    protected abstract void updateEntity(Context context, TemplateView cardView,
                                         QuickCardModel quickCardModel);
    /**
     * Builds the header and body from scratch on the first bind, when the view has no header.
     */
    protected abstract void buildEntity(Context context, TemplateView cardView,
                                        QuickCardModel quickCardModel);

    protected abstract void initCreators(Context context, TemplateView cardView);

    /**
     * Number of content items a model needs before any build runs. Subclasses index items up to
     * this count minus one without further checks.
     */
    protected abstract int getMinItemCount();

    @Override
    public void bind(Context context, TemplateView cardView, QuickCardModel quickCardModel) {
        List<CardItemModel> models = quickCardModel.getContent();
        if (models == null || models.size() < getMinItemCount()) {
            if (cardView.getICardListener() != null) {
                cardView.getICardListener().onLoadFailed(((CombineTemplateView) cardView));
            }
            TextView textView = cardView.getHolder().statusView;
            // Offline, the card stays visible with the no-network text. Online, it shows the
            // failure text and is hidden, which the next successful render undoes.
            if (!NetworkUtil.isNetworkAvailable()) {
                textView.setText(R.string.no_net);
            } else {
                textView.setText(R.string.load_failure);
                cardView.setVisibility(View.GONE);
            }
            return;
        }
        View header = cardView.getHeader();
        //开始移除子view
        LinearLayout entity = cardView.getEntity();
        LinearLayout footer = cardView.getFooter();
        // Entity and footer are removed from both the view and its build map, so the builder
        // recreates them instead of keeping stale rows and buttons.
        if (entity != null) {
            cardView.removeView(entity);
            cardView.getBuildMap().remove("entity");
        }
        if (footer != null) {
            cardView.removeView(footer);
            cardView.getBuildMap().remove("footer");
        }

        // A header left from an earlier bind is reused and only its text and icon are rebound.
        // expandIcon is hidden here, and only templates that need it show it again.
        if (header != null) {
            CardViewHolder holder = cardView.getHolder();
            holder.titleView.setText(quickCardModel.getName());
            ((ThemeGlideImageView) holder.iconView).load(quickCardModel.getIconUrl());
            holder.expandIcon.setVisibility(View.GONE);
            updateEntity(context, cardView, quickCardModel);
        } else {
            buildEntity(context, cardView, quickCardModel);
        }
        // Runs only after a full build. It marks the view created and resumed and caches the
        // model.
        markCreated(cardView, quickCardModel);
    }

    @Override
    public void refresh(Context context, TemplateView cardView) {
        // Works from the model already held by the view, not from a new one.
        QuickCardModel quickCardModel = cardView.getQuickCardModel();
        List<CardItemModel> models = quickCardModel.getContent();
        if (models == null || models.size() < getMinItemCount()) {
            if (cardView.getICardListener() != null) {
                cardView.getICardListener().onLoadFailed(((CombineTemplateView) cardView));
            }
            TextView textView = cardView.getHolder().statusView;
            if (!NetworkUtil.isNetworkAvailable()) {
                textView.setText(R.string.no_net);
            } else {
                textView.setText(R.string.load_failure);
                cardView.setVisibility(View.GONE);
            }
            return;
        }
        List<CardButtonActionModel> buttons = quickCardModel.getButtonConfig();
        CardViewHolder holder = cardView.getHolder();
        holder.titleView.setText(quickCardModel.getName());
        ((ThemeGlideImageView) holder.iconView).load(quickCardModel.getIconUrl());
        // Binds as many buttons as all three lists allow. With two label views, two containers and
        // three configured buttons, only the first two get text and a click action.
        for (int i = 0; i < holder.buttonTexts.size()
                && i < holder.buttonViews.size()
                && i < buttons.size(); i++) {
            final CardButtonActionModel button = buttons.get(i);
            TextViewUtil.setColoredText(holder.buttonTexts.get(i), button.getActionName());
            holder.buttonViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reports a stats event when a reporter exists, then routes the
                    // button's action URL through the view.
                    if (StatsReporter.getInstance() != null) {
                        StatsReporter.getInstance().reportClickQuickCard(null, cardView.getQuickCardModel(), "click_button_action");
                    }
                    cardView.handleAction(context, button.getActionUrl(), quickCardModel);
                }
            });
        }
        initCreators(context, cardView);
        // Caches the model again without touching the created or resumed flags.
        cacheModel(cardView, cardView.getQuickCardModel());
    }

    @Override
    public void destroy(Context context, TemplateView cardView) {
        // Clears the listeners of every creator the view holds. The views themselves are left in
        // place.
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = cardView.getCreators();
        for (int i = 0; i < creators.size(); i++) {
            creators.get(i).clearListeners();
        }
    }

    private void markCreated(TemplateView cardView, QuickCardModel quickCardModel) {
        cardView.setCreateSuccessed(true);
        cardView.setResumed(true);
        QuickCardManager.getInstance().getCardModelMap().put(quickCardModel.getCardCacheKey(), quickCardModel);
    }

    private void cacheModel(TemplateView cardView, QuickCardModel quickCardModel) {
        QuickCardManager.getInstance().getCardModelMap().put(quickCardModel.getCardCacheKey(), quickCardModel);
    }
}

/*
 * Card body that hands the whole content list to a single ColumnCard in the given style, plus the
 * configured buttons. As in the other templates, updateEntity rebuilds the buttons and body under
 * an existing header. buildEntity also creates the header from the model's name and icon URL.
 */
package com.meizu.flyme.quickcardsdk.template.expandable;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.List;

public class ListCardTemplate extends BaseCardTemplate {
    /**
     * Column style. When CreateCardContext creates this template, it is the card's build type.
     */
    private String style;

    public ListCardTemplate(String style) {
        this.style = style;
    }

    @Override
    protected void updateEntity(Context context, TemplateView cardView,
                                QuickCardModel quickCardModel) {
        List<CardItemModel> rawItems = quickCardModel.getContent();
        List<CardButtonActionModel> rawButtons = quickCardModel.getButtonConfig();

        new QuickCardBuilder(context, cardView)
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(rawButtons))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.ColumnCard(this.style)
                                .setItems(rawItems)))
                .build();
    }

    @Override
    protected void buildEntity(Context context, TemplateView cardView,
                               QuickCardModel quickCardModel) {
        List<CardItemModel> rawItems = quickCardModel.getContent();
        List<CardButtonActionModel> rawButtons = quickCardModel.getButtonConfig();

        new QuickCardBuilder(context, cardView)
                .addHeader(new QuickCardBuilder.TextItem()
                        .setTitle(quickCardModel.getName())
                        .setSubtitle(quickCardModel.getIconUrl()))
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(rawButtons))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.ColumnCard(this.style)
                                .setItems(rawItems)))
                .build();
    }

    @Override
    protected void initCreators(Context context, TemplateView cardView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = cardView.getCreators();
        QuickCardModel quickCardModel = cardView.getQuickCardModel();
        // Creators refresh by index from the view's model, after the base refresh has rebound the
        // header and buttons.
        for (int i = 0; i < creators.size(); i++) {
            creators.get(i).refresh(quickCardModel, cardView, i);
        }
    }

    @Override
    protected int getMinItemCount() {
        // At least one item is required; longer lists are handed to the column card in full.
        return 1;
    }
}

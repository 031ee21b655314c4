/*
 * Card body of one row in the given style, built from the first content item, plus the configured
 * buttons. BaseCardTemplate.bind picks updateEntity when a header is already present and
 * buildEntity otherwise. buildEntity also creates the header from the model's name and icon URL.
 * Later refreshes re-render through the view's creators via initCreators.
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

public class ImageTextCardTemplate extends BaseCardTemplate {
    /**
     * Row style passed to RowCard. When CreateCardContext creates this template, it is the build
     * type string.
     */
    private String style;

    public ImageTextCardTemplate(String style) {
        this.style = style;
    }

    @Override
    protected void updateEntity(Context context, TemplateView cardView,
                                QuickCardModel quickCardModel) {
        List<CardItemModel> items = quickCardModel.getContent();
        List<CardButtonActionModel> app = quickCardModel.getButtonConfig();
        // Only the first item feeds the row; getMinItemCount guarantees it exists.
        CardItemModel item = items.get(0);
        new QuickCardBuilder(context, cardView)
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(app))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(item.getImage())
                                .setLabel(item.getActionUrl())
                                .setSubtitle(item.getDescription())
                                .setTitle(item.getTitle())
                                .setHeight(0)))
                .build();
    }

    @Override
    protected void buildEntity(Context context, TemplateView cardView,
                               QuickCardModel quickCardModel) {
        List<CardItemModel> items = quickCardModel.getContent();
        List<CardButtonActionModel> app = quickCardModel.getButtonConfig();
        CardItemModel item = items.get(0);
        new QuickCardBuilder(context, cardView)
                .addHeader(new QuickCardBuilder.TextItem()
                        .setTitle(quickCardModel.getName())
                        .setSubtitle(quickCardModel.getIconUrl()))
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(app))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(item.getImage())
                                .setLabel(item.getActionUrl())
                                .setSubtitle(item.getDescription())
                                .setTitle(item.getTitle())))
                .build();
    }

    @Override
    protected void initCreators(Context context, TemplateView cardView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = cardView.getCreators();
        QuickCardModel quickCardModel = cardView.getQuickCardModel();
        for (int i = 0; i < creators.size(); i++) {
            // Each creator refreshes itself from the model stored on the view, given its position
            // in the list.
            creators.get(i).refresh(quickCardModel, cardView, i);
        }
    }

    @Override
    protected int getMinItemCount() {
        // One item suffices, so a null or empty content list is the only rejected case.
        return 1;
    }
}

/*
 * Card body holding a single image card built from the first content item, together with the
 * configured button group. updateEntity rebuilds only the buttons and the image when a header
 * already exists. buildEntity also adds a header from the model's name and icon URL. A
 * getMinItemCount of 1 guarantees the first item exists on both paths.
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

public class ImageCardTemplate extends BaseCardTemplate {

    @Override
    protected void updateEntity(Context context, TemplateView cardView,
                                QuickCardModel quickCardModel) {
        List<CardButtonActionModel> rawButtons = quickCardModel.getButtonConfig();
        List<CardItemModel> rawImages = quickCardModel.getContent();
        // Only the first item is used; any further content items are ignored.
        CardItemModel image = rawImages.get(0);

        new QuickCardBuilder(context, cardView)
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(rawButtons))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.ImageCard()
                                .setUrl(image.getImage())
                                .setTitle(image.getActionUrl())
                                .setHeight(0)))
                .build();
    }

    @Override
    protected void buildEntity(Context context, TemplateView cardView,
                               QuickCardModel quickCardModel) {
        List<CardButtonActionModel> rawButtons = quickCardModel.getButtonConfig();
        List<CardItemModel> rawImages = quickCardModel.getContent();
        CardItemModel image = rawImages.get(0);

        new QuickCardBuilder(context, cardView)
                .addHeader(new QuickCardBuilder.TextItem()
                        .setTitle(quickCardModel.getName())
                        .setSubtitle(quickCardModel.getIconUrl()))
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(rawButtons))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.ImageCard()
                                .setUrl(image.getImage())
                                .setTitle(image.getActionUrl())))
                .build();
    }

    @Override
    protected void initCreators(Context context, TemplateView cardView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = cardView.getCreators();
        QuickCardModel quickCardModel = cardView.getQuickCardModel();
        for (int i = 0; i < creators.size(); i++) {
            creators.get(i).refresh(quickCardModel, cardView, i);
        }
    }

    @Override
    protected int getMinItemCount() {
        // One image is enough, so bind and refresh reject only a null or empty content list.
        return 1;
    }
}

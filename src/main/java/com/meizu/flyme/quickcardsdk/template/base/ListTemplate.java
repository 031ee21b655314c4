/*
 * Rebuilds a template view as a vertical list of row cards, one per content item, up to a maximum
 * count. The old entity and footer views are detached first. Each item's fields are then copied
 * into a RowCard that carries its position, and a QuickCardBuilder attaches the container to the
 * view. BaseTemplate.bind calls it only when content is non-null, so content.size() is safe here.
 */
package com.meizu.flyme.quickcardsdk.template.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.RowCard;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.List;

public class ListTemplate extends BaseTemplate {
    private String itemType;
    private int maxCount;

    @Override
    public void updateEntity(Context context, TemplateView templateView, QuickCardModel data) {
        // Removing the previous entity and footer keeps repeated binds from stacking duplicate
        // views.
        LinearLayout entity = templateView.getEntity();
        LinearLayout footer = templateView.getFooter();
        if (entity != null) {
            templateView.removeView(entity);
        }

        if (footer != null) {
            templateView.removeView(footer);
        }

        List<CardItemModel> content = data.getContent();
        // The row count is the smaller of the content size and getMaxCount(): 10 items with a
        // maximum of 4 give 4 rows, and 2 items give 2.
        int cuontCount = content.size() > this.getMaxCount() ? this.getMaxCount() : content.size();
        CardContainer2 cardContainer = new CardContainer2();
        for (int i = 0; i < cuontCount; ++i) {
            // Each row is tagged with its index i so it maps back to content.get(i); itemType goes
            // to every row's constructor.
            cardContainer.addItem((new RowCard(this.itemType))
                    .setPrice(content.get(i).getImage())
                    .setTitle(content.get(i).getTitle())
                    .setSubtitle(content.get(i).getDescription())
                    .setImageUrl(content.get(i).getPlayerNum())
                    .setExtra(content.get(i).getButtonActionName())
                    .setLabel(content.get(i).getActionUrl())
                    .setMinPlatformVersion(content.get(i).getMinPlatformVersion())
                    .setPosition(i)
            );
        }

        // The builder targets the same templateView whose old children were just removed, so the
        // new rows take their place.
        QuickCardBuilder quickCardBuilder = new QuickCardBuilder(context, templateView);
        quickCardBuilder
                .addContainer(cardContainer)
                .build();
    }

    public int getMaxCount() {
        return this.maxCount;
    }

}

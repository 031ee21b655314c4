/*
 * Fills a template view with exactly one custom card that receives the whole model, with the
 * layout type fixed per instance by the constructor. Before building, the previous entity and
 * footer are removed both from the view and from its build map under the "entity" and "footer"
 * keys. A QuickCardBuilder then attaches the new card.
 */
package com.meizu.flyme.quickcardsdk.template.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.CustomCard;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

public class SingleTemplate extends BaseTemplate {

    /**
     * Handed to the card through setCount, so one class serves several layouts.
     */
    private int layoutType;

    public SingleTemplate(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public void updateEntity(Context context, TemplateView templateView, QuickCardModel data) {
        LinearLayout entity = templateView.getEntity();
        LinearLayout footer = templateView.getFooter();
        if (entity != null) {
            templateView.removeView(entity);
            // The map entry is dropped together with the view so the build map keeps matching the
            // children actually present.
            templateView.getBuildMap().remove("entity");
        }

        if (footer != null) {
            templateView.removeView(footer);
            templateView.getBuildMap().remove("footer");
        }

        QuickCardBuilder quickCardBuilder = new QuickCardBuilder(context, templateView);
        quickCardBuilder
                .addContainer(new CardContainer2()
                        .addItem(new CustomCard()
                                .setCount(this.layoutType)
                                .setModel(data)
                        )
                )
                .build();
    }
}

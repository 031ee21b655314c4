/*
 * Lays out content as one or two columns of three items, replacing the base bind with its own size
 * checks. bind picks a layout from the item count, builds ColumnCard views through
 * QuickCardBuilder and records the choice in layoutMode. refresh reads layoutMode to decide how to
 * feed the view's creators. bind must therefore run before refresh, and at refresh time the
 * content must still hold as many items as the chosen layout used.
 */
package com.meizu.flyme.quickcardsdk.template.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.ColumnCard;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.ArrayList;
import java.util.List;

public class SplitTemplate extends BaseTemplate {
    private String groupName;
    /**
     * 1 for one column, 2 for two columns, -1 after a failed bind; the initial 0, like -1, makes
     * refresh do nothing.
     */
    private int layoutMode;

    public SplitTemplate(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Left empty because this class overrides bind and never calls it.
     */
    @Override
    protected void updateEntity(Context context, TemplateView templateView, QuickCardModel quickCardData) {
    }

    @Override
    public void bind(Context context, TemplateView templateView, QuickCardModel data) {
        LinearLayout entity = templateView.getEntity();
        LinearLayout footer = templateView.getFooter();
        if (entity != null) {
            templateView.removeView(entity);
        }

        if (footer != null) {
            templateView.removeView(footer);
        }

        List<CardItemModel> content = data.getContent();
        // Null content or fewer than three items go to the failure branch below.
        if (content != null && content.size() >= 3) {
            // Three to five items show only the first three: 5 items give one column of items 0 to
            // 2, and items 3 and 4 are not shown.
            if (content.size() < 6) {
                this.layoutMode = 1;
                List<CardItemModel> items = new ArrayList(3);

                for (int builder = 0; builder < 3; ++builder) {
                    items.add(content.get(builder));
                }

                QuickCardBuilder quickCardBuilder = new QuickCardBuilder(context, templateView);
                quickCardBuilder.addContainer(new CardContainer2()
                        .addItem(new ColumnCard(this.groupName)
                                .setItems(items)
                        )
                ).build();
            } else {
                // Six or more items fill two columns, items 0 to 2 and 3 to 5, and anything past
                // the sixth is dropped; each column receives its own index through
                // setItemsAndCount.
                this.layoutMode = 2;
                List<CardItemModel> items1 = new ArrayList(3);
                List<CardItemModel> items2 = new ArrayList(3);

                for (int i = 0; i < 6; ++i) {
                    if (i < 3) {
                        items1.add(content.get(i));
                    } else {
                        items2.add(content.get(i));
                    }
                }

                new QuickCardBuilder(context, templateView)
                        .addContainer(new CardContainer2()
                                .addItem(new ColumnCard(this.groupName)
                                        .setItemsAndCount(items1, 1)
                                )
                                .addItem(new ColumnCard(this.groupName)
                                        .setItemsAndCount(items2, 2)
                                )
                        )
                        .build();
            }

            templateView.setCreateSuccessed(true);
            templateView.setResumed(true);
        } else {
            // With -1 a later refresh skips both of its branches.
            this.layoutMode = -1;
            if (templateView.getICardListener() != null) {
                // As in BaseTemplate, the cast requires the view to be a CombineTemplateView.
                templateView.getICardListener().onCreateFailed((CombineTemplateView) templateView);
            }
        }

    }

    @Override
    public void refresh(Context context, TemplateView templateView) {
        // One-column layout falls back to the base loop, which refreshes each creator with the
        // full, unsliced model.
        if (this.layoutMode == 1) {
            super.refresh(context, templateView);
        } else if (this.layoutMode == 2) {
            // The model is re-sliced as bind did; if the content now holds fewer than six items
            // content.get throws IndexOutOfBoundsException, and creators 0 and 1 must both exist.
            List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = templateView.getCreators();
            QuickCardModel data = templateView.getQuickCardModel();
            List<CardItemModel> content = data.getContent();
            List<CardItemModel> items1 = new ArrayList(3);
            List<CardItemModel> items2 = new ArrayList(3);

            for (int i = 0; i < 6; ++i) {
                if (i < 3) {
                    items1.add(content.get(i));
                } else {
                    items2.add(content.get(i));
                }
            }

            // As with the expandable template, the model's content is replaced before each
            // creator's refresh and is restored to the full list afterwards.
            data.setContent(items1);
            creators.get(0).refresh(data, templateView, 0);
            data.setContent(items2);
            creators.get(1).refresh(data, templateView, 1);
            data.setContent(content);
        }

    }
}

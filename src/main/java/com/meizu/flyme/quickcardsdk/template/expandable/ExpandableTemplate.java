/*
 * Shows content as two column cards plus a button group, under a header that animates the card
 * between a collapsed and an expanded height. buildEntity, which adds the header, and
 * updateEntity, which does not, both give the first four items to the first column and the rest to
 * the second. Both then measure the view and wire the header click. initCreators feeds the two
 * creators the same slices by swapping the model's content for a moment. The expanded flag, the
 * measured heights and the animating flag live on the template instance, so the click handler
 * animates whatever heights the last layout pass measured.
 */
package com.meizu.flyme.quickcardsdk.template.expandable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.ColumnCard;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTemplate extends BaseCardTemplate {
    private String groupName;
    /**
     * False at construction, so the first layout is collapsed; the header click flips it before
     * its animation starts.
     */
    private boolean expanded;
    /**
     * Natural height of the whole view with every part laid out, and the end value of the expand
     * animation.
     */
    private int fullHeight;
    /**
     * Read from a dimension resource; added to columnHeight, it gives the collapsed height, which
     * shows the header and one column.
     */
    private int headerHeight;
    private int columnHeight;
    /**
     * The footer's natural height, used so the footer grows only during the last part of an
     * expansion.
     */
    private int footerHeight;
    /**
     * True while an animation runs; the header click ignores taps until it is cleared.
     */
    private boolean animating;

    public ExpandableTemplate(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Builds the same buttons and two columns as buildEntity but adds no header, then reapplies
     * the collapsed or expanded height and binds the header click again.
     */
    @Override
    protected void updateEntity(Context context, final TemplateView templateView, QuickCardModel quickCardData) {
        List<CardItemModel> content = quickCardData.getContent();
        List<CardButtonActionModel> buttons = quickCardData.getButtonConfig();
        List<CardItemModel> items1 = new ArrayList<>();
        List<CardItemModel> items2 = new ArrayList<>();
        // Items 0 to 3 go to the first column and the rest to the second: 10 items split into 4
        // and 6, and 3 items leave the second column empty.
        for (int i = 0; i < content.size(); i++) {
            if (i < 4) {
                items1.add(content.get(i));
            } else {
                items2.add(content.get(i));
            }
        }
        QuickCardBuilder quickCardBuilder = new QuickCardBuilder(context, templateView);
        quickCardBuilder
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(buttons)
                );
        quickCardBuilder
                .addContainer(new CardContainer2()
                        .addItem(new ColumnCard(groupName)
                                .setItems(items1)
                        )
                        .addItem(new ColumnCard(groupName)
                                .setItems(items2)
                        )
                )
                .build();
        // The layout pass must follow build() because it measures the newly attached children.
        updateLayout(context, templateView);
        bindHeaderClick(context, templateView);

    }

    @Override
    protected void buildEntity(Context context, final TemplateView templateView, QuickCardModel quickCardData) {
        List<CardItemModel> content = quickCardData.getContent();
        List<CardButtonActionModel> buttons = quickCardData.getButtonConfig();
        List<CardItemModel> items1 = new ArrayList<>();
        List<CardItemModel> items2 = new ArrayList<>();
        // Same four-item split as updateEntity, so both build paths and initCreators agree on
        // which item lands in which column.
        for (int i = 0; i < content.size(); i++) {
            if (i < 4) {
                items1.add(content.get(i));
            } else {
                items2.add(content.get(i));
            }
        }
        QuickCardBuilder quickCardBuilder = new QuickCardBuilder(context, templateView);
        quickCardBuilder
                .addHeader(new QuickCardBuilder.TextItem()
                        .setTitle(quickCardData.getName())
                        .setSubtitle(quickCardData.getIconUrl())
                )
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(buttons)
                );
        quickCardBuilder
                .addContainer(new CardContainer2()
                        .addItem(new ColumnCard(groupName)
                                .setItems(items1)
                        )
                        .addItem(new ColumnCard(groupName)
                                .setItems(items2)
                        )
                )
                .build();
        // As in updateEntity, heights are measured only after the header, buttons and columns are
        // attached.
        updateLayout(context, templateView);
        bindHeaderClick(context, templateView);
    }

    /**
     * The same model is refreshed twice, once with each slice, and creator i receives slice i.
     * Afterwards the model's content is restored to the full list.
     */
    @Override
    protected void initCreators(Context context, TemplateView templateView) {
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = templateView.getCreators();
        QuickCardModel quickCardData = templateView.getQuickCardModel();
        List<CardItemModel> content = quickCardData.getContent();
        List<CardItemModel> items1 = new ArrayList<>();
        List<CardItemModel> items2 = new ArrayList<>();
        for (int i = 0; i < content.size(); i++) {
            if (i < 4) {
                items1.add(content.get(i));
            } else {
                items2.add(content.get(i));
            }
        }
        quickCardData.setContent(items1);
        // creators must hold at least two entries, or get(1) throws IndexOutOfBoundsException.
        creators.get(0).refresh(quickCardData, templateView, 0);
        quickCardData.setContent(items2);
        creators.get(1).refresh(quickCardData, templateView, 1);
        quickCardData.setContent(content);
    }

    @Override
    public void destroy(Context context, TemplateView templateView) {
        // The header listener captures this template and the view in anonymous classes; clearing
        // it before the base cleanup releases those references.
        if (templateView != null && templateView.getHeader() != null) {
            templateView.getHeader().setOnClickListener(null);
        }
        super.destroy(context, templateView);
    }

    @Override
    protected int getMinItemCount() {
        // Returns 8 to the superclass as the minimum item count, twice the four items of the first
        // column.
        return 8;
    }

    private void updateLayout(Context context, final TemplateView templateView) {
        // measure(0, 0) passes an UNSPECIFIED MeasureSpec with size 0 on both axes, so the
        // measured height is the full natural height that fullHeight needs.
        templateView.measure(0, 0);
        fullHeight = templateView.getMeasuredHeight();
        // Read after the measure pass so the footer's measured height is current; getFooter() must
        // be non-null here.
        footerHeight = templateView.getFooter().getMeasuredHeight();
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.header_container_height);
        columnHeight = context.getResources().getDimensionPixelSize(R.dimen.entity_column_container_square_height);

        templateView.getHolder().expandIcon.setVisibility(View.VISIBLE);
        // The current expanded state decides the height right away, so a rebuild keeps the card
        // open or closed as the user left it.
        if (expanded) {
            templateView.getLayoutParams().height = fullHeight;
            templateView.getFooter().getLayoutParams().height = footerHeight;

            templateView.getHolder().expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_expand));
        } else {
            // Collapsed height shows the header and one column with the footer zeroed: a 120-pixel
            // header and a 300-pixel column give 420 pixels.
            templateView.getLayoutParams().height = headerHeight + columnHeight;
            templateView.getFooter().getLayoutParams().height = 0;

            templateView.getHolder().expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_collapse));
        }
        // requestLayout applies the changed LayoutParams heights.
        templateView.requestLayout();
    }


    private void bindHeaderClick(final Context context, final TemplateView templateView) {
        templateView.getHeader().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running animation are dropped so two animators never write the
                // heights at once.
                if (!animating) {
                    //折叠
                    if (expanded) {
                        // Collapsing animates from fullHeight down to the header plus column
                        // height over 250 ms.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(fullHeight, headerHeight + columnHeight);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                templateView.getLayoutParams().height = value;
                                // The footer takes only the part of the current height beyond the
                                // content above it: with fullHeight 600 and footerHeight 80, a
                                // value of 560 gives a 40-pixel footer, and any value up to 520
                                // gives 0.
                                if ((value - (fullHeight - footerHeight)) > 0) {
                                    templateView.getFooter().getLayoutParams().height = value - (fullHeight - footerHeight);
                                } else {
                                    templateView.getFooter().getLayoutParams().height = 0;
                                }
                                templateView.requestLayout();
                            }
                        });
                        valueAnimator.setDuration(250);
                        // expanded and the icon are switched before the animation starts, so they
                        // show the target state, not the current height.
                        expanded = false;
                        templateView.getHolder().expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_collapse));
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Set when the run starts and cleared when it ends, closing the
                                // guard checked at the top of onClick.
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        valueAnimator.start();

                        //展开
                    } else {
                        // Expanding mirrors collapsing: the state and icon switch first, then the
                        // height runs from the collapsed value up to fullHeight.
                        expanded = true;
                        templateView.getHolder().expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_expand));
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(headerHeight + columnHeight, fullHeight);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                templateView.getLayoutParams().height = value;
                                // With the same formula the footer stays at 0 until the height
                                // passes fullHeight minus footerHeight, then grows to its full
                                // footerHeight at the end.
                                if ((value - (fullHeight - footerHeight)) > 0) {
                                    templateView.getFooter().getLayoutParams().height = value - (fullHeight - footerHeight);
                                } else {
                                    templateView.getFooter().getLayoutParams().height = 0;
                                }
                                templateView.requestLayout();
                            }
                        });
                        valueAnimator.setDuration(250);
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The same guard as in the collapse branch blocks taps until this
                                // expansion finishes.
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        });
    }
}

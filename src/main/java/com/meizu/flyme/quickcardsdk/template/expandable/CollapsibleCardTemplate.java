/*
 * Card body of three rows that folds down to the header plus the first row and unfolds to its full
 * measured height when the header is tapped. Both build paths fill the rows from the first three
 * content items. applyLayout then measures the card and sets its collapsed or expanded size, and
 * bindToggle installs the header click handler. The measured heights are kept in fields so the
 * click handler can animate between them. The expanded and animating flags persist across rebinds
 * of the same template instance.
 */
package com.meizu.flyme.quickcardsdk.template.expandable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.List;

public class CollapsibleCardTemplate extends BaseCardTemplate {
    /**
     * Style string passed to every row. When CreateCardContext creates this template, it is the
     * card style's build type.
     */
    private String style;
    /**
     * Stays false until the first header tap, so a fresh card lays out collapsed.
     */
    private boolean expanded;
    /**
     * True while a fold or unfold animation runs. Taps during that time are ignored.
     */
    private boolean animating;
    /**
     * Pixel heights captured by applyLayout and reused by the click handler. measuredHeight is the
     * full expanded card, and footerHeight is the footer's share of it.
     */
    private int headerHeight;
    private int rowHeight;
    private int measuredHeight;
    private int footerHeight;

    public CollapsibleCardTemplate(String style) {
        this.style = style;
    }

    @Override
    protected void updateEntity(Context context, final TemplateView cardView,
                                QuickCardModel quickCardModel) {
        // The header already exists on this path, so only the buttons and the three rows are
        // rebuilt. bind guarantees at least three items.
        List<CardItemModel> items = quickCardModel.getContent();
        List<CardButtonActionModel> app = quickCardModel.getButtonConfig();
        new QuickCardBuilder(context, cardView)
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(app))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(0).getImage())
                                .setLabel(items.get(0).getActionUrl())
                                .setSubtitle(items.get(0).getDescription())
                                .setTitle(items.get(0).getTitle())
                                .setHeight(0))
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(1).getImage())
                                .setLabel(items.get(1).getActionUrl())
                                .setSubtitle(items.get(1).getDescription())
                                .setTitle(items.get(1).getTitle())
                                .setHeight(1))
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(2).getImage())
                                .setLabel(items.get(2).getActionUrl())
                                .setSubtitle(items.get(2).getDescription())
                                .setTitle(items.get(2).getTitle())
                                .setHeight(2)))
                .build();
        // Layout must come after build because it measures the freshly added entity and footer and
        // reads the first entity child.
        applyLayout(context, cardView);
        bindToggle(context, cardView);
    }

    @Override
    protected void buildEntity(Context context, TemplateView cardView,
                               QuickCardModel quickCardModel) {
        // Same three rows as updateEntity, plus a header with the model's name and icon URL. No
        // index is passed to setHeight on this path.
        List<CardItemModel> items = quickCardModel.getContent();
        List<CardButtonActionModel> app = quickCardModel.getButtonConfig();
        new QuickCardBuilder(context, cardView)
                .addHeader(new QuickCardBuilder.TextItem()
                        .setTitle(quickCardModel.getName())
                        .setSubtitle(quickCardModel.getIconUrl()))
                .addButtons(new QuickCardBuilder.ButtonGroup()
                        .setButtons(app))
                .addContainer(new CardContainer2()
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(0).getImage())
                                .setLabel(items.get(0).getActionUrl())
                                .setSubtitle(items.get(0).getDescription())
                                .setTitle(items.get(0).getTitle()))
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(1).getImage())
                                .setLabel(items.get(1).getActionUrl())
                                .setSubtitle(items.get(1).getDescription())
                                .setTitle(items.get(1).getTitle()))
                        .addItem(new CardContainer2.RowCard(this.style)
                                .setPrice(items.get(2).getImage())
                                .setLabel(items.get(2).getActionUrl())
                                .setSubtitle(items.get(2).getDescription())
                                .setTitle(items.get(2).getTitle())))
                .build();
        // The header is created just above, so bindToggle finds a header to attach its click
        // handler to.
        applyLayout(context, cardView);
        bindToggle(context, cardView);
    }

    @Override
    protected void initCreators(Context context, TemplateView cardView) {
        // Lets each creator re-render from the view's current model, passing its position in the
        // list.
        List<com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate> creators = cardView.getCreators();
        QuickCardModel quickCardModel = cardView.getQuickCardModel();
        for (int i = 0; i < creators.size(); i++) {
            creators.get(i).refresh(quickCardModel, cardView, i);
        }
    }

    @Override
    protected int getMinItemCount() {
        // Rows 0 to 2 are read directly, so bind must reject any model with fewer than three
        // items.
        return 3;
    }

    @Override
    public void destroy(Context context, TemplateView cardView) {
        // Detaches the header toggle so a header reused by the next bind no longer carries this
        // template's click handler.
        if (cardView != null && cardView.getHeader() != null) {
            cardView.getHeader().setOnClickListener(null);
        }
        super.destroy(context, cardView);
    }

    private void applyLayout(Context context, TemplateView cardView) {
        // Measuring with UNSPECIFIED in both directions yields the card's natural height with
        // every row and the footer. That height becomes the expanded size.
        cardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measuredHeight = cardView.getMeasuredHeight();
        footerHeight = cardView.getFooter().getMeasuredHeight();
        // The collapsed height comes from resources rather than measurement. With a 48px header
        // and a 64px row, the folded card is 112px tall whatever the content.
        headerHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.header_container_height);
        rowHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.entity_row_item_height);

        // Shown again because BaseCardTemplate.bind hides it when it reuses a header.
        cardView.getHolder().expandIcon.setVisibility(View.VISIBLE);

        // Layout follows the stored state, so a rebind keeps the card folded or unfolded as it
        // last was.
        if (expanded) {
            cardView.getLayoutParams().height = measuredHeight;
            cardView.getFooter().getLayoutParams().height = footerHeight;
            cardView.getHolder().expandIcon
                    .setImageDrawable(context.getDrawable(R.drawable.ic_expand));
            cardView.getEntity().getChildAt(0)
                    .setBackground(context.getDrawable(R.drawable.button_click_no_radius_bg));
        } else {
            // 收起时只显示头部和第一行
            cardView.getLayoutParams().height = headerHeight + rowHeight;
            cardView.getFooter().getLayoutParams().height = 0;
            cardView.getHolder().expandIcon
                    .setImageDrawable(context.getDrawable(R.drawable.ic_collapse));
            // The first row's background depends on the card's corner style. Style 1 uses the
            // left-right rounded drawable, style 2 the square one, and any other value keeps the
            // current background.
            if (cardView.getCardConfig().getCornerStyle() == 1) {
                cardView.getEntity().getChildAt(0)
                        .setBackground(context.getDrawable(R.drawable.button_click_left_right_radius_bg));
            } else if (cardView.getCardConfig().getCornerStyle() == 2) {
                cardView.getEntity().getChildAt(0)
                        .setBackground(context.getDrawable(R.drawable.button_click_no_radius_bg));
            }
        }

        // The layout params were changed in place, so a new layout pass is needed for them to take
        // effect.
        cardView.requestLayout();
    }

    private void bindToggle(final Context context, final TemplateView cardView) {
        cardView.getHeader().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while an animation runs, so a second animator does not start
                // mid-animation.
                if (CollapsibleCardTemplate.this.animating == true) {
                    return;
                }

                if (expanded) {
                    // Folds from the full measured height down to the header plus the first row
                    // over 250 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(measuredHeight,
                            headerHeight + rowHeight);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer aValue = ((Integer) animation.getAnimatedValue());
                            cardView.getLayoutParams().height = aValue;
                            // The footer gets only the height above the body. With measuredHeight
                            // 400 and footerHeight 60, the threshold is 340: at 370 the footer is
                            // 30px, and at or below 340 it is 0. Folding therefore squeezes the
                            // footer out first.
                            if (aValue - (measuredHeight - footerHeight) > 0) {
                                cardView.getFooter().getLayoutParams().height = aValue - (measuredHeight - footerHeight);
                            } else {
                                cardView.getFooter().getLayoutParams().height = 0;
                            }
                            cardView.requestLayout();
                        }
                    });
                    valueAnimator.setDuration(250);

                    // State and icon flip as soon as the tap is handled, before the animation
                    // starts, so the next tap and any rebind see the target state.
                    expanded = false;
                    cardView.getHolder().expandIcon
                            .setImageDrawable(context.getDrawable(R.drawable.ic_collapse));

                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Blocks further taps until onAnimationEnd clears the flag.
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

                    expanded = false;
                    cardView.getHolder().expandIcon
                            .setImageDrawable(context.getDrawable(R.drawable.ic_collapse));
                    // Once folded, the first row is the card's last visible row, so its background
                    // follows the same corner-style rule as applyLayout.
                    if (cardView.getCardConfig().getCornerStyle() == 1) {
                        cardView.getEntity().getChildAt(0)
                                .setBackground(context.getDrawable(R.drawable.button_click_left_right_radius_bg));
                    } else if (cardView.getCardConfig().getCornerStyle() == 2) {
                        cardView.getEntity().getChildAt(0)
                                .setBackground(context.getDrawable(R.drawable.button_click_no_radius_bg));
                    }

                    valueAnimator.start();

                } else {
                    // Unfolds from the header plus the first row up to the full measured height
                    // over 250 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(headerHeight + rowHeight,
                            measuredHeight);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer aValue = ((Integer) animation.getAnimatedValue());
                            cardView.getLayoutParams().height = aValue;
                            // Same footer rule as folding. While unfolding, the footer only starts
                            // to grow once the height passes measuredHeight minus footerHeight.
                            if (aValue - (measuredHeight - footerHeight) > 0) {
                                cardView.getFooter().getLayoutParams().height = aValue - (measuredHeight - footerHeight);
                            } else {
                                cardView.getFooter().getLayoutParams().height = 0;
                            }
                            cardView.requestLayout();
                        }
                    });
                    valueAnimator.setDuration(250);
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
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

                    // When expanded, the first row always gets the square-cornered background,
                    // whatever the corner style.
                    expanded = true;
                    cardView.getHolder().expandIcon
                            .setImageDrawable(context.getDrawable(R.drawable.ic_expand));
                    cardView.getEntity().getChildAt(0)
                            .setBackground(context.getDrawable(R.drawable.button_click_no_radius_bg));

                    valueAnimator.start();
                }
            }
        });
    }

}

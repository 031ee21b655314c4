/*
 * Lays out a horizontal row of equal-width column items for a rectangle, square or well card, with
 * one inflated child per CardItemModel. createView builds the row and a holder per item, then
 * binds image, text, exposure data and click handling. refresh later rebinds those same holders to
 * a new model's content. Positions sent to exposure and click stats are offset by three per page,
 * using the card's count.
 */
package com.meizu.flyme.quickcardsdk.view.template.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.ColumnCard;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列Column模板
 */
public class ColumnCardTemplate extends BaseCardTemplate {
    private Context context;
    private TemplateView templateView;
    /**
     * Selects the container height and item layout in createView and the image source in bindItem;
     * only the three column_ values are handled.
     */
    private String layoutType;
    private List<CardItemModel> items;
    /**
     * Built once in createView, in the same order as items; refresh reuses them, so their count
     * never changes after creation.
     */
    private List<ColumnItemHolder> itemHolders;
    private LinearLayout container;
    /**
     * The card's count, used as a 1-based page number when offsetting stats positions by three per
     * page; 0 means no offset.
     */
    private int page;

    public ColumnCardTemplate(String layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public View createView(Context context, CardItem card, ViewGroup parent, TemplateView templateView) {
        this.context = context;
        this.templateView = templateView;

        container = new LinearLayout(context);
        if (layoutType.equals("column_rectangle")) {
            container.setLayoutParams(new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.entity_column_container_rectangle_height)));
        } else if (layoutType.equals("column_square")) {
            container.setLayoutParams(new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.entity_column_container_square_height)));
        } else if (layoutType.equals("column_well")) {
            container.setLayoutParams(new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.entity_column_container_well_height)));
            // Only the well layout gets side padding; the other two keep the container's full
            // width for their items.
            int padding16dp = DisplayUtils.dip2px(context, 16.0F);
            container.setPadding(padding16dp, 0, padding16dp, 0);
        }
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The card must be a ColumnCard, or this cast throws ClassCastException.
        ColumnCard columnCard = (ColumnCard) card;
        items = columnCard.getItems();
        page = columnCard.getCount();

        itemHolders = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            View view = null;
            if (layoutType.equals("column_rectangle")) {
                view = LayoutInflater.from(context).inflate(templateView.getCardConfig().getRectangleItemLayout(), container, false);
            } else if (layoutType.equals("column_square")) {
                view = LayoutInflater.from(context).inflate(templateView.getCardConfig().getSquareItemLayout(), container, false);
            } else if (layoutType.equals("column_well")) {
                view = LayoutInflater.from(context).inflate(R.layout.multi_column_well_item_view, container, false);
            } else {
                // An unknown layoutType returns null, but only when there is at least one item;
                // with an empty list, the empty container is returned.
                return null;
            }
            // The holder must be added before bindItem and bindItemListeners, because both look it
            // up by index i and return early if it is missing.
            initItemViews(view);
            bindItem(i);
            bindItemListeners(i);
            container.addView(view);
        }
        return container;
    }

    @Override
    public void detach(final TemplateView templateView) {
        // Requires createView to have run, since container is only assigned there.
        ViewGroup cardParent = (ViewGroup) container.getParent();
        if (cardParent != null) {
            cardParent.removeView(container);
            // The card is reported removed only when this row was the parent's last child; other
            // rows in the same parent keep it alive.
            if (cardParent.getChildCount() == 0 && templateView.getICardListener() != null) {
                templateView.getICardListener().onCardRemoved((CombineTemplateView) templateView);
            }
        }
    }

    private void initItemViews(View view) {
        ImageView iconImage = (ImageView) view.findViewById(R.id.img_entity_column_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_entity_column_title);
        TextView tvSummary = (TextView) view.findViewById(R.id.tv_entity_column_message);
        // Width 0 with weight 1 splits the row's width evenly, so three items each get a third.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ColumnItemHolder holder = new ColumnItemHolder(view, iconImage, tvTitle, tvSummary);
        itemHolders.add(holder);
    }

    private void bindItem(final int position) {
        // Skips positions without a holder, which happens when refresh supplies more items than
        // createView built.
        if (itemHolders != null && itemHolders.size() > position) {
            ColumnItemHolder holder = itemHolders.get(position);
            CardItemModel model = this.items.get(position);
            // Well items load the model's getImageGrId image; the rectangle and square layouts
            // load getImage.
            if (layoutType.equals("column_well")) {
                ((ThemeGlideImageView) holder.iconView).load(model.getImageGrId());
            } else {
                ((ThemeGlideImageView) holder.iconView).load(model.getImage());
            }
            holder.titleView.setText(model.getTitle());
            holder.messageView.setText(model.getDescription());

            if (holder.itemView == null) {
                return;
            }
            if (holder.itemView instanceof Exposable) {
                Exposable exposable = (Exposable) holder.itemView;
                exposable.setQuickCardModel(templateView.getQuickCardModel());
                exposable.setCardItemModel(items.get(position));
                // 曝光位置按页偏移计算
                exposable.setExposedPosition(page != 0 ? (position + 1 + ((page - 1) * 3)) : (position + 1));
                exposable.startExposure();
            }
        }
    }

    @Override
    public void clearListeners() {
        if (itemHolders != null) {
            for (ColumnItemHolder holder : itemHolders) {
                if (holder.itemView != null) {
                    holder.itemView.setOnClickListener(null);
                }
                // Removes the scroll listener that bindItemListeners set, so visibility changes no
                // longer trigger expose().
                if (holder.itemView instanceof Exposable) {
                    ((Exposable) holder.itemView).setRecyclerScrollListener(null);
                }
            }
        }
        super.clearListeners();
    }

    private void bindItemListeners(final int position) {
        if (itemHolders == null || itemHolders.size() <= position) {
            return;
        }
        ColumnItemHolder holder = itemHolders.get(position);
        // The item is captured when the listener is bound, so a click uses the action URL and
        // version from the last bind.
        final CardItemModel item = items.get(position);
        if (holder.itemView == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().reportClickQuickCard(null, templateView.getQuickCardModel(), "click_content_action");
                templateView.handleAction(context, item.getActionUrl(), templateView.getQuickCardModel(), item.getMinPlatformVersion());
                // Zero-based index across pages; the +1 below reports the same number as the
                // exposure position, for example page 3, position 2 gives 8, reported as 9.
                int page1 = page != 0 ? (position + ((page - 1) * 3)) : position;
                // The clicked model is read from the TemplateView's current content at this
                // position, not from the captured item.
                StatsReporter.getInstance().reportGameIconClick(templateView.getQuickCardModel(), (CardItemModel) templateView.getQuickCardModel().getContent().get(position), page1 + 1);
            }
        });
        if (holder.itemView instanceof Exposable) {
            final Exposable exposable = (Exposable) holder.itemView;
            exposable.setRecyclerScrollListener(new ExposeScrollListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    // ExposeHelper decides whether this visibility change counts, so expose() can
                    // be skipped even when the view is shown.
                    if (ExposeHelper.getInstance().shouldExpose(exposable)) {
                        exposable.expose();
                    }
                }
            });
        }
    }

    @Override
    public void refresh(QuickCardModel qcm, TemplateView templateView, int iCardPosition) {
        // Only items is replaced; page and the holders keep their createView values, so extra
        // items are skipped and missing ones leave old views showing old data.
        this.items = qcm.getContent();
        for (int i = 0; i < items.size(); i++) {
            bindItem(i);
            bindItemListeners(i);
        }
    }

    @Override
    public void unbindExposure() {
        // Requires createView to have run, since itemHolders is only built there.
        for (ColumnItemHolder holder : itemHolders) {
            if (holder.itemView instanceof ExposeView) {
                ExposeHelper.getInstance().unregister((ExposeView) holder.itemView);
            }
        }
    }

    /**
     * 每列的holder
     */
    private static class ColumnItemHolder {
        private View itemView;
        private ImageView iconView;
        private TextView titleView;
        private TextView messageView;

        private ColumnItemHolder(View itemView, ImageView iconView, TextView titleView, TextView messageView) {
            this.itemView = itemView;
            this.iconView = iconView;
            this.titleView = titleView;
            this.messageView = messageView;
        }
    }
}

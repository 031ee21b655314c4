/*
 * Adapter for a list of recommended games in a quick card. setItems supplies the data, buildHolder
 * inflates one item view per holder, and bindItem fills the icon, colours, texts, category tag and
 * exposure tracking for a position. The adapter registers itself as its own click listener, so
 * item clicks arrive in onItemClick, which launches the game through QuickAppLauncher and reports
 * the click.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.ColorUtil;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的适配器.
 */
public class RecommendAdapter extends BaseCardAdapter<CardItemModel> implements BaseCardAdapter.ClickListener<CardItemModel> {

    /**
     * 卡片的所有数据.
     */
    private List<CardItemModel> items = new ArrayList<>();

    /**
     * Holds the views of one item; the root view must implement Exposable, and it is given the
     * card model once at creation.
     */
    public class RecommendViewHolder extends ItemHolder {

        /**
         * 游戏图标.
         */
        private final ImageView iconView;
        /**
         * 背景.
         */
        private final View backgroundView;
        /**
         * 标志的视图.
         */
        private final ImageView tagView;
        /**
         * 显示玩这个游戏的总人数.
         */
        private final TextView playNumView;
        /**
         * 按钮.
         */
        private final TextView buttonView;
        /**
         * 标题.
         */
        private final TextView titleView;
        /**
         * 可以被曝光的视图.
         */
        private final Exposable exposeView;


        public RecommendViewHolder(View itemView, QuickCardModel card) {
            super(itemView);

            // The cast fails if the root of the item layout is not an Exposable view.
            exposeView = (Exposable) itemView;
            exposeView.setQuickCardModel(card);
            iconView = (ImageView) itemView.findViewById(R.id.img_slide_recommend_icon);
            backgroundView = itemView.findViewById(R.id.view_slide_recommend_bg);
            tagView = (ImageView) itemView.findViewById(R.id.img_slide_recommend_tag);
            playNumView = (TextView) itemView.findViewById(R.id.tv_slide_recommend_play_num);
            buttonView = (TextView) itemView.findViewById(R.id.tv_slide_recommend_btn);
            titleView = (TextView) itemView.findViewById(R.id.tv_slide_recommend_title);
        }

        @Override
        public void release() {
            super.release();

            // Clears the scroll listener set in bindItem so the released holder no longer reports
            // exposure.
            if (exposeView != null) {
                // 设置监听器为null.
                exposeView.setRecyclerScrollListener(null);
            }

        }
    }

    /**
     * 构造函数.
     *
     * @param context   上下文
     * @param cardModel 要装饰的卡片模型
     */
    public RecommendAdapter(Context context, QuickCardModel cardModel) {
        super(context, cardModel);

        // Clicks come back into this adapter's onItemClick.
        setClickListener(this);
    }

    /**
     * 设置项的数据.
     *
     * @param items 卡片的数据
     */
    public void setItems(List<CardItemModel> items) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not show until setItems is called again; addAll does not accept a null list.
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports a distinct view type, so holders are only matched to items at the
        // same index.
        return position;
    }

    @Override
    protected ItemHolder buildHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_slide_recommend_item_view, parent, false);

        return new RecommendViewHolder(view, model);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
        CardItemModel itemModel = items.get(position);

        ((ThemeGlideImageView) viewHolder.iconView).load(itemModel.getImage());

        // The background drawable must be a GradientDrawable. The item colour tints both the
        // background and the button text; when no colour is given, both are left unchanged.
        if (!StringUtils2.isEmpty(itemModel.getBgColor())) {
            ((GradientDrawable) viewHolder.backgroundView.getBackground()).setColor(ColorUtil.parseColor(itemModel.getBgColor()));
            viewHolder.buttonView.setTextColor(ColorUtil.parseColor(itemModel.getBgColor()));
        }

        viewHolder.buttonView.setText(itemModel.getButtonActionName());
        viewHolder.titleView.setText(itemModel.getTitle());
        viewHolder.playNumView.setText(itemModel.getPlayerNum());

        // Categories 1 to 10 map to tag images; any other id returns null and the tag view is left
        // unchanged.
        Drawable categoryDrawable = getCategoryDrawable(itemModel.getCategoryId());
        if (categoryDrawable != null) {
            viewHolder.tagView.setImageDrawable(categoryDrawable);
        }

        viewHolder.bindData(itemModel, position);
        viewHolder.attachClickTarget(holder.rootView);

        Exposable exposeView = viewHolder.exposeView;
        exposeView.setCardItemModel(itemModel);
        // Exposure positions are one-based, so the first item reports 1; release is called before
        // the new listener is attached for this binding.
        exposeView.setExposedPosition(position + 1);
        exposeView.release();
        exposeView.setRecyclerScrollListener(new ExposeScrollListener(){

            @Override
            public void onVisibilityChanged(int visibility) {
                // Each visibility change asks ExposeHelper whether this view should be reported,
                // and only then sends the exposure.
                if (ExposeHelper.getInstance().reportBannerExposure(exposeView)) {
                    exposeView.reportExposure();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onItemClick(ItemHolder holder, View v, CardItemModel data, int position) {
        // The request opens the item's deep link and tags the source with a cache key built from
        // the card's long place id.
        QuickAppRequest request = new QuickAppRequest.Builder()
            .deepLink(data.getActionUrl())
            .sourceChannel(QuickAppUtils.buildCacheKey(context, this.model.getLongPlaceId()))
            .build();

        // The item's minimum platform version is passed to the launcher along with the request.
        QuickAppLauncher.launch(context, data.getMinPlatformVersion(), request);

        // Click stats use a one-based position, matching the exposure position set in bindItem.
        StatsReporter.getInstance().reportGameIconClick(this.model, data, position + 1);
    }

    private Drawable getCategoryDrawable(int category) {
        switch (category) {
            case 1:
                return context.getResources().getDrawable(R.drawable.tag_1);
            case 2:
                return context.getResources().getDrawable(R.drawable.tag_2);
            case 3:
                return context.getResources().getDrawable(R.drawable.tag_3);
            case 4:
                return context.getResources().getDrawable(R.drawable.tag_4);
            case 5:
                return context.getResources().getDrawable(R.drawable.tag_5);
            case 6:
                return context.getResources().getDrawable(R.drawable.tag_6);
            case 7:
                return context.getResources().getDrawable(R.drawable.tag_7);
            case 8:
                return context.getResources().getDrawable(R.drawable.tag_8);
            case 9:
                return context.getResources().getDrawable(R.drawable.tag_9);
            case 10:
                return context.getResources().getDrawable(R.drawable.tag_10);
            default:
                return null;
        }

    }
}

/*
 * Pager adapter for a banner card: each page is an ExposedBannerItemView wrapping a rounded image
 * of one CardItemModel, wired for exposure tracking and clicks. Pages are built fresh on every
 * getView call and kept in views so releaseViews can later hide them and detach their assistants
 * and click listeners. The card's QuickCardModel supplies the package name used for exposure
 * records. The click listener is read at click time, so it can be set after pages exist.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.expose.ExposeManager;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.creator.banner.BannerExposeState;
import com.meizu.flyme.quickcardsdk.view.creator.banner.BannerImageCallback;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedBannerItemView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import flyme.support.v4.view.BannerViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能:Banner适配器
 */
public class BannerAdapter extends BannerViewPager.BannerPagerAdapter {

    /**
     * Owned copy of the banner items; setItems replaces its contents, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<CardItemModel> items;
    /**
     * Every view handed out by getView, kept so releaseViews can tear them down.
     */
    private List<ExposedBannerItemView> views;
    private BannerClickListener clickListener;
    private WeakReference<Context> contextRef;
    private QuickCardModel model;

    /**
     * The context is held weakly. Once it is collected, getView(int) returns null instead of building a
     * view.
     */
    public BannerAdapter(Context context, QuickCardModel model) {
        contextRef = new WeakReference<>(context);
        items = new ArrayList<>();
        views = new ArrayList<>();
        this.model = model;
    }

    public void setItems(List<CardItemModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public View getView(final int position) {
        if (contextRef.get() == null) return null;
        final CardItemModel item = items.get(position);
        final ExposedBannerItemView itemView = new ExposedBannerItemView(contextRef.get());

        // Registers the item's rpk package under the card's package with ExposeManager while the
        // page is built.
        ExposeManager.getInstance().addPackage(model.getPackageName(),item.getRpkPackageName());

        itemView.setQuickCardModel(model);
        itemView.setCardItemModel(item);
        // Exposure positions are 1-based: the page at position 0 is reported as 1.
        itemView.setExposedPosition(position + 1);

        ThemeGlideImageView bannerImageView = new ThemeGlideImageView(contextRef.get());
        // The image is full width and 139dp tall with 10dp rounded corners; BannerImageCallback
        // receives the load result along with the wrapping itemView.
        bannerImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(contextRef.get(), 139f)));
        bannerImageView.setNightAlpha(0.5f);
        bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImageView.loadWithRadiusAndCallback(item.getLargeImage(), R.drawable.game_icon_placeholder_bg,
                DisplayUtils.dip2px(contextRef.get(), 10f), new BannerImageCallback(itemView));

        itemView.setTag(position);
        itemView.setContentView(bannerImageView, true);
        itemView.reset();
        itemView.setExposedAssistant(new BannerExposeState(model.getPackageName(),
                item.getRpkPackageName()));

        // The click is taken on the image, not on itemView, which is why releaseViews clears the
        // listener on the content child view.
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(itemView, item, position);
                }
            }
        });

        itemView.setClickable(true);

        // views grows by one on every call, including repeated calls for the same position.
        views.add(itemView);
        return itemView;
    }

    /**
     * Must be the last use. Afterwards views is null, so a later getView(int) throws
     * NullPointerException.
     */
    public void releaseViews(){
        for (ExposedBannerItemView view : views) {

            view.setVisibility(View.GONE);
            view.setExposedAssistant(null);
            if (view.getContentChildView() != null) {
                view.getContentChildView().setOnClickListener(null);
            }
        }

        clickListener = null;

        views.clear();
        views = null;
    }

    public void setClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    public static interface BannerClickListener<D>{
        public void onItemClick(View view, D data, int position);
    }
}

/*
 * Renders a banner card in one of two modes, chosen by how many content items the card model
 * holds. With exactly one item it hides the head view and builds a single exposed banner item
 * around a rounded image that launches the item's quick app when tapped. With any other count it
 * shows the head view, registers the package with the expose manager and hands the whole list to
 * the head view. clearListeners pairs with bindItems: it clears that page registration and
 * releases the head view.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.expose.ExposeManager;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.view.creator.banner.BannerImageCallback;
import com.meizu.flyme.quickcardsdk.widget.F8BannerHeadView;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedBannerItemView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

public class F8BannerCard extends BaseCardView {
    private F8BannerHeadView headView;
    private ViewGroup bannerContainer;
    /**
     * bannerImage and bannerItemView are created only in the single-item branch, so they stay null
     * for multi-item cards and are null-checked before use.
     */
    private ThemeGlideImageView bannerImage;
    private ExposedBannerItemView bannerItemView;

    @Override
    protected void findViews(View templateView) {
        headView = (F8BannerHeadView) templateView.findViewById(R.id.f8_bannerview_headview);
        bannerContainer = (ViewGroup) templateView.findViewById(R.id.f8_single_banner_itemview);
    }

    @Override
    public void unbindExposure() {
        // Only a visible single-item banner is measured here; the multi-item head view is not
        // checked by this method.
        if (bannerItemView != null && bannerItemView.getVisibility() == View.VISIBLE) {
            ExposeHelper.getInstance().checkViewExposure(bannerItemView);
        }
    }

    @Override
    protected void bindItems() {
        /**
         * 卡片内容只有1个item时的展示逻辑
         */
        if (cardModel.getContent().size() == 1) {
            headView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            final CardItemModel cardItem = cardModel.getContent().get(0);
            bannerItemView = new ExposedBannerItemView(context);
            bannerItemView.setQuickCardModel(cardModel);
            bannerItemView.setCardItemModel(cardItem);
            // The lone item is always exposure position 1, the same position later passed to the
            // click stats.
            bannerItemView.setExposedPosition(1);
            bannerItemView.setClickable(true);
            // Clearing first keeps a rebind from stacking a second banner item in the container.
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerItemView);
            bannerImage = new ThemeGlideImageView(context);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerImage.setNightAlpha(0.5f);//设置banner背景黯夜渐显
            // Width fills the parent and height is fixed at 139dp, converted to pixels for the
            // current density.
            bannerImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(context, 139)));
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loads the item's large image with 10dp rounded corners and shows a placeholder until
            // it arrives; the callback is built around the banner item view.
            bannerImage.loadWithRadiusAndCallback(cardItem.getLargeImage(), R.drawable.game_icon_placeholder_bg,
                    DisplayUtils.dip2px(context, 10), new BannerImageCallback(bannerItemView));
            // The click uses the item's action URL as deep link, with a source channel derived
            // from the card's long place id, and reports the click as position 1.
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickAppRequest request = new QuickAppRequest.Builder()
                            .deepLink(cardItem.getActionUrl())
                            .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                            .build();
                    QuickAppLauncher.launch(context, cardItem.getMinPlatformVersion(), request);
                    StatsReporter.getInstance().reportGameIconClick(cardModel, cardItem, 1);
                }
            });
            bannerItemView.setClickable(true);
            bannerItemView.addBannerImage(bannerImage, false);
            bannerItemView.reset();
        } else {
            headView.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.GONE);
            // The page is registered under the package name before the head view binds;
            // clearListeners clears the same key.
            ExposeManager.getInstance().registerPage(cardModel.getPackageName());
            headView.bindData(cardModel, cardModel.getContent());
        }
    }

    @Override
    protected void fillViews() {
        headView.startBanner();
    }

    @Override
    protected void bindClickListeners() {

    }

    @Override
    public void clearListeners() {
        ExposeManager.getInstance().clearPage(cardModel.getPackageName());
        if (headView != null) {
            headView.release();
        }
        if (bannerImage != null) {
            bannerImage.setOnClickListener(null);
        }
        super.clearListeners();
    }

    @Override
    protected void refreshViews() {
    }
}

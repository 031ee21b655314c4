/*
 * Shows the first two content items as large images, each wrapped in its own Exposable with
 * positions 1 and 2. The refresh gate and the bindItems, fillViews, bindClickListeners order match
 * the other cards. When fewer than two items exist, fillViews loads nothing and tells the
 * template's ICardListener that the content is empty, and bindClickListeners wires nothing.
 * unbindExposure runs one more exposure check on each wrapper, and clearListeners removes the
 * click and scroll listeners from all four views.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.view.View;
import android.widget.ImageView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.List;

public class MultiImageCard extends BaseCardView {
    private ImageView imageOne, imageTwo;
    /**
     * Wrappers paired with imageOne and imageTwo; each carries its own model, item and position
     * for exposure reporting.
     */
    private Exposable exposeOne, exposeTwo;
    /**
     * Holds the card model's list as returned, with no copy made here. The click handlers index
     * into it when tapped rather than when bound.
     */
    private List<CardItemModel> items;

    @Override
    protected void refreshViews() {
        if (entityLayout == null || entityLayout.getChildAt(0) != rootView) return;
        bindItems();
        fillViews();
        bindClickListeners();
    }

    @Override
    protected void findViews(View view) {
        exposeOne = (Exposable) view.findViewById(R.id.exposed_multi_image_one);
        exposeTwo = (Exposable) view.findViewById(R.id.exposed_multi_image_two);
        imageOne = (ImageView) view.findViewById(R.id.img_multi_image_one);
        imageTwo = (ImageView) view.findViewById(R.id.img_multi_image_two);
    }

    @Override
    protected void bindItems() {
        items = cardModel.getContent();
    }

    @Override
    protected void fillViews() {
        // At least two items are required. For example, a list of one goes to the else branch and
        // no image is loaded.
        if (items != null && items.size() > 1) {
            ((ThemeGlideImageView) imageOne).load(items.get(0).getLargeImage());
            ((ThemeGlideImageView) imageTwo).load(items.get(1).getLargeImage());

            exposeOne.setQuickCardModel(cardModel);
            exposeOne.setCardItemModel(items.get(0));
            // Positions 1 and 2 match the positions passed to reportGameIconClick for the same
            // images.
            exposeOne.setExposedPosition(1);
            exposeOne.initExposure();

            exposeTwo.setQuickCardModel(cardModel);
            exposeTwo.setCardItemModel(items.get(1));
            exposeTwo.setExposedPosition(2);
            exposeTwo.initExposure();
        } else {
            if (templateView.getICardListener() != null) {
                // The cast requires templateView to be a CombineTemplateView whenever a listener
                // is set.
                templateView.getICardListener().onContentEmpty((CombineTemplateView) templateView);
            }
        }
    }

    /**
     * Calls ExposeHelper's check on each wrapper without calling reportExposure, unlike the scroll
     * listeners, and discards the returned boolean.
     */
    @Override
    public void unbindExposure() {
        if (exposeOne != null) {
            ExposeHelper.getInstance().checkExposure(exposeOne);
        }
        if (exposeTwo != null) {
            ExposeHelper.getInstance().checkExposure(exposeTwo);
        }
    }

    @Override
    public void clearListeners() {
        // Each view is null-checked because clearListeners may run before findViews has assigned
        // it.
        if (imageOne != null) {
            imageOne.setOnClickListener(null);
        }
        if (imageTwo != null) {
            imageTwo.setOnClickListener(null);
        }
        if (exposeOne != null) {
            exposeOne.setRecyclerScrollListener(null);
        }

        if (exposeTwo != null) {
            exposeTwo.setRecyclerScrollListener(null);
        }
        super.clearListeners();
    }

    @Override
    protected void bindClickListeners() {
        // Uses the same two-item threshold as fillViews, so the handlers below never index past
        // the list at bind time.
        if (items != null && items.size() > 1) {
            imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickAppRequest request = new QuickAppRequest.Builder().deepLink(items.get(0).getActionUrl())
                            .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                            .build();
                    QuickAppLauncher.launch(context, items.get(0).getMinPlatformVersion(), request);
                    // The first image reports position 1 and the second reports position 2. Both
                    // handlers build the source channel from the same place id.
                    StatsReporter.getInstance().reportGameIconClick(cardModel, items.get(0), 1);

                }
            });
            imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickAppRequest request = new QuickAppRequest.Builder().deepLink(items.get(1).getActionUrl())
                            .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                            .build();
                    QuickAppLauncher.launch(context, items.get(1).getMinPlatformVersion(), request);
                    StatsReporter.getInstance().reportGameIconClick(cardModel, items.get(1), 2);
                }
            });

            // Null-checked because the Exposable casts in findViews pass through whatever
            // findViewById returned.
            if (this.exposeOne != null) {
                this.exposeOne.setRecyclerScrollListener(new ExposeScrollListener() {
                    @Override
                    public void onVisibilityChanged(int position) {
                        // Each listener checks and reports only its own wrapper, so the two images
                        // are counted independently.
                        if (ExposeHelper.getInstance().checkExposure(exposeOne)) {
                            exposeOne.reportExposure();
                        }
                    }
                });
            }
            if (this.exposeTwo != null) {
                this.exposeTwo.setRecyclerScrollListener(new ExposeScrollListener() {
                    @Override
                    public void onVisibilityChanged(int position) {
                        if (ExposeHelper.getInstance().checkExposure(exposeTwo)) {
                            exposeTwo.reportExposure();
                        }
                    }
                });
            }
        }
    }
}

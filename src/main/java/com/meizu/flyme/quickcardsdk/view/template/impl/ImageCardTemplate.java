/*
 * Shows one clickable image card whose image, action and content index come from an ImageCard.
 * createView inflates the layout and reads the card's fields, then binds the image, exposure data
 * and click handling. refresh takes a new image and action from the model's content at the stored
 * index and binds them again. Clicks report stats and forward the action URL to the TemplateView.
 */
package com.meizu.flyme.quickcardsdk.view.template.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.ImageCard;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.List;

/**
 * 图片模板
 */
public class ImageCardTemplate extends BaseCardTemplate {
    private TemplateView templateView;
    private View rootView;
    private ImageView imageView;
    private Context context;
    private String imageUrl;
    private String actionUrl;
    /**
     * Index into the QuickCardModel's content, read from the card's height, used for exposure data
     * and by refresh.
     */
    private int position;
    /**
     * Read from the card's width and passed to handleAction on click.
     */
    private int minPlatformVersion;

    @Override
    public View createView(Context context, CardItem card, ViewGroup parent, TemplateView templateView) {
        this.context = context;
        this.templateView = templateView;
        rootView = LayoutInflater.from(context).inflate(this.templateView.getCardConfig().getImageItemLayout(), parent, false);
        imageView = (ImageView) rootView.findViewById(R.id.img_entity_image);
        // The image fills its parent in both directions.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ImageCard imageCard = (ImageCard) card;
        this.imageUrl = imageCard.getUrl();
        // ImageCard carries its data in the generic CardItem fields: title holds the action URL,
        // width the minimum platform version and height the content index.
        this.actionUrl = imageCard.getTitle();
        this.minPlatformVersion = card.getWidth();
        this.position = card.getHeight();
        initViews();
        bindData();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void refresh(QuickCardModel qcm, TemplateView templateView, int iCardPosition) {
        // Takes the image and action from the content item at position; position and
        // minPlatformVersion keep their createView values.
        List<CardItemModel> items = qcm.getContent();
        if (items != null && position >= 0 && position < items.size()) {
            this.imageUrl = items.get(position).getImage();
            this.actionUrl = items.get(position).getActionUrl();
        }
        // If createView never ran, refresh stops after updating the fields; they are bound on the
        // next bind.
        if (imageView == null) {
            return;
        }
        bindData();
        bindClickListeners();
    }

    @Override
    public void unbindExposure() {
        if (rootView != null && rootView instanceof ExposeView) {
            ExposeHelper.getInstance().unregister((ExposeView) rootView);
        }
    }

    private void initViews() {
    }

    private void bindData() {
        ((ThemeGlideImageView) imageView).load(imageUrl);
        if (rootView instanceof Exposable) {
            Exposable exposable = (Exposable) rootView;
            exposable.setQuickCardModel(templateView.getQuickCardModel());
            // position must index the model's current content; a value outside it throws here,
            // while refresh checks the range first.
            exposable.setCardItemModel((CardItemModel) templateView.getQuickCardModel().getContent().get(position));
            exposable.startExposure();
        }
    }

    @Override
    public void clearListeners() {
        if (imageView != null) {
            imageView.setOnClickListener(null);
        }
        if (rootView instanceof Exposable) {
            ((Exposable) rootView).setRecyclerScrollListener(null);
        }
        super.clearListeners();
    }

    private void bindClickListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats reporting is skipped when no StatsReporter instance exists, but the action
                // below still runs.
                if (StatsReporter.getInstance() != null) {
                    StatsReporter.getInstance().reportClickQuickCard(null, templateView.getQuickCardModel(), "click_content_action");
                }
                // actionUrl is read when the click happens, so a refresh that changes it also
                // applies to a listener set earlier.
                templateView.handleAction(context, actionUrl, templateView.getQuickCardModel(), minPlatformVersion);
            }
        });
        if (rootView instanceof Exposable) {
            final Exposable exposable = (Exposable) rootView;
            exposable.setRecyclerScrollListener(new ExposeScrollListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    // ExposeHelper decides whether this visibility change counts before expose()
                    // is called.
                    if (ExposeHelper.getInstance().shouldExpose(exposable)) {
                        exposable.expose();
                    }
                }
            });
        }
    }
}

/*
 * Builds a single-row card view for the "row_left", "row_right" and "row_news" layouts and wires
 * its click action and item exposure reporting. createView inflates the layout, copies the RowCard
 * values into fields and then runs findViews, bindData and bindClickListeners, which all read
 * those shared fields rather than taking arguments. refresh later points rootView at an existing
 * child of the template's entity layout, reloads the fields from the card model and reruns the
 * same three steps. clearListeners and unbindExposure detach the current root from click, scroll
 * and ExposeHelper callbacks.
 */
package com.meizu.flyme.quickcardsdk.view.template.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.card.CardContainer2.RowCard;
import com.meizu.flyme.quickcardsdk.internal.TextViewUtil;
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
 * 单行的模板
 */
public class RowCardTemplate extends BaseCardTemplate {
    /**
     * Set by createView; refresh can replace rootView with another child of the entity layout, so
     * later calls act on whichever view was bound last.
     */
    private Context context;
    private TemplateView templateView;
    private View rootView;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView message2View;
    private TextView buttonView;
    private String layoutType;
    /**
     * Passed to handleAction on click; refresh does not update it, so it keeps the value from
     * createView.
     */
    int minPlatformVersion;

    private String title;
    private String description;
    private String imageUrl;
    private String actionUrl;
    private String playerNum;
    private String buttonText;
    private int position;

    public RowCardTemplate(String layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public View createView(Context context, CardItem card, ViewGroup parent, TemplateView templateView) {
        this.context = context;
        this.templateView = templateView;
        // Picks the item layout by type; any other type returns no view and leaves every field
        // unset.
        if (layoutType.equals("row_left")) {
            rootView = LayoutInflater.from(context).inflate(this.templateView.getCardConfig().getImageLeftLayout(), parent, false);
        } else if (layoutType.equals("row_right")) {
            rootView = LayoutInflater.from(context).inflate(this.templateView.getCardConfig().getImageRightLayout(), parent, false);
        } else if (layoutType.equals("row_news")) {
            rootView = LayoutInflater.from(context).inflate(R.layout.multi_row_item_limitless_layout, parent, false);
        } else {
            return null;
        }
        RowCard rowCard = (RowCard) card;

        // RowCard values map onto these fields as shown: price gives the image URL, label the
        // action URL, imageUrl the player count and extra the button text.
        title = rowCard.getTitle();
        description = rowCard.getSubtitle();
        imageUrl = rowCard.getPrice();
        actionUrl = rowCard.getLabel();
        playerNum = rowCard.getImageUrl();
        buttonText = rowCard.getExtra();

        minPlatformVersion = rowCard.getMinPlatformVersion();
        // Index into the card model's content list; used for the exposure item, the 1-based
        // exposed position and the click report.
        position = rowCard.getPosition();

        // Order matters: findViews fills the view fields that bindData and bindClickListeners use,
        // and all the data fields and position must already be set.
        findViews();
        bindData();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void unbindExposure() {
        // Only the root is unregistered; before createView, or for a root that is not an
        // ExposeView, nothing happens.
        if (rootView != null && rootView instanceof ExposeView) {
            ExposeHelper.getInstance().unregister((ExposeView) rootView);
        }
    }

    @Override
    public void clearListeners() {
        // rootView stays null before createView and after an unrecognised layout type.
        if (rootView != null) {
            rootView.setOnClickListener(null);
        }
        if (rootView instanceof Exposable) {
            ((Exposable) rootView).setRecyclerScrollListener(null);
        }
        super.clearListeners();
    }

    private void findViews() {
        // Lookups run on the current rootView; bindData checks only buttonView for null, so the
        // other four ids must exist in every layout used.
        iconView = (ImageView) rootView.findViewById(R.id.img_entity_row_icon);
        titleView = (TextView) rootView.findViewById(R.id.tv_entity_row_tittle);
        messageView = (TextView) rootView.findViewById(R.id.tv_entity_row_message);
        message2View = (TextView) rootView.findViewById(R.id.tv_entity_row_message2);
        buttonView = (TextView) rootView.findViewById(R.id.tv_item_row_btn);
    }

    private void bindData() {
        ((ThemeGlideImageView) iconView).load(imageUrl);
        titleView.setText(title);
        //单行布局
        if (layoutType.equals("row_left") || layoutType.equals("row_right")) {
            // In the left and right layouts the player count is not shown; the description is
            // spread over both message views.
            TextViewUtil.setDescriptions(messageView, message2View, description);
        } else if (layoutType.equals("row_news")) {
            // In the news layout the first message line shows the player count and the second
            // shows the description.
            messageView.setText(playerNum);
            message2View.setText(description);
            if (buttonView != null) {
                ((GradientDrawable) buttonView.getBackground()).setColor(context.getResources().getColor(templateView.getCardConfig().getButtonColorId()));
                // Empty button text keeps the text set in the layout.
                if (!TextUtils.isEmpty(buttonText)) {
                    buttonView.setText(buttonText);
                }
            }
        }
        //Item曝光统计
        if (rootView instanceof Exposable) {
            Exposable exposable = (Exposable) rootView;
            exposable.setQuickCardModel(templateView.getQuickCardModel());
            // The model's content list must have an entry at position, or get throws.
            exposable.setCardItemModel((CardItemModel) templateView.getQuickCardModel().getContent().get(position));
            // 1-based: item 0 is reported as position 1.
            exposable.setExposedPosition(position + 1);
            exposable.startExposure();
        }
    }

    private void bindClickListeners() {
        // The listener reads the fields when clicked, so after refresh a click uses the refreshed
        // action URL; setting it again replaces any earlier listener on this view.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the content click, runs the action, then reports the item click at its
                // 1-based position.
                StatsReporter.getInstance().reportClickQuickCard(null, templateView.getQuickCardModel(), "click_content_action");
                templateView.handleAction(context, actionUrl, templateView.getQuickCardModel(), minPlatformVersion);
                StatsReporter.getInstance().reportGameIconClick(templateView.getQuickCardModel(), (CardItemModel) templateView.getQuickCardModel().getContent().get(position), position + 1);
            }
        });
        //滚动时检查Item曝光
        if (rootView instanceof Exposable) {
            final Exposable exposable = (Exposable) rootView;
            // Each visibility change asks ExposeHelper whether the row should be exposed now.
            exposable.setRecyclerScrollListener(new ExposeScrollListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (ExposeHelper.getInstance().shouldExpose(exposable)) {
                        exposable.expose();
                    }
                }
            });
        }
    }

    @Override
    public void refresh(QuickCardModel qcm, TemplateView templateView, int iCardPosition) {
        // rootView is repointed to the entity child at iCardPosition; no child there means nothing
        // is refreshed.
        LinearLayout entity = templateView.getEntity();
        List<CardItemModel> items = qcm.getContent();
        // getChildAt returns null for an index outside the entity's children, which the check
        // below turns into a no-op.
        rootView = entity.getChildAt(iCardPosition);
        if (rootView == null) {
            return;
        }
        // items must hold an entry at iCardPosition; buttonText and position keep their createView
        // values.
        CardItemModel item = items.get(iCardPosition);
        title = item.getTitle();
        description = item.getDescription();
        imageUrl = item.getImage();
        actionUrl = item.getActionUrl();
        playerNum = item.getPlayerNum();
        // Reruns the full bind on the new root so the view fields, exposure data and listeners all
        // refer to it.
        findViews();
        bindData();
        bindClickListeners();
    }
}

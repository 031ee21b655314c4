/*
 * Shows the first content item of the card model as a single game entry with title, description,
 * player count, button label, an optional background tint, an icon and three avatars. refreshViews
 * runs only while rootView is the first child of entityLayout, and then calls bindItems, fillViews
 * and bindClickListeners in that order. bindItems picks the item, fillViews writes it into the
 * views found by findViews and sets up exposure data when rootView is Exposable, and
 * bindClickListeners wires tap-to-launch and scroll-driven exposure reporting. clearListeners
 * removes both listeners, and the cardItem field is the state these steps share.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.internal.ColorUtil;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.List;

public class MultiGameColorCard extends BaseCardView {

    private View colorBgView;
    private TextView playButton;
    private TextView titleView, descView, playerNumView;
    private ImageView iconView, avatarOneView, avatarTwoView, avatarThreeView;
    /**
     * Set only when the content list has at least one entry; an empty or null list leaves whatever
     * item an earlier bind stored.
     */
    private CardItemModel cardItem;

    @Override
    protected void refreshViews() {
        // Skips the refresh unless this card's rootView is the view currently mounted first in
        // entityLayout. The order matters: fillViews and the click handler both read cardItem,
        // which bindItems sets.
        if(entityLayout ==null||entityLayout.getChildAt(0)!=rootView)return;
        bindItems();
        fillViews();
        bindClickListeners();
    }

    @Override
    protected void findViews(View view) {
        colorBgView = view.findViewById(R.id.view_game_color_bg);
        playButton = (TextView) view.findViewById(R.id.tv_game_play_color_btn);
        titleView = (TextView) view.findViewById(R.id.tv_multi_game_color_title);
        descView = (TextView) view.findViewById(R.id.tv_multi_color_des);
        playerNumView = (TextView) view.findViewById(R.id.tv_multi_color_play_num);
        iconView = (ImageView) view.findViewById(R.id.img_game_color_icon);
        avatarOneView = (ImageView) view.findViewById(R.id.img_multi_color_small_one);
        avatarTwoView = (ImageView) view.findViewById(R.id.img_multi_color_small_two);
        avatarThreeView = (ImageView) view.findViewById(R.id.img_multi_color_small_three);
    }

    @Override
    protected void bindItems() {
        List<CardItemModel> items = cardModel.getContent();
        if (items != null && items.size() > 0) {
            // Only the first entry is used; any further entries are ignored by this card.
            cardItem = items.get(0);
        }
    }

    @Override
    protected void fillViews() {
        if (cardItem != null) {
            titleView.setText(cardItem.getTitle());
            descView.setText(cardItem.getDescription());
            playerNumView.setText(cardItem.getPlayerNum());
            playButton.setText(cardItem.getButtonActionName());
            // The same parsed colour tints the background and the button text, so both change
            // together. The cast requires the background of view_game_color_bg to be a
            // GradientDrawable.
            if (!StringUtils2.isEmpty(cardItem.getBgColor())) {
                ((GradientDrawable) colorBgView.getBackground()).setColor(ColorUtil.parseColor(cardItem.getBgColor()));
                playButton.setTextColor(ColorUtil.parseColor(cardItem.getBgColor()));
            }
            ((ThemeGlideImageView) iconView).load(cardItem.getImage());
            // The list is used without a null check, so the model must supply one. With fewer than
            // three entries none of the avatar views is reloaded; for example, two avatars leave
            // all three views showing their previous images.
            List<String> avatars = cardItem.getAvatars();
            if (avatars.size() >= 3) {
                ((ThemeGlideImageView) avatarOneView).load(avatars.get(0));
                ((ThemeGlideImageView) avatarTwoView).load(avatars.get(1));
                ((ThemeGlideImageView) avatarThreeView).load(avatars.get(2));
            }
        }
        // Runs even when cardItem is null, in which case the exposable receives a null item.
        // Position 1 is used because the card shows a single entry, and it matches the click
        // report below.
        if (this.rootView instanceof Exposable) {
            Exposable exposable = ((Exposable) this.rootView);
            exposable.setQuickCardModel(cardModel);
            exposable.setCardItemModel(cardItem);
            exposable.setExposedPosition(1);

            exposable.initExposure();
        }
    }

    @Override
    public void clearListeners() {
        // Guarded because clearListeners can run before findViews has assigned the view.
        if (colorBgView != null) {
            colorBgView.setOnClickListener(null);
        }

        if (rootView instanceof Exposable) {
            ((Exposable) rootView).setRecyclerScrollListener(null);
        }

        super.clearListeners();
    }

    @Override
    protected void bindClickListeners() {

        colorBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardItem is read at tap time, so a refresh that swaps the item also changes what
                // a later tap launches.
                if (cardItem == null) return;
                // The source channel is a cache key built from the context and the card model's
                // long place id.
                QuickAppRequest request = new QuickAppRequest.Builder().deepLink(cardItem.getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, cardItem.getMinPlatformVersion(), request);
                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItem, 1);
            }
        });


        if (rootView instanceof Exposable) {
            final Exposable exposable = ((Exposable) rootView);
            exposable.setRecyclerScrollListener(new ExposeScrollListener() {
                @Override
                public void onVisibilityChanged(int position) {
                    // Called on every visibility change; reportExposure runs only when
                    // ExposeHelper's check returns true for this exposable.
                    if (ExposeHelper.getInstance().checkExposure(exposable)) {
                        exposable.reportExposure();
                    }
                }
            });
        }
    }
}

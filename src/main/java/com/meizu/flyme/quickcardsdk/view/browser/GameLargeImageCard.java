/*
 * Shows one game as a large-image card: an optional top bar with the card name, recommend word and
 * close button, then the first content item's large image, icon, title, player count, description
 * and a themed play button. refreshViews rebinds in the fixed order bindItems, fillViews,
 * bindClickListeners, because fillViews and the click handlers read the item that bindItems picks.
 * Taps on the image or bottom area launch the item's quick app, and a tap on the top bar opens the
 * card's center link. The close button opens a one-entry popup that reports the card closed. When
 * the root view is exposable, its exposure state is reset on each fill and checked on visibility
 * changes.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;

public class GameLargeImageCard extends BaseCardView {
    private TextView topTitleView, topDescView;
    private ImageView closeView;
    private TextView titleView, playerNumView, descView;
    private ImageView largeImageView;
    private ImageView iconView;
    private TextView playButton;
    /**
     * First content item, kept from an earlier bind when the content is null or empty; the item
     * click handlers return early while it is null.
     */
    private CardItemModel cardItem;
    private RelativeLayout topLayout, bottomLayout;
    private ListPopupWindow popupWindow;

    @Override
    public void setupViews(View view) {
        // The shared header is removed from the template before the base setup runs, so it is not
        // laid out with this card.
        if(headerView!=null) {
            templateView.removeView(headerView);
        }
        super.setupViews(view);
    }

    @Override
    protected void findViews(View templateView) {
        topTitleView = (TextView) templateView.findViewById(R.id.tv_top_game_large_image);
        topDescView = (TextView) templateView.findViewById(R.id.tv_top_des_game_large_image);
        closeView = (ImageView) templateView.findViewById(R.id.img_close_game_large_image);
        topLayout = (RelativeLayout) templateView.findViewById(R.id.rl_top_game_large_image);
        bottomLayout = (RelativeLayout) templateView.findViewById(R.id.rl_bottom_game_large_image);
        titleView = (TextView) templateView.findViewById(R.id.tv_title_game_large_image);
        playerNumView = (TextView) templateView.findViewById(R.id.tv_player_num_game_large_image);
        descView = (TextView) templateView.findViewById(R.id.tv_des_game_large_image);
        largeImageView = (ImageView) templateView.findViewById(R.id.img_large_game_large_image);
        iconView = (ImageView) templateView.findViewById(R.id.img_icon_game_large_image);
        playButton = (TextView) templateView.findViewById(R.id.tv_game_play_large_btn);
        // The popup is built only when the top bar is shown; with the bar hidden the popup field
        // stays null.
        if (!this.templateView.getCardConfig().isShowTopBar()) {
            topLayout.setVisibility(View.GONE);
        } else {
            initPopupMenu();
        }
    }

    @Override
    protected void refreshViews() {
        // Rebinding is skipped unless this card's root view is the first child of the entity
        // layout, so data is only pushed into a view that is currently placed there.
        if (entityLayout == null || entityLayout.getChildAt(0) != rootView) return;
        bindItems();
        fillViews();
        bindClickListeners();
    }

    @Override
    protected void bindItems() {
        List<CardItemModel> cardItems = cardModel.getContent();
        // Only the first item is used; any further items are ignored.
        if (cardItems != null && cardItems.size() > 0) {
            cardItem = cardItems.get(0);
        }
    }

    @Override
    protected void fillViews() {
        topTitleView.setText(cardModel.getName());
        if (!StringUtils2.isEmpty(cardModel.getRecommendWord())) {
            topDescView.setText(cardModel.getRecommendWord());
        } else {
            // An empty string replaces the recommend word so text from an earlier bind does not
            // remain.
            topDescView.setText("");
        }
        // The close button is shown only when showClose is exactly 1; any other value hides it.
        if (cardModel.getShowClose() == 1) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        if (cardItem != null) {
            titleView.setText(cardItem.getTitle());
            playerNumView.setText(cardItem.getPlayerNum());
            descView.setText(cardItem.getDescription());
            // The play button background must be a GradientDrawable and both image views must be
            // ThemeGlideImageView instances, or the casts below throw; the button is tinted with
            // the config's theme color resource.
            playButton.setText(cardItem.getButtonActionName());
            ((GradientDrawable) playButton.getBackground())
                    .setColor(context.getResources().getColor(templateView.getCardConfig().getThemeColorRes()));
            ((ThemeGlideImageView)largeImageView).load(cardItem.getLargeImage());
            ((ThemeGlideImageView)iconView).load(cardItem.getImage());
        }
        // 曝光
        if (rootView instanceof Exposable) {
            // The exposable root gets the model, the possibly null item and fixed position 1, then
            // is reset for the newly bound data.
            Exposable exposedLl = (Exposable) rootView;
            exposedLl.setQuickCardModel(cardModel);
            exposedLl.setCardItemModel(cardItem);
            exposedLl.setExposedPosition(1);
            exposedLl.reset();
        }
    }

    @Override
    protected void bindClickListeners() {
        // On refresh, setOnClickListener replaces each earlier handler rather than adding a second
        // one.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });

        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and bottom area build the same request: the item's action URL as deep
                // link, a source channel from the card's long place id, launched with the item's
                // minimum platform version, and the click is reported as position 1.
                if (cardItem == null) return;
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardItem.getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, cardItem.getMinPlatformVersion(), request);
                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItem, 1);
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardItem == null) return;
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardItem.getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context,cardItem.getMinPlatformVersion(), request);
                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItem, 1);
            }
        });

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar opens the card's center link instead of the item. It tells the
                // launcher whether that link is a quick-game package and reports a more-games
                // click against the template's card model.
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardModel.getCenter())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, request,
                        QuickAppUtils.isQuickGamePackage(cardModel.getCenter()));
                StatsReporter.getInstance().reportNoticeMoreGameClick(templateView.getQuickCardModel());
            }
        });

        if(rootView instanceof  Exposable){
            final Exposable exposable = (Exposable) rootView;
            // On each visibility change the view exposure check reruns, and only when it passes is
            // the view asked to run its normal exposure check.
            exposable.setRecyclerScrollListener(new ExposeScrollListener() {
                @Override
                public void onVisibilityChanged(int position) {
                    if((ExposeHelper.getInstance().checkViewExposure(exposable))){
                        exposable.checkNormalExposure();
                    }
                }
            });
        }
    }

    @Override
    public void clearListeners() {
        // Views are set only in findViews and the popup only when the top bar is shown, hence the
        // null checks.
        if (closeView != null) {
            closeView.setOnClickListener(null);
        }
        if (largeImageView != null) {
            largeImageView.setOnClickListener(null);
        }
        if (bottomLayout != null) {
            bottomLayout.setOnClickListener(null);
        }
        if (topLayout != null) {
            topLayout.setOnClickListener(null);
        }
        if (popupWindow != null) {
            popupWindow.setOnItemClickListener(null);
        }
        if(rootView instanceof  Exposable){
            ((Exposable) rootView).setRecyclerScrollListener(null);
        }
        // Base cleanup runs after this card's own handlers are detached.
        super.clearListeners();
    }

    private void initPopupMenu() {
        // Builds a modal list popup with one entry, 120dp wide, anchored to the close button and
        // shifted 10dp down and 100dp left of it.
        popupWindow = new ListPopupWindow(context);
        ArrayList<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.close_item_pop));
        popupWindow.setAdapter(new ArrayAdapter<String>(context, R.layout.pop_window_item_text, list));
        popupWindow.setWidth(DisplayUtils.dip2px(context, 120));
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

        popupWindow.setVerticalOffset(DisplayUtils.dip2px(context, 10));//竖直方向偏移量
        popupWindow.setHorizontalOffset(-DisplayUtils.dip2px(context, 100));//水平方向偏移量
        popupWindow.setAnchorView(closeView);
        popupWindow.setModal(true);
        popupWindow.setListSelector(context.getDrawable(R.drawable.container_white_radius_10_stroke_1_bg));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the list has one entry, any item click counts as closing. templateView
                // must be a CombineTemplateView for the listener call; the close is always
                // reported and the popup dismissed.
                if (templateView.getICardListener() != null) {
                    templateView.getICardListener().onCardClose((CombineTemplateView) templateView);
                }
                StatsReporter.getInstance().reportCloseClick(cardModel);
                popupWindow.dismiss();
            }
        });
    }
}

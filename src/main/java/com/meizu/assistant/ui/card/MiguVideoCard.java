/*
 * Builds the Migu video card's RemoteViews: up to three poster items and two optional bottom
 * buttons, or a placeholder with a loading or no-network tip. Each click target goes through four
 * steps. resolveIntent turns it into a launch intent, which is wrapped in a dispatch-action intent
 * carrying the real intent and tracking extras. The wrapped intent is then passed through the
 * click-statistics helper and made into a PendingIntent with its own request code.
 * setContentVisible switches between the content block and the tip block so only one of them
 * shows.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

final class MiguVideoCard {

    /**
     * One row per poster slot: item container, poster image and title text. Rows are indexed by
     * slot position 0 to 2, so their count must match numItem in buildVideoViews.
     */
    private static final int[][] itemViewIds = new int[][]{
            {R.id.item_0, R.id.image_0, R.id.text_0},
            {R.id.item_1, R.id.image_1, R.id.text_1},
            {R.id.item_2, R.id.image_2, R.id.text_2}
    };

    public static final RemoteViews buildCard(Context context, MiGuVideoCardBean videoCard) {
        return buildVideoViews(context, videoCard);
    }

    private static final RemoteViews buildVideoViews(@NonNull Context context, MiGuVideoCardBean videoCard) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_migu_video);
        // A missing bean or an empty poster list hides the whole card, and nothing else is bound.
        if (videoCard == null || videoCard.poster == null || videoCard.poster.size() == 0) {
            views.setViewVisibility(R.id.card_root_layout, View.GONE);
            return views;
        }
        views.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        RemoteViewsCardUtil.setCardTitle(views, R.drawable.card_migu_video_icon,
                context.getResources().getString(R.string.card_migu_video_title));

        setContentVisible(views, true);

        final int numItem = 3;//一个卡片最多显示3个item
        final int size = Math.min(numItem, videoCard.poster.size());
        // All three slots are visited even when there are fewer posters, so surplus slots are
        // bound with null and set to GONE. With two posters, slots 0 and 1 show content and slot 2
        // is hidden. With five posters, only the first three are used.
        for (int i = 0; i < numItem; i++) {
            MiGuVideoCardBean.PosterBean posterBean = i < size ? videoCard.poster.get(i) : null;
            bindPosterItem(context, views, posterBean, videoCard.sessionId, i);
        }

        bindBottomButtons(context, views, videoCard);
        return views;
    }

    /**
     * The content, divider and bottom buttons are always toggled together, and the tip layout
     * takes the opposite state.
     */
    private static final void setContentVisible(RemoteViews views, boolean isContentVisible) {
        views.setViewVisibility(R.id.migu_content, isContentVisible ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.div, isContentVisible ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.card_bottom_button_layout, isContentVisible ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.card_default_tip_layout, isContentVisible ? View.GONE : View.VISIBLE);
    }

    public static final RemoteViews buildPlaceholderCard(@NonNull Context context, boolean isLoading) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_migu_video);
        views.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        RemoteViewsCardUtil.setCardTitle(views, R.drawable.card_migu_video_icon,
                context.getResources().getString(R.string.card_migu_video_title));

        setContentVisible(views, false);

        // While loading, the tip is not clickable. Afterwards, a tap opens card settings under the
        // network-unavailable text.
        views.setOnClickPendingIntent(R.id.card_default_tip_layout,
                isLoading ? null : ActivityJump.createCardSettingsPendingIntent(context));
        int noDataTipsRes = isLoading ? R.string.mc_loading_view_text : R.string.network_unavailable;
        views.setTextViewText(R.id.card_default_tip_tv, context.getResources().getString(noDataTipsRes));
        return views;
    }

    private static void bindPosterItem(Context context, RemoteViews views, MiGuVideoCardBean.PosterBean posterBean,
                                       String sessionId, int index) {
        // index must be 0 to 2, matching the rows of itemViewIds.
        final int itemViewId = itemViewIds[index][0];
        final int imageViewId = itemViewIds[index][1];
        final int textViewId = itemViewIds[index][2];
        if (posterBean == null) {
            views.setViewVisibility(itemViewId, View.GONE);
            return;
        }

        views.setViewVisibility(itemViewId, View.VISIBLE);

        views.setTextViewText(textViewId, posterBean.title);
        loadPosterImage(context, posterBean, views, imageViewId);

        PendingIntent pendingIntent = createPosterPendingIntent(context, posterBean, sessionId, index);
        views.setOnClickPendingIntent(itemViewId, pendingIntent);
    }

    private static final void loadPosterImage(Context context, @NonNull MiGuVideoCardBean.PosterBean posterBean,
                                              RemoteViews views, int imageViewId) {
        // The poster URL is parsed and cropped through CardImageUtil and passed with a placeholder
        // drawable. Corners are then rounded with card_img_radius.
        RemoteImageUtils.setImageUriWithPlaceholder(views, imageViewId, R.drawable.img_place_holder,
                CardImageUtil.getBookmarkCardImageCropped(context, Uri.parse(posterBean.poster)));
        RemoteImageUtils.setRoundedCorners(views, imageViewId, true,
                context.getResources().getDimension(R.dimen.card_img_radius));
    }

    private static final void bindBottomButtons(Context context, RemoteViews views, @NonNull MiGuVideoCardBean videoCard) {
        // Each button is shown only when its bean exists. Popular goes on the left and vip on the
        // right, and each uses its own text as its label.
        if (videoCard.popular == null) {
            views.setViewVisibility(R.id.card_bottom_button_left, View.GONE);
        } else {
            views.setViewVisibility(R.id.card_bottom_button_left, View.VISIBLE);
            views.setTextViewText(R.id.card_bottom_button_left, videoCard.popular.text);
            views.setOnClickPendingIntent(R.id.card_bottom_button_left, createPopularPendingIntent(context, videoCard));
        }

        if (videoCard.vip == null) {
            views.setViewVisibility(R.id.card_bottom_button_right, View.GONE);
        } else {
            views.setViewVisibility(R.id.card_bottom_button_right, View.VISIBLE);
            views.setTextViewText(R.id.card_bottom_button_right, videoCard.vip.text);
            views.setOnClickPendingIntent(R.id.card_bottom_button_right, createVipPendingIntent(context, videoCard));
        }
    }

    /**
     * When the package com.cmcc.valrerex is installed, the intent carries only the URL as data
     * plus FLAG_ACTIVITY_NEW_TASK, with no action or component. Otherwise a non-empty hap selects
     * a direct-service intent, and an empty one falls back to a browser intent for the URL. If
     * nothing on the device can handle the chosen intent, null is returned, and callers wrap that
     * null as the real intent.
     */
    private static final Intent resolveIntent(Context context, String url, String hap, String intent) {
        Intent launchIntent;
        if (AppUtil.isAppExist(context, "com.cmcc.valrerex")) {
            launchIntent = new Intent();
            launchIntent.setData(Uri.parse(url));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            launchIntent = !TextUtils.isEmpty(hap)
                    ? ActivityJump.createDirectServiceDefaultIntent(hap)
                    : ActivityJump.createBrowserViewIntent(context, url);
        }

        if (!AppUtil.canResolveIntent(context, launchIntent)) {
            launchIntent = null;
        }
        return launchIntent;
    }

    private static PendingIntent createPosterPendingIntent(Context context, @NonNull MiGuVideoCardBean.PosterBean posterBean,
                                                           String sessionId, int index) {
        Intent launchIntent = resolveIntent(context, posterBean.url, posterBean.hap, posterBean.intent);
        // The tracking index is 1-based, so the first poster reports "1".
        launchIntent = wrapItemIntent(launchIntent, String.valueOf(index + 1), posterBean.id, sessionId);
        CardCommon.staticsClickButton(context, launchIntent, "click_card_migu", "btn_migu_content_area");
        // The slot index, 0 to 2, is the request code. All wrapped intents share one action, and
        // PendingIntents whose intents differ only in extras are told apart by request code.
        // Distinct codes therefore stop FLAG_UPDATE_CURRENT from overwriting one item's target
        // with another's.
        return PendingIntentUtil.getActivitySafelyChecked(context, index, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT, false);
    }

    private static PendingIntent createPopularPendingIntent(Context context, @NonNull MiGuVideoCardBean videoCard) {
        Intent launchIntent = resolveIntent(context, videoCard.popular.url, videoCard.popular.hap, videoCard.popular.intent);
        launchIntent = wrapButtonIntent(launchIntent, videoCard.popular.text, "2", videoCard.sessionId, videoCard.popular.url);
        CardCommon.staticsClickButton(context.getApplicationContext(), launchIntent, "click_card_migu", videoCard.popular.text);
        // Request code 5 is kept apart from the poster codes 0 to 2 and the vip code 6 for the
        // same reason. The tracking index is fixed at "2" and the position name is the button
        // text.
        return PendingIntentUtil.getActivitySafelyChecked(context, 5, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT, false);
    }

    private static PendingIntent createVipPendingIntent(Context context, @NonNull MiGuVideoCardBean videoCard) {
        Intent launchIntent = resolveIntent(context, videoCard.vip.url, videoCard.vip.hap, videoCard.vip.intent);
        launchIntent = wrapButtonIntent(launchIntent, videoCard.vip.text, "2", videoCard.sessionId, videoCard.vip.url);
        CardCommon.staticsClickButton(context.getApplicationContext(), launchIntent, "click_card_migu", videoCard.vip.text);
        // Request code 6 separates the vip button from the popular button, whose wrapped intent
        // has the same action.
        return PendingIntentUtil.getActivitySafelyChecked(context, 6, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT, false);
    }

    /**
     * Wraps the resolved intent, which may be null, in a dispatch intent typed as a button. The
     * handler of that action receives the real intent under assistant_extra.migu_real_intent, plus
     * page, block (the button area), index, session and target URL extras.
     */
    private static Intent wrapButtonIntent(Intent intent, String positionName, String index, String sessionId, String targetUrl) {
        Intent miGuIntent = new Intent("com.meizu.assistant.action.MIGU_VIDEO_ACTION_DISPATCH");
        miGuIntent.putExtra("assistant_extra.migu_intent_type", "assistant_extra.type_button");
        miGuIntent.putExtra("assistant_extra.migu_real_intent", intent);
        miGuIntent.putExtra("pageName", "咪咕视频");
        miGuIntent.putExtra("blockName", "按钮区");
        miGuIntent.putExtra("index", index);
        miGuIntent.putExtra("sessionId", sessionId);
        miGuIntent.putExtra("positionName", positionName);
        miGuIntent.putExtra("targetUrl", targetUrl);
        return miGuIntent;
    }

    /**
     * Item version of wrapButtonIntent: it is typed as an item, its block is the content area, and
     * it carries the program id instead of a target URL.
     */
    private static Intent wrapItemIntent(Intent intent, String index, String targetProgramId, String sessionId) {
        Intent miGuIntent = new Intent("com.meizu.assistant.action.MIGU_VIDEO_ACTION_DISPATCH");
        miGuIntent.putExtra("assistant_extra.migu_intent_type", "assistant_extra.type_item");
        miGuIntent.putExtra("assistant_extra.migu_real_intent", intent);
        miGuIntent.putExtra("pageName", "咪咕视频");
        miGuIntent.putExtra("blockName", "内容区");
        miGuIntent.putExtra("index", index);
        miGuIntent.putExtra("sessionId", sessionId);
        miGuIntent.putExtra("targetProgramId", targetProgramId);
        return miGuIntent;
    }
}

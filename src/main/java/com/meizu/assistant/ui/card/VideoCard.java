/*
 * Builds the RemoteViews for a video card from a VideoCardBean. A null bean hides the root.
 * Otherwise createVideoView sets the title, then fills the image and texts, a detail click and a
 * more button. Both clicks launch activities in the video package named in the code, with extras
 * naming the calling package and asking the target to skip its splash ad.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.service.module.VideoCardBean;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

class VideoCard {

    public static RemoteViews createVideoView(Context context, VideoCardBean arg) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_video);
        if (arg == null) {
            views.setViewVisibility(R.id.card_root_layout, View.GONE);
        } else {
            views.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
            RemoteViewsCardUtil.setCardTitle(views, R.drawable.card_subscribe_video_icon, context.getResources().getString(R.string.card_settings_subscribe_video_title));
            bindVideoContent(context, views, arg);
            bindDetailClick(context, views, arg);
            bindMoreButton(context, views);
        }
        return views;
    }

    private static void bindVideoContent(Context context, RemoteViews views, VideoCardBean arg) {
        // An empty image URL falls back to the bundled placeholder. Corners are rounded in both
        // cases, using the place_card_banner_radius dimension.
        if (!TextUtils.isEmpty(arg.getImageUrl())) {
            views.setImageViewUri(R.id.card_img, Uri.parse(arg.getImageUrl()));
        } else {
            views.setImageViewResource(R.id.card_img, R.drawable.img_place_holder);
        }
        RemoteImageUtils.setRoundedCorners(views, R.id.card_img, true, context.getResources().getDimensionPixelOffset(R.dimen.place_card_banner_radius));
        views.setTextViewText(R.id.card_title, arg.getTitle());
        // Empty subtitle and progress texts remove their views entirely rather than blanking them,
        // so the layout closes the gap.
        if (!TextUtils.isEmpty(arg.getSubTitle())) {
            views.setViewVisibility(R.id.card_subtitle, View.VISIBLE);
            views.setTextViewText(R.id.card_subtitle, arg.getSubTitle());
        } else {
            views.setViewVisibility(R.id.card_subtitle, View.GONE);
        }
        if (!TextUtils.isEmpty(arg.getWatchTitle())) {
            views.setViewVisibility(R.id.card_progress, View.VISIBLE);
            views.setTextViewText(R.id.card_progress, arg.getWatchTitle());
        } else {
            views.setViewVisibility(R.id.card_progress, View.GONE);
        }
    }

    private static void bindDetailClick(Context context, RemoteViews views, VideoCardBean arg) {
        // This is an explicit-package DETAIL action. The cp ids and endPosition come straight from
        // the bean, and cpSource is passed as a string built with + "".
        Intent intent = new Intent("com.meizu.media.video.action.DETAIL");
        intent.setPackage("com.meizu.media.video");
        intent.putExtra("jumpTypeEnum", "1");
        intent.putExtra("aid", arg.getCpAid());
        intent.putExtra("vid", arg.getCpVid());
        intent.putExtra("cpSource", arg.getCpId() + "");
        intent.putExtra("PRE_FROM_PAGE", "个人助理卡片@");
        intent.putExtra("sourceTypeStr", "MZ_MIX");
        intent.putExtra("isProxyId", true);
        intent.putExtra("endPosition", arg.getEndPosition());
        intent.putExtra("come_from_package_name", context.getPackageName());
        intent.putExtra("disable_splash_ad", true);
        CardCommon.staticsClickButton(context, intent, "click_card_video", "btn_detail_video");
        // Request code 0 is shared with the more button. The two PendingIntents still stay
        // separate because their intents differ in action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.card_content, pendingIntent);
    }

    private static void bindMoreButton(Context context, RemoteViews views) {
        views.setTextViewText(R.id.card_bottom_button, context.getResources().getString(R.string.card_video_more));
        // The package's launcher intent is used when one exists. Otherwise an explicit MAIN action
        // in the same package is built, so the button always has a target.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.meizu.media.video");
        if (intent == null) {
            intent = new Intent("com.meizu.media.video.action.MAIN");
            intent.setPackage("com.meizu.media.video");
        }
        intent.putExtra("come_from_package_name", context.getPackageName());
        intent.putExtra("PRE_FROM_PAGE", "个人助理卡片@");
        intent.putExtra("disable_splash_ad", true);
        CardCommon.staticsClickButton(context, intent, "click_card_video", "btn_more_video");
        PendingIntent more = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The click is bound to the whole button layout, not only its text view.
        views.setOnClickPendingIntent(R.id.card_bottom_button_layout, more);
    }
}

/*
 * Builds an operation card from a TemplateCardBean: a title icon and text, a banner with title,
 * summary and image, and up to three bottom buttons. The banner and each button resolve a target
 * intent from urlType, a web link and a deep link. An unresolvable target leaves the banner with
 * no click and hides that button and its divider. Each click wraps its target with a statistic
 * under its own request code.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TemplateCardBean;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;

final class TemplateCard {
    /**
     * BUTTON_IDS and DIVIDER_IDS are indexed together, from left to right.
     */
    private static final int[] BUTTON_IDS = {R.id.card_bottom_button_left, R.id.card_bottom_button_center, R.id.card_bottom_button_right};
    /**
     * The 0 entry means the left button has no divider before it; each use checks for 0 before
     * touching a divider.
     */
    private static final int[] DIVIDER_IDS = {0, R.id.card_bottom_div, R.id.card_bottom_div_1};

    public static final RemoteViews buildTemplateCard(Context context, TemplateCardBean bean) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_template);

        // Without a bean or a banner, the whole card is hidden.
        if (bean == null || bean.banner == null) {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
            return remoteViews;
        }

        remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        remoteViews.setImageViewUri(R.id.card_title_icon, Uri.parse(bean.iconUrl));
        remoteViews.setTextViewText(R.id.card_title_txt, bean.title);

        remoteViews.setTextViewText(R.id.tv_title, bean.banner.title);
        remoteViews.setTextViewText(R.id.tv_summary, bean.banner.summary);

        remoteViews.setImageViewUri(R.id.banner_img, Uri.parse(bean.banner.url));
        // Buttons beyond three are ignored, and a null list counts as zero. For example, 5 buttons
        // give 3, while 1 button shows only the left one and hides the center and right ones.
        final int n = Math.min(bean.buttons != null ? bean.buttons.size() : 0, 3);
        Intent bannerClicked = resolveTargetIntent(context, bean.banner.urlType, bean.banner.h5, bean.banner.deepLink);
        if (bannerClicked == null) {
            remoteViews.setOnClickPendingIntent(R.id.headLines, null);
        } else {
            remoteViews.setOnClickPendingIntent(R.id.headLines, createBannerClickIntent(context, bannerClicked));
        }

        for (int i = 0; i < 3; i++) {
            bindButton(context, remoteViews, i < n ? bean.buttons.get(i) : null, i);
        }
        return remoteViews;
    }

    /**
     * urlType 0 opens h5 in a browser, and 1 opens the deep link as a direct service. Type 2 tries
     * the deep link itself and falls back to the browser. Any other type yields null.
     */
    private static Intent resolveTargetIntent(Context context, int urlType, String h5, String deepLink) {
        Intent target = null;

        if (urlType == 0) {
            // web
            target = ActivityJump.createBrowserViewIntent(context, h5);
        } else if (urlType == 1) {
            // app
            target = ActivityJump.createDirectServiceDefaultIntent(deepLink);
        } else if (urlType == 2) {
            // web + app
            Intent deepLinkIntent = new Intent();
            deepLinkIntent.setData(Uri.parse(deepLink));
            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtil.canResolveIntent(context, deepLinkIntent)) {
                target = deepLinkIntent;
            } else {
                target = ActivityJump.createBrowserViewIntent(context, h5);
            }
        }

        // Every branch is checked once more, so the result is either null or an intent the system
        // can resolve.
        if (target == null || !AppUtil.canResolveIntent(context, target)) {
            return null;
        }

        return target;
    }

    private static void bindButton(Context context, RemoteViews remoteViews, TemplateCardBean.ButtonsBean buttonsBean, int index) {
        final int buttonId = BUTTON_IDS[index];
        final int dividerId = DIVIDER_IDS[index];

        // Missing and unresolvable buttons are handled the same way: the button and its divider
        // are hidden.
        if (buttonsBean == null) {
            remoteViews.setViewVisibility(buttonId, View.GONE);
            if (dividerId != 0) {
                remoteViews.setViewVisibility(dividerId, View.GONE);
            }
            return;
        }

        Intent target = resolveTargetIntent(context, buttonsBean.urlType, buttonsBean.h5, buttonsBean.deepLink);
        if (target == null) {
            remoteViews.setViewVisibility(buttonId, View.GONE);
            if (dividerId != 0) {
                remoteViews.setViewVisibility(dividerId, View.GONE);
            }
            return;
        }

        remoteViews.setViewVisibility(buttonId, View.VISIBLE);
        if (dividerId != 0) {
            remoteViews.setViewVisibility(dividerId, View.VISIBLE);
        }

        remoteViews.setTextViewText(buttonId, buttonsBean.name);
        remoteViews.setOnClickPendingIntent(buttonId, createButtonClickIntent(context, target, index, buttonsBean.name));
    }

    private static PendingIntent createBannerClickIntent(Context context, Intent intent) {
        CardCommon.staticsClickButton(context, intent,
                "click_card_operation",
                "btn_operation_card_banner");
        // The banner uses request code 10000, which stays clear of the buttons' 10001 to 10003.
        return PendingIntentUtil.getActivitySafely(context,
                10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createButtonClickIntent(Context context, Intent intent, int index, String name) {
        CardCommon.staticsClickButton(context, intent,
                "click_card_operation", name);
        // The index gives each button its own code: 10001, 10002 or 10003. The button name doubles
        // as the statistic label.
        return PendingIntentUtil.getActivitySafely(context,
                10001 + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

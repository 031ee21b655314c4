/*
 * Builds the RemoteViews for third-party cards: a titled frame that wraps the card's own content
 * with an optional fold toggle, and a placeholder shown when a card's data has been cleared.
 * buildFoldableView reads the fold state from extras on the request intent. It points the title
 * click at a broadcast made by buildCollapseIntent for the card's package, then sets the
 * collapsible view's height either directly or through an animated height change.
 */
package com.meizu.assistant.ui.cardmanager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.cardsdk.CardFoldTypes.FoldType;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.card.CardCommon;
import com.meizu.assistant.ui.util.AuthorizationUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;

class CardRemoteViews {

    static RemoteViews buildFoldableView(Context context, CardProviderConfig.CardSettings settings
            , Intent requestIntent, RemoteViews contentView, boolean fromAnimation) {
        // Both extras fall back to 0 when absent; the fold state comes only from comparing
        // foldType with the FoldType values below.
        int foldType = requestIntent.getIntExtra("assistant.extra.CARD_FOLD_TYPE", 0);
        int cardCollapseViewId = requestIntent
                .getIntExtra("assistant.extra.EXTRA_CARD_COLLAPSE_VIEW_ID", 0);
        // 是否可折叠
        boolean canFold = FoldType.FOLD_TYPE_NONE.getValue() != foldType;
        // 是否正在折叠
        boolean isFolding = FoldType.FOLD_TYPE_COLLAPSED.getValue() == foldType;
        RemoteViews contentRemoteView = new RemoteViews(context.getPackageName(),
                R.layout.third_card_layout);
        contentRemoteView.setImageViewResource(R.id.titleIcon, settings.iconRes);
        contentRemoteView.setTextViewText(R.id.cardTitle, context.getString(settings.titleRes));
        AssistantLog.debug("ThirdCard", "foldType:" + foldType + ",canFold:" + canFold + ",isFolding:" + isFolding);
        contentRemoteView.setViewVisibility(R.id.card_fold_icon, canFold ? View.VISIBLE : View.GONE);
        contentRemoteView.setImageViewResource(R.id.card_fold_icon,
                isFolding ? R.drawable.ic_collapse : R.drawable.ic_expand);
        // Only foldable cards get a title click action; a non-foldable card gets null, so its
        // title does nothing when tapped.
        contentRemoteView.setOnClickPendingIntent(R.id.card_title_layout,
                canFold ? buildCollapseIntent(context, settings, isFolding) : null);
        // The content slot is emptied first so that rebuilding the frame replaces the card content
        // instead of stacking a second copy.
        contentRemoteView.removeAllViews(R.id.content);
        contentRemoteView.addView(R.id.content, contentView);
        // 动画执行
        if (fromAnimation) {
            contentRemoteView.setInt(cardCollapseViewId, "setHeight", isFolding ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
            contentRemoteView.setInt(cardCollapseViewId, "animatedSetHeight", isFolding ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            contentRemoteView.setInt(cardCollapseViewId, "setHeight", isFolding ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return contentRemoteView;
    }

    static RemoteViews buildDataClearView(Context context, CardProviderConfig.CardSettings settings, boolean fromAnimation, String tipText, PendingIntent pendingIntent) {

        boolean isAppAuthorized = AuthorizationUtil.isAppAuthorized(context, settings.key);
        // Returns null when the app is authorized and the call comes from an animation, so callers
        // must handle a missing view.
        if (isAppAuthorized && fromAnimation) return null;
        RemoteViews defaultView = new RemoteViews(context.getPackageName(), R.layout.card_app_data_clear);
        defaultView.setImageViewResource(R.id.card_title_icon, settings.iconRes);
        defaultView.setTextViewText(R.id.title, context.getResources().getString(settings.titleRes));
        defaultView.setTextViewText(R.id.card_default_tip_tv, tipText);
        defaultView.setOnClickPendingIntent(R.id.card_default_tip_tv, pendingIntent);
        return defaultView;
    }

    /**
     * 构建折叠按钮intent
     */
    private static PendingIntent buildCollapseIntent(Context context, CardProviderConfig.CardSettings settings, boolean isFolding) {
        Intent intent = new Intent("com.meizu.assistant.third.action.ON_CARD_COLLAPSE");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("assistant.extra.CARD_ID", settings.key);
        // The extra carries the current state, not the toggled one, and the receiving package
        // decides what to do with it.
        intent.putExtra("assistant.extra.CARD_FOLD_TYPE", isFolding ? FoldType.FOLD_TYPE_COLLAPSED.getValue() : FoldType.FOLD_TYPE_EXPANED.getValue());
        intent.setPackage(settings.packageName);
        // The statistics label ends in 0 while folded and 1 otherwise.
        CardCommon.createPersonalButtonStatics(context, intent, "click_" + settings.key, "btn_click_fold__" + (isFolding ? 0 : 1));
        // The request code comes from the card key, so each card keeps its own PendingIntent.
        // With FLAG_UPDATE_CURRENT, the newest extras for that card replace the earlier ones.
        return PendingIntentUtil.getBroadcastSafely(context, String.valueOf(settings.key).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

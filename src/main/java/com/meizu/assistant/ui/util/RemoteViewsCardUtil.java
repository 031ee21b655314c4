/*
 * Fills the shared card header in a RemoteViews: an icon, a title, an optional fold icon whose
 * image shows the current state, a header click action and a popup area. The four public methods
 * are presets of bindCard that differ only in whether the card folds and whether the popup area
 * shows.
 */
package com.meizu.assistant.ui.util;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;

/**
 * 用于load卡片内容.
 */
public class RemoteViewsCardUtil{
    private static void bindCard(RemoteViews rv, int iconResId, String title, boolean fold, boolean foldable, PendingIntent clickIntent,
                                 boolean popupLayoutShow) {
        rv.setImageViewResource(R.id.card_title_icon, iconResId);
        rv.setTextViewText(R.id.card_title_txt, title);
        rv.setViewVisibility(R.id.card_fold_icon, foldable ? View.VISIBLE : View.GONE);
        if (foldable) {
            rv.setImageViewResource(R.id.card_fold_icon, fold ? R.drawable.ic_collapse : R.drawable.ic_expand);
        }
        // The click intent is attached only to foldable cards. For other cards null is set, which
        // removes any earlier click action on the header.
        rv.setOnClickPendingIntent(R.id.card_title_layout, foldable ? clickIntent : null);
        rv.setViewVisibility(R.id.card_popup_layout, popupLayoutShow ? View.VISIBLE : View.GONE);
    }

    // 可以折叠或不可折叠
    public static void setFoldableCard(RemoteViews rv, int iconResId, String title, boolean fold, boolean foldable, PendingIntent clickIntent) {
        bindCard(rv, iconResId, title, fold, foldable, clickIntent, true);
    }

    /**
     * Always foldable, with the popup area hidden.
     */
    public static void setCard(RemoteViews rv, int iconResId, String title, boolean fold,  PendingIntent clickIntent) {
        bindCard(rv, iconResId, title, fold, true, clickIntent, false);
    }

    public static void setCardTitle(RemoteViews rv, int iconResId, String title) {
        bindCard(rv, iconResId, title, false, false, null, false);
    }

    public static void setPopupCardTitle(RemoteViews rv, int iconResId, String title) {
        bindCard(rv, iconResId, title, false, false, null, true);
    }
}

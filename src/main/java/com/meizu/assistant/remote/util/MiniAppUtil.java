/*
 * Helpers for two jobs: showing an option popup anchored on a RemoteUriImageView, and building
 * intents and bundles that launch quick apps through a fixed service package. showOptionsPopup
 * pairs an OptionPopupWindow with an OptionActionCallback that fills the menu and forwards clicks
 * to an OptionSelectListener, and it dismisses the popup on the first scroll. The launch helpers
 * choose between a package-targeted launch action and a plain VIEW intent on the path, both tagged
 * with an entry string built from the deeplink.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.RemoteCardBean;

import flyme.support.v7.widget.OptionPopupWindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MiniAppUtil {
    public interface OptionSelectListener {
        void onOptionSelected(String url, String text, @OpType int opType);
    }

    /**
     * Source-retained marker annotations with no listed constants; they only label int parameters
     * as op or menu types.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OpType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface MenuType {
    }

    private static class OptionActionCallback implements ActionMode.Callback, PopupWindow.OnDismissListener {
        private Context context;
        @MenuType
        private int menuType;
        private String[] options;
        private String url;
        private String title;
        private OptionSelectListener listener;

        public OptionActionCallback(Context context, int menuType, String[] options,
                String url, String title, OptionSelectListener listener) {
            this.context = context;
            this.menuType = menuType;
            this.options = options;
            this.url = url;
            this.title = title;
            this.listener = listener;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Only menu type 0 builds items; empty strings are skipped and each kept option takes
            // the next group and order from 1, so {"a", "", "b"} yields items 1 and 2.
            if (menuType == 0 && options != null) {
                int index = 0;
                for (String txt : options) {
                    if (TextUtils.isEmpty(txt)) continue;
                    index++;
                    menu.add(index, 0, index, txt);
                }
            }
            // true lets the action mode start even if no item was added.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every item reports op type 2 with the stored url and title; which item was clicked
            // is not passed on.
            if (listener != null) {
                listener.onOptionSelected(url, title, 2);
            }
            return true;
        }

        @Override
        public void onDismiss() {

        }
    }

    public static void showOptionsPopup(Context context, RemoteUriImageView image,
            @Nullable String url, @Nullable String title, @MenuType int menuType,
            @Nullable String[] options, @Nullable OptionSelectListener listener) {
        final OptionPopupWindow popup = new OptionPopupWindow(context);
        // Transparent, outside-touchable and not focusable, so the popup does not take focus from
        // the window below.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setFocusable(false);
        popup.setItemMaxWidth(400);
        popup.setGravity(Gravity.TOP);

        // Options are laid out against the whole image, from its top-left corner to its current
        // size.
        RectF bounds = new RectF(0f, 0f, image.getWidth(), image.getHeight());
        popup.startPopupActionMode(image, new OptionActionCallback(context, menuType, options, url, title, listener));
        popup.showOptions(image, bounds);
        // The scroll and dismiss listeners are installed only when an observer is available.
        final ViewTreeObserver observer = image.getViewTreeObserver();
        if (observer != null) {
            final ViewTreeObserver.OnScrollChangedListener scrollListener
                    = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The first scroll removes this listener, closes the popup and restores the
                    // image's touch effect.
                    observer.removeOnScrollChangedListener(this);
                    dismissPopup(popup);
                    resetTouchEffect(image);
                }
            };
            observer.addOnScrollChangedListener(scrollListener);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any other dismissal runs the same cleanup, removing the scroll listener so
                    // it does not outlive the popup.
                    observer.removeOnScrollChangedListener(scrollListener);
                    dismissPopup(popup);
                    resetTouchEffect(image);
                }
            });
        }
    }

    private static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private static void resetTouchEffect(RemoteUriImageView image) {
        image.setTouchEffectEnable(true);
        image.setColorFilter(0);
    }

    public static void launchQuickApp(Context context, String app, String path, String deeplink, boolean isGame) {
        // Failures, such as no activity to handle the intent, are logged instead of thrown.
        try {
            // Url and version are passed empty, so an empty app with a non-empty path becomes a
            // VIEW intent.
            Intent intent = buildLaunchIntent("", app, path, "", deeplink, isGame);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("MiniAppUtil", "launchQuickApp error ", e);
        }
    }

    public static Intent buildLaunchIntent(
            String url, String app, String path, String version, String deeplink, boolean isGame) {
        // Only an empty app with a non-empty path takes the VIEW route; when both are empty the
        // launch action is still used.
        if (TextUtils.isEmpty(app) && !TextUtils.isEmpty(path)) {
            return buildViewIntent(path, deeplink);
        }
        Intent intent = new Intent(isGame
                ? "com.meizu.flyme.directservice.action.LAUNCH_GAME"
                : "com.meizu.flyme.directservice.action.LAUNCH_APP");
        intent.setPackage("com.meizu.flyme.directservice");
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_APP", app);
        intent.putExtra("EXTRA_PATH", path);
        intent.putExtra("EXTRA_VERSION", version);
        // The entry tag is a fixed prefix plus the deeplink; a null deeplink appends the text
        // "null".
        intent.putExtra("EXTRA_LAUNCH_ENTRY", "com.meizu.assistant_" + deeplink);
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent buildViewIntent(String path, String deeplink) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The path becomes the data URI; unlike the launch action, only the entry tag is added as
        // an extra.
        intent.setData(Uri.parse(path));
        intent.setPackage("com.meizu.flyme.directservice");
        intent.putExtra("EXTRA_LAUNCH_ENTRY", "com.meizu.assistant_" + deeplink);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Bundle buildLaunchBundle(
            RemoteCardBean card, boolean isOpenPlay, String cardStyle, long placeId, String cardTag, String launchFrom) {
        Bundle bundle = new Bundle();
        // Card fields map to launch keys: subtitle as title, desc as package name, url as deep
        // link and count as minimum platform version; without a card only the five context values
        // are stored.
        if (card != null) {
            bundle.putString("app_title", card.getSubtitle());
            bundle.putString("package_Name", card.getDesc());
            bundle.putString("deepLink", card.getUrl());
            bundle.putInt("min_platform_version", card.getCount());
            bundle.putString("lauchEntry", "com.meizu.assistant_newsMiniGame");
        }
        bundle.putString("card_style", cardStyle);
        bundle.putLong("card_place_id", placeId);
        bundle.putString("extra_card_packagename", cardTag);
        bundle.putString("assistant.extra.launch_quick_app_from", launchFrom);
        bundle.putBoolean("open_game_center", isOpenPlay);
        return bundle;
    }

}

/*
 * Shows a card's popup menu as a PopupWindow anchored to a view and dispatches item clicks.
 * showMenu inflates the layout from menuContext and fills item texts. It attaches a click handler
 * for each item id found in the layout, then places the window below the anchor or, when the
 * screen lacks room, above it near the right edge. A scroll listener on the anchor's view tree
 * dismisses the window, and the dismiss listener removes that scroll listener again. A click
 * closes the window and sends the item's PendingIntent, going through KeyguardUtil when the
 * keyguard is locked.
 */
package com.meizu.assistant.remote;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.remote.util.KeyguardUtil;
import com.meizu.assistant.tools.ScreenUtils;

class CardMenu {
    /**
     * Pixel offsets are computed once, when the class loads, from dp values via DensityUtils.
     */
    private static final int horizontalOffset = DensityUtils.dpToPx(39.0f);
    private static final int verticalOffset = DensityUtils.dpToPx(6.0f);
    private static final int edgeMargin = DensityUtils.dpToPx(12.0f);

    static void showMenu(final Context context, Context menuContext, final PopupMenuParams popupMenuParams, final View view) {
        // Nothing is shown without both contexts, the params and a positive layout id.
        if (context == null || menuContext == null || popupMenuParams == null || popupMenuParams.popupLayoutId <= 0) {
            return;
        }
        final int layoutId = popupMenuParams.popupLayoutId;
        final int[] itemIds = popupMenuParams.itemIds;
        String[] itemTexts = popupMenuParams.itemTexts;
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        // With no item ids, nothing is inflated or shown, even if the layout exists.
        if (itemIds != null && itemIds.length > 0) {
            try {
                // Inflating with menuContext makes the layout's resources resolve against that
                // context rather than the window's.
                View contentView = LayoutInflater.from(menuContext).inflate(layoutId, null);
                if (contentView != null) {
                    popupWindow.setContentView(contentView);
                    // Measuring before showing gives the content's own width and height, which the
                    // placement below depends on.
                    contentView.measure(0, 0);
                    int measuredWidth = contentView.getMeasuredWidth();
                    int measuredHeight = contentView.getMeasuredHeight();
                    for (int i = 0; i < itemIds.length; i++) {
                        View itemView = contentView.findViewById(itemIds[i]);
                        if (itemView != null) {
                            // itemTexts is indexed in step with itemIds; an empty or null text
                            // leaves the layout's own text in place.
                            if ((itemView instanceof TextView) && itemTexts != null && !TextUtils.isEmpty(itemTexts[i])) {
                                ((TextView) itemView).setText(itemTexts[i]);
                            }
                            // The position in itemIds, not the view id, is captured, so the click
                            // can pick the matching entries in the PendingIntent and Intent lists.
                            final int itemIndex = i;
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clicked) {
                                    onMenuItemClicked(context, popupMenuParams, popupWindow, itemIndex);
                                }
                            });
                        }
                    }
                    // A background drawable together with outside-touchable and focusable lets
                    // touches outside the window dismiss it.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    // Without an anchor view the window is built but never shown.
                    if (view != null) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Show below the anchor when there is enough room, otherwise above it.
                        boolean showBelow = true;
                        // Example: with a screen height of 2000, an anchor top at 1700 and an
                        // anchor height of 200, 100 px remain below. A 300 px menu with a
                        // verticalOffset of, say, 18 px needs 282, so it opens above.
                        if ((ScreenUtils.getScreenHeight(context) - location[1]) - view.getHeight() < measuredHeight - verticalOffset) {
                            showBelow = false;
                        }
                        if (showBelow) {
                            // Below the anchor: x is shifted left by the menu width minus
                            // horizontalOffset, and y rises by verticalOffset so the menu overlaps
                            // the anchor slightly.
                            popupWindow.showAsDropDown(view, (-measuredWidth) + horizontalOffset, -verticalOffset, 8388691);
                        } else {
                            // Above the anchor, in screen coordinates: x is the screen width less
                            // the menu width and edgeMargin, and the menu's bottom lands
                            // verticalOffset below the anchor's top.
                            popupWindow.showAtLocation(view, 8388659, (ScreenUtils.getScreenWidth(context) - measuredWidth) - edgeMargin, location[1] - measuredHeight + verticalOffset);
                        }
                        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                        if (viewTreeObserver != null) {
                            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    // Any scroll in the anchor's view tree closes the menu, so it
                                    // does not stay put while its card moves.
                                    dismissPopup(popupWindow);
                                }
                            };
                            viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Removing the listener on dismiss stops later scrolls from
                                    // reaching this window. The following dismissPopup does
                                    // nothing, because the window is no longer showing.
                                    viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
                                    dismissPopup(popupWindow);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Inflation or placement errors are only logged, and the menu then does not
                // appear.
                Log.w("CardMenu", "", e);
            }
        }
    }

    private static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
    }

    private static void onMenuItemClicked(Context context, PopupMenuParams popupMenuParams, PopupWindow popupWindow, int index) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // When there is no PendingIntent at this index, the click only closes the menu.
        if (popupMenuParams.itemPendingIntents == null || popupMenuParams.itemPendingIntents.size() <= 0 || index >= popupMenuParams.itemPendingIntents.size()) {
            return;
        }
        PendingIntent pendingIntent = popupMenuParams.itemPendingIntents.get(index);
        Intent intent = null;
        // The matching Intent, when present, is passed to send as fill-in data and carries the
        // clicked item id. The extra is written into the list's own Intent object on every click.
        if (popupMenuParams.itemIntents != null && index < popupMenuParams.itemIntents.size()) {
            intent = popupMenuParams.itemIntents.get(index);
            intent.putExtra("assistant.extra.POPUP_MENU_ITEM_ID", popupMenuParams.itemIds[index]);
        }
        try {
            Context applicationContext = context.getApplicationContext();
            // On a locked keyguard, the fullscreen flag is cleared on context, which this cast
            // requires to be an Activity. The PendingIntent and Intent then go out through
            // KeyguardUtil's broadcast instead of being sent directly.
            if (KeyguardUtil.isKeyguardLocked(applicationContext)) {
                KeyguardUtil.clearFullscreenFlag((Activity) context);
                KeyguardUtil.sendOpenAppBroadcast(applicationContext, pendingIntent, intent);
            } else {
                pendingIntent.send(applicationContext, 0, intent);
            }
        } catch (Exception e) {
            // Send failures, such as a cancelled PendingIntent, are logged and otherwise ignored.
            Log.e("CardMenu", "", e);
        }
    }
}

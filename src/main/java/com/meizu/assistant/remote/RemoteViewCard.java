/*
 * Turns a RemoteViews payload into a card view inside a CardContainer, reapplies later updates
 * onto that same view, and sends clicks on its PendingIntents to a local handler. Creation builds
 * an inflate context from the views' package, applies the views with that handler, then binds a
 * popup-menu anchor; onUpdate reuses both the context and the view. A click parses the
 * PendingIntent into an Intent and a ClickParam, then launches at once, or passes the launch to
 * refreshContainer when the container is ready and the status bar must collapse. Launching sends
 * the intent or a keyguard broadcast, then any extra PendingIntents, then picks a window
 * transition.
 */
package com.meizu.assistant.remote;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.meizu.assistant.android.OnClickHandler;
import com.meizu.assistant.remote.util.AnimateHeightLinearLayout;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.remote.util.IntentResolver;
import com.meizu.assistant.remote.util.KeyguardHelper;
import com.meizu.assistant.remote.util.KeyguardUtil;
import com.meizu.assistant.remote.util.RemoteClickListener;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.remote.util.WindowManagerUtil;

import java.lang.ref.WeakReference;

/**
 * The card is also the click listener of the popup-menu anchor, so onClick only runs after
 * bindPopupMenu has attached it.
 */
class RemoteViewCard extends BaseCard implements View.OnClickListener {
    /**
     * Null until inflateViews succeeds; reapplying, menu binding and the animation lookup all work
     * on this view.
     */
    private View cardView2;
    /**
     * Replaced on each create call and reused by onUpdate, so updates are applied with the same
     * package context.
     */
    private CardInflateContext cardInfo;

    private PopupMenuParams menu;
    private View popupMenuView;
    /**
     * Kept from createAnimatorInfo until onAnimatorReady so the layout's height can be put back.
     */
    private AnimateHeightLinearLayout animateLayout;
    /**
     * Built once at construction; its type depends on the API level, so it is held as Object and
     * passed to RemoteImageUtils unchanged.
     */
    private final Object clickHandler = createClickHandler();

    private CardContainer container2;

    public RemoteViewCard(CardContainer container) {
        super();
        this.container2 = container;
    }

    @Override
    protected View onCreateView(ViewGroup parent, RemoteViews views, PopupMenuParams menu) {
        long startTime = SystemClock.elapsedRealtime();
        // The inflate context must exist before inflateViews, because both apply paths use it.
        cardInfo = createCardInfo(views);

        inflateViews(parent, views, menu);

        return cardView2;
    }

    @Override
    protected View onCreateSecondaryView(ViewGroup parent, RemoteViews views, PopupMenuParams menu) {
        // Runs the same steps as onCreateView on the same fields, so each create call replaces
        // cardView2 and cardInfo.
        long startTime = SystemClock.elapsedRealtime();

        cardInfo = createCardInfo(views);

        inflateViews(parent, views, menu);

        return cardView2;
    }

    private void inflateViews(ViewGroup parent, RemoteViews views, PopupMenuParams menu) {
        try {
            // When this returns null, the plain RemoteViews.apply below inflates the view without
            // the custom click handler.
            cardView2 = RemoteImageUtils.apply(views, cardInfo, parent, clickHandler);
            if (cardView2 == null) {
                Log.e("RemoteViewCard", "apply2 view = null");
                cardView2 = views.apply(cardInfo, parent);
            }
            // The menu is stored and bound only when applying did not throw.
            this.menu = menu;
            bindPopupMenu();
        } catch (Exception ex) {
            // Failures are only logged, so cardView2 can be left null or holding an earlier view.
            Log.w("RemoteViewCard", "initView:" + ex.getMessage());
        }
    }

    @Override
    protected AnimatorInfo createAnimatorInfo() {
        // Any layout left over from an earlier animation is restored first, so a new target height
        // is not measured from an animated one.
        if (animateLayout != null) {
            animateLayout.restoreHeight();
            animateLayout = null;
        }
        // When no pinned layout is found, null is returned and no animator info is produced.
        animateLayout = AnimateHeightLinearLayout.findPinnedLayout(cardView2);

        AnimatorInfo info = null;
        if (animateLayout != null) {
            info = animateLayout.animateToTargetHeight();
        }
        return info;
    }

    @Override
    protected void onAnimatorReady(@Nullable AnimatorInfo animatorInfo) {
        // Once the animator info has been taken, the height is restored and the reference dropped,
        // so the next createAnimatorInfo starts clean.
        if (animateLayout != null) {
            animateLayout.restoreHeight();
            animateLayout = null;
        }
    }

    @Override
    protected void onUpdate(RemoteViews views) {
        try {
            long start = SystemClock.uptimeMillis();
            // Reapplies onto the existing view with the stored context and the same click handler,
            // so no new view is created.
            RemoteImageUtils.reapply(views, cardInfo, cardView2, clickHandler);
        } catch (Exception ex) {
            Log.w("RemoteViewCard", "onUpdate:" + ex.getMessage());
        }
    }

    @Override
    protected void onDataBound(PopupMenuParams menu) {
        this.menu = menu;
        // The popup menu is only bound once the card view exists
        if (cardView2 != null) {
            bindPopupMenu();
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("RemoteViewCard", "popupMenu onClick type = " + providerName + ", id = " + getCardId());
        // Both the menu data and a bound anchor view are needed before a menu can be shown.
        if (menu != null && popupMenuView != null) {
            CardMenu.showMenu(getThemedContext(), getHostContext(), menu, v);
        } else {
            Log.w("RemoteViewCard", "mPopupMenu or mMenu is null");
        }
    }

    @Override
    public boolean hasAnimation() {
        // Only a card whose view exists and is VISIBLE reports that it can animate.
        return cardView2 != null && cardView2.getVisibility() == View.VISIBLE;
    }

    @Override
    public String toString() {
        return providerName + "-" + getCardId();
    }




    private CardInflateContext createCardInfo(RemoteViews views) {
        // When views is null, a null package is passed to the inflate context.
        return CardInflateContext.createInflateContext(getThemedContext(), getAppContext(),
                views != null ? views.getPackage() : null);
    }

    /** Sends the clicked PendingIntent (through the keyguard when it is locked), then the
     *   additional intents, and applies the matching app transition. */
    private void launchIntent(final WeakReference<View> viewRef, final PendingIntent pendingIntent,
                              Intent fillInIntent, ClickParam clickParam,
                              boolean wouldLaunchResolved, boolean collapse,
                              final WeakReference<Activity> activityRef) {
        try {
            Intent enterNewsFullscreenIntent = fillInIntent;
            // An empty Intent is used when there is no fill-in intent, so the source bounds can
            // still be attached.
            if (fillInIntent == null) {
                enterNewsFullscreenIntent = new Intent();
            }

            // The view can be gone by now, since the launch may run later through
            // refreshContainer; bounds are then skipped.
            View view = (viewRef != null) ? viewRef.get() : null;
            if (view != null) {
                enterNewsFullscreenIntent.setSourceBounds(getSourceBounds(view));
            }

            if (clickParam.isShowTodoDialog()
                    || !KeyguardUtil.isKeyguardLocked(getThemedContext().getApplicationContext())) {
                // 如果是全屏新闻页的Intent，则不通过pendintIntent发送
                if (handleFullScreenIntent(enterNewsFullscreenIntent)) {
                } else {
                    // 正常通过peddingIntent发送
                    pendingIntent.send(getThemedContext(), 0, enterNewsFullscreenIntent, null, null, null);
                }
            } else {
                Activity keyguardHiddenActivity = (activityRef != null) ? activityRef.get() : null;
                KeyguardUtil.clearFullscreenFlag(keyguardHiddenActivity);
                KeyguardUtil.sendOpenAppBroadcast(getThemedContext().getApplicationContext(), pendingIntent,
                        enterNewsFullscreenIntent);
            }
        } catch (Exception ex) {
            Log.w("RemoteViewCard", "", ex);
            // An exception here returns early, so the additional intents, the transition and the
            // status-bar collapse are all skipped.
            return;
        }
        // Failures of the additional and configured PendingIntents are only logged and do not stop
        // the steps after them.
        if (clickParam.getAdditionPendingIntent() != null) {
            try {
                (clickParam.getAdditionPendingIntent()).send(getThemedContext(), 0,
                        clickParam.getAdditionPendingIntentExtra(), null, null, null);
            } catch (Exception ex) {
                Log.w("RemoteViewCard", "", ex);
            }
        }

        if (getConfig().viewOnClickPendingIntent != null) {
            try {
                getConfig().viewOnClickPendingIntent.send();
            } catch (Exception ex) {
                Log.w("RemoteViewCard", "", ex);
            }
        }

        // Checked in order: animation type 2 or a ready container clears the transition; with
        // several resolving activities the resolver type picks the host's resolver animations (1),
        // none (2) or leaves the transition alone (0); otherwise type 1 uses ClickParam's
        // animations, and else a collapse uses DensityUtils'. For example, animation type 0, one
        // resolving activity and collapse true give the DensityUtils animations.
        if (clickParam.getAnimationType() == 2
                || isContainerReady()) {
            WindowManagerUtil.overridePendingAppTransition(null, 0, 0);
        } else if (wouldLaunchResolved
                && clickParam.getResolverAnimationType() == 1) {
            WindowManagerUtil.overridePendingAppTransition(getHostContext().getPackageName(),
                    clickParam.getResolverEnterAnim(), clickParam.getResolverExitAnim());
        } else if (wouldLaunchResolved
                && clickParam.getResolverAnimationType() == 2) {
            WindowManagerUtil.overridePendingAppTransition(null, 0, 0);
        } else if (wouldLaunchResolved
                && clickParam.getResolverAnimationType() == 0) {
            // no transition is overridden here
        } else {
            if (clickParam.getAnimationType() == 1) {
                Reporter.report("RemoteViewCard", "overridePendingAppTransition");
                WindowManagerUtil.overridePendingAppTransition(getHostContext().getPackageName(),
                        clickParam.getEnterAnim(), clickParam.getExitAnim());
            } else {
                if (collapse) {
                    WindowManagerUtil.overridePendingAppTransition(getThemedContext().getPackageName(),
                            DensityUtils.enterAnim, DensityUtils.exitAnim);
                }
            }
        }
        // The status bar is collapsed after the transition has been set.
        if (collapse) {
            KeyguardHelper.collapseStatusBar(getThemedContext());
        }
        Log.d("RemoteViewCard", "onClick isKeyguardLocked = " + isContainerReady()

                + ", wouldLaunchResolved = " + wouldLaunchResolved
                + ", clickParam = " + clickParam);
    }

    /**
     * Handles the news fullscreen intent inside the container.
     *
     * @param fullScreenIntent the intent about to be sent
     * @return true if the intent was handled here and must not be sent
     */
    private boolean handleFullScreenIntent(Intent fullScreenIntent) {
        boolean isHandle = false;
        // Only intents that carry this package and a non-null action are checked.
        if (fullScreenIntent != null
                && "com.meizu.assistant".equals(fullScreenIntent.getPackage())
                && fullScreenIntent.getAction() != null
                ) {
            String str = fullScreenIntent.getAction();
            // The action's hash is matched first and equals confirms it; a hash match with a
            // different action falls through to default and stays false.
            switch (str.hashCode()) {
                case -316020752:
                    if (str.equals("com.meizu.assistant.action.ACTION_ENTER_NEWS_FULLSCREEN")) {
                        isHandle = true;
                        break;
                    }
                default:
                    isHandle = false;
                    break;
            }
        }
        if (isHandle) {
            // Instead of sending the intent, the container switches to its news fullscreen state.
            container2.setNewsFullScreenState(true);
            return true;
        }
        return false;
    }

    private static Rect getSourceBounds(View view) {
        return RemoteImageUtils.getBoundsOnScreen(view);
    }

    private Object createClickHandler() {
        // From API 29 a wrapped RemoteClickListener is used, and earlier an OnClickHandler; both
        // pass only the view and the PendingIntent to handleClickIntent.
        if (Build.VERSION.SDK_INT >= 29) {
            return RemoteClickListener.Wrapper.wrap(new RemoteClickListener() {
                @Override
                public boolean onRemoteClick(View view, PendingIntent pendingIntent,
                                             RemoteViews.RemoteResponse response) {
                    return handleClickIntent(view, pendingIntent);
                }
            });
        } else {
            return new OnClickHandler() {
                @Override
                public boolean onClickHandler(View view, PendingIntent pendingIntent,
                                              Intent fillInIntent) {
                    return handleClickIntent(view, pendingIntent);
                }
            };
        }
    }

    private boolean handleClickIntent(final View view, final PendingIntent pendingIntent) {
        try {
            // The parsed intent is both the source of the ClickParam and the fill-in intent used
            // at launch.
            final Intent intent = container2.parsePendingIntent(pendingIntent);

            final ClickParam clickParam = ClickParam.fromIntent(intent);

            // True when more than one activity matches, for example 2 matches, which selects the
            // resolver branches of the transition logic.
            final boolean wouldLaunchResolved = IntentResolver.queryActivityCount(getThemedContext(), intent) > 1;
            final boolean collapse = clickParam.getCollapseStatusBarType() == 1;

            // These static container flags are set before any launch, including a deferred one.
            CardContainer.sIsClickQuickApp = isCompactCard();
            CardContainer.sInStartApp = true;

            final WeakReference<View> viewRef = new WeakReference<View>(view);
            // If the themed context is not an Activity, this cast throws, the catch below logs it
            // and nothing launches.
            final WeakReference<Activity> activityRef = new WeakReference<Activity>(
                    (Activity) getThemedContext());
            final boolean keyguardLocked = isContainerReady();

            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    launchIntent(viewRef, pendingIntent, intent, clickParam,
                            wouldLaunchResolved, collapse, activityRef);
                }
            };

            // With a ready container and a collapse request, the launch is deferred through
            // refreshContainer; otherwise it runs right away.
            if (keyguardLocked && collapse) {
                refreshContainer(wouldLaunchResolved, action);
            } else {
                action.run();
            }
        } catch (Exception ex) {
            Log.w("RemoteViewCard", "onClickHandler:", ex);
        }
        // Returns true even after an exception, so the click always counts as handled.
        return true;
    }

    private void bindPopupMenu() {
        // The listener is attached only when the anchor is found and both ids are positive;
        // otherwise an anchor found now or kept from an earlier bind has its listener cleared.
        if (cardView2 != null && menu != null) {
            final int popupMenuId = menu.popupMenuId;
            final int popupLayoutId = menu.popupLayoutId;
            popupMenuView = cardView2.findViewById(popupMenuId);
            if (popupMenuView != null && popupMenuId > 0 && popupLayoutId > 0) {
                popupMenuView.setOnClickListener(this);
                return;
            }
        } else {
            Log.w("RemoteViewCard", "mCardView or mMenu is null");
        }
        if (popupMenuView != null) {
            popupMenuView.setOnClickListener(null);
        }
    }
}

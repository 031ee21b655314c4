/*
 * Keeps a blank spacer card at the bottom of the list, or removes it, with a height that depends
 * on feature switches, launcher support and the navigation bar. The card is rebuilt when any of
 * three local broadcast actions arrives or the navigation bar setting changes. Both listeners are
 * created lazily, guarded by null checks, and cleared in onDestroy.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.util.NavigationBarUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.LauncherSupportManager;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BottomSpaceCardProvider extends CardProvider {

    private ContentObserver navBarObserver;
    private BroadcastReceiver configReceiver;
    private int cardId;
    /**
     * The Context passed to onCreate, kept for resources, launcher support and the navigation bar
     * observer.
     */
    private Context context2;

    @Override
    protected void onCreate(Context context) {
        context2 = context;
        // Runs before the listeners are registered, so the first build does not wait for any
        // event.
        refreshCard();

        registerConfigReceiver();
        registerNavBarObserver();
    }

    @Override
    protected void onDestroy() {
        unregisterConfigReceiver();
        unregisterNavBarObserver();
    }

    private void refreshCard() {
        // With no subscribeOn, buildSpaceCard runs on the thread that calls refreshCard; only
        // delivery of the result moves to WorkerScheduler.cards.
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer in) {
                return buildSpaceCard();
            }
        }).observeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews view) {
                        // A null view removes any shown card and resets cardId to 0; otherwise the
                        // card is added on first use and updated after that.
                        if (view == null) {
                            if (cardId > 0) {
                                removeCard(cardId);
                                cardId = 0;
                            }
                        } else if (cardId <= 0) {
                            cardId = addCard(view, 0, 0);
                        } else {
                            updateCard(cardId, view);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private RemoteViews buildSpaceCard() {
        // When the "key_hot_news" switch is off, the spacer is not shown at all.
        boolean isHidden= !ServiceLocator.getDataService().funSwitchSetting.isEnabled("key_hot_news");

        if (isHidden) {
            return null;
        }

        boolean isFloatBallShown = LauncherSupportManager.getInstance(context2.getApplicationContext()).isSupported();

        // h holds a dimension resource id, not pixels; it is converted once the case is chosen.
        int h = R.dimen.card_margin_top;
        // Launcher support without hardware keys: a hidden navigation bar removes the spacer, and
        // a shown one uses fullscreen_bottom_margin. Without launcher support, an enabled voice
        // ball uses voice_ball_top_height, and otherwise card_margin_top stays.
        if (isFloatBallShown) {
            boolean isNavBarHidden = !NavigationBarUtil.isNavigationBarShown(context2);
            // with hardware main keys the default top margin is kept
            if (!MzFeatures.hardwareMainKeys) {
                if (isNavBarHidden) {
                    return null;
                }
                h = R.dimen.fullscreen_bottom_margin;
            }

        } else {
            boolean isVoiceBallShowing = ServiceLocator.getDataService().funSwitchSetting.isVoiceSupportBallEnabled();
            if (isVoiceBallShowing) {
                h = R.dimen.voice_ball_top_height;
            }
        }

        int height = context2.getResources().getDimensionPixelOffset(h);

        return BottomSpaceCard.createBottomSpace(context2, height);
    }

    private void registerConfigReceiver() {
        // The null check keeps repeated calls from registering a second receiver; unregister
        // clears the field so that a later register works again.
        if (configReceiver == null) {
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }

                    String action = intent.getAction();
                    switch (action) {
                        case "com.meizu.assistant.action.FUN_SWITCH_VOICE_BALL_CHANGED":
                        case "com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED":
                        case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                            refreshCard();
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.FUN_SWITCH_VOICE_BALL_CHANGED");
            filter.addAction("com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED");
            filter.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(configReceiver, filter);
        }
    }

    private void unregisterConfigReceiver() {
        if (configReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    private void registerNavBarObserver() {
        if (navBarObserver == null) {
            navBarObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    refreshCard();
                }
            };
            // Watches only this exact Settings.System key (descendants are excluded) and rebuilds
            // the card when the navigation bar setting changes.
            context2.getContentResolver().registerContentObserver(Settings.System.getUriFor("mz_show_navigation_bar"), false, navBarObserver);
        }

    }

    private void unregisterNavBarObserver() {
        if (navBarObserver != null) {
            context2.getContentResolver().unregisterContentObserver(navBarObserver);
            navBarObserver = null;
        }
    }

}

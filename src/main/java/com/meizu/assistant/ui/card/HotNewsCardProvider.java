/*
 * Keeps a hot-news card in step with NewsFlowManager. onCreate draws a first card from cached
 * news, or an empty card, and then registers a card listener, a switch listener and a settings
 * observer; onDestroy releases the manager and unregisters all three. Lifecycle work and listener
 * events run inside actions posted through RxJavaUtil. Each view change is a builder passed to
 * postRemoteViewsUpdate, whose result reaches applyRemoteViews, which adds the card once and then
 * updates it fully or partially by its stored id. onShow and the switch callback decide between a
 * first load and a timed reload, using lastUpdateTime and cardVisible as shared state.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.advertise.api.AdData;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;
import com.meizu.assistant.ui.cardmanager.NewsFlowManager;
import com.meizu.assistant.ui.listener.CardListenerHub;
import com.meizu.assistant.ui.module.ModuleItem;
import com.meizu.flyme.quickcardsdk.receiver.RemoteViewReceiver;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class HotNewsCardProvider extends CardProvider {

    private static final String TAG = "HotNewsCardProvider";
    /**
     * Null while unregistered. The register and unregister methods test this, as they do
     * cardListener and networkListener, so repeated calls add or remove a listener only once.
     */
    private ContentObserver navigationObserver;
    private CardListenerHub.CardListener cardListener;
    private NetworkChangeListener networkListener;
    /**
     * Epoch millis of the last news request. onCreate loads it from newsFlowCache and onShow
     * writes it back, so the 15-minute check keeps working across restarts.
     */
    private long lastUpdateTime;
    /**
     * Written only inside posted actions by onShow and onHide, and read by NetworkChangeListener,
     * so a reconnect triggers loading only while the card is shown.
     */
    private boolean cardVisible;
    /**
     * Card id returned by addCard. It stays 0 until the first non-null RemoteViews is applied,
     * which tells applyRemoteViews to add rather than update.
     */
    private int viewId;

    @Override
    protected void onCreate(final Context context) {
        Log.d(TAG, "onCreate");

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onResume();

                lastUpdateTime = ServiceLocator.getDataService().newsFlowCache.getLastRequestTime();
                // Restores the cached cards before getCards is read below, so that read can return
                // them.
                NewsFlowManager.getInstance(getContext()).restoreCachedCards();
                List<ModuleItem> cards = NewsFlowManager.getInstance(getContext()).getCards();
                boolean hasNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
                // Cached news is drawn only when a network is available. When offline, or when
                // cards are null or empty, the empty card is built instead and receives the
                // network flag.
                if (hasNetworkAvailable && cards != null && !cards.isEmpty()) {
                    updateHotNewsCardByCache(context, cards);
                } else {
                    updateNoDataHotNewsCard(context, hasNetworkAvailable);
                }

                // The listeners are registered only after the initial card update has been posted.
                registerCardListener();
                registerNetworkListener();
                registerNavigationObserver();
            }
        });
    }

    private boolean hasNewsCache() {
        List<ModuleItem> cards = NewsFlowManager.getInstance(getContext()).getCards();
        // A null list counts as no cache, the same as an empty one.
        return cards != null && cards.size() > 0;
    }

    @Override
    protected void onShow() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Log.d(TAG, "onCardShow");
                cardVisible = true;
                long newTime = System.currentTimeMillis();
                boolean hasNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                // Without a network nothing is requested and lastUpdateTime is left unchanged, so
                // the next show with a network decides again.
                if (!hasNetworkAvailable) {
                    Log.i(TAG, "onCardShow no network");
                    return;
                }

                // A missing cache or an unfinished first load always starts the first load,
                // whatever the elapsed time.
                if (!hasNewsCache() || !NewsFlowManager.getInstance(getContext()).isFirstLoadDone()) {
                    NewsFlowManager.getInstance(getContext()).loadFirstCards();
                } else if (Math.abs(lastUpdateTime - newTime) > 15 * 60 * 1000L) {
                    switchNewsMode();
                } else {
                    return;
                }

                // Both the field and the persisted value are stamped only when a load was actually
                // started.
                lastUpdateTime = newTime;
                ServiceLocator.getDataService().newsFlowCache.setLastRequestTime(newTime);
            }
        });
    }

    private void switchNewsMode() {
        // isPageReady picks between the full-screen overtime load and the regular one; the network
        // callback reuses this choice.
        boolean isNewsFullScreen = CardProviderManager.getInstance((Application) getContext()).isPageReady();
        Log.d(TAG, "isNewsFullScreen:" + isNewsFullScreen);
        if (isNewsFullScreen) {
            NewsFlowManager.getInstance(getContext()).loadOverTimeFullScreen();
        } else {
            NewsFlowManager.getInstance(getContext()).loadOverTime();
        }
    }

    @Override
    protected void onHide() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Log.d(TAG, "onCardHide");
                cardVisible = false;
            }
        });
    }

    private void registerNetworkListener() {
        if (networkListener == null) {
            networkListener = new NetworkChangeListener();
            ServiceLocator.getBookingManager().addSwitchListener(networkListener);
        }
    }

    private void unregisterNetworkListener() {
        if (networkListener != null) {
            ServiceLocator.getBookingManager().removeSwitchListener(networkListener);
            networkListener = null;
        }
    }

    private void registerNavigationObserver() {
        if (navigationObserver == null) {
            // The handler on the main looper makes onChange run on the main thread. onChange only
            // posts a loading-card rebuild.
            navigationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    updateHeightChange();
                }
            };

            // Watches this one system setting; passing false means changes to descendant URIs are
            // not reported.
            getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("mz_show_navigation_bar"), false, navigationObserver);
        }
    }

    private void unregisterNavigationObserver() {
        if (navigationObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(navigationObserver);
            navigationObserver = null;
        }
    }

    private void registerCardListener() {
        if (cardListener == null) {
            // Maps each NewsFlowManager callback to one card rebuild: updated cards, loaded quick
            // cards, head and footer loading states, and ad download state.
            cardListener = new CardListenerHub.CardListener() {
                @Override
                public void onCardsUpdated(List<ModuleItem> cards, int arch) {
                    updateNewsCard(cards, arch);
                }

                @Override
                public void onCardsLoaded(List<NewsFlowManager.RemoteViewsHolder> widgets) {
                    updateQuickCard(widgets);
                }

                @Override
                public void onPositionChanged(int pos) {
                    updateNewsHeadState(pos);
                }

                @Override
                public void onPositionRemoved(int pos) {
                    updateNewsFooterState(pos);
                }

                @Override
                public void onAdLoaded(String id, AdData adData) {
                    updateItemAppDownloadState(id, adData);
                }
            };
            NewsFlowManager.getInstance(getContext()).addCardListener(cardListener);
        }
    }

    private void unregisterCardListener() {
        if (cardListener != null) {
            NewsFlowManager.getInstance(getContext()).removeCardListener(cardListener);
            cardListener = null;
        }
    }

    private void updateNoDataHotNewsCard(final Context context, final boolean isNetConnected) {
        // Passes false so applyRemoteViews calls updateCard rather than updateCardPartial once the
        // card exists.
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer data) {
                AssistantLog.debug(TAG, "updateNoDataHotNewsCard");
                return HotNewsCard.buildEmptyCard(context, isNetConnected);
            }
        }, false);
    }

    private void updateHotNewsCardByCache(final Context context, final List<ModuleItem> cards) {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateHotNewsCardByCache");
                return HotNewsCard.buildNewsCardFiltered(context, cards);
            }
        }, false);
    }

    private void updateNewsHeadState(final int state) {
        // Head, footer, height, ad and quick-card rebuilds all pass true and apply as partial
        // updates.
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateNewsHeadState");
                return HotNewsCard.buildHeadLoadingCard(getContext(), state);
            }
        }, true);
    }

    private void updateNewsFooterState(final int state) {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateNewsFooterState");
                return HotNewsCard.buildBottomLoadingCard(getContext(), state);
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The manager is released before onPause and the unregister calls, all within one
                // posted action.
                NewsFlowManager.getInstance(getContext()).release();

                onPause();
                unregisterNetworkListener();
                unregisterCardListener();
                unregisterNavigationObserver();
            }
        });
    }

    private void updateHeightChange() {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "buildHeightChangeRemoteViews");
                // A change to the navigation-bar setting redraws the loading card.
                return HotNewsCard.buildLoadingCard(getContext());
            }
        }, true);
    }

    private void updateItemAppDownloadState(final String name, final AdData adData) {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateItemAppDownloadState");
                return HotNewsCard.buildAdInstallCard(getContext(), name, adData);
            }
        }, true);
    }

    private void updateQuickCard(final List<NewsFlowManager.RemoteViewsHolder> widgets) {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateRemoteViewWithQuickCard");
                return HotNewsCard.buildMiniCardRemoteViews(getContext(), widgets);
            }
        }, true);
    }

    private void updateNewsCard(final List<ModuleItem> cards, final int arch) {
        postRemoteViewsUpdate(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateRemoteViewWithNews");
                return HotNewsCard.buildNewsCard(getContext(), cards, arch);
            }
        }, arch == 2
                || arch == 3
                || arch == 1);
    }

    /**
     * Switch callback registered with BookingManager. It turns a true value, received while the
     * card is visible, into either the first load or an overtime reload.
     */
    private final class NetworkChangeListener implements SwitchManager.BoolCallback {

        @Override
        public void onBoolChanged(final boolean connected) {

            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    // Events that arrive while the card is hidden are ignored; onShow makes its
                    // own decision the next time the card is displayed.
                    if (connected && cardVisible) {
                        if (!NewsFlowManager.getInstance(getContext()).isFirstLoadDone()) {
                            Log.i(TAG, "firstCardArticles for network changed");
                            NewsFlowManager.getInstance(getContext()).loadFirstCards();
                        } else if (NewsFlowManager.getInstance(getContext()).isNoNetwork()) {
                            Log.i(TAG, "loadNewsOverTime for network changed");
                            switchNewsMode();
                        }
                    }
                }
            });
        }
    }

    private void applyRemoteViews(RemoteViews remoteViews, boolean isUpdatePartial) {
        // Null builder results are dropped.
        if (remoteViews == null) {
            return;
        }
        // The first non-null views always go through addCard, even when a partial update was
        // requested, because there is no id to update yet.
        if (viewId <= 0) {
            viewId = addCard(remoteViews, null, 0L, 0L);
        } else if (isUpdatePartial) {
            updateCardPartial(viewId, remoteViews);
        } else {
            updateCard(viewId, remoteViews);
        }
    }

    private void postRemoteViewsUpdate(Func1<Integer, RemoteViews> builder, final boolean isUpdatePartial) {
        // The builder produces the RemoteViews and the action hands them to applyRemoteViews
        // together with the partial flag.
        RxJavaUtil.postRunOnSingleObserveOnCard(builder, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews integer) {
                applyRemoteViews(integer, isUpdatePartial);
            }
        });
    }

    /**
     * Receiver for quick-game card events. Selected click commands open the assistant with
     * animation.
     */
    public static class QuickGameCardReceiver extends RemoteViewReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // The base receiver handles every intent that has an action before the command extra
            // is checked here.
            super.onReceive(context, intent);
            String command = intent.getStringExtra("remote_event_action");
            // A missing extra becomes an empty string, because switching on a null String throws
            // NullPointerException; the empty string matches no case.
            switch (command != null ? command : "") {
                case "game_over_click_rl_top":
                case "game_large_click_rl_top":
                case "game_large_click_rl_bottom":
                case "game_large_click_large_image":
                    // Any of these four top, bottom or large-image clicks opens the assistant with
                    // animation; other commands do nothing here.
                    ActivityJump.openAssistantWithAnim(context, true);
                    break;
            }
        }

        @Override
        protected void onCardClosed(Context context, String groupId, int dockId) {
        }
    }
}

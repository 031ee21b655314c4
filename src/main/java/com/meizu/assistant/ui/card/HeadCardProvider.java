/*
 * Drives the single head card of the assistant page, choosing among a mini app guide, a weather
 * greeting, a plain greeting, a mini app update notice and the default head. onCreate shows the
 * default head at once, then on WorkerScheduler.single starts a RegardManager, sets its listener
 * and registers a local broadcast receiver; onDestroy undoes this on the same scheduler. Each
 * refresh builds a CardHeadInfo on that scheduler, picking a type by fixed priority and consuming
 * any greeting it uses. It then renders the info with HeadCard and passes the views to
 * updateRemoteViews on WorkerScheduler.cards. enterPageCount and lastShowType are the shared state
 * behind the choice.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.MiniAppCache;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;
import com.meizu.assistant.ui.cardmanager.RegardManager;
import com.meizu.assistant.ui.module.CardHeadInfo;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class HeadCardProvider extends CardProvider {
    /**
     * Id returned by addCard for the head card; zero or below means the card has not been added
     * yet, so updateRemoteViews adds instead of updating.
     */
    private int headViewId;
    private RegardManager cardManager2;
    private BroadcastReceiver receiver;
    private MiniAppCache cardSettings;
    /**
     * Count of page entries loaded from MiniAppCache in onCreate; onStart raises it to at most 31,
     * buildCardHeadInfo writes it back on every build, and an exposed guide resets it to 0.
     */
    private int enterPageCount;
    /**
     * Show type of the last head built by buildCardHeadInfo (0, 5, 7, 8 or 10);
     * handleMiniAppCardExposed and canShowMiniAppUpdate branch on it, while showDefaultCard leaves
     * it unchanged.
     */
    private int lastShowType;


    /**
     * The default head is pushed synchronously so the card exists before any data is ready;
     * manager and receiver setup is deferred to the worker, so cardManager2 stays null until that
     * task has run.
     */
    @Override
    public void onCreate(Context contxt) {
        cardSettings = ServiceLocator.getDataService().miniAppCache;
        enterPageCount = cardSettings.getEnterPageTimes();
        updateRemoteViews(HeadCard.build(getContext(), CardHeadInfo.createDefault()));
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                cardManager2 = RegardManager.getInstance(getContext());
                cardManager2.start();
                cardManager2.setHeadCardListener(regardListener);
                registerReceiver();
            }
        });
    }


    /**
     * Counts one entry and refreshes. The increment stops once the count passes 30: from 30 it
     * becomes 31 and stays there, which is enough to fail the upper bound in canShowMiniAppCard
     * without growing further.
     */
    @Override
    protected void onStart() {
        Log.d("HeadCardProvider", "onEnterPage");
        if (enterPageCount <= 30) {
            enterPageCount++;
        }
        refreshCard();

    }

    /**
     * Teardown is posted to the same WorkerScheduler.single scheduler as the setup in onCreate and
     * reverses it: the listener is cleared before stop, then the receiver is removed.
     */
    @Override
    protected void onDestroy() {
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                cardManager2.clearHeadCardListener();
                cardManager2.stop();
                unregisterReceiver3();
            }
        });
    }

    /**
     * Registers at most once; the null check keeps a second call from adding a duplicate receiver.
     * The receiver does no work on the delivering thread and reposts each intent through
     * RxJavaUtil.postRunOnSingleThreadDefault before dispatching on the action.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, final Intent intent) {
                    RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            // Intents without an action are dropped, which also keeps the string
                            // switch from being given null; actions other than the three filtered
                            // ones fall through the switch.
                            if (intent == null || intent.getAction() == null) {
                                return;
                            }
                            String action = intent.getAction();
                            switch (action) {
                                case "com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED":
                                    handleFunSwitchChanged(intent);
                                    break;
                                case "com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_LOADED":
                                    refreshCard();
                                    break;
                                case "com.meizu.assistant.action.ACTION_MINI_APP_CARD_EXPOSED":
                                    handleMiniAppCardExposed();
                                    break;
                            }
                        }
                    });
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED");
            intentFilter.addAction("com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_LOADED");
            intentFilter.addAction("com.meizu.assistant.action.ACTION_MINI_APP_CARD_EXPOSED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Reacts to the mini app card being seen, based on what was last built. After an update notice
     * (5) the update icon is hidden; after the guide (10) the entry count is reset to 0 and
     * persisted and a guide success is counted. In both cases the default head replaces it; for
     * any other lastShowType nothing happens.
     */
    private void handleMiniAppCardExposed() {
        Log.i("HeadCardProvider", "onMiniAppCardExposed");
        boolean refresh = false;
        switch (lastShowType) {
            // mini app update
            case 5:
                cardSettings.hideUpdateIcon();
                refresh = true;
                break;
            // mini app card guide
            case 10:
                enterPageCount = 0;
                cardSettings.setEnterPageTimes(enterPageCount);
                cardSettings.incrementGuideSuccessTimes();
                refresh = true;
                break;
        }
        if (refresh) {
            showDefaultCard();
        }
    }

    /**
     * Clearing the field lets registerReceiver register again later; with a null receiver this is
     * a no-op.
     */
    private void unregisterReceiver3() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Only the greeting and mini app card switches affect the head; a missing or empty key, or any
     * other key, is ignored.
     */
    private void handleFunSwitchChanged(Intent intent) {
        String key = intent.getStringExtra("assistant_extra.SETTING_KEY");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        switch (key) {
            case "key_greeting":
            case "key_mini_app_card":
                Log.d("HeadCardProvider", "handleFunSwitchChanged");
                refreshCard();
                break;
        }
    }


    /**
     * Full refresh that allows greetings. Building runs on WorkerScheduler.single and the view
     * update on WorkerScheduler.cards; failures are only printed, leaving the current head in
     * place.
     */
    private void refreshCard() {
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                CardHeadInfo info = buildCardHeadInfo(true);
                // Types 7 and 8 survive only when buildCardHeadInfo found non-empty greeting text
                // and cleared that slot, so exposure is reported once per greeting consumed; an
                // empty greeting has already fallen back to 0 and is not reported.
                if (info.infoType == 7 || info.infoType == 8) {
                    UsageStatics.getInstance().reportRegardExposed(info.regard.tag);
                }
                return HeadCard.build(getContext(), info);
            }
        }).subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateRemoteViews(views);
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 10: mini app card guide, 8: weather regard, 7: regard, 5: mini app update, 0: none.
     */
    private int getShowType(boolean showRegard) {
        // Priority order is guide 10, weather greeting 8, greeting 7, update notice 5, else 0.
        // Example: mini app switch on, guide not eligible, greeting enabled and weather data
        // present gives 8 even if an update icon is pending.
        int showType = 0;
        boolean enableMiniApp = ServiceLocator.getDataService().funSwitchSetting.isEnabled("key_mini_app_card");
        if (enableMiniApp && canShowMiniAppCard()) {
            showType = 10;
        } else if (showRegard && canShowWeatherTip()) {
            showType = 8;
        } else if (showRegard && canShowTip()) {
            showType = 7;
        } else if (enableMiniApp && canShowMiniAppUpdate()) {
            showType = 5;
        }
        Log.i("HeadCardProvider", "showType:" + showType);
        return showType;
    }

    /**
     * The guide is eligible only for entry counts 4 to 30, while the page is at the top and
     * MiniAppCache still reports the guide available. Example: a count of 3 fails the first test;
     * 31 fails the second and also sets the guide success count to 4.
     */
    private boolean canShowMiniAppCard() {
        if (enterPageCount <= 3) {
            Log.d("HeadCardProvider", "enter page times < 3");
            return false;
        }
        if (enterPageCount > 30) {
            Log.d("HeadCardProvider", "enter page times > 30");
            cardSettings.setGuideSuccessTimes(4);
            return false;
        }
        if (!CardProviderManager.getInstance((Application) getContext()).isPageAtTop()) {
            return false;
        }
        if (!cardSettings.isGuideAvailable()) {
            Log.d("HeadCardProvider", "mini app card guide has complete");
            return false;
        }
        return true;
    }

    private boolean canShowWeatherTip() {
        if (!ServiceLocator.getDataService().funSwitchSetting.isGreetingEnabled()) {
            Log.d("HeadCardProvider", "regard tips off");
            return false;
        }
        // The location is updated before checking the weather slot (2); the plain greeting in
        // canShowTip uses slot 1.
        cardManager2.updateLocation();
        return cardManager2.hasData(2);
    }

    private boolean canShowTip() {
        if (!ServiceLocator.getDataService().funSwitchSetting.isGreetingEnabled()) {
            Log.d("HeadCardProvider", "regard tips off");
            return false;
        }
        return cardManager2.hasData(1);
    }

    private boolean canShowMiniAppUpdate() {
        if (!ServiceLocator.getDataService().funSwitchSetting.isMiniAppCardEnabled()) {
            Log.d("HeadCardProvider", "mini app card off");
            return false;
        }
        // A last show type of 7 or more (greeting, weather greeting or guide) blocks the notice,
        // so type 5 is only picked when the previous build chose 0 or 5.
        if (lastShowType >= 7) {
            Log.d("HeadCardProvider", "current show other important regard");
            return false;
        }
        if (!CardProviderManager.getInstance((Application) getContext()).isPageAtTop()) {
            return false;
        }
        if (!ServiceLocator.getDataService().funSwitchSetting.isMiniAppCardEnabled()) {
            Log.d("HeadCardProvider", "mini app card is closed");
            return false;
        }
        // The notice also waits until the guide is no longer available and the update icon flag is
        // still set; handleMiniAppCardExposed clears that flag once the notice has been seen.
        if (cardSettings.isGuideAvailable()) {
            Log.d("HeadCardProvider", "mini app card guide not complete");
            return false;
        }
        if (!cardSettings.isUpdateIconShown()) {
            Log.d("HeadCardProvider", "do not show mini app update");
            return false;
        }
        return true;
    }

    /**
     * Turns the chosen show type into a CardHeadInfo. For 8 and 7 the greeting comes from manager
     * slot 2 or 1; empty text downgrades the type to 0, otherwise the bean is attached and the
     * slot is cleared so it shows once. Types 10 and 5 pass through with no greeting attached.
     */
    private CardHeadInfo buildCardHeadInfo(boolean showRegard) {
        Log.d("HeadCardProvider", "buildCardHeadInfo");
        int showType = getShowType(showRegard);
        CardHeadInfo info = new CardHeadInfo();
        info.infoType = showType;
        if (showType != 0 && showType != 5) {
            switch (showType) {
                case 8: {
                    RegardBean bean = cardManager2.getData(2);
                    AssistantLog.debug("HeadCardProvider", "weather regard:" + bean.regard);
                    if (TextUtils.isEmpty(bean.regard)) {
                        info.infoType = 0;
                        // Asks the manager to reload the weather greeting; this build meanwhile
                        // falls back to type 0.
                        cardManager2.refreshWeatherCard();
                    } else {
                        info.infoType = 8;
                        info.regard = bean;
                        cardManager2.clearCard(2);
                    }
                    break;
                }
                case 7: {
                    RegardBean bean = cardManager2.getData(1);
                    if (TextUtils.isEmpty(bean.regard)) {
                        info.infoType = 0;
                    } else {
                        info.infoType = showType;
                        info.regard = bean;
                        cardManager2.clearCard(1);
                    }
                    break;
                }
            }

        }
        // Both the entry count and the final type are recorded on every build, so lastShowType
        // reflects a downgrade to 0 when a greeting was empty.
        cardSettings.setEnterPageTimes(enterPageCount);
        lastShowType = info.infoType;
        return info;
    }

    /**
     * Adds the card on first use and reuses the returned id afterwards; the default head pushed in
     * onCreate normally takes the add path.
     */
    private void updateRemoteViews(RemoteViews remoteViews) {
        if (headViewId <= 0) {
            headViewId = addCard(remoteViews, 0L, 0L, 0);
        } else {
            updateCard(headViewId, remoteViews);
        }
    }

    /**
     * Callbacks from RegardManager: a changed greeting triggers a full refresh that may show it,
     * while a plain refresh rebuilds without greetings, so no greeting slot is cleared.
     */
    private final RegardListener regardListener = new RegardListener() {
        @Override
        public void onRegardChanged(RegardBean info) {
            if (info != null) {
                showRegardHead(info.type);
            }
        }

        @Override
        public void onRefresh() {
            refreshCardWithoutRegard();
        }
    };

    /**
     * Same pipeline as refreshCard with showRegard false, so only types 10, 5 or 0 can result and
     * no exposure is reported.
     */
    private void refreshCardWithoutRegard() {
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                CardHeadInfo info = buildCardHeadInfo(false);
                return HeadCard.build(getContext(), info);
            }
        }).subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateRemoteViews(views);
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds the default head on the worker and shows it; lastShowType and enterPageCount are left
     * as they were.
     */
    private void showDefaultCard() {
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                return HeadCard.build(getContext(), CardHeadInfo.createDefault());
            }
        }).subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateRemoteViews(views);
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The type is only logged; the full refresh chooses the head again from scratch.
     */
    private void showRegardHead(int type) {
        AssistantLog.debug("HeadCardProvider", "showRegardHead:" + type);
        refreshCard();
    }


    /**
     * Implemented by regardListener and handed to RegardManager through setHeadCardListener.
     */
    public interface RegardListener {
        void onRegardChanged(RegardBean info);

        void onRefresh();
    }
}

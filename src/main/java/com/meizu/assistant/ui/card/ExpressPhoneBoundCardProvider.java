/*
 * Shows a one-off prompt card about phone binding for express tracking, and retires itself for
 * good once it is no longer needed. Work starts only while the guide flag says it should show.
 * Observers on the two express URIs and a guide broadcast receiver are then registered on a single
 * worker, and a refresh decides on an IO thread whether to build the bind view. A non-null view is
 * added once. A null view removes any card, and when the IMEI query has run and a dismissal
 * condition holds, it clears the flag and drops every listener, so later onCreate calls do
 * nothing.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.ExpressUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 绑定手机号提示的卡片
 * */
public class ExpressPhoneBoundCardProvider extends CardProvider {
    private Context context;
    /**
     * Set when express info is already shown; this is one of the conditions that lets
     * checkAndDismiss retire the guide.
     */
    private boolean phoneNotBound;
    /**
     * Set when some phone is bound but not on this device, so the prompt is deferred; this is also
     * a dismissal condition.
     */
    private boolean phoneBindPending;
    private int cardId;
    private BroadcastReceiver guideReceiver;
    /**
     * Records whether the IMEI express query has run; dismissal requires it, so the guide is never
     * retired before that query.
     */
    private boolean hasQueriedExpress;
    /**
     * Main-looper handler used to debounce refreshes; onDestroy clears its queued work.
     */
    private Handler handler;

    @Override public void onCreate(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());

        if (ExpressSetting.shouldShowPhoneBoundGuide(this.context)) {
            Observable.just(0).observeOn(WorkerScheduler.single)
                    .subscribe(new Action1<Integer>() {
                        @Override public void call(Integer observable) {
                            registerObservers();
                            registerGuideReceiver();
                        }
                    });

            refreshPhoneBoundCard();
        }
    }

    @Override public void onDestroy() {
        // Drops a debounced refresh that is still waiting so it cannot run after teardown.
        handler.removeCallbacksAndMessages(null);

        Observable.just(0).observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override public void call(Integer observable) {
                        unregisterObservers();
                        unregisterGuideReceiver();
                    }
                });
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPhoneBoundCard();
        }
    };

    // Coalesces bursts of database changes into one refresh
    private ContentObserver expressObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        // Example: changes at 0 ms and 800 ms cancel the first post, so a single refresh runs at
        // 2300 ms.
        @Override public void onChange(boolean selfChange, Uri uri) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1500);
        }
    };

    /**
     * Only one path returns a view: the IMEI query has run, no express is shown, some phone is
     * bound and it is bound on this device. Every other path returns null, which removes the card
     * and may dismiss the guide.
     */
    private void refreshPhoneBoundCard() {
        Observable.just(this).map(new Func1<ExpressPhoneBoundCardProvider, RemoteViews>() {
            @Override public RemoteViews call(ExpressPhoneBoundCardProvider provider) {
                boolean hasQueryExpressByImei = ExpressSetting.hasAlreadyQueryImeiExpress(context);
                if (hasQueryExpressByImei) {
                    Log.d("ExpressPhoneBound", "hasQueryExpressByImei");
                    hasQueriedExpress = true;

                    //已有快递信息
                    if (ExpressUtil.hasShownExpressInfo(context)) {
                        phoneNotBound = true;
                    } else {
                        boolean hasBind = ExpressSetting.hasAnyPhoneBound(context);
                        if (hasBind) {
                            Log.d("ExpressPhoneBound", "hasPhoneBinded");
                            //已绑定手机号
                            boolean hasLocalBound = ExpressSetting.hasPhoneBound(context);

                            if (hasLocalBound) {
                                Log.d("ExpressPhoneBound", "hasPhoneLocalBound");
                                android.support.v4.util.ArrayMap<Integer, String> result =
                                        ExpressSetting.getAutoBoundPhoneNumbers(context);

                                return ExpressBindPhoneCard.buildExpressBindView(context, result);
                            } else {
                                //去绑定手机号, 延迟快递卡片添加
                                phoneBindPending = true;
                            }
                        }
                    }
                } else {
                    Log.d("ExpressPhoneBound", "noQueryExpressByImei");
                    hasQueriedExpress = false;
                }
                return null;
            }
        })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override public void call(RemoteViews remoteViews) {
                        showCard(remoteViews);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Log.w("ExpressPhoneBound", "throwable:" + throwable.getMessage());
                    }
                });
    }

    /**
     * An existing card is never updated; a later non-null view is ignored while cardId is set.
     */
    private void showCard(RemoteViews view) {
        if (null == view) {
            checkAndDismiss();
        } else {
            if (cardId <= 0) {
                cardId = addCard(view, null, 0, 0);
            }
        }
    }

    /**
     * Synchronized because it is reached from the cards scheduler and from the guide receiver on
     * the main thread.
     */
    private synchronized void checkAndDismiss() {
        flushPendingCount();
        if ((phoneNotBound || phoneBindPending || ExpressSetting.hasPhoneBound(context)) && hasQueriedExpress) {
            // Persisting false means later onCreate calls register nothing and show nothing.
            ExpressSetting.setShouldShowPhoneBoundGuide(context, false);
            unregisterObservers();
            unregisterGuideReceiver();
        }
    }

    private void flushPendingCount() {
        if (cardId > 0) {
            removeCard(cardId);
            cardId = 0;
        }
    }

    private void registerObservers() {
        context.getContentResolver()
                .registerContentObserver(DbUris.ServerExpressUris.uri, true, expressObserver);
        context.getContentResolver()
                .registerContentObserver(DbUris.ExpressPhoneUris.uri, true, expressObserver);
    }

    private void unregisterObservers() {
        context.getContentResolver().unregisterContentObserver(expressObserver);
    }

    /**
     * Any guide broadcast just re-runs the dismissal check; the intent itself is not read.
     */
    private void registerGuideReceiver() {
        if (guideReceiver == null) {
            guideReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    checkAndDismiss();
                }
            };
            IntentFilter filter = new IntentFilter("com.meizu.assistant.action.EXPRESS_PHONE_BOUND_GUIDE");
            context.registerReceiver(guideReceiver, filter);
        }
    }

    private void unregisterGuideReceiver() {
        if (guideReceiver != null) {
            context.unregisterReceiver(guideReceiver);
            guideReceiver = null;
        }
    }
}

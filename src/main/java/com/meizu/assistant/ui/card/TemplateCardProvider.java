/*
 * Keeps one card built from the server template config in step with that config. onCreate posts
 * the first load and the receiver registration through RxJavaUtil.postRunOnSingleThreadDefault.
 * Later onStart calls reload the card and may broadcast a pull request, and the config-changed
 * broadcast triggers another load. Each load builds RemoteViews on WorkerScheduler.single and
 * hands them to updateCard on WorkerScheduler.cards. updateCard adds, updates or removes the card
 * depending on cardId, the state every path shares.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.TemplateCardSetting;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.TemplateCardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shows a card built from the server template config. It reloads on every start after the first
 * and on the config-changed broadcast.
 */
public class TemplateCardProvider extends CardProvider {

    private static final String TAG = "TemplateCardProvider";

    /**
     * 0 means no card is shown. A value above 0 is the id returned by addCard. hideCard resets it
     * to 0, so the next non-null view adds a new card.
     */
    private int cardId;

    //第一次onStart不拉取
    private boolean skipFirstResume = true;
    /**
     * Null while no receiver is registered. registerReceiver and unregisterReceiver both test and
     * set it, so it also serves as the registration flag.
     */
    private ConfigChangeReceiver configReceiver;

    @Override
    protected void onCreate(Context context) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Both steps run inside the posted action, so onCreate itself reads no config and
                // touches no broadcast manager.
                loadTemplateCardAsync();
                registerReceiver();
            }
        });
    }

    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Posted the same way as registration. The null check in unregisterReceiver makes
                // this do nothing if no receiver was registered.
                unregisterReceiver();
            }
        });
    }

    @Override
    protected void onStart() {
        // onCreate already loads the card, so the first onStart only clears the flag.
        if(skipFirstResume){
            skipFirstResume = false;
            return;
        }
        loadTemplateCardAsync();
        // The load just above reads the config as stored now. The pull request is only a broadcast
        // and is not waited on.
        pullConfigIfDue();
    }


    /**
     * The pull time is saved when the intent is sent, not on a reply, so shouldPullCardInfo limits
     * requests even if a pull yields nothing.
     */
    private void pullConfigIfDue(){
        final TemplateCardSetting sp = ServiceLocator.getDataService().templateCardSetting;
        if(sp.shouldPullCardInfo()){
            sendPullCardConfigIntent();
            sp.saveLastPullCardInfoTime(System.currentTimeMillis());
        }
    }

    private void sendPullCardConfigIntent(){
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.meizu.assistant.third.action.PULL_CARD_CONFIG"));
    }

    private void loadTemplateCardAsync() {
        // The Integer 0 only seeds the chain. The config read and card build run on
        // WorkerScheduler.single, and the result arrives on WorkerScheduler.cards, where
        // updateCard and cardId are used.
        Observable.just(Integer.valueOf(0))
                .map(new Func1<Integer, RemoteViews>() {
                    @Override
                    public RemoteViews call(Integer integer) {
                        TemplateCardBean info = CardServerConfigKey.getTemplateCardInfo();
                        AssistantLog.debug(TAG, "bean:" + info);
                        // A null result removes the card through updateCard.
                        return TemplateCard.buildTemplateCard(getContext(), info);
                    }
                })
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews views) {
                       updateCard(views);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed, so a failed load leaves the card as it was.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * A null view goes to hideCard. Otherwise cardId decides between adding and refreshing.
     * Example: the first non-null view with cardId 0 adds a card and stores its id, a second view
     * updates that same id, and a later null view removes it and sets cardId back to 0.
     */
    private void updateCard(RemoteViews views){
        if(views == null){
            hideCard();
            return;
        }
        if(cardId <= 0){
            cardId = addCard(views, null, 0, 0);
        } else {
            updateCard(cardId, views);
        }
    }

    private void hideCard(){
        if (cardId > 0) {
            removeCard(cardId);
            cardId = 0;
        }
    }

    /**
     *
     * Card Server Config Change receiver
     *
     * */
    private void registerReceiver() {
        // The null check makes repeat calls register only once. unregisterReceiver clears the
        // field so a later call can register again.
        if (configReceiver == null) {
            configReceiver = new ConfigChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(configReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (configReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    private final class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // These checks run before posting, so the posted action only handles broadcasts that
            // carry an action.
            if(intent == null || intent.getAction() == null){
                return;
            }
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    // The action was checked non-null before posting, so the switch cannot see a
                    // null.
                    switch (intent.getAction()) {
                        case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                            AssistantLog.debug(TAG, "server config changed");
                            loadTemplateCardAsync();
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }
}

/*
 * Shows a reminder card when the signed-in Flyme account differs from the account last applied to
 * sync and the assistant still holds synced data. checkAccountChanged reads the new and stored ids
 * on a worker scheduler. handleAccountChange then decides on the cards scheduler whether to hide
 * the card, apply the new id directly, or check for synced data and show the card.
 * CardInteractionReceiver reaches the live provider through a static weak reference and either
 * clears data before applying or applies directly. Applying stores the id and sends a local
 * broadcast.
 */
package com.meizu.assistant.ui.card;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.SyncSetting;
import com.meizu.assistant.service.base.AssistantSyncManager;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.UserInfo;
import com.meizu.assistant.tools.UserInfoCallback;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SyncRemindCardProvider extends CardProvider {

    private static final String TAG = "SyncRemindCardProvider";

    /**
     * The broadcast receiver has no reference of its own to the provider. The weak reference lets
     * it reach the provider without keeping it alive, and a cleared reference makes broadcasts be
     * ignored.
     */
    private static WeakReference<SyncRemindCardProvider> instance;

    private int cardId;
    /**
     * The id of the last nickname fetch, which stops repeated fetches for the same account.
     */
    private String lastUserInfoId;

    private SyncSetting flymeIdStore;

    private Subscription syncCheckSubscription;

    /**
     * Set by hideCard and checked by updateCard, which removes the card while it is true. It is
     * cleared only just before showing the card after the synced-data check.
     */
    private boolean forceEmpty;

    /**
     * The first onStart is skipped because onCreate has already run the check.
     */
    private boolean firstLoad;


    @Override
    protected void onCreate(Context context) {
        flymeIdStore = ServiceLocator.getDataService().syncSetting;

        instance = new WeakReference<>(this);

        checkAccountChanged();
    }

    @Override
    protected void onStart() {
        if (!firstLoad) {
            firstLoad = true;
        } else {
            // No account check runs while the CTA dialog still has to be shown.
            if (CtaUtil.needShowCtaDialog(getContext())) {
                return;
            }

            checkAccountChanged();
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void checkAccountChanged() {
        Observable.just(Integer.valueOf(0))
                .map(new Func1<Integer, AccountPair>() {
                    @Override
                    public AccountPair call(Integer i) {
                        String newId = FlymeAccountManager.getAccountName(getContext());
                        String oldId = flymeIdStore.getAppliedFlymeId();
                        Log.d(TAG, "checkAccountChanged newId = " + newId + ", oldId = " + oldId);
                        return new AccountPair(newId, oldId);
                    }
                })
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<AccountPair>() {
                    @Override
                    public void call(AccountPair pair) {
                        handleAccountChange(pair.newId, pair.oldId);
                    }
                });
    }

    private void handleAccountChange(final String newId, final String oldId) {
        if (syncCheckSubscription != null && !syncCheckSubscription.isUnsubscribed()) {
            syncCheckSubscription.unsubscribe();
            syncCheckSubscription = null;
        }

        // False when signed out (empty new id) or when the new id equals the applied one.
        boolean accountChanged = !TextUtils.isEmpty(newId)
                && !TextUtils.equals(newId, oldId);

        // Fetches the nickname when the account changed or no name is stored for it yet.
        if (!TextUtils.isEmpty(newId) && (accountChanged || flymeIdStore.getFlymeIdName(newId) == null)) {
            fetchFlymeUserInfo(newId);
        }

        // Hides the card when the account is unchanged or signed out. This also cancels a card
        // left from an earlier check.
        if (!accountChanged) {
            hideCard();
            return;
        }

        // With no applied id yet, there is no earlier data to ask about.
        if (TextUtils.isEmpty(oldId)) { // first login, just apply
            hideCard();
            applySyncFlymeId(newId);
            return;
        }

        // With clear-data enabled, the new id is applied without showing the card.
        boolean hasClearData = AssistantSyncManager.isClearDataEnabled(getContext().getContentResolver());
        Log.d(TAG, "checkAccountChanged hasClearData = " + hasClearData);
        if (hasClearData) {
            hideCard();
            applySyncFlymeId(newId);
            return;
        }

        // start check job
        syncCheckSubscription = Observable.just(Integer.valueOf(0))
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return AssistantSyncManager.getInstance().hasSyncedData(getContext());
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasData) {
                        Log.d(TAG, "Check has synced data=" + hasData);
                        // A newer handleAccountChange sets the field to null, so a result arriving
                        // after that is dropped.
                        if (syncCheckSubscription == null) {
                            Log.w(TAG, "Canceled CheckSyncDataSubscription, ignore it");
                            return;
                        }
                        syncCheckSubscription = null;

                        if (!hasData) {
                            hideCard();
                            applySyncFlymeId(newId);
                        } else {
                            forceEmpty = false;
                            // The card shows the new id and the stored nickname of the old id,
                            // which may be null.
                            updateCard(newId, flymeIdStore.getFlymeIdName(oldId));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the card stays as it was.
                        Log.w(TAG, throwable.getMessage());
                    }
                });
    }

    private void fetchFlymeUserInfo(final String newId) {
        // lastUserInfoId is set before the callback runs, so a fetch that fails is not retried for
        // the same id.
        if (lastUserInfoId != null && lastUserInfoId.equals(newId)) {
            return;
        }
        AssistantLog.debug(TAG, "getFlymeUserInfo : " + newId);
        lastUserInfoId = newId;
        FlymeAccountManager.getFlymeUserInfo(getContext(), false, true, new UserInfoCallback() {
            @Override
            public void onResult(UserInfo userInfo, int i) {
                // Results for a different user id are ignored.
                if (userInfo != null && newId.equals(String.valueOf(userInfo.getUserId()))) {
                    flymeIdStore.setFlymeIdName(newId, userInfo.getNickname());
                }
            }
        });
    }

    private void hideCard() {
        forceEmpty = true;
        updateCard(null, null);
    }

    private void updateCard(String flymeId, String name) {
        // Removes the card when it is forced empty or has no account id.
        if(forceEmpty || TextUtils.isEmpty(flymeId)){
            if (cardId > 0) {
                removeCard(cardId);
                cardId = 0;
            }
            return;
        }
        RemoteViews views = SyncRemindCard.buildSyncRemindCard(getContext(), flymeId, name);
        if (cardId > 0) {
            updateCard(cardId, views);
        } else {
            cardId = addCard(views, 0, 0);
        }
    }

    /**
     * Switches to the new id and keeps existing data.
     */
    private void resetAndApply(String flymeId) {
        hideCard();
        applySyncFlymeId(flymeId);
    }

    /**
     * Hides the card first and applies the id only after clearData runs its callback.
     */
    private void syncAndApply(boolean saveReminder, final String flymeId) {
        hideCard();
        AssistantSyncManager.getInstance().clearData(saveReminder, new Runnable() {
            @Override
            public void run() {
                applySyncFlymeId(flymeId);
            }
        });
    }

    private void applySyncFlymeId(String flymeId) {
        Log.d(TAG, "applySyncFlymeId : " + flymeId);
        // The stored id becomes oldId in the next check, so the same account no longer counts as
        // changed.
        flymeIdStore.setAppliedFlymeId(flymeId);
        Intent intent = new Intent("com.meizu.assistant.action.APPLY_SYNC_NEW_FLYME_ID");
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private static class AccountPair {
        String newId;
        String oldId;

        AccountPair(String newId, String oldId) {
            this.newId = newId;
            this.oldId = oldId;
        }
    }

    public static class CardInteractionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            SyncRemindCardProvider provider = instance != null ? instance.get() : null;
            if (provider == null) {
                return;
            }

            String flymeId = intent.getStringExtra("flyme_id");
            // A missing "keep" extra defaults to keeping data, and a missing "flyme_id" passes
            // null.
            boolean needKeep = intent.getBooleanExtra("keep", true);
            if (!needKeep) {
                provider.syncAndApply(false, flymeId);
            } else {
                provider.resetAndApply(flymeId);
            }
        }
    }
}

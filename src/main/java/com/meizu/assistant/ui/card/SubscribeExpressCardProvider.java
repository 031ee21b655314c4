/*
 * Shows a subscription card only while no phone is bound for express tracking and
 * ExpressUtil.hasShownKd100Express is false, and tries to bind the phone's SIM numbers to the
 * express service automatically. onCreate registers a local broadcast receiver and two content
 * observers on a worker scheduler, refreshes the bind manager, loads the card and attempts an
 * auto-bind. Database changes reload the card, and the HOUR26 broadcast retries the auto-bind.
 * Each auto-bind attempt records the SIM numbers it saw, and a number is bound only once it
 * appears in enough earlier records. cardId is the state shared between loads: zero means no card
 * is shown.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.base.ExpressBindPhoneManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.AutoRecognizeInfo;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SubscribeExpressCardProvider extends CardProvider {

    private static final String TAG = "SubscribeExpressCardProvider";

    /**
     * Set in onCreate and read by loadDataAsync and performAutoBind on worker threads.
     */
    private Context context;
    /**
     * Zero or less means no card is shown; a positive value is the id returned by addCard and is
     * needed to update or remove that card.
     */
    private int cardId;

    /**
     * The load in flight, kept so that a newer load can cancel it.
     */
    private Subscription loadSubscription;

    /**
     * Retries the auto-bind when the HOUR26 action arrives; null intents and other actions are
     * ignored.
     */
    private final BroadcastReceiver hourReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.meizu.assistant.action.HOUR26_ELAPSED":
                        autoBind();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Its callbacks run on the main looper. Any change under either express URI, descendants
     * included, reloads the card.
     */
    private final ContentObserver dbObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "subscribe db onChange");
            loadDataAsync();
        }
    };

    @Override
    public void onCreate(Context context) {
        this.context = context;

        // Registration is moved off the caller's thread and is not awaited. The load and auto-bind
        // below cover the current state, so a change made before registration finishes is still
        // reflected.
        Observable.just(Integer.valueOf(0))
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        IntentFilter intentFilter = new IntentFilter("com.meizu.assistant.action.HOUR26_ELAPSED");
                        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(hourReceiver, intentFilter);

                        getContext().getContentResolver().registerContentObserver(DbUris.ExpressPhoneUris.uri, true, dbObserver);
                        getContext().getContentResolver().registerContentObserver(DbUris.ServerExpressUris.uri, true, dbObserver);
                    }
                });
        // Refreshes the bind manager before the first load reads bind state.
        ExpressBindPhoneManager.getInstance(getContext()).refresh();
        loadDataAsync();
        autoBind();
    }

    @Override
    protected void onDestroy() {
        Observable.just(Integer.valueOf(0))
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hourReceiver);
                        // One unregister call detaches the observer from both URIs it was
                        // registered on.
                        getContext().getContentResolver().unregisterContentObserver(dbObserver);
                    }
                });
    }

    /**
     * Builds the card's views on the io scheduler and applies them on the cards scheduler. A null
     * result removes the card.
     */
    private void loadDataAsync() {
        Log.d(TAG, "loadDataAsync");
        // Cancels the older load so that its result cannot arrive after, and overwrite, the result
        // of this newer one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            Log.d(TAG, "loadDataAsync cancel previous load");
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.just(SubscribeExpressCardProvider.this)
                .map(new Func1<SubscribeExpressCardProvider, RemoteViews>() {
                    @Override
                    public RemoteViews call(SubscribeExpressCardProvider cardProvider) {
                        // Either condition hides the card, since returning null makes updateCard
                        // remove it.
                        if(ExpressSetting.hasAnyPhoneBound(context)){
                            return null;
                        }
                        if(ExpressUtil.hasShownKd100Express(context)){
                            return null;
                        }
                        return SubExpressCard.buildSubExpressCard(context);
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews views) {
                       updateCard(views);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the card keeps whatever it last showed.
                        Log.w(TAG, "error:" + throwable.getMessage());
                    }
                });
    }

    /**
     * Reads line numbers from SIM slots 0 and 1 and keys them 1 and 2. Empty numbers and repeats
     * are skipped, so if both slots return "A" the result is {1: "A"}, and it can be empty.
     */
    private ArrayMap<Integer, String> buildSimPhoneNumbers(Context context) {
        ArrayMap<Integer, String> simInfo = new ArrayMap<>();
        for (int i = 0; i <= 1; i++) {
            String phoneNumber = PhoneUtils.getLine1Number(context, i);
            // Every raw value, empty ones included, is reported before filtering.
            Reporter.report(TAG, "phoneNumber:" + phoneNumber);
            if(!TextUtils.isEmpty(phoneNumber) && !simInfo.values().contains(phoneNumber)){
                simInfo.put(i + 1, phoneNumber);
            }
        }
        return simInfo;
    }

    /**
     * Runs the enabled check, and performAutoBind when it passes, on the single worker scheduler.
     * Failures are only logged.
     */
    private void autoBind() {

        Observable.just(Integer.valueOf(0))
                .subscribeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        boolean bind = ExpressSetting.isAutoBindEnabled();
                        AssistantLog.debug(TAG, "info:" + bind);
                        if (bind) {
                            performAutoBind();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "autoBindAsync:" + throwable.getMessage());
                    }
                });
    }


    private void performAutoBind() {
        AutoRecognizeInfo recognizeInfo = ExpressSetting.getLastRecognizeInfo(context);
        // Without a saved record, the method starts from an empty history so that later steps can
        // append to it.
        if(recognizeInfo == null){
            recognizeInfo = new AutoRecognizeInfo();
            recognizeInfo.setPhones(new ArrayList<String>());
        }

        // recognize at most once every 26 hours
        if(recognizeInfo != null){
            // The absolute difference means a stored time in the future also counts as recent. The
            // limit is 26*60*60*1000 = 93,600,000 ms, which fits in an int. Within that limit
            // nothing happens.
            long timeCellapsed = Math.abs(System.currentTimeMillis() - recognizeInfo.getUpdateTime());
            if(timeCellapsed <= 26 * 60 * 60 * 1000){
                return;
            }
        }


        // Once a bind has succeeded, no further attempts are made.
        if(ExpressSetting.hasPhoneAutoBound(context)){
            AssistantLog.debug(TAG, "has already auto bind");
            return;
        }



        ArrayMap<Integer, String> simInfo = buildSimPhoneNumbers(context);
        // With no usable SIM number, nothing is recorded in the history.
        if(simInfo == null || simInfo.size() <= 0){
            Log.w(TAG, "no phone recognize");
            return;
        }
        final int authCount = ExpressSetting.getAutoBindCount();
        // Each history entry is one earlier attempt's numbers joined together and is split on
        // commas below.
        List<String> recognizeNumbs = recognizeInfo.getPhones();
        final ArrayList<String> simNumbs = new ArrayList<>(simInfo.values());

        final android.support.v4.util.ArrayMap<Integer, String> autoBoundNumbs = new android.support.v4.util.ArrayMap<>();
        AssistantLog.debug(TAG, "simInfo:" + ArrayUtil.joinCollection(simInfo.values(), null, null, ","));
        for (Map.Entry<Integer, String> entry : simInfo.entrySet()) {
            int simId = entry.getKey();
            String simNumb = entry.getValue();
            AssistantLog.debug(TAG, "simInfo:" + simId + "," + simNumb);
            // count earlier recognitions that contained this number
            int authNumbCount = 0;
            // Counts history entries containing this number, at most one per entry because of the
            // break. For example, with history ["A,B", "A"] and a threshold of 2, A counts 2 and
            // qualifies, while B counts 1 and does not.
            for (int i = 0; i < recognizeNumbs.size(); i++) {
                String numbs = recognizeNumbs.get(i);
                if(TextUtils.isEmpty(numbs)){
                    continue;
                }
                String[] numbls = numbs.split(",");
                if (numbls != null) {
                    for (String numb : numbls) {
                        if (TextUtils.equals(simNumb, numb)) {
                            authNumbCount++;
                            break;
                        }
                    }
                }
            }
           // A threshold of zero or less lets every current number qualify, even when the history
           // is empty.
           if(authNumbCount >= authCount){
               if(!autoBoundNumbs.values().contains(simNumb)){
                    autoBoundNumbs.put(entry.getKey(), simNumb);
               }
           }
        }

        // If no number qualifies, this attempt's numbers are appended as a new history entry and
        // saved, and binding waits for a later attempt.
        if(autoBoundNumbs.values().size() <= 0){
            Log.d(TAG, "write number to sp");
            List<String> recognizeNumbns = recognizeInfo.getPhones();
            recognizeNumbns.add(ArrayUtil.joinCollection(simNumbs));
            recognizeInfo.setPhones(recognizeNumbns);
            AssistantLog.debug(TAG, "recognizeNumbs:" + ArrayUtil.joinCollection(recognizeNumbns));
            ExpressSetting.saveLastRecognizeInfo(context, recognizeInfo);
            return;
        }

        Log.i(TAG, "autoBind really");
        final ArrayList<String> autoPhoneList = new ArrayList<>(autoBoundNumbs.values());
        String phones = ArrayUtil.joinCollection(autoPhoneList);
        String iemi = PhoneUtils.getDeviceId(context);
        // Only the qualifying numbers are sent, joined, together with the device id.
        RequestManager2.getInstance(context)
                .bindExpress(WorkerScheduler.io, "SubscribeExpressCardProvider", phones, iemi, null, new ResponseCallback<MzResponseBean>() {
                    @Override
                    public void onSuccess(int responseCode, MzResponseBean result) {
                        Log.d(TAG, "requestExpressBind onSuccess");
                        // On success, the bound numbers and flags are stored, and the early return
                        // above then stops future attempts.
                        ExpressSetting.saveAutoBoundPhoneNumbers(context, autoBoundNumbs);
                        ExpressSetting.setHasPhoneAutoBound(context, true);
                        ExpressSetting.setHasPhoneBound(context, true);
                        ExpressSetting.bindPhones(context, autoPhoneList, String.valueOf(System.currentTimeMillis()));
                        ExpressSetting.notifyExpressBoundToServer(context);
                    }

                    @Override
                    public void onError(int responseCode, Exception e) {
                        // Failures are only logged. The history is left untouched, so the next
                        // trigger can try again.
                        Log.d(TAG, "bingPhone onError " + e);
                    }
                });
    }

    /**
     * A null view removes any shown card and resets cardId. Otherwise the card is added when none
     * is shown, or updated in place.
     */
    private void updateCard(RemoteViews views) {
        Log.d(TAG, "updateCard views=" + views);
        if (views == null) {
            if (cardId > 0) {
                removeCard(cardId);
                cardId = 0;
            }
        } else {
            if (cardId <= 0) {
                cardId = addCard(views, null, 0, 0);
            } else {
                updateCard(cardId, views);
            }
        }
    }
}

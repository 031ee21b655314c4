/*
 * Keeps a single express-delivery card in step with the local express table and with the server.
 * Every trigger funnels into refreshCard, which reads all visible express rows on an IO thread and
 * then adds the card once or updates it by the remembered cardId. Triggers include content changes
 * on the two express URIs, account-change broadcasts and date changes. The network paths never
 * draw: queryExpress, queryExpressByImeiReal and deleteExpress only write the database or
 * settings, and the card changes through the observer or another trigger. Receivers and observers
 * are registered and removed inside tasks posted through the same RxJavaUtil helper, never on the
 * calling thread.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.base.ServerExpressHandler;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.service.module.ServerExpressResult;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.ContentValuesSelection;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.util.Date;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 快递卡片
 *
 */
public class ExpressCardProvider extends CardProvider {

    /**
     * Null while not registered; the null check in registerReceivers and the reset in
     * unregisterReceivers keep at most one instance registered.
     */
    private ExpressActionReceiver actionReceiver = null;
    /**
     * Id returned by addCard; zero or less means no card has been added yet, so showCard adds
     * instead of updating.
     */
    private int cardId;

    /**
     * Refreshes first so the card appears without waiting for a change, then hooks up broadcasts
     * and observers.
     */
    @Override public void onCreate(Context context) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override public void call(Integer integer) {
                refreshCard();
                registerReceivers();
                registerObservers();
            }
        });
    }

    @Override protected void onStart() {
        Log.d("ExpressCardProvider", "onEnterPage");
        // Not forced, so nothing is sent when the last server query was under 29 minutes ago or
        // when no phone is bound.
        queryExpressByImei(false);
    }

    @Override public void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override public void call(Integer integer) {
                unregisterReceivers();
                unregisterObservers();
            }
        });
    }

    /**
     * One instance serves two registrations: in-app actions through LocalBroadcastManager and
     * account changes through the Context.
     */
    private final class ExpressActionReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            AssistantLog.debug("ExpressCardProvider", intent.toString());
            switch (intent.getAction()) {
                // The hourly tick refreshes only KD-100 entries; refreshKd100Express enforces the
                // one-hour spacing itself.
                case "com.meizu.assistant.action.HOUR_ELAPSED":
                    refreshKd100Express();
                    break;

                // Account changes only redraw from the local table; no network request is made on
                // this path.
                case "com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED":
                case "android.accounts.LOGIN_ACCOUNTS_CHANGED":
                    refreshCard();
                    break;
                // A tapped express item arrives here with its data carried in the intent.
                case "com.meizu.assistant.action.EXPRESS_QUERY":
                    onExpressClicked(intent);
                    break;

                // Forced, so a newly bound phone is queried at once even inside the usual
                // 29-minute window.
                case "com.meizu.assistant.action.EXPRESS_BOUND_TO_SERVER":
                    AssistantLog.debug("ExpressCardProvider", "phone bound, query express by imei");
                    queryExpressByImei(true);
                    break;

                default:
                    break;
            }
        }
    }

    private void registerReceivers() {
        if (actionReceiver == null) {
            actionReceiver = new ExpressActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.HOUR_ELAPSED");
            filter.addAction("com.meizu.assistant.action.EXPRESS_QUERY");
            filter.addAction("com.meizu.assistant.action.EXPRESS_BOUND_TO_SERVER");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);

            // Account changes are not local broadcasts, so they need a Context registration, and
            // unregisterReceivers must undo both registrations.
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED");
            filter2.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            getContext().registerReceiver(actionReceiver, filter2);
        }
    }

    private void unregisterReceivers() {
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
            getContext().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * The same observer watches both URIs and their descendants; a change under either one redraws
     * the card.
     */
    private void registerObservers() {
        getContext().getContentResolver()
                .registerContentObserver(DbUris.ServerExpressUris.uri, true, contentObserver);

        getContext().getContentResolver()
                .registerContentObserver(DbUris.ExpressPhoneUris.uri, true, contentObserver);
    }

    private void unregisterObservers() {
        // One call removes the observer from every URI it was registered on.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Callbacks arrive on the main looper; refreshCard moves the query and view building off it.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override public void onChange(boolean selfChange, Uri uri) {
            AssistantLog.debug("ExpressCardProvider", "uri:" + uri);
            refreshCard();
        }
    };

    @Override protected void onDataChanged() {
        AssistantLog.debug("ExpressCardProvider", "date change");
        refreshCard();
    }

    /**
     * Fetches the latest detail for one waybill and stores it only if the server record changed.
     */
    private void queryExpress(final ExpressCard express) {
        AssistantLog.debug("ExpressCardProvider", "queryExpress");
        RequestManager2.getInstance(getContext())
                .queryExpressDetail(express.mailNo, express.cpCode, new ResponseCallback<ServerExpressBean>() {
                    // logisticsGmtModified is compared null-safely; an equal value means no
                    // progress, so a repeated tap with nothing new causes no write.
                    @Override public void onSuccess(int requestCode, ServerExpressBean data) {
                        //最新物流信息
                        if (data != null && !TextUtils.equals(express.logisticsGmtModified, data.logisticsGmtModified)) {
                            ExpressCard newExpressCard = new ExpressCard();
                            newExpressCard.copyFrom(data);
                            updateExpressDB(newExpressCard);
                        }
                    }

                    @Override public void onError(int requestCode, Exception error) {
                        // A 204 (No Content) answer hides the entry through canShow; other errors,
                        // and errors with no network response, are only logged.
                        if (error instanceof VolleyError) {
                            VolleyError volleyError = (VolleyError) error;
                            if (volleyError.networkResponse != null) {
                                if (204 == volleyError.networkResponse.statusCode) {
                                    deleteExpress(express.mailNo, express.cpCode);
                                }
                            }
                        }
                        Log.w("ExpressCardProvider", "requestCode: " + requestCode + ", error: " + error);
                    }
                });
    }

    /**
     * The check runs first and returns a Boolean; the second action sends the request only when it
     * is true. Example: last native query at 10:00 and onStart at 10:20 gives 20 minutes, under
     * 1,740,000 ms (29 minutes), so nothing is sent; at 10:30 the check passes if a phone is
     * bound.
     */
    private void queryExpressByImei(final boolean force) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, Boolean>() {
            @Override public Boolean call(Integer integer) {
                long current = System.currentTimeMillis();
                // Math.abs makes a clock moved backwards count as recent as well.
                if (!force && Math.abs(current - ExpressSetting.getLastNativeQueryImeiExpressTime(getContext()))
                        < 1740000L) {
                    Log.w("ExpressCardProvider", "queryExpressByImei less than half hour");
                    return false;
                }

                // No request is made until a phone is bound; the EXPRESS_BOUND_TO_SERVER broadcast
                // later forces one.
                boolean hasBind = ExpressSetting.hasAnyPhoneBound(getContext());
                if (!hasBind) {
                    Log.w("ExpressCardProvider", "queryExpressByImei no phone was bound");
                    return false;
                }
                return true;
            }
        }, new Action1<Boolean>() {
            @Override public void call(Boolean aBoolean) {
                if (aBoolean) {
                    queryExpressByImeiReal();
                }
            }
        });
    }

    private void queryExpressByImeiReal() {
        String deviceId = PhoneUtils.getDeviceId(getContext());
        String flymeId = FlymeAccountManager.getAccountName(getContext());
        // The stored last query time is passed to the server and logged as the starting time.
        long lastQueryTime = ExpressSetting.getLastQueryImeiExpressTime(getContext());
        Log.d("ExpressCardProvider", "queryExpressByImeiReal from time:" + new Date(lastQueryTime).toString());
        RequestManager2.getInstance(getContext())
                .queryExpressByImei(deviceId, flymeId, lastQueryTime, new ResponseCallback<ServerExpressResult>() {
                    @Override public void onSuccess(int requestCode, final ServerExpressResult data) {
                        Reporter.report("ExpressCardProvider", "queryExpressByImeiReal onSuccess data: " + data);
                        // Both values are stamped on success only. The already-queried flag is
                        // what ExpressPhoneBoundCardProvider reads, and the native time restarts
                        // the 29-minute gate.
                        ExpressSetting.setHasAlreadyQueryImeiExpress(getContext(), true);
                        ExpressSetting.setLastNativeQueryImeiExpressTime(getContext(), System.currentTimeMillis());

                        // Saving runs on an IO thread; no redraw is requested here.
                        RxJavaUtil.postRunOnIOThread(new Action1<Integer>() {
                            @Override public void call(Integer o) {
                                ServerExpressHandler.getInstance(AssistantApp.getInstance())
                                        .saveAllExpress(data);
                            }
                        });
                    }

                    // Failures leave both timestamps untouched, so the next onStart retries
                    // without the 29-minute wait.
                    @Override public void onError(int requestCode, Exception error) {
                        Log.w("ExpressCardProvider", "queryExpressByImeiReal requestCode: " + requestCode + ", error: " + error);
                    }
                });
    }

    /**
     * Overwrites the stored row that has the same mailNo and cpCode with fresh server data.
     */
    private void updateExpressDB(final ExpressCard express) {
        AssistantLog.debug("ExpressCardProvider", "updateExpressDB");
        RxJavaUtil.postRunOnIOThread(new Action1<Integer>() {
            @Override public void call(Integer integer) {
                ContentValues values = new ContentValues(20);
                values.put("subPhone", express.subPhone);
                values.put("senderPhone", express.senderPhone);
                values.put("officialPhone", express.officialPhone);
                values.put("mailNo", express.mailNo);
                values.put("cpCode", express.cpCode);
                values.put("cpName", express.cpName);
                values.put("data2", express.data2);
                values.put("logsiticsStatus", express.logisticsStatus);
                values.put("logisticsStatusDesc", express.logisticsStatusDesc);
                values.put("lastLogisticDetail", express.lastLogisticDetail);
                values.put("logisticsGmtModified", express.logisticsGmtModified);
                values.put("meizuOrderNo", express.meizuOrderNo);
                values.put("flymeId", express.flymeId);
                values.put("moreInfoUrl", express.moreInfoUrl);
                values.put("fromCp", express.fromCp);
                // Forced to 1 so an entry hidden earlier by deleteExpress becomes visible again
                // once new data arrives.
                values.put("canShow", 1);
                values.put("data1", express.data1);

                // The result is used as the where clause at index 0 and its arguments at index 1,
                // starting from the mailNo/cpCode match.
                Object[] selection = ContentValuesSelection.buildSelectionExcluding(values,
                        "mailNo=? AND cpCode=?", new String[]{express.mailNo, express.cpCode}, null);

                // This is an update, never an insert: if no row matches, count is 0 and nothing is
                // stored.
                int count = getContext().getContentResolver().update(DbUris.ServerExpressUris.uri,
                        values, (String) selection[0], (String[]) selection[1]);

                Log.d("ExpressCardProvider", "update count:" + count);
            }
        });
    }

    /**
     * Soft delete: the row stays and only canShow drops to 0, which updateExpressDB can reverse.
     */
    private void deleteExpress(final String mailNo, final String cpCode) {
        AssistantLog.debug("ExpressCardProvider", "deleteExpress : mailNo" + mailNo + ",cpCode:" + cpCode);
        RxJavaUtil.postRunOnIOThread(new Action1<Integer>() {
            @Override public void call(Integer integer) {
                ContentValues values = new ContentValues(1);
                values.put("canShow", 0);

                String selections = "mailNo=? AND cpCode=?";
                String[] args = new String[]{mailNo, cpCode};
                getContext().getContentResolver().update(DbUris.ServerExpressUris.uri, values, selections, args);
            }
        });
    }

    /**
     * An empty extra selection and Integer.MAX_VALUE as the limit load every card ExpressUtil
     * returns; the view is built off the main thread and shown afterwards.
     */
    private void refreshCard() {
        RxJavaUtil.postRunOnIoObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override public RemoteViews call(Integer integer) {
                List<ExpressCard> expressCards =
                        ExpressUtil.queryExpressCards(getContext(), "", Integer.MAX_VALUE);

                return com.meizu.assistant.ui.card.ExpressCard.buildExpressView(getContext(), expressCards);
            }
        }, new Action1<RemoteViews>() {
            @Override public void call(RemoteViews remoteViews) {
                showCard(remoteViews);
            }
        });
    }

    /**
     * The first call adds the card and keeps its id; later calls update that same card, so it is
     * never duplicated.
     */
    private void showCard(RemoteViews remoteViews) {
        if (cardId <= 0) {
            cardId = addCard(remoteViews, null, 0, 0);
        } else {
            updateCard(cardId, remoteViews);
        }
    }

    /**
     * Re-queries every local KD-100 entry at most once per hour (3,600,000 ms). Example: last run
     * at 09:10 and a tick at 10:00 gives 50 minutes, so it returns; a tick at 11:00 runs.
     */
    private void refreshKd100Express() {
        Log.d("ExpressCardProvider", "queryAllLocalKd100Express");
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                long current = System.currentTimeMillis();
                long lastQueryTime = ExpressSetting.getLastNativeQueryKd100ExpressTime(getContext());
                if (Math.abs(current - lastQueryTime) < 3600000L) {
                    Log.w("ExpressCardProvider", "queryAllLocalKd100Express less than one hour");
                    return;
                }

                // The SQL fragment already limits rows to KD-100; the loop still skips null
                // entries and checks fromCp again.
                List<ExpressCard> kd100ExpressList = ExpressUtil.queryExpressCards(getContext(),
                        " AND fromCp = 'KD-100'", Integer.MAX_VALUE);

                if (kd100ExpressList != null) {
                    Reporter.report("ExpressCardProvider", "all kd100 data:" + ArrayUtil.joinCollection(kd100ExpressList));
                    for (ExpressCard card : kd100ExpressList) {
                        if (card != null && "KD-100".equals(card.fromCp)) {
                            openKd100Express(card);
                        }
                    }
                }
            }
        });
    }

    /**
     * KD-100 entries go through the KD-100 query, and all others are re-queried from the server.
     */
    private void onExpressClicked(final Intent intent) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer o) {
                Log.i("ExpressCardProvider", "onUserClickExpressItem");
                ExpressCard express = ExpressUtil.getExpressFromIntent(intent);
                if ("KD-100".equals(express.fromCp)) {
                    openKd100Express(express);
                } else {
                    queryExpress(express);
                }
            }
        });
    }

    /**
     * The KD-100 company code comes from the entry's moreInfoUrl deep link, not from its cpCode.
     */
    private void openKd100Express(ExpressCard express) {
        String cpCode = ExpressSetting.getKd100CpCodeFromDeepLink(express.moreInfoUrl);
        ExpressSetting.queryKd100ExpressByMailNo(getContext(), false, express.mailNo, cpCode);
    }
}

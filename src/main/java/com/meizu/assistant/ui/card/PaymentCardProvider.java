/*
 * Builds one payment reminder card from three content-provider tables: phone bills, traffic fines
 * and credit card bills. Each inner loader registers a ContentObserver, queries its table on the
 * io scheduler, and then, on the cards scheduler, replaces its own entries (type 1, 2 or 3) in the
 * shared cards list. After that it has the provider sort and redraw the card, and broadcasts the
 * whole list locally. A receiver and a dialog callback mark entries selected or deselected, and
 * deleteItem drops the selected ones when the UI handler gets message 0. onCreate must run first,
 * because it creates the handler and loaders that onDataChanged and onDestroy use.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.card.CreditBill;
import com.meizu.assistant.ui.module.card.PaymentCardBean;
import com.meizu.assistant.ui.module.card.PaymentRecordCard;
import com.meizu.assistant.ui.module.card.TelephoneCardBean;
import com.meizu.assistant.ui.util.ModuleSortUtil;
import com.meizu.assistant.ui.util.PaymentCardUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Card provider that owns the merged list. It is also the dismiss callback for the item dialog, so
 * a dismissal can clear the selection it started.
 */
public class PaymentCardProvider extends CardProvider implements PaymentCardUtil.DismissCallback {
    /**
     * Merged entries from all three loaders, each tagged by type. A loader rewrites only entries
     * of its own type, so the other sources' entries survive its reload. The list is changed by
     * loader callbacks on the cards scheduler and by the receiver and handler code on the main
     * thread.
     */
    private final ArrayList<PaymentCardBean> cards = new ArrayList<>();

    private PhoneBillLoader phoneBillLoader;
    private TrafficFineLoader trafficFineLoader;
    private CreditCardLoader creditCardLoader;

    private Context appContext;
    private Handler uiHandler;

    /**
     * Id returned by addCard. Zero or below means no card exists yet, so the first updateCards
     * adds one and every later call updates that id.
     */
    private int cardId;
    /**
     * Dialog opened after a DELETE_ITEM broadcast. onRefresh dismisses it and drops the reference.
     */
    private PaymentCardUtil itemDialog;
    private ActionReceiver actionReceiver;

    @Override
    protected void onCreate(Context context) {
        AssistantLog.debug("PaymentCard","onCreate");
        appContext = context;
        // The handler is bound to the main looper, so deleteItem runs on the main thread.
        uiHandler = new UiHandler(Looper.getMainLooper());

        // Registration is moved to the cards worker. onDestroy unregisters on the same scheduler,
        // so the two calls run in submission order.
        runAsync(new Runnable() {
            @Override
            public void run() {
                registerActionReceiver();
            }
        });

        // Loaders are built synchronously, and each starts its first query inside attach.
        initLoaders(context);
    }

    private void initLoaders(Context context) {
        phoneBillLoader = new PhoneBillLoader();
        phoneBillLoader.attach(context, this);

        trafficFineLoader = new TrafficFineLoader();
        trafficFineLoader.attach(this);

        creditCardLoader = new CreditCardLoader();
        creditCardLoader.attach(this);
    }

    @Override
    protected void onDestroy() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                unregisterActionReceiver();
            }
        });
        // Clearing every pending message keeps a queued deleteItem from running after the provider
        // is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        phoneBillLoader.detach();
        trafficFineLoader.detach();
        creditCardLoader.detach();
    }

    /**
     * Sends the current merged list as EXTRA_DATA through LocalBroadcastManager. It is called
     * after each loader has redrawn the card, so listeners see the list in the same sorted order
     * the card was built from.
     */
    private void notifyDataChange() {
        AssistantLog.debug("PaymentCard","notifyDataChange"+ArrayUtil.joinCollection(cards, null, null, ","));
        Intent intent = new Intent("com.meizu.assistant.ACTION_PAYMENT_DATA_CHANGE");
        // ArrayList is Serializable, so this resolves to putExtra(String, Serializable).
        intent.putExtra("EXTRA_DATA", cards);
        LocalBroadcastManager.getInstance(getContext()
                .getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Sorts the list in place by ModuleSortUtil priority before building views. Because callers
     * pass the shared cards list, positions later used by updateUiAfterClick refer to this sorted
     * order. For example, the first call with cardId 0 goes to addCard and stores the id it
     * returns; the next call updates that id.
     */
    private void updateCards(ArrayList<PaymentCardBean> list) {
        ModuleSortUtil.sortModulesByPriority(list);
        AssistantLog.debug("PaymentCard","updateCard bean:" + list);
        if (cardId <= 0) {
            cardId = addCard(PaymentCard.buildRemoteViews(appContext, list), 0, 0);
        } else {
            updateCard(cardId, PaymentCard.buildRemoteViews(appContext, list));
        }
    }


    /**
     * Re-queries a source only when its last query fell on a different calendar day. A query at
     * 23:50 followed by this call at 00:10 triggers a reload; a call at 23:55 the same day does
     * not.
     */
    @Override
    protected void onDataChanged() {
        phoneBillLoader.refreshIfExpired();
        trafficFineLoader.refreshIfExpired();
        creditCardLoader.refreshIfExpired();
    }

    /**
     * The null check means a second call registers nothing more. The filter lists two actions, but
     * ActionReceiver acts only on DELETE_ITEM.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.DELETE_ITEM");
            filter.addAction("com.meizu.assistant.action.PAYMENT_DIALOG_DISMISS");
            getContext().registerReceiver(actionReceiver,filter);
        }
    }

    /**
     * Clearing the field allows a later registerActionReceiver to register again.
     */
    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            getContext().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * A refresh closes any open guide dialog.
     */
    @Override
    protected void onRefresh() {
        if (itemDialog != null) {
            itemDialog.dismissGuideDialog();
            itemDialog = null;
        }
    }

    /**
     * The request code is the list position that was passed to showGuideDialog, so dismissing the
     * dialog deselects that same entry and redraws the card.
     */
    @Override
    public void onDismissed(int requestCode) {
        updateUiAfterClick(requestCode,false);
    }

    /**
     * Sets the selection flag of one entry and redraws the card. Positions outside the list are
     * ignored. For example, with three cards a requestCode of 3, or the receiver's default of -1,
     * changes nothing.
     */
    private void updateUiAfterClick(int requestCode,boolean selected){
        Log.d("PaymentCard","handleUiUpdateAfterClick");
        if (requestCode >= 0 && requestCode< cards.size()) {
            PaymentCardBean bean = cards.get(requestCode);
            Log.d("PaymentCard","bean:" + bean);
            bean.isSelected = selected;
            cards.set(requestCode, bean);
            updateCards(cards);
        }
    }

    /**
     * Removes every selected entry, whatever its type, and then redraws the card. It changes only
     * the in-memory list and does not touch the tables.
     */
    private void deleteItem() {
        Log.d("PaymentCard","deleteItem");
        // Removal goes through the iterator, because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<PaymentCardBean>iterator = cards.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSelected) {
                iterator.remove();
            }
        }
        updateCards(cards);
    }

    // Runs the given task on the worker scheduler.
    private void runAsync(final Runnable runnable) {
        // The emitted value is ignored; the Observable only carries the runnable onto
        // WorkerScheduler.cards, so the caller may return before the task runs.
        Observable.just(Integer.valueOf(0))
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        runnable.run();
                    }
                });
    }


    /**
     * Only message what 0 is handled, and it triggers deleteItem. Any other value is ignored.
     */
    private class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    deleteItem();
                    break;
            }

        }
    }

    /**
     * Loads unpaid phone bills, keeping at most one per SIM slot. It also listens for switch-state
     * changes through the booking manager and uses them to mark held bills repaid or unpaid before
     * reloading.
     */
    private class PhoneBillLoader implements SwitchManager.SwitchStateCallback{

        /**
         * readCursor reads these columns by position (0 to 11), so reordering or inserting a
         * column shifts every field mapping.
         */
        final String[] columns = {
                "_id",
                "slotId",
                "available_money",
                "unit",
                "operator",
                "has_repayed",
                "parse_id",
                "begin_show_date_time",
                "end_show_date_time",
                "arrears_money",
                "phone_number",
                "card_imsi"
        };

        private Context appContext;
        private PaymentCardProvider owner;

        /**
         * Set at the start of each loadData. It is used both by refreshIfExpired and as the cutoff
         * time in the query.
         */
        private long lastQueryTime;
        /**
         * Current unpaid bills keyed by SIM slot. onDataLoaded replaces it on each load.
         */
        private SparseArray<TelephoneCardBean> phoneData = new SparseArray<>();

        /**
         * The observer's handler uses the main looper, so onChange runs on the main thread;
         * loadData only schedules the query there.
         */
        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                AssistantLog.debug("PaymentCard-phone","onChange");
                loadData();
            }
        };

        /**
         * Registers the observer on the cards worker, starts an immediate load and subscribes to
         * state changes. The owner must be set before the load completes, because onDataLoaded
         * calls owner.updateCards.
         */
        void  attach(Context context, PaymentCardProvider paymentCardProvider) {
            Log.d("PaymentCard-phone","onCreate");
            appContext = context;
            owner = paymentCardProvider;

            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().registerContentObserver(DbUris.TelephonyFareUris.uri, true, observer);
                }
            });
            loadData();
            ServiceLocator.getBookingManager().addStateListener(this);
        }

        /**
         * Undoes attach in the same order: drops the owner and the held bills, unregisters the
         * observer on the cards worker and removes the state listener.
         */
        void detach() {
            Log.d("PaymentCard-phone","onDestroy");
            owner = null;
            if (phoneData != null) phoneData.clear();
            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().unregisterContentObserver(observer);
                }
            });
            ServiceLocator.getBookingManager().removeStateListener(this);
        }

        /**
         * Reloads only when the last query was on a different calendar day from now.
         */
        void refreshIfExpired() {
            if (!DateUtil.isSameDay(new Date(lastQueryTime), new Date(System.currentTimeMillis()))) {
                loadData();
            }
        }

        private void loadData() {
            Log.d("PaymentCard-phone","queryDataAsync");
            final PhoneBillLoader loader = this;
            // The time is stored before the query, so the same-day check and the
            // end_show_date_time cutoff use the same instant.
            loader.lastQueryTime = System.currentTimeMillis();

            Observable.just(loader)
                    .map(new Func1<PhoneBillLoader, List<TelephoneCardBean>>() {
                        @Override
                        public List<TelephoneCardBean> call(PhoneBillLoader loader) {
                            List<TelephoneCardBean> result = null;
                            // Keeps bills that are unpaid, not ignored, and whose display window
                            // ends after the load time. The time is appended as a plain number
                            // rather than bound as an argument.
                            String selection = "has_repayed = 0 AND ignore_time= 0 AND end_show_date_time > " + loader.lastQueryTime;
                            // try-with-resources closes the cursor. A failed query is logged and
                            // yields an empty list, so onDataLoaded still runs and removes stale
                            // phone entries.
                            try (Cursor cursor = appContext.getContentResolver().query(DbUris.TelephonyFareUris.uri, columns, selection, null, "_id DESC")) {
                                result = loader.readCursor(cursor);
                            } catch (Exception e) {
                                Log.w("PaymentCard-phone", "", e);
                            }
                            if (result == null) result = new ArrayList<>();
                            return result;
                        }
                    })
                    .subscribeOn(WorkerScheduler.io)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<List<TelephoneCardBean>>() {
                        @Override
                        public void call(List<TelephoneCardBean> data) {
                            onDataLoaded(data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w("PaymentCard-phone", "call:" + throwable);
                        }
                    });
        }

        /**
         * Merges a fresh query result into phoneData and then rebuilds the type 1 entries of the
         * shared list.
         */
        private void onDataLoaded(List<TelephoneCardBean> data) {
            Log.d("PaymentCard-phone","onDataChanged dataList:" + data);

            // Keep the state already known for a bill and index the unpaid ones by SIM slot.
            SparseArray<TelephoneCardBean> newData = new SparseArray<>();
            // For each fresh bill, copies hasRepayed from a held bill with the same id, so a flag
            // set by applySimState outlives the reload. readCursor returns only "0" rows, so this
            // carried flag is the only way a bill gets dropped here. For example, id 5 marked "1"
            // earlier is now skipped. Rows come in _id DESC order, so for two bills on one slot,
            // such as ids 9 and 7, the later put wins and 7 stays.
            for (TelephoneCardBean beanT : data) {
                for (int i =0;i < phoneData.size();i++) {
                    TelephoneCardBean temp = phoneData.valueAt(i);
                    if (temp.id == beanT.id) {
                        beanT.hasRepayed = temp.hasRepayed;
                        break;
                    }
                }
                if ("0".equals(beanT.hasRepayed)) newData.put(beanT.slotId,beanT);
            }

            // The old map is replaced rather than cleared, so bills missing from this result are
            // forgotten.
            phoneData = newData;

            // Removes only phone entries (type 1), leaving traffic and credit entries in place.
            Iterator<PaymentCardBean>iterator = cards.iterator();
            while (iterator.hasNext()) {
                if (1 == iterator.next().type) {
                    iterator.remove();
                }
            }

            // SparseArray iterates in ascending key order, so slot 0 is added before slot 1;
            // updateCards re-sorts afterwards anyway.
            for (int i =0;i < phoneData.size();i++) {
                PaymentCardBean bean = new PaymentCardBean();
                bean.type = 1;
                TelephoneCardBean telephoneCardBean = phoneData.valueAt(i);
                bean.extra = telephoneCardBean;
                // Each card entry copies its display start time and id from the bill; the bill
                // itself travels in extra.
                bean.showTime = telephoneCardBean.beginShowTime;
                bean.id = telephoneCardBean.id;
                cards.add(bean);
            }
            owner.updateCards(cards);
            notifyDataChange();
        }


        /**
         * Converts rows into beans and keeps only those that are usable now. Filtering here adds
         * checks the SQL cannot make, namely SIM presence and slot mapping.
         */
        private List<TelephoneCardBean> readCursor(Cursor cursor) {
            List<TelephoneCardBean> beenList = new ArrayList<>();
            // A null cursor counts as zero rows, so the result is an empty list.
            int count = cursor != null? cursor.getCount():0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                TelephoneCardBean telephoneCardBean = new TelephoneCardBean();
                telephoneCardBean.id = cursor.getLong(0);
                int simSolt = cursor.getInt(1);
                telephoneCardBean.availableMoney = cursor.getString(2);
                telephoneCardBean.unit = cursor.getString(3);
                telephoneCardBean.operator = cursor.getString(4);
                telephoneCardBean.parseId = cursor.getLong(6);
                telephoneCardBean.beginShowTime = cursor.getLong(7);
                telephoneCardBean.endShowTime = cursor.getLong(8);
                telephoneCardBean.arrearsMoney = cursor.getString(9);
                telephoneCardBean.phoneNumber = cursor.getString(10);
                String imsi = cursor.getString(11);
                telephoneCardBean.cardImsi = imsi;

                // When the row carries an IMSI, the slot is looked up from it and replaces the
                // stored slotId.
                if (!TextUtils.isEmpty(imsi)) {
                    simSolt = PhoneUtils.getSimSlotForImsi(getContext(), imsi);
                }
                telephoneCardBean.slotId = simSolt;
                // A missing phone number is filled in from the resolved slot.
                if (TextUtils.isEmpty(telephoneCardBean.phoneNumber)) {
                    telephoneCardBean.phoneNumber = PhoneUtils.getPhoneNumber(getContext(), simSolt);
                }
                boolean simAvaiable = PhoneUtils.isSimAvailable(appContext, simSolt);
                AssistantLog.debug("PaymentCard-phone", "isSimAvailable:" + simAvaiable + ",slotId:" + simSolt);
                telephoneCardBean.hasRepayed = cursor.getString(5);
                // A bill is kept only if its SIM is available, it is still unpaid ("0") and its
                // slot is not PhoneUtils.invalidSimSlotIndex.
                boolean added = simAvaiable && "0".equals(telephoneCardBean.hasRepayed) && simSolt!=PhoneUtils.invalidSimSlotIndex;
                if(added){
                    beenList.add(telephoneCardBean);
                }
            }
            return beenList;
        }

        @Override
        public void onStateChanged(boolean b) {
            AssistantLog.debug("PaymentCard-phone","onSimStateChanged");
            applySimState(b);
        }

        /**
         * On the io scheduler, marks every held bill "1" when b is false and "0" when b is true,
         * then reloads. For example, b false gives String.valueOf(1), so onDataLoaded carries "1"
         * onto matching fresh rows and drops them until a true state resets them.
         */
        private void applySimState(boolean b) {
            Observable.just(Boolean.valueOf(b))
                    .subscribeOn(WorkerScheduler.io)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean able) {
                            Log.d("PaymentCard-phone","able:" + able);
                            for (int i = 0; i < phoneData.size();i++) {
                                phoneData.valueAt(i).hasRepayed = String.valueOf(!able ? 1 : 0);
                            }
                            loadData();
                        }
                    });
        }

    }

    /**
     * Loads traffic fines whose display window contains the current time and keeps them as type 2
     * entries.
     */
    private class TrafficFineLoader {
        /**
         * Read by position in readCursor. Index 11 (happend_time) is read right after index 4, so
         * the positions, not the list order, define the mapping.
         */
        private final String[] columns = {
                "_id",
                "detail",
                "car_type",
                "warning_info",
                "happened_date",
                "channel_name",
                "car_num",
                "parse_id",
                "begin_show_date_time",
                "end_show_date_time",
                "happened_date_time",
                "happend_time",
                "my_fine"
        };

        private PaymentCardProvider owner;

        private long lastQueryTime;
        /**
         * Last query result. onDataLoaded replaces it with the freshly returned list.
         */
        private ArrayList<PaymentRecordCard> trafficData = new ArrayList<>();

        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("PaymentCard-Traffic","onChange");
                loadData();
            }
        };

        /**
         * Registers the observer on the cards worker and starts an immediate load. The owner is
         * set first, because onDataLoaded uses it.
         */
        void attach(PaymentCardProvider paymentCardProvider) {
            owner = paymentCardProvider;

            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().registerContentObserver(DbUris.TrafficViolationUris.uri, true, observer);
                }
            });

            loadData();
        }

        /**
         * Drops the owner and held fines, then unregisters the observer on the cards worker.
         */
        void detach() {
            owner = null;
            if (trafficData != null) trafficData.clear();
            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().unregisterContentObserver(observer);
                }
            });
        }

        private void loadData() {
            final TrafficFineLoader loader = this;
            loader.lastQueryTime = System.currentTimeMillis();

            Observable.just(loader)
                    .map(new Func1<TrafficFineLoader, List<PaymentRecordCard>>() {
                        @Override
                        public List<PaymentRecordCard> call(TrafficFineLoader loader) {
                            List<PaymentRecordCard> result = null;
                            // The window check uses the time at query execution, not
                            // lastQueryTime, so a row counts as shown when begin < now < end.
                            String systemTime = String.valueOf(System.currentTimeMillis());

                            // Bound in order as a non-empty car number, unpaid ("0"), then now
                            // twice for the begin and end bounds.
                            String selection = "car_num!= ? AND has_repayed= ? AND begin_show_date_time"
                                    + "<? AND end_show_date_time>? AND ignore_time=0";
                            // Newest offence first. A query exception is logged and leaves an
                            // empty result.
                            try (Cursor cursor = getContext().getContentResolver().query(DbUris.TrafficViolationUris.uri, columns, selection, new String[]{"", "0", systemTime, systemTime}, "happened_date_time DESC")) {
                                result = loader.readCursor(cursor);
                            } catch (Exception e) {
                                Log.w("PaymentCard-Traffic", "", e);
                            }

                            if (result == null) {
                                result = new ArrayList<>();
                            }
                            return result;
                        }
                    })
                    .subscribeOn(WorkerScheduler.io)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<List<PaymentRecordCard>>() {
                        @Override
                        public void call(List<PaymentRecordCard> data) {
                            onDataLoaded(data);
                        }
                    }, new Action1<Throwable>() {
                        // Errors reaching the subscriber are ignored here, since query exceptions
                        // are already caught inside map.
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }

        /**
         * The cast holds because map returns either readCursor's ArrayList or a new ArrayList.
         */
        private void onDataLoaded(List<PaymentRecordCard> data) {
            trafficData = (ArrayList<PaymentRecordCard>) data;
            Log.d("PaymentCard-Traffic","mCardDatas bean:" + trafficData);

            // Removes only traffic entries (type 2) from the shared list.
            Iterator<PaymentCardBean>iterator = cards.iterator();
            while (iterator.hasNext()) {
                if (2 == iterator.next().type) {
                    iterator.remove();
                }
            }
            Log.d("PaymentCard-Traffic","mAllCardDatas bean0:" + ArrayUtil.joinCollection(cards, null, null, ","));
            // Appends one type 2 entry per fine in query order; updateCards then sorts the whole
            // list.
            for (int i =0;i < trafficData.size();i++) {
                PaymentCardBean bean = new PaymentCardBean();
                bean.type = 2;
                PaymentRecordCard pcBean = trafficData.get(i);
                bean.extra = pcBean;
                bean.showTime = pcBean.beginShowDateTime;
                bean.id = pcBean.id;
                cards.add(bean);
            }
            Log.d("PaymentCard-Traffic","mAllCardDatas bean:" + ArrayUtil.joinCollection(cards, null, null, ","));

            owner.updateCards(cards);
            notifyDataChange();
        }

        /**
         * Every row is kept, because all filtering happens in the SQL selection. Each bean is
         * added to the list before its fields are filled.
         */
        private List<PaymentRecordCard> readCursor(Cursor cursor) {
            List<PaymentRecordCard> beenList = new ArrayList<>();
            int count = cursor != null? cursor.getCount():0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                PaymentRecordCard pDr = new PaymentRecordCard();
                beenList.add(pDr);
                pDr.id = cursor.getLong(0);
                pDr.detail = cursor.getString(1);
                pDr.carType = cursor.getString(2);
                pDr.warningInfo = cursor.getString(3);
                pDr.happenedDate = cursor.getString(4);
                pDr.happendTime = cursor.getString(11);
                pDr.channelName = cursor.getString(5);
                pDr.carNum = cursor.getString(6);
                pDr.parseId = cursor.getLong(7);
                pDr.beginShowDateTime = cursor.getLong(8);
                pDr.endShowDateTime = cursor.getLong(9);
                pDr.happenedDateTime = cursor.getLong(10);
                pDr.myFine = cursor.getString(12);
            }
            return beenList;
        }

        /**
         * Same calendar-day check as the other loaders, based on the time of this loader's last
         * query.
         */
        void refreshIfExpired() {
            if (!DateUtil.isSameDay(new Date(lastQueryTime), new Date(System.currentTimeMillis()))) {
                loadData();
            }
        }
    }

    /**
     * Loads credit card bills whose display window contains the current time and keeps them as
     * type 3 entries.
     */
    private class CreditCardLoader {
        private final String TAG = "PaymentCard-Credit";
        /**
         * Read by position in readCursor. card_num at index 10 is read before cur_date_time at
         * index 5.
         */
        private final String[] columns = {
                "_id",
                "cur_money",
                "money_type",
                "bank_name",
                "card_name",
                "cur_date_time",
                "month",
                "parse_id",
                "begin_show_date_time",
                "end_show_date_time",
                "card_num"

        };

        private PaymentCardProvider owner;

        private long lastQueryTime;
        /**
         * Last query result. onDataLoaded replaces it with each fresh list.
         */
        private ArrayList<CreditBill> cardData = new ArrayList<>();

        /**
         * Both onChange overloads lead to loadData: the two-argument one logs the uri, and
         * ContentObserver's default then calls onChange(boolean).
         */
        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                loadData();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG,"uri:"+uri);
                super.onChange(selfChange, uri);
            }
        };

        /**
         * Registers the observer on the cards worker and starts an immediate load. The owner must
         * be set before that load completes.
         */
        void attach(PaymentCardProvider paymentCardProvider) {
            owner = paymentCardProvider;

            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().registerContentObserver(DbUris.CreditBillUris.uri, true, observer);
                }
            });

            loadData();
        }

        /**
         * Drops the owner and held bills, then unregisters the observer on the cards worker.
         */
        void detach() {
            owner = null;
            if (cardData != null) cardData.clear();
            runAsync(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().unregisterContentObserver(observer);
                }
            });
        }

        /**
         * Queries on io and delivers on the cards scheduler, the same path as the other loaders.
         * The loader is passed through map so the query can call its readCursor.
         */
        private void loadData() {
            lastQueryTime = System.currentTimeMillis();
            Observable.just(this)
                    .map(new Func1<CreditCardLoader, List<CreditBill>>() {
                        @Override
                        public List<CreditBill> call(CreditCardLoader loader) {
                            List<CreditBill> result = null;
                            // The current time is taken when the query runs and bounds both ends
                            // of the display window.
                            String systemTime = String.valueOf(System.currentTimeMillis());

                            // Bound in order as a non-empty bank name, unpaid ("0"), then now
                            // twice for the begin and end bounds.
                            String selection = "bank_name!= ? AND has_repayed=? AND begin_show_date_time"
                                    + "<? AND end_show_date_time>? AND ignore_time=0";
                            // Most recent billing date first. A failure is logged and yields an
                            // empty list.
                            try (Cursor cursor = getContext().getContentResolver().query(DbUris.CreditBillUris.uri, columns, selection, new String[]{"", "0", systemTime, systemTime},
                                    "cur_date_time DESC")) {
                                result = loader.readCursor(cursor);
                            } catch (Exception e) {
                                Log.w(TAG, "", e);
                            }

                            if (result == null) {
                                result = new ArrayList<>();
                            }
                            return result;
                        }
                    })
                    .subscribeOn(WorkerScheduler.io)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<List<CreditBill>>() {
                        @Override
                        public void call(List<CreditBill> data) {
                            onDataLoaded(data);
                        }
                    }, new Action1<Throwable>() {
                        // Errors reaching the subscriber are ignored, since query failures are
                        // already caught inside map.
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }

        /**
         * The cast holds because map always returns an ArrayList.
         */
        private void onDataLoaded(List<CreditBill> data) {
            cardData = (ArrayList<CreditBill>) data;
            Log.d(TAG,"mCardDatas bean:" + cardData);

            // Removes only credit entries (type 3) before appending the fresh ones.
            Iterator<PaymentCardBean>iterator = cards.iterator();
            while (iterator.hasNext()) {
                if (3 == iterator.next().type) {
                    iterator.remove();
                }
            }
            Log.d(TAG, "mAllCardDatas bean0:" + ArrayUtil.joinCollection(cards, null, null, ","));
            // One type 3 entry per bill, carrying the bill in extra along with its display start
            // time and id.
            for (int i =0;i < cardData.size();i++) {
                PaymentCardBean bean = new PaymentCardBean();
                bean.type = 3;
                CreditBill dcard = cardData.get(i);
                bean.extra = dcard;
                bean.showTime = dcard.beginShowDateTime;
                bean.id = dcard.id;
                cards.add(bean);
            }
            Log.d(TAG, "mAllCardDatas bean:" + ArrayUtil.joinCollection(cards, null, null, ","));

            owner.updateCards(cards);
            notifyDataChange();
        }

        /**
         * Every row becomes a bean, because all filtering happens in the SQL selection. A null
         * cursor yields an empty list.
         */
        private List<CreditBill> readCursor(Cursor cursor) {
            
            List<CreditBill> beenList = new ArrayList<>();
            int count = cursor != null? cursor.getCount():0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CreditBill bodCill = new CreditBill();
                beenList.add(bodCill);
                bodCill.id = cursor.getLong(0);
                bodCill.curMoney = cursor.getString(1);
                bodCill.moneyType = cursor.getString(2);
                bodCill.bankName = cursor.getString(3);
                bodCill.cardName = cursor.getString(4);
                bodCill.cardNum = cursor.getString(10);
                bodCill.curDateTime = cursor.getLong(5);
                bodCill.month = cursor.getString(6);
                bodCill.parseId = cursor.getLong(7);
                bodCill.beginShowDateTime = cursor.getLong(8);
                bodCill.endShowDateTime = cursor.getLong(9);
            }
            return beenList;
        }

        /**
         * Reloads when the last credit query was on a different calendar day.
         */
        void refreshIfExpired() {
            if (!DateUtil.isSameDay(new Date(lastQueryTime), new Date(System.currentTimeMillis()))) {
                loadData();
            }
        }
    }

    /**
     * Handles DELETE_ITEM: marks the entry at the given position selected or deselected, then
     * opens the guide dialog for it. Any other action, including the registered
     * PAYMENT_DIALOG_DISMISS, is ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null) return;
            if ("com.meizu.assistant.action.DELETE_ITEM".equals(intent.getAction())){
                // Defaults to -1 when the extra is absent. updateUiAfterClick ignores that, but
                // the dialog is still shown with it.
                int requestCode = intent.getIntExtra("EXTRA_DELETE_ITEM_POSITION", -1);
                boolean selected = intent.getBooleanExtra("selected",false);

                long id = intent.getLongExtra("item_id",-1L);
                int type = intent.getIntExtra("item_type",-1);
                updateUiAfterClick(requestCode,selected);

                // The provider is the dialog's dismiss callback, so closing the dialog calls
                // onDismissed with the same position and clears the selection.
                itemDialog = new PaymentCardUtil(appContext,PaymentCardProvider.this);
                itemDialog.showGuideDialog(requestCode,id,type);
            }
        }

    }
}

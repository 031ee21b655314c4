/*
 * Lists the payment cards passed in a serialized ArrayList of PaymentCardBean under the
 * "EXTRA_DATA" extra. loadPayments reads that list, converts it into list items on
 * WorkerScheduler.io, and hands the result to setItems on the main thread, keeping it in the items
 * field. While the activity is resumed a local broadcast receiver listens for two actions: a data
 * change replaces the stored intent and queues message 1 on RefreshHandler, which reloads from
 * that intent; a dialog-dismiss marks the item at the sent position as disabled and sets the same
 * items again. Pending handler messages are removed in onDestroy.
 */
package com.meizu.assistant.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.PaymentItemHolder;
import com.meizu.assistant.ui.card.PaymentCard;
import com.meizu.assistant.ui.module.card.CardAction;
import com.meizu.assistant.ui.module.card.CreditBill;
import com.meizu.assistant.ui.module.card.PaymentCardBean;
import com.meizu.assistant.ui.module.card.PaymentRecordCard;
import com.meizu.assistant.ui.module.card.TelephoneCardBean;
import com.meizu.assistant.ui.util.ModuleSortUtil;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PaymentListActivity extends CommonListActivity {
    private MzRecyclerView recyclerView;
    /**
     * Holds the last loaded list; dismissItem changes entries in it and sets it again.
     */
    private List<ListItem> items;
    /**
     * Starts as the launch intent and is replaced by each data-change broadcast, so the next
     * reload reads the newest EXTRA_DATA.
     */
    private Intent intent;
    private DataChangeReceiver dataReceiver;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setActionBarTitle(R.string.card_paymentset_more_btn);
        recyclerView= (MzRecyclerView) findViewById(R.id.recycleView);
        setupList(recyclerView);
        ScrollHelper.attachRecyclerPositionVisibility(
                findViewById(R.id.overScrollLayout), recyclerView, findViewById(R.id.top_line), 0,
                -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
        handler=new RefreshHandler(Looper.getMainLooper());
        intent=getIntent();
        loadPayments(intent);

    }

    private void loadPayments(Intent intent) {
        // Observable.just reads the extra on the calling thread; only the conversion in map runs
        // on the io scheduler.
        Observable.just((ArrayList<PaymentCardBean>) intent.getSerializableExtra("EXTRA_DATA"))
                .map(new Func1<ArrayList<PaymentCardBean>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(ArrayList<PaymentCardBean> cardBeans) {
                        return buildItems(cardBeans);
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ListItem>>() {
                    @Override
                    public void call(List<ListItem> pList) {
                        Log.d("PaymentListActivity","PaymentList updateUI");
                        // The loaded list replaces the stored one before it is shown.
                        items=pList;
                        setItems(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On an error the message is logged and the list on screen stays as it
                        // was.
                        Log.w("PaymentListActivity", "", throwable);
                    }
                });
    }

    /**
     * The beans go through ModuleSortUtil.sortModulesByPriority before the loop, which then walks
     * that same list, so the sorted order is the list order. Type 1 builds a telephone fare card,
     * 2 a traffic violation card and 3 a credit bill card, each from its own extra cast to the
     * matching class; other types, and builders that return null, add nothing, so beans of types
     * 1, 4 and 3 give two items.
     */
    private ArrayList<ListItem> buildItems(ArrayList<PaymentCardBean> paymentCardBeens) {
        ArrayList<ListItem> result=new ArrayList<>();
        ModuleSortUtil.sortModulesByPriority(paymentCardBeens);
        for(PaymentCardBean cardBeen:paymentCardBeens){
            CardAction cardAction=null;
            if(cardBeen.type==1) {
                cardAction= PaymentCard.TelephoneFareCard.build(this, (TelephoneCardBean) cardBeen.extra);
            }else if(cardBeen.type==2) {
                cardAction= PaymentCard.TrafficViolationCard.build(this, (PaymentRecordCard) cardBeen.extra);
            }else if(cardBeen.type==3) {
                cardAction= PaymentCard.CreditBillCard.build(this, (CreditBill) cardBeen.extra);
            }
            if(cardAction!=null) {
                result.add(new ListItem(PaymentItemHolder.class, cardAction));
            }
        }
        return result;
    }

    /**
     * LocalBroadcastManager only delivers broadcasts sent inside this process; since registration
     * happens in onResume and removal in onPause, broadcasts sent while paused are not received.
     */
    private void registerDataReceiver() {
        if (dataReceiver == null) {
            dataReceiver = new DataChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.ACTION_PAYMENT_DATA_CHANGE");
            filter.addAction("com.meizu.assistant.action.PAYMENT_DIALOG_DISMISS");
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(dataReceiver, filter);
        }
    }

    private void unregisterDataReceiver() {

        if (dataReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
    }

    /**
     * Runs on the main looper; message 1 reloads the list from the intent field as it is when the
     * message is handled.
     */
    class RefreshHandler extends Handler {
        RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadPayments(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDataReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDataReceiver();
    }

    private void dismissItem(int position) {
        ((CardAction)items.get(position).data).isEnabled=false;
        setItems(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("PaymentListActivity", "onDestroy");
        // Removing all queued messages stops a pending reload from running after destroy.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    private class DataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                case "com.meizu.assistant.ACTION_PAYMENT_DATA_CHANGE":
                    //重新载入数据
                    Log.d("PaymentListActivity", "onReceive intent:" + intent);
                    // Storing the broadcast intent makes the reload read EXTRA_DATA from it
                    // instead of from the launch intent.
                    PaymentListActivity.this.intent=intent;
                    // The reload is queued on RefreshHandler as message 1 instead of being run
                    // inside onReceive.
                    handler.obtainMessage(1).sendToTarget();
                    break;
                case "com.meizu.assistant.action.PAYMENT_DIALOG_DISMISS":
                    // The position defaults to -1 when the extra is missing.
                    final int position=intent.getIntExtra("com.meizu.assistant.action.EXTRA_ITEM_POSITION",-1);
                    dismissItem(position);
                    break;
            }
        }
    }
}

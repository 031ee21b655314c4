/*
 * Handles the express-collect broadcast. On WorkerScheduler.single it reads a tracking number and
 * carrier details from the intent, asks ExpressSetting to query that number, and logs a usage
 * event with the collect source. When no carrier code is supplied, one is derived from the
 * quick-query deep link. An empty tracking number ends the work before any query or event.
 */
package com.meizu.assistant.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;

import rx.Observable;
import rx.functions.Action1;

public class ExpressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Only the collect action is handled; any other action does nothing.
        switch (intent.getAction()) {
            case "com.meizu.assistant.action.COLLECT_EXPRESS":
                Log.d("ExpressReceiver", "onReceive");
                collectExpress(ctx, intent);
                break;
        }
    }

    /**
     * The method returns at once; the intent and context are captured by the callback and read
     * there after onReceive has returned.
     */
    @WorkerThread
    private void collectExpress(final Context ctx, final Intent intent) {


        // The emitted 0 only triggers the callback, and observeOn moves that call onto
        // WorkerScheduler.single, off the broadcast thread.
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                       @Override
                       public void call(Integer msgId) {
                           String expressNo = intent.getStringExtra("assistant.extra.number");
                           if (TextUtils.isEmpty(expressNo)) {
                               return;
                           }
                           String cpName = intent.getStringExtra("assistant.extra.CP_NAME");
                           String cpCode = intent.getStringExtra("assistant.extra.CP_CODE");


                           String collectFrom = intent.getStringExtra("assistant.extra.COLLECT_FROM");
                           String deepLink = intent.getStringExtra("assistant.extra.EXPRESS_QUICK_URL");

                           // A missing carrier code is taken from the deep link through
                           // ExpressSetting.getKd100CpCodeFromDeepLink; cpName is only logged.
                           if (TextUtils.isEmpty(cpCode)) {
                               cpCode = ExpressSetting.getKd100CpCodeFromDeepLink(deepLink);
                           }


                           AssistantLog.debug("ExpressReceiver", "express:" + cpCode + "," + cpName + "from:" + collectFrom + "deepLink:" + deepLink);

                           ExpressSetting.queryKd100ExpressByMailNo(ctx.getApplicationContext(), true, expressNo, cpCode);

                           // The event is recorded after the query call returns, with collectFrom
                           // as the "from" property, even when that value is null.
                           UsageStatics.getInstance().onEventWithProperty("event_express_add", "page_personal_assistant", "from", collectFrom);

                       }
                   }
                        , new Action1<Throwable>() {
                    // Errors from the chain or from the callback above arrive here and are only
                    // logged.
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("ExpressReceiver", "handleExpressCollect:" + throwable);
                    }
                });

    }
}

/*
 * Runs incoming SMS and in-app actions on a background intent service and routes the parse results
 * to handlers for each category. onHandleIntent first filters each intent and initialises the
 * MmsParser SDK. It then dispatches on the action and re-arms a delayed stop message on a
 * main-looper Handler, so the service stops itself 10 seconds after the last intent it handled.
 * The service passes itself to MmsParser as the ParseCallback, and results come back through
 * onMmsResult and onWordsResult. Failed word results are stored through MmsDbHelper. Stored
 * messages are read back and parsed again when the SDK reports it has loaded or been updated.
 */
package com.meizu.assistant.service.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.service.base.CreditBillHandler;
import com.meizu.assistant.service.base.MmsDbHelper;
import com.meizu.assistant.service.base.MmsHotelHandler;
import com.meizu.assistant.service.base.MmsParser;
import com.meizu.assistant.service.base.MmsPhoneFareHandler;
import com.meizu.assistant.service.base.MmsPlaneHandler;
import com.meizu.assistant.service.base.MmsTrafficViolationHandler;
import com.meizu.assistant.service.base.MmsTrainHandler;
import com.meizu.assistant.service.base.ServerExpressHandler;
import com.meizu.assistant.service.module.PlanePushBean;
import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.service.module.SmsParsedWordsResult;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.module.mms.MmsRecord;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.NonStopIntentService;
import com.meizu.assistant.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class MmsService extends NonStopIntentService implements MmsParser.ParseCallback {
    /**
     * Bound to the main looper, not the worker thread, and shared by every onHandleIntent call so
     * each call can cancel and re-post the same stop message.
     */
    private final Handler handler = new MmsHandler(Looper.getMainLooper());

    /**
     * 空闲超时后停止服务
     */
    class MmsHandler extends Handler {
        MmsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only WHAT_STOP_SELF is acted on; a message with any other what value is dropped.
            switch (msg.what) {
                case WHAT_STOP_SELF:
                    // Calls the enclosing service's stopSelf(); the message only gets here if no
                    // later onHandleIntent removed it within the delay.
                    stopSelf();
                    break;
            }
        }
    }

    /**
     * Message code used both to post and to cancel the pending idle stop.
     */
    private static final int WHAT_STOP_SELF = 0x1;

    public MmsService() {
        super("MmsService");
    }

    /**
     * The caller's intent object is modified in place: its target is replaced with this service
     * while its action and extras are kept.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, MmsService.class);
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MmsService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MmsService", "onDestroy()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action must be rejected here because handleIntent switches on the action string,
        // and a String switch on null throws NullPointerException.
        if (intent == null || intent.getAction() == null)
            return;
        Log.d("MmsService", "onHandleIntent : " + intent.getAction());
        // In lite mode, or while CtaUtil.needShowCtaDialog reports true, the intent is dropped
        // before the SDK is initialised and without re-arming the stop timer.
        if(MzFeatures.liteMode){
            return;
        }
        if(CtaUtil.needShowCtaDialog(this)){
            return;
        }
        // Initialised before every dispatch, so each handler below can rely on the parser SDK
        // being set up; the START_MMS_SERVICE case repeats the call and does nothing else.
        MmsParser.initSdk(getApplication());
        handleIntent(intent);
        // Removing and re-posting moves the stop to 10000 ms after this intent finishes; intents
        // finishing at 0 s and 7 s stop the service at 17 s, not 10 s.
        if (handler.hasMessages(WHAT_STOP_SELF)) {
            handler.removeMessages(WHAT_STOP_SELF);
        }
        handler.sendEmptyMessageDelayed(WHAT_STOP_SELF, 10000);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Telephony.Sms.Intents.SMS_RECEIVED_ACTION: {
                handleSmsReceived(intent);
                break;
            }
            // Test entry that takes the body, sender and slot from extras and runs them through
            // the same parse path as a real SMS.
            case "android.provider.Telephony.TEST_SMS_RECEIVED": {
                handleTestSmsReceived(intent);
                break;
            }
            case "com.meizu.assistant.action.XY_SDK_UPDATE": {
                handleXySdkUpdate(intent);
                break;
            }
            case "com.meizu.assistant.action.HOUR_ELAPSED": {
                handleHourElapsed();
                break;
            }
            case "com.meizu.assistant.action.CREDIT_ALREADY_REPAY": {
                handleCreditRepay(intent);
                break;
            }
            case "com.meizu.assistant.action.TRAFFIC_ALREADY_REPAY": {
                handleTrafficRepay(intent);
                break;
            }
            case "com.meizu.assistant.action.TELEPHONY_ALREADY_REPAY": {
                handleTelephonyRepay(intent);
                break;
            }
            case "com.meizu.assistant.action.IGNORE_MMS_RECORD": {
                handleIgnoreRecord(intent);
                break;
            }
            case "com.meizu.assistant.action.ACTION_TEST_EXPRESS_PUSH": {
                handleTestExpressPush(intent);
                break;
            }
            case "com.meizu.assistant.action.ACTION_TEST_PLANE_PUSH": {
                handleTestPlanePush(intent);
                break;
            }
            case "com.meizu.assistant.action.START_MMS_SERVICE": {
                MmsParser.initSdk(getApplication());
                break;
            }
            case "com.meizu.assistant.action.ACTION_SDK_LOAD_COMPLETE":{
                handleSdkLoadComplete();
            }
        }
    }

    private void handleSmsReceived(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.w("MmsService", "handleSmsReceived bundle is null");
            return;
        }
        // Only the presence of extras is checked here; reading the message itself is left to
        // MmsParser.parseIntent. This path passes false, while the loops that re-parse stored
        // records pass true.
        MmsParser.parseIntent(getApplication(), intent, false, this);
    }

    private void handleTestSmsReceived(Intent intent) {
        String body = intent.getStringExtra("mms");
        String phone = intent.getStringExtra("sender");
        // The slot falls back to 0 when the extra is absent.
        int slotId = intent.getIntExtra("slotId", 0);
        Log.w("MmsService", "handleTestSmsReceived sender = " + phone + ", body = " + body + ", slotId = " + slotId);
        MmsParser.parseMessage(getApplication(), phone, body, slotId, false, this);
    }

    private void handleSdkLoadComplete() {
        Log.d("MmsService", "handleSdkLoadComplete");
        // Asks MmsDbHelper.querySms for stored records with a null number list; a null or empty
        // result ends the call without parsing anything.
        List<MmsRecord> mmsRecords = MmsDbHelper.querySms(getApplication(), null, 60000, 10);
        if (mmsRecords == null || mmsRecords.size() == 0) {
            return;
        }
        for (MmsRecord mmsRecord : mmsRecords) {
            int slotId = mmsRecord.getSlotId();
            // Records without a valid SIM slot are parsed as slot 0, the same default the test
            // path uses.
            if (slotId == PhoneUtils.invalidSimSlotIndex) {
                slotId = 0;
            }
            MmsParser.parseMessage(getApplication(), mmsRecord.getPhoneNum(), mmsRecord.getBody(), slotId, true, this);
        }
    }

    private void handleXySdkUpdate(Intent intent) {
        // Same loop as handleSdkLoadComplete, but the query is narrowed by the numbers list from
        // the extra, which may be null, and uses larger query arguments.
        ArrayList<String> numbers = intent.getStringArrayListExtra("assistant_extra.numbers");
        Log.w("MmsService", "handleXySdkUpdate numbers = " + ArrayUtil.joinCollection(numbers, null, null, ","));
        List<MmsRecord> mmsRecords = MmsDbHelper.querySms(getApplication(), numbers, 864000000L, 100);
        if (mmsRecords == null || mmsRecords.size() == 0) {
            return;
        }
        for (MmsRecord mmsRecord : mmsRecords) {
            int slotId = mmsRecord.getSlotId();
            if (slotId == PhoneUtils.invalidSimSlotIndex) {
                slotId = 0;
            }
            MmsParser.parseMessage(getApplication(), mmsRecord.getPhoneNum(), mmsRecord.getBody(), slotId, true, this);
        }
    }

    @Override
    public final void onMmsResult(MmsParsedBasedResult result) {
        Log.w("MmsService", "onSmsParsedResultCard = " + result);
        // Failed card results are ignored entirely, so nothing is deleted or stored for them here.
        if (!result.isSuccess())
            return;
        // The stored copy matching this phone number and body is deleted before the type switch,
        // so it is removed even when the category switch is off or the type matches no case.
        MmsDbHelper.deleteSms(getApplication(), result.getPhoneNum(), result.getBody());
        final FunSwitchSetting funSwitchSetting = SettingManager.getInstance(getApplication())
                .funSwitchSetting;
        // Types 1 to 3 are gated by the ticket switch and go to the plane, train and hotel
        // handlers. Types 4 to 8 are gated by the payment switch: 4 and 5 share CreditBillHandler
        // and 7 and 8 share MmsPhoneFareHandler. Any other type is dropped, and both switches are
        // read again for each result.
        switch (result.getType()) {
            case 1: {
                if (funSwitchSetting.isMyTicketEnabled()) {
                    MmsPlaneHandler.getInstance(getApplication())
                            .handleParsedSms(result);
                }
                break;
            }
            case 2: {
                if (funSwitchSetting.isMyTicketEnabled()) {
                    MmsTrainHandler.getInstance(getApplication()).onMmsParsed(result);
                }
                break;
            }
            case 3: {
                if (funSwitchSetting.isMyTicketEnabled()) {
                    MmsHotelHandler.getInstance(getApplication()).processResult(result);
                }
                break;
            }
            case 4:
            case 5: {
                if (funSwitchSetting.isMyPaymentEnabled()) {
                    CreditBillHandler.getInstance(getApplication()).handleResult(result);
                }
                break;
            }
            case 6: {
                if (funSwitchSetting.isMyPaymentEnabled()) {
                    MmsTrafficViolationHandler.getInstance(getApplication()).handleTrafficViolation(result);
                }
                break;
            }
            case 7:
            case 8: {
                if (funSwitchSetting.isMyPaymentEnabled()) {
                    MmsPhoneFareHandler.getInstance(getApplication()).handleParsedResult(result);
                }
                break;
            }
        }
    }

    @Override
    public final void onWordsResult(SmsParsedWordsResult result) {
        Log.w("MmsService", "onSmsParsedResultWords = " + result);
        // Only a failure not marked as a retry is stored, together with the subscriber id of its
        // slot. A retried message that fails again is not inserted a second time, and successful
        // word results do nothing here.
        if (!result.isSuccess() && !result.isFromRetry()) {
            String subscriberId = PhoneUtils.getSubscriberIdBySlot(getApplication(), result.getSlotId());
            MmsDbHelper.insertSms(getApplication(), result.getPhoneNum(), result.getBody(), subscriberId);
        }
    }

    /**
     * 每隔1个小时刷新一次数据
     */
    private void handleHourElapsed() {
        // Without a network the whole refresh is skipped until the next HOUR_ELAPSED action.
        if (!NetworkUtils.isNetworkAvailable(getApplication())) return;

        // 刷新机票信息
        MmsPlaneHandler.getInstance(getApplication()).refresh();

        // 刷新火车票信息
        MmsTrainHandler.getInstance(getApplication()).refreshAll();

        // 处理未完成的酒店信息
        MmsHotelHandler.getInstance(getApplication()).processPendingHotels();
    }

    private void handleCreditRepay(Intent intent) {
        // A missing _id extra becomes 0 and is still passed on; the three repay handlers all read
        // this same extra key.
        long _id = intent.getLongExtra("assistant_extra._id", 0);
        CreditBillHandler.getInstance(getApplication()).handleAlreadyRepaid(_id);
    }

    private void handleTrafficRepay(Intent intent) {
        long _id = intent.getLongExtra("assistant_extra._id", 0);
        MmsTrafficViolationHandler.getInstance(getApplication()).handleAlreadyRepay(_id);
    }

    private void handleTelephonyRepay(Intent intent) {
        long _id = intent.getLongExtra("assistant_extra._id", 0);
        MmsPhoneFareHandler.getInstance(getApplication()).handleAlreadyRepay(_id);
    }

    private void handleIgnoreRecord(Intent intent) {
        // Both the row id and the table URI come from extras, so markIgnored acts on whichever
        // table the sender names.
        long _id = intent.getLongExtra("assistant_extra._id", 0);
        String uri = intent.getStringExtra("assistant_extra.db_table_uri");
        MmsDbHelper.markIgnored(getApplication(), uri, _id);
    }

    private void handleTestExpressPush(Intent intent) {
        Log.d("MmsService", "handleTestExpressPush");
        String message = intent.getStringExtra("express_push");
        // Test hook that binds the JSON string to the bean and hands it to the same handler
        // MzPushService uses for real express pushes.
        ServerExpressBean expressBean = JSON.parseObject(message, ServerExpressBean.class);
        ServerExpressHandler.getInstance(getApplication()).handleExpressPush(expressBean);
    }

    private void handleTestPlanePush(Intent intent) {
        Log.d("MmsService", "handleTestPlanePush");
        String message = intent.getStringExtra("flight");
        // Same pattern for flight pushes, through the handler MzPushService calls for the flight
        // type.
        PlanePushBean planePushBean = JSON.parseObject(message, PlanePushBean.class);
        MmsPlaneHandler.getInstance(getApplication()).handlePlanePushMessage(planePushBean);
    }
}

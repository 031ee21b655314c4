/*
 * Turns parsed message results about phone fares into rows of the telephony fare table through the
 * content resolver, reached as a process-wide singleton. handleParsedResult picks a path by result
 * type. The recharge path parses a recharge bean, fills defaults, looks up the SIM's IMSI and
 * phone number by slot, hides one matching open record and inserts a new one. The payment path
 * finds the newest open record for the card and flags it as repaid, while handleAlreadyRepay flags
 * a record by id. A row counts as open while has_repayed and ignore_time are both 0.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.module.mms.MmsPhonePaymentBean;
import com.meizu.assistant.service.module.mms.MmsPhoneRechargeBean;
import com.meizu.assistant.service.module.mms.MmsPhonePaymentResult;
import com.meizu.assistant.service.module.mms.MmsPhoneRecharge;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;

import java.util.UUID;

public final class MmsPhoneFareHandler {
    /**
     * Used for its content resolver and for the slot lookups in PhoneUtils.
     */
    private final Application application;

    private static MmsPhoneFareHandler instance;

    /**
     * Lazily creates the one instance under the class lock; the argument is read only on the first
     * call, and later calls return the existing instance whatever they pass.
     */
    public static synchronized MmsPhoneFareHandler getInstance(Application application) {
        if(instance == null) {
            instance = new MmsPhoneFareHandler(application);
        }
        return instance;
    }

    private MmsPhoneFareHandler(Application application) {
        this.application = application;
    }

    /**
     * Type 7 takes the recharge path and type 8 the payment path; any other type is only logged.
     * Both paths query and write the provider synchronously, hence the worker-thread annotation.
     */
    @WorkerThread
    public void handleParsedResult(MmsParsedBasedResult result) {
        Log.d("MmsPhoneFareHandler", "handleParsedSms:" + result.getType());
        if(result.getType() == 7) {
            handleRecharge(result);
        } else if(result.getType() == 8) {
            handlePayment(result);
        }
    }

    /**
     * Returns without writing when parsing yields nothing or no recharge bean; otherwise stamps
     * the result's slot on the bean, which insertRechargeRecord needs to find the IMSI and phone
     * number.
     */
    private void handleRecharge(MmsParsedBasedResult result) {
        MmsPhoneRecharge phoneRecharge = MmsPhoneRecharge.parse(result);
        if(phoneRecharge == null || phoneRecharge.getRecharge() == null) {
            return;
        }
        MmsPhoneRechargeBean recharge = phoneRecharge.getRecharge();
        recharge.slotId = result.getSlotId();
        insertRechargeRecord(recharge, result);
    }

    private void handlePayment(MmsParsedBasedResult result) {
        MmsPhonePaymentResult paymentResult = MmsPhonePaymentResult.parsePhonePayment(result);
        if(paymentResult == null || paymentResult.getPhonePaymentBean() == null) {
            return;
        }
        MmsPhonePaymentBean bean = paymentResult.getPhonePaymentBean();
        bean.slotId = result.getSlotId();
        // The IMSI must be on the bean before updatePhonePaymentState runs, because that lookup
        // matches open records by card_imsi alone.
        bean.cardImsi = PhoneUtils.getSubscriberIdBySlot(application, bean.slotId);
        updatePhonePaymentState(bean);
    }

    /**
     * Sorting by _id DESC and reading only the first row picks the newest open record for the
     * card, which is then marked repaid with a fresh modify_time.
     */
    private void updatePhonePaymentState(MmsPhonePaymentBean bean) {
        Log.d("MmsPhoneFareHandler", "updatePhonePaymentState:" + bean);
        long existingId = 0; //已存在的手机话费查询记录
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(DbUris.TelephonyFareUris.uri, new String[]{
                    "_id"
            }, "has_repayed = 0 AND card_imsi = ? AND ignore_time = 0", new String[]{
                    String.valueOf(bean.cardImsi)
            }, "_id DESC");
            if(cursor != null && cursor.moveToFirst()) {
                existingId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsPhoneFareHandler", "", e);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // Zero means no open record matched or the query threw; either way nothing is updated.
        if(existingId == 0L) {
            return;
        }
        //如果存在就认为是已经充值了
        //修改更新时间, 是否充值的状态
        ContentValues values = new ContentValues();
        values.put("has_repayed", 1);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.TelephonyFareUris.uri,
                values,
                "_id=?",
                new String[]{
                        String.valueOf(existingId)
                });
    }

    /**
     * Sets has_repayed to 1 on the given _id without first checking that the row exists or is
     * still open.
     */
    @WorkerThread
    public void handleAlreadyRepay(long id) {
        Log.d("MmsPhoneFareHandler", "handleAlreadyRepay id = "+id);
        //手工已经充值
        ContentValues values = new ContentValues();
        values.put("has_repayed", 1);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.TelephonyFareUris.uri, values,
                "_id=?", new String[]{
                        String.valueOf(id)
                });
    }

    /**
     * Returns the new row id parsed from the last segment of the inserted Uri, or 0 when the bean
     * is null, the slot has no IMSI, or the insert throws or returns an unparsable Uri. The IMSI
     * is required because payment messages later find this row by card_imsi.
     */
    private long insertRechargeRecord(MmsPhoneRechargeBean recharge, MmsParsedBasedResult result) {
        if(recharge == null) {
            return 0;
        }
        //余额等default值为空字符串
        normalizeRechargeBean(recharge);
        //开始显示时间当前时间
        long beginShowTime = System.currentTimeMillis();
        //停机时间
        long stopPhoneLongTime = toStopPhoneTime(recharge);
        //card_imsi
        String cardImsi = PhoneUtils.getSubscriberIdBySlot(application, recharge.slotId);
        if(TextUtils.isEmpty(cardImsi)) {
            Log.w("MmsPhoneFareHandler", "imsi is null, do not insert");
            return 0;
        }
        // available_money falls back to my_bl when my_available_bl is empty; normalizeRechargeBean
        // has made both non-null, so my_available_bl "" with my_bl "30" stores "30". The capacity
        // of 15 is only an initial size hint.
        ContentValues values = new ContentValues(15);
        values.put("slotId", recharge.slotId);
        //my_available_bl, 可用余额
        values.put("available_money", TextUtils.isEmpty(recharge.my_available_bl)
                ? recharge.my_bl : recharge.my_available_bl);
        //欠费金额, 欠款
        values.put("arrears_money", TextUtils.isEmpty(recharge.my_arrears)
                ? "" : recharge.my_arrears);
        //单位
        values.put("unit", recharge.my_unit);
        //运营商
        values.put("operator", recharge.title_name);
        //停机时间
        values.put("stop_phone_time", stopPhoneLongTime);
        //是否已经充值
        values.put("has_repayed", 0);
        //是否已经忽略, 忽略时间
        values.put("ignore_time", 0);
        //开始显示时间
        values.put("begin_show_date_time", beginShowTime);
        //截止显示时间
        values.put("end_show_date_time",
                MmsDbHelper.computeEndShowTime(beginShowTime, stopPhoneLongTime, 3, 0));
        //电话号码
        String phoneNumber = PhoneUtils.getPhoneNumber(application, recharge.slotId);
        // Unlike the IMSI, the phone number is not checked for emptiness before it is stored.
        values.put("phone_number", phoneNumber);
        //card_imsi
        values.put("card_imsi", cardImsi);
        //修改时间
        values.put("modify_time", System.currentTimeMillis());
        //uuid
        values.put("uuid", UUID.randomUUID().toString());
        //写入解析结果相关字段
        MmsDbHelper.putResultValues(values, result);

        // Matches an open record for this IMSI or, where card_imsi is empty, one on the same slot.
        // With no sort order only the first returned row is taken, so at most one older record is
        // hidden per insert.
        long existingId = 0; //已存在的手机话费查询记录
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(DbUris.TelephonyFareUris.uri, new String[]{
                    "_id"
            }, "(card_imsi =? or ( card_imsi =? and slotId =?)) and has_repayed = 0 and ignore_time = 0", new String[]{
                    cardImsi, "", String.valueOf(recharge.slotId)
            }, null);
            if(cursor != null && cursor.moveToFirst()) {
                existingId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsPhoneFareHandler", "", e);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // Setting ignore_time on the older record takes it out of both open-record queries, which
        // require ignore_time = 0.
        if(existingId != 0L) {
            //插入前将原来的忽略
            markIgnored(existingId);
        }
        // Insert failures and unparsable Uris are logged and leave id at 0 for the caller.
        long id = 0L;
        try {
            Uri uri = application.getContentResolver().insert(DbUris.TelephonyFareUris.uri, values);
            if(uri != null) {
                try {
                    id = Long.parseLong(uri.getLastPathSegment());
                }catch (Exception e) {
                    Log.w("MmsPhoneFareHandler", "", e);
                }
            }
        }catch (Exception e) {
            Log.w("MmsPhoneFareHandler", "", e);
        }
        return id;
    }

    /**
     * ignore_time is set to 1, and any non-zero value excludes the row from the open-record
     * queries.
     */
    @WorkerThread
    private void markIgnored(long existingId) {
        Log.d("MmsPhoneFareHandler", "handleMmsIgnored id = "+existingId);
        ContentValues values = new ContentValues();
        values.put("ignore_time", 1);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.TelephonyFareUris.uri, values,
                "_id =? ", new String[]{String.valueOf(existingId)});
    }

    /**
     * Null or empty text fields become "", so none of them reaches ContentValues as null.
     */
    private static void normalizeRechargeBean(MmsPhoneRechargeBean recharge) {
        recharge.my_arrears = TextUtils.isEmpty(recharge.my_arrears) ? "" : recharge.my_arrears;
        recharge.my_available_bl = TextUtils.isEmpty(recharge.my_available_bl)
                ? "" : recharge.my_available_bl;
        recharge.my_bl = TextUtils.isEmpty(recharge.my_bl)
                ? "" : recharge.my_bl;
        recharge.my_unit = TextUtils.isEmpty(recharge.my_unit)
                ? "" : recharge.my_unit;
        recharge.title_name = TextUtils.isEmpty(recharge.title_name)
                ? "" : recharge.title_name;
    }

    /**
     * A d_t_sp of 0 means no stop time and yields 0; any other value goes through
     * DateUtil.endOfDay, and the result feeds both stop_phone_time and computeEndShowTime.
     */
    private static long toStopPhoneTime(MmsPhoneRechargeBean recharge) {
        long dLongFormat = recharge.d_t_sp;
        long time = 0;
        if(dLongFormat != 0) {
            time = DateUtil.endOfDay(dLongFormat);
        }
        return time;
    }
}

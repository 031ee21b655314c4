/*
 * Stores parsed traffic violation results as rows of the traffic violation table through the
 * content resolver, reached as a process-wide singleton. handleTrafficViolation parses the result
 * and passes the violation bean to insertViolationRecord. That method normalizes the bean's text
 * fields and builds the row, but inserts it only when no row has the same car_num, detail and
 * happened_date_time. handleAlreadyRepay flags a stored row by id.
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
import com.meizu.assistant.service.module.mms.MmsTrafficViolation;
import com.meizu.assistant.service.module.mms.MmsTrafficViolationBean;

import java.util.UUID;

public final class MmsTrafficViolationHandler {

    private static MmsTrafficViolationHandler instance;
    /**
     * Used only for its content resolver.
     */
    private final Application application;

    /**
     * Lazily creates the one instance under the class lock; the argument is read only on the first
     * call, and later calls return the existing instance whatever they pass.
     */
    public static synchronized MmsTrafficViolationHandler getInstance(Application application) {
        if(instance == null) {
            instance = new MmsTrafficViolationHandler(application);
        }
        return instance;
    }

    private MmsTrafficViolationHandler(Application application) {
        this.application = application;
    }

    /**
     * Nothing is written when parsing gives no result or no violation bean, and the id returned by
     * insertViolationRecord is discarded.
     */
    @WorkerThread
    //保存交通违章数据库记录
    public void handleTrafficViolation(MmsParsedBasedResult  parsedBasedResult) {
        MmsTrafficViolation trafficViolation = MmsTrafficViolation.parse(parsedBasedResult);
        if(trafficViolation == null || trafficViolation.getTrafficViolation() == null) {
            return;
        }
        insertViolationRecord(
                trafficViolation.getTrafficViolation(),
                parsedBasedResult
        );
    }

    /**
     * Sets has_repayed to 1 and refreshes modify_time on the given _id, with no check that the row
     * exists.
     */
    @WorkerThread
    public void handleAlreadyRepay(long id) {
        Log.d("MmsTrafficViolation", "handleAlreadyRepay id = "+id);
        //手工已经处理
        ContentValues values = new ContentValues();
        values.put("has_repayed", 1);
        values.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.TrafficViolationUris.uri, values,
                "_id=?", new String[]{
                        String.valueOf(id)
                });
    }

    /**
     * Returns the new row's id, the id of an existing duplicate, or 0 when the bean is null or the
     * insert gives no Uri or an unparsable one. Normalizing first makes num_car and detail_break
     * non-null strings, as the duplicate query binds them as selection arguments.
     */
    private long insertViolationRecord(MmsTrafficViolationBean trafficViolationBean,
                                      MmsParsedBasedResult result
    ) {
        if(trafficViolationBean == null) {
            return 0;
        }
        normalizeViolationBean(trafficViolationBean);
        //违法时间
        long focusTime = trafficViolationBean.d_t_violate;

        // The same current time is passed to computeEndShowTime as both time arguments, together
        // with 15 and 15.
        long beginShowTime = System.currentTimeMillis();
        // The capacity of 20 is only an initial size hint.
        ContentValues values = new ContentValues(20);
        //违法详情
        values.put("detail", trafficViolationBean.detail_break);
        //car_type
        values.put("car_type", trafficViolationBean.type_car);
        //日期
        values.put("happened_date", trafficViolationBean.d_violate);
        //时间
        values.put("happend_time", trafficViolationBean.t_violate);
        //通过渠道
        values.put("channel_name", trafficViolationBean.na_channel);
        //车牌号
        values.put("car_num", trafficViolationBean.num_car);
        //当地处理金额
        values.put("my_fine", trafficViolationBean.my_fine);
        //违法发生时间
        values.put("happened_date_time", focusTime);
        //开始显示时间
        values.put("begin_show_date_time", beginShowTime);
        //截止显示时间
        values.put("end_show_date_time",
                MmsDbHelper.computeEndShowTime(beginShowTime, beginShowTime, 15, 15));
        //uuid
        values.put("uuid", UUID.randomUUID().toString());
        //修改时间
        values.put("modify_time", System.currentTimeMillis());
        //写入解析结果相关字段
        MmsDbHelper.putResultValues(values, result);

        // A row is a duplicate when car_num, detail and happened_date_time all match; d_t_violate
        // is bound as decimal text, so 1500000000000 becomes "1500000000000". A query exception is
        // logged and leaves existingId at 0, so the row is then inserted.
        long existingId = 0; //已存在的交通罚款
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(DbUris.TrafficViolationUris.uri,
                    new String[]{
                            "_id"
                    },
                    "car_num =? and detail =? and happened_date_time =?",
                    new String[]{
                            trafficViolationBean.num_car, trafficViolationBean.detail_break,
                            String.valueOf(trafficViolationBean.d_t_violate)
                    },
                    null);
            if(cursor != null && cursor.moveToFirst()) {
                existingId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsTrafficViolation", "", e);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        //如果查询不到就插入新数据
        long id = 0;
        // A duplicate is not updated: the existing row keeps its fields and has_repayed state, and
        // only its id is returned.
        if(existingId == 0) {
            Uri uri = application.getContentResolver().insert(DbUris.TrafficViolationUris.uri, values);
            if(uri != null) {
                try {
                    id = Long.parseLong(uri.getLastPathSegment());
                }catch (Exception e) {
                    Log.w("MmsTrafficViolation", "", e);
                }
            }
        }else {
            id = existingId;
        }
        return id;
    }

    /**
     * Replaces null or empty text fields with "", so the stored row and the duplicate query never
     * see null for them.
     */
    private void normalizeViolationBean(MmsTrafficViolationBean trafficViolationBean) {
        trafficViolationBean.type_car = TextUtils.isEmpty(trafficViolationBean.type_car)
                ? "" : trafficViolationBean.type_car;
        trafficViolationBean.d_violate = TextUtils.isEmpty(trafficViolationBean.d_violate)
                ? "" : trafficViolationBean.d_violate;
        trafficViolationBean.t_violate = TextUtils.isEmpty(trafficViolationBean.t_violate)
                ? "" : trafficViolationBean.t_violate;
        trafficViolationBean.num_car = TextUtils.isEmpty(trafficViolationBean.num_car)
                ? "" : trafficViolationBean.num_car;
        trafficViolationBean.detail_break = TextUtils.isEmpty(trafficViolationBean.detail_break)
                ? "" : trafficViolationBean.detail_break;
        trafficViolationBean.na_channel = TextUtils.isEmpty(trafficViolationBean.na_channel)
                ? "" : trafficViolationBean.na_channel;
        trafficViolationBean.my_fine = TextUtils.isEmpty(trafficViolationBean.my_fine)
                ? "" : trafficViolationBean.my_fine;
    }
}

/*
 * Stores parcel-tracking records that come from a push, a full server result or a "KD-100" lookup
 * in the ServerExpressUris content provider, where mailNo and cpCode identify a row. Invalid beans
 * are dropped. For push and full results, beans are also dropped when ExpressBindPhoneManager
 * reports their subscriber phone. saveOrUpdateExpress inserts new rows, updates a row when the
 * incoming modified time is not older, and applies precedence rules between "KD-100" and "CNGG"
 * sources. One instance holds the Application, and its public methods do provider I/O on worker
 * threads.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.service.module.ServerExpressResult;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.ContentValuesSelection;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.FlymeAccountManager;

import java.util.Arrays;

public final class ServerExpressHandler {

    private static final String TAG = "ServerExpressHandler";

    private final Application application;

    /**
     * Only the Application passed to getInstance is kept in the static instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static ServerExpressHandler instance;

    /**
     * Synchronized, so concurrent first calls create one instance; the argument of later calls is
     * ignored.
     */
    public static synchronized ServerExpressHandler getInstance(Application application) {
        if (instance == null) {
            instance = new ServerExpressHandler(application);
        }
        return instance;
    }

    private ServerExpressHandler(Application application) {
        this.application = application;
    }

    @WorkerThread
    public void handleExpressPush(ServerExpressBean serverExpressBean) {
        AssistantLog.debug(TAG, "handleExpressPushMessage serverExpressBean = " + serverExpressBean);

        if (isInvalidBean(serverExpressBean)) {
            Log.w(TAG, "handleExpressPushMessage bean is invalid.");
            return;
        }

        // isBlocked is reached only for valid beans, and it calls unBindPhoneIfNeeded, whose
        // result decides whether the bean is dropped.
        if (isBlocked(application, serverExpressBean)) {
            return;
        }

        saveOrUpdateExpress(application, serverExpressBean);
    }

    @WorkerThread
    public void saveAllExpress(ServerExpressResult data) {
        // Needs a positive time, which is stored as the last query time before any bean is
        // handled, even when parcelData is empty or every bean is skipped.
        if (data == null || data.time <= 0) {
            Log.w(TAG, "saveAllTransportExpress data = " + data);
            return;
        }
        ExpressSetting.setLastQueryImeiExpressTime(application, data.time);
        if (data.parcelData != null && data.parcelData.size() > 0) {
            for (ServerExpressBean expressBean : data.parcelData) {
                if (isInvalidBean(expressBean) || isBlocked(application, expressBean)) {
                    continue;
                }
                saveOrUpdateExpress(application, expressBean);
            }
        }
    }

    @WorkerThread
    public void saveKd100Express(ServerExpressBean expressBean) {
        Log.d(TAG, "saveOrUpdateKD100Express");
        if (isInvalidBean(expressBean)) {
            Log.w(TAG, "saveOrUpdateKD100Express bean is invalid.");
            return;
        }
        saveOrUpdateExpress(application, expressBean);
    }

    /**
     * "MZ-SHOP" beans need a non-zero flymeId, an order number, and a current account name equal
     * to the flymeId as text, e.g. flymeId 123 only when the name is "123". Other sources need
     * mailNo and cpCode, plus subPhone unless fromCp is "KD-100". A null bean or empty fromCp is
     * invalid.
     */
    private boolean isInvalidBean(final ServerExpressBean expressBean) {
        if (expressBean == null || TextUtils.isEmpty(expressBean.fromCp)) {
            return true;
        }

        if ("MZ-SHOP".equals(expressBean.fromCp)) {
            if (expressBean.flymeId == 0
                    || TextUtils.isEmpty(expressBean.meizuOrderNo)) {
                return true;
            }

            String flymeAccountName = FlymeAccountManager.getAccountName(application);
            if (TextUtils.isEmpty(flymeAccountName)
                    || !TextUtils.equals(String.valueOf(expressBean.flymeId), flymeAccountName)) {
                return true;
            }

        } else {
            return TextUtils.isEmpty(expressBean.mailNo)
                    || TextUtils.isEmpty(expressBean.cpCode)
                    || (TextUtils.isEmpty(expressBean.subPhone)
                    && !"KD-100".equals(expressBean.fromCp));
        }

        return false;
    }

    @WorkerThread
    private boolean isBlocked(Context context, ServerExpressBean expressBean) {
        return expressBean != null
                && !TextUtils.isEmpty(expressBean.subPhone)
                && ExpressBindPhoneManager.getInstance(context)
                .unBindPhoneIfNeeded(expressBean.subPhone);
    }

    @WorkerThread
    private void saveOrUpdateExpress(Context context, ServerExpressBean serverExpressBean) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    "logisticsGmtModified",
                    "fromCp",
                    "isDeleted",
                    "subPhone"
            };
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = DbUris.ServerExpressUris.uri;
            String selection = "mailNo=? AND cpCode=?";
            String[] selectionArgs = {serverExpressBean.mailNo, serverExpressBean.cpCode};
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // A null cursor counts as zero rows, so the bean is inserted.
            int count = cursor != null ? cursor.getCount() : 0;
            Log.d(TAG, "saveOrUpdateExpressData, count : " + count + " cursor : " + cursor);
            // With 0 matching rows the bean is inserted, with 1 it may update that row, and with
            // more all matching rows are deleted and the call repeats, which then finds 0 and
            // inserts.
            if (count == 0) {
                insertExpress(context, serverExpressBean);
            } else if (count == 1) {
                //update data
                cursor.moveToFirst();
                String timeModify = cursor.getString(cursor.getColumnIndex("logisticsGmtModified"));
                long oldModify = DateUtil.parseDateTime(timeModify);
                long newModify = DateUtil.parseDateTime(serverExpressBean.logisticsGmtModified);
                // An equal modified time still updates; only data older than the stored row is
                // ignored.
                if (newModify >= oldModify) {
                    String cpType = cursor.getString(cursor.getColumnIndex("fromCp"));
                    // A stored "KD-100" row is not overwritten by "CNGG" data.
                    if ("KD-100".equals(cpType)
                            && "CNGG".equals(serverExpressBean.fromCp)) {
                        Log.d(TAG, "do not update cngg");
                        return;
                    }
                    String deleted = cursor.getString(cursor.getColumnIndex("isDeleted"));
                    String oldPhone = cursor.getString(cursor.getColumnIndex("subPhone"));
                    // The show flag is set for incoming "KD-100" data, or for a stored "KD-100"
                    // row marked deleted with "1"; toContentValues then writes isDeleted 0.
                    if ("KD-100".equals(serverExpressBean.fromCp)
                            || (TextUtils.equals("1", deleted) && "KD-100".equals(cpType))) {
                        AssistantLog.debug(TAG,"force set kd100 show");
                        serverExpressBean.isKD100NeedShow = true;
                    }
                    // A stored "CNGG" row updated from "KD-100" keeps its "CNGG" source and its
                    // stored subPhone.
                    if ("CNGG".equals(cpType)
                            && "KD-100".equals(serverExpressBean.fromCp)) {
                        serverExpressBean.fromCp = "CNGG";
                        //update oldPhone
                        serverExpressBean.subPhone = oldPhone;
                    }
                    updateExpress(context, serverExpressBean);
                }
            } else {
                deleteExpress(context, serverExpressBean);
                saveOrUpdateExpress(context, serverExpressBean);
            }
        } catch (Exception e) {
            // Any exception is logged and not rethrown; finally closes the cursor on every path,
            // including the early return for "CNGG".
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deleteExpress(Context context, ServerExpressBean serverExpressBean) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DbUris.ServerExpressUris.uri;
        String selection = "mailNo=? AND cpCode=?";
        String[] selectionArgs = {serverExpressBean.mailNo, serverExpressBean.cpCode};
        // Removes every row with this mailNo and cpCode pair.
        contentResolver.delete(uri, selection, selectionArgs);
    }

    private void insertExpress(Context context, ServerExpressBean serverExpressBean) {
        ContentValues values = toContentValues(serverExpressBean);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(DbUris.ServerExpressUris.uri, values);
    }

    private void updateExpress(Context context, ServerExpressBean serverExpressBean) {
        ContentValues contentValues = toContentValues(serverExpressBean);
        Object[] res = ContentValuesSelection.buildSelectionExcluding(contentValues,
                "mailNo=? AND cpCode=?",
                new String[]{serverExpressBean.mailNo, serverExpressBean.cpCode}, null);
        ContentResolver contentResolver = context.getContentResolver();
        // The helper's result is used as the selection string at index 0 and its arguments at
        // index 1.
        int count = contentResolver.update(DbUris.ServerExpressUris.uri, contentValues,
                ((String) res[0]),
                (String[]) res[1]);
        AssistantLog.debug(TAG, "count = " + count + "\nselection : " + res[0] + "\nargs : " + Arrays.toString((String[]) res[1]));
    }

    @NonNull
    private ContentValues toContentValues(ServerExpressBean serverExpressBean) {
        // canShow is always 1. isDeleted is written only when the show flag is set, so otherwise
        // an update leaves the stored value and an insert omits the column. sender and cpIcon go
        // to data1 and data2.
        ContentValues values = new ContentValues(30);
        values.put("subPhone", serverExpressBean.subPhone);
        values.put("senderPhone", serverExpressBean.senderPhone);
        values.put("officialPhone", serverExpressBean.officialPhone);
        values.put("mailNo", serverExpressBean.mailNo);
        values.put("cpCode", serverExpressBean.cpCode);
        values.put("cpName", serverExpressBean.cpName);
        values.put("logsiticsStatus", serverExpressBean.logisticsStatus);
        values.put("logisticsStatusDesc", serverExpressBean.logisticsStatusDesc);
        values.put("lastLogisticDetail", serverExpressBean.lastLogisticDetail);
        values.put("logisticsGmtModified", serverExpressBean.logisticsGmtModified);
        values.put("canShow", 1);
        values.put("meizuOrderNo", serverExpressBean.meizuOrderNo);
        values.put("flymeId", serverExpressBean.flymeId);
        values.put("moreInfoUrl", serverExpressBean.moreInfoUrl);
        values.put("fromCp", serverExpressBean.fromCp);
        values.put("data1", serverExpressBean.sender);
        values.put("data2", serverExpressBean.cpIcon);
        if (serverExpressBean.isKD100NeedShow) {
            Log.d(TAG, "set deleted 0");
            values.put("isDeleted", 0);
        }
        return values;
    }
}

/*
 * Keeps express-delivery settings in two stores: the default shared preferences hold flags,
 * timestamps, the local bound-phone set and JSON-serialized recognition data, and a content
 * provider holds bound-phone rows and saved express records. Binding adds each phone to the local
 * preference set first, then inserts a provider row only if none exists for that phone. Unbinding
 * removes the phone from both stores. Remote KD100 lookups go through RequestManager2; results are
 * saved through ServerExpressHandler, or matching records are flagged deleted on one error status.
 * The card-order settings supply the auto-bind switch and count, and every member is static and
 * takes the Context to use.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.base.ServerExpressHandler;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.AutoRecognizeInfo;
import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExpressSetting {

    /**
     * Every preference key in this class lives in the default shared preferences file for the
     * given context.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Inserts one provider row per comma-separated number, each with the given bind time and a
     * fresh random UUID. Returns true when the Uri from the most recent insert that did not throw
     * is non-null; a throwing insert is only logged, so an earlier success still counts. Null or
     * empty input returns false without touching the provider.
     */
    private static boolean insertBoundPhones(final Context context, String phone, String bindTime) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // For example "111,222" produces two rows with the same bind time and different UUIDs.
        String[] phones = phone.split(",");
        Uri result = null;
        for (String phoneNumber : phones) {
            ContentValues cv = new ContentValues(3);
            cv.put("phone", phoneNumber);
            cv.put("bind_time", bindTime);
            cv.put("uuid", UUID.randomUUID().toString());

            try {
                result = context.getContentResolver()
                        .insert(DbUris.ExpressPhoneUris.uri, cv);
            } catch (Exception e) {
                Log.w("ExpressSetting", "insertPhoneRecord exception:" + e.getMessage());
            }
        }
        return result != null ? true : false;
    }

    /**
     * Synchronized on the class, so the isPhoneBound check and the insert for a number cannot
     * interleave with another bindPhone call in this process; otherwise two callers could both see
     * the number as unbound and both insert it. The input may hold several numbers joined by
     * commas.
     */
    public static synchronized void bindPhone(final Context context, String phone, String bindTime) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        for (String phoneNumber : phone.split(",")) {
            // The local set is updated for every number, even one the provider already has, so a
            // repeated bind still restores it locally.
            updateLocalBoundPhone(context, phoneNumber, true);

            // Skipping numbers the provider already has means binding "111" twice through this
            // path leaves a single row.
            if (!isPhoneBound(context, phoneNumber)) {
                insertBoundPhones(context, phoneNumber, bindTime);
            }
        }
    }

    /**
     * A null list is ignored. Each element goes through the synchronized bindPhone, so an element
     * may itself be comma-joined, but the list as a whole is not bound in one locked step.
     */
    public static void bindPhones(final Context context, List<String> phones, String bindTime) {
        if (phones != null) {
            for (String phone: phones) {
                bindPhone(context, phone, bindTime);
            }
        }
    }

    /**
     * Removes the number from the local set first, then deletes every provider row whose phone
     * equals it exactly. Returns false only when something in the try block throws; a delete that
     * matches no rows returns 0 and still gives true.
     */
    public static boolean unbindPhone(Context context, String phone) {
        int result = -1;
        try {
            updateLocalBoundPhone(context, phone, false);
            result = context.getContentResolver().delete(DbUris.ExpressPhoneUris.uri, " phone = ? ",
                    new String[]{phone});
        } catch (Exception e) {
            Log.w("ExpressSetting", "deletePhoneRecord exception:" + e.getMessage());
        }
        return result == -1 ? false : true;
    }

    /**
     * Read-modify-write of the stored set. The set is copied first because a set returned by
     * getStringSet must not be modified in place. Adding a number already present, or removing one
     * that is absent, leaves the contents unchanged but still writes them.
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void updateLocalBoundPhone(Context context, String phone, boolean insert) {
        SharedPreferences preferences = getPreferences(context);
        Set<String> localPhones = new HashSet<>(preferences.getStringSet("bound_phones_in_local", new HashSet<>()));
        if (insert) {
            localPhones.add(phone);
        } else {
            localPhones.remove(phone);
        }
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putStringSet("bound_phones_in_local", localPhones));
    }

    /**
     * Returns the set straight from SharedPreferences, so callers must not modify it; if nothing
     * was stored, it returns a new empty set.
     */
    public static Set<String> getLocalBoundPhones(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getStringSet("bound_phones_in_local", new HashSet<>());
    }

    /**
     * True when the provider holds at least one bound-phone row; only _id is projected because
     * just the count matters. A null cursor or any exception gives false, and the cursor is closed
     * on every path.
     */
    public static boolean hasAnyPhoneBound(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbUris.ExpressPhoneUris.uri,
                    new String[]{"_id"},
                    null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.w("ExpressSetting", "hasPhoneBinded exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Exact-match lookup on the phone column, with the same null, exception and close handling as
     * hasAnyPhoneBound; bindPhone relies on it to avoid duplicate inserts.
     */
    public static boolean isPhoneBound(Context context, String phone) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbUris.ExpressPhoneUris.uri,
                    new String[]{"_id"},
                    " phone = ? ",
                    new String[]{phone},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.w("ExpressSetting", "isPhoneBind exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Defaults to true, so the guide is shown until false is written through
     * setShouldShowPhoneBoundGuide.
     */
    public static boolean shouldShowPhoneBoundGuide(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("key_should_show_phone_bound_guide", true);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setShouldShowPhoneBoundGuide(Context context, boolean show) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putBoolean("key_should_show_phone_bound_guide", show));
    }

    /**
     * Stores a plain flag under key_has_phone_bound, separate from the provider rows that
     * hasAnyPhoneBound counts; nothing in this class keeps the two in step.
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void setHasPhoneBound(Context context, boolean show) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putBoolean("key_has_phone_bound", show));
    }

    public static boolean hasPhoneBound(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("key_has_phone_bound", false);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * the intent; the intent carries no extras.
     */
    public static void notifyExpressBoundToServer(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.EXPRESS_BOUND_TO_SERVER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setLastQueryImeiExpressTime(Context context, long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putLong("last_query_imei_express_time", time));
    }

    /**
     * Each query-time getter returns 0 when its matching setter has never run.
     */
    public static long getLastQueryImeiExpressTime(Context context) {
        return getPreferences(context).getLong("last_query_imei_express_time", 0);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setLastNativeQueryImeiExpressTime(Context context, long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putLong("last_native_query_imei_express_time", time));
    }

    public static long getLastNativeQueryImeiExpressTime(Context context) {
        return getPreferences(context).getLong("last_native_query_imei_express_time", 0);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setLastNativeQueryKd100ExpressTime(Context context, long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putLong("last_native_query_kd100_express_time", time));
    }

    public static long getLastNativeQueryKd100ExpressTime(Context context) {
        return getPreferences(context).getLong("last_native_query_kd100_express_time", 0);
    }

    public static boolean hasAlreadyQueryImeiExpress(Context context) {
        return getPreferences(context).getBoolean("has_already_query_imei_express", false);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void setHasAlreadyQueryImeiExpress(Context context, boolean hasAlreadyQuery) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putBoolean("has_already_query_imei_express", hasAlreadyQuery));
    }

    /**
     * 保存用户设置的快递备注，并替换数据库中相应的该运单的备注
     */
    public static void saveExpressRemark(final Context context, final String expressRemark, final long id) {
        // Runs the update on the RxJava io scheduler so the caller is not blocked; the emitted
        // empty string only triggers the work and is ignored. There is no completion callback, and
        // a failed update is only logged.
        Observable.just("").observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                ContentValues values = new ContentValues(1);
                // A null remark is stored as null, which clears the column for that row.
                values.put("remark", expressRemark);
                try {
                    String[] selectionArgs = new String[]{String.valueOf(id)};
                    // Matches the row by _id; an id with no matching row updates nothing.
                    context.getContentResolver().update(DbUris.ServerExpressUris.uri, values,
                            "_id =? ", selectionArgs);
                } catch (Exception e) {
                    Log.w("ExpressSetting", "saveExpressRemark:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 查询kd100的快递信息
     */
    public static void queryKd100ExpressByMailNo(final Context context, final boolean needShow,
                                                 final String mailNo, String cpCode) {
        String deviceID = PhoneUtils.getDeviceId(context);
        AssistantLog.debug("ExpressSetting", "queryKd100ExpressByMailNo mailNo:"+mailNo+",cpCode:"+cpCode);
        // Passes WorkerScheduler.single as the scheduler argument, along with the device id, mail
        // number and carrier code.
        RequestManager2.getInstance(context).queryExpressByMailNoOnline(WorkerScheduler.single, deviceID, mailNo, cpCode, new ResponseCallback<ServerExpressBean>() {
            @Override
            public void onSuccess(int requestCode, ServerExpressBean response) {
                // A null response is dropped, and no query time is recorded for it.
                if (response == null) {
                    return;
                }
                // The caller's needShow value travels inside the bean, so the saved record keeps
                // it.
                response.isKD100NeedShow = needShow;
                // The context must be an Application instance here, or this cast throws
                // ClassCastException.
                ServerExpressHandler.getInstance((Application) context).saveKd100Express(response);
                // The timestamp is written only after a non-null response has been saved, so
                // failed lookups leave getLastNativeQueryKd100ExpressTime unchanged.
                setLastNativeQueryKd100ExpressTime(context,System.currentTimeMillis());
            }

            @Override
            public void onError(int requestCode, Exception error) {
                Log.w("ExpressSetting", "queryKd100ExpressByMailNo requestCode: " + requestCode + ", error: " + error);
                if (error instanceof com.android.volley.VolleyError) {
                    // 如果服务器返回的errorcode为10000表示该运单号下无快递信息，此时应将本地已保存的快递信息删除
                    com.android.volley.VolleyError volleyError = (com.android.volley.VolleyError) error;
                    // Compares the HTTP status in networkResponse; any other status, or an error
                    // with no network response, leaves local records alone.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 10000) {
                        Log.w("ExpressSetting", "has no this express");
                        ContentValues values = new ContentValues();
                        // Records are flagged with isDeleted set to "1" rather than removed, and
                        // only rows with this mailNo and fromCp "KD-100" are affected.
                        values.put("isDeleted", "1");
                        String[] selectionArgs2 = new String[]{mailNo, "KD-100"};
                        context.getContentResolver().update(DbUris.ServerExpressUris.uri, values,
                                "mailNo =? AND fromCp=?", selectionArgs2);
                    }
                }
            }
        });
    }

    /**
     * 从深度连接中获取cpcode
     */
    public static String getKd100CpCodeFromDeepLink(String link) {
        String cpCode = "";
        try {
            // 从dl中获取cpCode参数
            if (!TextUtils.isEmpty(link)) {
                Uri uri = Uri.parse(link);
                cpCode = uri.getQueryParameter("com");
            }
            // getQueryParameter returns null when the parameter is missing; this normalizes that
            // case to an empty string.
            if (TextUtils.isEmpty(cpCode)) {
                cpCode = "";
            }
        } catch (Exception e) {
            Log.w("ExpressSetting", "getKd100CpCodeFromDeepLink exception:" + e.getMessage());
        }
        return cpCode;
    }

    /**
     * 是否显示自动识别卡片
     */
    public static boolean isAutoBindEnabled() {
        // Reads express_auto_bind from the express card's item settings. A missing value means
        // enabled. A String is parsed case-insensitively, so only "true" enables it, and any other
        // type, such as an Integer, gives false.
        Object obj = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue(
                "key_common_express", "express_auto_bind");

        if (obj == null) {
            return true;
        }
        try {
            if (obj instanceof String) {
                return Boolean.parseBoolean((String) obj);
            }
        } catch (Exception e) {
            Log.w("ExpressSetting", "", e);
            return true;
        }
        return false;
    }

    /**
     * 自动识别可执行的总次数
     */
    public static int getAutoBindCount() {
        // Reads the same express_auto_bind item but uses it only when it is an Integer; null or
        // any other type falls back to 3.
        Object obj = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue(
                "key_common_express", "express_auto_bind");
        try {
            if (obj instanceof Integer) {
                return (Integer) obj;
            }
        } catch (Exception e) {
            Log.w("ExpressSetting", "", e);
        }
        return 3;
    }

    /**
     * 获取自动绑定的手机号信息
     */
    public static ArrayMap<Integer, String> getAutoBoundPhoneNumbers(Context context) {
        // The map is stored as a fastjson string. A missing key, a parse failure, or a null parse
        // result all yield a new empty map.
        String json = getPreferences(context).getString("key_auto_bound_phone_numbers", null);
        ArrayMap phoneNumbers = null;
        if (json != null) {
            try {
                phoneNumbers = JSON.parseObject(json, ArrayMap.class);
            } catch (Exception e) {
                Log.w("ExpressSetting", "", e);
            }
        }
        return phoneNumbers == null ? new ArrayMap<>() : phoneNumbers;
    }

    /**
     * 保存自动绑定的手机号信息
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void saveAutoBoundPhoneNumbers(Context context, ArrayMap<Integer, String> phoneNumbers) {
        // A null map is ignored; an empty map is still serialized and written.
        if (phoneNumbers == null || phoneNumbers.size() < 0) {
            return;
        }
        try {
            String json = JSON.toJSONString(phoneNumbers);
            SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                    .putString("key_auto_bound_phone_numbers", json));
        } catch (Exception e) {
            Log.w("ExpressSetting", "", e);
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void clearAutoBoundPhoneNumbers(Context context) {
        // Stores an empty string rather than removing the key. getAutoBoundPhoneNumbers then
        // returns an empty map if parsing that value gives null or throws.
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putString("key_auto_bound_phone_numbers", ""));
    }

    /**
     * 获取上次识别出的手机号码列表
     */
    public static AutoRecognizeInfo getLastRecognizeInfo(Context context) {
        // An empty or missing value, or a parse failure, returns null, so callers must handle a
        // null result.
        String json = getPreferences(context).getString("key_last_recognize_phone_numbers", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return JSON.parseObject(json, AutoRecognizeInfo.class);
            } catch (Exception e) {
                Log.w("ExpressSetting", "", e);
            }
        }
        return null;
    }

    /**
     * Stamps info with the current time before serializing it, so the caller's object is modified
     * as well as saved; a null info is ignored.
     */
    public static void saveLastRecognizeInfo(Context context, AutoRecognizeInfo info) {
        if (info == null) {
            return;
        }
        try {
            info.setUpdateTime(System.currentTimeMillis());
            String json = JSON.toJSONString(info);
            SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                    .putString("key_last_recognize_phone_numbers", json));
        } catch (Exception e) {
            Log.w("ExpressSetting", "", e);
        }
    }

    /**
     * The auto-binding flag has its own key, separate from key_has_phone_bound, and reads as false
     * until it is written.
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void setHasPhoneAutoBound(Context context, boolean show) {
        SharedPreferencesUtil.applyOrCommit(getPreferences(context).edit()
                .putBoolean("key_has_phone_auto_bound", show));
    }

    public static boolean hasPhoneAutoBound(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("key_has_phone_auto_bound", false);
    }

}

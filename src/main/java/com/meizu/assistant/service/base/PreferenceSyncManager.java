/*
 * Keeps the assistant's card settings in step, in both directions, between the app's shared
 * preferences and the card-setting table of a content provider. A local edit is stamped with a
 * time through postSettingChange. After a three-second debounce, a worker pushes the current
 * values of the stamped keys into the table as batched inserts or updates. In the other direction,
 * a content observer reacts only to table changes tagged from=mz_sync, waits 600 ms, and copies
 * table rows back into the default preferences, skipping any key whose local stamp is later than
 * the row's modify time. Both directions run on the same worker scheduler.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.settings.CardOrderSetting;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;

/**
 * 智能助手卡片开关信息同步管理类
 */

public final class PreferenceSyncManager {
    private static final String TAG = "PreferenceSyncManager";
    /**
     * Preference keys of the card settings; the same strings are stored in the table's key column
     * and used as keys of cardUuids below.
     */
    private static final String CARD_KEY_WORLD_CUP = "key_world_cup";
    private static final String CARD_KEY_QUICK_ACTION = "key_quick_action";
    private static final String CARD_KEY_APP_SUGGESTION = "key_app_suggestion";
    private static final String CARD_KEY_MY_TICKET = "key_my_ticket";
    private static final String CARD_KEY_MY_PAYMENT = "key_my_payment";
    private static final String CARD_KEY_SCENE_PLACE = "key_scene_place";
    private static final String CARD_KEY_SEENE_PARKING = "key_scene_parking";
    private static final String CARD_KEY_COMMON_EXPRESS = "key_common_express";
    private static final String CARD_KEY_COMMON_SPORT = "key_common_sport";
    private static final String CARD_KEY_COMMON_DATA_PLAN = "key_common_data_plan";
    private static final String CARD_KEY_COMMON_BOOKMARK = "key_common_bookmark";
    private static final String CARD_KEY_LIFE_TRAFFICT_ROUTE = "key_life_traffic_route";
    private static final String CARD_KEY_LIFE_SLEEP = "key_life_sleep";
    private static final String CARD_KEY_COMMON_CALENDAR = "key_common_calendar";
    private static final String CARD_KEY_COMMON_NOTEPAPER = "key_common_notepaper";
    private static final String CARD_KEY_COMMON_MZ_EBOOK = "key_common_mz_ebook";
    private static final String CARD_KEY_NEW_MZ_BOOK = "key_new_mz_book";
    private static final String CARD_KEY_MEDIA_MZ_LIFE = "key_media_mz_life";
    private static final String CARD_KEY_MEDIA_MZ_NBA = "mz_media_nba_card";
    private static final String CARD_KEY_WALLET_STOCK = "key_wallet_stock_card";
    private static final String CARD_KEY_WEATHER = "key_weather";
    private static final String CARD_KEY_BEHAVIOR = "key_behavior";
    private static final String CARD_KEY_HOT_NEWS = "key_hot_news";
    private static final String CARD_KEY_SUBSCRIBE_VIDEO = "key_subscribe_video";
    private static final String CARD_KEY_CLASS_SCHEDULE = "key_class_schedule";
    private static final String CARD_KEY_TEMPLATE_CARD = "key_template_card";
    private static final String CARD_KEY_APP_RECOMMEND = "key_app_recommend";
    private static final String CARD_KEY_HOTWORD = "key_hotword";
    private static final String CARD_KEY_MINI_APP_CARD = "key_mini_app_card";
    private static final String CARD_KEY_GREETING = "key_greeting";
    private static final String CARD_KEY_MIGU_VIDEO = "key_migu_video";
    private static final String CARD_KEY_STOCK_CARD = "key_stock_card";
    private static final String CARD_KEY_SPORTS_EVENTS_CARD = "key_sports_events_card";
    private static final String CARD_KEY_AUTO_BL = "key_auto_bl";
    private static final String CARD_KEY_ROUTE_ADDRESS_AUTO = "key_driver_route_get_address_auto";
    private static final String CARD_KEY_CARD_ORDER = "key_card_order";
    private static final String CARD_KEY_DAILY_WAY_HOME = "daily_way_home";
    private static final String CARD_KEY_DAILY_WAY_DEST_ADDRESS = "daily_way_destAddress";

    /**
     * Private file holding one long per key: the time of its last local change that has not yet
     * been pushed to the table. The presence of an entry marks the key as pending.
     */
    private static final String SETTING_SP_NAME = "setting_sync";
    /**
     * Column holding the time a row was last written; updateSpFromDb compares it against the local
     * stamp of the same key.
     */
    private static final String KEY_LAST_MODIFY_TIME = "modify_time";

    /**
     * Keys whose values are strings read from and written to the default preferences; every other
     * synced key is treated as a boolean card switch read through cardSettingApi.
     */
    private final static List<String> localKeys = Arrays.asList(CARD_KEY_CARD_ORDER,
            CARD_KEY_DAILY_WAY_HOME, CARD_KEY_DAILY_WAY_DEST_ADDRESS);

    /**
     * Maps each syncable key to the uuid written with a new row. It also acts as the whitelist:
     * saveChangeTime ignores any key missing here, and saveValuesToDb skips inserting a key that
     * has no uuid.
     */
    public final static HashMap<String, String> cardUuids = new HashMap<>();

    static {
        cardUuids.put(CARD_KEY_WORLD_CUP, "8fc870dc-58b4-4267-8f6b-c85e81ea2dae");
        cardUuids.put(CARD_KEY_QUICK_ACTION, "47046e87-7128-49cc-b78e-ca72f85ac1b8");
        cardUuids.put(CARD_KEY_APP_SUGGESTION, "41442be4-c125-48c6-a7ff-27ba35f5132d");
        cardUuids.put(CARD_KEY_MY_TICKET, "c56aeee9-4802-4c2c-ab33-c5d472461c10");
        cardUuids.put(CARD_KEY_MY_PAYMENT, "0715260e-591b-4c30-bbe8-6f593952dc08");
        cardUuids.put(CARD_KEY_SCENE_PLACE, "3cc66c56-4614-477a-a3df-fe0b1c3f0f6a");
        cardUuids.put(CARD_KEY_SEENE_PARKING, "31b1d71d-9126-4928-b53f-fd6ccd604b75");
        cardUuids.put(CARD_KEY_COMMON_EXPRESS, "78b27d89-61bc-43e3-bdca-09bf275e1688");
        cardUuids.put(CARD_KEY_COMMON_SPORT, "27d02533-40d3-4d2b-9963-2b2ef64c01fa");
        cardUuids.put(CARD_KEY_COMMON_DATA_PLAN, "6c5d2232-ebd9-47f9-888b-55026f401150");
        cardUuids.put(CARD_KEY_COMMON_BOOKMARK, "2d820483-a029-403a-85eb-9e69bcdaeaa9");
        cardUuids.put(CARD_KEY_LIFE_TRAFFICT_ROUTE, "c992b2cb-9ee6-497e-8081-29190a79336b");
        cardUuids.put(CARD_KEY_LIFE_SLEEP, "c3455e61-f6b7-4973-bb3c-a450aa154567");
        cardUuids.put(CARD_KEY_COMMON_CALENDAR, "c5b2364d-aae5-4ada-95a9-5e9f4163aa6e");
        cardUuids.put(CARD_KEY_COMMON_NOTEPAPER, "b34b5d97-7f46-40ee-868d-ffc70078cf25");
        cardUuids.put(CARD_KEY_COMMON_MZ_EBOOK, "5286544d-1786-47f1-b169-ff0477cc77f2");
        cardUuids.put(CARD_KEY_NEW_MZ_BOOK, "a402dcae-443c-4c91-a492-1dd9885adf87");
        cardUuids.put(CARD_KEY_MEDIA_MZ_LIFE, "6ca05951-9ccc-4cce-993d-2a12ea599f30");
        cardUuids.put(CARD_KEY_MEDIA_MZ_NBA, "4991a5e0-b9b8-48f1-a35f-18542e3a9d5b");
        cardUuids.put(CARD_KEY_WALLET_STOCK, "989639df-e022-4817-9b7c-975902a0bc1b");
        cardUuids.put(CARD_KEY_WEATHER, "f49bcc1d-efcf-4987-9e5b-d14b112f23bb");
        cardUuids.put(CARD_KEY_BEHAVIOR, "224fba8d-1320-4b7d-a4cc-07317a73fad5");
        cardUuids.put(CARD_KEY_HOT_NEWS, "093892da-376e-4417-93f7-5534507610fa");
        cardUuids.put(CARD_KEY_SUBSCRIBE_VIDEO, "239422e3-093a-4660-ba8a-2828f7dd7bb5");
        cardUuids.put(CARD_KEY_CLASS_SCHEDULE, "9549cc88-aeca-41ba-8f98-e194ceb8e4d8");
        cardUuids.put(CARD_KEY_TEMPLATE_CARD, "70e4839e-ad03-4113-82da-bc7c7295e0f3");
        cardUuids.put(CARD_KEY_APP_RECOMMEND, "a7c9c35d-8f48-4985-8490-a9249ef1fd8f");
        cardUuids.put(CARD_KEY_HOTWORD, "c123700d-b016-4320-b443-d7f29865ad96");
        cardUuids.put(CARD_KEY_MINI_APP_CARD, "a7e6d4a8-d325-46cb-b00b-f9a70297f182");
        cardUuids.put(CARD_KEY_GREETING, "c67d3b96-cf97-45b3-9851-abe39437b1a5");
        cardUuids.put(CARD_KEY_MIGU_VIDEO, "f62e6120-885c-444c-ba59-786ac16834f2");
        cardUuids.put(CARD_KEY_STOCK_CARD, "b036f405-e227-ac66-864a-5b7994d38aaf");
        cardUuids.put(CARD_KEY_SPORTS_EVENTS_CARD, "56723ae3-6e8e-41cc-83bf-88cb265a5d18");
        cardUuids.put(CARD_KEY_AUTO_BL, "76022b6d-bda4-4ebd-9a36-2391c88237ad");
        cardUuids.put(CARD_KEY_ROUTE_ADDRESS_AUTO, "60061b13-664b-4534-8f3b-9d1450c94f6c");
        cardUuids.put(CARD_KEY_CARD_ORDER, "5a7244ba-51f5-4a91-9474-2214d5de47a5");
        cardUuids.put(CARD_KEY_DAILY_WAY_HOME, "e16d7d6d-d003-4b98-a886-0c8becda049d");
        cardUuids.put(CARD_KEY_DAILY_WAY_DEST_ADDRESS, "6645753b-7987-4e94-8641-d2340ec552ab");
    }

    private Context context;
    private SharedPreferences defaultPrefs;
    private FunSwitchSetting cardSettingApi;

    /**
     * Created once by getInstance with whatever context the first caller passes, and kept for the
     * life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static PreferenceSyncManager instance;
    /**
     * Used only to announce a synced card order to its listeners.
     */
    private CardOrderSetting routeApi;
    /**
     * Main-looper handler used only for debouncing; both tasks it runs just hand their work to the
     * worker scheduler, so no queries or writes happen on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only notifications whose uri carries from=mz_sync are acted on; a null uri or a uri
            // without that parameter is logged and dropped.
            boolean fromSync = uri != null && "mz_sync".equals(uri.getQueryParameter("from"));
            AssistantLog.debug(TAG, "content changed, form_sync = " + fromSync + ", url = " + uri);
            if (fromSync) {
                // Removing before reposting restarts the 600 ms window, so a burst of sync
                // notifications produces a single reload after the last one.
                handler.removeCallbacks(updateSpFromDbTask);
                handler.postDelayed(updateSpFromDbTask, 600);
            }
        }
    };
    private final Runnable updateSpFromDbTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "content changed updateSpFromDb");
            updateSpFromDb();
        }
    };
    private SharedPreferences settingPrefs;

    private Runnable updateDbFromSpTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "setting changed,updateDbFromSp");
            updateDbFromSp();
        }
    };


    /**
     * Registers the observer and schedules a push three seconds after construction, so change
     * stamps left in setting_sync from an earlier run are flushed without waiting for a new edit.
     */
    private PreferenceSyncManager(Context context) {
        this.context = context;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        settingPrefs = this.context.getSharedPreferences(SETTING_SP_NAME, Context.MODE_PRIVATE);
        cardSettingApi = SettingManager.getInstance(this.context).funSwitchSetting;
        routeApi = SettingManager.getInstance(this.context).cardOrderSetting;

        registerObserver();
        scheduleDbUpdate();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public synchronized static PreferenceSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceSyncManager(context);
        }

        return instance;
    }

    private void registerObserver() {
        // notifyForDescendants is true, so changes to any uri under the card-setting uri reach the
        // observer.
        context.getContentResolver().registerContentObserver(DbUris.CardSettingUris.uri, true, contentObserver);
    }

    private void scheduleDbUpdate() {
        if (handler != null) {
            // Cancelling the pending task first makes this a debounce: edits less than three
            // seconds apart are pushed once, three seconds after the last of them.
            handler.removeCallbacks(updateDbFromSpTask);
            handler.postDelayed(updateDbFromSpTask, 3 * 1000);
        }
    }

    /**
     * Entry point for a local edit: stamps the key with the current time, then restarts the
     * three-second push timer. The stamp is stored only for keys in cardUuids, but the timer
     * restarts either way.
     */
    public void postSettingChange(String key) {
        Log.d(TAG, "postSettingChange,key=" + key);
        saveChangeTime(key, System.currentTimeMillis());
        scheduleDbUpdate();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveChangeTime(String key, long time) {
        // Unknown keys get no stamp, so they never enter a push.
        if (cardUuids.containsKey(key)) {
            SharedPreferencesUtil.applyOrCommit(settingPrefs.edit().putLong(key, time));
        }
    }

    /**
     * Runs on the worker: takes every stamped key, clears the stamps, reads each key's current
     * value and writes the values that differ to the table.
     */
    private void updateDbFromSp() {
        Observable.just("")
                .observeOn(WorkerScheduler.settingKeySync)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Set<String> keysForSync = settingPrefs.getAll().keySet();
                        Reporter.report(TAG, "keysForSync:" + keysForSync);
                        // Once the stamps are cleared, getChangeTime returns 0 for these keys, so
                        // a later pull no longer keeps their local values over table values.
                        removeSettingKeys(keysForSync);
                        Map<String, String> values = collectSpValues(keysForSync);
                        saveValuesToDb(values);
                        Log.d(TAG, "updateDbFromSp done");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void removeSettingKeys(Set<String> settingKeys) {
        // Nothing is pending, so there is nothing to remove.
        if (settingKeys == null || settingKeys.size() <= 0) {
            return;
        }
        SharedPreferences.Editor editor = settingPrefs.edit();
        for (String key : settingKeys) {
            editor.remove(key);
        }
        SharedPreferencesUtil.applyOrCommit(editor);
    }

    /**
     * 收集信息卡开关设置值
     */
    private Map<String, String> collectSpValues(Set<String> keysForSync) {
        // Builds a map from key to string value: a local key maps to its stored string, or to ""
        // when absent; any other key maps to "true" or "false" from cardSettingApi.isEnabled. For
        // example, a stamped key_weather that is switched off gives "false".
        Map<String, String> values = new HashMap<>();

        for (String key : keysForSync) {
            if (localKeys.contains(key)) {
                values.put(key, defaultPrefs.getString(key, ""));
            } else {
                // 获取信息卡设置项
                values.put(key, Boolean.toString(cardSettingApi.isEnabled(key)));
            }
        }
        return values;
    }

    /**
     * 信息卡设置信息同步到数据库
     */
    private void saveValuesToDb(Map<String, String> values) {
        // An empty map means no key was stamped, so no query or batch is made.
        if (values == null || values.size() == 0) {
            // nothing to save
            return;
        }

        // 查询库里已有的key和value
        Map<String, String> dbValues = queryDbValues();
        Set<String> keys = values.keySet();
        Set<String> dbKeys = dbValues.keySet();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String key : keys) {
            try {
                String value = values.get(key);
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                // Every written row gets the current time as modify_time; a later pull compares
                // local stamps against this value.
                cv.put(KEY_LAST_MODIFY_TIME, System.currentTimeMillis());
                if (dbKeys.contains(key)) {
                    String valueInDb = dbValues.get(key);
                    // Rows whose value already matches are skipped, and their modify_time is left
                    // as it was.
                    if (TextUtils.equals(value, valueInDb)) {
                        // nothing changed
                        continue;
                    }
                    ContentProviderOperation operation = ContentProviderOperation
                            .newUpdate(DbUris.CardSettingUris.uri)
                            .withValues(cv)
                            .withSelection(
                                    "(key=?)",
                                    new String[]{key})
                            .build();
                    Log.d(TAG, "saveCardSetting,update key=" + key + ",value=" + value);
                    operations.add(operation);
                } else {
                    // A key with no row needs a uuid for the insert; keys absent from cardUuids
                    // are dropped.
                    String uuid = getCardUuid(key);
                    if (TextUtils.isEmpty(uuid)) {
                        continue;
                    }
                    Log.d(TAG, "saveCardSetting,insert key=" + key + ",value=" + value);
                    cv.put("key", key);
                    cv.put("uuid", uuid);
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(DbUris.CardSettingUris.uri)
                            .withValues(cv)
                            .build();
                    operations.add(operation);
                }
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
        }
        // 批量写入库
        try {
            // All operations go to the provider in one batch; an exception is only logged, and the
            // stamps for these keys were already cleared.
            context.getContentResolver().applyBatch(
                    "com.meizu.assistant.service.db.assistant", operations);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Reads the key and value of every row into a map. A null cursor or an exception yields
     * whatever was read so far, possibly nothing, and the cursor is closed in every case.
     */
    private Map<String, String> queryDbValues() {
        Map<String, String> values = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    DbUris.CardSettingUris.uri, new String[]{
                            "key", "value"},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(0);
                String value = cursor.getString(1);
                values.put(key, value);
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * 获取信息卡配置项对应的信息卡UUID
     */
    public String getCardUuid(String origKey) {
        // Returns null for keys not in cardUuids.
        return cardUuids.get(origKey);
    }

    /**
     * Pulls the table into the default preferences on the worker, then announces what changed. It
     * is public, so callers can also force a pull outside the observer.
     */
    public void updateSpFromDb() {
        Observable.just("")
                .observeOn(WorkerScheduler.settingKeySync)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String string) {
                        // Values and modify times are gathered per key from the same cursor, so
                        // both maps hold the same keys.
                        HashMap<String, String> values = new HashMap<>();
                        HashMap<String, Long> modifyTimes = new HashMap<>();
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(
                                    DbUris.CardSettingUris.uri,
                                    new String[]{
                                            "key",
                                            "value",
                                            KEY_LAST_MODIFY_TIME
                                    }, null, null, null);
                            while (cursor != null && cursor.moveToNext()) {
                                String key = cursor.getString(0);
                                String value = cursor.getString(1);
                                long modifyTime = cursor.getLong(2);
                                values.put(key, value);
                                modifyTimes.put(key, modifyTime);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // 同步Db数据到Sp
                        String cardOrder = values.get(CARD_KEY_CARD_ORDER);
                        // An empty table or a failed query changes nothing and sends no
                        // broadcasts.
                        if (values.size() > 0) {
                            Set<String> keyInDb = values.keySet();
                            Reporter.report(TAG, "updateSpFromDb, keyInDb:" + keyInDb);
                            SharedPreferences.Editor editor = defaultPrefs.edit();
                            boolean spChanged = false;
                            boolean orderChanged = false;
                            boolean routeSettinggChanged = false;
                            for (String key : keyInDb) {
                                String valueInDb = values.get(key);
                                long modifyTimeDb = modifyTimes.get(key);
                                long changeTime = getChangeTime(key);
                                // A local stamp later than the row's modify_time means a newer
                                // local edit has not yet been pushed, so the table value is
                                // ignored. For example, a stamp of 5000 against a row at 4000
                                // keeps the local value, while a missing stamp reads as 0 and
                                // loses to any positive modify time.
                                if (changeTime > modifyTimeDb) {
                                    // sp changed recently, ignore data from db
                                    Log.w(TAG, "updateSpFromDb,sp changed,ignore key=" + key + ",changeTime=" + changeTime);
                                } else {
                                    // String keys are written when they are absent locally or
                                    // their value differs; an existing equal value is left
                                    // untouched.
                                    if (localKeys.contains(key)) {
                                        String valueInSp = defaultPrefs.getString(key, "");
                                        if (defaultPrefs.contains(key) &&
                                                TextUtils.equals(valueInDb, valueInSp)) {
                                        } else {
                                            Reporter.report(TAG, "updateSpFromDb, key1=" + key + ",valueInSp=" + valueInSp + ",valueInDb=" + valueInDb);
                                            editor.putString(key, valueInDb);
                                            // A changed card order, and a changed home or
                                            // destination address, are flagged so each can be
                                            // announced after the commit.
                                            if (TextUtils.equals(CARD_KEY_CARD_ORDER, key)) {
                                                orderChanged = true;
                                            }
                                            if (TextUtils.equals(CARD_KEY_DAILY_WAY_HOME, key)
                                                    || TextUtils.equals(CARD_KEY_DAILY_WAY_DEST_ADDRESS, key)) {
                                                routeSettinggChanged = true;
                                            }
                                        }
                                    } else {
                                        // Switch keys compare the table text with "true" or
                                        // "false" from isEnabled; a key that cardSettingApi does
                                        // not yet hold is written even when the text matches.
                                        boolean valueInSp = cardSettingApi.isEnabled(key);
                                        if (cardSettingApi.hasKey(key)
                                                && TextUtils.equals(valueInDb, Boolean.toString(valueInSp))) {
                                        } else {
                                            Reporter.report(TAG, "updateSpFromDb, key=" + key +
                                                    ",valueInSp=" + valueInSp + ",valueInDb=" + valueInDb);
                                            // Boolean.valueOf yields true only for "true" in any
                                            // letter case, so any other text, including null,
                                            // stores false.
                                            editor.putBoolean(key, Boolean.valueOf(valueInDb));
                                            spChanged = true;
                                            if (TextUtils.equals(CARD_KEY_ROUTE_ADDRESS_AUTO, key)) {
                                                routeSettinggChanged = true;
                                            }
                                        }
                                    }
                                }
                            }
                            // All edits are applied in one commit before any broadcast is sent, so
                            // listeners that react read the new values.
                            SharedPreferencesUtil.applyOrCommit(editor);
                            if (spChanged) {
                                // One settings-changed broadcast covers all the switch changes
                                // from this pull.
                                cardSettingApi.broadcastSettingChanged(null, false);
                            }
                            // The card order is sent only when it changed and the table value is
                            // non-empty.
                            if (orderChanged && !TextUtils.isEmpty(cardOrder)) {
                                routeApi.sendSyncCardOrderChanged(cardOrder);
                            }
                            if (routeSettinggChanged) {
                                sendRouteAddressChanged();
                            }
                        }
                        Log.d(TAG, "updateSpFromDb done");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns 0 when no local change is pending for the key.
     */
    private long getChangeTime(String origKey) {
        return settingPrefs.getLong(origKey, 0);
    }

    private void sendRouteAddressChanged() {
        // In-process broadcast, sent when a daily-way key or the automatic route-address switch
        // changed during a pull.
        Intent intent = new Intent("com.meizu.assistant.action.ROUTE_ADDRESS_SETTING_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

/*
 * Takes pulled public-account JSON, turns it into PublicAccount objects, stages each in the
 * preload table, and applies them to the info, number and menu tables or to the effect store, then
 * pushes the change to the public-info cache. Pulled data flows accepts → savePublicInfo →
 * handlePublicInfo → processPublicInfo, which then calls syncPublicInfo, syncPublicMenus or
 * deletePublicInfo. Preloaded accounts with a signature are only staged; queryPublicInfo applies
 * such a row the first time it is looked up and then sets its has_processed flag. The single
 * instance registers itself with PullDataManager when created and shares one Handler that delays
 * the effect-sync event.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import android.os.Handler;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.BlacklistManager;
import cn.com.xy.sms.sdk.publicservice.command.EffectInfoSyncManager;
import cn.com.xy.sms.sdk.publicservice.command.PullDataManager;
import cn.com.xy.sms.sdk.publicservice.data.PublicAccount;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.db.dao.BlockRecordDao;
import com.xy.bizport.db.dao.PublicInfoDao;
import com.xy.bizport.db.dao.PublicInfoPreloadDao;
import com.xy.bizport.db.dao.PublicMenuDao;
import com.xy.bizport.db.dao.PublicNumberDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicInfoSyncManager implements PullDataManager.PullDataListener {
    public final static String TAG = PublicInfoSyncManager.class.getSimpleName();
    /**
     * Listener type reported through getType; it is fixed at 1.
     */
    private final int type = 1;
    /**
     * Static task that posts "SyncEffectTask" with no event object. processPublicInfo removes and
     * re-posts it, so a burst of effect updates ends in one post 5 seconds after the last one.
     */
    private static Runnable syncTask = new SilenceRunnable() {
        @Override
        public void execute() {
            EventBus.getInstance().post("SyncEffectTask", (Event) null);
        }
    };
    private Handler handler;

    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily, when getInstance first loads this
     * class, so the constructor and its listener registration run once.
     */
    private static class SingletonHolder {
        private static final PublicInfoSyncManager INSTANCE = new PublicInfoSyncManager();
    }

    /**
     * Registers with PullDataManager so pulled payloads reach accepts. The Handler is bound to the
     * looper from Schedulers.dispatcher(), so syncTask runs there.
     */
    private PublicInfoSyncManager() {
        LogManager.e("PublicService",TAG + "register ddd");
        PullDataManager.getInstance().addListener(this);
        handler = new Handler(Schedulers.dispatcher());
    }

    /**
     * 公号变化通知
     */
    private void notifyPubInfoChange(PublicAccount info, int isDelete) {
        // Builds the cache update for one number: "nums" is a one-element list, and for a
        // non-delete (isDelete 0) "result" holds the account info re-serialised as a JSON string,
        // or "" when info is null. Deletes send no "result". Errors are logged and not rethrown.
        if (info != null) {
            try {
                Map<String, Object> extraMap = new HashMap<String, Object>();
                List<String> list = new ArrayList<String>();
                String publicId = info.getNumber();
                list.add(publicId);
                extraMap.put("nums", list);
                if (isDelete == 0) {
                    String jsonStr = info.info != null ? JsonUtil.jsonObjectToString(new JSONObject(info.info.toString())) : "";
                    extraMap.put("result", jsonStr);
                }
                PublicServiceFactory.getInstance().updatePubinfoCache(publicId, extraMap);
            } catch (Throwable e) {
                LogManager.d("PublicService", TAG + " ---- notifyPubInfoChange: " + e);
            }

        }
    }

    /**
     * Incomplete accounts are dropped without being staged. A preloaded account that has a
     * signature is staged but not applied until queryPublicInfo finds it. markActive runs before
     * the upsert so the staged row gets has_processed 1 when processing succeeded.
     */
    private void handlePublicInfo(PublicAccount info, boolean isPreload) {
        if (info.isComplete()) {
            if ((!isPreload || !info.hasSign()) && processPublicInfo(info))
                info.markActive();
            PublicInfoPreloadDao.getInstance().insertOrUpdate(toPreloadDBJson(info), "num=? AND sign=? AND area_code=?");
        }
    }

    /**
     * Fills in actionData for every non-"menu" entry that lacks one, using MenuActionJsonBuilder.
     * The put runs for every entry, so an absent actionData ends up stored as "" from optString.
     */
    private void fillMenuActionData(JSONArray menuList) {
        for (int i = 0; i < menuList.length(); i++) {
            JSONObject menu = menuList.optJSONObject(i);
            String menuType = menu.optString("menuType");
            String actionData = menu.optString("actionData");
            if (!"menu".equalsIgnoreCase(menuType) && StringUtils.isNull(actionData)) {
                actionData = MenuActionJsonBuilder.buildActionJson(menuType, menu);
            }
            try {
                menu.put("actionData", actionData);
            } catch (JSONException e) {
            }
        }
    }


    public static PublicInfoSyncManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A preload row with no "num" acts as a template. It is copied with the queried number,
     * upserted, and read back, so the caller gets a per-number row with its own id and
     * has_processed. Any failure yields null, which makes queryPublicInfo return null.
     */
    private JSONObject resolvePreloadInfo(String number, JSONObject preloadInfo) {
        if (preloadInfo.optString("num").isEmpty()) {
            try {
                PublicAccount preloadAccount = new PublicAccount(preloadInfo.optString("data"));
                preloadAccount.setNumber(number);
                JSONObject record = toPreloadDBJson(preloadAccount);
                PublicInfoPreloadDao.getInstance().insertOrUpdate(record, "num=? AND sign=? AND area_code=?");
                preloadInfo = PublicInfoPreloadDao.getInstance().queryOne("num=? AND sign=? AND area_code=?", preloadAccount.getNumber(), preloadAccount.getSign(), preloadAccount.getAreaCode());
            } catch (Exception e) {
                preloadInfo = null;
            }

        }
        return preloadInfo;
    }

    /**
     * Block records for rejected menus use type 2 (account records use type 1). block_time comes
     * from endTime, or "" if absent. Null entries are skipped. The whole batch goes in one
     * insertAll, and an exception drops it silently.
     */
    private void saveBlockRecords(JSONArray menuList) {
        JSONArray recordList = new JSONArray();
        try {
            for (int i = 0; i < menuList.length(); i++) {
                JSONObject menu = menuList.optJSONObject(i);
                if (menu != null) {
                    JSONObject record = new JSONObject();
                    record.put("type", 2);
                    record.put("block_time", menu.optString("endTime"));
                    record.put("created_at", System.currentTimeMillis());
                    record.put("data", menu.toString());
                    recordList.put(record);
                }
            }
            BlockRecordDao.getInstance().insertAll(recordList);
        } catch (Exception e) {
        }
    }

    /**
     * Sets has_processed to 1 on the row JSON and writes it back to the preload row matched by
     * num, sign and area_code.
     */
    private void markProcessed(JSONObject info) {
        try {
            info.put("has_processed", 1);
            LogManager.d("PublicService", TAG + " ---- markProcessed: " + info);
            PublicInfoPreloadDao.getInstance().update(info, "num=? AND sign=? AND area_code=?");
        } catch (Exception e) {
            LogManager.d("PublicService", TAG + " ---- markProcessed exception: " + e);
        }
    }

    /**
     * Picks one of three outcomes. A deleted info removes the effect, deletes info and number
     * rows, and clears menus with an empty list; menus stay if the delete failed, because of the
     * short-circuit. A deleted number adds an effect and syncs with isDelete 1, which removes
     * number rows and writes a block record. Otherwise an available account writes info and then
     * menus, and an unavailable one goes to the effect manager as type 1.
     */
    private boolean processPublicInfo(PublicAccount acc) {
        boolean success = true;
        if (acc.isInfoDeleted()) {
            LogManager.d("PublicService", TAG + "----processPublicInfo  delete by" + acc.getPubId());
            EffectInfoSyncManager.getInstance().removeEffect(acc.getPubId());
            success = deletePublicInfo(acc.getPubId());
            success = success && syncPublicMenus(acc.getPubId(), new JSONArray());
        } else if (acc.isNumberDeleted()) {
            LogManager.d("PublicService", TAG + "----processPublicInfo  delete by" + acc.getNumber());
            EffectInfoSyncManager.getInstance().addEffect(acc);
            success = syncPublicInfo(1, acc);
        } else {
            if (acc.isAvailable()) {
                LogManager.d("PublicService", TAG + "----processPublicInfo  isPermanently true" + acc.getPubId());
                success = syncPublicInfo(0, acc);
                success = success && syncPublicMenus(acc.getPubId(), acc.menuList);
            } else {
                LogManager.d("PublicService", TAG + "----processPublicInfo  isPermanently true" + acc.getPubId());
                success = EffectInfoSyncManager.getInstance().handleEffect(1, acc);
                if (success) {
                    // Removing before posting keeps at most one pending syncTask, so repeated
                    // calls push the event back to 5 seconds after the latest.
                    handler.removeCallbacks(syncTask);
                    handler.postDelayed(syncTask, 5000);

                }
            }
        }
        return success;
    }

    /**
     * Stores the whole account info as a type 1 block record with its end time. Failures are
     * ignored.
     */
    private void saveBlockRecord(PublicAccount acc) {
        try {
            JSONObject record = new JSONObject();
            record.put("type", 1);
            record.put("block_time", acc.getEndTime());
            record.put("created_at", System.currentTimeMillis());
            record.put("data", acc.info.toString());
            BlockRecordDao.getInstance().insert(record);
        } catch (Exception e) {
        }
    }

    @Override
    public int getType() {
        return type;
    }


    /**
     * A null sign becomes "". The where clause matches an exact num and sign, a num with an empty
     * sign, or a template row with an empty num and this sign. The area must contain the given
     * code or "CN"; for example areaCode "GD" gives the pattern "%GD%".
     */
    public PublicAccount queryPublicInfo(String number, String sign, String areaCode) {
        PublicAccount acc = null;
        if (sign == null)
            sign = "";
        LogManager.d("PublicService", TAG + " ----- queryPublicInfo  num: " + number + "signature: " + sign + "  area: " + areaCode);
        String where = "((num=? AND sign=?) OR (num=? AND sign='') OR (num='' AND sign=?)) AND (area_code LIKE ? OR area_code LIKE '%CN%')";
        JSONObject result = PublicInfoPreloadDao.getInstance().queryOne(where, number, sign, number, sign, "%" + areaCode + "%");
        LogManager.d("PublicService", TAG + " ----- queryPublicInfo record :::" + result);
        if (result != null) {
            try {
                // Set on the in-memory row only. It is written back only through markProcessed,
                // and it is lost if resolvePreloadInfo swaps in a re-read row.
                result.put("special_updated_at", 1);
            } catch (Exception e) {
            }
            result = resolvePreloadInfo(number, result);
            if (result != null) {
                acc = new PublicAccount(result.optString("data"));
                String id = result.optString("id");
                if (result.optInt("has_processed") == 0) {
                    LogManager.d("PublicService", TAG + " ----- queryPublicInfo process publicInfo");
                    if (processPublicInfo(acc)) {
                        LogManager.d("PublicService", TAG + " ----- queryPublicInfo process sucess");
                        markProcessed(result);
                    }
                    LogManager.d("PublicService", TAG + " ----- queryPublicInfo process failed");
                }
                // The key is the preload row id, which updateNetLoadTime later uses to find the
                // row.
                acc.setKey(id);
                acc.setTimestamp(result.optLong("last_net_update"));
            }
        }
        return acc;
    }

    /**
     * Ident type 3 first stages a template row without a number. Type 2 clears the sign so the
     * record matches any signature. The account is then stamped with the current time and handled
     * as non-preload, so it is applied at once. Exceptions are swallowed and the account is
     * returned anyway.
     */
    public PublicAccount createPublicInfo(JSONObject publicInfo) {
        PublicAccount info = new PublicAccount(publicInfo);
        int type = info.getIdentType();
        try {
            if (type == 3) {
                PublicInfoPreloadDao.getInstance().insertOrUpdate(toPreloadDBJson(info),
                        "num=? AND sign=? AND area_code=?");
            } else if (type == 2) {
                info.setSign("");
            }
            info.setNumber(info.getNumber());
            info.setTimestamp(System.currentTimeMillis());
            handlePublicInfo(info, false);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Packs info, menuList and numberInfo into the "data" string. Type 3 accounts get no "num",
     * which makes their row a template for resolvePreloadInfo. Returns null if building the JSON
     * fails.
     */
    public JSONObject toPreloadDBJson(PublicAccount info) {
        JSONObject result = null;
        try {
            JSONObject value = new JSONObject();
            value.put("info", info.info);
            value.put("menuList", info.menuList);
            value.put("numberInfo", info.numberInfo);
            result = new JSONObject();
            result.put("pub_id", info.getPubId());
            if (info.getIdentType() != 3)
                result.put("num", info.getNumber());
            result.put("sign", info.getSign());
            result.put("area_code", info.getAreaCode());
            result.put("data", value.toString());
            result.put("has_processed", info.isActive() ? 1 : 0);
            result.put("last_net_update", info.getTimestamp());
        } catch (JSONException e) {
            LogManager.d("PublicService", TAG + " ---- toPreloadDBJson: " + e);
            result = null;
        }
        return result;
    }

    /**
     * The key is the preload row id from queryPublicInfo; both values are bound as strings.
     */
    public void updateNetLoadTime(String key, long timestamp) {
        try {
            PublicInfoPreloadDao.getInstance().getDatabaseManager().execSQL("update tb_public_info_preload set last_net_update=? where id=?", (Object[]) new String[]{String.valueOf(timestamp), key});
        } catch (Exception e) {
            LogManager.d("PublicService", TAG + " ---- updateNetLoadTime exception: " + e);
        }

    }

    /**
     * A blacklisted number blocks only non-delete syncs; deletes still proceed. Inside a
     * transaction on PublicInfoDao, old number rows are removed for the area code written with or
     * without a trailing ";", for example "GD" and "GD;".
     */
    public boolean syncPublicInfo(int isDelete, PublicAccount acc) {
        boolean result = true;
        LogManager.d("PublicService", TAG + "---111-syncPublicInfo" + acc.getPubId());
        if (!acc.isComplete())
            LogManager.d("PublicService", TAG + " ---- syncPublicInfo: invalid " + acc);
        else if (isDelete != 0 || !BlacklistManager.getInstance().isNumBlacklisted(acc.getNumber())) {
            try {
                PublicInfoDao.getInstance().beginTransaction();
                PublicNumberDao.getInstance().delete("num=? AND (areaCode=? OR areaCode=?)", acc.getNumber(), acc.getAreaCode(), acc.getAreaCode() + ";");
                int notifyType;
                if (isDelete == 0) {
                    // For inserts, the info gets an update time and copies pubTypeCode into
                    // classifyCode, and the number row gets lastloadtime before both are upserted.
                    acc.info.put("updateInfoTime", System.currentTimeMillis());
                    acc.info.put("classifyCode", acc.info.optString("pubTypeCode"));
                    acc.numberInfo.put("lastloadtime", System.currentTimeMillis());
                    PublicInfoDao.getInstance().insertOrUpdate(acc.info, "pubId=?");
                    PublicNumberDao.getInstance().insertOrUpdate(acc.numberInfo, "num=? AND areaCode=?");
                    notifyType = 0;
                } else
                    notifyType = 1;

                PublicInfoDao.getInstance().setTransactionSuccessful();

                // Only isDelete 1 writes a block record; any other non-zero value deletes without
                // one. This and the notify run after the transaction is marked successful, so a
                // failure here returns false but does not undo the writes.
                if (isDelete == 1)
                    saveBlockRecord(acc);
                LogManager.d("PublicService", TAG + "--222--syncPublicInfo" + acc.getPubId());
                notifyPubInfoChange(acc, notifyType);
            } catch (Exception e) {
                LogManager.d("PublicService", TAG + " ---- syncPublicInfo: " + e);
                result = false;
            } finally {
                PublicInfoDao.getInstance().endTransaction();
            }
        } else
            result = false;

        return result;
    }

    /**
     * Convenience overload that wraps the raw JSON in a PublicAccount.
     */
    public boolean syncPublicInfo(int isDelete, JSONObject publicInfo) {
        return syncPublicInfo(isDelete, new PublicAccount(publicInfo));

    }

    /**
     * Parses the pulled payload as one JSON object and saves it as preload data.
     */
    @Override
    public boolean accepts(String jsonResult) {
        boolean result = true;
        try {
            LogManager.e("PublicService",TAG + "execute eeeee");
            JSONObject publicInfo = new JSONObject(jsonResult);
            result = savePublicInfo(publicInfo, true);
        } catch (JSONException e) {
            LogManager.e("PublicService",TAG + "execute false" + e);
        }
        return result;
    }

    /**
     * Expects a JSON object with "validMenus" and optionally "inValidMenus". Returns false if it
     * does not parse.
     */
    public boolean syncPublicMenus(String ID, String menuStr) {
        boolean result = false;
        try {
            result = syncPublicMenus(ID, new JSONObject(menuStr));
        } catch (JSONException e) {
            LogManager.d("PublicService", TAG + " ---- syncPublicMenus: " + e);
        }
        return result;
    }

    /**
     * Wraps the array as "validMenus" only, so no block records are written. An empty array just
     * clears the account's menus.
     */
    public boolean syncPublicMenus(String pubId, JSONArray menuList) {
        boolean result = false;
        try {
            JSONObject menu = new JSONObject();
            menu.put("validMenus", menuList);
            result = syncPublicMenus(pubId, menu);
        } catch (JSONException e) {
            LogManager.d("PublicService", TAG + " ---- syncPublicMenus: " + e);
        }
        return result;
    }

    /**
     * Existing menus for pubId are always deleted. New ones are inserted only when
     * countTwoCharMenus reports at least 3; with 2, the account ends with no menus. Invalid menus
     * are recorded as type 2 block records.
     */
    public boolean syncPublicMenus(String pubId, JSONObject menu) {
        boolean result = true;
        try {
            JSONArray menuList = menu.optJSONArray("validMenus");
            PublicMenuDao.getInstance().beginTransaction();
            PublicMenuDao.getInstance().delete("pubId=?", pubId);
            if (PublicAccount.countTwoCharMenus(menuList) >= 3) {
                fillMenuActionData(menuList);
                PublicMenuDao.getInstance().insertAll(menuList);
            }
            PublicMenuDao.getInstance().setTransactionSuccessful();
            JSONArray blockList = menu.optJSONArray("inValidMenus");
            if (blockList != null)
                saveBlockRecords(blockList);
        } catch (Exception e) {
            LogManager.d("PublicService", TAG + " ---- syncPublicMenus: " + e);
            result = false;
        } finally {
            PublicMenuDao.getInstance().endTransaction();
        }
        return result;
    }

    /**
     * Each parsed account is handled in order. An exception stops the rest and returns false, but
     * earlier accounts stay applied.
     */
    public boolean savePublicInfo(JSONObject publicInfo, boolean isPreload) {
        boolean result;
        try {
            List<PublicAccount> infos = PublicAccount.parseAccounts(publicInfo);
            for (PublicAccount info : infos)
                handlePublicInfo(info, isPreload);
            result = true;
        } catch (Exception e) {
            LogManager.d("PublicService", TAG + " ---- savePublicInfo: " + e);
            result = false;
        }
        return result;
    }


    /**
     * Removes info and number rows for the pubId in one transaction and returns false on any
     * exception. Menus are not touched here; processPublicInfo clears them separately.
     */
    public boolean deletePublicInfo(String ID) {
        boolean result = true;
        try {
            PublicInfoDao.getInstance().beginTransaction();
            PublicInfoDao.getInstance().delete("pubId=?", ID);
            PublicNumberDao.getInstance().delete("pubId=?", ID);
            PublicInfoDao.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            PublicInfoDao.getInstance().endTransaction();
        }
        return result;
    }


}

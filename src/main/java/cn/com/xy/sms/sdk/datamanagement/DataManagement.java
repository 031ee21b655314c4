/*
 * Connects SMS message handling to rule data, public-number information and startup tasks, all
 * through static state. The static initializer creates the two rule synchronizers and posts a
 * startup runnable that refreshes the key, starts the sync and pull tasks, and finally registers a
 * network-change listener. The message hooks mark offline or blacklisted scenes, resolve scene
 * ids, submit parsed messages and may start a public-info query. Public info is looked up in a
 * 30-minute memory cache, then the database, then the network, with a short blocking wait. Network
 * replies are written back through updatePublicInfo, and an SDK-derived record with a 3-minute
 * cache is the fallback. Rule updates trigger a reflective loadRulesData call on a single-thread
 * pool, retried with growing delays.
 */
package cn.com.xy.sms.sdk.datamanagement;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.datamanagement.event.MessageIdListEvent;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicService;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.KeyUpdateDispatcher;
import cn.com.xy.sms.sdk.datamanagement.repository.ParseRecordRepository;
import cn.com.xy.sms.sdk.datamanagement.sync.RuleDataInitializer;
import cn.com.xy.sms.sdk.datamanagement.sync.RulePrioritySync;
import cn.com.xy.sms.sdk.datamanagement.sync.RuleSync;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.publicservice.PublicInfoApi;
import cn.com.xy.sms.sdk.publicservice.command.BlacklistManager;
import cn.com.xy.sms.sdk.publicservice.command.CommandHandler;
import cn.com.xy.sms.sdk.publicservice.command.DirectiveManager;
import cn.com.xy.sms.sdk.publicservice.command.ReferIdManager;
import cn.com.xy.sms.sdk.publicservice.command.SceneResourceUpdater;
import cn.com.xy.sms.sdk.publicservice.command.PDataManager;
import cn.com.xy.sms.sdk.publicservice.command.EmbedPubSceneManager;
import cn.com.xy.sms.sdk.publicservice.pull.OnlineConfigRepository;
import cn.com.xy.sms.sdk.publicservice.pull.PublicInfoDataRecordRepository;
import cn.com.xy.sms.sdk.publicservice.pull.PublicInfoSyncManager;
import cn.com.xy.sms.sdk.publicservice.refer.JarsRestoreTask;
import cn.com.xy.sms.sdk.publicservice.refer.OnlineConfigTask;
import cn.com.xy.sms.sdk.publicservice.refer.PubSceneEmbedTask;
import cn.com.xy.sms.sdk.publicservice.refer.PublicInfoFkTask;
import cn.com.xy.sms.sdk.publicservice.refer.PullDataTask;
import cn.com.xy.sms.sdk.publicservice.refer.ReRequestTask;
import cn.com.xy.sms.sdk.publicservice.refer.ReflectReplaceTask;
import cn.com.xy.sms.sdk.publicservice.refer.SyncEffectTask;
import cn.com.xy.sms.sdk.scenereg.manager.RegDataManager;
import cn.com.xy.sms.sdk.scenereg.manager.SceneIdResolver;
import cn.com.xy.sms.sdk.scenereg.pull.RegPullTask;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.bus.EventBus;
import com.xy.bizport.db.dao.PublicInfoDataDao;
import com.xy.bizport.db.dao.RuleDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import com.xy.bizport.net.callback.NetStatusReceiver;
import com.xy.bizport.net.callback.NetWorkCallBack;
import cn.com.xy.sms.base.scheduler.NamedThreadFactory;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.AreaCodeUtils;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.ObjectTransformUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.PeriodMemoryCache;
import com.xy.bizport.util.SdkCompatUtils;
import com.xy.bizport.util.Signaturer;
import cn.com.xy.sms.sdk.util.reflect.ReflectInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [描述] 数据管理器，主要负责从网络同步数据和消息后置处理操作。
 */
public class DataManagement {
    
    public static String TAG = DataManagement.class.getSimpleName();

    //  规则数据
    private static ThreadPoolExecutor loadRulesDataInitExecutor = null;
    /**
     * Runs on the Schedulers.dispatcher() looper; nextInit posts delayed retries here, and the
     * load runnable removes its own pending callbacks from it.
     */
    private static Handler handler = new Handler(Schedulers.dispatcher());
    /**
     * Attempt count from which nextInit stops retrying quickly and waits a full day between tries.
     */
    public static final int RE_TRY_MAX_TIME = 10;
    /**
     * Counts every loadRulesData attempt; it is only incremented in this class, so after ten
     * failed attempts every later retry waits a day.
     */
    private static int bgTryTime = 0;

    // 公共信息
    /**
     * 查询公共信息接口(queryPublicInfo)是否支持
     */
    public static final String QUERY_PUBLIC_DATA_SUPPORT = "QUERY_PUBLIC_DATA_SUPPORT";
    public static final long QUERY_PUBLIC_DATA_SUPPORTED = 1L;
    /**
     * Set lazily by queryPublicInfo2 and only ever changed from false to true; while false,
     * reMakePublicInfo strips sceneIds from returned public info.
     */
    private static boolean hasMainVersion = false; // queryPublicInfo 接口是否支持获取场景信息

    /**
     * Status codes 1 and 2 are handled identically in updatePublicInfo: the body is stored and
     * cached as fresh data.
     */
    private static final int RES_CODE_UPDATE_DATA_OLD = 1; // 请求成功，且存在有效数据
    private static final int RES_CODE_UPDATE_DATA = 2; // 请求成功，且存在有效数据
    /**
     * For this code updatePublicInfo stores an empty public_data string and caches a new empty
     * JSONObject, so later lookups return an empty object rather than the SDK fallback.
     */
    private static final int RES_CODE_OFF_LINE = 3; // 当前号码已经下线，公共信息为空
    /**
     * Code 4 falls into the same branch as a failed request in updatePublicInfo: only a 10-second
     * empty entry is added when none is live, and the row written carries no public_data key.
     */
    private static final int RES_CODE_UPDATE_TIME_ONLY = 4; // 公共信息数据未发生改变，仅更新数据的有效时间

    /**
     * Holds public info keyed by number, sign and area, and in queryRulesByIds also rule objects
     * keyed by the bare rule id, so both kinds share one 30-minute store.
     */
    private static PeriodMemoryCache<JSONObject> cache = new PeriodMemoryCache<>(-1, 30 * 60 * 1000L); // 缓存数据有效期默认30分钟
    /**
     * Holds getSdkPublicInfo results, including EMPTY_OBJECT for misses, so a repeated lookup
     * within 3 minutes does not query the SDK again.
     */
    private static PeriodMemoryCache<JSONObject> sdkCache = new PeriodMemoryCache<>(-1, 3 * 60 * 1000L); // 缓存数据有效期默认3分钟
    /**
     * Keys of network requests in flight; putIfAbsent in queryPublicInfoFromNet lets only the
     * first caller per key start a request, and the response callback removes the key.
     */
    private static ConcurrentHashMap<String, Boolean> pubInfoQueryRecord = new ConcurrentHashMap<>(); // 记录查询公关信息接口的查询key
    /**
     * Marker for "nothing found", compared by identity in reMakePublicInfo and getSdkPublicInfo;
     * an empty JSONObject created elsewhere does not count as this marker.
     */
    private static final JSONObject EMPTY_OBJECT = new JSONObject();

    /**
     * 查询公共信息时等待网络结果的最长时间(毫秒)
     */
    private static final String PUBLIC_DATA_BLOCK_PERIOD = "PUBLIC_DATA_BLOCK_PERIOD";
    /**
     * Online-config key for how old a stored row may be before a network refresh; queryPublicInfo2
     * defaults it to 86400000 ms, one day.
     */
    private static final String CYCLE_PUBLIC_DATA_UPDATE = "CYCLE_PUBLIC_DATA_UPDATE";

    /**
     * 是否支持sdk queryPubInfo接口
     */
    public static final String SUPPORT_SDK_RID = "SUPPORT_SDK_RID";

    /**
     * This key alone is answered by ReferIdManager instead of the online config repository.
     */
    private static final String PREFIX_DEX_CONFIG_STRING_REFFER = "dex_config_string4";

    /**
     * 根据公共通配参数获取对应值
     */
    public static String getOnlineConfigData(String key){
        // Returns null when the value is absent or when either lookup throws; the exception is
        // only logged.
        String strValue = null;
        try {
            if (PREFIX_DEX_CONFIG_STRING_REFFER.equals(key)) {
                strValue = ReferIdManager.getInstance().getRefer();
            }else{
                strValue = ObjectTransformUtils
                        .toStringValue(OnlineConfigRepository.getInstance().getValue(key));
            }
        } catch (Exception e) {
            LogManager.e(TAG, "getOnlineConfigData exception: " + e);
        }
        return strValue;
    }

    public static final String ONLINE_PREDCARD_OFFLINE = "ONLINE_PREDCARD_OFFLINE"; // 是否ONLINE_PREDCARD离线，不做号码智能识别
    public static final String ONLINE_PRED_OFFLINE = "ONLINE_PRED_OFFLINE"; // 是否ONLINE_PRED离线，不做号码智能识别

    /**
     * Returns false when ex_parsertype is missing or empty or is VCP or LTP. PRE reads
     * ONLINE_PRED_OFFLINE, and any other value reads ONLINE_PREDCARD_OFFLINE; each flag defaults
     * to false. For example, a type of ONLINE_PREDCARD falls to the last branch.
     */
    private static boolean parseTypeOffLine(Map<String, Object> msgMap) {
        boolean offline = false;
        if (msgMap.containsKey("ex_parsertype")) {
            String parseType = String.valueOf(msgMap.get("ex_parsertype")); // ONLINE_PREDCARD, ONLINE_PRED,
            // VCP, LTP
            if (StringUtils.isNull(parseType)) {
                offline = false;
            } else if ("VCP".equalsIgnoreCase(parseType) || "LTP".equalsIgnoreCase(parseType)) {
                offline = false;
            } else if ("PRE".equalsIgnoreCase(parseType)) {
                offline = ObjectTransformUtils.toBooleanOr(OnlineConfigRepository.getInstance().getValue(ONLINE_PRED_OFFLINE),
                        false);
            } else {
                offline = ObjectTransformUtils.toBooleanOr(OnlineConfigRepository.getInstance().getValue(ONLINE_PREDCARD_OFFLINE),
                        false);
            }
        }
        return offline;
    }

    /**
     * The body is empty, so calling this hook has no effect.
     */
    public static void beforeParseMessage(String phoneNumber, String body, Map<String, String> paramMap) {
    }

    public static void beforeHanderMessage(String phoneNumber, Map<String, Object> msgMap,
            Map<String, String> paramMap) {
        try {
            if (msgMap != null) {

                // When the parser type is configured offline, the scene blacklist check, scene
                // resolution and the debug log are all skipped, and title_num is left unchanged.
                boolean inOffLine = parseTypeOffLine(msgMap);

                if (inOffLine) {
                    msgMap.put("is_config_offline", true);
                } else {
                    String titleNum = String.valueOf(msgMap.get("title_num"));
                    if (!StringUtils.isNull(titleNum)) {
                        // A blacklisted scene is reported through the same is_config_offline flag
                        // as a configured offline parser type.
                        inOffLine = RegDataManager.getInstance().isBlacklistedScene(titleNum, msgMap, paramMap);
                    }
                    msgMap.put("is_config_offline", inOffLine);
                    if (!inOffLine) {

                        // A SER_PUB_INFO value that is not a JSONObject throws ClassCastException
                        // here; the Throwable handler catches it after is_config_offline has
                        // already been written.
                        JSONObject pubJson = msgMap.containsKey("SER_PUB_INFO")
                                ? (JSONObject) msgMap.get("SER_PUB_INFO") : null;
                        // title_num is replaced only when the resolver returns a non-empty scene
                        // id; otherwise the original value stays.
                        String scene = SceneIdResolver.getInstance().resolve(titleNum, pubJson);
                        if (!TextUtils.isEmpty(scene)) {
                            msgMap.put("title_num", scene);
                        }
                    }

                    LogManager.d(TAG, "beforeHanderMessage titleNum:" + msgMap.get("title_num")
                            + " offline:" + inOffLine);
                }
            }
        } catch (Throwable e) {
            LogManager.e(TAG, "beforeHanderMessage exception: " + e);
        }
    }

    /**
     * The body is empty, so calling this hook has no effect.
     */
    public static void afterHanderMessage(String phoneNumber, Map<String, Object> msgMap,
            Map<String, String> paramMap) {
    }

    /**
     * @see PDataManager#submitMsg
     */
    public static void afterParseMessage(String oriPhoneNum, String body, Map<String, Object> msgContent,
            Map<String, Object> matchContent, Map<String, String> config) {
        try {
            // Numbers rejected by CommonUtils.isValidNumber return at once, before any map is
            // touched.
            if (!CommonUtils.isValidNumber(oriPhoneNum)) {
                return;
            }

            // Null maps are replaced by fresh local ones so the puts below cannot fail; the caller
            // never sees these replacements.
            if (config == null) {
                config = new HashMap<>();
            }
            if (msgContent == null) {
                msgContent = new HashMap<>();
            } else {
                // The message time is copied into config as mst; a missing msgTime becomes the
                // text "null".
                config.put("mst", String.valueOf(msgContent.get("msgTime")));
            }

            if (matchContent == null) {
                matchContent = new HashMap<>();
            }

            // title_num must be a String or null; any other type throws here and the rest of the
            // method is skipped.
            String titleNum = (String) msgContent.get("title_num");
            boolean isMalicious = BlacklistManager.getInstance().isNumOrSceneBlacklisted(oriPhoneNum, titleNum);
            if (isMalicious) {
                msgContent.put("in_blacklist", true);
            }

            // config["sign"] is replaced with the normalized list, while the raw value is kept in
            // SER_SIGN only when that key is still empty. The local crop keeps the raw value for
            // submitMsg, and the query below uses the normalized one.
            String crop = (String) config.get("sign");
            if (!TextUtils.isEmpty(crop)) {
                config.put("sign", SdkCompatUtils.signSemicolonList(crop));

                if (config.get("SER_SIGN") == null) {
                    config.put("SER_SIGN", crop);
                }
                if (msgContent != null && msgContent.get("SER_SIGN") == null) {
                    msgContent.put("SER_SIGN", crop);
                }
            }
            LogManager.d(TAG, "afterParseMessage extend: " + config);

            String areaCode = AreaCodeUtils.getAreaCode(oriPhoneNum, config.get("simIndex"));
            // msgKey is the number followed by the SHA-256 hex of the body; updateParseRecord
            // builds it the same way so it targets this record. For example, number 12345 and body
            // hash ab12… give 12345ab12….
            config.put("msgKey", oriPhoneNum + Signaturer.sha256Hex(body));

            // A parse record is stored only when the public service reports reparse support.
            if (PublicServiceFactory.getInstance().isReparseSupported()) {
                ParseRecordRepository.getInstance().saveParseRecord(oriPhoneNum, body, msgContent, matchContent, config);
            }

            PDataManager.getInstance().submitMsg(oriPhoneNum, body, crop, areaCode, msgContent, config);

            // The public-info query runs only for numbers that pass supportQuery; its result is
            // not used here.
            if (supportQuery(oriPhoneNum)) {
                PublicInfoApi.getInstance().queryPublicInfo(oriPhoneNum, (String) config.get("sign"), areaCode, config);
            }
        } catch (Throwable e) {
            LogManager.e(TAG, "afterParseMessage exception: " + e);
        }
    }

    /**
     * Expects a non-null record; only JSONException is caught. The msgKey must match the one set
     * in afterParseMessage for the repository update to reach the saved record.
     */
    public static void updateParseRecord(String oriPhoneNum, String body, JSONObject record) {
        if (CommonUtils.isValidNumber(oriPhoneNum)) {
            try {
                // An empty number or body leaves the record unchanged and nothing is written.
                if (!TextUtils.isEmpty(oriPhoneNum) && !TextUtils.isEmpty(body)) {
                    record.put("msgKey", oriPhoneNum + Signaturer.sha256Hex(body));
                    ParseRecordRepository.getInstance().updateParseRecord(record);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 传入未处理的号码和号码对应的公共信息数据
     */
    public static void updatePublicInfo(String oriPhoneNum, String crop, String areaCode, JSONObject dexPublicData) {
        // The default state treats dexPublicData as fresh valid data.
        updatePublicInfo(oriPhoneNum, crop, areaCode, dexPublicData, RES_CODE_UPDATE_DATA);
    }

    /**
     * Builds one row keyed by phone_num, sign and area_code, fills public_data and the memory
     * cache according to state, then upserts the row in every branch. Any exception is swallowed.
     */
    public static void updatePublicInfo(String oriPhoneNum, String crop, String areaCode, JSONObject dexPublicData, int state) {
        try {
            JSONObject pubInfo = new JSONObject();
            pubInfo.put("phone_num", oriPhoneNum);
            pubInfo.put("sign", crop);
            pubInfo.put("area_code", areaCode);
            pubInfo.put("get_time", System.currentTimeMillis());

            if ((state == RES_CODE_UPDATE_DATA || state == RES_CODE_UPDATE_DATA_OLD) && dexPublicData != null) {
                // The toString round trip copies the input so the remove and put below leave the
                // caller's object untouched.
                dexPublicData = new JSONObject(dexPublicData.toString());
                // When mark2 is 1 the row is stored with an empty sign; queryPublicInfoFromDB also
                // matches sign='' rows, so such a row serves the number under any sign.
                if (dexPublicData.optInt("mark2", 2) == 1) {
                    pubInfo.put("sign", "");
                }

                // The publicData array is taken out of the copy and stored again, converted, under
                // data.
                JSONArray publicData = dexPublicData.has("publicData") ? (JSONArray) dexPublicData.remove("publicData") : null;
                dexPublicData.put("data", CommonUtils.convertPublicData(publicData));
                pubInfo.put("public_data", dexPublicData.toString());

                //update cache
                cache.put(oriPhoneNum + crop + areaCode, dexPublicData);
                if (dexPublicData.has("sceneIds")) {
                    // Posts ON_GET_SCENES with the scene id string whenever the reply carries
                    // sceneIds.
                    EventBus.getDefault().post("ON_GET_SCENES", new MessageIdListEvent(dexPublicData.optString("sceneIds")));
                }

            } else {
                if (state == RES_CODE_OFF_LINE) {
                    pubInfo.put("public_data", "");
                    cache.put(oriPhoneNum + crop + areaCode, new JSONObject());
                } else {
                    // request data failed, store fake data and expire 10 seconds
                    putEmptyIfNeed(oriPhoneNum, crop, areaCode);
                }
            }
            // The where clause uses the same three columns that were filled above, so each number,
            // sign and area has one row.
            PublicInfoDataDao.getInstance().insertOrUpdate(pubInfo, "phone_num=? AND sign=? AND area_code=?");
            LogManager.d("PublicService", "DataManagement updatePublicInfo for " + oriPhoneNum + crop + areaCode + " pubInfo: " + pubInfo);
        } catch (Exception ex) {
        }
    }

    /**
     * An empty action JSON is logged and dropped; otherwise it is submitted with the current time
     * as its timestamp.
     */
    public static void saveActionRecord(String actionJson, Map<String, String> listener) {
        if (TextUtils.isEmpty(actionJson)) {
            LogManager.e(TAG, "onActionRecord actionData null");
        } else {
            PDataManager.getInstance().submitAction(actionJson, listener, System.currentTimeMillis());
        }
    }

    public static JSONObject queryPublicInfo(String oriPhoneNum, String crop, String areaCode) {

        JSONObject json = null;
        try {

            // Numbers accepted by StringUtils.isPhoneNumber get null without any lookup, and any
            // Throwable from the lookup also yields null.
            if (StringUtils.isPhoneNumber(oriPhoneNum)) {
                return json;
            }
            json = queryPublicInfo2(oriPhoneNum, crop, areaCode);

        } catch (Throwable th) {

        }
        return json;
    }

    /**
     * Looks in the memory cache first, then the database, and when the row is missing or stale
     * starts a network request and waits a short time. It then reads the cache again and passes
     * the result through reMakePublicInfo.
     */
    private static JSONObject queryPublicInfo2(String oriPhoneNum, String crop, String areaCode) {
        oriPhoneNum = oriPhoneNum == null ? "" : oriPhoneNum;
        if (!CommonUtils.isValidNumber(oriPhoneNum)) {
            return null;
        }
        String sign;
        if (!TextUtils.isEmpty(crop)) {
            // The sign is normalized the same way as in afterParseMessage, so cache and database
            // keys line up with stored rows.
            sign = SdkCompatUtils.signSemicolonList(crop);
        } else {
            sign = "";
        }
        // The area is derived from the number alone; the areaCode argument is only used for the
        // SDK fallback in reMakePublicInfo.
        String area = AreaCodeUtils.getAreaCode(oriPhoneNum, null);
        String cachePrefix = CommonUtils.buildKey(new String[]{oriPhoneNum, sign, area});
        if (cachePrefix.isEmpty()) {
            return null;
        }

        if (!hasMainVersion) {
            // The version probe is repeated on each call until it returns true once.
            hasMainVersion = hasMainVersion();
        }

        //try cache
        if (cache.contains(cachePrefix)) {
            // A cache hit returns without touching the database or network; a hit on EMPTY_OBJECT
            // leads to the SDK fallback.
            return reMakePublicInfo(oriPhoneNum, crop, areaCode, cache.get(cachePrefix));
        }

        JSONObject returnObj = queryPublicInfoFromDB(oriPhoneNum, sign, area);
        String md5 = "";
        if (returnObj != null) {
            JSONObject publicInfoData = null;
            try {
                // Rows whose data lacks pubId are treated as absent, so a network refresh follows,
                // but their parsed data is still cached. When parsing fails, publicInfoData stays
                // null and md5 stays empty.
                publicInfoData = new JSONObject(returnObj.optString("public_data"));
                if (publicInfoData.has("pubId")) {
                    md5 = publicInfoData.optString("md5");
                } else {
                    returnObj = null;
                }
            } catch (Exception ex) {
                md5 = "";
            }
            cache.put(cachePrefix, publicInfoData);
        }
        LogManager.d("PublicService", "DataManagement queryPublicInfo from db cache: " + returnObj);
        long cycle = OnlineConfigUtils.getLongValue(CYCLE_PUBLIC_DATA_UPDATE, 86400000L);
        // A row is stale when updated_at is older than the cycle; with the default one day, a row
        // updated 25 hours ago triggers a request.
        if (returnObj == null || System.currentTimeMillis() - returnObj.optLong("updated_at") > cycle) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            queryPublicInfoFromNet(oriPhoneNum, sign, area, md5, countDownLatch);
            // Config values of 1000 ms or more fall back to 300 ms, so 1500 becomes 300 while 800
            // stays 800; the calling thread blocks at most that long.
            long delay = OnlineConfigUtils.getLongValue(PUBLIC_DATA_BLOCK_PERIOD, 300L);
            if(delay >= 1000L){
                delay = 300L;
            }
            try {
                // On timeout the method continues with whatever the cache holds; a late reply
                // still lands in the cache for the next call.
                countDownLatch.await(delay, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                LogManager.e("PublicService", "DataManagement queryPublicInfo await error: " + ex);
            }
        }

        // The cache is read again so data stored by the network callback during the wait is
        // returned.
        return reMakePublicInfo(oriPhoneNum, crop, areaCode, cache.get(cachePrefix));
    }

    public static JSONObject queryPublicInfoFromDB(String oriPhoneNum, String crop, String areaCode) {
        // Matches the row for the exact sign or the row stored with an empty sign; the sign passed
        // in must already be normalized.
        String whereCondition = "((phone_num=? AND sign=?) OR (phone_num=? AND sign='')) AND area_code=?";
        PublicInfoDataDao publicInfoDataDao = PublicInfoDataDao.getInstance();
        JSONObject returnObj = publicInfoDataDao.queryOne(whereCondition, oriPhoneNum, crop, oriPhoneNum, areaCode);
        return returnObj;
    }

    /**
     * Normalizes the sign, reads the stored row and returns the pubId from its public_data. It
     * returns null when there is no row or the data does not parse.
     */
    private static String getPidFromDb(String oriPhoneNum, String crop, String areaCode) {
        JSONObject dbObj = queryPublicInfoFromDB(oriPhoneNum,
                TextUtils.isEmpty(crop) ? "" : SdkCompatUtils.signSemicolonList(crop), areaCode);
        String pubId = null;
        if (dbObj != null) {
            try {
                pubId = new JSONObject(dbObj.optString("public_data")).optString("pubId");
            } catch (Exception ex) {
            }
        }
        return pubId;
    }

    /**
     * 替换数据中的动态参数占位符
     */
    public static String getReplacedDynamicParamData(String oriPhoneNum, Map<String, Object> msgMap, String data) {
        try {
            // Returns null unless data, number and msgMap are all present, and also when anything
            // below throws.
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(oriPhoneNum) && msgMap != null) {
                String crop;
                // SER_SIGN holds the raw sign put there by afterParseMessage; getPidFromDb
                // normalizes it before the lookup.
                if (msgMap.get("SER_SIGN") == null) {
                    crop = "";
                } else {
                    crop = String.valueOf(msgMap.get("SER_SIGN"));
                }
                // The area code comes from the SIM index "-1", not from the number as in
                // afterParseMessage.
                String areaCode = AreaCodeUtils.getAreaCodeBySim("-1");
                String titleNum = String.valueOf(msgMap.get("title_num"));
                String pubId = getPidFromDb(oriPhoneNum, crop, areaCode);
                LogManager.e(TAG, "replaceDynamicParam phoneNumber:" + oriPhoneNum + " crop:" + crop + " ac:" + areaCode);
                // The data is decoded, each ${XY_…} placeholder is replaced, and the result is
                // encoded again. For example, a decoded "a=${XY_PN}" for number 12345 becomes
                // "a=12345" before encoding.
                String replaced = StringUtils.decode(data).replace("${XY_CK}", SdkCompatUtils.getAppKey())
                        .replace("${XY_MID}", SdkCompatUtils.getPidOrDeviceId()).replace("${XY_XID}", SdkCompatUtils.getXid())
                        .replace("${XY_AC}", areaCode).replace("${XY_SV}", NetUtil.APPVERSION)
                        .replace("${XY_UV}", SdkCompatUtils.getUiVersion()).replace("${XY_PI}", pubId == null ? "" : pubId)
                        .replace("${XY_PN}", oriPhoneNum).replace("${XY_SI}", titleNum);
                LogManager.e(TAG, "replaceDynamicParam success:" + replaced);
                return StringUtils.encode(replaced);
            }
        } catch (Throwable th) {
            LogManager.e(TAG, "replaceDynamicParam err:" + th);
        }
        return null;
    }

    /**
     * Numbers that StringUtils.isPhoneNumber accepts always get false. Other numbers need the
     * public-service switch value to equal "true", case ignored, and any error gives false.
     */
    private static boolean supportQuery(String oriPhoneNum) {
        boolean bool = false;
        try {
            if (!StringUtils.isPhoneNumber(oriPhoneNum)) {
                PublicService factory = PublicServiceFactory.getInstance();
                String val = factory.getSwitchValue(201908071052L, null);
                bool = "true".equalsIgnoreCase(val);
            }
        } catch (Throwable th) {

        }
        return bool;
    }

    /**
     * Runs only when SUPPORT_SDK_RID is enabled. It builds pubId from the SDK rid, or from the
     * embedded scene rid when that is empty, adds sceneIds and tradeCode, and caches the result
     * for 3 minutes.
     */
    private static JSONObject getSdkPublicInfo(String oriPhoneNum, String crop, String areaCode) {
        if (!OnlineConfigUtils.getBooleanValue(SUPPORT_SDK_RID, false)) {
            return null;
        }
        String cachePrefix = CommonUtils.buildKey(new String[]{oriPhoneNum, crop, areaCode});
        if (cachePrefix.isEmpty()) {
            return null;
        }
        JSONObject pi = sdkCache.get(cachePrefix);
        try {
            if (pi == null) {
                pi = new JSONObject();
                String rid = SdkCompatUtils.getPublicNumRid(oriPhoneNum, crop, areaCode);
                if (!TextUtils.isEmpty(rid)) {
                    pi.put("pubId", rid);
                }

                JSONObject jsonObj = EmbedPubSceneManager.getInstance().queryPubScene(oriPhoneNum, crop);
                if (jsonObj != null && jsonObj.length() > 0) {
                    pi.put("sceneIds", jsonObj.optString("scene_ids"));
                    pi.put("tradeCode", jsonObj.optString("trade_code"));
                    // The embedded scene rid is used only when the SDK returned no rid.
                    if (TextUtils.isEmpty(rid)) {
                        pi.put("pubId", jsonObj.optString("rid"));
                    }
                }
                LogManager.d("PublicService", "queryPubInfo from sdk:" + pi);
                // An empty result is cached as EMPTY_OBJECT, so misses are also remembered for 3
                // minutes and returned as null.
                if (pi.length() == 0) {
                    pi = EMPTY_OBJECT;
                }
                sdkCache.put(cachePrefix, pi);
            }
            if (pi != EMPTY_OBJECT) {
                return pi;
            }
        } catch (JSONException e) {
            LogManager.e(TAG, "getSdkPublicInfo exception: " + e);
        }
        return null;
    }

    /**
     * Adds a 10-second EMPTY_OBJECT entry after a failed request so lookups in that window go
     * straight to the SDK fallback; a live entry is never overwritten.
     */
    private static void putEmptyIfNeed(String oriPhoneNum, String crop, String areaCode) {
        String cachePrefix = CommonUtils.buildKey(new String[]{oriPhoneNum, crop, areaCode});
        if (TextUtils.isEmpty(cachePrefix) || cache.contains(cachePrefix)) {
            return; // exists and not expired, return
        }

        cache.putWithExpiry(oriPhoneNum + crop + areaCode, EMPTY_OBJECT, 10 * 1000L);
    }

    public static boolean isRuleDataReady() {
        LogManager.e("DataManagement", "ruleSynchronizer : " + ruleSynchronizer.isBatchUpdateComplete() + "   ----- rulePrioritySynchronizer : " + rulePrioritySynchronizer.isBatchUpdateComplete());
        // Rule data counts as ready only when both the rule sync and the priority sync have
        // finished their batch update.
        return ruleSynchronizer.isBatchUpdateComplete() && rulePrioritySynchronizer.isBatchUpdateComplete();
    }

    /**
     * Lazily builds a pool with at most one thread and no core threads, so the thread ends after
     * 30 idle seconds. The queue is unbounded, and a shut-down pool is replaced on the next call.
     */
    public static synchronized ExecutorService getLoadRulesDataInitExecutorPool() {
        if (loadRulesDataInitExecutor == null || loadRulesDataInitExecutor.isShutdown()) {

            loadRulesDataInitExecutor = new ThreadPoolExecutor(0, 1,
                    30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue(),
                    new NamedThreadFactory("bizsdk-loadRulesDataInit"));
        }
        return loadRulesDataInitExecutor;
    }

    /**
     * One shared runnable instance is created on first use and reused by onRulesUpdated and by
     * every retry.
     */
    private static synchronized Runnable getLoadRulesDataInitRunnable() {
        if (sLoadRulesDataInitRunnable == null) {
            sLoadRulesDataInitRunnable = new SilenceRunnable() {
                @Override
                public void execute() {
                    try {
                        handler.removeCallbacks(sLoadRulesDataInitRunnable);
                        // A result of 1 means the rules loaded; any other value, including null,
                        // schedules another attempt through nextInit.
                        Integer i = (Integer) new ReflectInvoker("cn.com.xy.sms.sdk.Iservice.ParseSimpleBubblePublicUtil").staticInvokeSafely("loadRulesData", null, null);
                        bgTryTime++;
                        LogManager.e(TAG, "getLoadRulesDataInitRunnable ParseSimpleBubbleUtil.loadRulesData=" + i);
                        // 只有返回1时表示加载成功，否则稍后重试
                        if (i == null || i.intValue() != 1) {
                            nextInit(bgTryTime);
                        }
                    } catch (Throwable e) {
                        LogManager.e(TAG, "getLoadRulesDataInitRunnable exception: " + e);
                    }
                }
            };
        }
        return sLoadRulesDataInitRunnable;
    }

    private static Handler initHandler = null;
    /**
     * Runs once on the dispatcher thread, posted by the static initializer. The key is refreshed
     * first and logging enabled, then each sync and pull task is created in turn, and the network
     * listener is registered last.
     */
    private static SilenceRunnable initRunnable = new SilenceRunnable() {
        @Override
        public void execute() {
            new KeyUpdateDispatcher(SdkCompatUtils.getAppKey(), null).refreshKey();
            SdkCompatUtils.enableOpenLog();
            new OnlineConfigTask();
            new RuleDataInitializer();
            SceneResourceUpdater.getInstance().startPullData();
            PublicInfoSyncManager.getInstance();
            new SyncEffectTask();
            new PullDataTask();
            CommandHandler.getInstance().refreshBlacklist();
            DirectiveManager.getInstance();
            new JarsRestoreTask();
            new PublicInfoFkTask();
            new ReflectReplaceTask();
            new RegPullTask();
            new ReRequestTask();
            new PubSceneEmbedTask();
            DataManagement.registerNetStatusChangedCallback();
        }
    };

    /**
     * Passed to RuleSync and run as onRulesUpdated whenever the rule sync reports new rules.
     */
    private static Runnable ruleUpdateListener = new SilenceRunnable() {
        @Override
        public void execute() {
            DataManagement.onRulesUpdated();
        }
    };
    private static RuleSync ruleSynchronizer = null;
    private static RulePrioritySync rulePrioritySynchronizer = null;

    static {
        // Static initializers run in textual order, so ruleUpdateListener and initRunnable above
        // already exist here, while the null initializer of sLoadRulesDataInitRunnable further
        // down runs after this block. Failures are swallowed and leave the synchronizers null.
        try {
            ruleSynchronizer = new RuleSync(ruleUpdateListener);
            rulePrioritySynchronizer = new RulePrioritySync();
            initHandler = new Handler(Schedulers.dispatcher());
            initHandler.post(initRunnable);
        } catch (Throwable th) {
        }
    }

    /**
     * Only rules with state 1 are returned, grouped by rule_type. The types are joined into the
     * SQL text rather than bound as parameters, so each entry must already be a valid SQL value.
     */
    public static Map<String, List<JSONObject>> queryRulesByTypes(List<String> types) {

        String condition = "rule_type in (" + CommonUtils.join(types, ",") + ") AND state=1";
        List<JSONObject> rules = RuleDao.getInstance().queryList(condition, new String[0]);
        Map<String, List<JSONObject>> rulesMap = mapRules(rules);
        return rulesMap;
    }

    /**
     * Each id is served from the shared memory cache or loaded from RuleDao and cached; ids with
     * no row are skipped without error.
     */
    public static Map<String, List<JSONObject>> queryRulesByIds(List<String> ruleIds) {

        List<JSONObject> rules = new ArrayList<>();
        for (String ruleId : ruleIds) {
            if (cache.contains(ruleId)) {
                rules.add(cache.get(ruleId));
            } else {
                JSONObject rule = RuleDao.getInstance().queryById((Object) ruleId);
                if (rule != null) {
                    cache.put(ruleId, rule);
                    rules.add(rule);
                }
            }
        }
        Map<String, List<JSONObject>> rulesMap = mapRules(rules);
        return rulesMap;
    }

    private static Runnable sLoadRulesDataInitRunnable = null;

    /**
     * Tries 1 to 5 wait 200 ms, tries 6 to 9 wait 60 s, and from the tenth on a day; for example,
     * bgTryTime 7 gives 60000 ms. The posted runnable only hands the load runnable to the pool.
     */
    private static void nextInit(int bgTryTime) {
        long delay = 24 * 60 * 60 * 1000L;
        if (bgTryTime <= 5) {
            delay = 200;
        } else if (bgTryTime < RE_TRY_MAX_TIME) {
            delay = 60 * 1000;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadRulesDataInitExecutorPool().execute(getLoadRulesDataInitRunnable());
            }
        }, delay);
    }

    /**
     * Groups rules by their rule_type string and keeps the input order within each group; rules
     * without a type end up under the empty key.
     */
    private static Map<String, List<JSONObject>> mapRules(List<JSONObject> rules) {

        Map<String, List<JSONObject>> rulesMap = new HashMap<>();
        for (JSONObject rule : rules) {
            String type = rule.optString("rule_type");
            List<JSONObject> typeRules = rulesMap.get(type);
            if (typeRules == null) {
                typeRules = new ArrayList<>();
                rulesMap.put(type, typeRules);
            }
            typeRules.add(rule);
        }
        return rulesMap;
    }

    private static void logList(String tag, String key, Map<String, ?> map) {
        if (map == null) {
            LogManager.i(tag, key + " null");
        } else {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                LogManager.i(tag, key + " " + entry.getKey().toString() + ":" + entry.getValue().toString());
            }
        }
    }

    /**
     * Notifies the SeekPublish callback through reflection, then queues a rule load on the
     * single-thread pool, which resets nothing in the retry counter.
     */
    private static void onRulesUpdated() {
        new ReflectInvoker("com.xy.seekpublish.SeekPublish").staticInvokeSafely("notifyCallback", null, null);
        Runnable initRun = getLoadRulesDataInitRunnable();
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) getLoadRulesDataInitExecutorPool();
        threadPool.execute(initRun);
    }

    private static void logList(String tag, String key, List logs) {
        if (logs == null) {
            LogManager.i(tag, key + " null");
        } else {
            for (Object object : logs) {
                LogManager.i(tag, key + " " + object.toString());
            }
        }
    }

    public static Map<String, Integer> queryRuleSortMap() {
        // The map comes straight from the priority synchronizer.
        return rulePrioritySynchronizer.getRuleSortMap();
    }

    /**
     * A null or EMPTY_OBJECT input is replaced by the SDK fallback, which may itself be null.
     * Otherwise, without the main version, sceneIds is removed from a copy so the cached object is
     * never changed; if copying fails the original is returned.
     */
    private static JSONObject reMakePublicInfo(String oriPhoneNum, String crop, String areaCode, JSONObject PublicInfo) {
        if (PublicInfo == null || PublicInfo == EMPTY_OBJECT) {
            PublicInfo = getSdkPublicInfo(oriPhoneNum, crop, areaCode);
        } else if (!hasMainVersion) {
            // remove scenes if no ParserCard
            try {
                JSONObject clone = new JSONObject(PublicInfo.toString());
                clone.remove("sceneIds");
                PublicInfo = clone;
            } catch (Exception ex) {
            }
        }
        return PublicInfo;
    }

    /**
     * Returns true when multi-dex loading is possible. Otherwise it reads the static VERSION field
     * through reflection and requires a positive number, so a missing field or a non-numeric value
     * gives false.
     */
    private static boolean hasMainVersion() {
        if (SdkCompatUtils.isMultiDexLoadable()) {
            return true;
        }

        ReflectInvoker m = new ReflectInvoker("cn.com.xy.sms.sdk.Iservice.ParseUtilCommon");
        if (m == null) {
            return false;
        }

        try {
            String ver = (String) m.getStaticField("VERSION");
            return !TextUtils.isEmpty(ver) && Long.parseLong(ver) > 0;
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * 注册网络环境发生变化监听器
     */
    @SuppressLint("MissingPermission")
    private static void registerNetStatusChangedCallback() {
        // Does nothing without a context. API 24 and up uses the default-network callback, 21 to
        // 23 a callback for a default request, and older versions a CONNECTIVITY_CHANGE broadcast
        // receiver; errors are only logged.
        try {

            if (Constant.getContext() == null) {
                return;
            }
            ConnectivityManager conMgr = (ConnectivityManager)Constant.getContext().getSystemService("connectivity");
            if (Build.VERSION.SDK_INT >= 24) {
                if (conMgr != null) {
                    conMgr.registerDefaultNetworkCallback(new NetWorkCallBack());
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (conMgr != null) {
                    NetworkRequest request = (new NetworkRequest.Builder()).build();
                    conMgr.registerNetworkCallback(request, new NetWorkCallBack());
                }
            } else {
                NetStatusReceiver receiver = new NetStatusReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                Constant.getContext().registerReceiver(receiver, intentFilter);
            }
        } catch (Throwable th) {
            LogManager.e(TAG, "registerNetStatusChangedCallback err:" + th);
        }
    }

    /**
     * 查询公共信息
     *
     * @param oriPhoneNum
     * @param crop         maybe null
     * @param area_betch   maybe null
     * @param md5
     * @param countDownLatch
     */
    public static void queryPublicInfoFromNet(final String oriPhoneNum, final String crop, final String area_betch, final String md5, final CountDownLatch countDownLatch) {

        // Concurrent calls with the same number, sign and area start one request only. A later
        // caller's latch is released at once, so it waits for nothing and reads whatever the cache
        // holds.
        String cachePrefix = oriPhoneNum + crop + area_betch;
        if (pubInfoQueryRecord.putIfAbsent(cachePrefix, true) == null) {
            final String keyCache = cachePrefix;
            ServerAPI.requestPubInfo(oriPhoneNum, crop, area_betch, md5, new Consumer<HttpResponse>() {
                @Override
                public void accept(HttpResponse res) {
                    try {
                        // On success the HTTP status becomes the state for updatePublicInfo; on
                        // failure a 10-second empty entry is cached.
                        if (res.isSuccess()) {
                            DataManagement.updatePublicInfo(oriPhoneNum, crop, area_betch, res.getBody(), res.getStatus());
                        } else {
                            DataManagement.putEmptyIfNeed(oriPhoneNum, crop, area_betch);
                        }
                        pubInfoQueryRecord.remove(keyCache);
                        PublicInfoDataRecordRepository.getInstance().saveRequestRecordByResponse(oriPhoneNum, crop, area_betch, md5, res);
                    } catch (Throwable th) {
                    } finally {
                        // The latch is released in finally, so a waiting queryPublicInfo2 is freed
                        // even if storing the reply throws.
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }

                }
            });
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }
}

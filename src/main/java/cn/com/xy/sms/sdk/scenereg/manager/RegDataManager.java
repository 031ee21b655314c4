/*
 * Decides whether a scene is blacklisted by checking cached black and white rule trees against an
 * SMS parse result, going from the scene id's longest prefix down to the wildcard "*". Rule trees
 * are nested groups joined by AND or OR, and each leaf compares one resolved value with a regex or
 * a string operator. The offline flag comes from online config at construction and is read again
 * on each ON_ONLINE_CONFIG_CHANGE event for SUPPORT_REG_OFFLINE_CONFIG; when it is on and no
 * preload has finished, frequent rules are loaded into the cache in the background. Server update
 * lists pass through here into the table and the cache.
 */
package cn.com.xy.sms.sdk.scenereg.manager;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.scenereg.cache.SceneRuleCache;
import cn.com.xy.sms.sdk.scenereg.storage.SceneRegDao;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import com.xy.bizport.db.dao.PublicInfoDataDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegDataManager {

    private static final String TAG = RegDataManager.class.getSimpleName();

    /**
     * Prefix lengths, most specific first, shared with SceneRuleCache.getPreloadSceneIds; 0 stands
     * for the wildcard id "*".
     */
    public static final int[] SCENE_TYPES = new int[]{8, 5, 2, 0};

    /**
     * Black is checked before white, so at one prefix level a black match wins even if a white
     * rule also matches.
     */
    private static final String[] RULE_TYPES = new String[]{"black", "white"};

    private static class InstanceHolder {

        private static final RegDataManager instance = new RegDataManager();

    }

    public static RegDataManager getInstance() {
        return InstanceHolder.instance;
    }

    private RegDataManager() {
        // The subscriber reacts only to MessageIdEvent instances whose messageId is
        // SUPPORT_REG_OFFLINE_CONFIG; other config keys leave the flag unchanged.
        EventBus.getInstance().register("ON_ONLINE_CONFIG_CHANGE", new Subscriber() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof MessageIdEvent) {
                    String key = ((MessageIdEvent) event).messageId;
                    if ("SUPPORT_REG_OFFLINE_CONFIG".equalsIgnoreCase(key)) {
                        refreshOfflineConfig();
                    }
                }
            }
        });
        refreshOfflineConfig();
    }

    /**
     * Example: "12345678" with mode 5 gives "12345" and with mode 0 gives "*"; the cut itself is
     * done by CommonUtils.safeSubstring.
     */
    private String getSceneIdPrefix(String sceneId, int mode) {
        return mode == 0 ? "*" : CommonUtils.safeSubstring(sceneId, 0, mode);
    }

    private boolean offlineEnabled = false;

    /**
     * Looks up the public account row by phone number, area code and state 0, accepting either the
     * given sign list or an empty sign. The pubId comes from public_data's top-level "pubId", or
     * else from "pubid" in the last element of its "data" array.
     */
    private static String queryPubId(Map<String, Object> params) {
        String phoneNum = String.valueOf(params.get("EX_PHONENUM"));
        String serSign = String.valueOf(params.get("SER_SIGN"));
        String sign = SdkCompatUtils.signSemicolonList(serSign);
        String areaCode = String.valueOf(params.get("EX_AC"));
        String whereSql = "((phone_num=? AND sign=?) OR (phone_num=? AND sign='')) AND area_code=? AND state=0";
        JSONObject mapJson = PublicInfoDataDao.getInstance().queryFirst(whereSql, phoneNum, sign, phoneNum, areaCode);
        String pubid = null;
        // No matching row, unparsable public_data or a non-object last element throws here and is
        // swallowed, giving null, which parseValue turns into "".
        try {
            String fullData = mapJson.optString("public_data");
            JSONObject jsons = new JSONObject(fullData);
            if (jsons.has("pubId")) {
                pubid = jsons.optString("pubId");
            }
            if (TextUtils.isEmpty(pubid)) {
                JSONArray data = null;
                if (jsons.has("data")) {
                    data = jsons.optJSONArray("data");
                }
                if (data != null && data.length() > 0) {
                    pubid = data.optJSONObject(data.length() - 1).optString("pubid");
                }
            }
        } catch (Exception e) {
        }
        return pubid;
    }

    /**
     * Unknown operators yield false, so a leaf with a misspelled operator never matches, and its
     * negated forms (nsw, new, neq, nct) do not match either.
     */
    private static boolean matchOperator(String operator, String checkValue, String ruleValue) {
        switch (operator) {
            case "sw":
                return checkValue.startsWith(ruleValue);
            case "nsw":
                return !checkValue.startsWith(ruleValue);
            case "ew":
                return checkValue.endsWith(ruleValue);
            case "new":
                return !checkValue.endsWith(ruleValue);
            case "eq":
                return checkValue.equals(ruleValue);
            case "neq":
                return !checkValue.equals(ruleValue);
            case "ct":
                return checkValue.contains(ruleValue);
            case "nct":
                return !checkValue.contains(ruleValue);
            default:
                break;
        }
        return false;
    }

    /**
     * REG uses String.matches, so the pattern must cover the whole value: "9.*" matches "95555"
     * but "55" does not; an invalid pattern throws and is caught in matchRootRule.
     */
    private static boolean matchRuleType(String ruleType, String operator, String keyValue, String value) {
        switch (ruleType) {
            case "REG":
                return keyValue.matches(value);
            case "SIM":
                return matchOperator(operator, keyValue, value);
            default:
                break;
        }
        return false;
    }

    /**
     * Returns 1 when a black rule matches, 2 when a white rule matches, 3 otherwise.
     */
    private int classifyScene(String sid, Map<String, Object> result, Map<String, String> extend) {
        // getRuleBySid returns null for a sid without rules, and matchRuleNode gives false for
        // null, so a missing black tree falls through to the white check.
        for (int i = 0; i < RULE_TYPES.length; i++) {
            JSONObject blackJson = SceneRuleCache.getInstance().getRuleBySid(sid, RULE_TYPES[i]);
            boolean allow = matchRuleNode(blackJson, result, extend);
            if (allow) {
                if ("black".equalsIgnoreCase(RULE_TYPES[i])) {
                    return 1;
                } else if ("white".equalsIgnoreCase(RULE_TYPES[i])) {
                    return 2;
                }
                break;
            }
        }
        return 3;
    }

    /**
     * A leaf needs non-empty key, ruleType and join; otherwise it evaluates to false. Without a
     * "value" array the loop throws, and the error is logged and the leaf gives false.
     */
    private static boolean matchRootRule(JSONObject rootItem, Map<String, Object> result, Map<String, String> extend) {
        boolean bool = false;
        try {
            String key = rootItem.optString("key");
            String ruleType = rootItem.optString("ruleType");
            String join = rootItem.optString("join");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(ruleType) && !TextUtils.isEmpty(join)) {
                String keyValue = parseValue(key, result, extend);
                if (keyValue == null) {
                    return false;
                }
                JSONArray valueArr = rootItem.optJSONArray("value");
                // Empty values are skipped. AND stops at the first miss and OR at the first hit;
                // if neither stops the loop, the last comparison decides. With join "OR" and
                // values ["10","95"], key value "95555" gives false then true and returns true.
                for (int i = 0; i < valueArr.length(); i++) {
                    String value = valueArr.optString(i);
                    if (!TextUtils.isEmpty(value)) {
                        String operator = rootItem.optString("operator");
                        bool = matchRuleType(ruleType, operator, keyValue, value);
                        if ("AND".equals(join)) {
                            if (!bool) {
                                return bool;
                            }
                        } else if ("OR".equals(join)) {
                            if (bool) {
                                return bool;
                            }
                        }
                    }
                }
                return bool;
            }
        } catch (Throwable throwable) {
            LogManager.e("PublicService", TAG + " ---- rootMatch error: " + throwable);
        }
        return bool;
    }

    /**
     * Keys without a dot are aliases for result entries (sms, phonenum, areacode, provice) or for
     * the pubid lookup, and any other key reads result directly; "result.x" and "extend.x" read
     * those maps, while other labels or more dots give "".
     */
    private static String parseValue(String key, Map<String, Object> result, Map<String, String> extend) {
        String value = null;
        try {
            if (!TextUtils.isEmpty(key)) {
                String[] keys = key.split("[.]");
                if (keys.length == 1) {
                    if ("sms".equalsIgnoreCase(key)) {
                        // String.valueOf on a missing map entry yields the text "null", not "", so
                        // rules on an absent field compare against "null".
                        value = String.valueOf(result.get("EX_CONTENT"));
                    } else if ("phonenum".equalsIgnoreCase(key)) {
                        value = String.valueOf(result.get("EX_PHONENUM"));
                    } else if ("areacode".equalsIgnoreCase(key)) {
                        value = String.valueOf(result.get("EX_AC"));
                    } else if ("provice".equalsIgnoreCase(key)) {
                        value = String.valueOf(result.get("EX_PROVICE"));
                    } else if ("pubid".equalsIgnoreCase(key)) {
                        value = queryPubId(result);
                    } else {
                        value = String.valueOf(result.get(key));
                    }
                } else if (keys.length == 2) {
                    String label = keys[0];
                    String varia = keys[1];
                    if ("result".equalsIgnoreCase(label)) {
                        value = String.valueOf(result.get(varia));
                    } else if ("extend".equalsIgnoreCase(label)) {
                        value = extend.get(varia);
                    }
                }
            }
        } catch (Throwable throwable) {
            LogManager.e("PublicService", TAG + " ---- getParseValue error: " + throwable);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Runs on the constructing thread and from the config subscriber; preload starts only when the
     * flag is on and no earlier preload has finished.
     */
    private void refreshOfflineConfig() {
        this.offlineEnabled = OnlineConfigUtils.getBooleanValue("SUPPORT_REG_OFFLINE_CONFIG", false);
        if (this.offlineEnabled) {
            boolean preloaded = isPreloaded();
            if (!preloaded) {
                preloadMruCache();
            }
        }
    }


    /**
     * The converted records are written to the table first and then applied to entries already
     * cached, so cache and table hold the same data.
     */
    public void applyUpdateList(JSONObject bodyObj) {
        try {
            JSONArray lists = bodyObj.optJSONArray("updateList");
            if (lists != null) {
                JSONArray updateRuleLists = SceneRuleCache.getInstance().toRuleRecords(lists);
                if (updateRuleLists != null) {
                    SceneRegDao.getInstance().saveAll(updateRuleLists);
                    SceneRuleCache.getInstance().updateCache(updateRuleLists);
                }
            }
        } catch (Throwable throwable) {
            LogManager.e("PublicService", TAG + " ---- buildUpdateList error: " + throwable);
            // Clearing both caches after any failure makes later lookups reload from the table.
            SceneRuleCache.getInstance().clearCache();
        }
    }


    private boolean preloaded = false;

    public synchronized void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    /**
     * Returns true only when offline rules are on and a black rule matches before any white rule.
     * Example: sceneId "12345678" is tried as "12345678", "12345", "12" and "*"; a white match at
     * "12345" stops the walk with false, a black match there returns true, and no match moves on
     * to "12".
     */
    public boolean isBlacklistedScene(String sceneId, Map<String, Object> result, Map<String, String> extend) {
        boolean allow = false;
        if (offlineEnabled) {
            for (int i = 0; i < SCENE_TYPES.length; i++) {
                int scene = SCENE_TYPES[i];
                String sid = getSceneIdPrefix(sceneId, scene);
                if (!TextUtils.isEmpty(sid)) {
                    int classify = classifyScene(sid, result, extend);
                    if (classify == 1) {
                        allow = true;
                        break;
                    } else if (classify == 2) {
                        break;
                    }
                }
            }
        }
        return allow;
    }

    /**
     * A node with an "inList" array is a group whose children are combined by its join, with AND
     * stopping at the first false and OR at the first true; any other node is a leaf. An empty
     * inList gives false, and a join that is neither AND nor OR lets the last child decide.
     */
    public boolean matchRuleNode(JSONObject ruleListItem, Map<String, Object> result, Map<String, String> extend) {
        boolean bool = false;
        if (ruleListItem != null && result != null) {
            String join = ruleListItem.optString("join");
            JSONArray inListArrs = ruleListItem.optJSONArray("inList");
            if (inListArrs != null && join != null) {
                for (int i = 0; i < inListArrs.length(); i++) {
                    JSONObject inListItem = inListArrs.optJSONObject(i);
                    bool = matchRuleNode(inListItem, result, extend);
                    if ("AND".equals(join)) {
                        if (!bool) {
                            break;
                        }
                    } else if ("OR".equals(join)) {
                        if (bool) {
                            break;
                        }
                    }
                }
            } else {
                bool = matchRootRule(ruleListItem, result, extend);
            }
        }
        return bool;
    }

    /**
     * Loads rules for the most frequent scene ids and prefixes on the io scheduler. If submitting
     * the task throws, preloaded stays false, so the next refreshOfflineConfig with the flag on
     * starts it again.
     */
    public void preloadMruCache() {
        try {
            Schedulers.io().execute(new SilenceRunnable() {
                @Override
                public void execute() {
                    List<String> lists = SceneRuleCache.getInstance().getPreloadSceneIds();
                    LogManager.e("PublicService", TAG + " ---- preloadMruCache sceneIdsFAT: " + lists);
                    if (lists.size() > 0) {
                        List<JSONObject> cacheLists = SceneRegDao.getInstance().queryList("sid in (" + CommonUtils.buildPlaceholders(lists.size()) + ")", lists.toArray(new String[lists.size()]));
                        if (cacheLists != null) {
                            for (JSONObject cacheJson : cacheLists) {
                                SceneRuleCache.getInstance().putRule(cacheJson);
                            }
                        }
                    }
                    // Set even when no ids or rows were found, so a preload that finds no ids
                    // still counts as done.
                    setPreloaded(true);
                }
            });
        } catch (Throwable throwable) {
            LogManager.e("PublicService", TAG + " ---- preloadMruCache error: " + throwable);
        }
    }

    public synchronized boolean isPreloaded() {
        return this.preloaded;
    }


    /**
     * The version RegPullTask sends with each pull request, read from the highest stored rule
     * version.
     */
    public long queryMaxVersion() {
        long version = SceneRuleCache.getInstance().getMaxVersion();
        LogManager.e("PublicService", TAG + " ---- queryMaxVersion version: " + version);
        return version;
    }


}

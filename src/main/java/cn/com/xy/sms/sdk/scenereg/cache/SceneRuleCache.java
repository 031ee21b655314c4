/*
 * Caches parsed black and white scene rules per scene id, loads them from the tb_scene_reg table
 * on a cache miss, and turns server update lists into flat rule records that match that table.
 * Both caches are static, so every caller of the singleton shares them. Besides lookups, the class
 * keeps the caches in step with stored data: it preloads the most frequent scene ids found in
 * tb_match_cache, refreshes only entries already cached when updates arrive, and reports the
 * highest stored rule version.
 */
package cn.com.xy.sms.sdk.scenereg.cache;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.scenereg.manager.RegDataManager;
import cn.com.xy.sms.sdk.scenereg.storage.SceneRegDao;

import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.util.OnlineConfigUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneRuleCache {

    private static final String TAG = SceneRuleCache.class.getSimpleName();

    private static class InstanceHolder {
        private static final SceneRuleCache instance = new SceneRuleCache();
    }

    public static SceneRuleCache getInstance() {
        return SceneRuleCache.InstanceHolder.instance;
    }

    private SceneRuleCache() {
    }

    /**
     * Each cache holds up to 200 parsed rule trees keyed by scene id or prefix, and LruCache
     * evicts the least recently used entry beyond that; black and white rules for the same sid
     * live in separate caches.
     */
    private static final LruCache<String, JSONObject> blackCache = new LruCache<>(200);
    private static final LruCache<String, JSONObject> whiteCache = new LruCache<>(200);

    /**
     * Returns the parsed rule tree of the requested classify ("black" or "white", any case), or
     * null when the classify is neither, no row exists, the column is empty, or anything throws
     * (the error is only logged).
     */
    public JSONObject getRuleBySid(String sid, String classify) {
        JSONObject json = null;
        try {
            if ("black".equalsIgnoreCase(classify)) {
                json = blackCache.get(sid);
                // A miss reads the stored row and caches the parsed column; a sid with no row or
                // an empty column is not cached, so every later lookup for it queries the database
                // again.
                if (json == null) {
                    JSONObject cacheJson = SceneRegDao.getInstance().queryFirst(
                            "sid = ?", sid);
                    if (cacheJson != null) {
                        String data = cacheJson.optString("black");
                        if (!TextUtils.isEmpty(data)) {
                            json = new JSONObject(data);
                            blackCache.put(sid, json);
                        }
                    }
                }
            } else if ("white".equalsIgnoreCase(classify)) {
                json = whiteCache.get(sid);
                if (json == null) {
                    JSONObject cacheJson = SceneRegDao.getInstance().queryFirst(
                            "sid = ?", sid);
                    if (cacheJson != null) {
                        String data = cacheJson.optString("white");
                        if (!TextUtils.isEmpty(data)) {
                            json = new JSONObject(data);
                            whiteCache.put(sid, json);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LogManager.e("PublicService", TAG + " ---- getRegDataBySid error: " + throwable);
        }
        return json;
    }


    /**
     * Non-object elements are skipped; toRuleRecord never returns null, so each object in lists
     * yields exactly one record in the same order.
     */
    public JSONArray toRuleRecords(JSONArray lists) throws JSONException {
        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < lists.length(); i++) {
            JSONObject dataObj = lists.optJSONObject(i);
            if (dataObj != null) {
                JSONObject jsonObj = toRuleRecord(dataObj);
                if (jsonObj != null) {
                    jsonArr.put(jsonObj);
                }
            }
        }
        return jsonArr;
    }


    /**
     * Example: {"sid":"12345","version":7,"ruleList":[{"type":"black","rules":"{...}"}]} becomes
     * {"sid":"12345","version":"7","black":"{...}"}; the rules text stays unparsed, a later entry
     * of the same type overwrites an earlier one, and other types are dropped.
     */
    private JSONObject toRuleRecord(JSONObject dataObj) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        String sceneId = dataObj.optString("sid");
        jsonObj.put("sid", sceneId);
        String ver = dataObj.optString("version");
        jsonObj.put("version", ver);
        JSONArray ruleLists = dataObj.optJSONArray("ruleList");
        if (ruleLists != null) {
            for (int j = 0; j < ruleLists.length(); j++) {
                JSONObject ruleObj = ruleLists.optJSONObject(j);
                if (ruleObj == null) {
                    continue;
                }
                String type = ruleObj.optString("type");
                String list = ruleObj.optString("rules");
                if ("white".equalsIgnoreCase(type)) {
                    jsonObj.put("white", list);
                } else if ("black".equalsIgnoreCase(type)) {
                    jsonObj.put("black", list);
                }
            }
        }
        return jsonObj;
    }


    @SneakyThrows
    public void putRule(JSONObject cacheJson) {
        if (cacheJson != null) {
            String sceneId = cacheJson.optString("sid");
            if (TextUtils.isEmpty(sceneId)) {
                return;
            }
            String blackData = cacheJson.optString("black");
            if (!TextUtils.isEmpty(blackData)) {
                JSONObject black = new JSONObject(blackData);
                blackCache.put(sceneId, black);
            }
            String whiteData = cacheJson.optString("white");
            if (!TextUtils.isEmpty(whiteData)) {
                JSONObject white = new JSONObject(whiteData);
                whiteCache.put(sceneId, white);
            }
        }
    }


    public void clearCache() {
        blackCache.evictAll();
        whiteCache.evictAll();
    }


    /**
     * Only sids already present in a cache are replaced, so entries never loaded stay absent and
     * are read from the database on first use; an empty black or white value leaves the cached
     * entry as it was.
     */
    public void updateCache(JSONArray updateRuleLists) throws JSONException {
        for (int j = 0; j < updateRuleLists.length(); j++) {
            JSONObject dataObj = updateRuleLists.optJSONObject(j);
            if (dataObj == null) {
                continue;
            }
            // optString returns "" for a missing sid, so such records are skipped here.
            String sid = dataObj.optString("sid");
            if (TextUtils.isEmpty(sid)) {
                continue;
            }
            String black = dataObj.optString("black");
            JSONObject blackObj = blackCache.get(sid);
            if (blackObj != null && !TextUtils.isEmpty(black)) {
                blackCache.put(sid, new JSONObject(black));
            }
            String white = dataObj.optString("white");
            JSONObject whiteObj = whiteCache.get(sid);
            if (whiteObj != null && !TextUtils.isEmpty(white)) {
                whiteCache.put(sid, new JSONObject(white));
            }
        }
    }


    /**
     * Reads the highest version in tb_scene_reg; when the query returns no row or no MaxVersion
     * field, the result stays 0.
     */
    public long getMaxVersion() {
        long maxVersion = 0;
        String sql = "SELECT MAX(version) AS MaxVersion FROM " + SceneRegDao.getInstance().getTableName();
        JSONObject json = SceneRegDao.getInstance().getDatabaseManager().rawQueryFirst(sql);
        if (json != null) {
            maxVersion = json.optLong("MaxVersion");
        }
        return maxVersion;
    }


    /**
     * Follows the order of RegDataManager.SCENE_TYPES (8, 5, 2, 0), so full ids come first and the
     * wildcard "*" last; with the default limit of 10 the list holds at most 31 ids.
     */
    public List<String> getPreloadSceneIds() {
        List<String> sceneIds = new ArrayList<>();
        for (int i = 0; i < RegDataManager.SCENE_TYPES.length; i++) {
            int scene = RegDataManager.SCENE_TYPES[i];
            List<String> list = querySceneIds(scene);
            if (list != null && list.size() > 0) {
                sceneIds.addAll(list);
            }
        }
        return sceneIds;
    }


    /**
     * Most frequent scene ids (or their prefixes of the given length) in the match cache;
     * mode 0 yields the wildcard "*".
     */
    private List<String> querySceneIds(int mode) {
        List<String> sceneIds = new ArrayList<>();
        String sql = null;
        // Modes 8, 5 and 2 each pick the most frequent values from tb_match_cache, ranked by row
        // count, up to the REF_OFFLINE_PRELOAD_LIMIT online setting. Mode 8 takes whole scene ids,
        // while 5 and 2 take that many leading characters: scene ids "12345678" and "12345999"
        // both count toward prefix "12345" in mode 5.
        switch (mode) {
            case 8:
                long limit = OnlineConfigUtils.getLongValue("REF_OFFLINE_PRELOAD_LIMIT", 10L);
                sql = "SELECT DISTINCT scene_id as data FROM tb_match_cache GROUP BY scene_id ORDER BY count(data) DESC " +
                        "LIMIT " + limit;
                break;
            case 5:
                long limit2 = OnlineConfigUtils.getLongValue("REF_OFFLINE_PRELOAD_LIMIT", 10L);
                sql = "SELECT DISTINCT substr(scene_id, 1, 5) as data FROM tb_match_cache GROUP BY data ORDER BY count(data) DESC " +
                        "LIMIT " + limit2;
                break;
            case 2:
                long limit3 = OnlineConfigUtils.getLongValue("REF_OFFLINE_PRELOAD_LIMIT", 10L);
                sql = "SELECT DISTINCT substr(scene_id, 1, 2) as data FROM tb_match_cache GROUP BY data ORDER BY count(data) DESC " +
                        "LIMIT " + limit3;
                break;
            case 0:
                sceneIds.add("*");
                break;
            default:
                break;
        }
        // Mode 0 and unknown modes leave sql null, so no query runs and only "*" (for mode 0) is
        // returned.
        if (!TextUtils.isEmpty(sql)) {
            List<JSONObject> lists = SdkDBManager.getInstance().rawQuery(sql, new String[]{});
            if (lists != null) {
                for (JSONObject json : lists) {
                    String sid = json.optString("data");
                    if (!TextUtils.isEmpty(sid)) {
                        sceneIds.add(sid);
                    }
                }

            }
        }
        return sceneIds;
    }


}

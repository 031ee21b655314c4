/*
 * Holds three process-wide caches. pubInfoById maps an id to a public-account JSON object,
 * numIndex maps a number to its id and optional purpose, and getPubInfoByNum joins the two.
 * addPubInfoJson, addPubInfo and the bulk add methods fill the first two maps, and removePubInfo
 * clears a number's entries from both. numInfoCache is separate: getNumInfo fills it lazily from
 * the area-code and name-card lookups in queryNumInfo, and refreshNumInfo re-runs that lookup on a
 * background executor. Writes to each HashMap synchronize on that map, and addPubInfo holds both
 * locks while it decides whether a record is accepted.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.entity.NumAreaCodeItem;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameRecord;
import cn.com.xy.sms.sdk.net.util.AreaCodeResponseParser;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PublicInfoCache {

    /**
     * Public-account JSON keyed by its id. Writes lock this map.
     */
    private static final HashMap<String, JSONObject> pubInfoById = new HashMap<String, JSONObject>();
    /**
     * Number to an array whose element 0 is the id and optional element 1 is the purpose.
     * addPubInfoJson stores one-element arrays and addPubInfo stores two-element ones.
     */
    private static final HashMap<String, String[]> numIndex = new HashMap<String, String[]>();

    /**
     * Returns null for an empty number, an unindexed number or an id with no stored JSON. A
     * non-empty purpose is put into the stored object itself, so the cached JSON keeps that
     * purpose for later callers of getPubInfoById as well.
     */
    public static JSONObject getPubInfoByNum(String num) {
        if (StringUtils.isNull(num))
            return null;
        String[] pubIdPurpose = numIndex.get(num);
        JSONObject pubJson = null;
        String purpose = "";
        if (pubIdPurpose != null && pubIdPurpose.length > 0) {
            String pubid = pubIdPurpose[0];
            if (pubIdPurpose.length > 1) {
                purpose = pubIdPurpose[1];
            }
            pubJson = pubInfoById.get(pubid);
        }
        if (pubJson != null && !StringUtils.isNull(purpose)) {
            try {
                pubJson.put("purpose", purpose);
            } catch (Throwable e) {
            }
        }
        return pubJson;
    }

    /**
     * Only acts when config maps "addCache" to "1". It parses result, strips the contact and
     * classification fields, stores it under its "id" and maps fullNumber to that id. Example:
     * result {"id":"p1","name":"A","email":"x"} gives pubInfoById p1 -> {"id":"p1","name":"A"} and
     * numIndex fullNumber -> ["p1"]. Malformed JSON is caught and printed, and a missing id leaves
     * both maps unchanged.
     */
    public static void addPubInfoJson(String result, String fullNumber, Map<String, String> config) {

        try {
            if (!StringUtils.isNull(result) && !StringUtils.isNull(fullNumber) && config != null) {
                if (!"1".equals(config.get("addCache"))) {
                    return;
                }

                JSONObject pubJson = new JSONObject(result);

                String pubId = pubJson.optString("id");
                pubJson.remove("classifyName");
                pubJson.remove("classifyCode");
                pubJson.remove("email");
                pubJson.remove("weiboName");
                pubJson.remove("weiboUrl");
                pubJson.remove("weixin");
                pubJson.remove("website");
                pubJson.remove("moveWebSite");
                pubJson.remove("pubnum");
                if (!StringUtils.isNull(pubId)) {
                    synchronized (pubInfoById) {
                        pubInfoById.put(pubId, pubJson);
                    }
                    // A one-element array carries no purpose, so getPubInfoByNum returns this
                    // object without a purpose field.
                    String[] pubt = {
                        pubId
                    };
                    synchronized (numIndex) {
                        numIndex.put(fullNumber, pubt);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips an empty number or a null object.
     */
    private static void putNumInfo(String num, JSONObject numInfo) {
        if (!TextUtils.isEmpty(num) && numInfo != null) {
            numInfoCache.put(num, numInfo);
        }
    }

    /**
     * Merges the caller's entries, overwriting numbers already indexed. A null or empty map does
     * nothing.
     */
    public static void addNumIndex(HashMap<String, String[]> numIndex) {
        if (numIndex != null && !numIndex.isEmpty()) {
            synchronized (PublicInfoCache.numIndex) {
                PublicInfoCache.numIndex.putAll(numIndex);
            }
        }
    }

    /**
     * Converts a raw record with a "pubId" through buildPubInfo and stores it only if
     * resolveNumIndex accepts its number. The stored array always has two elements, with the
     * purpose possibly empty.
     */
    public static void addPubInfo(JSONObject pubInfo) {
        if (pubInfo == null) {
            return;
        }
        if (!pubInfo.has("pubId")) {
            return;
        }

        String pubId = pubInfo.optString("pubId");
        JSONObject pubJson = buildPubInfo(pubInfo);
        String num = "";
        String purpose = "";

        if (pubJson != null && pubJson.has("num")) {
            num = pubJson.optString("num");
        }
        if (pubJson != null && pubJson.has("purpose")) {
            purpose = pubJson.optString("purpose");
        }

        List<String> numList = new ArrayList<String>();
        boolean matchResult;
        // resolveNumIndex reads both maps, so both locks are held while it runs, always taken
        // pubInfoById first, then numIndex.
        synchronized (pubInfoById) {
            synchronized (numIndex) {
                matchResult = resolveNumIndex(num, pubId, numList);
            }
        }

        // A rejected record leaves both maps untouched. This also covers a null pubJson, because
        // it leaves num empty and resolveNumIndex returns false for that.
        if (!matchResult) {
            return;
        }
        synchronized (pubInfoById) {
            pubInfoById.put(pubId, pubJson);
        }
        synchronized (numIndex) {
            // The index key is the single existing number matched by a wildcard. Example: num
            // "1008*" matching only "10086" is stored under "10086". Exact or id-based acceptance
            // leaves numList empty, so num itself is the key.
            String key = (numList.size() > 0 ? numList.get(0) : num);
            numIndex.put(key, new String[] {
                pubId, purpose
            });
        }

    }

    /**
     * Accepts when num is already indexed, or when num is new but pubId is already stored.
     * Otherwise a num containing '*' has every star removed and is accepted only if exactly one
     * indexed number starts with the rest, with matches collected into numList. Example: "955*8"
     * becomes "9558"; if the keys "95588" and "95580" both match, count is 2 and the result is
     * false. An empty num or pubId returns false. Callers must hold both map locks.
     */
    private static boolean resolveNumIndex(String num, String pubId, List<String> numList) {
        if (StringUtils.isNull(num)) {
            return false;
        }
        if (StringUtils.isNull(pubId)) {
            return false;
        }

        if (!numIndex.containsKey(num)) {
            if (pubInfoById.containsKey(pubId)) {
                return true;
            }
        } else {
            return true;
        }

        if (num.contains("*")) {
            int count = 0;
            num = num.replaceAll("\\*", "");
            for (String key : numIndex.keySet()) {
                if (key.startsWith(num)) {
                    count++;
                    numList.add(key);
                }
            }
            if (count == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Direct lookup; an empty id returns null.
     */
    public static JSONObject getPubInfoById(String pubId) {
        if (StringUtils.isNull(pubId)) {
            return null;
        }
        return pubInfoById.get(pubId);
    }

    /**
     * Renames source fields: pubName becomes name, rectLogoName becomes logo and circleLogoName
     * becomes logoc, while the other copied fields keep their names as strings. From
     * pubNumInfolist only the first element's num and purpose are read. An empty list, or a value
     * that is not an array, throws inside the try, and the method then returns null.
     */
    private static JSONObject buildPubInfo(JSONObject pubjsonObj) {
        if (pubjsonObj == null) {
            return null;
        }

        try {
            String pubId = pubjsonObj.optString("pubId");
            JSONObject info = new JSONObject();
            info.put("id", pubId);

            if (pubjsonObj.has("pubName")) {
                info.put("name", pubjsonObj.optString("pubName"));
            }

            if (pubjsonObj.has("classifyCode")) {
                info.put("classifyCode", pubjsonObj.optString("classifyCode"));
            }

            if (pubjsonObj.has("logoType")) {
                info.put("logoType", pubjsonObj.optString("logoType"));
            }

            if (pubjsonObj.has("rectLogoName")) {
                info.put("logo", pubjsonObj.optString("rectLogoName"));
            }

            if (pubjsonObj.has("circleLogoName")) {
                info.put("logoc", pubjsonObj.optString("circleLogoName"));
            }

            if (pubjsonObj.has("scale")) {
                info.put("scale", pubjsonObj.optString("scale"));
            }

            if (pubjsonObj.has("backColor")) {
                info.put("backColor", pubjsonObj.optString("backColor"));
            }

            if (pubjsonObj.has("backColorEnd")) {
                info.put("backColorEnd", pubjsonObj.optString("backColorEnd"));
            }

            if (pubjsonObj.has("pubNumInfolist")) {
                JSONArray numInfoArray = pubjsonObj.optJSONArray("pubNumInfolist");
                JSONObject numJson = numInfoArray.getJSONObject(0);

                if (numJson != null && numJson.has("num")) {
                    info.put("num", numJson.optString("num"));
                }

                if (numJson != null && numJson.has("purpose")) {
                    info.put("purpose", numJson.optString("purpose"));
                }
            }
            return info;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Merges by id, overwriting existing ids. numIndex is not touched, so these entries are
     * reachable by number only once some number points at them.
     */
    public static void addPubInfos(HashMap<String, JSONObject> pubIdInfo) {
        if (pubIdInfo != null && !pubIdInfo.isEmpty()) {
            synchronized (pubInfoById) {
                pubInfoById.putAll(pubIdInfo);
            }
        }
    }

    /**
     * Removes the number's index entry and the JSON it points to. Other numbers indexed to the
     * same id keep their entries, but getPubInfoByNum then returns null for them. The two maps are
     * locked one after the other, not together.
     */
    public static void removePubInfo(String num) {

        if (TextUtils.isEmpty(num)) {
            return;
        }

        String[] pubIdPurpose;
        synchronized (numIndex) {
            pubIdPurpose = numIndex.get(num);
        }

        if (pubIdPurpose != null && pubIdPurpose.length > 0) {
            String pubid = pubIdPurpose[0];
            if (!TextUtils.isEmpty(pubid)) {
                synchronized (pubInfoById) {
                    pubInfoById.remove(pubid);
                }
            }
            synchronized (numIndex) {
                numIndex.remove(num);
            }
        }

    }

    /** 下面是号码库功能 */
    static final Map<String, JSONObject> numInfoCache = new ConcurrentHashMap<String, JSONObject>();

    /**
     * Never returns null, and the result always carries "num". areacode and name are added only
     * when non-empty, and lastPubId whenever a name-card record exists. Any failure is swallowed
     * and returns whatever was filled before it.
     */
    public static JSONObject queryNumInfo(String number) {
        JSONObject numInfo = new JSONObject();
        try {
            numInfo.put("num", number);
            // 查询归属城市
            NumAreaCodeItem areaCodeItem = NumAreaCodeManager.getInstance()
                    .queryByNum(number);
            if (areaCodeItem != null && !TextUtils.isEmpty(areaCodeItem.getAreaCode())) {
                numInfo.put("areacode", areaCodeItem.getAreaCode());
            }

            // 查询名片
            NumNameRecord numNameRecord = NumNameManager
                    .queryDataByNum(number, false);
            if (numNameRecord != null) {
                if (!TextUtils.isEmpty(numNameRecord.getName())) {
                    numInfo.put("name", AreaCodeResponseParser.parseName(numNameRecord.getName()));
                }

                numInfo.put("lastPubId", numNameRecord.getPubId());

            }
        } catch (Throwable e) {
            new StringBuilder("PublicInfoCacheManager getNumAreaCodeDataFromDb error:").append(e);
        }
        return numInfo;
    }

    /**
     * Returns at once; numInfoCache is updated later on the service executor.
     */
    public static void refreshNumInfo(String num) {
        ThreadPools.getLServiceExecutor().execute(new NumInfoRefreshTask(num));
    }

    /**
     * Read-through cache: a hit returns the stored object, and a miss queries and stores. Example:
     * the first call for "10086" runs both database lookups, and later calls return the same
     * cached object until refreshNumInfo replaces it.
     */
    public static JSONObject getNumInfo(String num) {
        if (TextUtils.isEmpty(num)) {
            return null;
        }

        JSONObject cfg = numInfoCache.get(num);
        if (cfg == null) {
            cfg = queryNumInfo(num);
            if (!TextUtils.isEmpty(num) && cfg != null) {
                numInfoCache.put(num, cfg);
            }
        }
        return cfg;
    }
}

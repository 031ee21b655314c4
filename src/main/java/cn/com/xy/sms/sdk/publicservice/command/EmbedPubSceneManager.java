/*
 * Loads a gzipped JSON array of scene rows into EmbedPubSceneDao and looks up the row that fits an
 * SMS sender number and signature. loadEmbedFile unzips and parses the file, then refreshScenes
 * replaces the table and rebuilds an in-memory NumberPatternTree from each row's
 * semicolon-delimited num_list; reload rebuilds the same tree from rows already stored.
 * queryPubScene checks an LRU cache, then queryScene tries an exact LIKE on num_list and, if that
 * finds nothing, wildcard numbers confirmed through the tree. The tree and the cache are shared
 * static/instance state that clearCache resets together, so any change to stored rows must pass
 * through it before lookups see it.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.EmbedPubSceneDao;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.IOUtils;
import com.xy.bizport.util.SdkCompatUtils;

import cn.com.xy.sms.sdk.publicservice.data.NumberPatternTree;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmbedPubSceneManager {
    private static final String TAG = EmbedPubSceneManager.class
            .getSimpleName();
    /**
     * Non-greedy, so each match spans one ";..." segment including its leading semicolon, which
     * addNum strips; the closing semicolon is only looked ahead at, so the next match can use it.
     */
    private static Pattern numPattern = Pattern.compile("(;).*?(?=;)");
    /**
     * Created lazily by getNumMatcher and set back to null by clearCache, so the next add or match
     * starts from an empty tree.
     */
    private NumberPatternTree numMatcher = null;
    /**
     * Static and keyed by CommonUtils.joinKey(number, signature); holds up to 100 results, misses
     * included (as emptyObject).
     */
    private static final LruCache<String, JSONObject> queryCache = new LruCache(
            100);
    /**
     * One shared instance is returned for every miss, so callers receive this same object rather
     * than null when nothing matched.
     */
    private static final JSONObject emptyObject = new JSONObject();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that single construction thread-safe.
     */
    private static class InstanceHolder {
        private static final EmbedPubSceneManager INSTANCE = new EmbedPubSceneManager();
    }

    public static EmbedPubSceneManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Receives one match of numPattern such as ";1069*" and stores it in the tree with every
     * semicolon removed, i.e. "1069*".
     */
    private void addNum(String sceneNum) {
        if ((sceneNum != null) && (sceneNum.indexOf("*") != 0)) {
            getNumMatcher().add(sceneNum.replace(";", ""));
        }
    }

    /**
     * Order matters: old rows are deleted first, then the new rows are saved, and only then does
     * saveRows clear the cache and rebuild the tree from the same array.
     */
    private void refreshScenes(JSONArray rows) {
        deleteOldData();
        EmbedPubSceneDao.getInstance().saveAll(rows,
                "rid=? AND plan=?");
        saveRows(rows);
    }

    /**
     * optString yields "" for a missing num_list, so such rows add nothing. Example:
     * ";10086;1069*;" gives the matches ";10086" and ";1069*"; text before the first semicolon or
     * after the last one is never matched.
     */
    private void parseNumList(JSONObject row) {
        if (row != null) {
            String nums = row.optString("num_list");
            if (!TextUtils.isEmpty(nums)) {
                Matcher matcher = numPattern.matcher(nums);
                while (matcher.find()) {
                    addNum(matcher.group(0));
                }
            }
        }
    }

    /**
     * The tree returns candidate stored numbers; each is kept only if the whole sender matches it
     * as a regex. Example: sender "10690001" against "1069*" becomes "1069\d*", which matches, so
     * "1069*" is returned. The result is never null, only possibly empty.
     */
    private List<String> matchDims(String msgSender) {
        List<String> numList = new ArrayList();
        List<String> dims = getNumMatcher().match(msgSender);
        if ((dims != null) && (!dims.isEmpty())) {
            for (String dim : dims) {
                // '*' in a stored number stands for any run of digits
                if (msgSender.matches(dim.replace("*", "\\d*"))) {
                    numList.add(dim);
                }
            }
        }
        return numList;
    }

    /**
     * A row qualifies when its sign_list contains the signature under plan "N", or when its plan
     * is "1"; ORDER BY plan DESC decides which of several qualifying rows queryOne returns. With
     * no signature the pattern is "", which LIKE matches only against an empty sign_list.
     */
    private JSONObject queryScene(String msgPhoneNum, String msgSignature) {
        JSONObject data = EmbedPubSceneDao
                .getInstance()
                .queryOne("num_list like ? AND ((sign_list like ? AND plan=?) OR plan=?) ORDER BY plan DESC",
                        toLikeArg(msgPhoneNum),
                        TextUtils.isEmpty(msgSignature) ? ""
                                : toLikeArg(msgSignature), "N", "1");
        if (data == null) {
            List<String> dims = matchDims(msgPhoneNum);
            // Builds one OR'd LIKE per wildcard number, e.g. two numbers give "(num_list like ? OR
            // num_list like ?)"; the arguments are added in placeholder order: the numbers, then
            // signature, "N", "1".
            if (dims.size() > 0) {
                List<String> likeArgs = new ArrayList();
                StringBuilder where = new StringBuilder();
                where.append("(");
                for (int i = 0; i < dims.size(); i++) {
                    likeArgs.add(toLikeArg((String) dims.get(i)));
                    if (i > 0) {
                        where.append(" OR ");
                    }
                    where.append("num_list like ?");
                }
                where.append(")");
                LogManager.e("PublicService", TAG + " match dim num:" + dims);
                likeArgs
                        .add(TextUtils.isEmpty(msgSignature) ? "" : toLikeArg(msgSignature));
                likeArgs.add("N");
                likeArgs.add("1");
                data = EmbedPubSceneDao
                        .getInstance()
                        .queryOne(where + " AND ((sign_list like ? AND plan=?) OR plan=?) ORDER BY plan DESC",
                                (String[]) likeArgs.toArray(new String[0]));
            }
        }
        return data;
    }

    private void saveRows(JSONArray rows) {
        clearCache();
        for (int i = 0; i < rows.length(); i++) {
            parseNumList(rows.optJSONObject(i));
        }
    }

    /**
     * Wrapping in "%;...;%" matches a whole semicolon-delimited entry: "%;10086;%" finds ";10086;"
     * but not ";100861;". num_list entries must therefore sit between semicolons.
     */
    private String toLikeArg(String sem) {
        return "%;" + sem + ";%";
    }

    /**
     * Removes every row with a positive id; failures are only logged, so refreshScenes still goes
     * on to save the new rows.
     */
    private void deleteOldData() {
        try {
            EmbedPubSceneDao.getInstance().delete("id>0");
        } catch (Exception ex) {
            LogManager.e("PublicService", TAG + " deleteOldData err:" + ex);
        }
    }

    private void clearCache() {
        this.numMatcher = null;
        queryCache.evictAll();
    }

    private NumberPatternTree getNumMatcher() {
        if (this.numMatcher == null) {
            this.numMatcher = new NumberPatternTree();
        }
        return this.numMatcher;
    }

    /**
     * Returns null for an empty number, when SdkCompatUtils.isMultiDexLoadable is false, or when
     * anything throws; otherwise the matched row or emptyObject. The put at the end runs on cache
     * hits too, which refreshes the entry's LRU position.
     */
    public JSONObject queryPubScene(String msgPhoneNum, String msgSignature) {
        JSONObject data = null;
        if (TextUtils.isEmpty(msgPhoneNum)) {
            return data;
        }
        if (!SdkCompatUtils.isMultiDexLoadable()) {
            return data;
        }
        try {
            String cacheKey = CommonUtils.joinKey(new String[]{msgPhoneNum,
                    msgSignature});
            data = (JSONObject) queryCache.get(cacheKey);
            if (data == null) {
                data = queryScene(msgPhoneNum, msgSignature);
            }
            // Misses are cached as an empty object
            if (data == null) {
                data = emptyObject;
            }
            queryCache.put(cacheKey, data);
        } catch (Throwable ex) {
            LogManager.e("PublicService", TAG + " queryPubScene err:" + ex);
            data = null;
        }
        return data;
    }

    /**
     * Returns true only when reading, gunzip, UTF-8 decoding, JSON parsing and refreshScenes all
     * finish without throwing; any failure is logged and false is returned.
     */
    public boolean loadEmbedFile(File dataFile) {
        boolean flag = false;
        try {
            String json = new String(IOUtils.gunzipBytes(IOUtils
                    .readStreamBytes(new FileInputStream(dataFile))),
                    StandardCharsets.UTF_8);
            JSONArray rows = new JSONArray(json);
            LogManager.e("PublicService", TAG + " handleEmbedFile size:"
                    + rows.length());
            refreshScenes(rows);
            flag = true;
            LogManager.e("PublicService", TAG + " handleEmbedFile success");
        } catch (Throwable ex) {
            LogManager.e("PublicService", TAG + " handleEmbedFile err:" + ex);
        }
        return flag;
    }

    /**
     * Rebuilds the tree from stored rows whose num_list contains '*', so only wildcard entries
     * return to the tree; plain numbers are reached through the exact query in queryScene. When no
     * row is found, the tree stays empty after clearCache.
     */
    public void reload() {
        clearCache();
        List<JSONObject> data = EmbedPubSceneDao
                .getInstance().queryList("num_list like ?",
                        "%*%");
        if ((data == null) || (data.isEmpty())) {
            return;
        }
        for (JSONObject row : data) {
            parseNumList(row);
        }
    }
}

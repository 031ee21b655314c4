/*
 * Keeps a process-wide cache of scene rule rows keyed by scene id and type. getSceneRule reads
 * through it to tb_scenerule_config, and updateData empties it. The batch method uses getSceneRule
 * to mark scenes whose rule exists as checked. Only rows that were found are cached, so a missing
 * rule is queried again on every call.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.db.entity.SceneConfig;
import cn.com.xy.sms.sdk.db.entity.SceneConfigDao;

import com.xy.bizport.db.SdkDBManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The rich-bubble scene rules that the SDK keeps per scene (tb_scenerule_config), read once and
 * then served from memory until updateData drops what was read.
 */
public class SceneconfigUtil {

    /**
     * Shared by all callers without locking; keys are "sceneId_sceneType" and values are the first
     * matching row.
     */
    private static final Map<String, JSONObject> RULES = new ConcurrentHashMap<String, JSONObject>();

    /**
     * The rule row of a scene for a scene type (1 = rich bubble), null when none is stored.
     */
    public static JSONObject getSceneRule(String sceneId, int sceneType) {
        if (StringUtils.isNull(sceneId)) {
            return null;
        }
        // For example, scene "A01" with type 1 gives key "A01_1", so the same scene has separate
        // entries per type.
        String key = sceneId + "_" + sceneType;
        JSONObject rule = RULES.get(key);
        if (rule == null) {
            try {
                rule = SdkDBManager.getInstance().rawQueryFirst(
                        "SELECT * FROM tb_scenerule_config WHERE scene_id=? AND sceneType=?", sceneId, String.valueOf(sceneType));
            } catch (Throwable e) {
                rule = null;
            }
            // ConcurrentHashMap rejects null values, so only found rows go in and a miss is never
            // remembered.
            if (rule != null) {
                RULES.put(key, rule);
            }
        }
        return rule;
    }

    /** The stored scene data changed: later reads go to the database again. */
    public static void updateData() {
        RULES.clear();
    }

    /**
     * Marks each scene whose rule of that type is stored as checked. The others wait for the
     * server's scene request, forced or not (its classes are not in the build).
     */
    public static void insertOrUpdateSceneConfigAndRequestScenceConfig(List<SceneConfig> configs, int sceneType,
            boolean forceRequest) {
        // configs must not be null; a scene without a rule of this type is left as it is, and
        // forceRequest is not read here.
        for (SceneConfig config : configs) {
            if (getSceneRule(config.sceneId, sceneType) != null) {
                SceneConfigDao.updateCheck(config.sceneId, sceneType, 1);
            }
        }
    }
}

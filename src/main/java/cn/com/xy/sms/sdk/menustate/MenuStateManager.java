/*
 * Records which phone-number and menu-action pairs have been seen. It keeps them in a database
 * table and in a 50-entry in-memory LRU cache. Incoming menu JSON must pass a uiType check and a
 * check on its nested action data. A MenuStateTask on a named executor then writes the record and
 * caches it. hasMenuState answers from the cache first and falls back to the database, caching a
 * shared empty marker when no row exists. Both paths key entries by the MD5 of the phone number
 * followed by the action data.
 */
package cn.com.xy.sms.sdk.menustate;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.menustate.db.MenuStateDataManager;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 菜单状态管理器。负责菜单状态数据的收集、持久化、查询。
 * <p>
 * 单例模式，通过 {@link #getInstance()} 获取。
 * </p>
 */
public final class MenuStateManager {

    private static final String TAG = "MenuStateManager";

    /**
     * MCSM 工作线程名称。
     */
    private static final String MCSM_THREAD_NAME = "mcsm";

    /**
     * 单例实例。
     */
    private static MenuStateManager instance;

    /**
     * 缓存条目上限。
     */
    private static final int CACHE_CAPACITY = 50;

    /**
     * 内存缓存，key 为 skey(phoneNum+actionData 的 MD5)。
     * value 为数据库中存储的完整记录，不存在时存空 JSON 标记避免重复查询。
     */
    LruCache<String, JSONObject> menuCache = new LruCache<String, JSONObject>(CACHE_CAPACITY);

    /**
     * 空 JSON 占位符，用于标记缓存中确认不存在的条目，避免重复查询数据库。
     */
    static final JSONObject EMPTY_JSON = new JSONObject();

    /**
     * JSON 字段名：手机号。
     */
    static String PHONE_NUM_KEY = "phoneNum";

    /**
     * JSON 字段名：菜单动作数据中的扩展值。
     */
    private static String EXTEND_VAL_KEY = "extendVal";

    /**
     * JSON 字段名：菜单动作数据 JSON 串。
     */
    static String ACTION_DATA_KEY = "menu_item_action_data";

    private static String lastKey;

    private MenuStateManager() {
    }

    /**
     * 获取 MenuStateManager 单例。
     */
    public synchronized static MenuStateManager getInstance() {
        // Built lazily under the class lock, so two concurrent first callers cannot end up with
        // two managers holding separate caches.
        if (instance == null) {
            instance = new MenuStateManager();
        }
        return instance;
    }

    /**
     * 构造缓存 key：MD5(phoneNum + actionData)，空值用 "_" 替代。
     */
    static String buildCacheKey(String phoneNum, String actionData) {
        // Null and empty values both become "_" before hashing, so phone "" with action "abc"
        // hashes "_abc", the same key as phone null. Saving and lookup both build keys here, so
        // they agree on entries.
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = "_";
        }
        if (TextUtils.isEmpty(actionData)) {
            actionData = "_";
        }
        return StringUtils.getMD5(new StringBuilder().append(phoneNum).append(actionData).toString());
    }

    /**
     * 清空所有缓存。
     */
    private void evictAll() {
        menuCache.evictAll();
    }

    /**
     * 收到菜单数据的回调入口。
     * <p>
     * 校验 uiType 为 MENU 且菜单数据有效后，
     * 在 MCSM 线程池中异步保存菜单状态。
     * </p>
     *
     * @param menuJson 菜单数据 JSON
     */
    public synchronized final void onMenuReceived(JSONObject menuJson) {
        // menuJson must not be null; a missing or different uiType drops the call without any
        // work.
        if ("MENU".equals(menuJson.optString("uiType"))) {
            if (isValidMenuData(menuJson)) {
                // The write is queued on the pool named mcsm, which getExecutorByName builds with
                // one thread and a FIFO queue, so tasks run one at a time in submit order; this
                // method returns once the task is queued.
                ThreadPools.getExecutorByName(MCSM_THREAD_NAME).execute(
                        new MenuStateTask(this, menuJson));
            }
        }
    }

    /**
     * 判断菜单数据是否有效：需含 menu_item_action_data，且 decode 后能解析出 extendVal，
     * 其中需含 corner 字段。
     */
    private static boolean isValidMenuData(JSONObject menuJson) {
        try {
            // The action data is decoded with StringUtils.decode and parsed as JSON. Its extendVal
            // value is itself a JSON string and is parsed a second time. The data counts as valid
            // only if that inner object has a non-empty corner, and any parse error lands in the
            // catch as false.
            String actionData = menuJson.optString(ACTION_DATA_KEY);
            if (!TextUtils.isEmpty(actionData)) {
                String extendValStr = new JSONObject(StringUtils.decode(actionData)).optString(EXTEND_VAL_KEY);
                if (!TextUtils.isEmpty(extendValStr)) {
                    return !TextUtils.isEmpty(new JSONObject(extendValStr).optString(CORNER_KEY));
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * JSON 字段名：extendVal 中的 corner。
     */
    private static String CORNER_KEY = "corner";

    /**
     * 保存菜单状态数据到数据库和内存缓存。
     * 检查缓存中是否已存在，不存在则插入数据库并放入缓存。
     */
    private void saveMenuState(JSONObject menuJson) {
        if (menuJson == null) {
            return;
        }
        try {
            String phoneNum = menuJson.optString(PHONE_NUM_KEY);
            String actionData = menuJson.optString(ACTION_DATA_KEY);
            String cacheKey = buildCacheKey(phoneNum, actionData);
            JSONObject cachedEntry = menuCache.get(cacheKey);
            // A missing entry and the EMPTY_JSON marker left by hasMenuState both count as not
            // stored; only a real cached record skips the database write.
            if (cachedEntry == null || cachedEntry.equals(EMPTY_JSON)) {
                JSONObject record = new JSONObject();
                record.put("skey", cacheKey);
                record.put("ph", phoneNum);
                record.put(ACTION_DATA_KEY, actionData);
                MenuStateDataManager.getInstance().insertOrUpdate(record);
                menuCache.put(cacheKey, record);
            }
        } catch (Throwable e) {
            // 静默忽略
        }
    }

    /**
     * 判断指定手机号和菜单数据是否已存在于状态缓存中。
     *
     * @param phoneNum   手机号
     * @param actionData 菜单动作数据字符串
     * @return true 表示已存在（非首次出现）
     */
    public final boolean hasMenuState(String phoneNum, String actionData) {
        try {
            String cacheKey = buildCacheKey(phoneNum, actionData);
            JSONObject entry = menuCache.get(cacheKey);
            // Only a cache miss reaches the database. A found row is cached; a missing one caches
            // EMPTY_JSON, so later checks for that pair stay in memory until it is evicted or a
            // save replaces the marker.
            if (entry == null) {
                entry = MenuStateDataManager.getInstance().queryByKeyName(cacheKey);
                if (entry == null) {
                    menuCache.put(cacheKey, EMPTY_JSON);
                } else {
                    menuCache.put(cacheKey, entry);
                }
            }
            // True only for a real record; the shared EMPTY_JSON marker means the pair was looked
            // up and not found.
            return entry != null && !entry.equals(EMPTY_JSON);
        } catch (Throwable e) {
            return false;
        }
    }
}

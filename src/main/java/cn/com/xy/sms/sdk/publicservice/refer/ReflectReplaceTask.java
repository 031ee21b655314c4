package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;
import android.util.LruCache;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Swaps DexUtil's static LruCache for one whose internal map rejects HashMap values that lack a
 * usable "msgTime". The swap is done by reflection, locating fields by their exact generic type
 * string. The constructor posts the task at once, and a failed swap is retried every 30 minutes
 * until it succeeds.
 */
public class ReflectReplaceTask extends SilenceRunnable {

    private static final String tag = ReflectReplaceTask.class.getSimpleName();

    /**
     * Holds at most 12 entries. Once installed, it replaces DexUtil's own cache, so entries held
     * in the old cache are no longer reached through that field.
     */
    private LruCache<String, Map<String, Object>> lruCache;

    private MsgTimeGuardedMap<String, Map<String, Object>> guardedMap;

    private Handler handler;

    public ReflectReplaceTask() {
        lruCache = new LruCache<>(12);
        guardedMap = new MsgTimeGuardedMap<>();
        handler = new Handler(Schedulers.dispatcher());
        handler.post(this);
    }

    /**
     * 检测属性是否存在，返回第一个类型相同的属性
     * @param target 目标类对象
     * @param type 属性类型
     * @return 第一个类型相同的属性，没有则为 null
     */
    public static Field findFieldByType(Class target, String type) {
        // Only fields declared directly on target are searched, and the generic type text must
        // match exactly, for example "java.util.LinkedHashMap<K, V>".
        for (Field fd : target.getDeclaredFields()) {
            if (type.equals(fd.getGenericType().toString())) { // 类型筛选
                fd.setAccessible(true);
                return fd;
            }
        }
        return null;
    }

    private void postTask(SilenceRunnable task, long delay) {
        if (task != null) {
            handler.postDelayed(task, delay);
        }
    }

    private boolean replaceDexCache() {
        boolean rp = false;
        try {
            // If DexUtil has no field of this exact type, nothing is replaced but the attempt
            // still counts as a success, so no retry is scheduled.
            Field lruCacheField = findFieldByType(DexUtil.class
                    , "android.util.LruCache<java.lang.String, java.util.Map<java.lang.String, java.lang.Object>>");
            if (lruCacheField != null)
            {
                // Finds the LruCache's internal LinkedHashMap field. If it is not found, the null
                // field throws inside the try, the method returns false and a retry follows.
                Field entryMapField = findFieldByType(lruCache.getClass(), "java.util.LinkedHashMap<K, V>");

                entryMapField.set(lruCache, guardedMap); // 反射设置“简易”msgTime检测

                // The first argument is ignored for a static field; the cache is installed only
                // after its map has been swapped.
                lruCacheField.set(DexUtil.class, lruCache);
            }
            rp = true;
        } catch (Throwable t) {
            LogManager.e("PublicService", "ReflectReplaceTask doReplace error: " + t);
        }
        return rp;
    }

    @Override
    public void execute() {
        LogManager.d("PublicService", tag + " ---- ReflectReplaceTask start");
        boolean isRp = replaceDexCache();
        if (!isRp) {
            postTask(this, 30 * 60 * 1000);
        } else {
            LogManager.d("PublicService", tag + " ---- ReflectReplaceTask rp success");
        }
    }

    /**
     * 拒绝写入没有 msgTime 的 HashMap 值。
     */
    private class MsgTimeGuardedMap<K, V> extends LinkedHashMap<K, V> {

        /**"非法"情况调用此处，暂不清空LRU缓存*/
        private HashMap fallback = new HashMap();

        @Override
        public V put(K key, V value) {
            try {
                // Only HashMap values are checked; other value types are always stored. A value
                // whose "msgTime" key is missing, or whose text form counts as empty, is not
                // stored, and the shared empty fallback map is returned instead of a previous
                // value.
                if (value instanceof HashMap && (!((HashMap)value).containsKey("msgTime")
                        || StringUtils.isNull(String.valueOf(((HashMap)value).get("msgTime"))))) {
                    LogManager.e("PublicService", "ReflectReplaceTask without msgTime break put");
                    return (V) fallback;
                }
            } catch (Throwable t) {
                LogManager.e("PublicService", "ReflectReplaceTask put error: " + t);
            }
            return super.put(key, value);
        }

    }
}

/*
 * Reads server-controlled card switches and values from the data service's card order setting,
 * looked up by a category and a key, and turns them into booleans, strings, lists or beans with
 * built-in defaults. Boolean and string lookups share two private helpers. List and bean lookups
 * parse the stored value's text as JSON and fall back when the value is absent or cannot be
 * parsed. The stock interval instead reads one whole category map and takes its "interval" entry.
 */
package com.meizu.assistant.service.module;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.assistant.api.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 云控开关
 */

public class CardServerConfigKey {

    /**
     * 解析bool型key-value对
     * @param category 类型
     * @param key 键
     * @param defVal 默认值
     * @return 键对应的bool值；如果没有找到key，则返回默认值
     */
    private static boolean getConfigBoolean(String category, String key, boolean defVal) {
        // Only a String value is parsed, so null or any other type returns defVal. A present
        // string other than "true" (case ignored) yields false, not defVal.
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue(category, key);
        try {
            if (object instanceof String) {
                boolean val = Boolean.parseBoolean((String)object);
                return val;
            }
        } catch (Exception e) {
            Log.w("CardServerConfigKey", "isConfigKeyOn:" + e.getMessage());
        }
        return defVal;
    }

    /**
     * 解析key-value
     * @param category 类型
     * @param key 键
     * @param defVal 默认值
     * @return 键对应的字符串值；如果没有找到key，则返回默认值
     */
    private static String getConfigString(String category, String key, String defVal) {
        // A non-String stored value, including null, is treated as absent and defVal is returned.
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue(category, key);
        try {
            if (object instanceof String) {
                String val = (String)object;
                return val;
            }
        } catch (Exception e) {
            Log.w("CardServerConfigKey", "getConfigValue:" + e.getMessage());
        }
        return defVal;
    }

    public static boolean isParkingCardSdkOn() {
        return getConfigBoolean("key_scene_parking", "parking_card_sw_sdk_on_new", true);
    }

    public static String getDefaultMapPackage() {
        return getConfigString("key_life_traffic_route", "default_map_pkg", "com.autonavi.minimap");
    }

    public static boolean isGeekSdkPersistent() {
        return getConfigBoolean("key_scene_place", "geek_sdk_persistent", true);
    }

    public static boolean isMiniGameAdOn() {
        return getConfigBoolean("key_hot_news", "mini_game_ad_on", true);
    }

    public static List<Integer> getMiniGameAdPositions() {
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_hot_news", "mini_game_ad_pos");
        if (null != object) {
            try {
                // Any non-null value is parsed through its toString text, which is expected to be
                // a JSON array of integers such as "[3,7]".
                return JSON.parseArray(object.toString(), Integer.class);
            } catch (Exception e) {
                Log.w("CardServerConfigKey", "getNewFlowQuickCardPos:", e);
            }
        }
        // 兜底在5，8两个位置展示
        return Arrays.asList(5, 8);
    }

    public static boolean isTitleClickable() {
        return getConfigBoolean("key_scene_place", "title_clickable", true);
    }

    public static List<String> getServerSuggestionApps() {
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_app_suggestion", "server_apps");
        if (null != object) {
            try {
                // A missing or unparsable value gives a new empty list rather than null.
                return JSON.parseArray(object.toString(), String.class);
            } catch (Exception e) {
                Log.w("CardServerConfigKey", "getServerConfigSuggestionApps", e);
            }
        }
        return new ArrayList<>();
    }

    public static boolean isBaiduTaxiOn() {
        return getConfigBoolean("key_life_traffic_route", "baidu_taxi_on", true);
    }

    public static List<ScheduleApp> getScheduleApps() {
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_class_schedule", "schedule_apps");
        if (null != object) {
            try {
                // Each element is bound to ScheduleApp from objects with "name" and "pkg" fields,
                // the same shape as the built-in fallback below.
                return JSON.parseObject(object.toString(), new TypeReference<List<ScheduleApp>>(){});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback is parsed from a fixed literal on every call, so each call returns a fresh
        // list of three entries.
        return JSON.parseObject(
                "[" +
                        "{\"name\":\"超级课程表\",\"pkg\":\"com.xtuone.android.syllabus\"}," +
                        "{\"name\":\"课程格子\",\"pkg\":\"fm.jihua.kecheng\"}," +
                        "{\"name\":\"WakeUp课程表\",\"pkg\":\"com.suda.yzune.wakeupschedule\"}" +
                        "]"
                , new TypeReference<List<ScheduleApp>>(){});
    }

    public static TemplateCardBean getTemplateCardInfo() {
        Object object = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_template_card", "template_card_info");
        if (null != object) {
            try {
                // Unlike the list getters, this returns null when the value is missing or
                // unparsable, so callers must check for null.
                return JSON.parseObject(object.toString(), new TypeReference<TemplateCardBean>(){});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static long getStockRefreshInterval() {
        long refreshInterval = 0;
        Map map = ServiceLocator.getDataService().cardOrderSetting.getCardItemConfig("key_stock_card");
        Object value = map != null ? map.get("interval") : null;
        try {
            if (value instanceof String) {
                // The configured value is in seconds and is converted to milliseconds.
                int interval = Integer.parseInt((String)value) * 1000;
                if (interval > 0) {
                    // A positive result is raised to at least 5000 ms: "3" gives 3000, which
                    // becomes 5000, and "10" gives 10000.
                    refreshInterval = Math.max(interval, 5000);
                    Log.i("CardServerConfigKey", "stock auto refresh time: " + interval);
                }
            }
        } catch (Exception e) {
            Log.w("CardServerConfigKey", "", e);
        }
        // A missing, non-String, unparsable, zero or negative interval all end at the 5000 ms
        // default.
        return refreshInterval > 0 ? refreshInterval : 5000;
    }

}

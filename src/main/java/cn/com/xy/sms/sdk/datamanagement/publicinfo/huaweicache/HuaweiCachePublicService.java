/*
 * Adds a version whitelist for public-info requests and invalidation of an external in-memory
 * cache. Switch 1 comes from a cached string computed from the online rule. The config-change
 * subscriber registered in the constructor clears that string so the next lookup recomputes it.
 * Updating public info first removes the phone's entry from the other cache by reflection, then
 * forwards the results as the default service does.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.huaweicache;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.DefaultPublicService;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import com.xy.bizport.util.OnlineConfigUtils;
import cn.com.xy.sms.sdk.util.reflect.ReflectInvoker;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 华为Hook
 * <p>
 * 1. 公号请求接口白名单：按在线配置 ONLINE_REQUEST_WHITELIST_RULE 判断，支持单值(single)与区间(scope)配置，区间处理：最小值 <= 当前版本 <= 最大值，默认最大值：无限大
 * 2. 更新公号信息时，通过反射移除 com.xy.remote.adapter.cache.PublicInfoCache 的 mPublicInfoCache 中该号码的缓存
 */
public class HuaweiCachePublicService extends DefaultPublicService {

    /**
     * Holds "true" or "false" once computed; null means the whitelist is re-evaluated on the next
     * switch-1 lookup.
     */
    private String cachedSupport = null;

    public HuaweiCachePublicService() {
        EventBus.getInstance().register("ON_ONLINE_CONFIG_CHANGE", new Subscriber() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof MessageIdEvent) {
                    MessageIdEvent changeEvent = ((MessageIdEvent) event);
                    // Only a change to the whitelist rule key invalidates the result; other config
                    // changes keep it.
                    if ("ONLINE_REQUEST_WHITELIST_RULE".equalsIgnoreCase(changeEvent.messageId)) {
                        cachedSupport = null;
                    }
                }
            }
        });
    }

    /**
     * 移除该号码的公号缓存
     */
    private void removePubinfoCache(String phone) {
        try {
            if (!TextUtils.isEmpty(phone)) {
                ReflectInvoker caller = new ReflectInvoker(
                        "com.xy.remote.adapter.cache.PublicInfoCache", "getInstance");
                if (caller != null) {
                    // A throwable from the reflective lookup reaches the outer handler and is only
                    // logged.
                    LruCache mPublicInfoCache = (LruCache) caller.getField("mPublicInfoCache");
                    if (mPublicInfoCache != null) {
                        try {
                            mPublicInfoCache.remove(phone);
                        } catch (Exception e) {
                            LogManager.e("PublicService", "HuaweiRelated ---- removePubinfoCache exception: " + e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogManager.e("PublicService", "HuaweiRelated ---- removePubinfoCache exception: " + e);
        }
    }

    /**
     * 华为接口白名单
     */
    private boolean checkRule(JSONObject rule, JSONObject pluginInfo) {
        boolean supported;
        // Example rule {"defaultVal":5,"single":[7],"scope":[{"eqmorethan":10}]}: with no plugin
        // info the version is 5, which is not in single and below 10, so false. A plugin value
        // "12" under the default key ex_plugin_version_code gives true through the range that is
        // open above.
        long optLong = rule.optLong("defaultVal");
        String optString = rule.optString("key");
        if (TextUtils.isEmpty(optString)) {
            optString = "ex_plugin_version_code";
        }
        if (pluginInfo != null) {
            String optString2 = pluginInfo.optString(optString);
            if (!TextUtils.isEmpty(optString2)) {
                // A non-numeric value throws here; supportRequest catches it and returns false.
                optLong = Long.parseLong(optString2);
            }
        }
        if (containsValue(optLong, rule.optJSONArray("single"))) {
            supported = true;
        } else {
            supported = inRange(optLong, rule.optJSONArray("scope"));
        }
        return supported;
    }

    private boolean supportRequest() {
        try {
            String stringValue = OnlineConfigUtils.getStringValue("ONLINE_REQUEST_WHITELIST_RULE", "");
            // An empty or absent rule means no version is whitelisted.
            if (!TextUtils.isEmpty(stringValue)) {
                return checkRule(new JSONObject(stringValue), getPluginInfo());
            }
        } catch (Throwable e) {
            LogManager.e("PublicService", "HuaweiRelated ---- supportRequest exception: " + e);
        }
        return false;
    }

    @Override
    public String getSwitchValue(long type, JSONObject commondata) {
        String supported;
        if (type == 1L) {
            // Caching means the config read, plugin lookup and JSON parsing run only on the first
            // call or after invalidation.
            if (TextUtils.isEmpty(cachedSupport)) {
                cachedSupport = String.valueOf(supportRequest());
            }
            supported = cachedSupport;
        } else if (2L == type) {
            supported = "true";
        } else {
            supported = super.getSwitchValue(type, commondata);
        }
        return supported;
    }

    @Override
    public void updatePubinfoCache(String phone, Map<String, Object> results) {
        try {
            // Removal failures are caught and logged inside removePubinfoCache, so the callback
            // still runs.
            removePubinfoCache(phone);
            DuoquUtils.getSdkDoAction().onEventCallback(12, results);
        } catch (Throwable e) {
            LogManager.e("PublicService", "HuaweiRelated ---- updatePubinfoCache exception: " + e);
        }
    }

    public boolean inRange(long l, JSONArray jSONArray) {
        boolean found = false;
        if (jSONArray != null) {
            int i = 0;
            while (i < jSONArray.length()) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                // Missing bounds default to -1 and Long.MAX_VALUE, so an entry with only
                // eqmorethan is open above. Both bounds are inclusive.
                long optLong = optJSONObject.optLong("eqmorethan", -1);
                long optLong2 = optJSONObject.optLong("eqlessthan", Long.MAX_VALUE);
                if (l < optLong || l > optLong2) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        return found;
    }

    public JSONObject getPluginInfo() {
        JSONObject jSONObject = null;
        try {
            // Extension value 3 from the SDK action serves as plugin info; on failure this returns
            // null and checkRule falls back to defaultVal.
            jSONObject = DuoquUtils.getSdkDoAction().getExtendValue(3, null);
        } catch (Throwable e) {
            LogManager.e("PublicService", "HuaweiRelated ---- getPluginInfo exception: " + e);
        }
        return jSONObject;
    }

    public boolean containsValue(long l, JSONArray jSONArray) {
        boolean found = false;
        if (jSONArray != null) {
            int i = 0;
            while (i < jSONArray.length()) {
                // Elements that cannot be read as a number count as 0 here.
                if (l != jSONArray.optLong(i)) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        return found;
    }
}

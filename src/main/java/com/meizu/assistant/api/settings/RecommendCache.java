/*
 * Caches the last list of recommendation ad beans as a JSON array string, together with a card
 * exposure time, in a private preferences file. The file is opened lazily from the context given
 * to setContext, which must come first. Reads and writes of the ad list catch and log exceptions
 * instead of throwing them.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.List;

/**
 * 推荐卡片的数据缓存
 */
public class RecommendCache {
    private static final String SETTING_NAME = "app_recommend_setting";
    private static final String KEY_LAST_AD_DATA = "last_ad_data";
    private static final String KEY_EXPOSE_TIME = "card_expose_time";

    private Context context;
    private SharedPreferences prefs;

    public void setContext(Context appContext) {
        context = appContext;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
        // Same double-checked lazy open as the other settings classes. Later calls skip the lock
        // once prefs is set.
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            if (prefs != null) {
                return prefs;
            }
            prefs = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * get上一次缓存的推荐数据
     */
    public List<AdBean> getLastCacheAdData() {
        String cacheData = getPrefs().getString(KEY_LAST_AD_DATA, "");
        // Null means no usable cache, whether nothing was ever saved, an empty string was stored,
        // or parsing failed below.
        if (TextUtils.isEmpty(cacheData)) {
            return null;
        }

        try {
            // A stored string that isn't a valid AdBean array is only logged, and the method falls
            // through to return null.
            return JSON.parseArray(cacheData, AdBean.class);
        } catch (Exception e) {
            Log.w(SETTING_NAME, "getLastCacheAdData " + e.getMessage());
        }
        return null;
    }

    /**
     * 缓存
     *
     * @param adBeans 缓存的推荐数据
     */
    @SuppressLint("CommitPrefEdits")
    public void saveLastCacheAdData(List<AdBean> adBeans) {
        try {
            // Serialization and the write share one try block, so if serialization throws, the
            // previous cache stays untouched.
            String cacheData = JSON.toJSONString(adBeans);
            SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString(KEY_LAST_AD_DATA, cacheData));
        } catch (Exception e) {
            Log.w(SETTING_NAME, "saveLastCacheAdData " + e.getMessage());
        }

    }

    /**
     * 广告的曝光时间
     */
    public long getCardExposeTime() {
        // Returns 0 when no exposure was recorded yet. The unit is whatever the caller passed to
        // setCardExposeTime.
        return getPrefs().getLong(KEY_EXPOSE_TIME, 0);
    }

    /**
     * 广告曝光
     */
    @SuppressLint("CommitPrefEdits")
    public void setCardExposeTime(long time) {
        // The time is stored as given, without conversion or checks, so readers must use the
        // caller's unit.
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putLong(KEY_EXPOSE_TIME, time));
    }
}

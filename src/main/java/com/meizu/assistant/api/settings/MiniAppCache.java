/*
 * Caches mini app and mini game descriptors, plus recommendation state, in the "MiniAppSetting"
 * preferences file. Each descriptor is stored per package under "key_mini_app_bean_" plus the
 * package name and mirrored in the miniAppBeans map. Reads check that map first, and every save
 * method uses it to skip packages already known, so the first descriptor seen for a package in
 * this instance is the one kept. saveRecommendMiniApps writes the recommended items, their tag ids
 * and an update-indicator flag together; hideUpdateIcon later clears that flag. setContext must be
 * called before init() or any accessor.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.MiniAppBean;
import com.meizu.assistant.service.module.RecommendMiniApp;
import com.meizu.assistant.service.module.RecommendMiniAppItem;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiniAppCache {

    private Context context;
    private SharedPreferences preferences;
    /**
     * In-memory copy of the last top-list query time; 0 means it has not been loaded yet (see
     * getLastTopQueryTime).
     */
    private long lastTopQueryTime;

    /**
     * Maps each package name to its descriptor; filled by reads and saves, and no method here
     * removes entries.
     */
    private final HashMap<String, MiniAppBean> miniAppBeans = new HashMap<>();

    public void setContext(Context context) {
        this.context = context;
    }

    void init() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("MiniAppSetting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public MiniAppBean getMiniAppBean(String pkgName) {
        // A hit skips both the preferences read and the JSON parse.
        if (miniAppBeans.containsKey(pkgName)) {
            return miniAppBeans.get(pkgName);
        }
        MiniAppBean bean = null;
        SharedPreferences preferences = getPreferences();
        String key = "key_mini_app_bean_" + pkgName;
        String value = preferences.getString(key, null);
        if (value != null) {
            try {
                bean = JSON.parseObject(value, MiniAppBean.class);
                if (bean != null) {
                    // The parsed bean is indexed under its own package name, so later lookups for
                    // that name are served from memory.
                    miniAppBeans.put(bean.getPackageName(), bean);
                }
            } catch (Exception e) {
                // On a parse failure nothing is cached and null is returned, so the next call
                // parses the stored string again.
                Log.w("MiniAppSetting", "getMiniAppInfoBean:" + e.getMessage());
            }
        }
        return bean;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMiniAppBean(QuickAppBean quickAppBean) {
        try {
            // Returns without writing when the package is already in the map, even if this
            // QuickAppBean differs from the cached one.
            if (quickAppBean == null || miniAppBeans.containsKey(quickAppBean.getPackageName())) {
                return;
            }
            MiniAppBean bean = MiniAppBean.fromQuickAppBean(quickAppBean);
            // The map is updated before the JSON write, so in-process lookups see the bean
            // regardless of when the write lands.
            miniAppBeans.put(quickAppBean.getPackageName(), bean);
            String value = JSON.toJSONString(bean);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("key_mini_app_bean_" + quickAppBean.getPackageName(), value));
        } catch (Exception e) {
            Log.w("MiniAppSetting", "saveMiniAppInfoBean:" + e.getMessage());
        }
    }

    public void saveMiniAppBeans(List<QuickAppBean> list) {
        if (list == null) {
            return;
        }

        try {
            // One editor collects every new entry, so the whole list is written with a single
            // applyOrCommit call.
            SharedPreferences.Editor editor = getPreferences().edit();
            for (QuickAppBean quickAppBean : list) {
                // Null items and already-cached packages are skipped; the remaining items are
                // still added.
                if (quickAppBean == null || miniAppBeans.containsKey(quickAppBean.getPackageName())) {
                    continue;
                }

                MiniAppBean bean = MiniAppBean.fromQuickAppBean(quickAppBean);
                miniAppBeans.put(quickAppBean.getPackageName(), bean);
                String value = JSON.toJSONString(bean);
                editor.putString("key_mini_app_bean_" + quickAppBean.getPackageName(), value);
            }
            SharedPreferencesUtil.applyOrCommit(editor);
        } catch (Exception e) {
            Log.w("MiniAppSetting", "saveMiniAppInfoList:" + e.getMessage());
        }
    }

    /**
     * Batches writes the same way as saveMiniAppBeans but converts through
     * MiniAppBean.fromQuickGameBean; games and apps share the map and the key prefix, so whichever
     * is saved first for a package name is kept.
     */
    public void saveMiniGameBeans(List<QuickGameBean> list) {
        if (list == null) {
            return;
        }

        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            for (QuickGameBean quickGameBean : list) {
                if (quickGameBean == null || miniAppBeans.containsKey(quickGameBean.getPackageName())) {
                    continue;
                }

                MiniAppBean bean = MiniAppBean.fromQuickGameBean(quickGameBean);
                miniAppBeans.put(quickGameBean.getPackageName(), bean);
                String value = JSON.toJSONString(bean);
                editor.putString("key_mini_app_bean_" + quickGameBean.getPackageName(), value);
            }
            SharedPreferencesUtil.applyOrCommit(editor);
        } catch (Exception e) {
            Log.w("MiniAppSetting", "saveMiniGameAppInfoList:" + e.getMessage());
        }
    }

    public long getLastTopQueryTime() {
        // A stored 0 is never memoized, so while the stored value is 0 each call reads preferences
        // again; after a nonzero value has been read, later calls are served from memory.
        if (lastTopQueryTime != 0) {
            return lastTopQueryTime;
        }
        lastTopQueryTime = getPreferences().getLong("key_last_time_query_mini_app_top_list", 0);
        return lastTopQueryTime;
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastTopQueryTime(long time) {
        try {
            // The field is updated first, so getLastTopQueryTime returns the new value even if the
            // write throws.
            lastTopQueryTime = time;
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("key_last_time_query_mini_app_top_list", time));
        } catch (Exception e) {
            Log.w("MiniAppSetting", "saveLastQueryTopTime:" + e.getMessage());
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveRecommendMiniApps(RecommendMiniApp recommendMiniApp) {
        try {
            // A null recommendMiniApp throws here and ends in the catch below, so nothing is
            // written.
            String value = JSON.toJSONString(recommendMiniApp.selectAppItems);
            List<Integer> oldTagIds = getRecommendTagIds();
            List<Integer> newTagIds = parseTagIds(recommendMiniApp.tagIds);
            boolean showIndicator = true;

            // Show the indicator when tags arrive for the first time or a tag is not among the stored ones
            if ((oldTagIds != null && oldTagIds.size() != 0) || newTagIds == null || newTagIds.size() <= 0) {
                showIndicator = false;
                // Both lists must be non-null before membership can be checked; otherwise the flag
                // stays false.
                if (newTagIds != null && oldTagIds != null) {
                    for (int tagId : newTagIds) {
                        if (!oldTagIds.contains(tagId)) {
                            showIndicator = true;
                            break;
                        }
                    }
                }
            }

            Log.i("MiniAppSetting", "showUpdateIndicator:" + showIndicator);

            // All five values go through one editor, and the display index is reset to 0 so a new
            // list is shown from its first item.
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit()
                    .putInt("last_show_recommend_mini_app_index", 0)
                    .putString("key_recommend_mini_app_list", value)
                    .putString("key_recommend_mini_app_tag_ids", recommendMiniApp.tagIds)
                    .putBoolean("key_show_mini_app_update_icon", showIndicator)
                    .putLong("key_recommend_mini_app_update_time", recommendMiniApp.updateTime));
        } catch (Exception e) {
            Log.w("MiniAppSetting", "setMiniAppCardAutoShowDays:" + e.getMessage());
        }
    }

    /**
     * Parses a JSON int array, e.g. "[3,7]" gives [3, 7]; an empty string or unparsable text gives
     * an empty list.
     */
    private List<Integer> parseTagIds(String tagIds) {
        if (!TextUtils.isEmpty(tagIds)) {
            try {
                return JSON.parseArray(tagIds, Integer.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public List<RecommendMiniAppItem> getRecommendMiniAppItems() {
        try {
            String value = getPreferences().getString("key_recommend_mini_app_list", "");
            // A missing key reads as "" through the default, so both a missing list and an empty
            // stored list return null.
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            return JSON.parseArray(value, RecommendMiniAppItem.class);
        } catch (Exception e) {
            Log.w("MiniAppSetting", "getRecommendQuickApps:" + e.getMessage());
            return null;
        }
    }

    public boolean isRecommendListEmpty() {
        List<RecommendMiniAppItem> list = getRecommendMiniAppItems();
        // null and size 0 are treated alike, so a stored list that fails to parse also counts as
        // empty.
        return list == null || list.size() == 0;
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastShowRecommendIndex(int index) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("last_show_recommend_mini_app_index", index));
    }

    public int getLastShowRecommendIndex() {
        return getPreferences().getInt("last_show_recommend_mini_app_index", 0);
    }

    private List<Integer> getRecommendTagIds() {
        // Tag ids are kept as the raw string from RecommendMiniApp.tagIds and parsed again on each
        // read.
        return parseTagIds(getPreferences().getString("key_recommend_mini_app_tag_ids", ""));
    }

    public long getRecommendUpdateTime() {
        return getPreferences().getLong("key_recommend_mini_app_update_time", 0L);
    }

    public long getLastQueryRecommendTime() {
        return getPreferences().getLong("key_last_time_query_recommend_time", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastQueryRecommendTime(long lastQueryRecommendTime) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("key_last_time_query_recommend_time", lastQueryRecommendTime));
    }

    public boolean isGuideAvailable() {
        // The guide stays available while fewer than 3 successes are stored: 2 gives true, 3 gives
        // false.
        return getPreferences().getInt("key_mini_app_guide_success_times", 0) < 3;
    }

    @SuppressLint("CommitPrefEdits")
    public void setGuideSuccessTimes(int time) {
        // Once the stored count reaches 3, this setter no longer writes, so the count can't be
        // changed through it afterwards.
        if (isGuideAvailable()) {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("key_mini_app_guide_success_times", time));
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void incrementGuideSuccessTimes() {
        // Reads, adds 1 and writes back without checking the limit of 3, so the count can grow
        // past it.
        int times = getPreferences().getInt("key_mini_app_guide_success_times", 0) + 1;
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("key_mini_app_guide_success_times", times));
    }

    @SuppressLint("CommitPrefEdits")
    public void hideUpdateIcon() {
        // Clears the flag that saveRecommendMiniApps sets when new tag ids arrive.
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putBoolean("key_show_mini_app_update_icon", false));
    }

    public boolean isUpdateIconShown() {
        return getPreferences().getBoolean("key_show_mini_app_update_icon", false);
    }

    @SuppressLint("CommitPrefEdits")
    public void setEnterPageTimes(int times) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("key_enter_page_times", times));
    }

    public int getEnterPageTimes() {
        // Returns 0 until setEnterPageTimes has stored a value.
        return getPreferences().getInt("key_enter_page_times", 0);
    }

}

/*
 * Holds the cell-tower records for one city. Before onCacheUpdated runs, the downloading side sets
 * md5 and downloading. onCacheUpdated parses the content, replaces records and writes the city's
 * file. Only after both steps succeed does it save md5 under a per-city key and remember the city,
 * which getSavedCity returns (0 when nothing was saved). records is replaced whole under the class
 * lock, so a reader never sees a half-built list.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.database.SsidCacheListener;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按城市缓存的基站数据：下载后存文件，并记下城市与 md5。
 */
public final class CellCache implements SsidCacheListener {
    private static volatile CellCache instance;
    /**
     * Written unchanged under buildKey(cityId) when an update succeeds, so it has to match the
     * downloaded content before onCacheUpdated is called.
     */
    public String md5;
    public volatile boolean downloading;
    public List<JSONObject> records;

    private CellCache() {
    }

    public static CellCache getInstance() {
        if (instance == null) {
            synchronized (CellCache.class) {
                if (instance == null) {
                    instance = new CellCache();
                }
            }
        }
        return instance;
    }

    public static String buildKey(int cityId) {
        // Example: city 310 gives the key geek_cell_md5_310.
        return "geek_cell_md5_" + cityId;
    }

    public static int getSavedCity() {
        Context context = GeekCore.getInstance().context;
        return Prefs.getInt(context, "geek_cell_city", 0);
    }

    /** 解析缓存内容，成功则替换内存中的记录 */
    public boolean saveCells(String content) {
        try {
            // A malformed array makes this return false and keeps the current records.
            JSONArray array = new JSONArray(content);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object entries are dropped, so [{...}, "x", {...}] keeps two records.
                if (item != null) {
                    list.add(item);
                }
            }
            synchronized (CellCache.class) {
                records = list;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCacheUpdated(boolean success, String content, boolean keepOldCache, int cityId) {
        try {
            Context context = GeekCore.getInstance().context;
            // Parse first, then write the file, then touch preferences; if the write fails, the
            // parsed records are still already in memory.
            if (success && saveCells(content) && CacheKeys.writeFile(CacheKeys.cellFilePath(cityId), content)) {
                Prefs.putString(context, buildKey(cityId), md5);
                Prefs.putInt(context, "geek_cell_city", cityId);
                LogHelper.logResourceTagged(R.string.cache_cell_save);
            } else {
                LogHelper.logResourceTagged(R.string.cache_cell_savefail);
            }
        } finally {
            // Always reset, even when parsing, writing or saving throws.
            downloading = false;
        }
    }

    public static synchronized void release() {
        instance = null;
    }
}

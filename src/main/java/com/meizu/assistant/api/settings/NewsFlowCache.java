/*
 * Holds the last fetched news articles as a fastjson array, and the time of the last request, in
 * the "NewsFlowSetting" preferences file. getPreferences() opens the file lazily from the context,
 * so setContext must be called first. If nothing is stored, getNewsArticles falls back to an empty
 * list and getLastRequestTime to 0.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.flyme.media.news.lite.NewsFullArticleBean;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowCache {

    private Context context;

    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        // Unlocked fast path; the null check is repeated under the lock so concurrent first
        // callers assign the field once.
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("NewsFlowSetting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    public List<NewsFullArticleBean> getNewsArticles() {
        String article = getPreferences().getString("new_article_cache", null);
        // Starts as an empty list, so a missing entry or a failed parse returns an empty list
        // rather than null.
        List<NewsFullArticleBean> newsArticleList = new ArrayList<>();
        if (article != null) {
            try {
                newsArticleList = JSON.parseArray(article, NewsFullArticleBean.class);
            } catch (Exception e) {
                Log.w("NewsFlowSetting", "", e);
            }
        }
        return newsArticleList;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveNewsArticles(List<NewsFullArticleBean> articles) {
        try {
            // The list is serialized as given with no empty check, so saving an empty list
            // replaces the cache with an empty JSON array.
            String value = JSON.toJSONString(articles);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("new_article_cache", value));
        } catch (Exception e) {
            // Serialization or write failures are only logged, and the previous articles stay
            // stored.
            Log.w("NewsFlowSetting", "", e);
        }
    }

    public long getLastRequestTime() {
        // Returns 0 until setLastRequestTime has stored a value.
        return getPreferences().getLong("last_request_time", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastRequestTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("last_request_time", time));
    }
}

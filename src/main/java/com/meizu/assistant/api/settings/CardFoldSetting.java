/*
 * Stores per-card fold flags as booleans in a private preferences file opened lazily from the
 * context given to setContext. Any key with no stored value counts as folded. init simply forces
 * the file open early. The fixed-key getters read the same file, so setFolded with one of their
 * key strings changes what they return.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class CardFoldSetting {
    private static final String SETTING_NAME = "CardFoldSetting";

    private Context context;
    private SharedPreferences prefs;

    public void setContext(Context appContext) {
        context = appContext;
    }


    void init() {
        getPrefs();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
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

    public boolean isFolded(String key) {
        // Default true: a card is folded until something stores false for its key.
        return getPrefs().getBoolean(key, true);
    }

    /**
     * 设置卡片折叠状态
     */
    @SuppressLint("CommitPrefEdits")
    public void setFolded(String key, boolean fold) {
        // Skips the write when nothing changes. Because absent keys read as true, setFolded(key,
        // true) on a never-set key stores nothing and the key stays absent.
        if (isFolded(key) == fold) {
            return;
        }
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putBoolean(key, fold));
    }

    /**
     * Each of these getters uses a fixed key and the same folded-by-default rule as isFolded.
     */
    public boolean isQuickActionFolded() {
        return getPrefs().getBoolean("key_quick_action_fold", true);
    }

    public boolean isWeatherFolded() {
        return getPrefs().getBoolean("key_weather_fold", true);
    }

    public boolean isAppSuggestionFolded() {
        return getPrefs().getBoolean("key_app_suggestion_fold", true);
    }

    public boolean isBookmarkFolded() {
        return getPrefs().getBoolean("key_bookmark_fold", true);
    }

    public boolean isBehaviorCardFolded() {
        return getPrefs().getBoolean("key_behavior_card_fold", true);
    }

    public boolean isStockCardFolded() {
        return getPrefs().getBoolean("key_stock_card_fold", true);
    }

    public boolean isSportsEventsFolded() {
        return getPrefs().getBoolean("key_sports_events_fold", true);
    }
}

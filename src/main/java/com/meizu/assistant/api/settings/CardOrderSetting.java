/*
 * Stores card order, the supported-card list, per-card JSON configs, the last app version and a
 * resort flag in the SharedPreferences passed to initialize. Card order and the supported list are
 * cached in fields after their first read or write, and later reads come from memory without
 * checking prefs again. Every write goes through SharedPreferencesUtil.applyOrCommit; some writes
 * also post local broadcasts so listeners in the same process can reload, and a card order save
 * can be posted to PreferenceSyncManager. setCardsConfig writes each card's config first, then
 * stores and announces the supported list.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.module.CardConfigBean;
import com.meizu.assistant.api.module.CardConfigItem;
import com.meizu.assistant.service.base.PreferenceSyncManager;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardOrderSetting {
    private static final String TAG = "CardOrderSetting";

    private static final String KEY_CARD_ORDER = "key_card_order";
    private static final String KEY_CARD_SUPPORT_CONFIG_LIST = "key_card_config_support_list_new";
    private static final String KEY_CARD_SUPPORT_CONFIG_TIME = "key_card_config_support_list_time";
    /**
     * Prefix, not a full key: the stored key is this prefix with the card id appended, so card
     * "weather" uses "key_card_config_item_configweather".
     */
    private static final String KEY_CARD_CONFIG = "key_card_config_item_config";
    public static final String KEY_APP_VERSION = "KEY_APP_VERSION";
    public static final String KEY_RESORT_KEY_ORDER = "key_has_resort_key_order";

    private Context context;
    private SharedPreferences prefs;

    /**
     * Null means not loaded yet; once set, getCardOrder returns it without reading prefs.
     */
    private List<String> cardOrder;
    /**
     * Null means either not loaded or nothing saved; getConfigSupportCards rereads prefs in both
     * cases.
     */
    private CardConfigBean cardConfig;

    /**
     * Must run before any other method; context and prefs are used without null checks.
     */
    void initialize(Context appContext, SharedPreferences preferences) {
        context = appContext;
        prefs = preferences;
    }

    /**
     * 保存顺序
     *
     * @param cards  卡片顺序
     * @param notify 顺序改变的通知
     * @param sync   是否同步
     */
    @SuppressLint("CommitPrefEdits")
    public void saveCardOrder(List<String> cards, boolean notify, boolean sync) {
        // The cache is replaced before the write, so getCardOrder returns the new list even if the
        // write below throws.
        cardOrder = cards != null ? cards : new ArrayList<String>();
        String list = ArrayUtil.joinCollection(cardOrder, null, null, ",");
        // joinCollection may give null, for example for an empty list, and an empty string is
        // stored instead.
        list = list != null ? list : "";
        Log.d(TAG, "key:" + list);

        // The broadcast and the sync post share this try, so an exception from the write skips
        // both.
        try {
            SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_CARD_ORDER, list));
            if (notify) {
                sendCardOrderChanged();
            }
            if (sync) {
                PreferenceSyncManager.getInstance(context).postSettingChange(KEY_CARD_ORDER);
            }
        } catch (Exception e) {
            Log.w(TAG, "savedCardItemKey:" + e.getMessage());
        }
    }

    /**
     * Saves, broadcasts the order change and posts KEY_CARD_ORDER for sync.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveCardOrderAndSync(List<String> cards) {
        saveCardOrder(cards, true, true);
    }

    /**
     * Parsed once and then served from memory; a missing key gives an empty list.
     */
    public List<String> getCardOrder() {
        if (cardOrder == null) {
            long startTime = SystemClock.elapsedRealtime();
            List<String> order = ArrayUtil.splitToList(prefs.getString(KEY_CARD_ORDER, ""), ",");
            cardOrder = order != null ? order : new ArrayList<String>();

        }
        return cardOrder;
    }

    /**
     * Carries no extras; receivers are expected to call getCardOrder, which returns the cache set
     * by saveCardOrder.
     */
    public void sendCardOrderChanged() {
        Intent intent = new Intent("com.meizu.assistant.action.CARD_SETTING_ORDER_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 卡片支持列表更新
     */
    private void sendServerConfigKeyChanged() {
        Intent intent = new Intent("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only broadcasts the given order string under "assistant_extra.card_order"; nothing is
     * written to prefs here.
     */
    public void sendSyncCardOrderChanged(String order) {
        Intent intent = new Intent("com.meizu.assistant.action.ACTION_SYNC_CARD_SETTING_ORDER_CHANGED");
        intent.putExtra("assistant_extra.card_order", order);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 保存配置的数据
     *
     * @param cardConfig 支持的卡片配置
     */
    @SuppressLint("CommitPrefEdits")
    private void saveConfigSupportCard(CardConfigBean cardConfig) {
        // A bean equal to the cached one by CardConfigBean.equals causes no write and no
        // broadcast.
        if (cardConfig == null || cardConfig.equals(this.cardConfig)) {
            return;
        }
        // Stamped with wall-clock time before caching, so the cached bean and the stored time hold
        // the same value.
        cardConfig.setUpdateTime(System.currentTimeMillis());
        this.cardConfig = cardConfig;
        try {
            // List and time go through one editor, so they are stored together.
            SharedPreferencesUtil.applyOrCommit(prefs.edit()
                    .putString(KEY_CARD_SUPPORT_CONFIG_LIST, ArrayUtil.joinCollection(cardConfig.getConfig(), null, null, ","))
                    .putLong(KEY_CARD_SUPPORT_CONFIG_TIME, cardConfig.getUpdateTime()));
            // Sent only after applyOrCommit returns without throwing.
            sendServerConfigKeyChanged();
        } catch (Exception e) {
            Log.w(TAG, "saveConfigSupportCard:" + e.getMessage());
        }

    }

    /**
     * With no saved list this returns null and caches null, so the next call reads prefs again.
     * The saved update time is 0 if it was never written.
     */
    public CardConfigBean getConfigSupportCards() {
        if (cardConfig != null) {
            return cardConfig;
        }
        long startTime = SystemClock.elapsedRealtime();
        CardConfigBean cardConfig = null;
        String configStr = prefs.getString(KEY_CARD_SUPPORT_CONFIG_LIST, null);
        long updateTime = prefs.getLong(KEY_CARD_SUPPORT_CONFIG_TIME, 0);
        // Null means the list was never saved, so null is returned and cached.
        if (configStr != null) {
            try {
                cardConfig = new CardConfigBean();
                cardConfig.setConfig(ArrayUtil.splitToList(configStr, ","));
                cardConfig.setUpdateTime(updateTime);
            } catch (Exception e) {
                Log.w(TAG, "getSavedConfigSupportedCards:" + e.getMessage());
            }
        }
        this.cardConfig = cardConfig;
        return this.cardConfig;
    }


    /**
     * 卡片item的配置
     */
    public Map getCardItemConfig(String cardId) {
        // Null when this card has no stored config.
        String config = prefs.getString(KEY_CARD_CONFIG + cardId, null);
        Map configMap = null;
        if (config != null) {
            try {
                // Parsed with fastjson on each call; a parse failure is logged and null is
                // returned.
                configMap = JSON.parseObject(config, Map.class);
            } catch (Exception e) {
                Log.w(TAG, "getCardItemConfig:" + e.getMessage());
            }
        }
        return configMap;
    }

    /**
     * No caching: each call rereads and reparses the card's JSON, and null comes back when there
     * is no config or no such key.
     */
    public Object getCardItemValue(String cardId, String key) {
        Map configMap = getCardItemConfig(cardId);
        if (configMap != null) {
            Object value = configMap.get(key);
            return value;
        }
        return null;
    }

    /**
     * Returns true whenever no supported list has been saved, so every card counts as supported
     * until setCardsConfig has stored one.
     */
    public boolean isCardSupported(String id) {
        CardConfigBean config = getConfigSupportCards();
        if (config != null) {
            List<String> list = config.getConfig();
            if (list != null) {
                return list.contains(id);
            }
        }
        return true;
    }

    /**
     * configItems must not be null. Items that are null or have no name are skipped, so they are
     * missing from the supported list and isCardSupported returns false for them afterwards. A
     * null item config puts null, which the Android editor treats as removing the key. The
     * per-card configs are written before saveConfigSupportCard announces the new list. Configs of
     * cards that are no longer listed stay stored.
     */
    public void setCardsConfig(List<CardConfigItem> configItems) {
        List<String> supportCards = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (CardConfigItem item : configItems) {
            if (item == null || TextUtils.isEmpty(item.name)) {
                continue;
            }
            supportCards.add(item.name);
            try {
                // If serializing one item throws, its old stored config is left alone but its name
                // has already been added to the supported list.
                editor.putString(KEY_CARD_CONFIG + item.name, item.config != null ? JSON.toJSONString(item.config) : null);
            } catch (Exception e) {
                Log.w(TAG, "setCardsConfig:" + e.getMessage());
            }
        }
        CardConfigBean cardConfig = new CardConfigBean();
        cardConfig.setConfig(supportCards);
        SharedPreferencesUtil.applyOrCommit(editor);
        saveConfigSupportCard(cardConfig);
    }

    public String getLastAppVersion() {
        // Empty string when no version was saved, or after a null was saved, since a null string
        // removes the key.
        return prefs.getString(KEY_APP_VERSION, "");
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLastAppVersion(String versionName) {
        try {
            SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_APP_VERSION, versionName));
        } catch (Exception e) {
            Log.w(TAG, "saveLastAppVersion:" + e.getMessage());
        }
    }

    /**
     * Returns true until false has been stored.
     */
    public boolean isNeedSortKeyOrder() {
        // Defaults to true, so a fresh install reports that a resort is needed.
        return prefs.getBoolean(KEY_RESORT_KEY_ORDER, true);
    }

    @SuppressLint("CommitPrefEdits")
    public void setNeedSortKeyOrder(boolean need) {
        try {
            SharedPreferencesUtil.applyOrCommit(prefs.edit().putBoolean(KEY_RESORT_KEY_ORDER, need));
        } catch (Exception e) {
            Log.w(TAG, "setNeedSortKeyOrder:" + e.getMessage());
        }
    }
}

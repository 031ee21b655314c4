/*
 * Stores the user's quick action order as a comma-joined string in the "QuickActionSetting"
 * preferences file, along with recommendation and online-pull timestamps. When no order is stored,
 * getQuickActionOrder builds a default list from the card configuration held by ServiceLocator's
 * data service. If that yields nothing it uses the built-in defaultActions, and it may insert
 * extraActions. Saving an order sends a local broadcast so listeners can reload. setContext must
 * be called before init() or any other method, because the context is needed both to open the file
 * and to send that broadcast.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickActionCache {

    private Context context;
    private SharedPreferences preferences;

    void setContext(Context context) {
        this.context = context;
    }

    void init() {
        getPreferences();
    }

    /**
     * Built-in default ids, used only when the card configuration yields no actions.
     */
    private static final String[] defaultActions = new String[]{
            "相机/扫一扫",
            "支付宝/扫一扫",
            "支付宝/付款码"
    };

    /**
     * Inserted into the default list only when the MzFeatures check passes; see
     * getDefaultQuickActions.
     */
    private static final String[] extraActions = new String[]{
            "中国移动/套餐查询",
            "咪咕快游/云游戏"
    };


    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("QuickActionSetting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveQuickActionOrder(List<String> actionIds) {
        try {
            // The ids are joined with "," as separator, the same separator splitToList uses when
            // the order is read back.
            String str = ArrayUtil.joinCollection(actionIds, null, null, ",");
            if (str == null) {
                // A null join result is stored as "", which getQuickActionOrder treats as no saved
                // order.
                str = "";
            }
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("quick_actions_order", str));
            // The broadcast goes out only after the write call returns; if either step throws, the
            // failure is only logged.
            notifyOrderChanged();
        } catch (Exception e) {
            Log.w("QuickActionSetting", "saveQuickActionIds:" + e.getMessage());
        }
    }

    public List<String> getQuickActionOrder() {
        String ids = getPreferences().getString("quick_actions_order", "");
        if (TextUtils.isEmpty(ids)) {
            // An empty or missing value falls back to the computed defaults, which are not written
            // back here.
            return getDefaultQuickActions();
        }
        return ArrayUtil.splitToList(ids, ",");
    }

    public long getLastRecommendTime(boolean isWxMiniProgram) {
        // The flag selects one of two independent timestamps, so the two recommendation kinds are
        // tracked separately.
        String key = isWxMiniProgram ?
                "quick_actions_wx_program_last_recommend_time" :
                "quick_actions_last_recommend_time";
        return getPreferences().getLong(key, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLastRecommendTime(boolean isWxMiniProgram, long time) {
        String key = isWxMiniProgram ?
                "quick_actions_wx_program_last_recommend_time" :
                "quick_actions_last_recommend_time";
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong(key, time));
    }

    private void notifyOrderChanged() {
        Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTION_SETTING_CHANGED");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @SuppressLint("CommitPrefEdits")
    public void setPullOnlineTime(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("quick_actions_pull_online_time", time));
    }

    public long getPullOnlineTime() {
        return getPreferences().getLong("quick_actions_pull_online_time", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setPullOnlineTimeInSetting(long time) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong("key_pull_online_time_in_setting", time));
    }

    public long getPullOnlineTimeInSetting() {
        return getPreferences().getLong("key_pull_online_time_in_setting", 0);
    }

    private List<String> getDefaultQuickActions() {
        List<String> actions = new ArrayList<>();
        // The configured value's toString() is expected to be a JSON array of action id strings.
        Object value = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_quick_action", "key_default_actions");
        if (null != value) {
            try {
                actions = JSON.parseArray(value.toString(), String.class);
            } catch (Exception e) {
                Log.w("QuickActionSetting", "ex:", e);
            }
        }

        if (actions == null || actions.size() == 0) {
            // A null, empty or unparsable configuration falls back to the three built-in ids,
            // copied into an ArrayList so the insertion below can modify it.
            actions = new ArrayList<>(Arrays.asList(defaultActions));
        }

        // Extra actions go after the first two entries
        if (MzFeatures.isChinaMobileSupported()) {
            // Inserts at index min(size, 2): with the three defaults the result is default0,
            // default1, extra0, extra1, default2; a one-item list gets the extras after its single
            // entry.
            actions.addAll(Math.min(actions.size(), 2), new ArrayList<>(Arrays.asList(extraActions)));
        }
        return actions;
    }

    public List<QuickAction> getMiniProgramActions() {
        Object value = ServiceLocator.getDataService().cardOrderSetting.getCardItemValue("key_quick_action",
                "quick_action_mini_program");
        if (null != value) {
            try {
                return JSON.parseArray(value.toString(), QuickAction.class);
            } catch (Exception e) {
                Log.w("QuickActionSetting", "getServerConfigWxMiniProgram:", e);
            }
        }
        // A missing or unparsable configuration yields an empty list rather than null.
        return new ArrayList<>();
    }

}

/*
 * Stores a per-minute launch counter and a ladder of crash-recovery flags in a private
 * SharedPreferences file. On the sixth or later call within the same clock minute, handleAppCrash
 * moves up one step. The steps are: fetch the card config again, mark several cards closed, mark
 * all cards closed, then switch the assistant off and kill the process. After each step it resets
 * the counter. CardControlManager reads the closed flags to filter cards, and clearAppCrashInfo
 * resets the ladder.
 */
package com.meizu.assistant.ui.card2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.CardConfigItem;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.tools.AssistantSettings;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.AssistantSwitchUtil;

import java.util.List;

/**
 * 1分钟内连续6次及以上进入卡片，将会进入自动处理机制。<br>
 * <p>
 * <h1>自动处理机制？</h1>
 * 处理顺序为，重新拉取卡片配置，关闭几个卡片，关闭所有卡片，最后关闭负一屏。
 * <p>
 */

public class CardCrashSettings {

    private static final String PREFS_NAME = "CardCrashSetting";


    private static CardCrashSettings instance;

    /**
     * Keeps the first context passed in; later calls ignore their argument.
     */
    public static synchronized CardCrashSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CardCrashSettings();
            instance.attachContext(context);
        }
        return instance;
    }

    private Context context;
    public void attachContext(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs;
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
        // Opens the preferences file on first use.
        if (prefs != null) {
            return prefs;
        }
        synchronized(this) {
            if (prefs == null) {
                prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    /**
     * 记录当前这一分钟内进入卡片的次数
     */
    private int incrementBootTimes() {

        //一分钟
        final long MINUTE_IN_MILLIS = 1 * 60 * 1000;
        //boot_minute存的是1970年1月1日起经过了多少分钟
        long currentMinute = System.currentTimeMillis() / MINUTE_IN_MILLIS;
        long startMinute = getPrefs().getLong("boot_minute", 0);
        int bootTimes;
        SharedPreferences.Editor editor = getPrefs().edit();
        // Counts per wall-clock minute bucket, not over a sliding 60 seconds. Example: five calls
        // in minute 100 give 5 and the sixth gives 6, while a call in minute 101 starts again at
        // 1.
        if (currentMinute != startMinute) {
            bootTimes = 1;
            Log.d(PREFS_NAME, "bootTimes = 1 ");
            editor.putLong("boot_minute", currentMinute);
            editor.putInt("minute_boot_times", 1);
            editor.commit();
        } else {
            bootTimes = prefs.getInt("minute_boot_times", 1) + 1;
            Log.d(PREFS_NAME, "bootTimes =" + bootTimes);
            editor.putInt("minute_boot_times", bootTimes);
            editor.commit();
        }

        return bootTimes;
    }

    private void resetBootTimes() {
        long currentMinute = System.currentTimeMillis() / (60 * 1000);
        // Sets the count to 0 in the current minute, so six more calls are needed before the next
        // step.
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putLong("boot_minute", currentMinute)
                .putInt("minute_boot_times", 0));
    }

    private boolean isCrashLoop() {
        int crashTimes = incrementBootTimes();
        return crashTimes >= 6;
    }

    /**
     * 是否已自动请求更新卡片配置
     */
    private boolean isPullConfigRequested() {
        // Reads the prefs field directly, so getPrefs must have run first. handleAppCrash (through
        // incrementBootTimes) and clearAppCrashInfo both ensure this.
        return prefs.getBoolean("crash_pull_config", false);
    }

    private void setPullConfigRequested(boolean requested) {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putBoolean("crash_pull_config", requested));
    }


    private void setSeveralCardsClosed(boolean closed) {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putBoolean("crash_close_serveral_card", closed));
    }

    /**
     * 是否已关闭几个卡片
     */
    public boolean isSeveralCardsClosed() {
        return prefs.getBoolean("crash_close_serveral_card", false);
    }

    /**关闭所有卡来解决 -> 所有卡**/
    private void setAllCardsClosed(boolean closed) {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putBoolean("crash_close_all_card", closed));
    }

    public boolean isAllCardsClosed() {
        return prefs.getBoolean("crash_close_all_card", false);
    }

    private void setAssistantClosed(boolean closed) {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putBoolean("crash_close_assistant", closed));
    }

    private boolean isAssistantClosed() {
        return prefs.getBoolean("crash_close_assistant", false);
    }

    /**
     * crash的自动处理机制
     */
    public void handleAppCrash() {
        // Each qualifying call advances exactly one step. The flags are persisted, so progress
        // survives the process being killed.
        if (isCrashLoop()) {
            Log.i(PREFS_NAME, "handleAppCrash begin");
            //关闭流程
            //第一步重新拉取卡片配置
            if (!isPullConfigRequested()) {
                Log.i(PREFS_NAME, "handleAppCrash requestCardConfigList");
                RequestManager2.getInstance(context.getApplicationContext()).getCardConfigList(true,
                        WorkerScheduler.singleQuick, new ResponseCallback<List<CardConfigItem>>() {
                            @Override
                            public void onSuccess(int sessionId, List<CardConfigItem> data) {
                                if (data == null) return;
                                Log.d(PREFS_NAME, "handleAppCrash onSuccess");
                                ServiceLocator.getDataService().cardOrderSetting.setCardsConfig(data);
                            }

                            @Override
                            public void onError(int sessionId, Exception e) {
                                Log.d(PREFS_NAME, "handleAppCrash onFailed");
                            }
                        });
                // Set as soon as the request is sent, without waiting for its result, so the next
                // loop moves on to step two.
                setPullConfigRequested(true);
            }
            //第二步关闭几个卡片
            else if (!isSeveralCardsClosed()) {
                Log.i(PREFS_NAME, "handleAppCrash closeOrOpenServeralCardState");
                setSeveralCardsClosed(true);
            }
            //第三步关闭所有卡片
            else if (!isAllCardsClosed()) {
                setAllCardsClosed(true);
            }
            //第四步关闭一些全局开关，不再显示Assistant
            else {
                disableCardsAndAssistant();
            }



            resetBootTimes();
            Log.d(PREFS_NAME, "handleAppCrash end");
        }
    }


    /**
     * The closed flag is written first so that clearAppCrashInfo can later tell that a restore is
     * needed. The process is killed last.
     */
    private void disableCardsAndAssistant() {
        Log.i(PREFS_NAME, "handleAppCrash closeNegativeScreen begin");
        setAssistantClosed(true);
        AssistantSettings.setAssistantAppOpen(context, false);
        AssistantSettings.broadcastMainSwitchState(context, false);
        AssistantSwitchUtil.setComponentsEnabled(context, false);
        AssistantSwitchUtil.killProcess(context);
    }


    /**恢复上面的所有开关**/
    private void restoreCards() {
        AssistantSwitchUtil.setComponentsEnabled(context, true);
        AssistantSettings.setAssistantAppOpen(context, true);
        AssistantSettings.broadcastMainSwitchState(context, true);
    }

    /**清除crash自动处理的所有标志**/
    public void clearAppCrashInfo(boolean notify) {
        Log.d(PREFS_NAME, "clearAppCrashInfo");
        getPrefs();
        setPullConfigRequested(false);
        //刷新关闭次数
        resetBootTimes();
        setSeveralCardsClosed(false);
        setAllCardsClosed(false);
        // The switches are restored only when notify is true, this mechanism closed the assistant,
        // and the MzFeatures flag is set.
        if (notify && isAssistantClosed() && MzFeatures.noFlymeVersion) {
            restoreCards();
            setAssistantClosed(false);
        }
    }
}

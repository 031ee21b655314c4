/*
 * Decides whether to switch on the class schedule and stock cards for a user who has not enabled
 * them, and opens those cards through CardControlManager. Callers must call setContext before
 * init, because init and the preferences both use that context. A check runs at init and again on
 * each HOUR26_ELAPSED local broadcast. It builds the list of keys on the single worker thread,
 * then opens the cards and records each key in the user_predict preferences on the card thread. A
 * recorded key stops that card from being predicted again.
 */
package com.meizu.assistant.ui.card2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.ScheduleApp;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 如果用户没有打开某对应开关，推测用户想要打开开关，自动进行打开操作
 */
public class UserPredictManager {
    private static final String TAG = "user_predict";
    /**
     * Suffix appended to a card key to form its preference key; for example, key_stock_card
     * becomes key_stock_card_switch_click.
     */
    private static final String KEY_FLAG = "_switch_click";

    @SuppressLint("StaticFieldLeak")
    private static UserPredictManager instance;
    private FunSwitchSetting funSwitchSetting;
    private Context context;
    private SharedPreferences prefs;

    public static synchronized UserPredictManager getInstance() {
        if (null == instance) {
            instance = new UserPredictManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void init() {
        funSwitchSetting = ServiceLocator.getDataService().funSwitchSetting;

        IntentFilter filter = new IntentFilter("com.meizu.assistant.action.HOUR26_ELAPSED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        checkUserTags();
    }

    @SuppressLint("CommitPrefEdits")
    private
    SharedPreferences getPrefs() {
        // Lazily opens the user_predict preferences; the lock makes a second caller reuse the
        // first caller's instance instead of opening it again.
        if (prefs != null) {
            return prefs;
        } else {
            synchronized (this) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("user_predict", Context.MODE_PRIVATE);
                }
            }

        }
        return prefs;
    }

    //检查是否需要更新用户标识
    private void checkUserTags() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Log.i(TAG, "checkUserTagByOneMind");

                long startTime = System.currentTimeMillis();
                List<String> keys = new ArrayList<>();
                // Each predicate first requires the feature switch to be off and no click to be
                // recorded, so a card that is already enabled or already handled adds no key.
                if (shouldPredictClassSchedule()) {
                    keys.add("key_class_schedule");
                }
                if (shouldPredictStockCard()) {
                    keys.add("key_stock_card");
                }
                // Called even with an empty list; openCardsAndSort then gets no keys, and nothing
                // is marked.
                saveUserTags(keys);
                AssistantLog.debug(TAG, "checkUserTagByOneMind time:" + (System.currentTimeMillis() - startTime));
            }
        });
    }

    private void saveUserTags(final List<String> keys) {
        RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Cards are opened before the keys are marked, so the marks are written only if
                // openCardsAndSort returns without throwing.
                CardControlManager.getInstance((Application) context.getApplicationContext()).openCardsAndSort(keys);
                for (String key : keys) {
                    markSwitchClicked(key);
                }
            }
        });
    }

    private boolean hasSwitchClicked(String configKeyClassSchedule) {
        // Only the presence of the key is checked; the stored boolean value is never read.
        return getPrefs().contains(configKeyClassSchedule + KEY_FLAG);
    }

    //是否应该提前开启课程表开关
    private boolean shouldPredictClassSchedule() {
        return !funSwitchSetting.isClassScheduleEnabled() && !hasSwitchClicked("key_class_schedule") && hasInstalledScheduleApp();
    }

    //是否应该提前开启股票卡片开关
    private boolean shouldPredictStockCard() {
        if (!funSwitchSetting.isStockCardEnabled() && !hasSwitchClicked("key_stock_card")) {
            // The card qualifies when indexOfRange(30, 1, 7) returns 1 or more; a result of 0
            // leaves it off.
            int stockAppUsedCount = ServiceLocator.getReminderManager().indexOfRange(30, 1, 7);
            AssistantLog.debug(TAG, "stock app openCount:" + stockAppUsedCount);
            return stockAppUsedCount >= 1;
        }
        return false;
    }

    //标记开关已点击
    @SuppressLint("CommitPrefEdits")
    public void markSwitchClicked(String configKeyClassSchedule) {
        // Only these three keys are recorded; any other key is ignored, so hasSwitchClicked stays
        // false for it.
        switch (configKeyClassSchedule) {
            case "key_stock_card":
            case "key_new_mz_book":
            case "key_class_schedule":
                SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putBoolean(configKeyClassSchedule + KEY_FLAG, true));
                break;
            default:
                //do nothing
        }
    }

    //是否安装了课程表app
    private boolean hasInstalledScheduleApp() {
        // Returns true on the first installed package from CardServerConfigKey.getScheduleApps();
        // an empty list gives false.
        for (ScheduleApp scheduleApp : CardServerConfigKey.getScheduleApps()) {
            if (AppUtil.isAppExist(context, scheduleApp.pkg)) {
                Log.i(TAG, "hasInstalledApp");
                return true;
            }
        }
        return false;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            // Reruns the whole check; keys that are already marked or enabled drop out, so a
            // repeat only adds cards that newly qualify.
            if ("com.meizu.assistant.action.HOUR26_ELAPSED".equals(intent.getAction())) {
                checkUserTags();
            }
        }
    };
}

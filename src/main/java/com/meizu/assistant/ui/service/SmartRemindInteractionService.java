/*
 * Reacts to taps on and dismissals of smart remind notifications. Each intent is handled on the
 * IntentService worker thread, one at a time, and must carry a SmartRemindEvent extra. Both
 * actions first close the event in RemindManager and cancel its notification through
 * SmartRemindNotifier. A click then either launches the button intent attached to the notification
 * or shows the event dialog.
 */
package com.meizu.assistant.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.util.KeyguardHelper;
import com.meizu.assistant.ui.cache.RemindManager;
import com.meizu.assistant.ui.cache.SmartRemindNotifier;
import com.meizu.assistant.ui.module.SmartRemindEvent;

/**
 * 自定义设置的智能提醒的交互
 *
 */
public class SmartRemindInteractionService extends IntentService {

    public SmartRemindInteractionService() {
        super("SmartRemindInteractionService");
    }

    @Override
    protected void onHandleIntent(@Nullable  Intent intent) {
        if (intent != null && intent.getAction() != null) {

            SmartRemindEvent event = (SmartRemindEvent) intent.getSerializableExtra("assistant_extra.SMART_REMIND_EVENT");
            // Intents without the event extra, or with an action other than the two handled, are
            // ignored.
            if (event == null) return;

            String action = intent.getAction();
            switch (action) {
                case "com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION":
                    handleClickNotification(event, intent);
                    break;
                case "com.meizu.assistant.action.DELETE_SMART_REMIND_NOTIFICATION":
                    handleDeleteNotification(event);
                    break;
            }

        }
    }

    /**
     * 点击：
     * 若有Button intent则启动其intent;若没有，启动dialog
     * 统计埋点
     */
    private void handleClickNotification(SmartRemindEvent event, Intent intent) {
        Log.w("SmartRemindInteractionService", "onClickNotification : " + event);
        RemindManager.getInstance(getApplication()).closeEvent(event);
        SmartRemindNotifier.getInstance().cancelNotification(getApplication(), event);

        Intent intentBtn = intent.getParcelableExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT");
        if (intentBtn != null) {
            // NEW_TASK is required because the activity is started from a service context rather
            // than an activity.
            intentBtn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentBtn);
            // The keyguard is dismissed so the launched screen is usable from the lock screen.
            // Only this button path reports a click to UsageStatics, with the button name read
            // from the button intent itself, which may be null.
            KeyguardHelper.dismissKeyguard(this);

            String btnName = intentBtn.getStringExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_NAME");
            UsageStatics.getInstance().reportNotifyClick("notification", event.eventType, btnName);
        } else {
            SmartRemindNotifier.getInstance().showDialogIfAbsent(getApplication(), event);
        }
    }

    /**
     * 点击删除按钮：
     * 删除事件和通知
     */
    private void handleDeleteNotification(SmartRemindEvent event) {
        Log.w("SmartRemindInteractionService", "onDeleteNotification : " + event);
        RemindManager.getInstance(getApplication()).closeEvent(event);
        SmartRemindNotifier.getInstance().cancelNotification(getApplication(), event);
    }
}

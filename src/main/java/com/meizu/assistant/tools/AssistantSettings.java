/*
 * Stores whether the assistant app is switched on as one integer flag in system settings, and
 * separately broadcasts a switch state to other components. Writing the setting does not send the
 * broadcast, so callers needing both must call both.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AssistantSettings {

    public static boolean isAssistantAppOpen(Context context) {
        // A device that has never stored this key reads as on, because the fallback value is 1.
        return Settings.System.getInt(context.getContentResolver(),
                "mz_assistant_app_open_state", 1) == 1;
    }

    public static void setAssistantAppOpen(Context context, boolean open) {
        Settings.System.putInt(context.getContentResolver(),
                "mz_assistant_app_open_state", open ? 1 : 0);
    }

    public static void broadcastMainSwitchState(Context context, boolean open) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.assistant.action.ASSISTANT_MAIN_SWITCH_STATE");
        intent.putExtra("assistant_extra.EXTRA_MAIN_SWITCH_STATE", open);
        context.sendBroadcast(intent);
    }
}

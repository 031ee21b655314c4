/*
 * Intent utilities: one writes the hidden mTargetUserId field by reflection, the other reads the
 * data Uri's scheme-specific part.
 */
package com.meizu.assistant.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;

public class IntentHelper {
    private static final String TAG = "IntentHelper";
    /**
     * Cached after the first successful lookup. It stays null if the field isn't found, so every
     * later call repeats the lookup.
     */
    private static Field targetUserIdField;

    public static void setTargetUserId(Intent intent, int targetUserId) {
        if (targetUserIdField == null) {
            try {
                targetUserIdField = Intent.class.getDeclaredField("mTargetUserId");
                targetUserIdField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.w(TAG, "setTargetUserId failed:" + e.getMessage());
            }
        }

        // Failures are logged and swallowed, so the intent is left unchanged when the field can't
        // be written.
        try {
            if (targetUserIdField != null) {
                targetUserIdField.setInt(intent, targetUserId);
            }
        } catch (Exception e) {
            Log.w(TAG, "setTargetUserId failed:" + e.getMessage());
        }
    }

    /**
     * Returns null when the intent has no data Uri.
     */
    public static String getSchemeSpecificPart(Intent intent) {
        Uri data = intent.getData();
        return data != null ? data.getSchemeSpecificPart() : null;
    }
}

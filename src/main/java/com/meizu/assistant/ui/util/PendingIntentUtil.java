/*
 * Builds activity, broadcast and service PendingIntents, logging and returning null instead of
 * throwing on failure. It also reads the Intent back out of a PendingIntent through reflection.
 * Both activity helpers go through getActivitySafelyChecked, which changes the given intent's
 * flags before creating the PendingIntent.
 */
package com.meizu.assistant.ui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.assistant.ui.activity.ActivityJump;

import java.lang.reflect.Method;

public class PendingIntentUtil {
    /**
     * Holds the reflected method once it is found; a failed lookup leaves it null and is retried
     * on the next call.
     */
    private static Method getIntentMethod;

    /**
     * Returns null when the method cannot be found or invoking it fails, so callers must handle a
     * null Intent.
     */
    public static Intent getIntentFrom(PendingIntent pendingIntent) {
        if (getIntentMethod == null) {
            try {
                getIntentMethod = PendingIntent.class.getMethod("getIntent");
            } catch (Exception e) {
                Log.e("PendingIntentUtil", "getMethod:" + e.getMessage());
            }
        }
        if (getIntentMethod != null) {
            try {
                return (Intent) getIntentMethod.invoke(pendingIntent);
            } catch (Exception e) {
                Log.e("PendingIntentUtil", "invoke:" + e.getMessage());
            }
        }
        return null;
    }

    public static PendingIntent getActivitySafely(Context context, int requestCode, Intent intent, int flags) {
        try {
            return getActivitySafelyChecked(context, requestCode, intent, flags, true);
        } catch (Exception e) {
            Log.w("PendingIntentUtil", "getActivitySafely exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Unlike getActivitySafely, this always uses FLAG_UPDATE_CURRENT and skips the transition
     * flags, so an existing matching PendingIntent gets this intent's extras.
     */
    public static PendingIntent getUpdateActivitySafely(Context context, int requestCode, Intent intent) {
        try {
            return getActivitySafelyChecked(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
        } catch (Exception e) {
            Log.w("PendingIntentUtil", "getActivitySafely exception:" + e.getMessage());
        }
        return null;
    }


    public static PendingIntent getActivitySafelyChecked(Context context, int requestCode, Intent intent, int flags, boolean check) {
        if (intent != null) {
            try {
                // Transition flags are added only when check is true and the intent names the
                // assistant package explicitly. An intent with no package set is left unchanged
                // here.
                if("com.meizu.assistant".equals(intent.getPackage()) && check) {
                    ActivityJump.applyTransitionFlags(intent);
                }
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent, which
                // stays changed afterwards.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return PendingIntent.getActivity(context, requestCode, intent, flags);
            } catch (Exception e) {
                Log.w("PendingIntentUtil", "getActivitySafely exception:" + e.getMessage());
            }
        }
        return null;
    }

    public static PendingIntent getBroadcastSafely(Context context, int requestCode, Intent intent, int flags) {
        try {
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        } catch (Exception e) {
            Log.w("PendingIntentUtil", "getBroadcastSafely exception:" + e.getMessage());
        }
        return null;
    }

    public static PendingIntent getServiceSafely(Context context, int requestCode, Intent intent, int flags) {
        try {
            return PendingIntent.getService(context, requestCode, intent, flags);
        } catch (Exception e) {
            Log.w("PendingIntentUtil", "getServiceSafely exception:" + e.getMessage());
        }
        return null;
    }
}

/*
 * Calls the per-user variants of Context.startActivity and registerReceiver through reflection.
 * Each Method is looked up lazily on first use and cached in a static field, and lookup or
 * invocation failures are only logged, so a call can silently do nothing. A failed lookup leaves
 * the field null, so the next call retries it.
 */
package com.meizu.assistant.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Method;

public class ContextUtil {

    /**
     * Shared by both startActivityAsUser methods: whichever runs first resolves it for the other.
     */
    private static Method startActivityAsUserMethod;
    private static Method registerReceiverAsUserMethod;

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        if (startActivityAsUserMethod == null) {
            try {
                startActivityAsUserMethod = Context.class.getMethod("startActivityAsUser", new Class[]{Intent.class, Bundle.class, UserHandle.class});
            } catch (Exception e) {
                Log.w("ContextUtil", "startActivityAsUser:" + e.getMessage());
            }
        }
        if (startActivityAsUserMethod != null) {
            try {
                startActivityAsUserMethod.invoke(context, intent, options, user);
            } catch (Exception e2) {
                Log.w("ContextUtil", "startActivityAsUser invoke exception:" + e2.getMessage());
            }
        }
    }

    public static void registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter) {
        if (registerReceiverAsUserMethod == null) {
            try {
                // Resolved on the runtime class of the first context passed, then reused for every
                // later context.
                registerReceiverAsUserMethod = ReflectUtils.getMethod(context.getClass(), "registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class);
            } catch (Exception e) {
                Log.w("ContextUtil", "registerReceiverAsUser:" + e.getMessage());
            }
        }
        if (registerReceiverAsUserMethod != null) {
            try {
                // The last two arguments (permission String and Handler) are passed as null.
                registerReceiverAsUserMethod.invoke(context, receiver, user, filter, null, null);
            } catch (Exception e2) {
                Log.w("ContextUtil", "registerReceiverAsUser invoke exception:" + e2.getMessage());
            }
        }
    }

    /**
     * Same as startActivityAsUser but always targets UserHandleWrapper.currentUser.
     */
    public static void startActivityAsUserDefault(Context context, Intent intent, Bundle options) {
        if (startActivityAsUserMethod == null) {
            try {
                startActivityAsUserMethod = Context.class.getMethod("startActivityAsUser", new Class[]{Intent.class, Bundle.class, UserHandle.class});
            } catch (Exception e) {
                Log.w("ContextUtil", "startActivityAsUser:" + e.getMessage());
            }
        }
        if (startActivityAsUserMethod != null) {
            try {
                startActivityAsUserMethod.invoke(context, intent, options, UserHandleWrapper.currentUser);
            } catch (Exception e2) {
                Log.w("ContextUtil", "startActivityAsUser invoke exception:" + e2.getMessage());
            }
        }
    }
}

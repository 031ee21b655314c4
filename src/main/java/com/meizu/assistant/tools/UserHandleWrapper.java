/*
 * Reads hidden UserHandle constants, methods and a constructor by reflection and exposes them with
 * fixed fallbacks. The four public constants are filled once at class load, in declaration order,
 * and each falls back to null or a fixed number if its field is missing. The methods look up their
 * targets on each call, except myUserId, which caches its Method after the first successful
 * lookup.
 */
package com.meizu.assistant.tools;

import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UserHandleWrapper {
    public static final int parallelSpaceUserId = getParallelSpaceUserId();
    public static final UserHandle currentUser = getCurrentUser();
    public static final UserHandle allUsers = getAllUsers();
    public static final int userCurrent = getUserCurrent();
    /**
     * This field has no initializer, so it stays null until the first myUserId call, and a failed
     * lookup is retried on every later call.
     */
    private static Method myUserIdMethod;

    private static UserHandle getCurrentUser() {
        try {
            return (UserHandle) ReflectUtils.getField(UserHandle.class, "CURRENT").get(null);
        } catch (Exception e)  {
            Log.w("UserHandleWrapper", "", e);
            return null;
        }
    }

    private static int getUserCurrent() {
        try {
            // A failed read yields -2 instead of the field value.
            final int userCurrent = (int) ReflectUtils.getField(UserHandle.class, "USER_CURRENT").get(null);
            Log.d("UserHandleWrapper", "USER_CURRENT:" + userCurrent);
            return userCurrent;
        } catch (Exception e) {
            Log.w("UserHandleWrapper", "", e);
            return -2;
        }
    }

    static public UserHandle getAllUsers() {
        try {
            return (UserHandle) ReflectUtils.getField(UserHandle.class, "ALL").get(null);
        } catch (Exception e) {
            Log.w("UserHandleWrapper", "", e);
            return null;
        }
    }

    public static int myUserId() {
        if (myUserIdMethod == null) {
            try {
                myUserIdMethod = (UserHandle.class.getDeclaredMethod("myUserId"));
            } catch (Exception e) {
                Log.d("UserHandleWrapper", "", e);
            }
        }
        if (myUserIdMethod != null) {
            try {
                return (int) myUserIdMethod.invoke(null);
            } catch (Exception e) {
                Log.d("UserHandleWrapper", "", e);
                // Both lookup failures and call failures yield 0, so a result of 0 cannot be told
                // apart from a failure.
                return 0;
            }
        }
        return 0;
    }

    private static int getParallelSpaceUserId() {
        try {
            int parallelSpaceUserId = (int)ReflectUtils.getField(UserHandle.class, "FLYME_PARALLEL_SPACE_USER_ID").get(null);
            Log.d("UserHandleWrapper", "PARALLEL_SPACE_USER_ID:" + parallelSpaceUserId);
            return parallelSpaceUserId;
        } catch (Exception e)  {
            Log.w("UserHandleWrapper", "", e);
            return 999;
        }
    }

    /**
     * Builds a handle for any user id, not only the parallel space one, and returns null if the
     * constructor cannot be reached or fails.
     */
    public static UserHandle createUserHandle(int parallelSpaceUserId) {
        try {
            Constructor constructor = ReflectUtils.getConstructor(UserHandle.class, int.class);
            return (UserHandle) constructor.newInstance(parallelSpaceUserId);
        } catch (Exception e) {
            Log.w("UserHandleWrapper", "", e);
            return null;
        }
    }

    public static int getUserId(int uid) {
        try {
            return (Integer) ReflectUtils.getMethod(UserHandle.class, "getUserId", new Class[]{int.class}).invoke(null, uid);
        } catch (Exception e) {
            Log.w("UserHandleWrapper", "getUserId failed:" + e.getMessage());
        }
        // -1 signals failure to the caller.
        return -1;
    }

    public static boolean isGuestUser() {
        try {
            UserHandle userHandle = android.os.Process.myUserHandle();
            Object resultBool = ReflectUtils.invokeMethod(userHandle, "isOwner");
            // Returns true only when isOwner answers false; any failure, including a non-Boolean
            // result, gives false.
            return !(Boolean)resultBool;
        } catch (Exception e) {
            Log.w("UserHandleWrapper", "isGuestUser failed:" + e.getMessage());
        }
        return false;
    }
}

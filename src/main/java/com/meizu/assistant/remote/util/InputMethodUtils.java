/*
 * Uses reflection to null out view fields of the system InputMethodManager when the view they hold
 * belongs to the given context, caching each Field by name across calls.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class InputMethodUtils {
    private static HashMap<String, Field> fieldCache = new HashMap<>();

    /**
     * 输入框可能会导致内存泄漏
     */
    public static void fixLeak(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                ((Context) context.getApplicationContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == inputMethodManager) {
            return;
        }

        // Fields are tried in this order; a null or non-view value moves on, but a view from
        // another context ends the whole method.
        String[] viewHolderNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String holderName : viewHolderNames) {
            try {
                if (!fieldCache.containsKey(holderName)) {
                    Field declaredField = inputMethodManager.getClass().getDeclaredField(holderName);
                    fieldCache.put(holderName, declaredField);
                }
                Field field = fieldCache.get(holderName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj_get = field.get(inputMethodManager);
                if (obj_get != null && obj_get instanceof View) {
                    View rootView = (View) obj_get;
                    if (rootView.getContext() == context) {
                        field.set(inputMethodManager, null);
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                // A lookup or access failure is only logged and the next name is tried; a failed
                // lookup caches nothing, so it is retried on later calls.
                Log.w("InputMethodUtils", "fixInputMethodManagerLeak:" + e.getMessage());
            }
        }
    }
}

/*
 * Reports whether the soft keyboard is showing by calling InputMethodManager's hidden
 * isSoftInputShown method through reflection.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.meizu.assistant.tools.ReflectUtils;

import java.lang.reflect.Method;

public class InputMethodUtil {
    /**
     * Cached after the first successful lookup. If the lookup fails, it stays null and the next
     * call tries again.
     */
    private static Method isSoftInputShownMethod;
    public static boolean isSoftInputShown(Context ctx) {

        if(isSoftInputShownMethod == null) {
            try {
                isSoftInputShownMethod = ReflectUtils.getDeclaredMethod(InputMethodManager.class, "isSoftInputShown", new Class[0]);
                isSoftInputShownMethod.setAccessible(true);
            } catch (Exception e) {
                return false;
            }
        }

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean keyboardVisible = false;
        // Any failure while invoking, including a null result that cannot be unboxed, yields
        // false.
        try {
            keyboardVisible = (Boolean) isSoftInputShownMethod.invoke(imm);
        } catch (Exception e) {
        }
        return keyboardVisible;
    }
}

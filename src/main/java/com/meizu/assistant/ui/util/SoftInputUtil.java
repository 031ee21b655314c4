/*
 * Small soft-keyboard helpers. hideSoftInput closes the keyboard only when the input method is
 * active and the given view has focus, returning the input method's result. showSoftInput2 makes
 * an EditText focusable, focuses it and asks for the keyboard.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.assistant.remote.util.InputMethodUtils;

public class SoftInputUtil {
    public static void initRemote(Context context) {
        InputMethodUtils.fixLeak(context);
    }

    public static boolean hideSoftInput(Context context, TextView textView) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager.isActive() && textView.hasFocus()) {
            return inputMethodManager.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
        } else {
            return false;
        }
    }

    public static void showSoftInput2(Context context, EditText editText) {
        // A null EditText does nothing. Focus is requested before asking the input method to show.
        if (null != editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
            inputMethodManager.showSoftInput(editText, 0);
        }
    }
}

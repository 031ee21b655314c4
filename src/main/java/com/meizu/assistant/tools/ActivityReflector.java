/*
 * Wraps hidden Activity methods reached by reflection: reading an activity's window token and
 * switching its status bar icons between dark and light. The static block resolves each method
 * once and picks the boolean or int variant of setStatusBarDarkIcon by SDK level. Each public
 * method does nothing, or returns null, when a lookup or call fails. On KitKat and below it edits
 * the meizuFlags word through WindowFlags instead of calling a method.
 */
package com.meizu.assistant.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

@SuppressLint("ObsoleteSdkInt")
public class ActivityReflector {
    private static Method getActivityTokenMethod;
    private static Method setDarkIconBoolMethod;
    private static Method setDarkIconIntMethod;

    static {
        try {
            getActivityTokenMethod = Activity.class.getMethod("getActivityToken");
        } catch (Exception e) {
            Log.d("RE:Activity_R", "", e);
        }
        // SDK 20 to 22 get the boolean variant and SDK 23 onward get the int variant. Nothing is
        // looked up at 19 and below, where setStatusBarDarkIcon edits meizuFlags directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                setDarkIconBoolMethod =  Activity.class.getDeclaredMethod("setStatusBarDarkIcon", Boolean.TYPE);
            } catch (Exception e) {
                Log.d("RE:Activity_R", "", e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                setDarkIconIntMethod =  Activity.class.getDeclaredMethod("setStatusBarDarkIcon", Integer.TYPE);
            } catch (Exception e) {
                Log.d("RE:Activity_R", "", e);
            }
        }
    }

    public static IBinder getActivityToken(Activity activity) {
        try {
            // If the lookup failed, this field is null and the resulting exception is caught, so
            // null is returned.
            return (IBinder) getActivityTokenMethod.invoke(activity);
        } catch (Exception e) {
           Log.d("RE:Activity_R", "", e);
        }
        return null;
    }

    public static void setStatusBarDarkIcon(Activity act, boolean darkIcon) {
        if (act == null || act.getWindow() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                int meizuFlags = WindowFlags.getMeizuFlags(lp);
                boolean set = (meizuFlags & WindowFlags.darkStatusBarIconFlag) == WindowFlags.darkStatusBarIconFlag;
                // Returns early when the dark bit already matches the request, so an unchanged
                // state causes no attribute update.
                if (darkIcon == set) {
                    return;
                }

                if (darkIcon) {
                    meizuFlags |= 0x200;
                } else {
                    meizuFlags &= ~0x200;
                }
                // Bit 0x400 is set on every change, whether the icons turn dark or light.
                meizuFlags |= 0x400;
                WindowFlags.setMeizuFlags(lp, meizuFlags);
                // Writing the params back through setAttributes makes the window apply the edited
                // flags.
                act.getWindow().setAttributes(lp);

            } catch (Exception e) {
                Log.d("RE:Activity_R", "", e);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            int meizuFlags = WindowFlags.getMeizuFlags(lp);
            boolean set = (meizuFlags & WindowFlags.darkStatusBarIconFlag) == WindowFlags.darkStatusBarIconFlag;
            if (darkIcon == set) {
                return;
            }
            if (setDarkIconBoolMethod != null) {
                try {
                    setDarkIconBoolMethod.invoke(act, darkIcon);
                } catch (Exception e) {
                    Log.d("RE:Activity_R", "", e);
                }
            }
        } else {
            if (setDarkIconIntMethod != null) {
                try {
                    // There is no same-state check on this path, so every call reaches the hidden
                    // method; dark passes 0xff000000 and light passes 0xffffffff.
                    setDarkIconIntMethod.invoke(act, darkIcon ? 0xff000000 : 0xffffffff);
                } catch (Exception e) {
                    Log.d("RE:Activity_R", "", e);
                }
            }
        }
    }
}

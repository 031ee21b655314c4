/*
 * Reads window flag constants from hidden LayoutParams and MeizuLayoutParams fields by reflection
 * and edits two flag words on a window's LayoutParams: the int field meizuFlags, and the flags int
 * inside the meizuParams object. The four public constants are read once at class load and fall
 * back to fixed values when their field is absent. Each reflected Field is cached in a private
 * static after its first lookup. On a reflection failure the error is logged, every getter returns
 * 0 and every setter does nothing.
 */
package com.meizu.assistant.tools;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class WindowFlags {
    //  状态栏图标设置黑色
    public static final int darkStatusBarIconFlag = readDarkStatusBarIconFlag();
    //  导航栏车载模式标志
    public static final int carModeFlag = readCarModeFlag();
    // disable saving surface
    public static final int disableSavingSurfaceFlag = readDisableSavingSurfaceFlag();
    // 拦截HOME键
    public static final int interceptHomeKeyFlag = readInterceptHomeKeyFlag();

    /**
     * Runs during class initialization, before the declaration of darkStatusBarIconField below is
     * reached. That field has no initializer, so the value stored here survives; adding an
     * initializer would reset it after the constants are read.
     */
    private static int readDarkStatusBarIconFlag() {
        Field field = darkStatusBarIconField;
        if (field == null) {
            try {
                field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                darkStatusBarIconField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                return (Integer) field.get(null);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        return 0x00000200;
    }

    private static Field darkStatusBarIconField;

    /**
     * The Field is resolved on first use and shared with setMeizuFlags through meizuFlagsField.
     */
    public static int getMeizuFlags(WindowManager.LayoutParams lp) {
        Field field = meizuFlagsField;
        if (field == null) {
            try {
                field = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                meizuFlagsField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                return (Integer) field.get(lp);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        // 0 also stands for a word with no bits set, so a failure cannot be told apart from an
        // empty word.
        return 0;
    }

    private static Field meizuFlagsField;

    public static void setMeizuFlags(WindowManager.LayoutParams lp, int flags) {
        Field field = meizuFlagsField;
        if (field == null) {
            try {
                field = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                meizuFlagsField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                // A failure here is only logged, so callers cannot tell whether the write
                // happened.
                field.setInt(lp, flags);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
    }

    private static int readCarModeFlag() {
        Field field = carModeFlagField;
        if (field == null) {
            try {
                field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_NAVIGATION_BAR_CAR_MODE");
                carModeFlagField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                return (Integer) field.get(null);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        // This fallback is for a flag declared on LayoutParams. It is separate from the
        // intercept-home-key fallback, which has the same value but belongs to MeizuLayoutParams.
        return 0x20;
    }

    private static Field carModeFlagField;

    /**
     * 按开关设置或清除 meizuFlags 中的状态栏黑色图标标志
     */
    public static void setDarkStatusBarIcon(Activity act, boolean darkStatusBarIcon) {
        // Other bits of meizuFlags are kept as read; if the read failed, the word starts from 0,
        // so only this flag may end up set.
        if (act == null || act.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        int meizuFlags = WindowFlags.getMeizuFlags(lp);
        if (darkStatusBarIcon) {
            meizuFlags |= darkStatusBarIconFlag;
        } else {
            meizuFlags &= ~darkStatusBarIconFlag;
        }
        WindowFlags.setMeizuFlags(lp, meizuFlags);
    }

    public static void setSystemUiFlags(Activity activity, boolean disableSavingSurface, boolean interceptHomeKey) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Both flags are set or cleared independently in one read-modify-write. With the fallback
        // constants 0x400 and 0x20 and a current word of 0x420, passing false and true gives 0x420
        // & ~0x400 = 0x20, then 0x20 | 0x20 = 0x20.
        int meizuParamsFlag = WindowFlags.getMeizuParamsFlags(lp);
        if (disableSavingSurface) {
            meizuParamsFlag |= disableSavingSurfaceFlag;
        } else {
            meizuParamsFlag &= ~disableSavingSurfaceFlag;
        }

        if (interceptHomeKey) {
            meizuParamsFlag |= interceptHomeKeyFlag;
        } else {
            meizuParamsFlag &= ~interceptHomeKeyFlag;
        }
        WindowFlags.setMeizuParamsFlags(lp, meizuParamsFlag);
    }

    /**
     * Only ever sets the intercept bit; clearing it goes through setSystemUiFlags with
     * interceptHomeKey set to false.
     */
    public static void setInterceptHomeKey(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        int meizuParamsFlag = WindowFlags.getMeizuParamsFlags(lp);
        meizuParamsFlag |= interceptHomeKeyFlag;
        WindowFlags.setMeizuParamsFlags(lp, meizuParamsFlag);
    }

    private static int readInterceptHomeKeyFlag() {
        Field field = interceptHomeKeyField;
        if (field == null) {
            try {
                // This constant lives on MeizuLayoutParams rather than LayoutParams and is
                // resolved by class name through ReflectUtils.
                field = ReflectUtils.getDeclaredField("android.view.MeizuLayoutParams", "MEIZU_FLAG_INTERCEPT_HOME_KEY");
                interceptHomeKeyField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                return (Integer) field.get(null);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        return 0x20;
    }

    private static Field interceptHomeKeyField;

    public static void setMeizuParamsFlags(WindowManager.LayoutParams lp, int flags) {
        try {
            Field field = meizuParamsField;
            if (field == null) {
                // getDeclaredField throws when the field is absent, so the outer catch logs the
                // error and nothing is written.
                field = WindowManager.LayoutParams.class.getDeclaredField("meizuParams");
                meizuParamsField = field;
            }
            if (field != null) {
                Object o = field.get(lp);
                // meizuParams holds an object whose flags field is looked up by class name on each
                // call; only the meizuParams Field itself is cached.
                ReflectUtils.getField("android.view.MeizuLayoutParams", "flags").setInt(o, flags);
            }

        } catch (Exception e) {
            Log.w("RE:WindowManager_R", "", e);
        }
    }

    /**
     * Shares meizuParamsField with setMeizuParamsFlags; any reflection failure, including a
     * missing meizuParams field, returns 0.
     */
    public static int getMeizuParamsFlags(WindowManager.LayoutParams lp) {
        try {
            Field field = meizuParamsField;
            if (field == null) {
                field = WindowManager.LayoutParams.class.getDeclaredField("meizuParams");
                meizuParamsField = field;
            }
            if (field != null) {
                Object o = field.get(lp);
                return (int) ReflectUtils.getFieldValue("android.view.MeizuLayoutParams", o, "flags");
            }
        } catch (Exception e) {
            Log.w("RE:WindowManager_R", "", e);
        }
        return 0;
    }

    private static Field meizuParamsField;

    /**
     * Like the intercept flag, this is read from MeizuLayoutParams and belongs to the meizuParams
     * flags word, not to meizuFlags.
     */
    private static int readDisableSavingSurfaceFlag() {
        Field field = disableSavingSurfaceField;
        if (field == null) {
            try {
                field = ReflectUtils.getDeclaredField("android.view.MeizuLayoutParams", "MEIZU_FLAG_DISABLE_SAVING_SURFACE");
                disableSavingSurfaceField = field;
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        if (field != null) {
            try {
                return (Integer) field.get(null);
            } catch (Exception e) {
                Log.w("RE:WindowManager_R", "", e);
            }
        }
        return 0x00000400;
    }

    private static Field disableSavingSurfaceField;
}

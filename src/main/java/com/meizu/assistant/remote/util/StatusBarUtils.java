/*
 * Sets and reads the status-bar colour and icon darkness of a window, choosing at run time between
 * reflected platform members and public APIs. The static block looks up, once per class load, the
 * Activity method setStatusBarDarkIcon in int and boolean forms, the LayoutParams field
 * statusBarColor and the View constant SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. A failed lookup leaves its
 * field null or 0, and the public methods branch on that. setDarkStatusBarIcon tries the reflected
 * Activity method first and otherwise falls back to window flags. updateStatusBar either toggles
 * the light-status-bar flag or recolours the bar, depending on
 * AppVersionUtil.supportsLightStatusBar.
 */
package com.meizu.assistant.remote.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarUtils {
  private static Method setDarkIconInt;
  private static Method setDarkIconBoolean;
  /**
   * Null when the field is not found, in which case setStatusBarColor and getStatusBarColor use
   * Window's own status-bar colour methods instead.
   */
  private static Field statusbarColor;

  static {
    try {
      setDarkIconInt = Activity.class.getMethod("setStatusBarDarkIcon", new Class[]{Integer.TYPE});
    } catch (final NoSuchMethodException e) {
      Log.w("StatusbarColorUtils",
          "SetStatusBarColorIcon " + e.getMessage());
    }
    try {
      setDarkIconBoolean = Activity.class.getMethod("setStatusBarDarkIcon", new Class[]{Boolean.TYPE});
    } catch (final NoSuchMethodException e) {
      Log.w("StatusbarColorUtils",
          "SetStatusBarDarkIcon " + e.getMessage());
    }

    try {
      statusbarColor = WindowManager.LayoutParams.class.getField("statusBarColor");
    } catch (final NoSuchFieldException e) {
      Log.w("StatusbarColorUtils",
          "StatusBarColorFiled " + e.getMessage());
    }
    try {
      // On failure lightStatusBarFlag stays 0, so setLightStatusBarFlag then leaves the visibility
      // unchanged, because OR-ing or clearing 0 changes no bits.
      lightStatusBarFlag = View.class.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR").getInt(null);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  public static void setDarkStatusBarIcon(final Activity activity, final boolean darkIcon) {
    applyDarkStatusBarIcon(activity, darkIcon, true);
  }

  /**
   * Reads the bit mask held in the params field named by filedName, then sets or clears those bits
   * in the private meizuFlags int. It returns true only when the flags actually change. Any
   * reflection failure is printed and yields false.
   */
  private static boolean applyMeizuFlag(WindowManager.LayoutParams lp,
      String filedName,
      boolean on) {
    try {
      Field meizuFlags = lp.getClass().getDeclaredField(filedName);
      meizuFlags.setAccessible(true);
      int bits = meizuFlags.getInt(lp);

      Field f = lp.getClass().getDeclaredField("meizuFlags");
      f.setAccessible(true);
      int oldFlags = f.getInt(lp);

      // Example: mask 0x200 with on true turns old flags 0x1 into 0x201. With on false, 0x201
      // becomes 0x1.
      int newFlags = oldFlags;
      if (on) {
        newFlags |= bits;
      } else {
        newFlags &= ~bits;
      }

      if (oldFlags != newFlags) {
        f.setInt(lp, newFlags);
        return true;
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return false;
  }

  private static int lightStatusBarFlag;

  /**
   * Changes only lightStatusBarFlag in the view's system UI visibility and writes back only when
   * the value differs, leaving all other flags as they were.
   */
  private static void setLightStatusBarFlag(View mView, boolean on) {
    int oldFlags = mView.getSystemUiVisibility();

    int newFlags = oldFlags;
    if (on) {
      newFlags |= lightStatusBarFlag;
    } else {
      newFlags &= ~lightStatusBarFlag;
    }

    if (oldFlags != newFlags) {
      mView.setSystemUiVisibility(newFlags);
    }
  }

  /**
   * With the reflected field, the colour goes into the window's LayoutParams, and setAttributes
   * re-applies them only when the colour changed. Otherwise translucent-status is cleared first,
   * since Window.setStatusBarColor has no visible effect while that flag is set.
   */
  public static void setStatusBarColor(final Window window, final int color) {
    if (statusbarColor != null) {
      try {
        final WindowManager.LayoutParams params = window.getAttributes();
        final int currentColor = statusbarColor.getInt(params);
        if (currentColor != color) {
          statusbarColor.set(params, color);
          window.setAttributes(params);
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(color);
    }
  }

  /**
   * Below API 23 the request goes through applyMeizuFlag on the window's params. From 23 on it
   * toggles the light-status-bar flag on the decor view and sets the bar colour to 0, which is
   * fully transparent.
   */
  public static void setWindowDarkStatusBarIcon(final Window window, final boolean darkIcon) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      applyMeizuFlag(window.getAttributes(),
          "MEIZU_FLAG_DARK_STATUS_BAR_ICON", darkIcon);
    } else {
      View mView = window.getDecorView();
      if (mView != null) {
        setLightStatusBarFlag(mView, darkIcon);
        setStatusBarColor(window, 0);
      }
    }
  }

  /**
   * Prefers the reflected boolean setStatusBarDarkIcon on the activity. Only when that method is
   * absent and cover is true does it use the window path. If the invocation fails, the error is
   * printed and no fallback is tried.
   */
  private static void applyDarkStatusBarIcon(final Activity activity, final boolean darkIcon, final boolean cover) {
    if (setDarkIconBoolean != null) {
      try {
        setDarkIconBoolean.invoke(activity, darkIcon);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    } else if (cover) {
      setWindowDarkStatusBarIcon(activity.getWindow(), darkIcon);
    }
  }

  public static int getStatusBarColor(Window window) {
    if (statusbarColor != null) {
      try {
        final WindowManager.LayoutParams params = window.getAttributes();
        return statusbarColor.getInt(params);
      } catch (final Exception e) {
        e.printStackTrace();
      }
    } else {
      return window.getStatusBarColor();
    }

    // Reached only when reading the reflected field throws.
    return 0;
  }

  /**
   * isDark true sets the light-status-bar flag, which gives dark icons on a light bar, and false
   * clears it. The decor view is written only when the value changes.
   */
  private static void setDecorLightStatusBar(Window window, boolean isDark) {
    if (Build.VERSION.SDK_INT >= 23) {
      // this need api >= 23
      final View rootView = window.getDecorView();
      int ui = rootView.getSystemUiVisibility();
      if (isDark) {
        ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      } else {
        ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      }
      if (ui != rootView.getSystemUiVisibility()) {
        rootView.setSystemUiVisibility(ui);
      }
    }
  }

  /**
   * Reports the flag only on API 26 and above. On older versions, or with a null window or decor
   * view, it returns false whatever the flags are.
   */
  public static boolean isLightStatusBar(Window window) {
    if (window != null && window.getDecorView()!=null) {
      int flags = window.getDecorView().getSystemUiVisibility();
      if (Build.VERSION.SDK_INT >= 26) {
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
      }
    }
    return false;
  }

  /**
   * 更新statusbar：深色模式下使用浅色状态栏标志或黑色背景，否则使用指定的颜色或状态栏标志
   */
  public static void updateStatusBar(Window window, boolean isDark, int color, boolean statusBarLight) {
      // The current colour and light flag are read before any change so that each branch can skip
      // a redundant write. In dark mode, color and statusBarLight are ignored. For example, with
      // isDark false, no light-bar support and color equal to the current colour, nothing is
      // written.
      int currentColor = getStatusBarColor(window);
      boolean oldLightStatusBar = isLightStatusBar(window);
      if (isDark) {
        if (AppVersionUtil.supportsLightStatusBar()) {
          setDecorLightStatusBar(window, true);
        } else if (Color.BLACK != currentColor) {
          setStatusBarColor(window, Color.BLACK);
        }
      } else {
        if (AppVersionUtil.supportsLightStatusBar()) {
          if (oldLightStatusBar != statusBarLight) {
            setDecorLightStatusBar(window, statusBarLight);
          }
        } else if (color != currentColor) {
          setStatusBarColor(window, color);
        }
      }
  }
}

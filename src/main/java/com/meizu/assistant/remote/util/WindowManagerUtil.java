/*
 * Reaches the system window manager service through reflection on WindowManagerGlobal and uses it
 * to override the pending app transition animations for a package. The service and the method are
 * both resolved once, when the class loads. If either lookup fails, the failure is logged and
 * overridePendingAppTransition does nothing.
 */
package com.meizu.assistant.remote.util;

import android.util.Log;

import java.lang.reflect.Method;

public class WindowManagerUtil {
  /**
   * Static initialisers run in order, so the service is set here before
   * findOverridePendingTransitionMethod reads it. If the service is null, that lookup throws, is
   * caught, and yields null.
   */
  private static Object windowManagerService  = getWindowManagerService();
  private static final Method overridePendingTransitionMethod = findOverridePendingTransitionMethod();

  /**
   * Returns the cached service, retrying the reflective lookup while it is still null.
   */
  public static Object getWindowManagerService() {
    if (windowManagerService != null) {
      return windowManagerService;
    }
    try {
      windowManagerService = Class.forName("android.view.WindowManagerGlobal")
          .getMethod("getWindowManagerService").invoke(null);
    } catch (Exception e) {
      Log.e("WindowManagerUitl", "", e);
    }
    return windowManagerService;
  }

  public static void overridePendingAppTransition(String packageName, int enterAnim, int exitAnim) {
    if (windowManagerService == null || overridePendingTransitionMethod == null) {
      return;
    }

    try {
      // null is passed for the IRemoteCallback parameter.
      overridePendingTransitionMethod
          .invoke(windowManagerService, packageName, enterAnim, exitAnim, null);
    } catch (Exception e) {
      Log.e("WindowManagerUitl", "", e);
    }
  }

  private static Method findOverridePendingTransitionMethod() {
    try {
      return windowManagerService.getClass()
          .getMethod("overridePendingAppTransition", String.class, int.class, int.class,
              Class.forName("android.os.IRemoteCallback"));
    } catch (Exception e) {
      Log.e("WindowManagerUitl", "", e);
    }

    return null;
  }
}

/*
 * Queries and launches another app through its package name, com.tencent.mm. It reads an API level
 * from that package's manifest metadata, builds or starts a scanner shortcut intent aimed at it,
 * and asks its content provider to begin an offline payment. openMMScanner and
 * buildMMScannerIntent assemble the same intent: the first starts it at once and the second hands
 * it back to the caller. openOfflinePay fills an OfflinePayResult whose retCode tells which step
 * ended the call. A CursorHolder lets the anonymous provider task pass the queried cursor back
 * out.
 */
package com.meizu.assistant.ui.util.api;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.assistant.tools.IntentHelper;
import com.meizu.assistant.tools.UserHandleWrapper;

public class MMOpenApiCaller {

  /**
   * Null and the zero-length string both count as empty; a string of only spaces does not.
   */
  public static boolean isEmpty(String str) {
    return str == null || str.length() <= 0;
  }

  /**
   * Returns the positive wechat_ext_api_level metadata value when it is set. Otherwise it returns
   * 1 if the wechat_fun_support string is present and non-empty, and 0 if not. For example, an
   * install that has only the support string gives 1, and a missing package is caught and gives 0.
   */
  public static int getWeChatApiLevel(Context context) {
    try {
      final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
          "com.tencent.mm", PackageManager.GET_META_DATA);
      int apiLevel = info.metaData.getInt("wechat_ext_api_level", 0);
      if (apiLevel > 0) {
        return apiLevel;
      }

      String funcList = info.metaData.getString("wechat_fun_support");
      if (funcList != null && funcList.length() > 0) {
        return 1;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return 0;
  }


  /**
   * open the micromsg scanner activity
   *
   * @param context context used to start the activity
   */
  public static void openMMScanner(Context context) {
    Log.i("MMDemo.MMOpenApiCaller", "openMMScanner");
    try {
      Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
      intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Targets the current user's profile before the intent is pinned to the package and started.
      IntentHelper.setTargetUserId(intent, UserHandleWrapper.myUserId());
      intent.setPackage("com.tencent.mm");
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // When no activity handles the action, the exception is only printed, so the caller gets no
      // sign that the launch failed.
      e.printStackTrace();
    }
  }

  /**
   * Builds the same intent as openMMScanner but does not start it, so the caller decides how and
   * when to launch it.
   */
  public static Intent buildMMScannerIntent() {
    Log.i("MMDemo.MMOpenApiCaller", "openMMScanner");
    Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
    intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    IntentHelper.setTargetUserId(intent, UserHandleWrapper.myUserId());
    intent.setPackage("com.tencent.mm");
    return intent;
  }

  /**
   * Before start to offline pay, Wechat will check some condition
   *
   * @param context used to query the provider
   * @param appid   the public account appid which use offline pay service
   * @return result
   */
  public static OfflinePayResult openOfflinePay(final Context context,
      String appid, boolean autoLogin) {
    final OfflinePayResult result = new OfflinePayResult();
    // Default code, kept only if no later branch overwrites it.
    result.retCode = 21;

    // A null context or an empty appid returns code 20 before any provider work.
    if (context == null || isEmpty(appid)) {
      result.retCode = 20;
      return result;
    }

    // The anonymous task can only capture final locals, so it writes the cursor into this holder
    // for the code below to read.
    final CursorHolder holder = new CursorHolder();

    try {
      final Uri uri = Uri.parse(String.format(
          "content://com.tencent.mm.sdk.comm.provider/openOfflinePay?appid=%s&autoLogin=%s",
          appid, autoLogin ? "1" : "0"));

      // On API 16 and up the provider is reached through an unstable client, so the death of its
      // process surfaces as a RemoteException inside the task. Below 16 the resolver is queried
      // directly.
      if (Build.VERSION.SDK_INT >= 16) {
        ApiTaskRunner.runIfSdkAtLeast(16, new ApiTaskRunner.Task() {
          @Override
          @TargetApi(16)
          public void run() {
            try {
              ContentProviderClient providerClient =
                  context.getContentResolver().acquireUnstableContentProviderClient(uri);
              // A missing provider client or a RemoteException leaves holder.cursor null, which
              // the check below reports as code 16.
              if (providerClient == null) {
                Log.e("MMDemo.MMOpenApiCaller", "openOfflinePay providerClient == null");
                return;
              }
              holder.cursor = providerClient.query(uri, null, null, null, null);
            } catch (RemoteException e) {
              e.printStackTrace();
              Log.w("MMDemo.MMOpenApiCaller", "exception in openOfflinePay 1, " + e.getMessage());
            }
          }
        });
      } else {
        holder.cursor = context.getContentResolver().query(uri, null, null, null, null);
      }

      if (holder.cursor == null) {
        result.retCode = 16;
        return result;
      }

      // Codes by case: no first row gives 18, and a row with no columns gives 17. Otherwise the
      // provider's own retCode column is returned, and a value of 1 is logged as success.
      if (holder.cursor.moveToFirst()) {
        if (holder.cursor.getColumnCount() == 0) {
          result.retCode = 17;
        } else {

          result.retCode = holder.cursor.getInt(holder.cursor.getColumnIndex("retCode"));
          if (result.retCode == 1) {
            Log.i("MMDemo.MMOpenApiCaller", "hy: start to offline success");
          }
        }
      } else {
        result.retCode = 18;
      }
      holder.cursor.close();
      return result;
    } catch (Exception e) {
      // Any other failure, including one raised while reading the cursor, maps to code 19.
      e.printStackTrace();
      Log.w("MMDemo.MMOpenApiCaller", "exception in openOfflinePay 2, " + e.getMessage());
      result.retCode = 19;
      return result;
    } finally {
      // Closes the cursor on the exception path as well; a failure while closing is only printed.
      if (holder != null && holder.cursor != null) {
        try {
          holder.cursor.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static class OfflinePayResult {
    public int retCode;
  }

  private static class CursorHolder {
    public Cursor cursor;

    private CursorHolder() {
    }
  }
}

/*
 * Reads and edits the quick-app history and looks up flags in the direct-service package. It uses
 * that package's content provider and its resources. queryMiniApps turns history rows into
 * MiniAppBean objects, newest first, and leaves out the two quick-app hub packages. The boolean
 * lookup loads the other package's resources through a package context and reads a named bool from
 * them. Every method here is static, and the class keeps no state between calls.
 */
package com.meizu.assistant.ui.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.MiniAppBean;

import java.util.ArrayList;
import java.util.List;

public class MiniAppDao {
    private static final Uri BASE_URI = Uri.parse("content://com.meizu.flyme.directservice.internal/");
    public static final Uri FAVOURITE_URI = Uri.parse("content://com.meizu.flyme.directservice.internal/favourite");
    public static final Uri HISTORY_URI = Uri.parse("content://com.meizu.flyme.directservice.internal/history");
    /**
     * Used as the selection arguments in queryMiniApps, so their order and count must match the
     * two "!=?" placeholders there.
     */
    private static final String[] QUICK_APP_PACKAGES = {
        "com.meizu.quick.center",
        "com.meizu.quick.game"
    };

    /**
     * Deletes every history row whose packageName equals the given name. A null context gives
     * false without touching the provider.
     */
    public static boolean deleteAppHistory(final Context context, final String packageName) {
        if (context == null) {
            return false;
        }

        try {
            final int result = context.getContentResolver().delete(HISTORY_URI, "packageName"
                + "=?", new String[]{packageName});
            // ContentResolver.delete returns a row count, so deleting zero rows still counts as
            // success here; only -1 gives false.
            return result != -1;
        } catch (final Exception e) {
            Log.w("MiniAppDao", "deleteAppHistory exception:" + e.getMessage());
        }
        return true;
    }

    /**
     * Returns null when the direct-service package is not installed, and callers must check for
     * that before using the result.
     */
    private static Resources getDirectServiceResources(final Context context) {
        Resources dsReources;
        try {
            final Context dsContext = context.createPackageContext("com.meizu.flyme.directservice",
                0);
            dsReources = dsContext.getResources();
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
        return dsReources;
    }

    /**
     * Gives false in two cases: the package is missing, or it has no bool resource with this name,
     * because getIdentifier returns 0 for unknown names.
     */
    public static boolean getBoolFromDirectService(final Context context, final String name) {
        final Resources dsResources = getDirectServiceResources(context);
        if (dsResources != null) {
            final int identifier = dsResources.getIdentifier(name, "bool", "com.meizu.flyme.directservice");
            return identifier != 0 && dsResources.getBoolean(identifier);
        }
        return false;
    }

    /**
     * Never returns null. A null context or any provider error gives an empty list, or the rows
     * read before the error.
     */
    public static List<MiniAppBean> queryMiniApps(final Context context) {
        List<MiniAppBean> appList = new ArrayList<>();

        if (context == null) {
            return appList;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HISTORY_URI,
                    null,
                    //过滤掉快应用中心、快游戏
                    "packageName !=? and packageName !=?",
                    QUICK_APP_PACKAGES,
                    "updateTime DESC"
            );

            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }

            if (cursor != null) {
                // Rows are read by position up to the count taken once above. A missing column
                // makes getColumnIndex return -1, and the read then throws, which the catch below
                // turns into a shorter list.
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    MiniAppBean appBean = new MiniAppBean();
                    String pkgName = cursor.getString(cursor.getColumnIndex("packageName"));
                    appBean.setPackageName(pkgName);
                    appBean.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                    appBean.setType(cursor.getString(cursor.getColumnIndex("type")));
                    // The local icon id is 0 for any package that has no bundled drawable.
                    appBean.setLocalIconId(getQuickAppIconId(pkgName));
                    appList.add(appBean);
                }
            }
        } catch (Exception e) {
            Log.w("MiniAppDao", "query:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appList;
    }

    /**
     * Maps a package name to a drawable shipped with this app. Only the one listed package has
     * one, and every other name gives 0.
     */
    private static int getQuickAppIconId(String pkgName) {
        int iconId = 0;

        switch (pkgName) {
            case "com.ss.android.article.quickapp":
                iconId = R.drawable.quick_app_ss;
                break;
            default:
                break;
        }

        return iconId;
    }

    public static boolean isSupportQuickGame(Context context) {
        boolean data = getBoolFromDirectService(context, "is_support_quick_game");
        Log.d("MiniAppDao", "isSupportQuickGameService:"+data);
        return data;
    }
}

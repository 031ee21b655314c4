/*
 * Reads the launcher's favorites table through its content provider, either to find which screen
 * holds one of this app's suggestion widgets or to list the app shortcuts on a screen. Shortcut
 * entries use the same "package:userId" form as DockAppManager. Package names come from
 * extractPkgName applied to the intent column. Both queries catch every exception and fall back to
 * -1 or to the list built so far.
 */
package com.meizu.assistant.ui.dock;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.UserHandleWrapper;
import com.meizu.assistant.ui.widget.AppSuggestionSmallWidgetProvider;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过读取桌面数据库获取挂件与应用的信息
 */
public class LauncherAppHelper {
    private static final String TAG = "LauncherAppHelper";
    /**
     * Column order matters: getScreenPackages reads index 0 as the intent and index 1 as cloneId.
     */
    private static final String[] PROJECTION = {
            "intent",
            "cloneId"
    };

    /**
     * 获取挂件所在的屏幕索引
     */
    public static long getScreenIndex(Context context, int tinyAppWidget, int appWidgetId) {
        ComponentName cn;
        // A value of 0 selects the regular suggestion widget provider. Any other value selects the
        // small one.
        if (0 == tinyAppWidget) {
            cn = new ComponentName(context, AppSuggestionWidgetProvider.class);
        } else {
            cn = new ComponentName(context, AppSuggestionSmallWidgetProvider.class);
        }
        Cursor c = null;
        long result = -1L;
        try {
            // The URI comes from LauncherContract's cached authority choice, so this follows
            // whichever launcher provider was resolved.
            c = context.getContentResolver().query(
                    LauncherContract.Favorites.getFavoritesUri(context.getPackageManager()),
                    new String[]{"screen"},
                    "appWidgetProvider = ? AND itemType = ? AND appWidgetId = ?",
                    new String[]{cn.flattenToString(),
                            String.valueOf(4),
                            String.valueOf(appWidgetId)},
                    null);

            // Only the first matching row is used. With no row or on failure the result stays -1.
            if (c != null && c.moveToFirst()) {
                result = c.getLong(0);
                Reporter.report(TAG, "screenIndex:"+result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 获取某个指定的screen中有哪些packages，需要在子线程中执行
     *
     * @return List<String>
     */
    @WorkerThread
    public static List<String> getScreenPackages(Context context, long screenId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        List<String> packages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // A negative id, such as the -1 that getScreenIndex returns when nothing is found, skips
        // the query and yields an empty list.
        if (screenId >= 0) {
            try {
                c = contentResolver.query(
                        LauncherContract.Favorites.getFavoritesUri(pm),
                        PROJECTION,
                        "screen = ? AND itemType = ? AND appWidgetProvider is null and container = ? and intent is not null",
                        new String[]{String.valueOf(screenId), String.valueOf(0),
                                String.valueOf(-100)},
                        null);
                String pkgName = "";
                int currUserId = UserHandleWrapper.myUserId();
                // A null cursor ends the loop at once, leaving the list empty.
                while (c != null && c.moveToNext()) {
                    pkgName = extractPkgName(c.getString(0));
                    if (!TextUtils.isEmpty(pkgName)) {
                        // cloneId 1 gets the parallel-space user id suffix. Everything else gets
                        // the current user id.
                        if (1 == c.getInt(1)) {
                            pkgName += ":" + UserHandleWrapper.parallelSpaceUserId;
                        } else {
                            pkgName += ":" + currUserId;
                        }
                        Reporter.report(TAG, "pkgName:"+pkgName);
                        packages.add(pkgName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return packages;
    }

    /**
     * 从 "intent" 列的值中提取包名
     */
    public static String extractPkgName(String intent) {
        try {
            // Takes the text after "component=" up to the first "/". For example,
            // "...;component=com.foo/.Main;end" gives "com.foo".
            String regex = "(?<=(component=))(.+?)(?=/)";
            Matcher m = Pattern.compile(regex).matcher(intent);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
            Log.d(TAG, "getPkgFromJson failed!", e);
        }
        return "";
    }
}

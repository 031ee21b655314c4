/*
 * Writes the bookmark table through the content resolver: add inserts a row and may later fill in
 * its title or image from the page, remove and deleteByUris delete by uri, deleteByIds deletes by
 * row id, and rename sets custom_name. Page fetching runs after the insert, posted to the main
 * looper, and ImageFetcher's callbacks update the row by uri. The two send methods broadcast
 * within the app's own package to collect or uncollect an in-app action.
 */
package com.meizu.assistant.service.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.tools.ImageFetcher;

import java.util.List;

/**
 * Writes the bookmark table: adds a collected page (the uri is unique, so collecting it again
 * replaces the row), removes, deletes and renames bookmarks.
 */
public final class BookmarkHelper {
    private static final String TAG = "BookmarkHelper";

    private BookmarkHelper() {
    }

    /**
     * Adds the page. When fetchTitle or fetchImage is set, the page is loaded afterwards and its
     * title or first picture is written into the row.
     */
    public static void add(final Context context, final String url, String title, String type, String imageUrl,
                           String packageName, boolean out, final boolean fetchTitle, final boolean fetchImage) {
        // An empty or null url is logged and nothing is written.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "add empty url");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uri", url);
        // Nulls become empty strings, so these columns never receive null from this method.
        values.put("name", title == null ? "" : title);
        values.put("icon1", imageUrl == null ? "" : imageUrl);
        values.put("package_name", packageName == null ? "" : packageName);
        values.put("type", type == null ? "" : type);
        values.put("time", System.currentTimeMillis());
        // The insert runs on the caller's thread and completes before any fetch is scheduled, so
        // the later updates find the row.
        context.getContentResolver().insert(DbUris.BookmarkUris.uri, values);
        // Only urls starting with http, which includes https, are fetched; other schemes keep the
        // supplied title and image.
        if ((fetchTitle || fetchImage) && url.startsWith("http")) {
            // The application context is captured so the posted work does not keep an activity
            // context alive.
            final Context appContext = context.getApplicationContext();
            // The fetch starts on the main thread after the current message finishes, not inside
            // this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fetchPage(appContext, url, fetchTitle, fetchImage);
                }
            });
        }
    }

    private static void fetchPage(final Context context, final String url, final boolean fetchTitle,
                                  final boolean fetchImage) {
        new ImageFetcher(context, url, 1, new ImageFetcher.ResultCallback() {
            @Override
            public void publishResults(List<String> images) {
                // Only the first image found is stored, and only when image fetching was asked
                // for.
                if (fetchImage && images != null && !images.isEmpty()) {
                    updateByUri(context, url, "icon1", images.get(0));
                }
            }

            @Override
            public void publishTitle(String title) {
                if (fetchTitle && !TextUtils.isEmpty(title)) {
                    // Both the page title and the h1 title write the name column, so whichever
                    // callback arrives last decides the stored name.
                    updateByUri(context, url, "name", title);
                }
            }

            @Override
            public void publishH1Title(String h1Title) {
                if (fetchTitle && !TextUtils.isEmpty(h1Title)) {
                    updateByUri(context, url, "name", h1Title);
                }
            }
        }).startFetch();
    }

    private static void updateByUri(Context context, String url, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Every row with this uri is updated; a row removed before the fetch finishes is simply
        // not found.
        context.getContentResolver().update(DbUris.BookmarkUris.uri, values, "uri=?", new String[]{url});
    }

    public static void remove(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Deletes every row whose uri matches.
        context.getContentResolver().delete(DbUris.BookmarkUris.uri, "uri=?", new String[]{url});
    }

    public static void deleteByIds(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : ids) {
            // One delete per id; an empty array deletes nothing.
            resolver.delete(DbUris.BookmarkUris.uri, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    public static void deleteByUris(Context context, List<String> urls) {
        for (String url : urls) {
            // Goes through remove, so empty entries in the list are skipped.
            remove(context, url);
        }
    }

    public static void rename(Context context, long id, String name) {
        ContentValues values = new ContentValues();
        // Writes custom_name rather than name, so later fetched titles, which update name, leave
        // the user's chosen name untouched.
        values.put("custom_name", name);
        context.getContentResolver().update(DbUris.BookmarkUris.uri, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Collects an in-app action (such as the bookmark introduction) the way the bookmark page does.
     */
    public static void sendAction(Context context, String action, String title, String packageName) {
        Intent intent = new Intent("com.meizu.assistant.action.FROM_BOOKMARK_ACTIVITY");
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_url", action);
        intent.putExtra("extra_subject", title);
        intent.putExtra("extra_packageName", packageName);
        context.sendBroadcast(intent);
    }

    /**
     * Takes an in-app action out of the bookmarks again.
     */
    public static void sendSettingAction(Context context, String action) {
        Intent intent = new Intent("com.meizu.picker.action.UNCOLLECT_URL");
        // Also limited to this app's package; only the url extra is sent.
        intent.setPackage(context.getPackageName());
        intent.putExtra("picker.extra.URL", action);
        context.sendBroadcast(intent);
    }
}

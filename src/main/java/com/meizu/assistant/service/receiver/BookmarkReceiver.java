/*
 * Receives bookmark broadcasts and forwards them to BookmarkHelper. The collect and uncollect
 * actions carry "picker.extra.*" extras, while the third action carries "extra_*" extras. A picker
 * collect must have a URL that starts with "http"; an activity add passes its URL on unchecked.
 * Whether the title counts as present decides the trailing boolean flags given to
 * BookmarkHelper.add.
 */
package com.meizu.assistant.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.service.base.BookmarkHelper;

public class BookmarkReceiver extends BroadcastReceiver {

    private static final String[] titles = {"今日头条"};

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action are ignored, and an unknown action matches no case, so it has no
        // effect.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.meizu.picker.action.COLLECT_URL":
                    addBookmarkFromIntent(context, intent);
                    break;
                case "com.meizu.picker.action.UNCOLLECT_URL":
                    removeBookmark(context, intent);
                    break;
                case "com.meizu.assistant.action.FROM_BOOKMARK_ACTIVITY":
                    // This branch passes the application context, while the other two branches
                    // pass the receiver's own context.
                    addBookmarkFromActivity(context.getApplicationContext(), intent);
                    break;
            }
        }
    }

    private void removeBookmark(Context context, Intent intent) {
        String url = intent.getStringExtra("picker.extra.URL");
        BookmarkHelper.remove(context, url);
    }

    private void addBookmarkFromIntent(Context context, Intent intent) {
        String url = intent.getStringExtra("picker.extra.URL");
        String title = intent.getStringExtra("picker.extra.TITLE");
        boolean hasExactTitle = intent.getBooleanExtra("picker.extra.HAS_EXACT_TITLE", false);
        String iconUrl = intent.getStringExtra("picker.extra.IMAGE");
        // By position this value reaches addBookmark's packName parameter and so becomes
        // BookmarkHelper.add's fourth argument; "picker.extra.IMAGE" goes fifth and
        // "picker.extra.PACKAGE_NAME" goes sixth.
        String iconUrls = intent.getStringExtra("picker.extra.TYPE");
        String pack = intent.getStringExtra("picker.extra.PACKAGE_NAME");
        Intent activityIntent = intent.getParcelableExtra("picker.activity.intent");
        addBookmark(context, url, title, hasExactTitle, iconUrl, iconUrls, pack, activityIntent, false);
    }

    private void addBookmark(Context context, String url, String title, boolean hasExactTitle, String iconUrl,
                             String packName, String pack, Intent activityIntent, boolean out) {

        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            Log.w("BookmarkReceiver", "try to add invalid url : " + url);
            return;
        }
        if (activityIntent != null) {
            try {
                // Reading any extra makes the Intent unpack its bundle; an exception thrown while
                // doing so is only logged, and the bookmark is still added.
                activityIntent.getStringExtra("aa");
            } catch (Exception e) {
                Log.w("BookmarkReceiver", "", e);
            }
        }
        // isHot needs both the exact-title flag and a non-empty title; for example hasExactTitle
        // true with title "" gives isHot false, so both trailing flags passed to add are true.
        boolean isHot = hasExactTitle && !TextUtils.isEmpty(title);
        BookmarkHelper.add(context, url, title, packName, iconUrl, pack, out, !isHot, !isHot);
    }


    private static boolean addBookmarkFromActivity(Context context, Intent intent) {
        String url = intent.getStringExtra("extra_url");
        String title = intent.getStringExtra("extra_subject");
        String iconUrls = intent.getStringExtra("extra_image");
        String packageName = intent.getStringExtra("extra_packageName");
        String pack = intent.getStringExtra("extra_type");
        // On this path a non-empty title alone makes isHot true. The eighth argument follows
        // !isHot, the last is fixed at true and out is false; onReceive ignores the return value.
        boolean isHot = !TextUtils.isEmpty(title);
        // Argument positions match addBookmark's call: "extra_type" goes fourth, the image fifth
        // and "extra_packageName" sixth.
        BookmarkHelper.add(context, url, title, pack, iconUrls, packageName, false, !isHot, true);
        return true;
    }
}

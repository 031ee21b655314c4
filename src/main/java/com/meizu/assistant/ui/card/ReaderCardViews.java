/*
 * Fills the card with the record's book name, author and chapter, then links the whole card to the
 * ebook app's launch intent when that app is installed; without the app the card has no click.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.module.BookShelfRecord;
import com.meizu.assistant.ui.util.PendingIntentUtil;

/**
 * Builds the reading progress card: the book last read, its author and chapter; a click opens the
 * ebook app.
 */
public class ReaderCardViews {
    private static final String EBOOK_PKG_NAME = "com.meizu.media.ebook";

    public static RemoteViews createCard(Context context, BookShelfRecord record) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_reader);
        views.setTextViewText(R.id.reader_book_name, record.bookName);
        views.setTextViewText(R.id.reader_author, record.author);
        // An empty author hides the view instead of leaving a blank line.
        views.setViewVisibility(R.id.reader_author, TextUtils.isEmpty(record.author) ? View.GONE : View.VISIBLE);
        // Falls back to the record's desc when there is no chapter name.
        views.setTextViewText(R.id.reader_chapter, TextUtils.isEmpty(record.chapterName) ? record.desc : record.chapterName);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(EBOOK_PKG_NAME);
        if (intent != null) {
            // The intent goes to CardCommon.staticsClickButton before it is wrapped, so whatever
            // that call puts on it is part of the PendingIntent.
            CardCommon.staticsClickButton(context, intent, "click_card_reader", "card_reader");
            views.setOnClickPendingIntent(R.id.card_root_layout, PendingIntentUtil.getActivitySafely(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }
}

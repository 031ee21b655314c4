/*
 * Reads the first bookshelf record from the e-book app's card provider and returns it as a
 * BookShelfRecord. It also reports how many rows came back.
 */
package com.meizu.assistant.ui.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.assistant.api.module.BookShelfRecord;
import com.meizu.assistant.remote.util.Reporter;

public class ReaderDao {
    public static BookShelfRecord queryBookShelfRecord(Context context) {
        Uri uri = Uri.parse("content://com.meizu.media.ebook.card/" + "bookRecord");

        // try-with-resources closes the cursor on every return path. The method returns null when
        // the cursor is null or a read throws.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            int count = cursor.getCount();
            Reporter.report("ReaderDao", "count:" + count);

            BookShelfRecord record = new BookShelfRecord();
            // Only the first row is used. When there are no rows, the caller still gets a record,
            // flagged as empty, instead of null.
            if (count > 0) {
                cursor.moveToPosition(0);
                record.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                record.bookId =  cursor.getLong(cursor.getColumnIndex("bookId"));
                record.author = cursor.getString(cursor.getColumnIndex("author"));
                record.path = cursor.getString(cursor.getColumnIndex("path"));
                record.image = cursor.getString(cursor.getColumnIndex("image"));
                record.chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
                record.desc = cursor.getString(cursor.getColumnIndex("desc"));
                // With a row present, emptiness is decided by the record's own check on the fields
                // just filled.
                record.isRecordEmpty = record.isLocalRecordEmpty();
            } else {
                record.isRecordEmpty = true;
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

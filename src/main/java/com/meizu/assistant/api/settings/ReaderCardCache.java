/*
 * Persists the most recent bookshelf record as fastjson text in the "reader_card_setting"
 * preferences file. The file is opened lazily from the context, so setContext must be called
 * before either accessor. A missing, empty or unparsable record reads back as null.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.module.BookShelfRecord;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class ReaderCardCache {

    private Context context;
    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        // Unlocked fast path; the re-check under the lock keeps concurrent first callers from both
        // opening the file.
        if (preferences != null)
            return preferences;
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("reader_card_setting", Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    public BookShelfRecord getLastRecord() {

        // The "" default makes a missing key behave the same as an empty stored string.
        String value = getPreferences().getString("last_record", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                return JSON.parseObject(value, BookShelfRecord.class);
            } catch (Exception e) {
                // A parse failure is logged and falls through to the null return.
                Log.w("reader_card_setting", "", e);
            }
        }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLastRecord(BookShelfRecord bookShelfRecord) {
        try {
            // Serialization or write errors are only logged, so the previous record is kept.
            String value = JSON.toJSONString(bookShelfRecord);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("last_record", value));
        } catch (Exception e) {
            Log.w("reader_card_setting", "", e);
        }
    }
}

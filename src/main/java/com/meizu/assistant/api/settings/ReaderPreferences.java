/*
 * Keeps reader display settings (theme, text size scale and a read-mode flag) in the application's
 * default shared preferences rather than in a dedicated file. No handle is cached: each call
 * fetches the default preferences from the context again. That means setContext must be called
 * before any of them.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meizu.assistant.tools.SharedPreferencesUtil;

public class ReaderPreferences {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void saveReadingStyle(int readerTheme, int textSizeScale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Both values go into one editor so a single applyOrCommit writes them together.
        editor.putInt("reader_theme", readerTheme);
        editor.putInt("reader_text_size_scale", textSizeScale);
        SharedPreferencesUtil.applyOrCommit(editor);
    }

    public int getReaderTheme() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no theme has been saved.
        return preferences.getInt("reader_theme", 0);
    }

    public int getTextSizeScale() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 2 rather than 0 when no scale has been saved.
        return preferences.getInt("reader_text_size_scale", 2);
    }

    @SuppressLint("CommitPrefEdits")
    public void setReadMode(boolean isNightMode) {
        SharedPreferencesUtil.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("read_mode", isNightMode));
    }

    public boolean isReadMode() {
        // Returns false until setReadMode has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("read_mode", false);
    }
}

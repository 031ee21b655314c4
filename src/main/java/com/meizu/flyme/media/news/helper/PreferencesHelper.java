/*
 * Wraps SharedPreferences editors so that writes which would not change stored data are skipped.
 * No platform editor is created until something actually changes. Each put compares against the
 * stored value and lazily creates one pending editor. commit or apply then detaches that editor
 * and resets the wrapper, so the same wrapper can collect a new batch. apply commits on an
 * AsyncTask instead of using the platform apply. Each wrapper's id, taken from a shared counter,
 * only tags debug logs.
 */
package com.meizu.flyme.media.news.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meizu.flyme.media.news.lite.NewsFullManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreferencesHelper {

    @SuppressWarnings("FieldCanBeLocal")
    private static final AtomicInteger editorIdCounter = new AtomicInteger(0);

    /**
     * 包装一个 {@link SharedPreferences.Editor}，可以智能地提交数据
     */
    public static SharedPreferences.Editor wrapEditor(@NonNull SharedPreferences preferences) {
        return new EditorWrapper(preferences, editorIdCounter.getAndIncrement());
    }

    /**
     * 获取 {@link SharedPreferences.Editor}
     */
    public static SharedPreferences.Editor editor(String name) {
        return wrapEditor(getPreferences(name));
    }

    public static SharedPreferences getPreferences(String name) {
        return getPreferences(NewsFullManager.getInstance().getContext(), name);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getPreferences(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    @SuppressWarnings("checkstyle:HiddenField")
    private static final class EditorWrapper implements SharedPreferences.Editor {
        private SharedPreferences.Editor pendingEditor;
        /** Set when the pending editor holds a clear or remove, so later puts are always queued. */
        private boolean removing;
        @NonNull
        private final SharedPreferences preferences;
        private final int editorId;

        private EditorWrapper(@NonNull SharedPreferences preferences, int editorId) {
            this.preferences = preferences;
            this.editorId = editorId;
        }

        /**
         * Creates the platform editor on first use and resets removing, since a fresh editor holds
         * no clear or remove yet.
         */
        private SharedPreferences.Editor getEditor() {
            if (pendingEditor == null) {
                pendingEditor = preferences.edit();
                removing = false;
            }
            return pendingEditor;
        }

        private boolean stored(String key) {
            // Example: after remove("k"), putting the old value of "k" must still be queued, or
            // the commit would delete it. Returning false here forces that put.
            return !removing && preferences.contains(key);
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            NewsLog.logDebug("NewsPreferencesHelper", "putString: id=%d key=%s", editorId, key);
            // Example: if the key is stored as "a" and value is "a", no editor is created. If
            // value is "b", or the key is absent, the put is queued.
            if (!stored(key) || !TextUtils.equals(preferences.getString(key, null), value)) {
                getEditor().putString(key, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            NewsLog.logDebug("NewsPreferencesHelper", "putStringSet: id=%d key=%s", editorId, key);
            // Sets are always written without comparison. The copy keeps later changes to the
            // caller's set out of the pending edit.
            getEditor().putStringSet(key, new HashSet<String>(values));
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            NewsLog.logDebug("NewsPreferencesHelper", "putInt: id=%d key=%s value=%d", editorId, key, value);
            // The default of 0 matters only for present keys. stored(key) first confirms the key
            // exists, so a missing key with value 0 is still written.
            if (!stored(key) || value != preferences.getInt(key, 0)) {
                getEditor().putInt(key, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            NewsLog.logDebug("NewsPreferencesHelper", "putLong: id=%d key=%s value=%s", editorId, key, value);
            if (!stored(key) || value != preferences.getLong(key, 0)) {
                getEditor().putLong(key, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            NewsLog.logDebug("NewsPreferencesHelper", "putFloat: id=%d key=%s value=%f", editorId, key, value);
            // The != test on floats means a stored NaN never equals the new value, so it is always
            // rewritten.
            if (!stored(key) || value != preferences.getFloat(key, 0f)) {
                getEditor().putFloat(key, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            NewsLog.logDebug("NewsPreferencesHelper", "putBoolean: id=%d key=%s value=%b", editorId, key, value);
            if (!stored(key) || value != preferences.getBoolean(key, false)) {
                getEditor().putBoolean(key, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            NewsLog.logDebug("NewsPreferencesHelper", "remove: id=%d key=%s", editorId, key);
            // Removing an absent key does nothing and leaves removing unset, so later puts keep
            // their skip checks.
            if (preferences.contains(key)) {
                getEditor().remove(key);
                removing = true;
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            NewsLog.logDebug("NewsPreferencesHelper", "clear: id=%d", editorId);
            // clear always creates an editor, even for an empty file, and sets removing so every
            // later put in this batch is queued.
            getEditor().clear();
            removing = true;
            return this;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean commit() {
            // The pending editor is detached before committing, so the wrapper starts a fresh
            // batch even if this commit fails.
            SharedPreferences.Editor editor = pendingEditor;
            pendingEditor = null;
            NewsLog.logDebug("NewsPreferencesHelper", "commit: id=%d ok=%b", editorId, editor != null);
            if (editor == null) {
                // no pending edits
                return true;
            }

            try {
                // Returns the platform result. An exception from commit is logged and reported as
                // false.
                return editor.commit();
            } catch (Exception e) {
                NewsLog.logError("NewsPreferencesHelper", "commit: error=%s", e);
            }
            return false;
        }

        @Override
        public void apply() {
            SharedPreferences.Editor editor = pendingEditor;
            pendingEditor = null;
            NewsLog.logDebug("NewsPreferencesHelper", "apply: id=" + editorId + " ok=" + (editor != null));
            if (editor == null) {
                // no pending edits
                return;
            }

            // apply returns before the write happens, and the commit result from the background
            // task is ignored.
            new CommitTask().execute(editor);
        }
    }

    private static final class CommitTask extends AsyncTask<SharedPreferences.Editor, Void, Void> {
        @Override
        protected Void doInBackground(SharedPreferences.Editor... editors) {
            for (SharedPreferences.Editor editor : editors) {
                editor.commit();
            }
            return null;
        }
    }

    public static Map<String, String> toStringMap(SharedPreferences preferences) {
        // Converts every entry with toString, so a string set becomes its toString text and null
        // values stay null. A null or empty map yields an empty HashMap.
        Map<String, ?> statMap = preferences.getAll();
        if (statMap == null || statMap.isEmpty()) {
            return new HashMap<>(0);
        }

        Map<String, String> stringMap = new HashMap<>(statMap.size());
        for (Map.Entry<String, ?> entry : statMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            stringMap.put(key, value == null ? null : value.toString());
        }
        return stringMap;
    }
}

/*
 * Persists schedule-card widget state in the private preferences file "schedule_card_setting": the
 * selected widget name, a widget id for each widget name, and a configured flag for each id. The
 * file is opened lazily on first access, so setContext must be called before any other method, or
 * getPreferences dereferences a null context. The selected widget name is also held in memory.
 * clearWidgetIds keeps that in-memory copy, while removeByKeyword drops it so the next read comes
 * from the file.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.Map;

public class ScheduleCardSetting {

    private Context context;
    private SharedPreferences preferences;
    private String selectedWidget;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("schedule_card_setting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public String getSelectedWidget() {
        // An empty cached value is not trusted, so while nothing is stored every call goes back to
        // the file and returns "".
        if (!TextUtils.isEmpty(selectedWidget)) {
            return selectedWidget;
        }
        selectedWidget = getPreferences().getString("selected_widget", "");
        return selectedWidget;
    }

    @SuppressLint("CommitPrefEdits")
    public void setSelectedWidget(String widget) {
        // Compares against the in-memory copy only; while that is still null, a widget equal to
        // the stored one is written again.
        if (TextUtils.equals(selectedWidget, widget)) {
            return;
        }
        selectedWidget = widget;
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("selected_widget", widget));
    }

    public int getWidgetId(String widget) {
        // Returns -1 when no id was saved for this widget name; a null name gives the key
        // "widget_id_null".
        return getPreferences().getInt("widget_id_" + widget, -1);
    }

    @SuppressLint("CommitPrefEdits")
    public void setWidgetId(int id, String widget) {
        // Null or empty names are ignored, so no bare "widget_id_" key is ever written.
        if (TextUtils.isEmpty(widget)) {
            return;
        }
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putInt("widget_id_" + widget, id));
    }

    @SuppressLint("CommitPrefEdits")
    public void clearWidgetIds() {
        // Removes every key except selected_widget, so the widget_configure_ flags go too, not
        // only the widget_id_ entries.
        Map<String, ?> all = getPreferences().getAll();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (all != null) {
            for (String key : all.keySet()) {
                if (key == null
                        || "selected_widget".equals(key)) {
                    continue;
                }
                editor.remove(key);
            }
        }
        SharedPreferencesUtil.applyOrCommit(editor);
    }

    @SuppressLint("CommitPrefEdits")
    public void setWidgetConfigured(int id, boolean configured) {

        // -1 is the "no id" value returned by getWidgetId, so it never gets a configured flag.
        if (id == -1){
            return;
        }

        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putBoolean("widget_configure_" + id, configured));
    }

    public boolean isWidgetConfigured(int id) {
        return getPreferences().getBoolean("widget_configure_" + id, false);
    }


    @SuppressLint("CommitPrefEdits")
    public void removeByKeyword(String key) {
        // A key is removed when its name contains the keyword, when its String value contains it,
        // or when it is any widget_configure_ flag. Example with keyword "week": "widget_id_week"
        // is removed, and so is "selected_widget" if its value is "week", while "widget_id_month"
        // stays.
        Map<String, ?> all = getPreferences().getAll();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (all != null) {
            for (String item : all.keySet()) {
                if (item == null) {
                    continue;
                }
                if (item.contains(key)
                        || (all.get(item) != null && all.get(item) instanceof String && ((String)all.get(item)).contains(key))
                        ||item.contains("widget_configure_")) {
                    Log.i("schedule_card_setting", "KEY:" + item);
                    editor.remove(item);
                }
            }
        }
        SharedPreferencesUtil.applyOrCommit(editor);
        // Drops the cached name so the next getSelectedWidget rereads the file, which may no
        // longer hold selected_widget.
        selectedWidget = null;
    }
}

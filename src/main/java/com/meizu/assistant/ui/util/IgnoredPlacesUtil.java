/*
 * Keeps two sets of ignored place strings in the default shared preferences: a permanent set under
 * one key and a daily set whose key ends with today's date from DateUtil.formatSlashDate.
 * isPlaceIgnored checks both, so a place counts as ignored if it was added permanently or earlier
 * the same day. Adding a place copies the stored set, adds the place and writes the copy back. A
 * place that is already present causes no write.
 */
package com.meizu.assistant.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 各种被忽略的地点。
 */

public class IgnoredPlacesUtil {

    private static final String KEY_IGNORED_PLACES = "key_ignored_places";

    // 如果ignoredPlaces为null，则返回false
    public static boolean isIgnoredPlace(Context ctx, String place) {
        Set<String> ignoredPlaces = getPreferences(ctx).getStringSet(KEY_IGNORED_PLACES, null);
        if (ignoredPlaces != null) {
            return ignoredPlaces.contains(place);
        } else {
            return false;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void addIgnoredPlace(Context ctx, String place) {
        Set<String> ignoredPlaces = getPreferences(ctx).getStringSet(KEY_IGNORED_PLACES, null);

        // Returning early for a place already in the set skips a needless preference write.
        if (ignoredPlaces != null && ignoredPlaces.contains(place)) {
            return;
        }

        Set<String> newSet;
        if (ignoredPlaces == null) {
            newSet = new HashSet<String>();
        } else {
            // The set handed out by getStringSet must not be modified in place, so the place is
            // added to a copy that replaces the stored set.
            newSet = new HashSet<String>(ignoredPlaces);
        }
        newSet.add(place);
        SharedPreferencesUtil.applyOrCommit(getPreferences(ctx).edit().putStringSet(KEY_IGNORED_PLACES, newSet));

    }

    private static SharedPreferences getPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static final String KEY_IGNORED_PLACES_TODAY_PREFIX = "key_ignored_places_today_";

    // 今天被忽略的地点，按当天日期分别存储
    public static boolean isIgnoredPlaceToday(Context ctx, String place) {
        // The key changes with the date, so places added yesterday are not found today; each day's
        // set stays under its own key.
        String today = DateUtil.formatSlashDate(System.currentTimeMillis());
        Set<String> ignoredPlaces = getPreferences(ctx).getStringSet(KEY_IGNORED_PLACES_TODAY_PREFIX + today, null);
        if (ignoredPlaces != null) {
            return ignoredPlaces.contains(place);
        } else {
            return false;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void addIgnoredPlaceToday(Context ctx, String place) {
        String today = DateUtil.formatSlashDate(System.currentTimeMillis());
        Set<String> ignoredPlaces = getPreferences(ctx).getStringSet(KEY_IGNORED_PLACES_TODAY_PREFIX + today, null);

        if (ignoredPlaces != null && ignoredPlaces.contains(place)) {
            return;
        }

        Set<String> newSet;
        if (ignoredPlaces == null) {
            newSet = new HashSet<String>();
        } else {
            newSet = new HashSet<String>(ignoredPlaces);
        }
        newSet.add(place);
        // Uses the same today value as the read above, so a call that crosses midnight still
        // writes to the key it read.
        SharedPreferencesUtil.applyOrCommit(getPreferences(ctx).edit().putStringSet(KEY_IGNORED_PLACES_TODAY_PREFIX + today, newSet));
    }

    public static boolean isPlaceIgnored(Context ctx, String place) {
        return isIgnoredPlace(ctx, place) || isIgnoredPlaceToday(ctx, place);
    }
}

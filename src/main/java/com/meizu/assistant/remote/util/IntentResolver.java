/*
 * Counts the activities the package manager resolves for an intent, with no query flags, giving 0
 * for a null intent.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.content.Intent;

/**
 * Counts the activities that would answer an intent.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    public static int queryActivityCount(Context context, Intent intent) {
        if (intent == null) {
            return 0;
        }
        return context.getPackageManager().queryIntentActivities(intent, 0).size();
    }
}

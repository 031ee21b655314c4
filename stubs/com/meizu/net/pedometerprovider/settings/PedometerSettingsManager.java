/*
 * Stand-in for the step-counter library's settings store. Not that library: it reads the user's
 * weight from the provider at content://com.meizu.net.pedometerprovider/settings (column
 * "weight"); without a provider or a row there are no settings.
 */
package com.meizu.net.pedometerprovider.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.net.pedometerprovider.settings.model.PedometerSettings;
import com.meizu.net.pedometerprovider.util.PedometerSupport;

public class PedometerSettingsManager {
    private final Context context;

    public static class Config {
        private final String value;

        Config(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private PedometerSettingsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PedometerSettingsManager getInstance(Context context) {
        return new PedometerSettingsManager(context);
    }

    public PedometerSettings getSettings() {
        Uri uri = Uri.parse("content://" + PedometerSupport.AUTHORITY + "/settings");
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"weight"}, null, null, null)) {
            return c != null && c.moveToFirst() ? new PedometerSettings(c.getFloat(0)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The settings as the step counter takes them ("weight=N"), empty without settings. */
    public Config getConfig() {
        PedometerSettings settings = getSettings();
        return new Config(settings == null ? "" : "weight=" + settings.getWeight());
    }
}

/*
 * Stand-in for the step-counter library's client. Not that library: the step count is read from
 * the provider at content://com.meizu.net.pedometerprovider/steps (column "steps"); without one it
 * is 0. Settings handed in are kept for the count's owner.
 */
package com.meizu.net.pedometerprovider.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.net.pedometerprovider.settings.SettingsTarget;
import com.meizu.net.pedometerprovider.util.PedometerSupport;

public class SettingsSink implements SettingsTarget {
    private final Context context;
    private String settings;

    private SettingsSink(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SettingsSink getInstance(Context context) {
        return new SettingsSink(context);
    }

    @Override
    public void setValue(String value) {
        settings = value;
    }

    public int getStepCount() {
        Uri uri = Uri.parse("content://" + PedometerSupport.AUTHORITY + "/steps");
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"steps"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

/*
 * Decides whether the permission consent dialog still has to be shown, shows it, and records
 * acceptance. Acceptance writes "show_cta_dialog" = false to the default shared preferences and
 * notifies every registered callback once. The static ctaDialogEnabled flag caches that
 * preference: once it is false, needShowCtaDialog returns false without reading preferences again.
 * Callbacks registered through addListener are run by acceptCta and then cleared, so a caller that
 * wants a later acceptance must register again. Denying the dialog finishes the activity and
 * leaves the preference unchanged.
 */
package com.meizu.assistant.service.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meizu.assistant.tools.SharedPreferencesUtil;

import flyme.support.v7.app.PermissionDialogBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtaUtil {

    /**
     * Starts true so the first check reads preferences; once false, it stays false for the life of
     * the process.
     */
    private static boolean ctaDialogEnabled = true;

    private static String TAG = "CtaUtil";

    private static List<CtaCallback> listeners = new CopyOnWriteArrayList<CtaCallback>();

    public static boolean needShowCtaDialog(Context context) {
        // Preferences are read only while the cache is still true, so a value changed elsewhere
        // after a false result is not seen in this process.
        if (ctaDialogEnabled) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            ctaDialogEnabled = sharedPreferences.getBoolean("show_cta_dialog", true);
            Log.i(TAG, "needShowCtaDialog:" + ctaDialogEnabled);
        }
        return ctaDialogEnabled;
    }

    public static void showCtaDialog(String title, String desc, final Activity activity) {

        if (activity == null)
            return;

        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECORD_AUDIO};
        PermissionDialogBuilder builder = new PermissionDialogBuilder(activity);
        builder.setPermissions(title, permissions);
        builder.setMessage(desc);
        builder.setOnPermissionClickListener(new PermissionDialogBuilder.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean perMissionAll, boolean isBelongToPermission) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only isBelongToPermission chooses the outcome; perMissionAll is not used.
                if (isBelongToPermission) {
                    Log.w(TAG, "onPerMissionClick");
                    acceptCta(activity);
                } else {
                    Log.w(TAG, "onDenyClick");
                    activity.finish();
                }
            }
        });

        // Checked just before showing, so nothing is shown on an activity that is already
        // finishing or destroyed.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        builder.create().show();
    }

    private static void disableCtaDialog(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_cta_dialog", false);
        SharedPreferencesUtil.applyOrCommit(editor);
        // The cache is set right away, so needShowCtaDialog returns false before the preference
        // write has finished.
        ctaDialogEnabled = false;
    }

    public static void addListener(CtaCallback listener) {
        // Duplicates and null are ignored; the copy-on-write list allows add and remove while
        // acceptCta is iterating.
        if (listener != null  && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CtaCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Iteration works on a snapshot, so a listener added during a callback is not called and is
     * then dropped by clear().
     */
    public static void acceptCta(Context context) {
        disableCtaDialog(context);
        for (CtaCallback listener : listeners) {
            listener.onCtaAccepted();
        }
        listeners.clear();
    }

    public interface CtaCallback {
        void onCtaAccepted();
    }

}

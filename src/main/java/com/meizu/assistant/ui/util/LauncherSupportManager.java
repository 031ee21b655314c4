/*
 * Keeps a process-wide flag saying whether home-screen cards can be shown, derived from metadata
 * in both the Flyme launcher and the assistant package. The singleton computes the flag when it is
 * created, then registers a receiver for launcher package replacement on the single worker
 * scheduler. Each replacement re-reads the metadata on that same worker and then sends a local
 * version-change broadcast. isSupported and the static supported field both expose the last
 * computed result.
 */
package com.meizu.assistant.ui.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.tools.WorkerScheduler;

import rx.Observable;
import rx.functions.Action1;

public class LauncherSupportManager {
    /**
     * Holds the Context from the first getInstance call for the life of the process; contexts
     * passed in later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static LauncherSupportManager instance;
    private Context context;
    private LauncherReceiver launcherReceiver;
    public static boolean enabled;
    private boolean cardSupported;
    public static boolean supported;
    public static boolean fakeLauncherAlive;

    public synchronized static LauncherSupportManager getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherSupportManager(context);
        }
        return instance;
    }

    private LauncherSupportManager(Context context) {
        this.context = context;
        checkLauncherSupport();
        registerLauncherReceiver();

    }

    private void registerLauncherReceiver() {
        // Registration runs on the worker, so the receiver may not be registered yet when the
        // constructor returns. The null check keeps it to a single registration.
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (launcherReceiver == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    filter.addDataScheme("package");
                    // Flag 0 is PatternMatcher.PATTERN_LITERAL, so only the exact launcher package
                    // name matches.
                    filter.addDataSchemeSpecificPart("com.meizu.flyme.launcher", 0);
                    launcherReceiver = new LauncherReceiver();
                    context.registerReceiver(launcherReceiver, filter);
                }
            }
        });
    }

    private void onLauncherChanged() {
        // The check runs before the broadcast so that listeners read the updated flag.
        checkLauncherSupport();
        sendVersionChangeBroadcast();
    }

    private void sendVersionChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.meizu.assistant.action.ACTION_FLYME_LAUNCHER_VERSION_CHANGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public boolean isSupported() {
        return cardSupported;
    }

    /**
     * Any failure, such as a missing package or an absent metadata bundle, leaves both flags
     * false, so cards count as unsupported. The return value is the launcher flag alone.
     */
    private boolean checkLauncherSupport() {
        boolean isSupport = false;
        boolean isCardOpen = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.meizu.flyme.launcher", PackageManager.GET_META_DATA);
            isSupport = info.metaData.getBoolean("isSupportCardHome");
            ApplicationInfo assistantInfo = pm.getApplicationInfo("com.meizu.assistant", PackageManager.GET_META_DATA);
            isCardOpen = assistantInfo.metaData.getBoolean("flyme.assistant.openHomeCard");
        } catch (Exception e) {
            Log.w("LauncherSupportManager", "e:" + e.getMessage());
        }
        Log.d("LauncherSupportManager", "isSupport:" + isSupport);
        cardSupported = isSupport && isCardOpen;
        supported = cardSupported;
        return isSupport;
    }

    private class LauncherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Work moves to the same single worker used for registration, so rechecks run one at a
            // time.
            Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    onLauncherChanged();
                }
            });
        }
    }
}

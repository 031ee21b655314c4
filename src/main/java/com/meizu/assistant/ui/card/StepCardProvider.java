/*
 * Shows the pedometer's step count, distance and calories on a card: refreshCard builds the
 * RemoteViews on the io worker, then adds, updates or removes the card on the cards worker.
 * refreshCard runs at creation, on each onStart except the first one after onCreate, when the
 * pedometer package is added, removed or has its data cleared, and when the pedometer content
 * provider reports a change. The package receiver and content observer are registered only after a
 * render is delivered, and onDestroy unregisters both. mNeedReload tells the next render to apply
 * the pedometer settings to the SettingsSink again before reading.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.StepBean;
import com.meizu.assistant.ui.util.PedometerHelper;
import com.meizu.net.pedometerprovider.client.SettingsSink;
import com.meizu.net.pedometerprovider.client.model.PedometerSettings;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shows the pedometer step count as a card. Without a step sensor, onStart and onRefresh
 * return at once.
 */
public class StepCardProvider extends CardProvider {
    private static final Uri BASE_URI = Uri.parse("content://com.meizu.net.pedometer/");
    private static final Uri STEP_COUNT_URI = Uri.parse(BASE_URI.toString() + "stepcount");
    private static final Uri USER_INFO_URI = Uri.parse(BASE_URI.toString() + "userinfo");
    private static final Uri SETTING_INFO_URI = Uri.parse(BASE_URI.toString() + "settinginfo");
    /**
     * Created lazily inside the worker map of refreshCard, so the first SettingsSink lookup
     * happens off the calling thread.
     */
    private SettingsSink mPedometer;
    /**
     * Id returned by addCard; zero or less means no card is shown, so the next render adds one
     * instead of updating.
     */
    private int mViewId;
    private PackageChangeReceiver mPackageReceiver = null;
    private StepObserver mContentObserver = null;
    private boolean mSupported;
    /**
     * Starts true so the first render applies the settings; StepObserver sets it again for changes
     * other than the step count.
     */
    private boolean mNeedReload = true;
    /**
     * onCreate already calls refreshCard, so this flag makes the first onStart skip a second,
     * identical refresh.
     */
    private boolean mSkipNextRefresh;

    @Override
    public void onCreate(Context context) {
        mSupported = PedometerHelper.isPedometerSupported(getContext());
        mSkipNextRefresh = true;
        if (!mSupported) {
            Log.d("StepCardProvider", "not support stepSensor");
        }
        // Runs whatever mSupported is; only the onStart path checks support.
        refreshCard();
    }

    @Override
    public void onDestroy() {
        unregisterPackageReceiver();
        unregisterObserver();
    }

    @Override
    protected void onStart() {
        if (!mSupported)
            return;
        if (mSkipNextRefresh) {
            mSkipNextRefresh = false;
        } else {
            refreshCard();
        }
    }

    @Override
    protected void onRefresh() {
        if (!mSupported)
            return;
    }

    private void refreshCard() {
        // Without the pedometer app the card is removed and this path registers neither the
        // receiver nor the observer.
        if (!PedometerHelper.isPedometerInstalled(getContext())) {
            removeViews();
            return;
        }
        Observable.just(this).map(new Func1<StepCardProvider, RemoteViews>() {
            @Override
            public RemoteViews call(StepCardProvider provider) {
                long time = SystemClock.uptimeMillis();
                if (mPedometer == null) {
                    mPedometer = SettingsSink.getInstance(getContext());
                }
                // Cleared once applied, so settings are pushed again only after a non-step-count
                // change is observed.
                if (mNeedReload) {
                    PedometerHelper.applyPedometerSettings(mPedometer, getContext());
                    mNeedReload = false;
                }
                // A null result leaves data null, which selects the default views with a count of
                // 0 below.
                PedometerSettings ps = PedometerHelper.getPedometerSettings(getContext());
                StepBean data = null;
                if (null != ps) {
                    int steps = mPedometer.getStepCount();
                    // A zero count triggers another settings push, but this render still shows 0
                    // steps.
                    if (steps == 0) {
                        PedometerHelper.applyPedometerSettings(mPedometer, getContext());
                    }
                    // distance from a fixed factor per step, calories from distance and the user's weight
                    float dis = 0.68F * steps;
                    // For 10000 steps, dis = 0.68 * 10000 = 6800, and with a weight of 60, cal =
                    // 6800 * 0.001 * 60 = 408.
                    float cal = dis * 0.001F * ps.getWeight();
                    data = new StepBean(steps, dis, cal);
                }

                RemoteViews remoteViews = data != null ?
                        StepCardViews.createStepViews(getContext(), data) : StepCardViews.createDefaultViews(getContext(), 0);
                AssistantLog.debug("StepCardProvider", "updateStepCount time = " + (SystemClock.uptimeMillis() - time));
                return remoteViews;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateViews(remoteViews);
                // The render is asynchronous, so onDestroy may already have run; skipping
                // registration then keeps the receiver and observer from outliving the provider.
                if (!isDestroyed()) {
                    registerPackageReceiver();
                    registerObserver();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged; the card keeps whatever views it last had.
                Log.w("StepCardProvider", "error:" + throwable.getMessage());
            }
        });
    }

    /**
     * Synchronized with removeViews so mViewId is read and replaced as one step.
     */
    private synchronized void updateViews(RemoteViews rv) {
        if (mViewId <= 0) {
            mViewId = addCard(rv, 0L, 0L);
        } else {
            updateCard(mViewId, rv);
        }
    }

    private synchronized void removeViews() {
        if (mViewId > 0) {
            removeCard(mViewId);
            // Resetting to 0 makes the next updateViews add a new card.
            mViewId = 0;
        }
    }

    private void registerPackageReceiver() {
        if (mPackageReceiver == null) {
            mPackageReceiver = new PackageChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            intentFilter.addDataScheme("package");
            // The literal pattern limits the filter to the pedometer package, so changes to other
            // apps are not delivered.
            intentFilter.addDataSchemeSpecificPart("com.meizu.net.pedometer", 0);
            getContext().registerReceiver(mPackageReceiver, intentFilter);
        }
    }

    private void unregisterPackageReceiver() {
        if (mPackageReceiver != null) {
            getContext().unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
        }
    }

    /**
     * For package broadcasts the scheme-specific part of the data URI is the package name; returns
     * null when the intent has no data.
     */
    private String getChangedPackage(Intent intent) {
        String result = null;
        Uri data = intent.getData();
        if (data != null) {
            result = data.getSchemeSpecificPart();
        }
        return result;
    }

    private void registerObserver() {
        if (mContentObserver == null) {
            // Callbacks arrive on the main looper, so refreshCard starts there and hands its work
            // to the io worker.
            mContentObserver = new StepObserver(new Handler(Looper.getMainLooper()));
            final ContentResolver cr = getContext().getContentResolver();
            // Descendants are observed too, so child URIs under each path also fire onChange.
            cr.registerContentObserver(USER_INFO_URI, true, mContentObserver);
            cr.registerContentObserver(SETTING_INFO_URI, true, mContentObserver);
            cr.registerContentObserver(STEP_COUNT_URI, true, mContentObserver);
        }
    }

    private void unregisterObserver() {
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            final String packName = getChangedPackage(intent);
            if (TextUtils.isEmpty(packName)) {
                return;
            }

            // Repeats the filter's action list, so any intent that gets past the package check
            // refreshes the card.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                refreshCard();
            }
        }
    }

    private class StepObserver extends ContentObserver {
        StepObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // anything but a step count change requires the settings to be applied again
            if (!STEP_COUNT_URI.toString().contains(uri.toString())) {
                mNeedReload = true;
            }
            refreshCard();
        }
    }

}

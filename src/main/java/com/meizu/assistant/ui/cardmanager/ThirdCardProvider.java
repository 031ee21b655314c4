/*
 * Base for card providers whose card content comes from another app. It tells that app, by
 * broadcasts aimed at its package, when the card is enabled, disabled, visible or paused, and
 * receives RemoteViews back through ThirdCardReceiver, which routes them to the live provider
 * whose config key matches the intent data. Every live instance sits in a static list that this
 * routing searches. Broadcasts, component toggling and receiver registration are queued on
 * WorkerScheduler.single, card changes are applied on WorkerScheduler.cards, and the resumed state
 * is saved per class in default SharedPreferences. setConfig must be called before onCreate,
 * because nearly every path reads config.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.AuthorizationUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class ThirdCardProvider extends CardProvider {
    private static final String TAG = "ThirdCardProvider";

    private static final String CARD_REGISTER_RESUME_STATE = "card_register_resume_state";

    /**
     * 10 × 60 × 1000 = 600000 ms; after the first show, a visible broadcast is sent again only
     * once more than this has passed since the last one.
     */
    private static final long VISIBLE_DURATION = 10 * 60 * 1000L;

    /**
     * Providers that have been created and not yet destroyed; findByPackage searches it to route
     * incoming updates.
     */
    private static final List<ThirdCardProvider> providers = new ArrayList<ThirdCardProvider>();

    /**
     * True until the first onShow; while it is true, shouldRefresh returns wasEnabled instead of
     * applying the timing rule.
     */
    private boolean starting = true;
    private boolean visibleSent = false;
    private long lastResumeTime = System.currentTimeMillis();
    private boolean wasEnabled = false;
    private boolean forceRefresh;
    private CardProviderConfig.CardSettings config;
    private PackageChangeReceiver packageReceiver;
    /**
     * Id returned by addCard for the card now on screen; 0 or less means no card is shown.
     */
    private int shownCardId;
    private SharedPreferences preferences;

    protected abstract Class<? extends ThirdCardReceiver> getReceiverClass();

    protected abstract PendingIntent getGuideIntent();

    protected abstract boolean isCardSupported();

    /**
     * Puts the installed app's label for config.packageName into the open_app string resource.
     */
    protected String getOpenAppText() {
        return getResources2().getString(
                R.string.open_app,
                AppUtil.getAppName(getContext(), config.packageName)
        );
    }

    /**
     * Returns null when the package has no launch activity. FLAG_UPDATE_CURRENT replaces the
     * extras of a matching existing PendingIntent.
     */
    protected PendingIntent createLaunchIntent() {
        Intent i = getContext().getPackageManager().getLaunchIntentForPackage(config.packageName);
        if (i == null) {
            return null;
        }
        i.putExtra("disable_splash_ad", true);
        return PendingIntentUtil.getActivitySafely(getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    final void setConfig(CardProviderConfig.CardSettings config) {
        this.config = config;
    }

    /**
     * Matches on config.key, not packageName, and returns the first match or null; providers with
     * no config yet are skipped.
     */
    private static ThirdCardProvider findByPackage(String key) {
        for (ThirdCardProvider instance : providers) {
            if (instance.config != null && instance.config.key.equals(key)) {
                return instance;
            }
        }

        return null;
    }

    @CallSuper
    @Override
    protected void onCreate(Context context) {
        starting = true;
        providers.add(this);

        // If this class was saved as resumed, re-enter that state through super.onResume,
        // bypassing this class's onResume so the stored set is not written again.
        Set<String> state = loadResumeState();
        boolean needResumed = state != null && state.contains(getClass().getName());

        if (needResumed) {
            super.onResume();
        }

        // The component is enabled before the enabled broadcast is queued; both tasks go to
        // WorkerScheduler.single in this order.
        setComponentEnabled(true);
        showGuideTip(true);
        broadcastCardEnabled(true);
        registerPackageReceiver();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Leaving the list first means no incoming update can reach this provider after it is
        // destroyed.
        providers.remove(this);

        setComponentEnabled(false);
        broadcastCardEnabled(false);
        unregisterPackageReceiver();
    }

    @Override
    protected boolean isConfigChangeRelevant(Configuration config, Configuration newConfig, int changes) {
        if ((changes & (ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_ORIENTATION)) != 0) {
            Log.d(TAG, "screen size or orientation change");
            return true;
        } else if ((changes & (ActivityInfo.CONFIG_FONT_SCALE | ActivityInfo.CONFIG_DENSITY)) != 0) {
            return false;
        } else {
            updateCard(null, false, true);
            broadcastCardEnabled(true);
            return true;
        }
    }

    /**
     * remove overrides views. Without remove, the first non-null views adds a card and later ones
     * update it, partially or fully. Example: shownCardId 0, views set, partial true → addCard,
     * because partial counts only once a card exists.
     */
    private void updateCard(RemoteViews views, boolean partial, boolean remove) {
        if (remove || views != null) {
            if (remove) {
                if (shownCardId > 0) {
                    removeCard(shownCardId);
                    shownCardId = 0;
                }
            } else if (shownCardId <= 0) {
                shownCardId = addCard(views, 0L, 0L, 2);
            } else if (partial) {
                updateCardPartial(shownCardId, views);
            } else {
                updateCard(shownCardId, views);
            }
        } else {
            Log.e(TAG, "Try to update a null RemoteViews to card");
        }
    }

    @Override
    protected void onRefresh() {
        broadcastCardVisible(false);
    }

    private void registerPackageReceiver() {
        // The work runs later on WorkerScheduler.single, so packageReceiver is still null when
        // this method returns.
        Observable.just(this)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<ThirdCardProvider>() {
                    @Override
                    public void call(ThirdCardProvider m) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
                        filter.addDataScheme("package");
                        // Only events for this provider's own package match the filter;
                        // handlePackageChange checks the package again.
                        filter.addDataSchemeSpecificPart(config.packageName, 0);
                        packageReceiver = new PackageChangeReceiver();
                        getContext().registerReceiver(packageReceiver, filter);
                    }
                });
    }

    private void unregisterPackageReceiver() {
        Observable.just(this)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<ThirdCardProvider>() {
                    @Override
                    public void call(ThirdCardProvider m) {
                        getContext().getApplicationContext().unregisterReceiver(packageReceiver);
                        packageReceiver = null;
                    }
                });
    }

    private void broadcastCardEnabled(final boolean enabled) {
        // Reads context, key and packageName on the calling thread, so the queued task uses the
        // values current at call time.
        final Context context = getContext();
        final String key = config.key;
        final String packageName = config.packageName;

        Observable.just(enabled)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean m) {
                        Log.d(TAG, "broadcastOnCardEnable to " + enabled + ", " + key);
                        final String action = enabled ? "com.meizu.assistant.third.action.ON_ENABLE_CARD" : "com.meizu.assistant.third.action.ON_DISABLE_CARD";
                        Intent intent = new Intent(action);
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach an app that was
                        // never launched or was force-stopped; setPackage limits delivery to that
                        // one app.
                        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("assistant.extra.CARD_ID", key);
                        intent.setPackage(packageName);
                        context.sendBroadcast(intent);
                    }
                });
    }

    private void setComponentEnabled(final boolean enabled) {
        final Context context = getContext();
        final Class<? extends ThirdCardReceiver> cls = getReceiverClass();

        Observable.just(enabled)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean m) {
                        // Disabling restores the manifest default instead of forcing
                        // COMPONENT_ENABLED_STATE_DISABLED; DONT_KILL_APP keeps the process alive
                        // across the change.
                        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                        context.getPackageManager()
                                .setComponentEnabledSetting(new ComponentName(context, cls), state, PackageManager.DONT_KILL_APP);
                    }
                });
    }

    private void onPackageDataCleared() {
        // After the other app's data is cleared, the guide tip is shown at once instead of after a
        // delay.
        showGuideTip(false);
    }

    private void onPackageAdded() {
        // A newly installed package is told the card is enabled, and the guide tip follows after a
        // delay.
        broadcastCardEnabled(true);
        showGuideTip(true);
    }

    private void onPackageRemoved() {
        updateCard(null, false, true);
    }

    private static void handleUpdateBroadcast(Context context, Intent intent) {
        // The card key comes from the scheme-specific part of the intent data. An intent with no
        // data is ignored.
        String key = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        RemoteViews views = intent.getParcelableExtra("assistant.extra.REMOTE_VIEWS");
        boolean partial = intent.getBooleanExtra("assistant.extra.PARTIALLY_UPDATE", false);
        boolean remove = intent.getBooleanExtra("assistant.extra.REMOVE_UPDATE", false);
        String packageName = intent.getStringExtra("assistant.extra.FROM_PACKAGE");
        boolean fold = intent.getBooleanExtra("assistant.extra.CARD_FOLD_ACTION", false);

        AssistantLog.debug(TAG, "onReceive:packageName:" + packageName);

        if (key != null) {
            ThirdCardProvider target = findByPackage(key);
            // The update is rejected when the FROM_PACKAGE extra differs from the target's
            // package; a missing extra also fails, because equals(null) is false. Keys with no
            // live provider are dropped without a log.
            if (target != null && !target.config.packageName.equals(packageName)) {
                Log.e(TAG, "update card " + key + ", from wrong package " + packageName);
            } else {
                if (target != null) {
                    // Any update that is not a remove marks the app authorized; a remove marks it
                    // unauthorized.
                    AuthorizationUtil.setAppAuthorized(context, key, !remove);

                    // For a supported card, a remove shows the guide tip at once instead of
                    // deleting the card. An unsupported card goes through refreshCard with remove
                    // true, which deletes it unless fold is set.
                    if (remove && target.isCardSupported()) {
                        target.showGuideTip(false);
                    } else {
                        target.refreshCard(intent, views, partial, remove, fold);
                    }
                }
            }
        }
    }

    private void handlePackageChange(Context context, Intent intent) {
        final String packageName = intent != null && intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;

        // Events for other packages and events with no action are ignored.
        if (intent == null || packageName == null || !packageName.equals(this.config.packageName)) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Every package event that passes those checks clears authorization, even an action that
        // none of the cases below handles.
        AuthorizationUtil.setAppAuthorized(getContext(), this.config.key, false);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                onPackageAdded();
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                onPackageRemoved();
                break;
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                onPackageDataCleared();
                break;
        }
    }

    /**
     * Subclasses are the receiver component that setComponentEnabled toggles. onReceive returns at
     * once and the work runs on WorkerScheduler.cards; only UPDATE_CARD is acted on.
     */
    public static abstract class ThirdCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Observable.just(0)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer z) {
                            if (intent == null || intent.getAction() == null) {
                                return;
                            }
                            final String action = intent.getAction();
                            switch (action) {
                                case "com.meizu.assistant.third.action.UPDATE_CARD":
                                    handleUpdateBroadcast(context, intent);
                                    break;
                            }
                        }
                    });

        }
    }

    @Override
    protected void onShow() {
        // The visible broadcast is sent only when shouldRefresh agrees; starting is cleared after
        // the first show either way.
        if (shouldRefresh()) {
            broadcastCardVisible(true);
            visibleSent = true;
            lastResumeTime = System.currentTimeMillis();
        }
        starting = false;
    }

    @Override
    protected void onHide() {
        // Sends a pause only after a visible broadcast, so each visible broadcast is followed by
        // at most one pause from here.
        if (visibleSent) {
            broadcastCardVisible(false);
            visibleSent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        saveResumeState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveResumeState(false);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveResumeState(boolean resume) {
        String clzName = getClass().getName();
        Set<String> state = loadResumeState();
        boolean stored = state != null && state.contains(clzName);
        if (stored == resume) {
            return;
        }
        state = state != null ? new HashSet<String>(state) : new HashSet<String>();
        if (resume) {
            state.add(clzName);
        } else {
            state.remove(clzName);
        }
        try {
            SharedPreferencesUtil.applyOrCommit(
                    getPreferences().edit().putStringSet(CARD_REGISTER_RESUME_STATE, state)
            );
        } catch (Exception ignore) {
            Log.w(TAG, "saveCardRegisterResumeState exception:" + ignore.getMessage());
        }
    }

    private Set<String> loadResumeState() {
        // Defaults to an empty set, so a missing key reads as "not resumed".
        return getPreferences().getStringSet(CARD_REGISTER_RESUME_STATE, new HashSet<String>());
    }

    private boolean shouldRefresh() {
        // Example after the first show: resumed, forceRefresh false, last visible broadcast 11
        // minutes ago → 660000 > 600000 → true; after 9 minutes → false.
        if (starting) {
            return wasEnabled;
        } else {
            long now = System.currentTimeMillis();
            return isResumed() && (forceRefresh || (now - lastResumeTime > VISIBLE_DURATION));
        }
    }

    private void broadcastCardVisible(final boolean visible) {
        AssistantLog.debug(TAG,
                "broadcastOnCardVisible to "
                        + visible
                        + ", "
                        + getClass().getName()
        );

        final Context context = getContext();
        final String key = config.key;
        final String packageName = config.packageName;

        Observable.just(visible)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean m) {
                        String action = visible ? "com.meizu.assistant.third.action.ON_RESUME_CARD" : "com.meizu.assistant.third.action.ON_PAUSE_CARD";
                        Intent intent = new Intent(action);
                        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("assistant.extra.CARD_ID", key);
                        intent.setPackage(packageName);
                        context.sendBroadcast(intent);
                    }
                });
    }

    private static final long FOLD_ANIMATE_DURATION = 300L;
    private long lastFoldTime;

    private void refreshCard(final Intent intent, final RemoteViews reasonViews, final boolean partial, final boolean remove, final boolean fold) {
        // Fold updates within 300 ms of the last accepted one are dropped; Math.abs also drops
        // them if the clock has moved back by less than 300 ms. Example: last accepted at 1000,
        // now 1200 → dropped; now 1300 → accepted.
        if (fold) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - lastFoldTime) < FOLD_ANIMATE_DURATION) {
                return;
            }
            AssistantLog.debug(TAG, "FOLD_ANIMATE_DURATION");
            lastFoldTime = now;
        }

        // The view is built on WorkerScheduler.single and applied on WorkerScheduler.cards, so
        // card state is changed on one scheduler only.
        Observable.just("")
                .map(new Func1<String, RemoteViews>() {
                    @Override
                    public RemoteViews call(String s) {
                        // Without the UPDATE_CARD_BY_STYLE extra, the sender's views are used as
                        // they are.
                        boolean needScreenAdaption = intent.getBooleanExtra("assistant.extra.UPDATE_CARD_BY_STYLE", false);
                        if (needScreenAdaption) {
                            Log.d(TAG, "buildRemoteViewWithFixedStyle");
                            return CardRemoteViews.buildFoldableView(getContext(), config, intent, reasonViews, fold);
                        } else {
                            return reasonViews;
                        }
                    }
                })
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews views) {
                        if (fold) {
                            Log.d(TAG, "updateCardAnimated");
                            // An animated update needs a card already on screen; a fold update
                            // never adds a card.
                            if (views != null && shownCardId > 0) {
                                updateCardAnimated(shownCardId, views);
                            }
                        } else {
                            Log.d(TAG, "updateRemote");
                            updateCard(views, partial, remove);
                        }
                    }
                });
    }

    private void showGuideTip(boolean delay) {
        // Waits 4000 ms when delay is true, otherwise 0. A null view from buildGuideTipCard is
        // filtered out, so nothing changes, and errors are only logged.
        Observable.timer(delay ? 4000L : 0L, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, RemoteViews>() {
                    @Override
                    public RemoteViews call(Long aLong) {
                        return buildGuideTipCard();
                    }
                })
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .filter(new Func1<RemoteViews, Boolean>() {
                    @Override
                    public Boolean call(RemoteViews remoteViews) {
                        return remoteViews != null;
                    }
                })
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews views) {
                        updateCard(views, false, false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "showGuideTipCard:" + throwable.getMessage());
                    }
                });
    }

    @SuppressWarnings("RedundantIfStatement")
    private RemoteViews buildGuideTipCard() {
        if (!isCardSupported()) {
            return null;
        }

        if (getContext() == null) {
            return null;
        }

        if (!AppUtil.isAppExist(getContext(), config.packageName)) {
            return null;
        }

        return CardRemoteViews.buildDataClearView(
                getContext(),
                config,
                isCardShown(),
                getOpenAppText(),
                getGuideIntent()
        );
    }

    private boolean isCardShown() {
        return shownCardId > 0;
    }

    private SharedPreferences getPreferences() {
        // Loaded lazily, because getContext is needed and is read on first use.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return preferences;
    }

    /**
     * An inner class, so each instance forwards events to its own provider's handlePackageChange
     * on WorkerScheduler.cards.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Observable.just(0)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer z) {
                            if (intent == null || intent.getAction() == null) {
                                return;
                            }
                            handlePackageChange(context, intent);
                        }
                    });
        }
    }
}

/*
 * Shows a card for the most recently watched video, first from a locally saved VideoCardBean and
 * then from a network request whose result is saved and rendered. onCreate loads that cache, then
 * on the single worker scheduler registers for app pause/resume string arrays and for broadcasts;
 * onDestroy undoes both and cancels any pending timer on the same scheduler. Fresh requests come
 * from onStart (at most one per 20 s), from a "video_finish" broadcast that is not full screen,
 * and from the launcher resuming after a listed video app paused; the last two wait on a 20-second
 * timer. Views are added or updated on the cards scheduler, and cardId tracks whether a card
 * exists.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.VideoCardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.VideoCardUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class VideoCardProvider extends CardProvider implements LocalDataManager.StringArrayCallback {
    /**
     * Pending delayed load, or null or unsubscribed when none is pending; scheduleDelayedLoad
     * cancels it before creating a new one, so at most one timer is live.
     */
    private Subscription timerSubscription;
    /**
     * Package from the latest "pause" event; isVideoAppActive reads it.
     */
    private String pausedPackage;
    private String foregroundPackage;
    /**
     * 0 means no card has been added; a positive value is the id from addCard and is reset to 0 by
     * removeCardAndCache.
     */
    private int cardId;
    /**
     * Wall-clock ms of the last request started from onStart, used as a throttle.
     */
    private long lastRequestTime;
    /**
     * Time the video app itself last resumed; a launcher resume within 10 s of it skips the
     * refresh.
     */
    private long resumeTime;
    /**
     * One receiver instance serves both filters, so the single unregisterReceiver call removes
     * both registrations.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            Reporter.report("VideoCardProvider", "onReceive:" + intent.getAction());
            switch (intent.getAction()) {
                case "video_finish":
                    boolean isFullScreen = intent.getBooleanExtra("isFullScreen", false);
                    // A missing extra counts as not full screen, so such a broadcast schedules a
                    // refresh; a full-screen finish does nothing.
                    if (!isFullScreen) {
                        scheduleDelayedLoad();
                    }
                    break;
                case "android.intent.action.PACKAGE_DATA_CLEARED":
                    // Clearing the video app's data removes the card and also the saved bean that
                    // loadCache would render.
                    removeCardAndCache();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Context ctx) {
        // The cached card can appear before any network result; loadCache does its reading off the
        // calling thread.
        loadCache();
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ServiceLocator.getReminderManager().requestStringArray(VideoCardProvider.this);
                VideoCardProvider.this.registerReceivers();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Queued on the same scheduler as the registration in onCreate; cancelling the
                // timer here keeps a delayed load from firing after destroy.
                ServiceLocator.getReminderManager().requestAllStringArrays(VideoCardProvider.this);
                VideoCardProvider.this.unregisterReceivers();
                VideoCardProvider.this.cancelDelayedLoad();
            }
        });
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("video_finish");
        getContext().registerReceiver(this.receiver, filter);
        filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        filter.addDataScheme("package");
        // The second filter matches only that one package, with flag 0 being
        // PatternMatcher.PATTERN_LITERAL, so other apps' data clears are not delivered.
        filter.addDataSchemeSpecificPart("com.meizu.media.video", 0);
        getContext().registerReceiver(this.receiver, filter);
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(this.receiver);
    }

    @Override
    protected void onStart() {
        // Example: last request at 100 000 ms and now 115 000 gives 15 000 ≤ 20 000, so nothing
        // happens; at 125 000 a request starts. Math.abs also treats a clock set back by up to 20
        // s as recent.
        if (Math.abs(System.currentTimeMillis() - this.lastRequestTime) <= 20000L) {
            return;
        }
        Reporter.report("VideoCardProvider", "requestLastWatchVideo");
        // Stamped before the request, so a failed request still blocks retries for 20 s.
        this.lastRequestTime = System.currentTimeMillis();
        loadLastWatchVideo();
    }

    private void loadCache() {
        Reporter.report("VideoCardProvider", "loadCacheAsync");

        // The bean is read and its view built on the single scheduler; a missing bean yields null,
        // which the filter drops, so no card is added when nothing is cached.
        Observable.just(Integer.valueOf(0)).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                VideoCardBean bean = ServiceLocator.getDataService().videoSetting.getVideoCard();
                if (bean != null) {
                    Reporter.report("VideoCardProvider", "bean:" + bean.toString());
                    return VideoCard.createVideoView(VideoCardProvider.this.getContext(), bean);
                }
                return null;
            }
        }).filter(new Func1<RemoteViews, Boolean>() {
            @Override
            public Boolean call(RemoteViews views) {
                return Boolean.valueOf(views != null);
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                addOrUpdateCard(remoteViews);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void addOrUpdateCard(RemoteViews views) {
        // Adds a new card the first time, then reuses its id for every later update.
        if (cardId <= 0) {
            AssistantLog.debug("VideoCardProvider", "addCard");
            cardId = addCard(views, 0L, 0L);
        } else {
            AssistantLog.debug("VideoCardProvider", "updateCard");
            updateCard(cardId, views);
        }
    }

    private void removeCardAndCache() {
        // The stored bean is cleared even when no card exists.
        if (cardId > 0) {
            AssistantLog.debug("VideoCardProvider", "removeCard");
            removeCard(cardId);
            cardId = 0;
        }
        ServiceLocator.getDataService().videoSetting.clearVideoCard();
    }

    @Override
    public void onStringArray(String[] values) {
        // Moves handling onto the single scheduler, where the delayed loads and the
        // onCreate/onDestroy steps also run.
        Observable.just(values).observeOn(WorkerScheduler.single).subscribe(
                new Action1<String[]>() {
                    @Override
                    public void call(String[] strings) {
                        handleAppEvent(strings);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );
    }

    private void handleAppEvent(String[] values) {
        // values[0] is the package and values[1] its state; a null or shorter array throws, which
        // is caught and logged.
        try {
            String pkg = values[0];
            String appState = values[1];
            Reporter.report("VideoCardProvider", "pkg:" + pkg + ",appState:" + appState);
            if ("pause".equals(appState)) {
                pausedPackage = pkg;
            } else if ("resume".equals(appState)) {
                foregroundPackage = pkg;
                if (TextUtils.equals("com.meizu.media.video", pkg)) {
                    resumeTime = System.currentTimeMillis();
                }
                // Refresh only when the launcher comes to the front and the last paused package is
                // one of the three video packages. Example: video app resumed at t=0, launcher at
                // 8 000 gives 8 000 ≤ 10 000, so only a log; at 15 000 a load is scheduled. With
                // resumeTime still 0 the difference is huge, so it refreshes.
                if (("com.meizu.flyme.launcher".equals(foregroundPackage)) && (isVideoAppActive())) {
                    boolean needRefresh = Math.abs(System.currentTimeMillis() - resumeTime) > 10000L;
                    if (needRefresh)
                        scheduleDelayedLoad();
                    else
                        Log.i("VideoCardProvider", "stay time less 10s");
                }
            }
        } catch (Exception ex) {
            Log.w("VideoCardProvider", "handleAppEvent " + ex.getMessage());
        }
    }

    private boolean isVideoAppActive() {
        // A null pausedPackage matches none of the names, giving false.
        return TextUtils.equals("com.tencent.qqlive.player.meizu", pausedPackage) ||
                TextUtils.equals("com.youku.phone.player.meizu", pausedPackage) ||
                TextUtils.equals("com.meizu.media.video", pausedPackage);
    }

    private void scheduleDelayedLoad() {
        // Cancelling first makes repeated triggers restart the 20 s wait instead of stacking
        // loads.
        cancelDelayedLoad();
        timerSubscription = Observable.timer(20000, TimeUnit.MILLISECONDS).asObservable().observeOn(WorkerScheduler.single).subscribe(
                new Action1<Long>() {
                    @Override
                    public void call(Long lon) {
                        loadLastWatchVideo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );
    }

    private void cancelDelayedLoad() {
        if ((this.timerSubscription != null) && (!this.timerSubscription.isUnsubscribed())) {
            this.timerSubscription.unsubscribe();
            this.timerSubscription = null;
        }
    }

    private void loadLastWatchVideo() {
        Context ctx = getContext();
        // On success the bean is saved and then rendered on the cards scheduler; a null bean or an
        // error leaves the card unchanged, and errors are only reported.
        RequestManager2.getInstance(ctx).getVideoCard(WorkerScheduler.single,
                VideoCardUtil.collectParams(ctx),
                new ResponseCallback<VideoCardBean>() {
                    @Override
                    public void onSuccess(int method, final VideoCardBean bean) {
                        if (bean != null) {
                            // Saved before rendering so that loadCache on a later creation shows
                            // this bean.
                            ServiceLocator.getDataService().videoSetting.saveVideoCard(bean);

                            Reporter.report("VideoCardProvider", "bean:" + bean.toString());
                            Observable.just(Integer.valueOf(0))
                                    .observeOn(WorkerScheduler.cards)
                                    .subscribe(new Action1<Integer>() {
                                        @Override
                                        public void call(Integer integer) {
                                            RemoteViews views = VideoCard.createVideoView(VideoCardProvider.this.getContext(), bean);
                                            addOrUpdateCard(views);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(int method, Exception error) {
                        Reporter.report("VideoCardProvider", "onFailed:" + error.getLocalizedMessage());
                    }
                });
    }
}

/*
 * Drives a sports card: it keeps the user's selected leagues, picks one focus league, and shows
 * that league's recent, ongoing and upcoming matches as RemoteViews. Loads go through 100 ms
 * debounced timers onto WorkerScheduler.single. They read cached data from SportsEventsSetting
 * first and request the network only when the cache is stale, then build views on an IO thread and
 * push them to the card on the main thread. League loading runs first and chains into match
 * loading, because match loading needs focusLeagueId. Tab, team, order and fold broadcasts
 * re-enter the same load paths, and a switch listener retries after network failures.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.api.settings.SportsEventsSetting;
import com.meizu.assistant.remote.data.DateMatchBean;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.SportsEventsLeagueResult;
import com.meizu.assistant.service.module.SportsRecentlyMatchResult;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Registered as a switch listener after a failed load; onBoolChanged then starts a fresh league
 * load.
 */
public class SportsEventsCardProvider extends CardProvider implements SwitchManager.BoolCallback {
    private static final String TAG = "SportsEventsCardProvider";
    /**
     * Status codes passed to the view factory; STATUS_LEAGUES and STATUS_MATCHES share the value
     * 1, so renderMatches treats them alike.
     */
    private static final int STATUS_LEAGUES = 1;             // 联赛状态
    private static final int STATUS_MATCHES = 1;             // 赛程状态
    private static final int STATUS_RELOAD = 2;              // 重新加载
    private static final int STATUS_NETWORK_ERROR = 3;       // 网络错误
    private static final int STATUS_MATCHES_NOT_LOGIN = 4;
    private static final int STATUS_CUSTOM = 5;              // 自定义状态

    private SportsEventsSetting sportsData;

    /**
     * Id returned by addCard; stays 0 until the first full render, and partial updates are skipped
     * while it is 0 or less.
     */
    private int cardId;

    private List<SportsEventsLeagueBean> leagueList;
    private List<SportsEventsTeamMatchBean> matchList;

    /**
     * Set by resolveFocusLeague; 0 when the focus league is not in the list.
     */
    private int focusIndex; // 焦点联赛在列表中的下标
    /**
     * Zero means no focus league; resolveFocusLeague and getFocusLeagueName fall back to the saved
     * id, then to the first league.
     */
    private long focusLeagueId;
    /**
     * Time of the last accepted fold click, used to drop clicks less than 300 ms apart.
     */
    private long lastFoldTime;
    private boolean hasNetData;
    /**
     * True until the first full render reads and clears it.
     */
    private boolean firstLoad;
    private ActionReceiver actionReceiver;
    /**
     * Maps a league id (as a string) to the selected team ids held as map keys; a null entry
     * forces a rebuild from settings on the next lookup.
     */
    private HashMap<String, HashMap<String, Boolean>> teamFilterCache = new HashMap<>(11);

    @Override
    protected void onCreate(Context context) {
        onResume();
        sportsData = ServiceLocator.getDataService().sportsEventsSetting;
        firstLoad = true;
        // League loading and receiver registration run on the single background thread; passing
        // false means the first match load skips the cache-age check.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer res) {
                loadLeaguesData(false);
                registerReceivers();
            }
        });
    }

    @Override
    protected void onShow() {
        // Passing true lets needRequestMatchFromNet throttle match requests using the cached
        // request times.
        delayLoadLeagueData(true);
    }

    @Override
    protected void onDestroy() {
        onPause();
        // Receivers are removed and the switch listener dropped on the same single thread used for
        // registration, so teardown follows setup.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer res) {
                unregisterReceivers();
                ServiceLocator.getBookingManager().removeSwitchListener(SportsEventsCardProvider.this);
            }
        });
    }

    /**
     * Reads the stored fold flag, logs which way the click went, stores the inverted flag and
     * rebuilds the whole card from the current matchList; the animated update runs on the main
     * thread only if a view was built.
     */
    private void toggleFold() {
        RxJavaUtil.postRunOnSingleObserveOnMain(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer res) {
                CardFoldSetting foldSetting = ServiceLocator.getDataService().cardFoldSetting;
                boolean foldState = foldSetting.isSportsEventsFolded();
                UsageStatics.getInstance().onEvent("click_card_sport"
                        , foldState ? "btn_click_fold_0"
                                : "btn_click_fold_1");
                // Stored under the key that isSportsEventsFolded reads on later renders.
                foldSetting.setFolded(
                        "key_sports_events_fold", !foldState);
                return SportsCardViewFactory.buildCard(getContext(),
                        foldState, matchList);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews res) {
                if (res != null) {
                    updateCardAnimated(cardId, res);
                }
            }
        });
    }

    /**
     * Cancels any pending load before scheduling a new one, so several triggers within 100 ms
     * collapse into one loadRecentlyMatch on WorkerScheduler.single.
     */
    private void delayLoadRecentlyMatch(final boolean refreshMatch) {
        if (matchLoadSubscription != null && !matchLoadSubscription.isUnsubscribed()) {
            Log.d(TAG, "delayLoadRecentlyMatch cancel previous load");
            matchLoadSubscription.unsubscribe();
        }
        matchLoadSubscription = Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loadRecentlyMatch(refreshMatch);
                    }
                });
    }

    /**
     * Checks in order: custom prompt if teams were chosen but none kept, network error if nothing
     * is cached and the device is offline, cached render if the cache is fresh, otherwise render
     * the cache and request.
     */
    private void loadRecentlyMatch(final boolean refreshMatch) {
        // Nothing to load until renderLeagues has chosen a focus league.
        if (focusLeagueId <= 0) {
            return;
        }
        boolean hasSelected = sportsData.hasSelectedTeams(focusLeagueId);
        // The user opened team selection for this league but kept no teams, so the card shows the
        // custom prompt instead of matches.
        if (hasSelected && sportsData.getSelectedTeams(focusLeagueId).size() <= 0) {
            renderMatches(null, STATUS_CUSTOM);
            return;
        }
        matchList = sportsData.getMatches(focusLeagueId);
        // Cached matches still go on when offline; the error view appears here only when nothing
        // is cached.
        if ((matchList == null || matchList.size() <= 0)
                && !NetworkUtils.isNetworkAvailable(getContext())) {
            renderMatches(matchList, STATUS_NETWORK_ERROR);
            return;
        }
        if (!needRequestMatchFromNet(refreshMatch)) {
            AssistantLog.debug(TAG, "loadRecentlyMatch don't needRequestMatchFromNet");
            renderMatches(matchList, 0);
            return;
        }
        // Shows the cached list while the request is in flight; with an empty list and status 1,
        // renderMatches draws nothing.
        renderMatches(matchList, STATUS_MATCHES);
        RequestManager2.getInstance(getContext())
                .getLeagueDailyMatches(focusLeagueId
                        , WorkerScheduler.single
                        , new ResponseCallback<SportsRecentlyMatchResult>() {
                    @Override
                    public void onSuccess(int responseCode, SportsRecentlyMatchResult data) {
                        AssistantLog.debug(TAG, "loadRecentlyMatch from net, succeed");
                        if (data == null) {
                            renderMatches(matchList, STATUS_RELOAD);
                            return;
                        }
                        hasNetData = true;
                        // Builds the shown list as date headers followed by matches: for history
                        // only the last visible match, for ongoing every visible match under the
                        // first one's day, for future only the first visible match. For example, 3
                        // visible history, 2 ongoing and 4 future matches give header, history[2],
                        // header, ongoing[0], ongoing[1], header, future[0]. A section whose day
                        // formats as "invalid" is left out.
                        List<SportsEventsTeamMatchBean> matches = new ArrayList<>();
                        // history
                        if (data.history != null && data.history.size() > 0) {
                            List<SportsEventsTeamMatchBean> filtered = filterVisibleMatches(data.history);
                            if (filtered != null && filtered.size() > 0) {
                                String datePrefix = DateUtil.formatRelativeDay(getContext(),
                                        filtered.get(filtered.size() - 1).startTime);
                                if (!"invalid".equals(datePrefix)) {
                                    matches.add(new DateMatchBean(datePrefix));
                                    // 只保留 最新的一场比赛；
                                    matches.add(filtered.get(filtered.size() - 1));
                                }
                            }
                        }

                        // ongoing
                        if (data.ongoing != null && data.ongoing.size() > 0) {
                            List<SportsEventsTeamMatchBean> filtered = filterVisibleMatches(data.ongoing);
                            // Runs before the empty check so an empty filtered list still clears
                            // the ongoing flag read by needRequestMatchFromNet.
                            saveMatchNotifyState(filtered);
                            if (filtered != null && filtered.size() > 0) {
                                String datePrefix = DateUtil.formatRelativeDay(getContext(),
                                        filtered.get(0).startTime);
                                if (!"invalid".equals(datePrefix)) {
                                    matches.add(new DateMatchBean(datePrefix));
                                    matches.addAll(filtered);
                                }
                            }
                        } else {
                            // No ongoing data at all: both notify values are cleared, so the next
                            // refresh falls back to the hourly gap.
                            sportsData.setHasOngoingMatch(focusLeagueId, false);
                            sportsData.setNearestMatchStartTime(focusLeagueId, -1L);
                        }

                        // future
                        if (data.future != null && data.future.size() > 0) {
                            List<SportsEventsTeamMatchBean> filtered = filterVisibleMatches(data.future);
                            if (filtered != null && filtered.size() > 0) {
                                String datePrefix = DateUtil.formatRelativeDay(getContext(),
                                        filtered.get(0).startTime);
                                if (!"invalid".equals(datePrefix)) {
                                    matches.add(new DateMatchBean(datePrefix));
                                    // 只保留 最新的一场比赛；
                                    matches.add(filtered.get(0));
                                }
                            }
                        }
                        // The new list replaces the cache and the request time is stamped;
                        // needRequestMatchFromNet compares against that stamp on later refreshes.
                        matchList = matches;
                        sportsData.putMatches(focusLeagueId, matches);
                        sportsData.saveMatchRequestTime(System.currentTimeMillis(), focusLeagueId);
                        // A successful request ends the retry-on-switch behaviour set up after a
                        // network error.
                        ServiceLocator.getBookingManager().removeSwitchListener(SportsEventsCardProvider.this);
                        // A non-empty result uses STATUS_MATCHES_NOT_LOGIN, which renderMatches
                        // always draws as a match list; an empty one uses 0 and gets the status
                        // view.
                        renderMatches(matches, matchList.size() > 0 ? STATUS_MATCHES_NOT_LOGIN : 0);
                    }

                    @Override
                    public void onError(int responseCode, Exception e) {
                        AssistantLog.debug(TAG, "loadRecentlyMatch from net, failed");
                        // Keeps a non-empty cached list on screen, otherwise shows the network
                        // error; either way renderMatches adds the switch listener for a retry.
                        renderMatches(matchList, STATUS_NETWORK_ERROR);
                    }
                });
    }

    /**
     * Records for the focus league whether any match has bizStatus 1, and the start time of the
     * first match with bizStatus 0, or -1 when there is none; input order decides which of those
     * counts as nearest.
     */
    private void saveMatchNotifyState(List<SportsEventsTeamMatchBean> matches) {
        boolean hasOngoing = false;
        SportsEventsTeamMatchBean nearestFuture = null;
        // Empty input clears only the ongoing flag; the stored nearest start time is left as it
        // was.
        if (matches == null || matches.size() <= 0) {
            sportsData.setHasOngoingMatch(focusLeagueId, false);
            return;
        }
        for (SportsEventsTeamMatchBean item : matches) {
            if (item.bizStatus == 1) {
                hasOngoing = true;
            } else if (item.bizStatus == 0) {
                if (nearestFuture == null) {
                    nearestFuture = item;
                }
            }
        }
        sportsData.setHasOngoingMatch(focusLeagueId, hasOngoing);
        sportsData.setNearestMatchStartTime(focusLeagueId, nearestFuture != null
                ? nearestFuture.startTime : -1L);
    }

    /**
     * Non-refresh calls always go to the network. A refresh requests only when the cache is older
     * than 1 minute (a match is ongoing) or 1 hour (otherwise), or when the nearest known match
     * starts within 2 minutes. Example: ongoing flag set, last request 30 s ago, nearest start 90
     * s ahead: 30000 < 60000, but 90000 <= 120000, so it returns true.
     */
    private boolean needRequestMatchFromNet(boolean refreshMatch) {
        boolean ret = true;
        if (!refreshMatch) {
            return ret;
        }
        long cacheGap = sportsData.hasOngoingMatch(focusLeagueId)
                ? 60000L
                : 3600000L;
        long lastMatchTime = sportsData.getMatchRequestTime(focusLeagueId);
        boolean needLoadGap = System.currentTimeMillis() - lastMatchTime >= cacheGap;
        if (needLoadGap) {
            return ret;
        }
        long nearestTime = sportsData.getNearestMatchStartTime(focusLeagueId);
        // A start time already past gives a negative gap and also counts; -1 or 0 means unknown
        // and never triggers a request.
        boolean needLoadTime = nearestTime > 0 && (nearestTime - System.currentTimeMillis()) <=
                120000L;
        ret = needLoadTime;
        return ret;
    }

    /**
     * Keeps source order and returns an empty list, not null, when nothing passes.
     */
    private List<SportsEventsTeamMatchBean> filterVisibleMatches(List<SportsEventsTeamMatchBean> src) {
        List<SportsEventsTeamMatchBean> filterIn = new ArrayList<>();
        for (SportsEventsTeamMatchBean match : src) {
            if (isMatchVisible(focusLeagueId, match)) {
                filterIn.add(match);
            }
        }
        return filterIn;
    }

    /**
     * Leagues without a team selection show every match; otherwise a match shows if its host or
     * visiting team id is among the selected ids.
     */
    private boolean isMatchVisible(long leagueId, SportsEventsTeamMatchBean match) { /* 区分其联赛*/
        if (match == null) {
            return false;
        }
        if (!sportsData.hasSelectedTeams(leagueId)) {
            return true;
        }
        // 从缓存中读取   map 中是否有此队  其中map表示  该联赛已选的球队
        String leagueIdStr = leagueId + "";
        // A null map, including one nulled by a team-change broadcast, falls through to a rebuild.
        HashMap<String, Boolean> selectedTeams = teamFilterCache.get(leagueIdStr);
        if (null != selectedTeams) {
            return isTeamInMap(selectedTeams, match);
        }
        // 无缓存时读取并存入缓存
        List<String> teams = sportsData.getSelectedTeams(leagueId);
        // An empty selection is not cached and hides every match, so it is re-read from settings
        // on each call.
        if (null != teams && teams.size() > 0) {
            HashMap<String, Boolean> map = new HashMap<>();
            for (String s : teams) map.put(s, true);
            teamFilterCache.put(leagueIdStr, map);
            return isTeamInMap(map, match);
        }
        return false;
    }

    private boolean isTeamInMap(HashMap<String, Boolean> map, SportsEventsTeamMatchBean match) {
        // Ids are compared as strings because the selection is stored as strings.
        return map.containsKey(match.visitId + "") || map.containsKey(match.hostId + "");
    }

    /**
     * Handles both local and global broadcasts by passing each to the single background thread, so
     * focus and cache changes run on the same thread as the loads scheduled by the RxJava helper.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            AssistantLog.debug(TAG, "action:" + intent.getAction());
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer res) {
                    switch (intent.getAction()) {
                        case "com.meizu.assistant.action.SPORTS_LEAGUE_TAB_CHANGED":
                            // The new focus league is saved so later resolveFocusLeague and
                            // getFocusLeagueName calls restore it.
                            focusLeagueId = intent.getLongExtra("extra_foucus_league_id", 0);
                            saveFocusLeague();
                            reloadMatches();
                            break;
                        case "SPORTS.ACTION_FOLD": //是否折叠的按钮点击事件
                            long foldTime = System.currentTimeMillis();
                            // A click less than 300 ms after the last accepted one is ignored;
                            // clicks at 1000 ms and 1200 ms toggle only once.
                            if (Math.abs(foldTime - lastFoldTime) >= 300) {
                                lastFoldTime = foldTime;
                                toggleFold();
                            }
                            break;
                        case "com.meizu.assistant.action.SPORTS_SELECT_TEAM_CHANGED":
                            long changeLeagueId = intent.getLongExtra("extra_team_change_league_id", 0);
                            // Nulling the cache entry makes isMatchVisible re-read the selection
                            // for this league.
                            teamFilterCache.put(changeLeagueId + "", null);
                            reloadMatches();
                            break;
                        case "com.meizu.assistant.action.SPORTS_LEAGUE_ORDER_CHANGED":
                            reloadLeagues();
                            break;
                    }
                }
            });

        }
    }

    /**
     * Does nothing while a receiver exists. The three sports actions come through
     * LocalBroadcastManager, while the fold action is registered on the Context, so it is taken
     * from regular system broadcasts.
     */
    private void registerReceivers() {
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
            IntentFilter filters = new IntentFilter("com.meizu.assistant.action.SPORTS_LEAGUE_TAB_CHANGED");
            filters.addAction("com.meizu.assistant.action.SPORTS_SELECT_TEAM_CHANGED");
            filters.addAction("com.meizu.assistant.action.SPORTS_LEAGUE_ORDER_CHANGED");
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(actionReceiver, filters);
            filters = new IntentFilter("SPORTS.ACTION_FOLD");
            getContext().registerReceiver(actionReceiver, filters);
        }
    }

    /**
     * Both registrations must be undone; clearing the field lets registerReceivers run again.
     */
    private void unregisterReceivers() {
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(actionReceiver);
            getContext().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * Pending debounced loads, kept so a newer trigger can cancel the older one.
     */
    private Subscription matchLoadSubscription;

    private Subscription leagueLoadSubscription;

    /**
     * Same debounce as delayLoadRecentlyMatch; refreshLeague is passed along and finally decides
     * whether the match cache age is checked.
     */
    private void delayLoadLeagueData(final boolean refreshLeague) {
        if (leagueLoadSubscription != null && !leagueLoadSubscription.isUnsubscribed()) {
            Log.d(TAG, "delayLoadLeagueData cancel previous load");
            leagueLoadSubscription.unsubscribe();
        }
        leagueLoadSubscription = Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loadLeaguesData(refreshLeague);
                    }
                });
    }

    /**
     * Cached leagues are used when non-empty and saved within 24 hours (86400000 ms) of now in
     * either direction; otherwise they are requested.
     */
    private void loadLeaguesData(final boolean refreshLeague) {
        leagueList = sportsData.getLeagues();
        long leagueRequestTime = sportsData.getLeagueRequestTime();
        boolean cacheValid = leagueList != null
                && leagueList.size() > 0
                && Math.abs(leagueRequestTime - System.currentTimeMillis()) <= 86400000L;
        if (cacheValid) {
            AssistantLog.debug(TAG, "loadLeaguesData from cache");
            renderLeagues(leagueList, STATUS_LEAGUES, refreshLeague);
            return;
        }
        Log.d(TAG, "loadLeaguesData from net");
        RequestManager2.getInstance(getContext())
                .getLeagueList(WorkerScheduler.single,
                        new ResponseCallback<SportsEventsLeagueResult>() {
                            @Override
                            public void onSuccess(int responseCode, SportsEventsLeagueResult data) {
                                AssistantLog.debug(TAG, "loadLeaguesData from net, succeed");
                                if (data == null || data.leagues == null) {
                                    renderLeagues(null, STATUS_LEAGUES, refreshLeague);
                                    return;
                                }
                                hasNetData = true;
                                sportsData.saveLeagues(data.leagues);
                                sportsData.saveLeagueRequestTime(System.currentTimeMillis());
                                // Removes the retry listener added by an earlier failure.
                                ServiceLocator.getBookingManager().removeSwitchListener(SportsEventsCardProvider.this);
                                renderLeagues(data.leagues, STATUS_LEAGUES, refreshLeague);
                            }

                            @Override
                            public void onError(int responseCode, Exception e) {
                                AssistantLog.debug(TAG, "loadLeaguesData from net, failed");
                                // Registers for switch changes so onBoolChanged can retry, and
                                // still renders whatever stale leagues are cached.
                                ServiceLocator.getBookingManager().addSwitchListener(SportsEventsCardProvider.this);
                                renderLeagues(leagueList, STATUS_LEAGUES, refreshLeague);
                            }
                        });

    }

    /**
     * Filters to the user's selected leagues, fixes the focus league and renders the full card
     * with cached matches; only when online, with the status still STATUS_LEAGUES, does it chain
     * into a debounced match load.
     */
    private void renderLeagues(List<SportsEventsLeagueBean> data, int status, boolean refreshMatch) {
        List<SportsEventsLeagueBean> checkedLeagues = sportsData.filterSelectedLeagues(data);
        resolveFocusLeague(checkedLeagues);
        boolean hasAnySelected = true;
        if (sportsData.hasSelectedTeams(focusLeagueId)
                && sportsData.getSelectedTeams(focusLeagueId).size() <= 0) {
            hasAnySelected = false;
        }
        // Being offline overrides the status, which also stops the match load below.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            status = STATUS_NETWORK_ERROR;
        }
        // With no selected team the card gets no matches and the custom status.
        renderFullCard(checkedLeagues
                , hasAnySelected ? sportsData.getMatches(focusLeagueId) : null
                , hasAnySelected ? status : STATUS_CUSTOM); //渲染首页所有联赛
        if (status == STATUS_LEAGUES) {
            delayLoadRecentlyMatch(refreshMatch);
        }
    }

    /**
     * Resolution order: current id, then the saved id, then the first league. Example: league ids
     * [5, 9, 12] with focus 9 give focusIndex 1; focus 7 is not found, so focus becomes 5 and
     * focusIndex 0.
     */
    private void resolveFocusLeague(List<SportsEventsLeagueBean> leagues) {
        if (focusLeagueId == 0) {
            focusLeagueId = sportsData.getLastFocusLeagueId();
        }
        focusIndex = 0;
        boolean focusLeagueExist = false;
        if (focusLeagueId != 0) {
            for (int i = 0; i < leagues.size(); i++) {
                if (leagues.get(i).id == focusLeagueId) {
                    focusLeagueExist = true;
                    focusIndex = i;
                    break;
                }
            }
        }
        if (!focusLeagueExist) {
            focusLeagueId = 0;
        }
        if (focusLeagueId == 0) {
            if (leagues != null && leagues.size() > 0) {
                focusLeagueId = leagues.get(0).id;
            }
        }
    }

    /**
     * Draws the match list when status is STATUS_MATCHES_NOT_LOGIN or data is non-empty; otherwise
     * draws a status view, except for status 1, which leaves the card unchanged. A network error
     * also registers the switch listener for a retry.
     */
    private void renderMatches(List<SportsEventsTeamMatchBean> data, int status) {
        if (STATUS_MATCHES_NOT_LOGIN == status
                || (data != null && data.size() > 0)) {
            renderMatchList(data);
        } else if (STATUS_LEAGUES != status) {
            renderStatus(status);
        }
        if (STATUS_NETWORK_ERROR == status) {
            ServiceLocator.getBookingManager().addSwitchListener(this);  //重新加载
        }
    }

    /**
     * Built on an IO thread and applied on the main thread; dropped if the card has not been added
     * yet.
     */
    private void renderStatus(final int status) {
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer res) {
                return SportsCardViewFactory.buildStatusView(getContext()
                        , status
                        , focusLeagueId
                        , getFocusLeagueName(leagueList));
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews res) {
                if (cardId > 0) {
                    updateCardPartial(cardId, res);
                }
            }
        });
    }

    /**
     * 仅重新加载比赛列表部分
     */
    private void renderMatchList(final List<SportsEventsTeamMatchBean> data) {
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer res) {
                // Fold state is read at build time so the match view follows the current fold
                // setting.
                boolean cardFolded = ServiceLocator.getDataService().cardFoldSetting.isSportsEventsFolded();
                return SportsCardViewFactory.buildMatchView(getContext()
                        , data
                        , focusLeagueId
                        , getFocusLeagueName(leagueList)
                        , cardFolded);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews res) {
                if (cardId > 0) {
                    updateCardPartial(cardId, res);
                }
            }
        });
    }

    /**
     * The only path that creates the card: the first result is added with a menu view and its id
     * kept, and later results replace the whole card.
     */
    private void renderFullCard(
            final List<SportsEventsLeagueBean> leagueData
            , final List<SportsEventsTeamMatchBean> matchData
            , final int status) {
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer res) {
                boolean cardFolded = ServiceLocator.getDataService().cardFoldSetting.isSportsEventsFolded();
                // Reads and clears firstLoad inside the build, so only the first full build is
                // flagged.
                boolean isFirstLoad = firstLoad;
                firstLoad = false;
                return SportsCardViewFactory.buildFullView(getContext()
                        , leagueData
                        , matchData
                        , cardFolded
                        , status
                        , focusLeagueId
                        , getFocusLeagueName(leagueData == null ? leagueList : leagueData)
                        , isFirstLoad
                        , focusIndex);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews res) {
                if (cardId <= 0) {
                    cardId = addCard(res, SportsCardViewFactory.buildCardMenuView(getContext()), 0L, 0L);
                } else {
                    updateCard(cardId, res);
                }
            }
        });
    }

    /**
     * Besides returning the name, sets isFocusOn on each league and may move focusLeagueId to the
     * saved id or to the first league. A null or empty list returns "" and changes nothing.
     */
    private String getFocusLeagueName(List<SportsEventsLeagueBean> leagueList) {
        if (leagueList == null || leagueList.size() <= 0) {
            return "";
        }
        SportsEventsLeagueBean focusLeague = null;
        if (focusLeagueId == 0) {
            //  恢复焦点联赛
            focusLeagueId = sportsData.getLastFocusLeagueId();
        }
        if (focusLeagueId != 0) {
            for (SportsEventsLeagueBean eachLeague : leagueList) {
                boolean focusOn = eachLeague.id == focusLeagueId;
                if (focusOn) {
                    focusLeague = eachLeague;
                }
                eachLeague.isFocusOn = focusOn;
            }
        }
        if (focusLeague == null) {
            // 默认第一个
            focusLeague = leagueList.get(0);
            focusLeague.isFocusOn = true;
            focusLeagueId = focusLeague.id;
        }
        return focusLeague.name;
    }

    @Override
    protected boolean onCardAction(String actionName, String cardName, long actionValue, Intent intent) {
        Intent actionIntent = ActivityJump.createSportsListSettingIntent();
        ActivityJump.startActivityForCardClick(getContext(), actionIntent);
        UsageStatics.getInstance().onEventWithProperty(
                "click_card_sport"
                , "page_personal_assistant"
                , "button_name"
                , "btn_custom"
        );
        return true;
    }

    private void reloadLeagues() {
        // False makes the match load that follows skip the cache-age check.
        delayLoadLeagueData(false);
    }

    private void reloadMatches() {
        // False makes needRequestMatchFromNet return true, so the matches are always requested
        // again.
        delayLoadRecentlyMatch(false);
    }

    @Override
    public void onBoolChanged(boolean isOpen) {
        // Retries the league load, and through it the match load, once the switch reports open.
        if (isOpen) {
            delayLoadLeagueData(false);
        }
    }

    private void saveFocusLeague() {
        // A zero focus is never saved, so the last real choice is kept.
        if (focusLeagueId == 0) {
            return;
        }
        sportsData.saveLastFocusLeagueId(focusLeagueId);
    }
}

/*
 * Drives a football card: it shows the followed teams, the match list for the selected team, and a
 * rotating page of news items, built as RemoteViews. Cached data is rendered once on create.
 * Entering the page, showing the card, a sync signal or a package change schedules a debounced
 * load. That load refreshes the default team board, then the selected team's matches or live
 * score, then the news, and finally rebuilds the card on a background scheduler and posts it on
 * the main scheduler. After a network failure the provider registers as a sync listener so that a
 * later sync retries the load, and it unregisters after a success. Broadcast receivers handle fold
 * toggling, news paging and team changes, and the fields written during rendering are reused by
 * the fold path.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ApiFactory;
import com.meizu.assistant.api.AssistantSettings;
import com.meizu.assistant.api.CardSyncManager;
import com.meizu.assistant.api.FootBallDataStore;
import com.meizu.assistant.service.request.CardDataRequester;
import com.meizu.assistant.service.request.RequestCallback;
import com.meizu.assistant.service.module.FootBallBoard;
import com.meizu.assistant.service.module.FootBallNews;
import com.meizu.assistant.service.module.FootBallTeam;
import com.meizu.assistant.service.module.FootBallWatchItem;
import com.meizu.assistant.service.module.FootBallWatches;
import com.meizu.assistant.tools.AppLog;
import com.meizu.assistant.tools.AppSchedulers;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.StringUtils2;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 足球卡片
 */
public class FootBallCardProvider extends CardProvider implements CardSyncManager.CardSyncListener {
    private static final String TAG = "FootBallCardProvider";
    /**
     * 259200000 ms is 3 days. The default team board is fetched again once its update time is
     * further than this from now, in either direction.
     */
    private static final long UPDATE_TEAM_LIST_FREQUENCY = 259200000L;
    /**
     * 300000 ms is 5 minutes, the minimum gap between live score requests while a match is running
     * and the card is showing.
     */
    private static final long FOOTBALL_SCORE_UPDATE_FREQUENCY = 300000L;
    /**
     * 86400000 ms is one day. It is the match list refresh interval used when none of the
     * time-based match rules applies.
     */
    private static final long FOOTBALL_MATCH_UPDATE_FREQUENCY = 86400000L;
    /**
     * 10800000 ms is 3 hours, the window after a match's start time during which the match counts
     * as running. The end time is computed as start plus this value.
     */
    private static final long FOOTBALL_MATCH_DURATION = 10800000L;
    /**
     * One day after kickoff. This bounds the post-match score refresh and marks the point where a
     * match is considered past.
     */
    private static final long FOOTBALL_MATCH_ONE_DAY = 86400000L;
    /**
     * An item whose bizStatus equals this value never counts as ongoing in hasOngoingMatch, even
     * inside the 3-hour window.
     */
    private static final int FOOTBALL_MATCH_DOWN = 2;
    /**
     * 900000 ms is 15 minutes. Cached news older than this, in either direction, is requested
     * again.
     */
    private static final long FOOTBALL_NEWS_EXPIRE_TIME = 900000L;
    /**
     * Fold broadcasts that arrive less than 400 ms after the last accepted one are ignored.
     */
    private static final long FOLD_INTERVAL = 400L;
    /**
     * Number of news items shown per page. It also sets the wrap and refetch thresholds in
     * getShownNews and isCacheExpired.
     */
    private static final int FOOTBALL_CARD_PAGE_SIZE = 3;
    private static final String ACTION_FOLD = "com.meizu.assistant.FootBallCard.ACTION_FOLD";
    private static final String ACTION_FOOTBALL_INFO_SWITCH = "com.meizu.assistant.FootBallCard.ACTION_FOOTBALL_INFO_SWITCH";
    private static final String FOOTBALL_ACTION_TEAM_CHANGED = "com.meizu.assistant.action.FOOTBALL_TEAM_CHANGED";
    /**
     * Settings key under which toggleFold writes the inverted fold flag.
     */
    private static final String KEY_FOOTBALL_CARD_FOLD = "key_football_card_fold";
    /**
     * Zero until the first render adds the card. After that, updateViews updates the card in place
     * and toggleFold targets it.
     */
    private int cardId;
    /**
     * End index of the news page currently shown. getShownNews advances it, saveNewsIfNeeded
     * resets it, and renderCard persists it.
     */
    private int shownNewsIndex;
    /**
     * Pending 100 ms load timer. delayLoadData cancels it before scheduling a new one.
     */
    private Subscription delayLoadSubscription;
    /**
     * Last news page chosen. renderCard(false) and toggleFold reuse it without advancing the page.
     */
    private List<FootBallNews> shownNews;
    private FootBallDataStore dataStore;
    private CardSyncManager cardSyncManager;
    private BroadcastReceiver packageReceiver;
    /**
     * Time of the last accepted fold toggle, used for the 400 ms debounce.
     */
    private long lastFoldTime;
    /**
     * Watches resolved by the last renderCard, kept so toggleFold can rebuild without re-reading
     * the store.
     */
    private FootBallWatches watches;
    /**
     * Position of the shown team in the team list, written by renderCard and read by toggleFold.
     */
    private int teamIndex;
    /**
     * Set once the network board arrives. It stops the cache-only render in loadCacheData when
     * network data has already been loaded.
     */
    private boolean defaultTeamLoaded;
    /**
     * Set by a team-change broadcast and passed to the next build. updateViews clears it, so only
     * one render sees it as true.
     */
    private boolean forceRefresh;

    /**
     * Records the team the user tapped in the data store. Re-rendering happens through the other
     * load paths, not here.
     */
    public static class FootBallCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("click_team")) {
                    // A value of -1 means the extra was absent. The store is written only when the
                    // id differs from the stored one.
                    long clickTeamId = intent.getLongExtra("click_team", -1);
                    if (clickTeamId != -1) {
                        FootBallDataStore dataStore = ApiFactory.getInstance().footBallDataStore;
                        if (clickTeamId != dataStore.getClickTeamId()) {
                            dataStore.setClickTeamId(clickTeamId);
                        }
                    }
                }
            }
        }
    }

    /**
     * dataStore and cardSyncManager are assigned before loadCacheData and registerReceivers, whose
     * worker tasks read them.
     */
    @Override
    protected void onCreate(Context context) {
        Log.d(TAG, "onCreate");
        dataStore = ApiFactory.getInstance().footBallDataStore;
        cardSyncManager = ApiFactory.getCardSyncManager();

        init();
        loadCacheData();
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        // Unregistration is posted to the worker scheduler, in the same way that registration was.
        unregisterReceivers();
    }

    /**
     * Runs on the worker scheduler. It reads the board, the clicked team's watches, the news and
     * the teams from the store, and renders the cached state with refreshNews false only when both
     * a board and a news page exist.
     */
    private void loadCacheData() {
        Observable.just(0).observeOn(AppSchedulers.WORK).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                FootBallBoard board = dataStore.getBoard();
                dataStore.getWatches(dataStore.getClickTeamId());
                dataStore.getNews();
                dataStore.getTeams();
                // The persisted page index is restored before getShownNews pages from it. For
                // example, index 3 with 9 cached news gives items 3 to 5 and moves the index to 6.
                shownNewsIndex = dataStore.getShownNewsIndex();
                shownNews = getShownNews();
                if (!defaultTeamLoaded && board != null && shownNews != null) {
                    AppLog.debug(TAG, "loadCache");
                    renderCard(false);
                }
            }
        });
    }

    @Override
    protected void onEnterPage() {
        AppLog.debug(TAG, "onEnterPage");
        delayLoadData();
    }

    @Override
    protected void onCardShow() {
        AppLog.debug(TAG, "onCardShow delayLoadData");
        delayLoadData();
    }

    /**
     * Collapses bursts of triggers into one load: each call cancels the pending timer, so calls
     * less than 100 ms apart run loadData only once, on the worker scheduler.
     */
    private void delayLoadData() {
        if (delayLoadSubscription != null && !delayLoadSubscription.isUnsubscribed()) {
            Log.d(TAG, "delayLoadData cancel previous load");
            delayLoadSubscription.unsubscribe();
        }
        delayLoadSubscription = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AppSchedulers.WORK).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                loadData();
            }
        });
    }

    /**
     * Decides whether the default team board must come from the network before the matches are
     * loaded.
     */
    private void loadData() {
        final FootBallBoard footBallBoard = dataStore.getBoard();
        // Example: a board updated 4 days ago gives 345600000 > 259200000, so it is fetched again.
        // A missing board is always fetched.
        boolean updateTeamList = (footBallBoard == null) || (Math.abs(footBallBoard.getUpdateTime() - System.currentTimeMillis()) > UPDATE_TEAM_LIST_FREQUENCY);

        if (!updateTeamList) {
            AppLog.debug(TAG, "loadData from cache");
            loadWatchItems();
        } else {
            Log.d(TAG, "requestFootBallDefaultTeamList from net");
            CardDataRequester.getInstance(getContext()).requestFootBallDefaultTeamList(AppSchedulers.WORK, new RequestCallback<FootBallBoard>() {
                @Override
                public void onSuccess(int reqId, FootBallBoard result) {
                    // A null result ends the chain: no watches or news are loaded and nothing is
                    // rendered.
                    if (result != null) {
                        defaultTeamLoaded = true;
                        Log.d(TAG, "requestFootBallDefaultTeamList from net success:" + StringUtils2.join(result.getDefaultTeam(), null, null, ","));
                        dataStore.saveBoard(result);
                        // Default teams seed the followed list only when the user has none, so
                        // user choices are not overwritten.
                        if (!dataStore.hasTeams()) {
                            dataStore.saveTeams(result.getDefaultTeam(), false);
                        }
                        cardSyncManager.unregisterListener(FootBallCardProvider.this);
                        loadWatchItems();
                    }
                }

                @Override
                public void onError(int reqId, Exception ex) {
                    Log.d(TAG, "requestFootBallDefaultTeamList from net onFailed");
                    // On failure the provider listens for sync so onSyncStateChanged can retry,
                    // and it still continues with the cached teams.
                    cardSyncManager.registerListener(FootBallCardProvider.this);

                    loadWatchItems();
                }
            });
        }
    }

    /**
     * Resolves the team to show, chooses between a live score request, a match list request or
     * neither, renders the cached state first, and then renders again when the network callback
     * arrives.
     */
    private void loadWatchItems() {
        List<FootBallTeam> list = dataStore.getTeams();
        boolean needUpdateMatch = true;
        boolean needUpdateScore = false;
        //fetch match
        final long teamId;
        long currentTeamId = dataStore.getClickTeamId();
        if (currentTeamId > 0 && list != null && list.size() > 0) {
            boolean hasTeam = false;
            for (FootBallTeam footBallTeam : list) {
                if (currentTeamId == footBallTeam.getId()) {
                    hasTeam = true;
                    break;
                }
            }
            if (!hasTeam) {
                currentTeamId = -1;
            }
        }
        // Fallback example: a clicked id 42 that is not in teams [7, 9] becomes -1, then 7, the
        // first team.
        if (currentTeamId <= 0 && list != null && list.size() > 0) {
            currentTeamId = list.get(0).getId();
        }
        teamId = currentTeamId;
        if (teamId > 0 && list != null && list.size() > 0) {

            FootBallWatches watches = dataStore.getWatches(teamId);
            long currentTime = System.currentTimeMillis();

            // With no cached watches for this team, or no valid update time, needUpdateMatch stays
            // true and the full match list is fetched.
            if (watches == null || watches.getTeamId() != teamId || watches.getUpdateTime() <= 0) {
                AppLog.debug(TAG, "loadWatchItems 1");
            } else if (isUpdateScoreAfterWatchEnd(watches)) {
                AppLog.debug(TAG, "loadWatchItems isUpdateScoreAfterWatchEnd");
                needUpdateMatch = false;
                needUpdateScore = true;
            } else if (hasOngoingMatch(watches) && isShowing()) {
                AppLog.debug(TAG, "loadWatchItems hasGoingWatch");
                needUpdateMatch = false;
                needUpdateScore = true;
                if (Math.abs(currentTime - watches.getUpdateTime()) <= FOOTBALL_SCORE_UPDATE_FREQUENCY) {
                    needUpdateScore = false;
                }
            } else if (isUpdatedNextMatch(watches)) {
                AppLog.debug(TAG, "loadWatchItems isUpdatedNextMath");
            } else {
                needUpdateMatch = Math.abs(currentTime - watches.getUpdateTime()) > FOOTBALL_MATCH_UPDATE_FREQUENCY;
            }

            // Cached matches are rendered immediately, and the network callbacks below call
            // onWatchesLoaded again with fresh data.
            if (dataStore.getBoard() != null) {
                AppLog.debug(TAG, "first loadWatches from cache, needUpdateMatch:" + needUpdateMatch + ",needUpdateScore:" + needUpdateScore);
                onWatchesLoaded();
            }

            if (needUpdateScore) {
                AppLog.debug(TAG, "needUpdateScore");
                // Only the first match's id is used for the score request. The checks below stop
                // the method when the list or its first item is missing.
                List<FootBallWatchItem> matches = watches.getMatches();
                if (matches == null || matches.size() < 0 || matches.get(0) == null) {
                    Log.w(TAG, "matches invalid");
                    return;
                }
                final long requestTeamId = teamId;
                CardDataRequester.getInstance(getContext()).requestFootBallScore(AppSchedulers.WORK, matches.get(0).getId(), new RequestCallback<FootBallWatchItem>() {
                    @Override
                    public void onSuccess(int reqId, FootBallWatchItem result) {
                        AppLog.debug(TAG, "requestFootBallScore from net success:" + result);
                        if (result == null) {
                            return;
                        }

                        // The score is written into the cached watches object, which is then saved
                        // under the team that was requested.
                        List<FootBallWatchItem> matches = watches.getMatches();
                        matches.get(0).updateScore(result.getHostScore(), result.getVisitScore(), result.getBizStatusDesc(), result.getBizStatus());
                        AppLog.debug(TAG, "requestFootBallScore from net success:" + matches.get(0));
                        dataStore.saveWatches(requestTeamId, watches);
                        onWatchesLoaded();
                    }

                    @Override
                    public void onError(int reqId, Exception ex) {
                        AppLog.debug(TAG, "requestFootBallScore from net onFailed:");
                        cardSyncManager.registerListener(FootBallCardProvider.this);

                        onWatchesLoaded();
                    }
                });
            } else if (needUpdateMatch) {
                AppLog.debug(TAG, "needUpdateMatch");
                // The id is captured so the callback saves under the team that was requested, even
                // if the selected team changes meanwhile.
                final long requestTeamId = teamId;
                CardDataRequester.getInstance(getContext()).requestFootBallMatchByTeamId(AppSchedulers.WORK, teamId, new RequestCallback<FootBallWatches>() {
                    @Override
                    public void onSuccess(int reqId, FootBallWatches result) {
                        AppLog.debug(TAG, "requestFootBallMatchByTeamId from net, succeed:" + result);

                        if (result == null) {
                            return;
                        }

                        // Stamps the followed team's id, name and league onto the result before it
                        // is saved.
                        for (FootBallTeam team : list) {
                            if (requestTeamId == team.getId()) {
                                result.setTeamId(requestTeamId);
                                result.setName(team.getName());
                                result.setLeagueId(team.getLeagueId());
                                break;
                            }
                        }
                        dataStore.saveWatches(requestTeamId, result);

                        cardSyncManager.unregisterListener(FootBallCardProvider.this);
                        onWatchesLoaded();
                    }

                    @Override
                    public void onError(int reqId, Exception ex) {
                        AppLog.debug(TAG, "requestFootBallMatchByTeamId from net, onFailed");
                        cardSyncManager.registerListener(FootBallCardProvider.this);
                        onWatchesLoaded();
                    }
                });
            }
        } else {
            // With no team resolved, the watches step is skipped and the flow goes straight to the
            // news check.
            onWatchesLoaded();
        }
    }

    /**
     * Runs for the news switch broadcast. It shows the next page from the cache, or requests news
     * when the cache cannot fill another page.
     */
    private void checkNewsCache() {
        if (isCacheExpired()) {
            AppLog.debug(TAG, "cache expired");
            requestFootBallInfo();
        } else {
            AppLog.debug(TAG, "cache not expired shown cache index:" + shownNewsIndex);
            renderCard(true);
        }
    }

    /**
     * 缓存数据不足以再显示一页时需要重新请求
     */
    private boolean isCacheExpired() {
        int newsCount = getNewsCount();
        int pageSize = getPageSize();
        // Example: index 6, page size 3 and 8 cached news gives 9 > 8, so the cache counts as
        // expired.
        return shownNewsIndex + pageSize > newsCount;
    }

    private int getNewsCount() {
        List<FootBallNews> newsList = dataStore.getNews();
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * True when any match has start < now < start + 3 h and a bizStatus other than
     * FOOTBALL_MATCH_DOWN. Example: kickoff 14:00 and now 15:30 gives true.
     */
    private static boolean hasOngoingMatch(FootBallWatches watches) {
        if (watches == null || watches.getMatches() == null || watches.getMatches().size() <= 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        for (FootBallWatchItem watchItem : watches.getMatches()) {
            long startTime = watchItem.getStartTime();
            long endTime = startTime + FOOTBALL_MATCH_DURATION;
            if (startTime < currentTime && currentTime < endTime && watchItem.getBizStatus() != FOOTBALL_MATCH_DOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上次更新在比赛结束之前，当前时间在比赛结束之后且在开赛一天之内
     */
    private static boolean isUpdateScoreAfterWatchEnd(FootBallWatches watches) {
        if (watches == null || watches.getMatches() == null || watches.getMatches().size() <= 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        for (FootBallWatchItem watchItem : watches.getMatches()) {
            long startTime = watchItem.getStartTime();
            long endTime = startTime + FOOTBALL_MATCH_DURATION;
            long oneDayAfterStartTime = startTime + FOOTBALL_MATCH_ONE_DAY;
            if (watches.getUpdateTime() < endTime && currentTime > endTime && currentTime < oneDayAfterStartTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * 存在开赛已超过一天的比赛
     */
    private static boolean isUpdatedNextMatch(FootBallWatches watches) {
        if (watches == null || watches.getMatches() == null || watches.getMatches().size() <= 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        for (FootBallWatchItem watchItem : watches.getMatches()) {
            long startTime = watchItem.getStartTime();
            long startTimeOneDayAfter = startTime + FOOTBALL_MATCH_ONE_DAY;
            if (currentTime > startTimeOneDayAfter) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSyncStateChanged(boolean needSync) {
        // Only a true value reloads. The listener is registered only after a network failure and
        // removed after a success.
        if (needSync) {
            delayLoadData();
        }
    }

    /**
     * Shared continuation for every watches path, including failures, so news and rendering always
     * follow.
     */
    private void onWatchesLoaded() {
        AppLog.debug(TAG, "onWatchesLoaded");
        refreshNewsIfStale();
    }

    private void refreshNewsIfStale() {
        if (isNewsStale()) {
            requestFootBallInfo();
        } else {
            renderCard(false);
        }
    }

    /**
     * Sends the installed version code of the named package with the request. Both success and
     * failure render with refreshNews true, so a failure still advances to the next cached page.
     */
    private void requestFootBallInfo() {
        AppLog.debug(TAG, "requestFootBallInfo");
        long readerVersion = getReaderVersion();
        final RequestCallback<List<FootBallNews>> callback = new RequestCallback<List<FootBallNews>>() {
            @Override
            public void onSuccess(int reqId, List<FootBallNews> result) {
                AppLog.debug(TAG, "requestFootBallInfo onSuccess:" + result);
                dataStore.saveNews(result);
                // When the result holds at least two pages, the page index is reset to 0 so the
                // new news is shown from the start.
                saveNewsIfNeeded(result);
                cardSyncManager.unregisterListener(FootBallCardProvider.this);
                renderCard(true);
            }

            @Override
            public void onError(int reqId, Exception ex) {
                AppLog.debug(TAG, "requestFootBallInfo onFailed");

                cardSyncManager.registerListener(FootBallCardProvider.this);
                renderCard(true);
            }
        };
        CardDataRequester.getInstance(getContext()).requestFootBallInfo(AppSchedulers.WORK, readerVersion, callback);
    }

    /**
     * A null news list always counts as stale. Otherwise the news is stale when its update time is
     * more than 15 minutes from now in either direction.
     */
    private boolean isNewsStale() {
        List<FootBallNews> newsList = dataStore.getNews();
        if (newsList == null) {
            return true;
        }

        long updateTime = dataStore.getNewsUpdateTime();
        long currentTime = System.currentTimeMillis();
        return Math.abs(updateTime - currentTime) > FOOTBALL_NEWS_EXPIRE_TIME;
    }

    /**
     * Null results are ignored. Example: 6 items with page size 3 meets 6 >= 6, so the index is
     * reset to 0 and the news is saved.
     */
    private void saveNewsIfNeeded(List<FootBallNews> result) {
        if (result == null) {
            return;
        }
        int pageSize = getPageSize();
        if (result.size() >= 2 * pageSize) { //备份一份缓存数据，并重置页面索引
            shownNewsIndex = 0;
            AppLog.debug(TAG, "saveNewsIfNeed");
            dataStore.saveNews(result);
        }
    }

    /**
     * A list of page size or fewer items is returned whole, and the index is left unchanged.
     * Larger lists return the page that starts at the index, wrapping to 0 when too few items
     * remain, and advance the index to the page end.
     */
    private List<FootBallNews> getShownNews() {
        int pageSize = getPageSize();
        List<FootBallNews> list = dataStore.getNews();
        if (list != null && list.size() > pageSize) {
            int realStartIndex;
            int realEndIndex;
            // Wrap example: 7 news with index 6 gives 9 > 7, so items 0 to 2 are returned and the
            // index becomes 3.
            if ((shownNewsIndex + pageSize) > list.size()) {
                AppLog.debug(TAG, "cache info from 0 index");
                realStartIndex = 0;
                realEndIndex = pageSize;
            } else {
                realStartIndex = shownNewsIndex;
                realEndIndex = realStartIndex + pageSize;
            }

            list = list.subList(realStartIndex, realEndIndex);
            AppLog.debug(TAG, "mShownNbaInfoIndex:" + realEndIndex);
            shownNewsIndex = realEndIndex;
        }
        return list;
    }

    private long getReaderVersion() {
        return AppUtil.getAppVersionCode(getContext(), "com.meizu.media.reader");
    }

    private int getPageSize() {
        return FOOTBALL_CARD_PAGE_SIZE;
    }

    /**
     * Builds the card on the background scheduler and applies it on the main scheduler.
     * refreshNews decides whether the news page advances or the previous page is reused.
     */
    private void renderCard(final boolean refreshNews) {
        AppLog.debug(TAG, "onFootBallNewsLoaded:" + refreshNews);

        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String s) {
                final List<FootBallTeam> teamList = dataStore.getTeams();
                long clickTeamId = dataStore.getClickTeamId();
                int index = 0;
                long showTeamId;
                // The team is resolved in the same way as in loadWatchItems, and the index of the
                // matching team is also recorded for the team strip.
                if (clickTeamId > 0 && teamList != null && teamList.size() > 0) {
                    boolean hasTeam = false;
                    for (int i = 0; i < teamList.size(); i++) {
                        FootBallTeam footBallTeam = teamList.get(i);
                        if (clickTeamId == footBallTeam.getId()) {
                            index = i;
                            hasTeam = true;
                            break;
                        }
                    }
                    if (hasTeam) {
                        showTeamId = clickTeamId;
                    } else {//已经取消关注,显示列表中的第一个
                        showTeamId = -1;
                        index = 0;
                    }
                } else {
                    index = 0;
                    showTeamId = -1;
                }
                // Applies the first-team fallback both when nothing was clicked and when the
                // clicked team is no longer followed.
                if (showTeamId <= 0 && teamList != null && teamList.size() > 0) {
                    showTeamId = teamList.get(0).getId();
                }
                AppLog.debug(TAG, "viewingTeamId:" + showTeamId);
                FootBallWatches watches = dataStore.getWatches(showTeamId);
                boolean fold = ApiFactory.getInstance().settings.isFootBallCardFolded();
                if (refreshNews) {
                    List<FootBallNews> news = getShownNews();
                    shownNews = news;
                }
                // Saved even without a page change, so the persisted index always matches the page
                // that was last chosen.
                dataStore.saveShownNewsIndex(shownNewsIndex);
                // These fields are published for toggleFold, which rebuilds the views without
                // repeating this resolution.
                teamIndex = index;
                FootBallCardProvider.this.watches = watches;
                return FootBallCardViews.build(getContext(), index, teamList, watches, shownNews, fold, false, forceRefresh);
            }
        }).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AppSchedulers.MAIN).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateViews(remoteViews);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Build errors are only logged, and the card keeps its previous views.
                Log.w(TAG, "", throwable);
            }
        });

    }

    /**
     * The first render adds the card and stores its id, and later renders replace the card's
     * views. Clearing forceRefresh here limits it to the build just applied.
     */
    private void updateViews(RemoteViews remoteViews) {
        forceRefresh = false;
        if (cardId <= 0) {
            cardId = addCard(remoteViews, 0, 0);
        } else {
            updateCard(cardId, remoteViews);
        }
    }

    /**
     * Fold and news switch actions arrive through the context receiver, and team changes arrive
     * through a local broadcast. All are registered on the worker scheduler.
     */
    private void registerReceivers() {
        Observable.just(0).observeOn(AppSchedulers.WORK).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                IntentFilter filter = new IntentFilter(ACTION_FOLD);
                filter.addAction(ACTION_FOOTBALL_INFO_SWITCH);
                getContext().registerReceiver(actionReceiver, filter);
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter(FOOTBALL_ACTION_TEAM_CHANGED));

                registerPackageReceiver();
            }
        });
    }

    private void unregisterReceivers() {
        Observable.just(0).observeOn(AppSchedulers.WORK).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                getContext().unregisterReceiver(actionReceiver);
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);

                unregisterPackageReceiver();
            }
        });
    }

    /**
     * The null check prevents registering twice. The filter matches package add and remove events
     * only for the one package named, using a literal match, type 0.
     */
    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new PackageChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            intentFilter.addDataSchemeSpecificPart("com.android.calendar", 0);
            getContext().registerReceiver(packageReceiver, intentFilter);
        }

    }

    /**
     * The field is cleared so a later registerPackageReceiver can register again.
     */
    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * Each action is handled on the worker scheduler. The intent is captured as final for use
     * inside that task.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Observable.just(0).observeOn(AppSchedulers.WORK).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        switch (intent.getAction()) {
                            case FOOTBALL_ACTION_TEAM_CHANGED: {
                                // A team change sets forceRefresh and then calls loadData
                                // directly, without the 100 ms debounce.
                                forceRefresh = true;
                                loadData();
                            }
                            break;
                            case ACTION_FOLD: {
                                long now = System.currentTimeMillis();
                                // Example: a second fold broadcast 200 ms after the first is
                                // ignored, because 200 < 400.
                                if (Math.abs(now - lastFoldTime) >= FOLD_INTERVAL) {
                                    lastFoldTime = now;
                                    toggleFold();
                                }
                            }
                            break;
                            case ACTION_FOOTBALL_INFO_SWITCH: {
                                // Pages through the news: the next page comes from the cache when
                                // it holds enough items, and a network request is made otherwise.
                                checkNewsCache();
                            }
                            break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Package broadcasts carry a package: URI, and the package name is its scheme-specific part.
     * Without data this returns null.
     */
    private String getPackageNameFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            return data.getSchemeSpecificPart();
        }
        return null;
    }

    /**
     * Broadcasts without a package name are ignored. Adds and removes schedule a debounced reload.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                String packageName = getPackageNameFromIntent(intent);
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if ("android.intent.action.PACKAGE_REMOVED".equals(action) || "android.intent.action.PACKAGE_ADDED".equals(action)) {
                    delayLoadData();
                }
            }
        }
    }

    /**
     * Flips the persisted fold flag and rebuilds the views from the fields saved by the last
     * render, with partial set true and forceRefresh false. The partial update goes to the cardId
     * of the last render, on the main scheduler.
     */
    private void toggleFold() {
        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String s) {
                AssistantSettings settings = ApiFactory.getInstance().settings;
                boolean seleted = settings.isFootBallCardFolded();
                settings.putBoolean(KEY_FOOTBALL_CARD_FOLD, !seleted);
                return FootBallCardViews.build(getContext(), teamIndex, dataStore.getTeams(), watches, shownNews, !seleted, true, false);
            }
        }).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AppSchedulers.MAIN).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                if (remoteViews != null) {
                    partiallyUpdateCard(cardId, remoteViews);
                }
            }
        });
    }

}

/*
 * Drives an NBA card: it loads a scoreboard, the selected team's watch list and a paged list of
 * info items, either from the cache held by NbaDataService or from the network through
 * CardDataRequester, then renders RemoteViews and adds or updates a single card view. Refreshes,
 * reloads, sync changes, package add/remove events and team-change broadcasts all lead to
 * loadBoard. loadBoard picks the off-season path or the on-season chain loadWatches,
 * onWatchesLoaded, loadInfoOnSeason and buildCard. The fields teamIndex, watches, nbaInfos,
 * shownInfoIndex and offSeason keep the last rendered state, which fold toggling and info paging
 * reuse without reloading. Work is spread over background, IO and main schedulers, so these fields
 * are written from several threads.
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
import com.meizu.assistant.api.NbaDataService;
import com.meizu.assistant.service.request.CardDataRequester;
import com.meizu.assistant.service.request.RequestCallback;
import com.meizu.assistant.service.module.NBABoard;
import com.meizu.assistant.service.module.NBATeam;
import com.meizu.assistant.service.module.NBAWatchItem;
import com.meizu.assistant.service.module.NBAWatches;
import com.meizu.assistant.service.module.NbaInfoContent;
import com.meizu.assistant.tools.AppLog;
import com.meizu.assistant.tools.AppSchedulers;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.gslb.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class NBACardProvider extends CardProvider implements CardSyncManager.CardSyncListener {
    private static final String TAG = "NBACardProvider";
    /**
     * Id returned by addCardView; zero or less means no card view has been added yet, so the next
     * render adds one instead of updating.
     */
    private int viewId;
    private NbaDataService dataService;

    /**
     * Sync manager this provider joins after a failed network request and leaves after a
     * successful one, so a later sync change can retry the load.
     */
    private CardSyncManager cardListener;

    /**
     * Position of the selected team in the teams list used for the last on-season render;
     * showNbaInfo and toggleFold reuse it.
     */
    private int teamIndex;

    /**
     * Watch list used for the last on-season render, set inside buildCard.
     */
    private NBAWatches watches;

    /**
     * Info items currently shown, set on each render and used for fold views and as the fallback
     * when an info request fails.
     */
    private List<NbaInfoContent> nbaInfos;
    /**
     * index in the cached nba info right after the part currently shown
     */
    private int shownInfoIndex;

    /**
     * Pending debounced load, kept so a newer scheduleLoad call can cancel it.
     */
    private Subscription delayedLoad;

    /**
     * Time of the last accepted fold toggle, used to drop toggles that arrive within 400 ms of it.
     */
    private long lastFoldTime;
    /**
     * flag to represent if the card is off season, true when off season, false otherwise
     */
    private boolean offSeason;
    /**
     * Set once a board arrives from the network, so the cached render in loadCache cannot
     * overwrite fresher data.
     */
    private boolean boardFromNet;

    /**
     * Receiver for package add/remove events, non-null only while registered.
     */
    private BroadcastReceiver packageReceiver;

    @Override
    protected void onCreate(Context context) {
        // The services are fetched before loadCache because the cache read goes through
        // dataService; receiver registration is then moved onto the background scheduler.
        dataService = ApiFactory.getInstance().nbaDataService;
        cardListener = ApiFactory.getCardSyncManager();
        prepare();
        loadCache();

        Observable.just(Integer.valueOf(0)).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer unused) {
                // Team changes arrive as local broadcasts, while fold and info-switch actions
                // arrive through a context receiver on the same actionReceiver.
                LocalBroadcastManager.getInstance(NBACardProvider.this.getContext()).registerReceiver(actionReceiver,
                      new IntentFilter("com.meizu.assistant.action.NBA_TEAM_CHANGED"));
                IntentFilter filter = new IntentFilter("NBACard.ACTION_FOLD");
                filter.addAction("com.meizu.assistant.action.NBA_INFO_SWITCH");
                NBACardProvider.this.getContext().registerReceiver(actionReceiver, filter);

                registerPackageReceiver();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistration mirrors onCreate: the local receiver is removed at once, the context
        // receivers on the background scheduler.
        cardListener.removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);

        Observable.just(Integer.valueOf(0)).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer unused) {
                getContext().unregisterReceiver(actionReceiver);
                unregisterPackageReceiver();
            }
        });
    }

    @Override
    protected void onRefresh() {
        scheduleLoad();
    }

    @Override
    protected void onReload() {
        scheduleLoad();
    }

    /**
     * Debounces loads: each call cancels a still pending load and starts a 100 ms timer that runs
     * loadBoard on the background scheduler. For example, a refresh followed by a reload 50 ms
     * later yields a single loadBoard.
     */
    private void scheduleLoad(){
        if (delayedLoad != null && !delayedLoad.isUnsubscribed()) {
            android.util.Log.d(TAG, "delayLoadData cancel previous load");
            delayedLoad.unsubscribe();
        }
        delayedLoad = Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Long>() {
            @Override
            public void call(Long unused) {
                loadBoard();
            }
        });
    }

    /**
     * Reloads the card when one of the watched packages is installed or removed; intents without
     * an action or a package name are ignored.
     */
    private class PackageChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();

            if (TextUtils.isEmpty(getPackageFromIntent(intent))) {
                return;
            }

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                scheduleLoad();
            }
        }
    }

    private void registerPackageReceiver(){
        // Registers at most once. The filter matches only package-scheme data for the calendar and
        // reader packages, and pattern type 0 matches the names literally.
        if (packageReceiver == null ){
            packageReceiver = new PackageChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            filter.addDataSchemeSpecificPart("com.android.calendar", 0);
            filter.addDataSchemeSpecificPart("com.meizu.media.reader", 0);
            getContext().registerReceiver(packageReceiver, filter);
        }
    }

    private void unregisterPackageReceiver(){
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            // Clearing the field lets a later registerPackageReceiver call register again.
            packageReceiver = null;
        }
    }

    private String getPackageFromIntent(Intent intent) {
        // Package broadcasts carry a "package:<name>" data URI, so the scheme-specific part is the
        // package name; an intent without data yields null.
        Uri uri = intent.getData();
        String pkgName = uri != null ? uri.getSchemeSpecificPart() : null;
        return pkgName;
    }

    private void loadCache() {
        // Draws a first card from cached data on the background scheduler: the off-season view
        // with the current info page, or the on-season view with the selected team's cached watch
        // list. Nothing is drawn when no board is cached, when no watch list is cached on-season,
        // or when a network board has already arrived.
        Observable.just(Integer.valueOf(0)).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer unused) {
                NBABoard board = dataService.getBoard();
                offSeason = isOffSeason(board);

                List<NBATeam> teams = dataService.getTeams();
                long teamId = dataService.getSelectedTeamId();

                NBAWatches watches = dataService.getWatches(teamId);
                // The saved page index must be restored before slicing so that paging continues
                // from the last shown page and advances by one page.
                shownInfoIndex = dataService.getShownInfoIndex();
                nbaInfos = sliceCachedInfo();
                dataService.getInfoUpdateTime();

                if (!boardFromNet && board != null) {
                    AppLog.log(TAG, "loadCache really");
                    if (isOffSeason(board)) {
                        showOffSeasonCard(nbaInfos);
                    } else if (watches != null) {
                        int teamIndex = indexOfTeam(teams, teamId);
                        buildCard(teamIndex, board, teams, watches, nbaInfos);
                    }
                }
            }
        });
    }

    private void loadBoard() {
        final NBABoard cached = dataService.getBoard();
        // The cached board is used unless it is missing or its update time differs from now by
        // more than 24 hours (86400000 ms); the absolute difference also rejects timestamps in the
        // future.
        if (cached == null || Math.abs(cached.getUpdateTime() - System.currentTimeMillis()) > 86400000L) {
            Log.d(TAG, "loadData board from net");
            CardDataRequester.getInstance(getContext())
                  .requestBoard(AppSchedulers.BACKGROUND, new RequestCallback<NBABoard>() {

                      @Override
                      public void onSuccess(int requestId, NBABoard board) {
                          AppLog.log(TAG, "loadData board from net, succeed");
                          boardFromNet = true;
                          dataService.saveBoard(board);
                          // The watch configuration from the board is stored only when none exists
                          // yet, so a saved one is never overwritten here.
                          if (!dataService.hasWatchConfig() && board != null && board.getConf() != null
                                && board.getConf().getWatch() != null) {
                              dataService.saveWatchConfig(board.getConf().getWatch(), false);
                          }
                          // A successful request needs no sync retry, so the listener is dropped.
                          cardListener.removeListener(NBACardProvider.this);
                          onBoardLoaded(board);
                      }

                      @Override
                      public void onFailure(int requestId, Exception error) {
                          AppLog.log(TAG, "loadData board from net, failed");
                          // On failure the provider waits for a sync change to retry and meanwhile
                          // renders from the old cache, which may be null.
                          cardListener.addListener(NBACardProvider.this);
                          onBoardLoaded(cached);
                      }
                  });
        } else {
            AppLog.log(TAG, "loadData board from cache");
            onBoardLoaded(cached);
        }
    }

    private void onBoardLoaded(NBABoard board) {
        // The off-season path skips the watch list and goes straight to info loading, without
        // forcing a network fetch.
        if (isOffSeason(board)) {
            AppLog.log(TAG, "isOffSeason");
            loadOffSeasonInfo(false);
            return;
        } else {
            loadWatches(board);
        }
    }

    private boolean isOffSeason(NBABoard board) {
        // The result is also stored in offSeason, so every check updates the page size and the
        // render path; a null board counts as on-season.
        boolean off = board != null && board.isOffSeason();
        offSeason = off;
        return off;
    }

    private void loadWatches(final NBABoard board) {
        // Works out which team to show and whether its cached watch list is fresh enough, then
        // either renders from the cache or requests the list. A missing board or board config, or
        // an empty team list, ends with a null watch list, which onWatchesLoaded turns into a
        // placeholder.
        final List<NBATeam> teams = dataService.getTeams();
        long teamId = dataService.getSelectedTeamId();
        if (board == null || board.getConf() == null) {
            onWatchesLoaded(board, teams, teamId, null);
            return;
        }
        // A selected id that is not in the teams list is dropped. For example, selected 42 with
        // teams [7, 9] becomes -1 and then falls back to 7, the first team.
        if (teamId > 0 && teams != null && teams.size() > 0) {
            boolean subscribed = false;
            for (NBATeam team : teams) {
                if (teamId == team.getId()) {
                    subscribed = true;
                    break;
                }
            }
            if (!subscribed) {
                teamId = -1;
            }
        }
        if (teamId <= 0 && teams != null && teams.size() > 0) {
            teamId = teams.get(0).getId();
        }
        if (teamId <= 0 || teams == null || teams.size() <= 0) {
            onWatchesLoaded(board, teams, teamId, null);
            return;
        }

        final long targetId = teamId;
        NBAWatches watches = dataService.getWatches(targetId);

        // A cached list for another team, or one without an update time, is always reloaded.
        boolean needLoad = watches == null || watches.getId() != targetId || watches.getUpdateTime() <= 0;

        // watches has finished match
        if (watches == null || hasFinishedMatch(watches)) {
            needLoad = true;
        }

        long tmillis = System.currentTimeMillis();

        // live matches shown on a visible card are refreshed more often
        if (watches != null && (hasLiveMatch(watches) && isVisible())) {
            // A live match on a visible card forces a reload once the list is older than 5 minutes
            // (300000 ms).
            if (Math.abs(tmillis - watches.getUpdateTime()) > 300000L) {
                needLoad = true;
            }
        } else if (watches != null) {
            // In every other case a cached list stays valid for 12 hours (43200000 ms).
            if (Math.abs(tmillis - watches.getUpdateTime()) > 43200000L) {
                needLoad = true;
            }
        }

        if (!needLoad) {
            AppLog.log(TAG, "loadWatches from cache, visible = " + isVisible());
            onWatchesLoaded(board, teams, targetId, watches);
            return;
        }

        AppLog.log(TAG, "loadWatches from net, visible = " + isVisible());
        CardDataRequester.getInstance(getContext())
              .requestWatches(AppSchedulers.BACKGROUND, targetId, new RequestCallback<NBAWatches>() {
                  @Override
                  public void onSuccess(int i, NBAWatches res) {
                      AppLog.log(TAG, "loadWatches from net, succeed");
                      if (res != null) {
                          // The response is stamped with the requested team's id and name before
                          // saving, since later cache lookups and freshness checks compare by id.
                          for (NBATeam team : teams) {
                              if (targetId == team.getId()) {
                                  res.setId(targetId);
                                  res.setName(team.getName());
                              }
                          }
                          dataService.saveWatches(targetId, res);
                          cardListener.removeListener(NBACardProvider.this);
                      }
                      onWatchesLoaded(board, teams, targetId, res);
                  }

                  @Override
                  public void onFailure(int i, Exception e) {
                      NBAWatches watches = dataService.getWatches(targetId);
                      // On failure a cached list younger than 12 hours is still shown; an older
                      // one is dropped so that a placeholder appears instead.
                      if (watches != null && Math.abs(watches.getUpdateTime() - System.currentTimeMillis()) < 43200000L) {
                          AppLog.log(TAG, "loadWatches from net, failed. use cache watches");
                      } else {
                          watches = null;
                          AppLog.log(TAG, "loadWatches from net, failed");
                      }

                      onWatchesLoaded(board, teams, targetId, watches);
                      cardListener.addListener(NBACardProvider.this);
                  }
                });
    }

    private void onWatchesLoaded(NBABoard board, List<NBATeam> teams,
          long teamId, NBAWatches watches) {
        if (watches == null) {
            if (board == null || !NetworkUtil.isNetworkAvailable(getContext())) {
                watches = NBAWatches.NO_NET_WORK_VALUE;
            } else if (teams != null && teams.size() > 0) {
                watches = NBAWatches.NO_MATCH_NEARLY_VALUE;
            } else {
                watches = NBAWatches.NO_ANY_TEAM_SUBSCRIBE;
            }
        }

        if (watches != null && watches.getId() <= 0 && board != null) {
            watches.setId(board.getCardId());
        }

        int teamIndex = indexOfTeam(teams, teamId);
        AppLog.log(TAG, "onWatchesLoaded update");

        loadInfoOnSeason(teamIndex, board, teams, watches);
    }

    private int indexOfTeam(List<NBATeam> teams, long teamId) {
        // Returns 0 for the first team and also when the list is null, the id is not positive or
        // no team matches, so a non-empty list always yields a usable position.
        int index = 0;
        if (teams == null || teamId <= 0) {
            return index;
        }
        for (int i = 0; i < teams.size(); i++) {
            if (teams.get(i).getId() == teamId) {
                index = i;
                break;
            }
        }
        return index;
    }

    private long getReaderId() {
        // The reader app's version code is passed to info requests as the reader id.
        return AppUtil.getAppVersionCode(getContext(), "com.meizu.media.reader");
    }

    /**
     * Fetch nba info from net, on both on and off nba season
     */
    private void requestNbaInfo() {
        AppLog.log(TAG, "requestNbaInfoFromNet from net");
        CardDataRequester.getInstance(getContext()).requestInfos(AppSchedulers.BACKGROUND, getReaderId(), new RequestCallback<List<NbaInfoContent>>(){

            @Override
            public void onSuccess(int requestId, List<NbaInfoContent> remoteData) {
                AppLog.log(TAG, "requestNbaInfoFromNet from net success");
                // A successful response replaces the cache only if it is large enough (see
                // saveNbaInfo); in both outcomes the card is redrawn from the cache, so a failure
                // shows the next cached page.
                saveNbaInfo(remoteData);
                showNbaInfo();
            }

            @Override
            public void onFailure(int requestId, Exception e) {
                AppLog.log(TAG, "requestNbaInfoFromNet from net fail");
                showNbaInfo();
            }
        });
    }

    private void showNbaInfo() {
        // Advances one page through the cache and redraws; on-season it reuses the last team index
        // and watch list, with the board and teams read again from the service.
        final List<NbaInfoContent> showData = sliceCachedInfo();
        if (offSeason) {
            AppLog.log(TAG, "onNbaInfoLoaded offSeason");
            showOffSeasonCard(showData);
        } else {
            buildCard(teamIndex, dataService.getBoard(), dataService.getTeams(), watches, showData);
        }
    }

    private void loadInfoOnSeason(final int selectedTeamIndex, final NBABoard board,
          final List<NBATeam> teams, final NBAWatches watches) {

        if (needInfoUpdate()) {
            AppLog.log(TAG, "loadNbaInfoOnSeason from net");
            long readerId = AppUtil.getAppVersionCode(getContext(), "com.meizu.media.reader");
            CardDataRequester.getInstance(getContext()).requestInfos(AppSchedulers.BACKGROUND, readerId,
                  new RequestCallback<List<NbaInfoContent>>() {
                      @Override
                      public void onSuccess(int requestId, List<NbaInfoContent> remoteData) {
                          AppLog.log(TAG, "loadNbaInfoOnSeason from net success data:" + remoteData);
                          saveNbaInfo(remoteData);
                          buildCard(selectedTeamIndex, board, teams, watches, sliceCachedInfo());
                      }

                      @Override
                      public void onFailure(int requestId, Exception e) {
                          AppLog.log(TAG, "loadNbaInfoOnSeason from net fail");
                          buildCard(selectedTeamIndex, board, teams, watches, nbaInfos);
                      }
                  });
        }else{
            AppLog.log(TAG, "loadNbaInfoOnSeason from cache");
            buildCard(selectedTeamIndex, board, teams, watches, nbaInfos);
        }
    }

    private List<NbaInfoContent> sliceCachedInfo(){
        // Returns the next page of cached info and advances shownInfoIndex, wrapping to the start
        // when a full page no longer fits. With 10 cached items and 3 per page the index goes 0,
        // 3, 6, 9; at 9 the page would end at 12, so items 0 to 2 are returned and the index
        // becomes 3. A cache no larger than one page is returned whole and leaves the index
        // unchanged, and a null cache returns null.
        List<NbaInfoContent> showData = dataService.getInfos();
        if (showData != null) {
            final int COUNT_NBA_SHOW_MAX = infoCountPerPage();
            AppLog.log(TAG, "cacheInfo size:" + showData.size());
            if (showData.size() > COUNT_NBA_SHOW_MAX) {
                if (shownInfoIndex + COUNT_NBA_SHOW_MAX > showData.size()) {
                    AppLog.log(TAG, "cache info from 0 index");
                    showData = showData
                          .subList(0, COUNT_NBA_SHOW_MAX);
                    shownInfoIndex = COUNT_NBA_SHOW_MAX;
                } else {
                    showData = showData
                          .subList(shownInfoIndex,
                                shownInfoIndex + COUNT_NBA_SHOW_MAX);
                    shownInfoIndex += COUNT_NBA_SHOW_MAX;
                }

                AppLog.log(TAG, "mShownNbaInfoIndex:" + shownInfoIndex);
            }
        }
        return showData;
    }

    private void loadOffSeasonInfo(boolean forceUpdate) {
        // forceUpdate skips the freshness check; the only caller in this class passes false.
        if (forceUpdate || needInfoUpdate()){
            AppLog.log(TAG, "loadNbaInfoOffSeason needUpdate");
            requestNbaInfo();
        } else {
            AppLog.log(TAG, "loadNbaInfoOffSeason from cache");
            showOffSeasonCard(nbaInfos);
        }
    }

    private int infoCountPerPage() {
        // Off-season cards show 5 info items per page, on-season cards 3.
        return offSeason ? 5 : 3;
    }

    private int cachedInfoCount(){
        List<NbaInfoContent> nbaInfos = dataService.getInfos();
        return nbaInfos != null ? nbaInfos.size() : 0;
    }

    private boolean isCacheExpired() {
        // True when the next page would run past the end of the cache, for example index 9 with 3
        // per page and 10 cached items. The info-switch action then fetches new info instead of
        // wrapping around.
        return shownInfoIndex + infoCountPerPage() > cachedInfoCount();
    }

    private boolean needInfoUpdate() {
        // A network fetch is needed when no list is cached or when the info update time differs
        // from now by more than 15 minutes (900000 ms).
        List<NbaInfoContent> data = dataService.getInfos();
        if (data == null) {
            return true;
        }
        return Math.abs(dataService.getInfoUpdateTime() - System.currentTimeMillis()) > 900000L ? true : false;
    }

    private void saveNbaInfo(List<NbaInfoContent> remoteData) {
        // Only responses of at least two pages (6 items on-season, 10 off-season) replace the
        // cache, and the page index restarts at 0 so the next slice starts at the top. Smaller or
        // null responses are dropped and the old cache stays.
        if (remoteData != null && remoteData.size() >= (infoCountPerPage()*2)) {
            shownInfoIndex = 0;
            AppLog.log(TAG, "saveNbaInfoFromNet");
            dataService.saveInfos(remoteData);
        }
    }

    private void showOffSeasonCard(final List<NbaInfoContent> showData){
        // Builds the off-season views on the IO scheduler, recording the shown items and
        // persisting the page index for later sessions, then adds or updates the card on the main
        // scheduler. Errors are only logged.
        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String s) {
                boolean isFolded = ApiFactory.getInstance().settings.isNbaCardFolded();
                nbaInfos = showData;
                dataService.saveShownInfoIndex(shownInfoIndex);
                return NbaRemoteViewsFactory.createOffSeasonViews(getContext(), showData, isFolded);
            }
        }).subscribeOn(AppSchedulers.IO).observeOn(AppSchedulers.MAIN).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                if (viewId <= 0) {
                    viewId = addCardView(views, 0L, 0L);
                } else {
                    updateCardView(viewId, views);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                android.util.Log.w(TAG, "", throwable);
            }
        });
    }

    private void buildCard(final int selectedTeamIndex, final NBABoard board, final List<NBATeam> teams,
          final NBAWatches watches, final List<NbaInfoContent> nbaInfo) {
        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String s) {
                boolean isFolded = ApiFactory.getInstance().settings.isNbaCardFolded();

                teamIndex = selectedTeamIndex;
                NBACardProvider.this.watches = watches;
                nbaInfos = nbaInfo;
                return NbaRemoteViewsFactory
                      .createSeasonViews(getContext(), selectedTeamIndex, board, teams, watches, nbaInfo, isFolded);
            }
        }).subscribeOn(AppSchedulers.IO).observeOn(AppSchedulers.MAIN).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                if (viewId <= 0) {
                    viewId = addCardView(views, 0L, 0L);
                } else {
                    updateCardView(viewId, views);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                android.util.Log.w(TAG, "", throwable);
            }
        });
    }

    @Override
    public void onSyncStateChanged(boolean soleBox) {
        // Only a sole-box sync state triggers a reload, and this listener is registered only after
        // a failed request.
        if (soleBox) {
            scheduleLoad();
        }
    }

    private static boolean hasLiveMatch(NBAWatches watches) {
        if (watches == null || watches.getItems() == null || watches.getItems().size() <= 0) {
            return false;
        }
        long tmillis = System.currentTimeMillis();
        for (NBAWatchItem wi : watches.getItems()) {
            // A match counts as live from its start until 3 hours (10800000 ms) later, unless its
            // bizStatus is 2.
            if (wi.getStartTime() < tmillis && tmillis < (wi.getStartTime() + 10800000L)
                  && wi.getBizStatus() != 2) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFinishedMatch(NBAWatches watches) {
        // True when some match's assumed end (start plus 3 hours) falls after the list's last
        // update but before now, so the cached list predates the final result. For example, start
        // 18:00, updated 19:00, now 22:30: the end at 21:00 lies between them, so the list is
        // reloaded.
        if (watches == null || watches.getItems() == null || watches.getItems().size() <= 0) {
            return false;
        }
        long tmillis = System.currentTimeMillis();
        for (NBAWatchItem wi : watches.getItems()) {
            long endDate = wi.getStartTime() + 10800000L;
            if (watches.getUpdateTime() < endDate && tmillis > endDate) {
                return true;
            }
        }
        return false;
    }

    private void toggleFold() {
        // Flips the stored fold flag and rebuilds fold views from the last rendered state without
        // reloading any data, then refreshes the card already registered under viewId.
        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String s) {
                RemoteViews remoteViews;
                AssistantSettings assistantSettings = ApiFactory.getInstance().settings;
                boolean isFolded = assistantSettings.isNbaCardFolded();
                assistantSettings.putBoolean("key_nba_card_fold", !isFolded);
                if (offSeason) {
                    remoteViews = NbaRemoteViewsFactory
                          .createOffSeasonFoldViews(getContext(), nbaInfos, !isFolded);
                } else {
                    remoteViews = NbaRemoteViewsFactory
                          .createSeasonFoldViews(getContext(), teamIndex, dataService.getBoard(), dataService.getTeams(), watches, nbaInfos, !isFolded);
                }
                return remoteViews;
            }
        }).subscribeOn(AppSchedulers.IO).observeOn(AppSchedulers.MAIN).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                if (views != null) {
                    refreshCardView(viewId, views);
                }
            }
        });
    }

    /**
     * Handles team changes, fold toggles and info page switches on the background scheduler; any
     * other action falls through the switch and does nothing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            AppLog.log(TAG, "action:" + intent.getAction());
            Observable.just(Integer.valueOf(0)).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer unused) {
                    final String action = intent.getAction();
                    switch (action) {
                        case "com.meizu.assistant.action.NBA_TEAM_CHANGED":
                            loadBoard();
                            break;
                        case "NBACard.ACTION_FOLD": // prevent two fast toggle
                            long tmillis = System.currentTimeMillis();
                            // Toggles at 1000 ms and 1300 ms are only 300 ms apart, so the second
                            // is dropped.
                            if (Math.abs(tmillis - lastFoldTime) >= 400L) {
                                lastFoldTime = tmillis;
                                toggleFold();
                            }
                            break;
                        case "com.meizu.assistant.action.NBA_INFO_SWITCH":
                            refreshOrShowCache();
                            break;
                    }
                }
            });
        }
    };

    private void refreshOrShowCache() {
        // On an info switch, pages through the cache, or fetches new info when the next page would
        // not fit.
        if (isCacheExpired()){
            AppLog.log(TAG, "cache expired");
            requestNbaInfo();
        } else {
            AppLog.log(TAG, "cache not expired shown cache index:" + shownInfoIndex);
            showNbaInfo();
        }
    }

    /**
     * Handles clicks carrying a "click_team" extra by storing the clicked team as the selected
     * one; -1, which also stands for a missing value, and the current team are ignored.
     */
    public static class NBACardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.hasExtra("click_team")) {
                return;
            }
            long clickedTeamId = intent.getLongExtra("click_team", -1L);
            if (clickedTeamId != -1L && clickedTeamId != ApiFactory.getInstance().nbaDataService.getSelectedTeamId()) {
                ApiFactory.getInstance().nbaDataService.setSelectedTeamId(clickedTeamId);
            }
        }
    }
}

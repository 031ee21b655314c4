/*
 * Lists the recent and upcoming matches of one league, given by id and name in the launching
 * intent, and scrolls to the latest match that starts before the end of yesterday. onCreate checks
 * the extras and calls loadMatches, which either shows an empty state (no network, or a stored
 * team selection that is empty) or starts a request whose MatchLoadListener passes the result to
 * onMatchesLoaded. That method has buildMatchList filter, sort and label the matches off the main
 * thread, then shows either the list or the no-match state. The views emptyView, loadingView,
 * overScrollLayout and topLine are toggled together so that only one state shows.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.SportsEventsSetting;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.SportsRecentlyMatchResult;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.SportsMatchListAdapter;
import com.meizu.assistant.ui.view.CustomEmptyView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.OverScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class SportsMatchListActivity extends BaseActivity {

    private MzRecyclerView recyclerView;

    private SportsMatchListAdapter matchAdapter;

    private boolean needsScroll;
    /**
     * Index of the row that scrollToTargetPosition puts at the top; set from
     * MatchDataHolder.nearestIndex.
     */
    private int scrollPosition;
    private long leagueId;
    private String leagueName;
    private View topLine;
    private CustomEmptyView emptyView;
    private LinearLayout loadingView;
    private OverScrollLayout overScrollLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_match_list);

        Intent intent = getIntent();
        leagueId = intent.getLongExtra("extra_league_id", -1);
        leagueName = intent.getStringExtra("extra_league_name");

        // A missing league id reads as -1. The return matters: the views are never set up, so
        // going on would reach loadMatches with null views.
        if (leagueId == -1 || leagueName == null) {
            finish();
            return;
        }

        setActionBarTitleText(getString(R.string.sports_match_list_title, leagueName));
        initViews();
        loadMatches();
    }

    private void initViews() {
        recyclerView = (MzRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        matchAdapter = new SportsMatchListAdapter();
        recyclerView.setAdapter(matchAdapter);

        overScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        topLine = findViewById(R.id.top_line);
        ScrollHelper.attachRecyclerPositionVisibility(overScrollLayout, recyclerView, topLine, 0, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        emptyView = (CustomEmptyView) findViewById(R.id.custom_empty_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_more_sports_match");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_more_sports_match");
    }

    private void loadMatches() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showNoNetwork();
            loadingView.setVisibility(View.GONE);
            overScrollLayout.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            return;
        }

        SportsEventsSetting sportsSetting = ServiceLocator.getDataService().sportsEventsSetting;
        // A stored but empty team selection means no team in this league is followed, so the
        // prompt to follow teams shows and no request is made; with no stored selection, every
        // match of the league is shown.
        if (sportsSetting.hasSelectedTeams(leagueId)) {
            List<String> teams = sportsSetting.getSelectedTeams(leagueId);
            if (teams == null || teams.size() == 0) {
                showNoFollowedTeams();
                return;
            }
        }

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        overScrollLayout.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);

        // The result is delivered on WorkerScheduler.mainThread; onMatchesLoaded then moves the
        // list building off the main thread.
        RequestManager2.getInstance(getApplicationContext()).getLeagueDailyMatches(leagueId, WorkerScheduler.mainThread, new MatchLoadListener(this));
    }

    /**
     * Joins history and future matches. When a team selection is stored, a match is kept only if
     * its host or visiting team id, compared as a string, is followed. The list is sorted by start
     * time, earliest first, and a null entry compares equal to any other. Each match also gets its
     * formatted time and date text.
     */
    private MatchDataHolder buildMatchList(SportsRecentlyMatchResult result) {
        List<SportsEventsTeamMatchBean> matches = new ArrayList<>();
        SportsEventsSetting sportsSetting = ServiceLocator.getDataService().sportsEventsSetting;

        List<String> selectedTeamIds = new ArrayList<>();
        boolean hasFollowedTeams = sportsSetting.hasSelectedTeams(leagueId);
        if (hasFollowedTeams) {
            selectedTeamIds = sportsSetting.getSelectedTeams(leagueId);
        }

        if (result != null && result.historyList != null && result.historyList.size() > 0) {
            if (!hasFollowedTeams) {
                // no followed team
                matches.addAll(result.historyList);
            } else {
                for (SportsEventsTeamMatchBean bean : result.historyList) {
                    if (selectedTeamIds.contains(bean.hostId + "") || selectedTeamIds.contains(bean.visitId + ""))
                        matches.add(bean);
                }
            }
        }

        if (result != null && result.futureList != null && result.futureList.size() > 0) {
            if (!hasFollowedTeams) {
                // no followed team
                matches.addAll(result.futureList);
            } else {
                for (SportsEventsTeamMatchBean bean : result.futureList) {
                    if (selectedTeamIds.contains(bean.hostId + "") || selectedTeamIds.contains(bean.visitId + ""))
                        matches.add(bean);
                }
            }
        }

        Collections.sort(matches, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByStartTime((SportsEventsTeamMatchBean) o1, (SportsEventsTeamMatchBean) o2);
            }

            public int compareByStartTime(SportsEventsTeamMatchBean bean1, SportsEventsTeamMatchBean bean2) {
                if (bean1 != null && bean2 != null) {
                    if (bean1.startTime > bean2.startTime)
                        return 1;
                    else if (bean1.startTime < bean2.startTime)
                        return -1;
                    else
                        return 0;
                }
                return 0;
            }
        });

        // nearestIndex is the latest match that starts before endOfYesterday: with endOfYesterday
        // 1000 and starts 400, 900, 1500 the diffs are 600, 100, -500, so index 1 wins. If no
        // match starts before it, the index stays 0, and because of <= equal start times pick the
        // later index.
        long lastDay = 0;
        long closestDiff = Long.MAX_VALUE;
        int position = 0;
        long endOfYesterday = DateUtil.endOfYesterday();
        for (int i = 0; i < matches.size(); i++) {
            SportsEventsTeamMatchBean bean = matches.get(i);
            bean.matchTime = DateUtil.formatHourMinute(bean.startTime);
            bean.dateInfo = DateUtil.formatDateWithRelativeDay(getApplicationContext(), bean.startTime);

            long diff = endOfYesterday - bean.startTime;
            if (diff <= closestDiff && diff > 0) {
                closestDiff = diff;
                position = i;
            }

            // lastDay starts at 0, so the first match is flagged unless it falls on the day of
            // time 0; on the sorted list each later flag marks the first match of a new day.
            if (!DateUtil.isSameDayMillis(lastDay, bean.startTime)) {
                bean.isDayFirstMatch = true;
                lastDay = bean.startTime;
            }
        }

        MatchDataHolder holder = new MatchDataHolder();
        holder.matches = matches;
        holder.nearestIndex = position;
        return holder;
    }

    private void onMatchesLoaded(SportsRecentlyMatchResult result) {
        RxJavaUtil.postRunOnSingleObserveOnMain(new Func1<Integer, MatchDataHolder>() {
            @Override
            public MatchDataHolder call(Integer integer) {
                return buildMatchList(result);
            }
        }, new Action1<MatchDataHolder>() {
            @Override
            public void call(MatchDataHolder holder) {
                // An empty list shows the no-match state, whether nothing came back or the team
                // filter removed everything.
                if (holder.matches.size() == 0) {
                    showNoMatches();
                } else {
                    showMatches(holder);
                }
            }
        });
    }

    private void showNoFollowedTeams() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyState(R.string.sports_no_team_match, R.drawable.ic_empty_view_no_match, true);
        // The tip opens the league edit screen for this league, where teams can be followed.
        emptyView.setTipsWithListener(R.string.sports_to_follow_teams, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.openSportsLeagueEdit(SportsMatchListActivity.this, leagueId, leagueName);
            }
        });
        loadingView.setVisibility(View.GONE);
        overScrollLayout.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyState(R.string.mz_wif_setting_dialog_message, R.drawable.mz_ic_empty_view_no_network, true);
        emptyView.setWifiSettingTips();
    }

    private void showMatches(MatchDataHolder holder) {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        overScrollLayout.setVisibility(View.VISIBLE);
        topLine.setVisibility(View.VISIBLE);
        matchAdapter.setData(holder.matches);

        Reporter.report("SportsMatchListActivity", "handleTeamMatchData position:" + holder.nearestIndex);

        scrollPosition = holder.nearestIndex;
        // Places the nearest match at the top of the list, with offset 0.
        scrollToTargetPosition();
    }

    private void showNoMatches() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyState(R.string.sports_no_team_match, R.drawable.ic_empty_view_no_match, false);
        loadingView.setVisibility(View.GONE);
        overScrollLayout.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);
    }

    /**
     * Unlike plain showNoNetwork, this also hides the loading, list and divider views.
     */
    private void showLoadError() {
        showNoNetwork();
        loadingView.setVisibility(View.GONE);
        overScrollLayout.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);
    }

    private void scrollToTargetPosition() {
        needsScroll = false;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
    }

    /**
     * Holds the activity weakly and ignores the result once it is gone, destroyed or finishing, so
     * a late response never touches that activity's views.
     */
    private static final class MatchLoadListener implements ResponseCallback<SportsRecentlyMatchResult> {
        private final WeakReference<SportsMatchListActivity> activityRef;

        MatchLoadListener(SportsMatchListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int requestId, SportsRecentlyMatchResult result) {
            SportsMatchListActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.onMatchesLoaded(result);
        }

        @Override
        public void onError(int requestId, Exception exception) {
            Log.i("LoadListener", "onFailed");
            // 加载失败的UI同网络断网状态完全一样，复用showNoNetwork
            SportsMatchListActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.showLoadError();
        }
    }

    /**
     * The sorted matches plus nearestIndex, the row to scroll to.
     */
    private static final class MatchDataHolder {
        public List<SportsEventsTeamMatchBean> matches;
        public int nearestIndex;
    }
}

/*
 * Lets the user pick up to four football teams, shown in a four-column grid of selected teams
 * above a tab strip and pager with one team grid per league. On creation, loadTeams requests the
 * leagues and filters the stored selection on a network scheduler, then onTeamsLoaded moves to the
 * main thread to build tabs, fill the shared lists and set the pager adapter. Taps in either grid
 * update selectedTeams, its snapshot, the tab counts and each league adapter's checked set. A
 * league whose grid is not on screen goes into staleLeagueIds and is rebuilt from selectedTeams
 * when its tab is selected. The OK button saves the list on a background scheduler; a login change
 * after a failed load triggers a reload.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.Analytics;
import com.meizu.assistant.api.ApiFactory;
import com.meizu.assistant.api.CardSyncManager;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.service.module.FootBallLeague;
import com.meizu.assistant.service.module.FootBallTeam;
import com.meizu.assistant.service.module.FootBallTeams;
import com.meizu.assistant.service.request.CardDataRequester;
import com.meizu.assistant.service.request.RequestCallback;
import com.meizu.assistant.tools.AppLog;
import com.meizu.assistant.tools.AppSchedulers;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.StringUtils2;
import com.meizu.assistant.tools.WeakHandler;
import com.meizu.assistant.ui.view.RecyclerItemClickListener;
import com.meizu.assistant.ui.view.TeamDragCallback;
import com.meizu.common.widget.EmptyView;

import flyme.support.v4.view.ViewPager;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.AloneTabContainer;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;

/**
 * Implements the sync listener only to get onLoginStateChanged; it is registered in onCreate and
 * removed in onDestroy.
 */
public class FootBallTeamEditActivity extends BaseActivity
        implements CardSyncManager.CardSyncListener {
    private static final String TAG = "FootBallTeamEditActivity";
    /**
     * Ordered list behind the selected grid; SelectedTeamAdapter reads it directly, so it must be
     * changed before that adapter's notify calls. The league grid click handler adds a team only
     * while the grid holds fewer than four.
     */
    private final List<FootBallTeam> selectedTeams = new ArrayList<>();
    /**
     * Copy of selectedTeams, refilled after each add or remove and shared with TeamDragCallback
     * together with selectedTeams itself.
     */
    private final List<FootBallTeam> selectedTeamsSnapshot = new ArrayList<>();
    /**
     * Maps league id to the adapter of that league's page; entries are added when a page is built
     * and removed in destroyItem, so a lookup returns null for a page that is not instantiated.
     */
    private final LongSparseArray<LeagueTeamAdapter> leagueAdapters = new LongSparseArray<>();
    /**
     * Same order as the tabs and the pager pages; index 0 is the hot league, whose teams also
     * appear under their own league.
     */
    private final List<FootBallLeague> leagues = new ArrayList<>();
    /**
     * leagues whose tab adapter has to rebuild its checked state when the tab is selected
     */
    private final Set<Long> staleLeagueIds = new HashSet<>();
    /**
     * Message 0 from updateTips is handled after 1500 ms and puts the tip text back to its normal
     * state.
     */
    private final MainHandler handler = new MainHandler(this);
    /**
     * Keeps the pager on the chosen tab and rebuilds a stale league's checked set once its adapter
     * exists.
     */
    private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab) {
            int position = tab.getPosition();
            // The tag was set to the league id in updateTabTitles, so it unboxes to a long here.
            long leagueId = (Long) tab.getTag();
            currentLeagueId = leagueId;
            AppLog.d(TAG, "onTabSelected:" + tab.getText() + "," + position + "," + leagueId);
            viewPager.setCurrentItem(position, true);
            // If no adapter exists yet, the id stays in staleLeagueIds; a page built later is
            // seeded from selectedTeams anyway.
            LeagueTeamAdapter adapter = leagueAdapters.get(leagueId);
            if (adapter != null && staleLeagueIds.contains(leagueId)) {
                staleLeagueIds.remove(leagueId);
                // Clearing first is needed because setChecked only adds ids, so teams removed from
                // selectedTeams would otherwise stay checked.
                adapter.clearChecked();
                for (FootBallTeam selectedTeam : selectedTeams) {
                    // Passing false defers the refresh, so the whole rebuild ends in the one notifyDataSetChanged()
                    // call below instead of one call per selected team.
                    adapter.setChecked(selectedTeam.getId(), false);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab) {

        }
    };
    /**
     * current page's league id
     */
    private long currentLeagueId;
    /**
     * hot team(the first Tab) league id
     */
    private long hotLeagueId;
    private LayoutInflater inflater;
    private RecyclerView selectedRecycler;
    private flyme.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private SelectedTeamAdapter selectedAdapter;
    private ViewPager viewPager;
    private AloneTabContainer tabContainer;
    private EmptyView emptyView;
    private LinearLayout contentLayout;
    private View loadingView;
    private boolean needsReload;
    private TextView tipsView;

    /**
     * With isDragging false, or with fewer than four teams, shows the grey sort hint. With exactly
     * four, shows the full warning in the selected colour and restarts the 1500 ms timer, so
     * repeated taps keep the warning up; a count above four changes nothing.
     */
    private void updateTips(boolean isDragging) {
        if (isDragging) {
            int checked = selectedTeams.size();
            if (checked < 4) {
                tipsView.setTextColor(getResources().getColor(R.color.text_color_gery_40));
                tipsView.setText(R.string.drag_sort);
            } else if (checked == 4) {
                tipsView.setTextColor(getResources().getColor(R.color.selected_team_color));
                tipsView.setText(R.string.football_full_tips);
                // Removing the pending message first makes the 1500 ms count start from the latest
                // tap.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1500);
            }
        } else {
            tipsView.setTextColor(getResources().getColor(R.color.text_color_gery_40));
            tipsView.setText(R.string.drag_sort);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_ball_team_edit);
        // initViews must run first because loadTeams sets the visibility of views it looks up.
        initViews();
        loadTeams();
        registerLoginListener();
    }

    private void initViews() {
        setupActionBar();
        inflater = getLayoutInflater();
        selectedRecycler = (RecyclerView) findViewById(R.id.selectedTeam);
        assert selectedRecycler != null;
        // Four columns match the four-team limit, so the selected teams fill one row.
        selectedRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        selectedAdapter = new SelectedTeamAdapter();
        selectedRecycler.setAdapter(selectedAdapter);
        // The drag callback gets the same list instances the activity uses, so a reorder by drag
        // is what saveSelectedTeams later stores.
        itemTouchHelper = new flyme.support.v7.widget.helper.ItemTouchHelper(
                new TeamDragCallback(selectedAdapter, selectedTeams, selectedTeamsSnapshot));
        itemTouchHelper.attachToRecyclerView(selectedRecycler);
        // A tap on a selected team removes it; a long press starts a drag on that holder.
        selectedRecycler.addOnItemTouchListener(new RecyclerItemClickListener(selectedRecycler, true) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // The adapter position can be -1 while a holder is being removed, and the list may
                // have changed since layout, so both bounds are checked.
                if (position >= 0 && position < selectedTeams.size()) {
                    FootBallTeam cancel = selectedTeams.remove(position);
                    if (cancel == null) {
                        return;
                    }
                    // The list item is removed before notifying because getItemCount reads
                    // selectedTeams.
                    selectedAdapter.removeItem(position);
                    selectedTeamsSnapshot.clear();
                    selectedTeamsSnapshot.addAll(selectedTeams);
                    refreshTabTitles();
                    long cancelLeagueId = cancel.getLeagueId();
                    // A hot team shows in two tabs: the hot tab and its own league tab. If one of
                    // those is on screen it is unchecked directly and the other is marked stale;
                    // for example, on the hot tab the team's own league id is marked, and on the
                    // team's league tab hotLeagueId is marked. If neither is on screen, both are
                    // marked.
                    if (isHotTeam(cancel)) {
                        if (currentLeagueId == hotLeagueId || currentLeagueId
                                == cancelLeagueId) {
                            LeagueTeamAdapter adapter = leagueAdapters.get(currentLeagueId);
                            if (adapter != null) {
                                AppLog.d(TAG, "current tab adapter:" + adapter);
                                adapter.uncheck(cancel.getId());
                            }
                            staleLeagueIds
                                    .add(currentLeagueId == hotLeagueId ? cancelLeagueId
                                            : hotLeagueId);
                        } else {
                            AppLog.d(TAG, "not in hot team and its tab");
                            staleLeagueIds.add(hotLeagueId);
                            staleLeagueIds.add(cancelLeagueId);
                        }
                    } else {
                        // A team outside the hot league lives in one tab only, so only its league
                        // needs updating now or marking stale.
                        if (currentLeagueId == cancelLeagueId) {
                            AppLog.d(TAG, "not hot team, current tab");
                            LeagueTeamAdapter adapter = leagueAdapters.get(currentLeagueId);
                            if (adapter != null) {
                                AppLog.d(TAG, "current tab adapter:" + adapter);
                                adapter.uncheck(cancel.getId());
                            }

                        } else {
                            AppLog.d(TAG, "not hot team, not current tab, add to cache");
                            staleLeagueIds.add(cancelLeagueId);
                        }
                    }
                } else {
                    Log.d(TAG, "onItemClick IndexOutOfBounds");
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        tabContainer = (AloneTabContainer) findViewById(R.id.scrollingTabContainer);
        emptyView = (com.meizu.common.widget.EmptyView) findViewById(R.id.no_network_empty_toast);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        loadingView = findViewById(R.id.loadingView);
        tipsView = (TextView) findViewById(R.id.tips);
    }

    /**
     * Returns -1 when there are no leagues or the first entry is null, which onTeamsLoaded stores
     * as hotLeagueId.
     */
    private long getFirstLeagueId() {
        if (leagues.size() > 0) {
            FootBallLeague league = leagues.get(0);
            if (league != null) {
                return league.getId();
            }
        }
        return -1;
    }

    /**
     * judge the team is a hot team or not
     *
     * @param team team
     * @return true if the team belongs to the first league, false otherwise.
     */
    private boolean isHotTeam(FootBallTeam team) {
        if (leagues.size() > 0) {
            FootBallLeague league = leagues.get(0);
            if (league != null) {
                List<FootBallTeam> footBallTeams = league.getTeam();
                // List.contains compares with FootBallTeam.equals, unlike the id comparisons used
                // elsewhere in this class.
                return footBallTeams != null && footBallTeams.contains(team);
            }
        }
        return false;
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(R.string.nba_edit_teams);
        actionBar.setDisplayOptions(12);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Button 0 gets android.R.id.home and button 1 the OK id; these are the two ids
        // onOptionsItemSelected acts on.
        actionBar.setControlTitleBar(true, new ActionBar.ControlTitleBarCallback() {

            @Override
            public void onBindButton(int index, ActionBar.ControlTitleBarButton item) {
                switch (index) {
                    case 0:
                        item.setId(android.R.id.home);
                        item.setTitle(getString(R.string.mc_cancel));
                        break;
                    case 1:
                        item.setId(R.id.mz_control_title_bar_btn_ok);
                        item.setTitle(getString(R.string.mc_allow));
                        break;
                }
            }
        });
    }

    /**
     * Called from onCreate, from the retry tap on the error view, and after login when an earlier
     * load failed. Only the loading view is left visible until a callback shows content or the
     * error view.
     */
    private void loadTeams() {
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        CardDataRequester.getInstance(getApplicationContext())
                .requestFootballTeams(AppSchedulers.NETWORK, new TeamsLoadCallback(this));
    }

    /**
     * The callback arrives off the main thread, so every view and list update is posted to
     * AppSchedulers.MAIN.
     */
    private void onTeamsLoaded(final List<FootBallTeam> teams, final List<FootBallLeague> leagues) {
        Observable.just(0).observeOn(AppSchedulers.MAIN)
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer integer) {
                        // Tabs are built from the parameters, before the fields are filled, and
                        // are appended to whatever tabs already exist.
                        updateTabTitles(teams, leagues);
                        emptyView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        needsReload = false;
                        selectedTeams.clear();
                        selectedTeams.addAll(teams);
                        selectedTeamsSnapshot.clear();
                        selectedTeamsSnapshot.addAll(teams);
                        FootBallTeamEditActivity.this.leagues.clear();
                        FootBallTeamEditActivity.this.leagues.addAll(leagues);
                        // hotLeagueId has to be computed after leagues is refilled because
                        // getFirstLeagueId reads that list.
                        hotLeagueId = getFirstLeagueId();
                        Log.d(TAG, "mHotTeamLeagueId:" + hotLeagueId);
                        // The pager adapter is set last because getCount and page creation read
                        // leagues and selectedTeams.
                        viewPager.setAdapter(new TeamPagerAdapter());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "onTeamsLoaded Throwable:" + throwable.getMessage());
                    }
                });
    }

    /**
     * With no network, tapping the view opens the system settings screen; with a network, tapping
     * it calls loadTeams again.
     */
    private void showNetworkError() {
        setViewVisibility(R.id.content, View.GONE);
        setViewVisibility(R.id.loadingView, View.GONE);
        setViewVisibility(R.id.no_network_empty_toast, View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            emptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_no_network, null));
            emptyView.setTitle(getString(R.string.mz_network_unavailable_hint));
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            emptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_refresh, null));
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTeams();
                }
            });
            emptyView.setTitle(getString(R.string.hybrid_network_error_to_refresh));
        }
    }

    private void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Cancel finishes without saving; OK hands selectedTeams to saveSelectedTeams and then
     * finishes. Any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.mz_control_title_bar_btn_ok) {
            // The list passed is selectedTeams itself, which the background task reads later.
            saveSelectedTeams(selectedTeams);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        loadingView.setVisibility(View.GONE);
        unregisterLoginListener();
        handler.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * The store write runs on AppSchedulers.BACKGROUND, so finish() in the caller does not wait
     * for it.
     */
    private void saveSelectedTeams(final List<FootBallTeam> teams) {
        Observable.just(0).observeOn(AppSchedulers.BACKGROUND)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        ApiFactory.getCardStore().footballTeams.setSelectedTeams(teams, true);
                    }
                });
    }

    private void registerLoginListener() {
        ApiFactory.getCardSyncManager().addListener(this);
    }

    private void unregisterLoginListener() {
        ApiFactory.getCardSyncManager().removeListener(this);
    }

    /**
     * reloads the teams when the state turns true after an earlier load failure
     *
     * @param isLoggedIn is logged in
     */
    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // needsReload is set only by onFailure and cleared in onTeamsLoaded, so a login after a
        // successful load does nothing.
        if (isLoggedIn && needsReload) {
            loadTeams();
        }
    }

    /**
     * Returns null for a position outside leagues, which initPageRecycler checks before building a
     * grid.
     */
    private FootBallLeague getLeagueAt(int position) {
        if (position >= 0 && position < leagues.size()) {
            return leagues.get(position);
        }
        return null;
    }

    /**
     * add a tab per league. title = league's name + (selected count), no count when none is selected
     *
     * @param teams   team that have been selected
     * @param leagues leagues
     */
    private void updateTabTitles(List<FootBallTeam> teams, List<FootBallLeague> leagues) {
        // Each selected team is counted at most once per league because of the break. Example:
        // selected ids 7 and 9 with a league holding 7 gives the title name plus "(1)"; no matches
        // gives the bare name.
        for (FootBallLeague league : leagues) {
            long leagueId = league.getId();
            int selectedCount = 0;
            for (FootBallTeam team : teams) {
                for (FootBallTeam thisLeague : league.getTeam()) {
                    if (team.getId() == thisLeague.getId()) {
                        selectedCount++;
                        break;
                    }
                }
            }
            String total = selectedCount == 0 ? "" : ("(" + selectedCount + ")");
            String name = league.getName() + total;
            ActionBar.Tab tab = tabContainer.newTab().setText(name)
                    .setTag(leagueId).setTabListener(tabListener);
            tabContainer.addTab(tab);
        }

    }

    /**
     * Recomputes the counts against the current selectedTeams and rewrites the titles in place.
     * Tab i is assumed to match leagues[i], the order in which updateTabTitles added them.
     */
    private void refreshTabTitles() {
        int tabIndex = 0;
        for (FootBallLeague league : leagues) {
            ActionBar.Tab tab = tabContainer.getTabAt(tabIndex);
            int selectedCount = 0;
            for (FootBallTeam team : selectedTeams) {
                for (FootBallTeam thisLeague : league.getTeam()) {
                    if (team.getId() == thisLeague.getId()) {
                        selectedCount++;
                        break;
                    }
                }
            }
            String total = selectedCount == 0 ? "" : ("(" + selectedCount + ")");
            String name = league.getName() + total;
            tab.setText(name);
            tabIndex++;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page name is the same in onStart and onStop, so each start is paired with its stop.
        Analytics.getInstance().onPageStart("page_edit_football_team");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.getInstance().onPageStop("page_edit_football_team");
    }

    /**
     * Called after a tap checks or unchecks a team in a league grid. A hot team also shows in a
     * second tab: from the hot tab its own league is marked stale, from any other tab the hot
     * league is marked. Teams outside the hot league need no mark.
     */
    private void updateHotTeamCache(FootBallTeam team) {
        AppLog.d(TAG, "isHotTeam:" + isHotTeam(team) + "mCurrentLeagueId:" + currentLeagueId);
        if (isHotTeam(team)) {
            long pendingCacheLeague =
                    currentLeagueId == hotLeagueId ? team.getLeagueId() : hotLeagueId;
            staleLeagueIds.add(pendingCacheLeague);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending request does not keep a closed
     * activity alive.
     */
    private static final class TeamsLoadCallback implements
            RequestCallback<FootBallTeams> {
        private final WeakReference<FootBallTeamEditActivity> activityRef;

        TeamsLoadCallback(
                FootBallTeamEditActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void onSuccess(int status, FootBallTeams response) {
            final FootBallTeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // A missing or empty league list is shown as a network error without setting
            // needsReload, so login does not retry it.
            if (response == null || response.getLeague() == null || response.getLeague().isEmpty()) {
                Observable.just(0).observeOn(AppSchedulers.MAIN)
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                activity.showNetworkError();
                            }
                        });
                return;
            }
            if (response != null) {
                final List<FootBallLeague> leagues = response.getLeague();
                // A null response or an empty league list has already shown the error view above.
                if (leagues != null && leagues.size() > 0) {
                    // The stored selection is filtered against the new league data on this thread
                    // before it is handed to the main thread.
                    List<FootBallTeam> selected = ApiFactory.getCardStore().footballTeams.getSelectedTeams();
                    // drop saved teams that no league after the hot one contains
                    for (int i = 0; i < selected.size(); i++) {
                        boolean shouldRemove = true;
                        FootBallTeam team = selected.get(i);
                        // j starts at 1, so a team found only in the hot league at index 0 is
                        // still dropped; a null entry never matches and is dropped too.
                        for (int j = 1; j < leagues.size(); j++) {
                            FootBallLeague league = leagues.get(j);
                            List<FootBallTeam> teams = league.getTeam();
                            long aLeague = league.getId();
                            for (FootBallTeam thisTeam : teams) {
                                if (team != null && team.getId() == thisTeam.getId()) {
                                    shouldRemove = false;
                                    break;
                                }
                            }
                        }
                        if (shouldRemove) {
                            // remove(Object) deletes the first element equal to team. The i--
                            // makes the next pass look at the element that moved into slot i; for
                            // example, dropping B from [A, B, C] at i = 1 leaves i at 1 for C.
                            selected.remove(team);
                            i--;
                        }
                    }
                    AppLog.d(TAG, "selected:" + StringUtils2.listToString(selected));
                    // onTeamsLoaded moves itself onto the main thread, so it can be called from
                    // here.
                    activity.onTeamsLoaded(selected, leagues);
                }
            }
        }

        @Override
        public void onFailure(int status, Exception e) {
            final FootBallTeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // The flag is written on the callback thread so that a later login can trigger
            // loadTeams again.
            activity.needsReload = true;
            Observable.just(0).observeOn(AppSchedulers.MAIN)
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            activity.showNetworkError();
                        }
                    });
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can touch the tip view.
     */
    private static class MainHandler extends WeakHandler<FootBallTeamEditActivity> {

        MainHandler(FootBallTeamEditActivity owner) {
            super(Looper.getMainLooper(), owner);
        }

        @Override
        protected void handleMessage(FootBallTeamEditActivity owner,
                Message message) {
            // Any message restores the tip text; it is skipped when the activity is already
            // finishing or destroyed.
            if (owner.isDestroyed() || owner.isFinishing()) {
                return;
            }
            owner.updateTips(false);
        }
    }

    /**
     * Keeps the tab strip in step with swipes; selecting a tab here runs tabListener, which
     * updates currentLeagueId and rebuilds a stale league.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            tabContainer.setScrollPosition(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabContainer.selectTab(tabContainer.getTabAt(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * One page per entry in leagues; each page is a four-column grid of that league's teams with
     * its own LeagueTeamAdapter.
     */
    public class TeamPagerAdapter extends PagerAdapter {
        private int refreshCounter = 0;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return leagues.size();
        }

        /**
         * Returns POSITION_NONE whenever there are pages, so a notifyDataSetChanged on this
         * adapter recreates every page.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int countItem = getCount();
            if (countItem > 0) {
                refreshCounter--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @NonNull
        public View createPage(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.football_view_pager_adapter, null);
            container.addView(view);
            initPageRecycler(view, position);
            return view;
        }

        /**
         * Builds the grid for the league at this position. A tap unchecks a checked team and
         * removes it from selectedTeams, or adds an unchecked team when fewer than four are
         * selected; otherwise it shows the full warning.
         */
        private void initPageRecycler(View view, int position) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.team);
            recyclerView.setLayoutManager(new GridLayoutManager(FootBallTeamEditActivity.this, 4));
            recyclerView.setHasFixedSize(true);
            FootBallLeague league = getLeagueAt(position);
            if (league != null) {
                long leagueId = league.getId();
                AppLog.d(TAG, "initRecyclerView league:" + leagueId);
                final LeagueTeamAdapter adapter = new LeagueTeamAdapter(league);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, false) {

                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                        int position = viewHolder.getAdapterPosition();
                        if (position < 0 || league.getTeam() == null
                                || position >= league.getTeam().size()) {
                            Log.d(TAG, "onItemClick invalid");
                            return;
                        }
                        FootBallTeam footBallTeam = league.getTeam().get(position);
                        if (footBallTeam != null) {
                            // The checked state comes from this page's adapter, not from
                            // selectedTeams.
                            boolean currentChecked = adapter.isChecked(footBallTeam.getId());
                            AppLog.d(TAG, "position:" + position + ",team:" + footBallTeam +
                                    ",currentChecked:" + currentChecked);
                            if (currentChecked) {
                                int selectedIndex = -1;
                                // The index is found by team id; -1 means the team is checked here
                                // but not in selectedTeams, and then nothing changes.
                                selectedIndex = selectedAdapter.indexOfTeam(footBallTeam.getId());
                                if (selectedIndex != -1) {
                                    selectedTeams.remove(selectedIndex);
                                    selectedTeamsSnapshot.clear();
                                    selectedTeamsSnapshot.addAll(selectedTeams);
                                    selectedAdapter.removeItem(selectedIndex);
                                    adapter.uncheck(footBallTeam.getId());
                                    updateHotTeamCache(footBallTeam);
                                }
                            } else if (selectedAdapter.getItemCount() < 4) {
                                // The old count is the slot after the last team, so the new team
                                // is appended; it is added to the list before insertItem reads the
                                // count.
                                int insertIndex = selectedAdapter.getItemCount();
                                selectedTeams.add(footBallTeam);
                                selectedTeamsSnapshot.clear();
                                selectedTeamsSnapshot.addAll(selectedTeams);
                                selectedAdapter.insertItem(insertIndex);
                                adapter.check(footBallTeam.getId());
                                updateHotTeamCache(footBallTeam);
                            } else {
                                // The grid already shows four teams, so the tap only shows the
                                // full warning.
                                updateTips(true);
                            }
                            // Titles are rewritten after every valid tap, including the full case
                            // where nothing changed.
                            refreshTabTitles();
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {

                    }
                });

                // A new adapter is seeded from selectedTeams with notify off and attached only
                // when the map has no adapter for this league id.
                if (leagueAdapters.get(leagueId) == null) {
                    AppLog.d(TAG, "no this leagueId");
                    leagueAdapters.put(leagueId, adapter);
                    adapter.clearChecked();
                    for (FootBallTeam selectedTeam : selectedTeams) {
                        adapter.setChecked(selectedTeam.getId(), false);
                    }
                    recyclerView.setAdapter(adapter);
                }
            }
        }

        /**
         * Removing the map entry lets a page built again for the same league start from
         * selectedTeams rather than an old checked set.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            AppLog.d(TAG, "destroyItem:" + position);
            View view = (View) object;
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.team);
            if (recyclerView != null) {
                AppLog.d(TAG, "destroyItem remove");
                LeagueTeamAdapter adapter = (LeagueTeamAdapter) recyclerView.getAdapter();
                leagueAdapters.remove(adapter.getLeagueId());
            }
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Holds no data of its own; positions map straight into selectedTeams.
     */
    class SelectedTeamAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindSelectedHolder((SelectedTeamViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectedHolder(parent, viewType);
        }

        void insertItem(int position) {
            notifyItemInserted(position);
            // Appending at the old count leaves a different new count, so the call covers getItemCount() -
            // position items from position. Example: inserting at 3 into 3 items gives getItemCount() of 4
            // and 1 item from 3.
            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        void removeItem(int position) {
            notifyItemRemoved(position);
            // A position equal to the new count was the last slot, so nothing follows it. Example:
            // removing index 1 of 4 leaves getItemCount() at 3 and covers 2 items from 1, while removing
            // index 3 covers none.
            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        public SelectedTeamViewHolder createSelectedHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_edit_item_football_checked, parent, false);
            return new SelectedTeamViewHolder(view);
        }

        public void bindSelectedHolder(SelectedTeamViewHolder holder, int position) {
            holder.bind(selectedTeams.get(position));
        }

        @Override
        public int getItemCount() {
            // Shows at most four teams even if selectedTeams holds more.
            return selectedTeams.size() <= 4 ? selectedTeams.size() : 4;
        }

        /**
         * Matches on id, then returns indexOf for that element, which uses equals and so gives the
         * first equal element; -1 when no id matches.
         */
        public int indexOfTeam(long teamId) {
            for (FootBallTeam selected : selectedTeams) {
                if (teamId == selected.getId()) {
                    return selectedTeams.indexOf(selected);
                }
            }
            return -1;
        }

        class SelectedTeamViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final RemoteUriImageView logoView;

            SelectedTeamViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.team_name);
                logoView = (RemoteUriImageView) itemView.findViewById(R.id.team_logo);
                logoView.setCircle(true);
            }

            void bind(FootBallTeam team) {
                nameView.setText(team.getName());
                // A null icon clears the image so a reused holder does not keep the previous
                // team's logo.
                if (team.getIcon() == null) {
                    logoView.setImageDrawable(null);
                } else {
                    logoView.setImageURI(Uri.parse(team.getIcon()));
                }
            }
        }
    }

    /**
     * Tracks checked teams for one league by id narrowed to int; notify calls refresh the whole
     * grid.
     */
    class LeagueTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SparseBooleanArray checkedTeams = new SparseBooleanArray();
        private final FootBallLeague league;

        public LeagueTeamAdapter(FootBallLeague league) {
            this.league = league;
        }

        public long getLeagueId() {
            return league.getId();
        }

        boolean isChecked(long id) {
            // Teams never checked read as false.
            return checkedTeams.get((int) id, false);
        }

        void clearChecked() {
            checkedTeams.clear();
        }

        /**
         * Unchecking refreshes at once; bulk rebuilds instead use setChecked with notify false and
         * one notifyDataSetChanged at the end.
         */
        void uncheck(long id) {
            checkedTeams.delete((int) id);
            notifyDataSetChanged();
        }

        void check(long id) {
            setChecked(id, true);
        }

        void setChecked(long id, boolean notify) {
            // SparseBooleanArray.append accepts keys in any order; an existing key is just set to
            // true again, so duplicates are harmless.
            checkedTeams.append((int) id, true);
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType
        ) {
            View view = inflater.inflate(R.layout.card_edit_item_football, parent, false);
            return new TeamViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
            List<FootBallTeam> teams = getTeams();
            FootBallTeam footBallTeam = teams.get(position);
            teamViewHolder.bind(footBallTeam);
        }

        private List<FootBallTeam> getTeams() {
            // A null league gives an empty list, so getItemCount returns 0.
            return league != null ? league.getTeam() : new ArrayList<FootBallTeam>();
        }

        @Override
        public int getItemCount() {
            return getTeams().size();
        }

        @Override
        public long getItemId(int position) {
            return getTeams().get(position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is only reused for the same
            // position.
            return position;
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {
            private final FrameLayout container;
            private final TextView nameView;
            private final RemoteUriImageView logoView;
            private final ImageView checkedIcon;

            TeamViewHolder(View itemView) {
                super(itemView);
                container = (FrameLayout)itemView.findViewById(R.id.ic_team_container);
                nameView = (TextView) itemView.findViewById(R.id.team_name);
                logoView = (RemoteUriImageView) itemView.findViewById(R.id.team_logo);
                checkedIcon = (ImageView) itemView.findViewById(R.id.selected);

                logoView.setCircle(true);
            }

            /**
             * Checked teams get the checked background, the tick icon and the selected colour;
             * others get the normal background and black text. A null or empty icon clears the
             * logo bitmap.
             */
            void bind(FootBallTeam team) {
                boolean checked = checkedTeams.get((int) team.getId(), false);
                nameView.setText(team.getName());
                if (checked) {
                    container.setBackgroundResource(R.drawable.card_item_nba_checked);
                    checkedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.selected_team_color));
                } else {
                    container.setBackgroundResource(R.drawable.card_item_nba_normal);
                    checkedIcon.setVisibility(View.GONE);
                    nameView.setTextColor(Color.BLACK);
                }
                if (!TextUtils.isEmpty(team.getIcon())) {
                    logoView.setImageURI(Uri.parse(team.getIcon()));
                } else {
                    logoView.setImageBitmap(null);
                }
            }
        }
    }
}

/*
 * Lets the user choose which teams of one league to follow, shown as a four-column grid of
 * checkable teams. onCreate reads the league id and name from the intent and finishes at once if
 * either is missing. Each onResume fetches the league's teams through RequestManager2, or shows
 * the no-network view and sets mNeedReload so a later connected notification in onBoolChanged
 * retries. onTeamsLoaded merges the fetched teams with the selection saved in SportsEventsSetting,
 * reformats the names and hands them to the adapter. Checkbox changes and the select-all menu item
 * edit mSelectedIds, and onPause writes it back only when mEdited is set.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.SportsEventsSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.SportsEventsTeamsBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.ui.adapter.SportsTeamEditAdapter;
import com.meizu.assistant.ui.view.CustomEmptyView;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.OverScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SportsTeamEditActivity extends BaseActivity implements SwitchManager.BoolCallback,
        SportsTeamEditAdapter.OnTeamCheckedListener {
    private SportsTeamEditAdapter mAdapter;
    private MzRecyclerView mRV;
    private long mLeagueId;
    /**
     * Set by any user toggle and never cleared, so saveSelection writes nothing when the screen
     * was only opened and left.
     */
    private boolean mEdited;
    /**
     * Team ids kept in string form ("" + id), the same form compared with mAllIds and passed to
     * saveSelectedTeams.
     */
    private List<String> mSelectedIds = new ArrayList<>();
    /**
     * Ids of every team in the last loaded list, rebuilt by onTeamsLoaded; its size is how
     * onTeamChecked detects that every team is checked.
     */
    private List<String> mAllIds = new ArrayList<>();
    private boolean mSelectedAll;
    private MenuItem mMenuItemSelectAll;
    private OverScrollLayout mOverScrollLayout;
    /**
     * True after a failed load or an offline attempt; onBoolChanged reloads only while it is set,
     * and onTeamsLoaded clears it.
     */
    private boolean mNeedReload;
    private LinearLayout mLoadingView;
    private CustomEmptyView mEmptyView;
    private View mTopLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_team_edit);

        Intent intent = getIntent();
        mLeagueId = intent.getLongExtra("extra_league_id", -1);
        String leagueName = intent.getStringExtra("extra_league_name");
        // -1 is the default returned when the extra is absent, so either missing extra ends the
        // screen before any view is set up.
        if (mLeagueId == -1 || leagueName == null) {
            finish();
            return;
        }

        setTitleText(getString(R.string.sports_team_edit, leagueName));
        initViews();
        // Registers for connectivity changes that drive onBoolChanged; onDestroy removes the
        // listener again.
        ServiceLocator.getBookingManager().addSwitchListener(this);
    }

    private void initViews() {
        mRV = (MzRecyclerView) findViewById(R.id.recycler_view);
        mRV.setLayoutManager(new GridLayoutManager(this, 4));
        mRV.setHasFixedSize(true);
        mAdapter = new SportsTeamEditAdapter(this);
        mRV.setAdapter(mAdapter);

        mOverScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        mTopLine = findViewById(R.id.top_line);
        ScrollHelper.attachRecyclerPositionVisibility(mOverScrollLayout, mRV,
                mTopLine, 0,
                -(getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space)));

        mLoadingView = (LinearLayout) findViewById(R.id.loadingView);
        mEmptyView = (CustomEmptyView) findViewById(R.id.custom_empty_view);
        mEmptyView.setWifiSettingTips();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_edit_sports_team");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_edit_sports_team");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sports_edit_setting_menu, menu);
        mMenuItemSelectAll = menu.findItem(R.id.select);
        // Hidden until onTeamsLoaded makes it visible, so select-all cannot run while mAllIds is
        // still empty.
        mMenuItemSelectAll.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.select) {
            toggleSelectAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here rather than in onDestroy persists the selection every time the screen leaves
        // the foreground; the reload in onResume then reads it back.
        saveSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceLocator.getBookingManager().removeSwitchListener(this);
        // The adapter's image cache is static, so it is cleared explicitly when this screen goes
        // away.
        SportsTeamEditAdapter.clearImageCache();
    }

    private void saveSelection() {
        if (!mEdited) {
            return;
        }

        ServiceLocator.getDataService().sportsEventsSetting.saveSelectedTeams(mLeagueId, mSelectedIds, true);
    }

    private void toggleSelectAll() {
        mEdited = true;
        // Select-all copies mAllIds instead of sharing it, so later removals in onTeamChecked
        // never shrink the list of all ids.
        mSelectedAll = !mSelectedAll;
        if (mSelectedAll) {
            mSelectedIds = new ArrayList<>(mAllIds);
        } else {
            mSelectedIds = new ArrayList<>();
        }
        mAdapter.setAllChecked(mSelectedAll);
        updateSelectTitle();
    }

    private void updateSelectTitle() {
        // The menu may not have been created yet when teams arrive, in which case the title is
        // left unchanged.
        if (mMenuItemSelectAll != null) {
            mMenuItemSelectAll.setTitle(mSelectedAll ?
                    R.string.sports_edit_unselect_all : R.string.sports_edit_select_all);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means the list and the saved selection are re-read each time
        // the screen comes back.
        loadTeams();
    }

    private void loadTeams() {
        // Offline: nothing is requested; only the empty view stays visible and mNeedReload waits
        // for onBoolChanged.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            mNeedReload = true;
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mOverScrollLayout.setVisibility(View.GONE);
            mTopLine.setVisibility(View.GONE);
            return;
        }

        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mOverScrollLayout.setVisibility(View.GONE);
        mTopLine.setVisibility(View.GONE);
        // The callback holds the activity only weakly, so the pending request does not keep a
        // closed screen alive.
        RequestManager2.getInstance(getApplicationContext()).getLeagueTeams(mLeagueId, new TeamsLoadCallback(this));
    }

    @Override
    public void onTeamChecked(int teamId, boolean checked) {
        // The flag and menu title change only at the two extremes. Example: with 3 teams and 2
        // selected, checking the third makes size 3 equal 3, so mSelectedAll turns true and the
        // title switches to unselect-all; unchecking changes them only once the list is empty.
        mEdited = true;
        boolean updateTitle = false;
        if (checked) {
            mSelectedIds.add("" + teamId);
            if (mSelectedIds.size() == mAllIds.size()) {
                mSelectedAll = true;
                updateTitle = true;
            }
        } else {
            // remove(Object) drops one string equal to the id, matching the string form added
            // above.
            mSelectedIds.remove("" + teamId);
            if (mSelectedIds.size() == 0) {
                mSelectedAll = false;
                updateTitle = true;
            }
        }
        if (updateTitle) {
            updateSelectTitle();
        }
    }

    @Override
    public void onBoolChanged(boolean connected) {
        // Reloads only when the network came back and an earlier load did not deliver a list.
        if (connected && mNeedReload) {
            Log.i("SportsTeamEditActivity", "onNetworkChanged load data");
            loadTeams();
        }
    }

    private void markNeedReload() {
        mNeedReload = true;
    }

    private void onTeamsLoaded(List<SportsEventsTeamsBean> beans) {
        mNeedReload = false;
        // A null reply is treated as an empty list, so the grid is shown empty rather than left
        // loading.
        if (beans == null) {
            beans = new ArrayList<>();
        }
        int size = beans.size();
        SportsEventsSetting setting = ServiceLocator.getDataService().sportsEventsSetting;
        // Without a saved selection for this league every team starts checked; otherwise
        // mSelectedAll holds only when the saved count equals the fetched count, e.g. 20 fetched
        // and 20 saved.
        boolean edit = setting.hasSelectedTeams(mLeagueId);
        Reporter.report("SportsTeamEditActivity", "hasEditTeam:" + edit);
        if (edit) {
            mSelectedIds = setting.getSelectedTeams(mLeagueId);
            Reporter.report("SportsTeamEditActivity", "mSelectedIds:" + ArrayUtil.joinCollection(mSelectedIds));
            mSelectedAll = (size == mSelectedIds.size());
        } else {
            mSelectedAll = true;
        }

        int showLengthSingleLine;
        // Scaled displays fit fewer characters per line, so the threshold drops from 5 to 4.
        if (ScreenUtils.isDisplayScaled(this.getApplicationContext())) {
            showLengthSingleLine = 4;
        } else {
            showLengthSingleLine = 5;
        }

        boolean singleLine = false;

        mAllIds.clear();
        for (SportsEventsTeamsBean bean : beans) {
            // Marks each bean checked before the adapter sees it, and collects every id for the
            // select-all logic.
            bean.isChecked = mSelectedAll || mSelectedIds.contains("" + bean.id);
            mAllIds.add("" + bean.id);
            if (bean.name != null && bean.name.length() > showLengthSingleLine) {
                singleLine = true;
            }
        }

        // When any name is too long for one line, every name is laid out on two lines
        for (SportsEventsTeamsBean sportsEventsTeamsBean : beans) {
            // Worked examples with threshold 5: "ABC" becomes "ABC\n"; an 8-char name splits 4 and
            // 4; a 7-char name splits 4 and 3, the first half taking the extra character; a
            // 12-char name splits after its first 5 characters.
            if (singleLine && sportsEventsTeamsBean.name != null) {
                int tn = sportsEventsTeamsBean.name.length();
                if (tn <= showLengthSingleLine) {
                    sportsEventsTeamsBean.name = sportsEventsTeamsBean.name + "\n";
                } else {
                    if (tn % 2 == 0 && tn <= 10) {
                        sportsEventsTeamsBean.name = sportsEventsTeamsBean.name.substring(0, tn / 2) + "\n" +
                                sportsEventsTeamsBean.name.substring(tn / 2, tn);
                    } else if (tn % 2 != 0 && tn <= 10) {
                        sportsEventsTeamsBean.name = sportsEventsTeamsBean.name.substring(0, tn / 2 + 1) + "\n" +
                                sportsEventsTeamsBean.name.substring(tn / 2 + 1, tn);
                    } else {
                        sportsEventsTeamsBean.name = sportsEventsTeamsBean.name.substring(0, 5) + "\n" +
                                sportsEventsTeamsBean.name.substring(5, tn);
                    }
                }
            }
        }
        if (!edit) {
            // With no saved selection every team counts as selected, so later edits start from a
            // full copy of the ids.
            mSelectedIds = new ArrayList<>(mAllIds);
        }
        updateSelectTitle();
        if (mMenuItemSelectAll != null) {
            mMenuItemSelectAll.setVisible(true);
        }
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mOverScrollLayout.setVisibility(View.VISIBLE);
        mTopLine.setVisibility(View.VISIBLE);
        // setData comes last, after each bean's isChecked and name have been set.
        mAdapter.setData(beans);
    }

    /**
     * Delivers results only while the activity still exists and is neither finishing nor
     * destroyed; otherwise replies are dropped.
     */
    private static final class TeamsLoadCallback implements ResponseCallback<List<SportsEventsTeamsBean>> {
        private final WeakReference<SportsTeamEditActivity> activityRef;

        TeamsLoadCallback(final SportsTeamEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int code, List<SportsEventsTeamsBean> bean) {
            SportsTeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.onTeamsLoaded(bean);
        }

        @Override
        public void onError(int code, Exception ex) {
            Log.i("LoadListener", "onFailed");
            SportsTeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // A failure only sets the reload flag; the next onResume or a connected notification
            // retries the fetch.
            activity.markNeedReload();
        }
    }
}

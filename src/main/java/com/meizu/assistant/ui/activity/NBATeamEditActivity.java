/*
 * Lets the user choose up to four NBA teams for a card, put them in order, and save the choice.
 * onCreate reads the card board id, builds a grid for the selection and a grid for all teams, and
 * starts a CardDataRequester load. TeamListCallback drops any stored selection whose id is missing
 * from the fetched list, then passes both lists to updateTeamData. selectedTeams is the model both
 * grids share: the top grid shows it and can be reordered by dragging, and the bottom grid's
 * checked set is kept in step with it on every tap. OK saves selectedTeams on a background
 * scheduler; a failed load shows an empty view, which retries on tap or when the login status
 * becomes true.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import com.meizu.assistant.api.ApiFactory;
import com.meizu.assistant.api.Analytics;
import com.meizu.assistant.api.CardSyncManager;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.service.request.CardDataRequester;
import com.meizu.assistant.service.request.RequestCallback;
import com.meizu.assistant.service.module.NBATeam;
import com.meizu.assistant.tools.AppSchedulers;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.WeakHandler;
import com.meizu.assistant.ui.view.ItemTouchCallback;
import com.meizu.assistant.ui.view.RecyclerItemClickListener;
import com.meizu.common.widget.EmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class NBATeamEditActivity extends BaseActivity implements CardSyncManager.CardSyncListener {
    private LinearLayout contentView;
    private EmptyView emptyView;
    private View loadingView;
    private RecyclerView allTeamRecycler;
    private RecyclerView selectedRecycler;
    private TextView tipsView;
    /**
     * Stays -1 unless the intent carries "card_board_id"; it is passed as is to loadNbaTeams on
     * every load and reload.
     */
    private long cardBoardId = -1;
    /**
     * Index order here is both the display order of the top grid and the order handed to
     * saveTeams.
     */
    private final List<NBATeam> selectedTeams = new ArrayList<>();
    /**
     * Copy of selectedTeams, rebuilt after every add, remove or reload and given to
     * ItemTouchCallback together with the live list.
     */
    private final List<NBATeam> selectedTeamsSnapshot = new ArrayList<>();
    /**
     * AllTeamAdapter position p shows allTeams index p - 1, because position 0 is the header row.
     */
    private final List<NBATeam> allTeams = new ArrayList<>();
    private SelectedTeamAdapter selectedAdapter;
    private AllTeamAdapter allTeamAdapter;
    private flyme.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * Carries the delayed message 0 that puts the tip text back to the drag hint.
     */
    private final EditHandler handler = new EditHandler(this);
    /**
     * Set by TeamListCallback.onError and cleared by loadTeams; onStatusChanged reloads only while
     * it is true.
     */
    private boolean loadFailed;

    /**
     * With fromUser true: fewer than four selections shows the grey drag hint, and exactly four
     * shows the "full" warning in the highlight colour and schedules the revert; more than four
     * changes nothing. With false, as called from EditHandler, the drag hint is always restored.
     */
    private void updateTipsView(boolean fromUser) {
        if (fromUser) {
            int count = selectedTeams.size();
            if (count < 4) {
                tipsView.setTextColor(getResources().getColor(R.color.text_color_gery_40));
                tipsView.setText(R.string.drag_sort);
            } else if (count == 4) {
                tipsView.setTextColor(getResources().getColor(R.color.selected_team_color));
                tipsView.setText(R.string.football_full_tips);
                // Dropping any pending revert first means repeated taps on a full selection
                // restart the 1500 ms delay instead of queuing several reverts.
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
        setContentView(R.layout.activity_nba_team_edit);
        setupActionBar();
        cardBoardId = getIntent().getLongExtra("card_board_id", -1);
        // initViews must run before loadTeams, which changes loadingView, contentView and
        // emptyView.
        initViews();
        loadTeams();
        registerListener();
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) return;
        supportActionBar.setTitle(R.string.nba_edit_teams);
        supportActionBar.setDisplayOptions(12);
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);
        // Position 0 becomes the cancel button with android.R.id.home and position 1 the OK button
        // with mz_control_title_bar_btn_ok, so both taps arrive in onOptionsItemSelected.
        supportActionBar.setControlTitleBar(true, new ActionBar.ControlTitleBarCallback() {
            @Override
            public void onBindButton(int position, ActionBar.ControlTitleBarButton tab) {
                switch (position) {
                    case 0:
                        tab.setId(android.R.id.home);
                        tab.setTitle(getString(R.string.mc_cancel));
                        break;
                    case 1:
                        tab.setId(R.id.mz_control_title_bar_btn_ok);
                        tab.setTitle(getString(R.string.mc_allow));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Cancel closes without saving, so edits made on this screen are dropped.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.mz_control_title_bar_btn_ok) {
            // The save is only queued here and runs on the background scheduler after finish has
            // been called; it gets the selectedTeams list object itself.
            saveSelectedTeams(selectedTeams);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Emits one dummy value and does the saveTeams call in the subscriber on
     * AppSchedulers.BACKGROUND, so the write runs off the calling thread.
     */
    private void saveSelectedTeams(final List<NBATeam> teams) {
        Observable.just(0).observeOn(AppSchedulers.BACKGROUND).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ApiFactory.getCardApi().nbaTeams.saveTeams(teams, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(null);
        loadingView.setVisibility(View.GONE);
        loadingView = null;
        emptyView = null;
        // Unregistering stops CardSyncManager from calling onStatusChanged on this activity after
        // it is destroyed.
        unregisterListener();
        super.onDestroy();
    }

    /**
     * Grid with one header at position 0 followed by every team in allTeams. Checked state lives
     * in a SparseBooleanArray keyed by the team id narrowed to int.
     */
    class AllTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SparseBooleanArray checkedIds = new SparseBooleanArray();

        boolean isChecked(long id) {
            return checkedIds.get((int) id, false);
        }

        void clearChecked() {
            checkedIds.clear();
        }

        /**
         * Redraws the whole grid, because the row position of the team is not looked up.
         */
        void uncheck(long id) {
            checkedIds.delete((int) id);
            notifyDataSetChanged();
        }

        void check(long id) {
            setChecked(id, true);
        }

        /**
         * Passing false lets updateTeamData mark many teams and redraw only once at the end.
         */
        void setChecked(long id, boolean notifyItemChanged) {
            checkedIds.append((int) id, true);
            if (notifyItemChanged) {
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edit_header_nba, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edit_item_nba, parent, false);
            return new TeamViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TeamViewHolder) {
                ((TeamViewHolder) holder).bind(allTeams.get(position - 1));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The header is type 0, and every team row uses its own position (1 or more) as its
            // type, so onCreateViewHolder builds a TeamViewHolder for any nonzero type.
            return isHeader(position) ? 0 : position;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty team list still yields a single item.
            return allTeams.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // Meaningful only for team rows (position 1 or more), since position maps to allTeams
            // index position - 1.
            return allTeams.get(position - 1).getId();
        }

        boolean isHeader(int position) {
            return position == 0;
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final FrameLayout container;
            private final RemoteUriImageView logoView;
            private final ImageView selectedView;

            TeamViewHolder(View itemView) {
                super(itemView);
                container = (FrameLayout) itemView.findViewById(R.id.ic_team_container);
                nameView = (TextView) itemView.findViewById(R.id.team_name);
                logoView = (RemoteUriImageView) itemView.findViewById(R.id.team_logo);
                selectedView = (ImageView) itemView.findViewById(R.id.selected);
                logoView.setCircle(true);
            }

            void bind(NBATeam team) {
                // Checked teams get the checked background, the tick and the highlight text
                // colour; the else branch resets all three because holders are recycled.
                boolean checked = checkedIds.get((int) team.getId(), false);
                nameView.setText(team.getName());
                if (checked) {
                    container.setBackgroundResource(R.drawable.card_item_nba_checked);
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.selected_team_color));
                } else {
                    container.setBackgroundResource(R.drawable.card_item_nba_normal);
                    selectedView.setVisibility(View.GONE);
                    nameView.setTextColor(Color.BLACK);
                }
                if (!TextUtils.isEmpty(team.getLogo())) {
                    logoView.setImageURI(Uri.parse(team.getLogo()));
                } else {
                    // Teams without a logo string show the default_icon bitmap; the cast requires
                    // that resource to be a bitmap drawable.
                    Drawable mDraw = getDrawable(R.drawable.default_icon);
                    logoView.setImageBitmap(((BitmapDrawable) mDraw).getBitmap());
                }
            }
        }
    }

    /**
     * Shows selectedTeams in list order in a four-column grid, never more than four items.
     */
    class SelectedTeamAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSelectedViewHolder((SelectedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectedViewHolder(parent, viewType);
        }

        /**
         * Position is the old item count, so the new team goes at the end. For example, with three
         * teams and an insert at 3, the count is now 4 and positions 3..3 are rebound.
         */
        void notifyTeamInserted(int position) {
            notifyItemInserted(position);
            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        /**
         * Rebinds every item that moved up after the removal. For example, with four teams and
         * index 1 removed, the count is 3 and positions 1..2 are rebound; removing the last item
         * skips this step.
         */
        void notifyTeamRemoved(int position) {
            notifyItemRemoved(position);
            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        public SelectedViewHolder createSelectedViewHolder(ViewGroup parent, int viewType) {
            View checkedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edit_item_nba_checked, parent, false);
            return new SelectedViewHolder(checkedView);
        }

        public void bindSelectedViewHolder(SelectedViewHolder holder, int position) {
            holder.bind(selectedTeams.get(position));
        }

        @Override
        public int getItemCount() {
            // Caps the displayed count at four even when selectedTeams holds more.
            return selectedTeams.size() <= 4 ? selectedTeams.size() : 4;
        }

        /**
         * Linear search by id; gives -1 when the team is not selected.
         */
        int indexOfTeam(long teamId) {
            for (NBATeam team : selectedTeams) {
                if (teamId == team.getId()) {
                    return selectedTeams.indexOf(team);
                }
            }
            return -1;
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final RemoteUriImageView logoView;

            SelectedViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.team_name);
                logoView = (RemoteUriImageView) itemView.findViewById(R.id.team_logo);
                logoView.setCircle(true);
            }

            void bind(NBATeam team) {
                nameView.setText(team.getName());
                // A null logo clears the image so a recycled holder doesn't show the previous
                // team's logo.
                if (team.getLogo() == null) {
                    logoView.setImageDrawable(null);
                } else {
                    logoView.setImageURI(Uri.parse(team.getLogo()));
                }
            }
        }
    }

    private void initViews() {
        selectedRecycler = (RecyclerView) findViewById(R.id.selectedTeam);
        selectedRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        selectedAdapter = new SelectedTeamAdapter();
        selectedRecycler.setAdapter(selectedAdapter);
        // The drag helper gets the adapter and both lists, so reordering works on the same
        // selectedTeams that is saved.
        itemTouchHelper = new flyme.support.v7.widget.helper.ItemTouchHelper(new ItemTouchCallback(selectedAdapter, selectedTeams, selectedTeamsSnapshot));
        itemTouchHelper.attachToRecyclerView(selectedRecycler);
        selectedRecycler.addOnItemTouchListener(new RecyclerItemClickListener(selectedRecycler, true) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // getAdapterPosition can return -1 (NO_POSITION) while the layout is changing, so
                // out-of-range positions are logged and ignored.
                if (position >= 0 && position < selectedTeams.size()) {
                    NBATeam team = selectedTeams.remove(position);
                    selectedAdapter.notifyTeamRemoved(position);
                    // Snapshot and bottom-grid checkmark are updated right away so both views and
                    // both lists stay consistent.
                    selectedTeamsSnapshot.clear();
                    selectedTeamsSnapshot.addAll(selectedTeams);
                    allTeamAdapter.uncheck(team.getId());
                } else {
                    Log.d("NBATeamEditActivity", "onItemClick IndexOutOfBounds");
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Long press starts a drag on the top grid; tap removes the team.
                itemTouchHelper.startDrag(vh);
            }
        });

        allTeamRecycler = (RecyclerView) findViewById(R.id.allTeam);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        allTeamRecycler.setLayoutManager(gridLayoutManager);
        allTeamRecycler.addOnItemTouchListener(new RecyclerItemClickListener(allTeamRecycler, false) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // Position 0 is the header and selects nothing.
                if (position == 0) {
                    return;
                }
                NBATeam team = allTeams.get(position - 1);
                // Tapping a checked team removes it from the selection. If the id is not found in
                // selectedTeams, nothing changes, including the checkmark.
                if (allTeamAdapter.isChecked(team.getId())) {
                    int indexOf = selectedAdapter.indexOfTeam(team.getId());
                    if (indexOf != -1) {
                        selectedTeams.remove(indexOf);
                        selectedAdapter.notifyTeamRemoved(indexOf);
                        selectedTeamsSnapshot.clear();
                        selectedTeamsSnapshot.addAll(selectedTeams);
                        allTeamAdapter.uncheck(team.getId());
                    }
                } else if (selectedAdapter.getItemCount() < 4) {
                    int count = selectedAdapter.getItemCount();
                    selectedTeams.add(team);
                    selectedTeamsSnapshot.clear();
                    selectedTeamsSnapshot.addAll(selectedTeams);
                    selectedAdapter.notifyTeamInserted(count);
                    allTeamAdapter.check(team.getId());
                } else {
                    // The selection is full, so the tap only shows the warning and adds nothing.
                    updateTipsView(true);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
            }
        });
        // The click listener above reads this field only at tap time, so creating the adapter
        // after it is safe; it must exist before the span lookup and setAdapter use it.
        allTeamAdapter = new AllTeamAdapter();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans the whole row of four columns, and each team takes one cell.
                return allTeamAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        allTeamRecycler.setAdapter(allTeamAdapter);

        emptyView = (EmptyView) findViewById(R.id.no_network_empty_toast);
        contentView = ((LinearLayout) findViewById(R.id.content));
        loadingView = findViewById(R.id.loadingView);
        tipsView = (TextView) findViewById(R.id.tips);
    }

    /**
     * Hides the loading and empty views, replaces both lists, and rebuilds the checked set from
     * the new selection, then redraws both grids. This order ensures that the bottom grid's checks
     * always match selectedTeams after a load.
     */
    private void updateTeamData(List<NBATeam> selectedTeams, List<NBATeam> allTeams) {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        this.allTeams.clear();
        this.allTeams.addAll(allTeams);
        this.selectedTeams.clear();
        this.selectedTeams.addAll(selectedTeams);
        // Each selected team takes the logo of the team in allTeams with the same id; if several
        // match, the last one wins, and teams with no match keep their own logo.
        for (NBATeam team : this.selectedTeams) {
            for (NBATeam nbaTeam : this.allTeams) {
                if (nbaTeam.getId() == team.getId()) {
                    team.setLogo(nbaTeam.getLogo());
                }
            }
        }
        selectedTeamsSnapshot.clear();
        selectedTeamsSnapshot.addAll(this.selectedTeams);
        selectedAdapter.notifyDataSetChanged();
        allTeamAdapter.clearChecked();
        // For example, with a stored selection with ids 3 and 7, checkedIds becomes {3, 7} before
        // the single full redraw below.
        for (NBATeam team : this.selectedTeams) {
            allTeamAdapter.setChecked(team.getId(), false);
        }
        allTeamAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when any teams are already loaded, so a failed reload keeps the earlier
     * content on screen.
     */
    private void showEmptyState() {
        if (allTeams != null && allTeams.size() > 0) {
            return;
        }
        setViewVisibility(R.id.content, View.GONE);
        setViewVisibility(R.id.loadingView, View.GONE);
        setViewVisibility(R.id.no_network_empty_toast, View.VISIBLE);
        // With no network, tapping the empty view opens system Settings; with a network, tapping
        // it retries loadTeams.
        if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            emptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_no_network));
            emptyView.setTitle(getString(R.string.mz_network_unavailable_hint));
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            emptyView.setImageDrawable(getResources().getDrawable(R.drawable.mz_ic_empty_view_refresh));
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTeams();
                }
            });
            emptyView.setTitle(getString(R.string.hybrid_network_error_to_refresh));
        }
    }

    /**
     * Clears the failure flag and shows only the loading view; the result arrives in
     * TeamListCallback.
     */
    private void loadTeams() {
        loadFailed = false;
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        CardDataRequester.getInstance(getApplication()).loadNbaTeams(cardBoardId, new TeamListCallback(this));
    }

    /**
     * Holds the activity weakly so a pending request doesn't keep it alive, and ignores results
     * once the activity is gone, destroyed or finishing.
     */
    private static final class TeamListCallback implements RequestCallback<List<NBATeam>> {
        private final WeakReference<NBATeamEditActivity> activityRef;

        TeamListCallback(NBATeamEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int requestId, List<NBATeam> teams) {
            NBATeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // Removes every stored selection whose id is absent from the fetched teams. i is
            // decremented after each remove so the next element is not skipped: with stored [A, B,
            // C] and B missing, removing at i = 1 sets i back to 0, and the next pass checks C at
            // 1.
            List<NBATeam> selectedTeams = ApiFactory.getCardApi().nbaTeams.getTeams();
            for (int i = 0; i < selectedTeams.size(); i++) {
                boolean isActive = true;
                for (int j = 0; j < teams.size(); j++) {
                    if (selectedTeams.get(i).getId() == teams.get(j).getId()) {
                        isActive = false;
                        break;
                    }
                }
                if (isActive) {
                    selectedTeams.remove(i);
                    i--;
                }
            }
            activity.updateTeamData(selectedTeams, teams);
        }

        @Override
        public void onError(int requestId, Exception e) {
            NBATeamEditActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // Set before showing the empty state so that a later login triggers a reload.
            activity.loadFailed = true;
            activity.showEmptyState();
        }
    }

    /**
     * Views that are not found are ignored.
     */
    private void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void registerListener() {
        ApiFactory.getCardSyncManager().register(this);
    }

    private void unregisterListener() {
        ApiFactory.getCardSyncManager().unregister(this);
    }

    @Override
    public void onStatusChanged(boolean hasLogin) {
        // Reloads only when the user is logged in and the last load failed.
        if (hasLogin && loadFailed) {
            loadTeams();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().onPageStart("page_edit_nba_team");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.getInstance().onPageStop("page_edit_nba_team");
    }

    /**
     * Runs on the main looper and holds the activity through WeakHandler. Every message, whatever
     * its what, restores the drag hint unless the activity is destroyed or finishing.
     */
    private static class EditHandler extends WeakHandler<NBATeamEditActivity> {
        private EditHandler(NBATeamEditActivity activity) {
            super(Looper.getMainLooper(), activity);
        }

        @Override
        protected void handleMessage(NBATeamEditActivity activity, Message msg) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.updateTipsView(false);
        }
    }
}

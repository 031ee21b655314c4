/*
 * Shows the sports leagues as a reorderable list split into an added and a not-added section,
 * built from the league cache in SportsEventsSetting. Each onResume calls loadData, which builds a
 * DataHolder off the main thread and passes it to handleData on the main thread. An empty cache
 * instead leads to requestLeagues, whose LeagueLoadListener saves the server result and calls
 * loadData again. The views emptyView, loadingView, overScrollLayout and topLine are toggled
 * together so that only the content, the loading or the empty state shows. The switch listener
 * registered in onCreate and removed in onDestroy retries a pending load, and LeagueDragCallback
 * limits dragging to league rows.
 */
package com.meizu.assistant.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SwitchManager.BoolCallback;
import com.meizu.assistant.api.settings.SportsEventsSetting;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.SportsEventsLeagueResult;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.SportsLeagueListAdapter;
import com.meizu.assistant.ui.data.SportsLeagueListItem;
import com.meizu.assistant.ui.listener.DragStateListener;
import com.meizu.assistant.ui.listener.ItemMoveListener;
import com.meizu.assistant.ui.view.CustomEmptyView;
import flyme.support.v7.widget.OverScrollLayout;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.RecyclerView.ViewHolder;
import flyme.support.v7.widget.helper.ItemTouchHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class SportsLeagueListActivity extends BaseActivity implements BoolCallback, DragStateListener {
    private static final String TAG = "SportsLeagueListActivity";

    private SportsLeagueListAdapter adapter;
    private MzRecyclerView recyclerView;
    private LinearLayout loadingView;
    private CustomEmptyView emptyView;
    private View topLine;
    /**
     * Also set by showNetworkError when the request fails; onBoolChanged reads it to decide
     * whether to reload.
     */
    private boolean pendingRefresh; // 网络未连接时，需要重新获取数据
    private OverScrollLayout overScrollLayout;
    /**
     * Drags are started by hand from onDragEnded, because LeagueDragCallback turns off long-press
     * dragging.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_league_list);
        setActionBarTitle(R.string.card_sports_events_title);

        initViews();
        // Paired with removeSwitchListener in onDestroy; changes arrive in onBoolChanged.
        ServiceLocator.getBookingManager().addSwitchListener(this);
    }

    private void initViews() {
        recyclerView = (MzRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SportsLeagueListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new LeagueDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        overScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        topLine = findViewById(R.id.top_line);
        ScrollHelper.attachRecyclerPositionVisibility(overScrollLayout, recyclerView, topLine, 0, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        emptyView = (CustomEmptyView) findViewById(R.id.custom_empty_view);
        emptyView.setWifiSettingTips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt from the current settings each time the
        // activity comes back to the foreground.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_edit_sports_league");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_edit_sports_league");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on the adapter class rather than the instance, so the image cache is static and
        // must be cleared here.
        SportsLeagueListAdapter.clearImageCache();
        ServiceLocator.getBookingManager().removeSwitchListener(this);
    }

    private void loadData() {
        // buildDataHolder runs off the main thread and handleData gets its result on the main
        // thread; the Integer argument is not used.
        RxJavaUtil.postRunOnSingleObserveOnMain(new Func1<Integer, DataHolder>() {
            @Override
            public DataHolder call(Integer integer) {
                return buildDataHolder();
            }
        }, new Action1<DataHolder>() {
            @Override
            public void call(DataHolder data) {
                handleData(data);
            }
        });
    }

    private void handleData(DataHolder data) {
        // null means the local league cache was empty, so the leagues must come from the network.
        if (data == null) {
            requestLeagues();
        } else {
            showContent(data);
        }
    }

    private void showContent(DataHolder data) {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        overScrollLayout.setVisibility(View.VISIBLE);
        topLine.setVisibility(View.VISIBLE);
        adapter.setData(data.leagues, data.positions, data.addedCount, data.unaddedCount);
    }

    private void requestLeagues() {
        // Without a network the empty view shows, and pendingRefresh lets onBoolChanged retry
        // later.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            pendingRefresh = true;
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            overScrollLayout.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        overScrollLayout.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);

        // On success the listener saves the leagues and calls loadData again, which then finds
        // them in the cache.
        RequestManager2.getInstance(getApplicationContext()).getLeagueList(WorkerScheduler.single, new LeagueLoadListener(this));
    }

    /**
     * Builds the adapter rows: a type 0 header, then league rows in display order, with one type 3
     * header before the first league that is not added. Also returns an id-to-index map of the
     * cached list and the size of each section, or null when nothing is cached.
     */
    private DataHolder buildDataHolder() {
        List<SportsLeagueListItem> leagues = new ArrayList<>();
        leagues.add(SportsLeagueListItem.createWithType(0));

        List<SportsEventsLeagueBean> sortedLeagues = new ArrayList<>();
        SportsEventsSetting sportsSetting = ServiceLocator.getDataService().sportsEventsSetting;

        List<SportsEventsLeagueBean> allLeagues = sportsSetting.getLeagues();
        Reporter.report(TAG, "allLeagues:" + ArrayUtil.joinCollection(allLeagues));

        if (allLeagues == null || allLeagues.size() == 0) {
            // 本地没有缓存时返回null，由调用方从网络请求
            return null;
        }

        // Maps each league id, cast to int, to its index in the cached list; cached ids 5, 7, 9
        // give 5→0, 7→1, 9→2.
        SparseIntArray positions = new SparseIntArray();
        int index = 0;
        for (SportsEventsLeagueBean bean : allLeagues) {
            positions.put((int) bean.id, index++);
        }

        List<String> orderIds = sportsSetting.getSavedLeagueOrder();
        Reporter.report(TAG, "orderLeagueIds:" + ArrayUtil.joinCollection(orderIds));
        // With no saved order, default-selected leagues come first and the rest follow, each group
        // in cache order: cached ids 5, 7, 9 with only 7 default-selected give 7, 5, 9.
        if (orderIds == null || orderIds.size() == 0) {
            Log.i(TAG, "not sorted");
            // not sorted
            if (orderIds == null) {
                orderIds = new ArrayList<>();
            }
            List<String> orderIds2 = new ArrayList<>();
            for (SportsEventsLeagueBean bean : allLeagues) {
                if (bean.isDefaultSelect()) {
                    orderIds.add(String.valueOf(bean.id));
                } else {
                    orderIds2.add(String.valueOf(bean.id));
                }
            }
            orderIds.addAll(orderIds2);
        } else {
            // has sorted
            Log.i(TAG, "has sorted");
            // With a saved order, cached leagues missing from it are appended in cache order:
            // saved order 9 with cached ids 5, 7, 9 gives 9, 5, 7.
            List<String> filteredIds = new ArrayList<>();
            for (SportsEventsLeagueBean bean : allLeagues) {
                if (!orderIds.contains(String.valueOf(bean.id))) {
                    filteredIds.add(String.valueOf(bean.id));
                }
            }
            orderIds.addAll(filteredIds);
        }

        // Each id takes the first cached bean with that id, so ids that are no longer cached drop
        // out of the list.
        for (int i = 0; i < orderIds.size(); i++) {
            String leagueId = orderIds.get(i);
            for (int j = 0; j < allLeagues.size(); j++) {
                SportsEventsLeagueBean bean = allLeagues.get(j);
                if (TextUtils.equals("" + bean.id, leagueId)) {
                    sortedLeagues.add(bean);
                    break;
                }
            }
        }

        Reporter.report(TAG, "sortedLeagues:" + ArrayUtil.joinCollection(sortedLeagues));

        boolean unaddHeaderAdded = false;
        int addedItemSize = 0;
        int unAddedItemSize = 0;
        for (SportsEventsLeagueBean bean : sortedLeagues) {
            boolean isAdded = sportsSetting.isLeagueSelected(bean.id, bean.isDefaultSelect());
            // The not-added header is inserted only once, before the first league that is not
            // added, even if added leagues follow it later in the order.
            if (!isAdded && !unaddHeaderAdded) {
                leagues.add(SportsLeagueListItem.createWithType(3));
                unaddHeaderAdded = true;
            }
            int count = 0;
            // With a stored team selection the first number is how many teams are selected,
            // otherwise every team counts: 3 selected of 20 gives "3/20", and no stored selection
            // gives "20/20".
            if (sportsSetting.hasSelectedTeams(bean.id)) {
                List<String> teams = sportsSetting.getSelectedTeams(bean.id);
                Reporter.report(TAG, "selectedTeams:" + ArrayUtil.joinCollection(teams));
                count = teams != null ? teams.size() : 0;
            } else {
                count = bean.count;
            }
            String teamCount = count + "/" + bean.count;
            leagues.add(SportsLeagueListItem.create(bean.id, bean.name, bean.icon, bean.count, isAdded, teamCount));
            if (isAdded) {
                addedItemSize++;
            } else {
                unAddedItemSize++;
            }
        }

        DataHolder holder = new DataHolder();
        holder.leagues = leagues;
        holder.positions = positions;
        holder.addedCount = addedItemSize;
        holder.unaddedCount = unAddedItemSize;
        Reporter.report(TAG, "holder:" + holder);
        return holder;
    }

    /**
     * Reached through DragStateListener with the row to drag; marks the over-scroll layout as
     * dragging and starts the drag by hand, because long-press drag is disabled in
     * LeagueDragCallback.
     */
    @Override
    public void onDragEnded(ViewHolder holder) {
        overScrollLayout.setItemInDragState(true);
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onDragStarted() {
        // Clears the drag flag that onDragEnded set.
        overScrollLayout.setItemInDragState(false);
    }

    @Override
    public void onBoolChanged(boolean newValue) {
        // Reloads only when the switch turns true while a load is pending after a missing network
        // or a failed request.
        if (newValue && pendingRefresh) {
            loadData();
        }
    }

    /**
     * A null result or league list counts as a failure. On success the leagues and request time
     * are saved before loadData, so the rebuild reads the new cache instead of requesting again.
     */
    private void onLeaguesLoaded(SportsEventsLeagueResult result) {
        if (result == null || result.leagues == null) {
            showNetworkError();
        } else {
            Log.i(TAG, "loadLeaguesData from net, succeed");
            SportsEventsSetting sportsSetting = ServiceLocator.getDataService().sportsEventsSetting;
            sportsSetting.saveLeagues(result.leagues);
            sportsSetting.saveLeagueRequestTime(System.currentTimeMillis());
            loadData();
        }
    }

    private void showNetworkError() {
        // The view changes are posted to the main thread because this is also reached from
        // LeagueLoadListener.onError, and that request was given WorkerScheduler.single.
        RxJavaUtil.postRunOnMainThread(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                pendingRefresh = true;
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                overScrollLayout.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Holds the activity weakly so that a pending request does not keep it alive, and drops the
     * result once the activity is gone, destroyed or finishing.
     */
    private static final class LeagueLoadListener implements ResponseCallback<SportsEventsLeagueResult> {
        private final WeakReference<SportsLeagueListActivity> activityRef;

        LeagueLoadListener(SportsLeagueListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int requestId, SportsEventsLeagueResult result) {
            SportsLeagueListActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.onLeaguesLoaded(result);
        }

        @Override
        public void onError(int requestId, Exception exception) {
            Log.i("LoadListener", "onFailed");
            // 联赛加载失败的UI同网络断网状态完全一样，复用showNetworkError
            final SportsLeagueListActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.showNetworkError();
        }
    }

    /**
     * Result of buildDataHolder handed to the adapter; positions maps each league id to its index
     * in the cached list.
     */
    private final class DataHolder {
        public List<SportsLeagueListItem> leagues;
        public SparseIntArray positions;
        public int addedCount;
        public int unaddedCount;

        @Override
        public String toString() {
            return "DataHolder{" +
                    ", addedItemSize=" + addedCount +
                    ", unAddedItemSize=" + unaddedCount +
                    '}';
        }
    }

    /**
     * Lets ItemTouchHelper drag league rows (view type 1) only; headers never move and swipes
     * never start.
     */
    class LeagueDragCallback extends ItemTouchHelper.Callback {

        private final ItemMoveListener adapter;

        public LeagueDragCallback(ItemMoveListener adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts only when onDragEnded calls startDrag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int itemType = viewHolder.getItemViewType();
            // 只有联赛条目可以拖动，标题不可以
            if (itemType != 1) {
                return 0;
            }

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int dragFlags = 0;
            int swipeFlags = 0;
            // The activity sets a vertical LinearLayoutManager, so this yields UP and DOWN
            // dragging; the swipe flags do nothing while isItemViewSwipeEnabled returns false.
            if (manager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (manager instanceof LinearLayoutManager) {
                final int orientation = ((LinearLayoutManager) manager).getOrientation();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
            }

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Refusing header targets keeps both headers where they are; any other move is passed
            // to the adapter as a pair of adapter positions.
            if (target.getItemViewType() != 1) {
                return false;
            }

            adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // The lifted row gets a popup background at alpha 230 of 255 so it stands out while
            // dragged; clearView undoes this.
            if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                Drawable background = viewHolder.itemView.getResources()
                        .getDrawable(R.drawable.mz_popup_bg_light);
                background.setAlpha(230);
                viewHolder.itemView.setBackground(background);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores the transparent background and zeroes the padding before the adapter is
            // told the drag is over.
            viewHolder.itemView.setBackgroundResource(R.color.transparent);
            viewHolder.itemView.setPadding(0, 0, 0, 0);
            adapter.onItemClear(viewHolder);
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int i) {
        }
    }

}

/*
 * Shows two four-column grids of quick actions: a selected list, capped at 12 and reorderable by a
 * long-press drag, and the pool of actions not yet selected. Tapping a pool item moves it into the
 * selected list if its state is not 2 and its app is installed; otherwise an install dialog is
 * offered. Tapping a selected item moves it back into the pool at the position given by its order.
 * Both lists live in fields read by the adapters on the main thread and are filled by one
 * background load in onCreate. Each add, remove or finished drag persists the selected action
 * flags through saveSelected. A tip line shows the selected count; empty or full warnings replace
 * it until a delayed handler message restores it 1.5 seconds later.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.QuickActionCache;
import com.meizu.assistant.api.manager.QuickActionManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.WeakHandler;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.card.QuickActionCard;
import com.meizu.assistant.ui.listener.ItemMoveListener;
import com.meizu.assistant.ui.listener.LongPressTouchListener;
import com.meizu.assistant.ui.view.AutoLoadImageView;
import com.meizu.assistant.ui.view.DragMoveHapticLinearLayout;
import com.meizu.assistant.ui.view.GestureRecyclerTouchListener;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.StaggeredGridLayoutManager;
import flyme.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class QuickActionSettingActivity extends BaseActivity {

    /**
     * Besides logging, TAG is the key passed to setCacheEnable on pool icons and to
     * AutoLoadImageView.clearCache, so changing it changes which cache entries onDestroy clears.
     */
    private static final String TAG = "QuickActionSettingActivity";

    /**
     * Kept in display order, which is also the order saved by saveSelected. The load callback
     * replaces this field with a new list, so other code must read the field rather than hold on
     * to the list.
     */
    private List<QuickAction> selectedActions = new ArrayList<>();
    /**
     * Starts in the order returned by the manager, minus the selected items. Items returned by
     * removeSelectedAction are inserted by getOrder, so the order only holds if the initial list
     * is already sorted by order.
     */
    private List<QuickAction> availableActions = new ArrayList<>();

    private SelectedAdapter selectedAdapter;
    private AllActionsAdapter allAdapter;

    private TextView tipsView;
    private RecyclerView selectedView;
    private ItemTouchHelper itemTouchHelper;

    private LayoutInflater inflater;

    /**
     * Bound to the main looper. Its only work is to restore the count tip when a delayed message
     * arrives, so it must be emptied in onDestroy.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    private QuickActionManager quickActionManager;
    private QuickActionCache settings;
    /**
     * Held so that a new dialog replaces the previous one and so that onDestroy can dismiss a
     * dialog that is still open.
     */
    private AlertDialog installDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_action_setting);
        setActionBarTitle(R.string.quick_actions_title);
        quickActionManager = ServiceLocator.getQuickActionManager();
        settings = ServiceLocator.getDataService().quickActionCache;
        // Views and adapters must exist before loadQuickActions runs, because its main-thread
        // callback notifies both adapters and writes to tipsView.
        initViews();
        loadQuickActions();
        refreshOnlineActions();
    }

    /**
     * Wires the selected grid to a drag helper and the pool grid to a tap listener. allAdapter is
     * assigned after the listener is added, but taps can only reach a grid that already has items,
     * so the listener never sees it null.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        tipsView = (TextView) findViewById(R.id.fullTips);

        selectedView = (RecyclerView) findViewById(R.id.selectedQuickAction);
        selectedView.setLayoutManager(new GridLayoutManager(this, 4));
        selectedAdapter = new SelectedAdapter();
        selectedView.setAdapter(selectedAdapter);

        // The callback reaches the adapter only through ItemMoveListener. Long-press dragging is
        // disabled inside the callback, so a drag starts only from startDrag.
        itemTouchHelper = new ItemTouchHelper(new DragCallback(selectedAdapter));
        itemTouchHelper.attachToRecyclerView(selectedView);

        RecyclerView allView = (RecyclerView) findViewById(R.id.allQuickActions);
        allView.setLayoutManager(new GridLayoutManager(this, 4));
        allView.addOnItemTouchListener(
                new GestureRecyclerTouchListener(allView, false) {

                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder) {
                        // The layout position can be stale or -1 while items animate, so
                        // out-of-range taps are only logged.
                        int position = holder.getLayoutPosition();
                        if (position < 0 || position >= availableActions.size()) {
                            Log.d(TAG, "add IndexOutOfBounds");
                            return;
                        }

                        final int orgSize = selectedActions.size();
                        // Twelve is the cap. At 12 items the tap adds nothing, and
                        // updateTips(true) shows the full tip for 1.5 seconds.
                        if (orgSize >= 12) {
                            updateTips(true);
                            return;
                        }

                        QuickAction qa = availableActions.get(position);
                        if (qa == null) return;

                        // Actions in state 2 are handled the same way as actions whose package is
                        // missing: both open the install dialog instead of being added.
                        boolean isActionValid = qa.getState() != 2;
                        if (isActionValid && AppUtil.isAppExist(getApplicationContext(), qa.getPackageName())) {
                            // The item is taken out of the available list before it is appended to
                            // the selected one. The new item sits at index orgSize, the old size,
                            // which is the slot inserted below.
                            availableActions.remove(position);
                            allAdapter.notifyItemRemoved(position);

                            selectedActions.add(qa);
                            updateTips(false);
                            selectedAdapter.notifyItemInserted(orgSize);
                            saveSelected();
                        } else {
                            showInstallDialog(qa.getAppName(), qa.getPackageName());
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder holder) {

                    }
                }
        );


        allAdapter = new AllActionsAdapter();
        allView.setAdapter(allAdapter);
    }

    /**
     * Stores only the action flags, in current grid order, and replaces the saved order. It runs
     * after an add, after a remove and when a drag ends.
     */
    private void saveSelected() {
        List<String> selected = new ArrayList<>();
        for (QuickAction item : selectedActions) {
            selected.add(item.getActionFlag());
        }
        settings.saveQuickActionOrder(selected);
    }

    /**
     * Builds both lists on the singleQuick worker and delivers them to the main thread. The
     * selected list is the manager's cached list as is; the pool is all actions minus those,
     * matched by QuickAction equality. For example, all [A,B,C,D] and cached [B,D] give selected
     * [B,D] and pool [A,C]. Errors are only logged, so the grids stay empty.
     */
    private void loadQuickActions() {
        Log.d(TAG, "loadQuickActions");
        Observable.just("")
                .map(new Func1<String, QuickActionData>() {
                    @Override
                    public QuickActionData call(String s) {
                        final QuickActionManager manager = quickActionManager;
                        List<QuickAction> allActions = manager.getActions(11, -2);
                        // A null result from either manager call becomes an empty list, so the
                        // callback always receives two non-null lists.
                        List<QuickAction> allList = allActions != null ? new ArrayList<>(allActions) : new ArrayList<QuickAction>();
                        List<QuickAction> selectedList = quickActionManager.getCachedActions();
                        if (selectedList == null) selectedList = new ArrayList<>();
                        List<QuickAction> availableList = new ArrayList<>(allList);
                        // The pool is a separate copy, so removing the selected items does not
                        // change allList.
                        availableList.removeAll(selectedList);
                        return new QuickActionData(selectedList, availableList);
                    }
                })
                .subscribeOn(WorkerScheduler.singleQuick)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<QuickActionData>() {
                    @Override
                    public void call(QuickActionData datas) {
                        // Both list fields are swapped and fully refreshed together on the main
                        // thread. Item-level notifies would not fit here, because the old and new
                        // lists are unrelated.
                        selectedActions = datas.selectedList;
                        availableActions = datas.availableList;
                        selectedAdapter.notifyDataSetChanged();
                        allAdapter.notifyDataSetChanged();
                        updateTips(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "loadQuickActions", throwable);
                    }
                });
    }

    /**
     * On the single worker, clears the manager cache and stores the current time, at most once per
     * two-hour window counted from the stored time. This method does not touch the lists or
     * adapters on screen.
     */
    private void refreshOnlineActions() {
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The Wi-Fi result only changes logging; execution continues either way.
                        if (!NetworkUtils.isWifiConnected(getApplicationContext())) {
                            // 不管是流量还是wifi都加载网络数据
                            Log.d(TAG, "not wifi");
                        }
                        final QuickActionCache settings = QuickActionSettingActivity.this.settings;
                        long lastPullTime = settings.getPullOnlineTimeInSetting();
                        long current = System.currentTimeMillis();
                        // The window is 2 × 3600 × 1000 = 7,200,000 ms. Math.abs makes a stored
                        // time up to two hours in the future skip the refresh as well. For
                        // example, a pull 90 minutes ago returns early, and a pull 3 hours ago
                        // proceeds.
                        if (Math.abs(current - lastPullTime) < 2 * 3600 * 1000) {
                            Log.d(TAG, "loadOnlineQuickActions time not reaches");
                            return;
                        }
                        quickActionManager.clearCache();
                        // The timestamp is written only when the refresh actually ran, so skipped
                        // calls do not push the window forward.
                        settings.setPullOnlineTimeInSetting(current);

                    }
                });
    }

    /**
     * Removes the item at position from the selected list and puts it back into the available
     * list. The last selected item is never removed: with one left, only the empty tip is shown.
     * Every slot after position shifts up by one, which the removal notice reports. For example,
     * removing index 2 of 5 moves indexes 3 and 4 to 2 and 3.
     */
    private void removeSelectedAction(int position) {
        Reporter.report(TAG, "onItemClick position:" + position);
        final int orgSize = selectedActions.size();
        if (position < 0 || position >= orgSize) {
            Log.w(TAG, "remove IndexOutOfBounds");
            return;
        }

        if (orgSize <= 1) {
            updateTips(true);
        } else {
            QuickAction qa = selectedActions.get(position);
            if (qa == null) return;
            selectedActions.remove(position);
            updateTips(false);
            selectedAdapter.notifyItemRemoved(position);
            // An order greater than the last pool item's order appends the item. Otherwise the
            // item goes at the first index whose order is greater than or equal to its own, which
            // places it before equal orders. For example, pool orders [1,4,7] with ordinal 5 give
            // i=2 and [1,4,5,7]; ordinal 9 gives i=3; an empty pool gives 0.
            int i; int ordinal = qa.getOrder(); int availableSize = availableActions.size();
            //根据Order来遍历查找合适的位置来进行插入
            if (availableSize < 1 || ordinal > availableActions.get(availableSize - 1).getOrder()) {
                i = availableSize;
            } else {
                for (i = 0; i < availableSize; i++) {
                    if (ordinal <= availableActions.get(i).getOrder()) {
                        break;
                    }
                }
            }
            availableActions.add(i, qa);
            // Only the one insertion is reported, so the pool grid animates the returning item
            // without a full rebind.
            allAdapter.notifyItemInserted(i);
            saveSelected();
        }
    }

    /**
     * Enlarges the item and hides its labels before handing it to ItemTouchHelper. The root
     * layout's hook flag is set only for the length of the startDrag call. clearView later
     * restores the look through onItemClear.
     */
    private void startDrag(SelectedAdapter.SelectedViewHolder holder) {
        setDragState(holder, true);
        holder.rootLayout.setHook(true);
        itemTouchHelper.startDrag(holder);
        holder.rootLayout.setHook(false);
    }

    private void setDragState(SelectedAdapter.SelectedViewHolder holder, boolean dragging) {
        // INVISIBLE rather than GONE keeps each label's space, so the cell keeps its size during
        // the drag.
        holder.removeButton.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
        holder.appName.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
        holder.actionName.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
        // Scales to 1.1 while dragging and back to 1.0 after, as two separate animation calls on
        // the same view.
        ViewCompat.animate(holder.itemView)
                .scaleY(dragging ? 1.1f : 1.0f)
                .start();
        ViewCompat.animate(holder.itemView)
                .scaleX(dragging ? 1.1f : 1.0f)
                .start();
    }

    /**
     * Drag-only callback for the selected grid: swipe flags are zero and onSwiped is empty. Moves
     * are forwarded to the adapter, and the end of a drag triggers its save.
     */
    class DragCallback extends ItemTouchHelper.Callback {
        private final ItemMoveListener adapter;

        DragCallback(ItemMoveListener adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            final int dragFlags;
            // The selected grid uses GridLayoutManager, so it takes this branch and may move in
            // all four directions; only list layouts are limited to up and down.
            if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // Adapter positions are forwarded on each hover over a new target. Returning true
            // accepts every move, and onItemMove itself drops out-of-range pairs.
            int fromPosition = holder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            AssistantLog.debug(TAG, "fromPosition" + fromPosition + "-->" + toPosition);
            adapter.onItemMove(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int targetPosition = target.getAdapterPosition();
            // Rejects targets outside the list, including -1 for a holder that is no longer bound.
            if (targetPosition >= selectedActions.size() || targetPosition < 0) {
                AssistantLog.debug(TAG, "canDropOver:false");
                return false;
            }
            return true;
        }

        /**
         * Runs when the drag gesture ends. It resets the scale and labels, and onItemClear saves
         * the final order.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            adapter.onItemClear(viewHolder);
        }
    }

    /**
     * Reads selectedActions directly on each bind and count, so every change to that field or its
     * contents needs a matching notify call.
     */
    private class SelectedAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectedViewHolder h = (SelectedViewHolder) holder;
            bindHolder(h, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public SelectedViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = QuickActionSettingActivity.this.inflater.inflate(R.layout.quick_action_setting_item, parent, false);
            SelectedViewHolder holder = new SelectedViewHolder(view);
            return holder;
        }

        public void bindHolder(SelectedViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return getSelectedCount();
        }

        private int getSelectedCount() {
            return selectedActions != null ? selectedActions.size() : 0;
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {

            private final DragMoveHapticLinearLayout rootLayout;
            private final TextView actionName;
            private final TextView appName;
            private final AutoLoadImageView icon;
            private final ImageView removeButton;


            SelectedViewHolder(View itemView) {
                super(itemView);
                rootLayout = (DragMoveHapticLinearLayout) itemView.findViewById(R.id.card_root_layout);
                // A plain tap removes the item. A -1 adapter position during an animation is
                // dropped by the bounds check in removeSelectedAction.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        removeSelectedAction(pos);
                    }
                });
                // A long press starts the drag by hand, which is why the callback disables the
                // helper's own long-press drag.
                rootLayout.setOnTouchListener(new LongPressTouchListener(false) {
                    @Override
                    protected void onLongPress(View v) {
                        startDrag(SelectedViewHolder.this);
                    }
                });
                icon = (AutoLoadImageView) itemView.findViewById(R.id.actionIcon);
                actionName = (TextView) itemView.findViewById(R.id.actionName);
                appName = (TextView) itemView.findViewById(R.id.appName);
                removeButton = (ImageView) itemView.findViewById(R.id.btn);

            }

            void bind(int position) {
                // The position comes from the adapter and is not checked here, so it relies on
                // getItemCount matching the list size.
                QuickAction qa = selectedActions.get(position);
                if (qa == null) {
                    return;
                }
                QuickActionSettingActivity.this.loadIcon(icon, qa);
                appName.setText(qa.getAppName());
                actionName.setText(qa.getActionName());
                removeButton.setImageResource(R.drawable.quick_action_remove);
            }
        }

        /**
         * Moves an item by swapping adjacent elements, which shifts the ones in between by one.
         * For example, from 1 to 4 in [A,B,C,D,E] swaps (1,2), (2,3), (3,4) to give [A,C,D,E,B].
         * One notifyItemMoved reports it. Nothing is saved here; the order is saved when
         * onItemClear runs.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (selectedActions != null) {
                int size = selectedActions.size();
                if (fromPosition >= size || toPosition >= size || fromPosition < 0 || toPosition < 0) {
                    return;
                }

                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(selectedActions, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(selectedActions, i, i - 1);
                    }
                }
                notifyItemMoved(fromPosition, toPosition);
            }

        }

        @Override
        public void onItemClear(RecyclerView.ViewHolder holder) {
            if (holder instanceof SelectedViewHolder) {
                SelectedViewHolder h = (SelectedViewHolder) holder;
                setDragState(h, false);
            }
            saveSelected();
        }
    }

    /**
     * Renders the pool straight from availableActions. Any change made by the tap listener or
     * removeSelectedAction must be followed by a notify on this adapter.
     */
    private class AllActionsAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActionViewHolder h = (ActionViewHolder) holder;
            bindActionViewHolder(h, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createActionViewHolder(parent, viewType);
        }


        public ActionViewHolder createActionViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.quick_action_setting_item, parent, false);
            ActionViewHolder holder = new ActionViewHolder(view);
            return holder;
        }

        public void bindActionViewHolder(ActionViewHolder holder, int position) {
            QuickAction action = availableActions.get(position);
            holder.bind(action);
        }

        @Override
        public int getItemCount() {
            return availableActions != null ? availableActions.size() : 0;
        }


        class ActionViewHolder extends RecyclerView.ViewHolder {

            private final AutoLoadImageView icon;
            private final TextView actionName;
            private final TextView appName;
            private final ImageView addButton;


            ActionViewHolder(View itemView) {
                super(itemView);
                icon = (AutoLoadImageView) itemView.findViewById(R.id.actionIcon);
                // Only pool icons register with the TAG-keyed cache, which clearCache empties when
                // the activity is destroyed.
                icon.setCacheEnable(TAG);
                actionName = (TextView) itemView.findViewById(R.id.actionName);
                appName = (TextView) itemView.findViewById(R.id.appName);
                addButton = (ImageView) itemView.findViewById(R.id.btn);
            }

            void bind(QuickAction qa) {
                if (qa == null) return;
                QuickActionSettingActivity.this.loadIcon(icon, qa);
                appName.setText(qa.getAppName());
                actionName.setText(qa.getActionName());
                addButton.setImageResource(R.drawable.quick_action_add);
            }
        }

    }

    /**
     * Carries both lists from the worker to the main thread in one emission, so the two fields are
     * always replaced together.
     */
    private static class QuickActionData {
        @NonNull
        final List<QuickAction> selectedList;
        @NonNull
        final List<QuickAction> availableList;

        QuickActionData(@NonNull List<QuickAction> selectedList, @NonNull List<QuickAction> availableList) {
            this.selectedList = selectedList;
            this.availableList = availableList;
        }
    }

    /**
     * The URI and its fallback resource both come from QuickActionCard. Clearing the pressed state
     * keeps a reused cell from looking pressed.
     */
    private void loadIcon(AutoLoadImageView v, QuickAction qa) {
        v.setUri(QuickActionCard.buildActionIconUri(this, qa), QuickActionCard.getActionIconResource(qa));
        v.setPressed(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onPageStop, so the same page name marks each visible period.
        UsageStatics.getInstance().onPageStart("page_quick_action");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_quick_action");
    }

    private void showInstallDialog(final String appName, final String pkgName) {
        // The previous dialog is closed first so dialogs never stack. A new one is not built once
        // the activity is destroyed or finishing, because a dialog cannot be shown on a window
        // that is going away.
        dismissInstallDialog(); // dismiss last dialog first
        if (isDestroyed() || isFinishing()) {
            return;
        }
        installDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quick_actions_app_not_installed, appName))
                .setPositiveButton(R.string.install_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The dialog is dismissed before installApp runs, so it does not stay over
                        // whatever screen the install flow opens.
                        installApp(pkgName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        installDialog.show();
    }

    private void dismissInstallDialog() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            installDialog = null;
        }
    }

    private void installApp(String pkgName) {
        // Delegates the install or restore flow for the package to ActivityJump.recoverAppAuto,
        // with this activity as context.
        ActivityJump.recoverAppAuto(this, pkgName);
    }

    /**
     * With toastFull set, the empty tip shows at one item and the full tip at twelve; other sizes
     * keep the current text. Either way, any pending message 0 is replaced by a new one due in
     * 1500 ms, so repeated taps push back the return to the count tip. Without the flag, the count
     * is formatted into the selection string.
     */
    private void updateTips(boolean toastFull) {
        int size = selectedActions.size();
        if (toastFull) {
            if (size == 1) {
                tipsView.setText(R.string.quick_action_empty_tips);
            } else if (size == 12) {
                tipsView.setText(R.string.quick_action_full_tips);
            }
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            tipsView.setText(String.format(getString(R.string.quick_action_select), String.valueOf(size)));
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and pending tip messages are dropped before super, so no dialog or
        // message outlives the window. The TAG-keyed icon cache is then cleared.
        dismissInstallDialog();
        handler.removeCallbacksAndMessages(null);
        clearCache();
        super.onDestroy();
    }

    /**
     * Static, so it can be called without an instance. It clears only the icon cache entries
     * registered under TAG.
     */
    public static void clearCache() {
        AutoLoadImageView.clearCache(TAG);
    }

    /**
     * Every message, whatever its content, restores the count tip. Messages are ignored once the
     * activity is destroyed or finishing, because its views are then no longer in use.
     */
    private static class ActivityHandler extends WeakHandler<QuickActionSettingActivity> {
        ActivityHandler(QuickActionSettingActivity activity) {
            super(Looper.getMainLooper(), activity);
        }

        @Override
        protected void dispatchMessage(QuickActionSettingActivity activity, Message msg) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.updateTips(false);
        }
    }
}

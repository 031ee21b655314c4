/*
 * Backs a league list with two sections in one flat items list, where each row's type is its
 * item's itemType: 0 is the added-section head, 1 an added league, 3 the unadded-section title and
 * 2 an unadded league. A switch tap is posted to the main thread, where toggleSelection updates
 * both section counters and moves the item between sections. It adds or drops the unadded title as
 * that section fills or empties, then saves the order and the league's selection. Drags swap
 * neighbouring rows, and the order is saved again when a drag clears. setData must run before any
 * toggle, because unadded insertion reads orderIndexes.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.data.SportsLeagueListItem;
import com.meizu.assistant.ui.listener.DragStateListener;
import com.meizu.assistant.ui.listener.ItemActionListener;
import com.meizu.assistant.ui.listener.ItemMoveListener;
import com.meizu.assistant.ui.listener.LongPressTouchListener;
import com.meizu.assistant.ui.view.AutoLoadImageView;
import com.meizu.assistant.ui.view.DragMoveHapticLinearLayout;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SportsLeagueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemMoveListener {

    private final Context context;
    private final LayoutInflater inflater;
    private final DragStateListener dragCallback;
    /**
     * Flat row list holding both sections and their head and title rows; positions here match
     * adapter positions one to one.
     */
    private final List<SportsLeagueListItem> items = new ArrayList<>();
    /**
     * Switch toggles are posted through this handler so the list is restructured on the main
     * thread, outside the click dispatch that reported them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Section sizes supplied by setData and adjusted on every toggle; selectedCount stops the last
     * added league being removed, and unselectedCount decides when the unadded title row must be
     * added or removed.
     */
    private int selectedCount;
    private int unselectedCount;
    /**
     * Maps a league id, cast to int, to its rank in the unadded section; findInsertPosition uses
     * it to put a removed league back in its ranked place.
     */
    private SparseIntArray orderIndexes;

    public SportsLeagueListAdapter(Context context, DragStateListener dragCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dragCallback = dragCallback;
    }

    /**
     * Clears the image cache group that every DragItemViewHolder icon joins through setCacheEnable
     * with the same key.
     */
    public static void clearImageCache() {
        AutoLoadImageView.clearCache("SportsLeagueListAdapter");
    }

    /**
     * Replaces all rows and counters at once; the caller must pass counts that match the types in
     * data, because toggleSelection only adjusts them from there.
     */
    public void setData(List<SportsLeagueListItem> data, SparseIntArray orderIndexes, int selectedCount, int unselectedCount) {
        this.selectedCount = selectedCount;
        this.unselectedCount = unselectedCount;
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
        this.orderIndexes = orderIndexes;
    }

    /**
     * Section rows share the plain HeaderViewHolder, and both league types share one layout whose
     * holder routes its events back to this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: head of the added section, 3: title of the unadded section
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.sport_league_list_add_head_item, parent, false);
            return new HeaderViewHolder(view);
        } else if (3 == viewType) {
            View view = inflater.inflate(R.layout.sport_league_list_unadd_title_item, parent, false);
            return new HeaderViewHolder(view);
        } else if (isItemType(viewType)) {
            View view = inflater.inflate(R.layout.sport_league_list_item, parent, false);
            return new DragItemViewHolder(view, new ItemActionListener() {
                @Override
                public void onItemClick(View view, int layoutPosition) {
                    SportsLeagueListAdapter.this.onItemClick(layoutPosition);
                }

                // A long press on an added league hands its holder to dragCallback through
                // onDragEnded; only added rows attach a long-press listener in bind.
                @Override
                public void onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int layoutPosition) {
                    if (dragCallback != null) {
                        dragCallback.onDragEnded(viewHolder);
                    }
                }

                @Override
                public void onStateChanged(boolean selected, int layoutPosition) {
                    SportsLeagueListAdapter.this.onItemChecked(selected, layoutPosition);
                }
            });
        }
        // Reached for any type other than 0, 1, 2 or 3, including the -1 that getItemViewType
        // gives for an out-of-range position.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Head and title rows have nothing to bind; only league rows take data.
        if (viewHolder instanceof DragItemViewHolder) {
            DragItemViewHolder dragItemViewHolder = (DragItemViewHolder) viewHolder;
            SportsLeagueListItem item = getItem(position);
            if (item == null) {
                return;
            }
            dragItemViewHolder.bind(context, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reached only from added rows, since bind removes the row click listener from unadded ones;
     * opens the edit screen for that league.
     */
    private void onItemClick(final int position) {
        SportsLeagueListItem item = getItem(position);
        if (item == null) {
            return;
        }
        Reporter.report("SportsLeagueListAdapter", "item:" + item);
        ActivityJump.openSportsLeagueEdit(context, item.id, item.name);
    }

    /**
     * Drops the event for section rows, for stale positions and when the item is already in the
     * requested state. The position is captured here, so the posted toggle acts on whatever row
     * holds that index when it runs.
     */
    public void onItemChecked(final boolean checked, final int position) {
        Reporter.report("SportsLeagueListAdapter", "position:" + position);
        final SportsLeagueListItem item = getItem(position);

        if (item == null || !isItemType(item.itemType)) {
            return;
        }

        Reporter.report("SportsLeagueListAdapter", "item:" + item);

        if (item.isAdded != checked) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toggleSelection(item, checked, position);
                }
            });
        }
    }

    /**
     * Moves one league between sections. It removes the league from its old row first, so every
     * later position search sees the list without it.
     */
    private void toggleSelection(SportsLeagueListItem item, boolean checked, int fromPosition) {
        // Unchecking is refused while one or no league is added, so the added section never
        // becomes empty through the switch.
        if (!checked && selectedCount <= 1) {
            Log.i("SportsLeagueListAdapter", "only one team select");
            Toast.makeText(context, R.string.sports_remove_league_tips, Toast.LENGTH_LONG).show();
            return;
        }
        // Recorded before the counters change: the branch below depends on whether the unadded
        // section existed before this toggle and whether it is empty after it.
        boolean wasUnselectedSectionEmpty = unselectedCount == 0;
        if (checked) {
            item.itemType = 1;
            ++selectedCount;
            --unselectedCount;
        } else {
            item.itemType = 2;
            --selectedCount;
            ++unselectedCount;
        }
        item.isAdded = checked;

        boolean isUnselectedSectionEmpty = unselectedCount == 0;
        items.remove(fromPosition);
        notifyItemRemoved(fromPosition);
        if (wasUnselectedSectionEmpty) { // no unselected section yet: add its title after the last selected item, then the item
            int lastSelectedPosition = findLastAddedPosition();
            // Example: rows [head, A, B, C] and B is unchecked at 2; after removal [head, A, C],
            // the last added is at 2, so the title goes to 3 and B to 4.
            int insert = lastSelectedPosition + 1;
            items.add(insert, SportsLeagueListItem.createWithType(3));
            items.add(insert + 1, item);
            notifyItemRangeInserted(insert, 2);
        } else if (isUnselectedSectionEmpty) { // unselected section became empty: drop its title and append the item to the selected section
            int unaddedTitlePosition = findUnaddedTitlePosition();
            // The title is never at 0 because the head row comes first; if no title is found, the
            // league is not reinserted.
            if (unaddedTitlePosition > 0) {
                items.remove(unaddedTitlePosition);
                notifyItemRemoved(unaddedTitlePosition);

                int lastSelectedPosition = findLastAddedPosition();
                items.add(lastSelectedPosition + 1, item);
                notifyItemInserted(lastSelectedPosition + 1);
            }
        } else { // insert at the end of the selected section or in order within the unselected section
            // A checked league goes where the title stands, which pushes the title down one row
            // and leaves the league last in the added section. An unchecked league takes its
            // ranked slot among the unadded rows.
            int toPosition = checked ? findUnaddedTitlePosition() : findInsertPosition(item.id);
            Reporter.report("SportsLeagueListAdapter", "toPosition:" + toPosition);
            // Skips the insert when the search returns -1.
            if (toPosition > 0) {
                items.add(toPosition, item);
                notifyItemInserted(toPosition);
            }
        }

        // Runs after the list is restructured, so the saved order already reflects the league's
        // new section.
        saveSelectedIds();
        ServiceLocator.getDataService().sportsEventsSetting.setLeagueSelected(item.id, checked);

    }

    /**
     * Returns the row before which an unadded league with this id belongs, or getItemCount() to
     * append, or -1 when no slot is found. SparseIntArray.get gives 0 for ids with no rank.
     */
    public int findInsertPosition(long id) {
        int pos = orderIndexes.get((int) id);
        int count = getItemCount();
        SportsLeagueListItem last = getItem(count - 1);
        // When the league ranks after the current last row, it is appended without scanning.
        if (pos <= orderIndexes.get((int) last.id)) {
            for (int i = 0; i < count; ++i) {
                SportsLeagueListItem item = getItem(i);
                // Example: unadded X rank 5 at row 4 and Y rank 9 at row 5, and Z rank 7 is
                // inserted; 7 is not past 9, X fails and Y passes, so the result is 5 and Z goes
                // between X and Y.
                if (item.itemType == 2 && pos <= orderIndexes.get((int) item.id)) {
                    return i;
                }
            }
            return -1;
        } else {
            return count;
        }
    }

    /**
     * Scans from the end and returns the last added league's row, or -1 when there is none.
     */
    public int findLastAddedPosition() {
        for (int count = getItemCount(), i = count - 1; i >= 0; --i) {
            if (getItem(i).itemType == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the unadded title's row, or -1 while the unadded section is absent.
     */
    public int findUnaddedTitlePosition() {
        for (int count = getItemCount(), i = count - 1; i >= 0; --i) {
            if (3 == getItem(i).itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives null for any position outside the list instead of throwing; callers rely on this for
     * stale or NO_POSITION values.
     */
    private SportsLeagueListItem getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        SportsLeagueListItem item = getItem(position);
        if (item == null) {
            return -1;
        }
        return item.itemType;
    }

    /**
     * Called step by step during a drag with neighbouring positions, so a swap moves the dragged
     * row by one place; out-of-range positions are ignored.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && fromPosition < getItemCount() && toPosition >= 0 && toPosition < getItemCount()) {
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * At the end of a drag the holder is passed to no one; dragCallback is told through
     * onDragStarted and the new order is saved.
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        if (dragCallback != null) {
            dragCallback.onDragStarted();
        }
        saveSelectedIds();
    }

    /**
     * Collects the id of every row in display order, including section rows and unadded leagues,
     * converts each to a string and keeps only its first occurrence.
     */
    private void saveSelectedIds() {
        List<String> selectedIds = new ArrayList<>();
        for (SportsLeagueListItem item : items) {
            String id = item.id + "";
            if (!selectedIds.contains(id)) {
                selectedIds.add(id);
            }
        }

        if (context != null) {
            ServiceLocator.getDataService().sportsEventsSetting.saveLeagueOrder(selectedIds, true);
        }
    }

    // 1: selected league, 2: unselected league
    private boolean isItemType(int type) {
        return type == 1 || type == 2;
    }

    /**
     * Row holder for both league types; it reads its position at event time through
     * getLayoutPosition, because the row may have moved since it was bound.
     */
    private static final class DragItemViewHolder extends RecyclerView.ViewHolder {
        private final DragMoveHapticLinearLayout dragLayout;
        private final LinearLayout clickArea, contentArea;
        private final AutoLoadImageView cardIcon;
        private final TextView titleView;
        private final TextView summaryView;
        private ImageView dragImage;
        private LinearLayout switchLayout;
        private ImageView switchWidget;
        private final View dividerView;
        private ItemActionListener listener;
        private boolean checked;

        public DragItemViewHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            this.listener = listener;
            dragLayout = (DragMoveHapticLinearLayout) itemView.findViewById(R.id.item_layout);
            clickArea = (LinearLayout) itemView.findViewById(R.id.clickArea);
            contentArea = (LinearLayout) itemView.findViewById(R.id.content_area);
            cardIcon = (AutoLoadImageView) itemView.findViewById(R.id.cardIcon);
            // Icons use rounded corners and join the cache group that clearImageCache empties.
            cardIcon.setRadiusEnable(true);
            cardIcon.setRadiusValue(itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.card_img_radius));
            cardIcon.setCacheEnable("SportsLeagueListAdapter");
            titleView = (TextView) itemView.findViewById(R.id.title);
            summaryView = (TextView) itemView.findViewById(R.id.summary);

            dragImage = (ImageView) itemView.findViewById(R.id.dragImg);
            switchLayout = (LinearLayout) itemView.findViewById(R.id.switchLayout);
            switchWidget = (ImageView) itemView.findViewById(R.id.switchWidget);
            dividerView = itemView.findViewById(R.id.div);
        }

        /**
         * Added leagues get a drag handle, a divider, a summary of chosen teams, long-press drag
         * and a tap to edit; unadded ones show their team count and lose those listeners and
         * backgrounds. Because holders are recycled, the unadded branch must clear what the added
         * branch set.
         */
        public void bind(Context context, SportsLeagueListItem item) {
            boolean canDrag = item.isAdded;
            // INVISIBLE, not GONE, keeps the space of the handle so text lines up in both
            // sections.
            dragImage.setVisibility(canDrag ? View.VISIBLE : View.INVISIBLE);
            if (!TextUtils.isEmpty(item.icon)) {
                cardIcon.setUri(Uri.parse(item.icon), R.drawable.img_place_holder);
            } else {
                cardIcon.setImageResource(R.drawable.img_place_holder);
            }

            titleView.setText(item.name);

            String summaryText = canDrag
                    ? context.getString(R.string.sports_added_tips) + " " + item.selectTeams
                    : context.getString(R.string.sports_total_team, "" + item.count);
            summaryView.setText(summaryText);

            // Resets the holder's switch state from the item on every bind, so a recycled holder
            // does not keep the previous row's state.
            setChecked(canDrag);
            if (canDrag) {
                clickArea.setOnTouchListener(new LongPressTouchListener(true) {
                    @Override
                    protected void onLongPress(View view) {
                        // The hook flag on dragLayout is set only while the long-press callback
                        // runs and is cleared right after it.
                        dragLayout.setHook(true);
                        if (listener != null) {
                            listener.onItemLongClick(view, DragItemViewHolder.this, getLayoutPosition());
                        }
                        dragLayout.setHook(false);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, getLayoutPosition());
                        }
                    }
                });
                clickArea.setBackgroundResource(R.drawable.mz_recyclerview_selector);
                contentArea.setBackgroundResource(R.drawable.mz_recyclerview_selector);
            } else {
                clickArea.setOnTouchListener(null);
                itemView.setOnClickListener(null);
                clickArea.setBackgroundColor(0);
                contentArea.setBackgroundColor(0);
            }
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the local flag flips here; the icon is redrawn when the adapter rebinds
                    // the row after toggleSelection moves it.
                    checked = !checked;
                    if (listener != null) {
                        listener.onStateChanged(checked, getLayoutPosition());
                    }
                }
            });
            dividerView.setVisibility(canDrag ? View.VISIBLE : View.GONE);
        }

        private void setChecked(boolean checked) {
            this.checked = checked;
            updateSwitchIcon();
        }

        /**
         * The drawable is chosen from the local checked flag, which setChecked updates before
         * calling this.
         */
        private void updateSwitchIcon() {
            switchWidget.setImageResource(checked
                    ? R.drawable.setting_item_unselect : R.drawable.setting_item_select);
        }
    }

    /**
     * Used for both the head row and the unadded title, which come from static layouts and need no
     * binding.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}

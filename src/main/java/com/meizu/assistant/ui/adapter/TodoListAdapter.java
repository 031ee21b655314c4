package com.meizu.assistant.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.ui.activity.TodoEditActivity;
import com.meizu.assistant.ui.view.ExpandImageView;
import com.meizu.assistant.ui.view.TodoRecyclerView;
import com.meizu.common.widget.AnimCheckBox;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Positions come from the GroupInfo ranges, so updateLayout must run after any change to groups,
 * cursors or expanded flags and before the RecyclerView is notified.
 */
public class TodoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Pending check state changes by todo id, written out after a short delay
    private static final Map<Long, Boolean> checkedStates = new LinkedHashMap<Long, Boolean>();
    /**
     * The pending save timer; scheduleSave cancels it and starts a new one, so only the timer from
     * the last tap fires.
     */
    private static Subscription subscription;

    private final LayoutInflater inflater;
    /**
     * Maps group id to its cursor; the adapter closes a cursor once setCursor replaces it with a
     * different one.
     */
    private final SparseArray<Cursor> cursors;
    /**
     * Kept in ascending groupId order so setCursor, findGroupIndex and findItemAt can binary
     * search it; ascending ids also give ascending adapter positions.
     */
    private final ArrayList<GroupInfo> groups;
    private final int greyColor;
    private final Context context;
    private final RecyclerView recyclerView;

    /**
     * Total rows including headers, recomputed only by updateLayout.
     */
    private int itemCount;
    /**
     * Shared by every group header, so a tap on one header's expand area also debounces taps on
     * the others.
     */
    private long lastClickTime;
    private AlertDialog clearDialog;

    public TodoListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(this.context);
        cursors = new SparseArray<Cursor>();
        groups = new ArrayList<GroupInfo>();
        greyColor = context.getResources().getColor(R.color.common_grey_color);
    }

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = findItemAt(position);
        if (listItem != null) {
            switch (listItem.type) {
                case 1:
                    return 0;

                case 2:
                    return listItem.expanded ? 2 : 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        ListItem listItem = findItemAt(position);
        if (listItem != null) {
            if (listItem.type == 2) {
                // Group headers get negative ids so they never clash with todo ids
                return -listItem.groupId - 1;
            }

            Cursor cursor = getCursor(listItem.groupId);
            if (cursor != null && cursor.moveToPosition(listItem.position)) {
                return cursor.getInt(0);
            }
        }
        return super.getItemId(position);
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem listItem = findItemAt(position);
        if (listItem != null && listItem.type == 2) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 inflate the same layout, but as separate types their holders are recycled
        // separately. Any other type returns null.
        switch (viewType) {
            case 0: {
                View itemView = inflater.inflate(R.layout.todo_list_child, parent, false);
                return new ItemViewHolder(itemView);
            }

            case 1: {
                View headerView = inflater.inflate(R.layout.todo_list_group, parent, false);
                return new GroupViewHolder(headerView);
            }

            case 2: {
                View headerView = inflater.inflate(R.layout.todo_list_group, parent, false);
                return new GroupViewHolder(headerView);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = findItemAt(position);
        if (listItem == null) {
            return;
        }

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // listItem.position is the row inside this group's cursor, not the adapter position.
            Cursor cursor = getCursor(listItem.groupId);
            if (cursor == null || !cursor.moveToPosition(listItem.position)) {
                return;
            }

            // Reads cursor columns by index: 0 id, 2 text, 3 record path, 6 the flag that selects
            // the highlighted background and top marker, 7 remind time.
            long id = itemHolder.todoId = cursor.getInt(0);

            itemHolder.groupId = listItem.groupId;

            String text = cursor.getString(2);
            String recordPath = cursor.getString(3);
            long remindTime = cursor.getLong(7);
            // A new state list per bind gives a translucent overlay while hovered; the default
            // colour depends on column 6 and the group.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_hovered}, new ColorDrawable(0x0f000000));
            if (cursor.getLong(6) > 0) {
                drawable.addState(new int[]{}, new ColorDrawable(0xfff7f7f7));
                itemHolder.topView.setVisibility(View.VISIBLE);
            } else {
                // Rows in group 0 get a white default background, rows in other groups a light
                // grey one.
                drawable.addState(new int[]{}, (listItem.groupId > 0 ? new ColorDrawable(0xfff9f9f9) : new ColorDrawable(Color.WHITE)));
                itemHolder.topView.setVisibility(View.GONE);
            }
            drawable.setExitFadeDuration(260);
            itemHolder.itemView.setBackground(drawable);

            if (listItem.groupId > 0 && !TextUtils.isEmpty(text)) {
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(text);
                span.setSpan(new StrikethroughSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(greyColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.contentView.setText(span);
            } else {
                itemHolder.contentView.setText(text);
            }

            // checkedStates holds only the taps not yet saved. A group 0 row shows as checked only
            // while a pending true exists, and a row in another group shows as checked unless a
            // pending false exists, matching toggleChecked.
            Boolean checked = checkedStates.get(id);
            boolean useCommonIcon = listItem.groupId == 0 ? checked == null || !checked : checked != null && !checked;
            itemHolder.checkBox.setImageResource(useCommonIcon ? R.drawable.ic_tab_check_off : R.drawable.ic_tab_check_on);
            // Rows outside group 0 get a half-transparent checkbox.
            itemHolder.checkBox.setAlpha(listItem.groupId == 0 ? 1.0f : 0.5f);

            if (!TextUtils.isEmpty(recordPath)) {
                itemHolder.recordView.setVisibility(View.VISIBLE);
                itemHolder.imageView.setVisibility(View.GONE);
            } else {
                itemHolder.recordView.setVisibility(View.GONE);
                itemHolder.imageView.setVisibility(View.GONE);
            }

            if (remindTime > 0) {
                itemHolder.remindView.setVisibility(View.VISIBLE);
                // For example a remind time in milliseconds is shown with an abbreviated month,
                // the date and the time; zero or less hides the view.
                itemHolder.remindView.setText(DateUtils.formatDateTime(context, remindTime, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            } else {
                itemHolder.remindView.setVisibility(View.GONE);
            }
        } else if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;

            // The holder keeps the expanded flag and the group id so its click handler can toggle
            // the right group.
            groupHolder.expanded = listItem.expanded;
            // groupIndex receives the group id, which is what collapseGroup and expandGroup look
            // up.
            groupHolder.groupIndex = listItem.groupId;

            if (listItem.expanded) {
                groupHolder.expandView.collapse();
            } else {
                groupHolder.expandView.expand();
            }
        }
    }

    private boolean isRealGroup(int groupId) {
        return groupId != 0;
    }

    /**
     * Counts groups other than 0, which are the groups that get a header row. updateLayout drops
     * groups whose cursor is empty.
     */
    public int getGroupCount() {
        int count = 0;
        for (GroupInfo groupInfo : groups) {
            if (isRealGroup(groupInfo.groupId)) {
                ++count;
            }
        }
        return count;
    }

    public void setCursor(int groupId, Cursor cursor) {
        setCursor(groupId, cursor, true);
    }

    /**
     * The expanded argument is used only when groupId is new; an existing group keeps its current
     * flag. A null cursor counts as zero rows, so updateLayout removes the group.
     */
    public void setCursor(int groupId, Cursor cursor, boolean expanded) {
        Cursor oldCursor = cursors.get(groupId);
        cursors.put(groupId, cursor);

        if (oldCursor != null && oldCursor != cursor) {
            if (!oldCursor.isClosed()) {
                oldCursor.close();
            }
        }

        int i = -1;
        int l = 0;
        // Binary search by groupId. On a miss, l is the insertion point that keeps groups sorted;
        // for example ids [0, 2] and groupId 1 end with l = 1.
        for (int h = groups.size() - 1; l <= h; ) {
            final int m = (h - l) / 2 + l;
            final int tmp = groups.get(m).groupId;
            if (tmp < groupId) {
                l = m + 1;
            } else if (tmp > groupId) {
                h = m - 1;
            } else {
                i = m;
                break;
            }
        }

        // Groups are kept sorted by id; insert a new one at its place
        if (i < 0) {
            groups.add(l, new GroupInfo(groupId, expanded));
        }

        // The whole layout may shift, so a full refresh follows the recomputation.
        updateLayout();
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when no cursor is stored for the group.
     */
    public int getCursorCount(int groupId) {
        Cursor cursor = cursors.get(groupId);
        if (cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    private Cursor getCursor(int groupId) {
        return cursors.get(groupId);
    }

    private void expandGroup(int groupId) {
        // Does nothing if the group is unknown, for example after updateLayout dropped it for
        // being empty.
        GroupInfo groupInfo = null;

        int groupIndex = findGroupIndex(groupId);
        if (groupIndex >= 0) {
            groupInfo = groups.get(groupIndex);
        }

        if (groupInfo != null) {
            groupInfo.expanded = true;
            // The header stays at startPosition. It is notified as changed because its view type
            // switches from 1 to 2, and the child rows are reported as inserted right after it.
            updateLayout();
            int startPosition = groupInfo.startPosition;
            notifyItemChanged(startPosition);
            int itemCount = groupInfo.endPosition - groupInfo.startPosition;
            if (itemCount > 0) {
                // For example start 3 and end 5 insert two rows at positions 4 and 5.
                notifyItemRangeInserted(startPosition + 1, itemCount);
            }

            // Scrolls by the header's top offset so the expanded group starts at the top; this is
            // skipped when the header holder is not laid out.
            RecyclerView.ViewHolder headerHolder = recyclerView.findViewHolderForAdapterPosition(startPosition);
            if (headerHolder != null && headerHolder.itemView != null) {
                recyclerView.smoothScrollBy(0, headerHolder.itemView.getTop() - recyclerView.getScrollY());
            }
        }
    }

    /**
     * startPosition and the row count must be read before updateLayout, because a collapsed group
     * ends where it starts and its count would read as 0.
     */
    private void collapseGroup(int groupId) {
        GroupInfo groupInfo = null;

        int i = findGroupIndex(groupId);
        if (i >= 0) {
            groupInfo = groups.get(i);
        }

        if (groupInfo != null) {
            int startPosition = groupInfo.startPosition;
            int itemCount = groupInfo.endPosition - groupInfo.startPosition;
            groupInfo.expanded = false;
            updateLayout();
            notifyItemChanged(startPosition);
            if (itemCount > 0) {
                notifyItemRangeRemoved(startPosition + 1, itemCount);
            }
        }
    }

    // Recomputes each group's adapter positions and the total item count;
    // empty groups are dropped and group 0 has no header row
    private void updateLayout() {
        // Trace with group 0 holding 3 rows and group 1 holding 2 expanded rows. Group 0 gets
        // start 0 and ends at 3, then drops back to 2 because it has no header. Group 1 gets start
        // 3 and end 5, and itemCount ends at 6.
        int globalPos = -1;
        itemCount = 0;

        for (Iterator<GroupInfo> iterator = groups.iterator(); iterator.hasNext(); ) {
            GroupInfo groupInfo = iterator.next();
            if (groupInfo != null) {
                int groupChildCount = getCursorCount(groupInfo.groupId);
                // Removal goes through the iterator so the loop can keep going safely.
                if (groupChildCount <= 0) {
                    iterator.remove();
                    continue;
                }

                // For a real group startPosition is the header row; for group 0 it is the first
                // child row.
                groupInfo.startPosition = ++globalPos;
                // A collapsed group adds no child rows, so its endPosition equals its
                // startPosition.
                if (groupInfo.expanded) {
                    globalPos += groupChildCount;
                    itemCount += groupChildCount;
                }
                groupInfo.endPosition = globalPos;

                if (isRealGroup(groupInfo.groupId)) {
                    ++itemCount;
                } else {
                    // Group 0 has no header, so the range is pulled back by one. A collapsed group
                    // 0 then ends before it starts and owns no positions.
                    --globalPos;
                    --groupInfo.endPosition;
                }
            }
        }
    }

    private ListItem findItemAt(int position) {
        // Binary search over the ascending position ranges, each ending at endPosition inclusive.
        // It returns null for a position outside every range.
        for (int l = 0, h = groups.size() - 1; l <= h; ) {
            final int m = (h - l) / 2 + l;

            final GroupInfo grp = groups.get(m);

            if (grp.startPosition > position) {
                h = m - 1;
            } else if (position > grp.endPosition) {
                l = m + 1;
            } else if (position == grp.startPosition) {
                // The first position of a real group is its header (type 2). In group 0 it is
                // cursor row 0.
                return isRealGroup(grp.groupId) ? new ListItem(2, grp.groupId, 0, grp.expanded) : new ListItem(1, grp.groupId, 0, false);
            } else if (position <= grp.endPosition) {
                // The header is skipped for real groups; for example position 5 in a group
                // starting at 3 gives cursor row 1.
                int childPosition = position - grp.startPosition - (isRealGroup(grp.groupId) ? 1 : 0);
                return new ListItem(1, grp.groupId, childPosition, false);
            }
        }
        return null;
    }

    private int findGroupIndex(int groupId) {
        // Binary search by groupId that returns the list index, or -1 when the id is missing.
        for (int l = 0, h = groups.size() - 1; l <= h; ) {
            final int m = (h - l) / 2 + l;

            final GroupInfo grp = groups.get(m);

            if (grp.groupId < groupId) {
                l = m + 1;
            } else if (grp.groupId > groupId) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -1;
    }

    public boolean isGroupExpanded(int groupId) {
        // Looks the argument up as a group id. Any id with no entry answers true.
        int groupIndex = findGroupIndex(groupId);
        if (groupIndex >= 0) {
            GroupInfo groupInfo = groups.get(groupIndex);
            if (groupInfo != null) {
                return groupInfo.expanded;
            }
        }
        return true;
    }

    private void showClearDialog() {
        // The dialog is built once and reused until dismissDialog clears it.
        if (clearDialog == null) {
            clearDialog = new AlertDialog.Builder(context, R.style.Theme_Flyme_Light_Dialog_Alert).setTitle(R.string.todo_clear_confirm)
                    .setNegativeButton(R.string.mc_cancel, null)
                    .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TodoDao.deleteDoneTodos(context);
                        }
                    })
                    .create();
            clearDialog.setCanceledOnTouchOutside(true);
        }
        clearDialog.show();
    }

    /**
     * Dropping the reference makes the next showClearDialog build a new dialog.
     */
    public void dismissDialog() {
        if (clearDialog != null) {
            clearDialog.dismiss();
            clearDialog = null;
        }
    }

    /**
     * Debounces writes: each call cancels the pending timer, so the map is flushed millis after
     * the last call. The closure keeps the application context rather than the context passed in.
     */
    public static void scheduleSave(Context context, int millis) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        final Context appContext = context.getApplicationContext();

        subscription = Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long integer) {
                        // Entries are written in insertion order; ids of 0 or less and null states
                        // are skipped. The map is cleared afterwards, so every pending change is
                        // saved at most once.
                        for (Map.Entry<Long, Boolean> item : checkedStates.entrySet()) {
                            long id = item.getKey();
                            Boolean status = item.getValue();
                            if (id > 0 && status != null) {
                                TodoDao.setStatusInBackground(appContext, id, status);
                            }
                        }
                        checkedStates.clear();
                    }
                });
    }

    /**
     * The map stores only departures from a group's base state: true for group 0 and false for any
     * other group. A second tap removes the entry, so the method returns null after it. For
     * example, two taps on a group 0 row give true and then null.
     */
    private static Boolean toggleChecked(Context ctx, int groupId, long id) {
        Boolean curState = checkedStates.get(id);
        if (groupId == 0) {
            if (curState != null && curState) {
                checkedStates.remove(id);
            } else {
                checkedStates.put(id, true);
            }
        } else {
            if (curState != null && !curState) {
                checkedStates.remove(id);
            } else {
                checkedStates.put(id, false);
            }
        }
        // Every tap restarts the 1200 ms save timer.
        scheduleSave(ctx, 1200);
        return checkedStates.get(id);
    }

    /**
     * Holds one group's expanded flag and its adapter position range, which updateLayout fills in.
     * endPosition is inclusive.
     */
    class GroupInfo {
        final int groupId;
        boolean expanded = true;
        int startPosition;
        int endPosition = -1;

        GroupInfo(int groupId, boolean expanded) {
            this.groupId = groupId;
            this.expanded = expanded;
        }
    }

    /**
     * A resolved position: type 2 is a header and type 1 a cursor row, with position as the row in
     * that group's cursor.
     */
    class ListItem {
        final int type;
        final int groupId;
        final int position;

        final boolean expanded;

        ListItem(int type, int groupId, int position, boolean expanded) {
            this.type = type;
            this.groupId = groupId;
            this.position = position;
            this.expanded = expanded;
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView clearView;
        final ExpandImageView expandView;

        int groupIndex;
        boolean expanded;

        GroupViewHolder(View itemView) {
            super(itemView);

            clearView = (TextView) itemView.findViewById(R.id.clear);
            clearView.setOnClickListener(this);

            expandView = (ExpandImageView) itemView.findViewById(R.id.expand);
            itemView.findViewById(R.id.expand_click_area).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks on the header row itself match neither case.
            switch (view.getId()) {
                case R.id.clear:
                    showClearDialog();
                    break;

                case R.id.expand_click_area:
                    long lastTime = lastClickTime;
                    lastClickTime = SystemClock.uptimeMillis();

                    // An expand tap within 500 ms of the previous expand tap is ignored. The
                    // timestamp is still updated, so a burst of rapid taps keeps being ignored.
                    if (Math.abs(lastClickTime - lastTime) < 500) {
                        break;
                    }

                    if (expanded) {
                        collapseGroup(groupIndex);
                    } else {
                        expandGroup(groupIndex);
                    }
                    break;
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView contentView;
        final ImageView checkBox;
        final ImageView imageView;
        final TextView remindView;
        final ImageView recordView;
        final ImageView topView;

        long todoId;
        int groupId;

        ItemViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView) itemView.findViewById(R.id.text);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            remindView = (TextView) itemView.findViewById(R.id.remind);
            recordView = (ImageView) itemView.findViewById(R.id.record);
            topView = (ImageView) itemView.findViewById(R.id.card_todo_top);

            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            AnimCheckBox animCheckBox = (AnimCheckBox) itemView.findViewById(android.R.id.checkbox);
            animCheckBox.setUpdateListner(new AnimCheckBox.UpdateListener() {
                @Override
                public void onUpdate(float progress) {
                    // Maps animation progress 0..1 to a shift of 0..20 pixels, for example 0.5
                    // gives 10. The shift is positive in RTL and negative otherwise, and it is
                    // skipped when the whole-pixel value is unchanged.
                    final int max = 20;
                    int p = (int) (progress * max);
                    if ((int) imageView.getTranslationX() != p) {
                        int direction = imageView.getLayoutDirection();
                        imageView.setTranslationX(direction == View.LAYOUT_DIRECTION_RTL ? p : -p);
                    }
                }
            });
        }

        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.checkBox) {
                Boolean checked = toggleChecked(v.getContext(), groupId, todoId);

                // Recomputes the icon from the value toggleChecked returned, with the same rule
                // onBindViewHolder uses.
                final boolean defaultValue = groupId == 0 ? checked != null && checked : checked == null || checked;
                checkBox.setImageResource(defaultValue ? R.drawable.ic_tab_check_on : R.drawable.ic_tab_check_off);

                if (groupId == 0) {
                    // A usage event is logged only for taps in group 0.
                    UsageStatics.getInstance().onEventWithProperty("click_card_note", "page_todo_list", "button_name", "btn_finish_schedule_list");
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), TodoEditActivity.class);
                intent.putExtra("id", todoId);
                intent.putExtra("group", groupId);
                v.getContext().startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            RecyclerView parent = (RecyclerView) view.getParent();
            if (parent != null && parent instanceof TodoRecyclerView) {
                TodoRecyclerView recyclerView = (TodoRecyclerView) parent;
                recyclerView.selectItem(getLayoutPosition());
                return true;
            }
            return false;
        }
    }
}

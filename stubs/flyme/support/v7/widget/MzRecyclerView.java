// Stand-in for the device maker's MzRecyclerView (flyme.support.v7.widget.MzRecyclerView): a RecyclerView that hands
// item clicks to an OnItemClickListener, keeps checked items for a multi-choice action mode (like AbsListView's
// CHOICE_MODE_MULTIPLE_MODAL) and marks them (a row's android.R.id.checkbox shows checked while choosing), holds
// header/footer view holders through a HeaderAndFooterWrapperAdapter and draws a selector behind the pressed row.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public class MzRecyclerView extends RecyclerView {

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    public static final int CHOICE_MODE_MULTIPLE_MODAL = 3;
    /** The maker's modal multi choice: a long click starts the action mode. */
    public static final int CHOICE_MODE_MULTIPLE_MODAL_MZ = 4;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private OnItemClickListener onItemClickListener;
    private MultiChoiceModeListener multiChoiceModeListener;
    private int choiceMode = CHOICE_MODE_NONE;
    private final SparseBooleanArray checkStates = new SparseBooleanArray();
    private ActionMode choiceActionMode;
    private HeaderAndFooterWrapperAdapter<?> wrapperAdapter;
    private Drawable selector;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Rows whose adapter handles clicks itself keep their own listeners.
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(itemClick);
                }
                if (!view.isLongClickable()) {
                    view.setOnLongClickListener(itemLongClick);
                }
                showChecked(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            performItemClick(view, getChildAdapterPosition(view));
        }
    };

    private final OnLongClickListener itemLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = getChildAdapterPosition(view);
            if (position == NO_POSITION || !isModalChoice() || choiceActionMode != null
                    || multiChoiceModeListener == null) {
                return false;
            }
            choiceActionMode = startActionMode(new ModeCallback());
            if (choiceActionMode == null) {
                return false;
            }
            setItemChecked(position, true);
            return true;
        }
    };

    /** While choosing, a tap that the list takes from its rows (TodoRecyclerView does) toggles the row under it. */
    private final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = findChildViewUnder(e.getX(), e.getY());
            return choiceActionMode != null && child != null && performItemClick(child, getChildAdapterPosition(child));
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        tapDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    /** A click on a row: toggles its check while choosing, otherwise reaches the OnItemClickListener. */
    public boolean performItemClick(View view, int position) {
        Adapter adapter = getAdapter();
        if (position == NO_POSITION || adapter == null || !adapter.isEnabled(position)) {
            return false;
        }
        if (choiceMode == CHOICE_MODE_MULTIPLE || choiceActionMode != null) {
            setItemChecked(position, !isItemChecked(position));
            return true;
        }
        if (choiceMode == CHOICE_MODE_SINGLE) {
            checkStates.clear();
            setItemChecked(position, true);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position, getItemIdAt(position));
            return true;
        }
        return false;
    }

    private boolean isModalChoice() {
        return choiceMode == CHOICE_MODE_MULTIPLE_MODAL || choiceMode == CHOICE_MODE_MULTIPLE_MODAL_MZ;
    }

    private long getItemIdAt(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return NO_ID;
        }
        return adapter.getItemId(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setChoiceMode(int mode) {
        choiceMode = mode;
        if (choiceActionMode != null) {
            choiceActionMode.finish();
        }
        checkStates.clear();
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        multiChoiceModeListener = listener;
    }

    /** Checking rows by sliding over them is not offered by this plain list; rows are checked by clicks. */
    public void setEnableDragSelection(boolean enable) {
    }

    public boolean isInMutiChoiceState() {
        return choiceActionMode != null;
    }

    public void setItemChecked(int position, boolean checked) {
        if (checkStates.get(position) == checked) {
            return;
        }
        // As in AbsListView: checking a row in modal choice starts the action mode.
        if (checked && isModalChoice() && choiceActionMode == null && multiChoiceModeListener != null) {
            choiceActionMode = startActionMode(new ModeCallback());
        }
        if (checked) {
            checkStates.put(position, true);
        } else {
            checkStates.delete(position);
        }
        refreshCheckedViews();
        if (choiceActionMode != null && multiChoiceModeListener != null) {
            multiChoiceModeListener.onItemCheckedStateChanged(choiceActionMode, position, getItemIdAt(position),
                    checked);
            // Unchecking the last row ends the choice.
            if (checkStates.size() == 0) {
                choiceActionMode.finish();
            }
        }
    }

    public boolean isItemChecked(int position) {
        return checkStates.get(position);
    }

    public int getCheckedItemCount() {
        return checkStates.size();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return checkStates;
    }

    public long[] getCheckedItemIds() {
        long[] ids = new long[checkStates.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getItemIdAt(checkStates.keyAt(i));
        }
        return ids;
    }

    /** Checks every item except the header and footer rows. */
    public void checkedAll() {
        int end = getCount() - getFooterViewsCount();
        for (int i = getHeaderViewsCount(); i < end; i++) {
            checkStates.put(i, true);
        }
        refreshCheckedViews();
    }

    public void unCheckedAll() {
        checkStates.clear();
        refreshCheckedViews();
    }

    public void clearChoices() {
        checkStates.clear();
    }

    private void refreshCheckedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            showChecked(getChildAt(i));
        }
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    /** Marks a row as chosen: activated, and its android.R.id.checkbox checked and shown while choosing. */
    private void showChecked(View child) {
        boolean checked = isItemChecked(getChildAdapterPosition(child));
        child.setActivated(checked);
        View box = child.findViewById(android.R.id.checkbox);
        if (box instanceof Checkable) {
            ((Checkable) box).setChecked(checked);
            box.setVisibility(checked || choiceActionMode != null ? VISIBLE : GONE);
        }
    }

    /** The number of rows the adapter set on this view holds, header and footer rows included. */
    public int getCount() {
        Adapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Header and footer rows take no clicks (the callers add them unselectable). */
    public void addHeaderView(ViewHolder holder, boolean isSelectable) {
        wrapper().addHeaderView(holder);
    }

    public void addFooterView(ViewHolder holder, boolean isSelectable) {
        wrapper().addFootView(holder);
    }

    public int getHeaderViewsCount() {
        return wrapperAdapter == null ? 0 : wrapperAdapter.getHeadersCount();
    }

    public int getFooterViewsCount() {
        return wrapperAdapter == null ? 0 : wrapperAdapter.getFootersCount();
    }

    private HeaderAndFooterWrapperAdapter<?> wrapper() {
        if (wrapperAdapter == null) {
            Adapter adapter = getAdapter();
            if (adapter instanceof HeaderAndFooterWrapperAdapter) {
                wrapperAdapter = (HeaderAndFooterWrapperAdapter<?>) adapter;
            } else {
                wrapperAdapter = new HeaderAndFooterWrapperAdapter<>(adapter);
                super.setAdapter(wrapperAdapter);
            }
        }
        return wrapperAdapter;
    }

    @Override
    public void setAdapter(android.support.v7.widget.RecyclerView.Adapter adapter) {
        if (wrapperAdapter != null && !(adapter instanceof HeaderAndFooterWrapperAdapter)) {
            wrapperAdapter.setInnerAdapter((Adapter) adapter);
            super.setAdapter(wrapperAdapter);
            return;
        }
        wrapperAdapter = adapter instanceof HeaderAndFooterWrapperAdapter
                ? (HeaderAndFooterWrapperAdapter<?>) adapter : null;
        super.setAdapter(adapter);
    }

    /** The drawable drawn behind a pressed row; none by default. */
    public void setSelector(Drawable sel) {
        selector = sel;
        invalidate();
    }

    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        if (selector != null) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (selector != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.isPressed()) {
                    selector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    selector.draw(canvas);
                }
            }
        }
        super.dispatchDraw(canvas);
    }

    /** The adapter position of the first row shown. */
    public int getFirstPosition() {
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
    }

    /** A tap on the status bar: scrolls the list to its top. */
    public boolean dispatchStatusBarTap() {
        return onStatusBarTapScrollTop();
    }

    /** Scrolls to the top; false when the list is already there. */
    public boolean onStatusBarTapScrollTop() {
        if (!canScrollVertically(-1)) {
            return false;
        }
        smoothScrollToPosition(0);
        return true;
    }

    /** Edge glows are drawn by the served RecyclerView and end with the scroll; nothing is held here. */
    public void releaseEdgeEffect() {
    }

    /** Hands the action mode to the listener and ends the choice with it. */
    private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return multiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiChoiceModeListener.onDestroyActionMode(mode);
            choiceActionMode = null;
            unCheckedAll();
        }
    }
}

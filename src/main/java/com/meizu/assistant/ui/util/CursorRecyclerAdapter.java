/*
 * Adapts a database Cursor to a RecyclerView: row count, stable item ids from the "_id" column and
 * per-row binding all read the current cursor, and subclasses fill each holder in
 * bindCursorToHolder. With flag bit 2, a content observer and a data-set observer are attached to
 * whichever cursor is current. swapCursor moves them from the old cursor to the new one, and
 * changeCursor also closes the old cursor. mDataValid gates every read, so while it is false the
 * list reports zero rows.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Filterable;

import flyme.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable{
    protected boolean mDataValid;
    protected Cursor mCursor;
    protected Context mContext;
    protected int mRowIdColumn;
    protected ContentChangeObserver mChangeObserver;
    protected DataSetObserver mDataSetObserver;

    public CursorRecyclerAdapter(Context context, Cursor c, int flags) {
        init(context, c, flags);
    }

    void init(Context context, Cursor c, int flags) {
        boolean cursorPresent = c != null;
        mCursor = c;
        mDataValid = cursorPresent;
        mContext = context;
        // getColumnIndexOrThrow throws if the cursor has no "_id" column, so every cursor passed
        // here or to swapCursor must include it.
        mRowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;

        // 2: 注册内容观察者
        if((flags & 2) == 2) {
            mChangeObserver = new ContentChangeObserver();
            mDataSetObserver = new DataObserver();
        } else {
            mChangeObserver = null;
            mDataSetObserver = null;
        }

        if(cursorPresent) {
            if(mChangeObserver != null) {
                c.registerContentObserver(mChangeObserver);
            }

            if(mDataSetObserver != null) {
                c.registerDataSetObserver(mDataSetObserver);
            }
        }
        // Ids come from the "_id" column, which is what lets the adapter declare them stable.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return (mDataValid && mCursor != null) ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the cursor is invalid, the position cannot be reached or reading the
        // column throws, so all such rows share id 0.
        long itemId = 0;
        if (mDataValid && mCursor != null) {
            try {
                if (mCursor.moveToPosition(position)) {
                    itemId = mCursor.getLong(mRowIdColumn);
                }
            } catch (Exception e) {
            }
        }
        return itemId;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Binding failures are logged rather than thrown, so the holder keeps showing whatever it
        // showed before.
        try {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            bindCursorToHolder(holder, mCursor);
        } catch (IllegalStateException e) {
            Log.w("RecyclerCursorAdapter", "onBindViewHolder exception:" + e.getMessage());
        }
    }

    public abstract void bindCursorToHolder(VH holder, Cursor cursor);

    public void changeCursor(Cursor cursor) {
        Cursor oc = swapCursor(cursor);
        if(oc != null) {
            oc.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor returns null, so changeCursor does not close the cursor that
        // is still in use.
        if(newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if(oldCursor != null){
            if(mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
            if(mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }

        mCursor = newCursor;
        if(newCursor != null) {
            if(mChangeObserver != null) {
                newCursor.registerContentObserver(mChangeObserver);
            }
            if(mDataSetObserver != null) {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            notifyDataSetChanged();
        }else{
            mRowIdColumn = -1;
            mDataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Called on the main thread when the content observer fires. The base does nothing, so content
     * changes have no effect unless a subclass overrides it.
     */
    protected void onContentChanged() {

    }

    private class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes made by this process also reach onContentChanged.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    /**
     * Keeps mDataValid in step with the cursor: onChanged marks the data valid again, and an
     * invalidated cursor makes the list report zero rows.
     */
    private class DataObserver extends DataSetObserver{
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}

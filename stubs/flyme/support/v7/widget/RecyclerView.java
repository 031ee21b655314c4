// Stand-in for the device maker's fork of the support library's RecyclerView (flyme.support.v7.widget.RecyclerView):
// the served android.support.v7.widget.RecyclerView does the work. ViewHolder, Adapter, RecycledViewPool, OnScrollListener,
// ItemDecoration and OnItemTouchListener are restated here so that callers' overrides taking this RecyclerView and
// its ViewHolder are the ones called.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The served ViewHolder under this class's name. */
    public abstract static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The served Adapter, holding this class's ViewHolder. */
    public abstract static class Adapter<VH extends ViewHolder>
            extends android.support.v7.widget.RecyclerView.Adapter<VH> {

        /** Whether the row at this position takes clicks (MzRecyclerView asks). */
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public void onBindViewHolder(VH holder, int position, java.util.List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(VH holder) {
        }

        @Override
        public boolean onFailedToRecycleView(VH holder) {
            return false;
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
        }
    }

    /** Hears each change of the scroll state (the served class keeps its own setter private). */
    protected void setScrollState(int state) {
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        setScrollState(state);
    }

    /** Every adapter set here is this class's Adapter. */
    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    @Override
    public ViewHolder getChildViewHolder(View child) {
        return (ViewHolder) super.getChildViewHolder(child);
    }

    @Override
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return (ViewHolder) super.findViewHolderForAdapterPosition(position);
    }

    public static class RecycledViewPool extends android.support.v7.widget.RecyclerView.RecycledViewPool {

        public void putRecycledView(ViewHolder scrap) {
            super.putRecycledView(scrap);
        }

        @Override
        public final void putRecycledView(android.support.v7.widget.RecyclerView.ViewHolder scrap) {
            putRecycledView((ViewHolder) scrap);
        }
    }

    public abstract static class OnScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public final void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public final void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }
    }

    public abstract static class ItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }
    }

    public interface OnItemTouchListener extends android.support.v7.widget.RecyclerView.OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        @Override
        default boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
            return onInterceptTouchEvent((RecyclerView) rv, e);
        }

        @Override
        default void onTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
            onTouchEvent((RecyclerView) rv, e);
        }
    }
}

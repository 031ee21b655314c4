// Stand-in for the device maker's SimpleItemAnimator (flyme.support.v7.widget): the served one does the work; the
// methods taking a ViewHolder are restated with the maker's RecyclerView.ViewHolder so callers' overrides are called.
package flyme.support.v7.widget;

import java.util.List;

public abstract class SimpleItemAnimator extends android.support.v7.widget.SimpleItemAnimator {

    public abstract boolean animateRemove(RecyclerView.ViewHolder holder);

    public abstract boolean animateAdd(RecyclerView.ViewHolder holder);

    public abstract boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY);

    public abstract boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
            int fromLeft, int fromTop, int toLeft, int toTop);

    public abstract void endAnimation(RecyclerView.ViewHolder item);

    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        return super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    @Override
    public final boolean animateRemove(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        return animateRemove((RecyclerView.ViewHolder) holder);
    }

    @Override
    public final boolean animateAdd(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        return animateAdd((RecyclerView.ViewHolder) holder);
    }

    @Override
    public final boolean animateMove(android.support.v7.widget.RecyclerView.ViewHolder holder, int fromX, int fromY,
            int toX, int toY) {
        return animateMove((RecyclerView.ViewHolder) holder, fromX, fromY, toX, toY);
    }

    @Override
    public final boolean animateChange(android.support.v7.widget.RecyclerView.ViewHolder oldHolder,
            android.support.v7.widget.RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
            int toTop) {
        return animateChange((RecyclerView.ViewHolder) oldHolder, (RecyclerView.ViewHolder) newHolder, fromLeft,
                fromTop, toLeft, toTop);
    }

    @Override
    public final void endAnimation(android.support.v7.widget.RecyclerView.ViewHolder item) {
        endAnimation((RecyclerView.ViewHolder) item);
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
            List<Object> payloads) {
        return canReuseUpdatedViewHolder((RecyclerView.ViewHolder) viewHolder, payloads);
    }
}

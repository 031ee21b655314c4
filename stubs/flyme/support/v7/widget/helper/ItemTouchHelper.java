// Stand-in for the device maker's ItemTouchHelper (flyme.support.v7.widget.helper): the served one does the work.
// Callback is restated so that callers' overrides taking the maker's RecyclerView and ViewHolder are the ones called.
package flyme.support.v7.widget.helper;

import flyme.support.v7.widget.RecyclerView;

public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                RecyclerView.ViewHolder target) {
            return super.canDropOver(recyclerView, current, target);
        }

        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                int totalSize, long msSinceStartScroll) {
            return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize,
                    msSinceStartScroll);
        }

        @Override
        public final int getMovementFlags(android.support.v7.widget.RecyclerView recyclerView,
                android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
            return getMovementFlags((RecyclerView) recyclerView, (RecyclerView.ViewHolder) viewHolder);
        }

        @Override
        public final boolean onMove(android.support.v7.widget.RecyclerView recyclerView,
                android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                android.support.v7.widget.RecyclerView.ViewHolder target) {
            return onMove((RecyclerView) recyclerView, (RecyclerView.ViewHolder) viewHolder,
                    (RecyclerView.ViewHolder) target);
        }

        @Override
        public final void onSwiped(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int direction) {
            onSwiped((RecyclerView.ViewHolder) viewHolder, direction);
        }

        @Override
        public final void onSelectedChanged(android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                int actionState) {
            onSelectedChanged((RecyclerView.ViewHolder) viewHolder, actionState);
        }

        @Override
        public final void clearView(android.support.v7.widget.RecyclerView recyclerView,
                android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
            clearView((RecyclerView) recyclerView, (RecyclerView.ViewHolder) viewHolder);
        }

        @Override
        public final boolean canDropOver(android.support.v7.widget.RecyclerView recyclerView,
                android.support.v7.widget.RecyclerView.ViewHolder current,
                android.support.v7.widget.RecyclerView.ViewHolder target) {
            return canDropOver((RecyclerView) recyclerView, (RecyclerView.ViewHolder) current,
                    (RecyclerView.ViewHolder) target);
        }

        @Override
        public final int interpolateOutOfBoundsScroll(android.support.v7.widget.RecyclerView recyclerView,
                int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            return interpolateOutOfBoundsScroll((RecyclerView) recyclerView, viewSize, viewSizeOutOfBounds,
                    totalSize, msSinceStartScroll);
        }
    }
}

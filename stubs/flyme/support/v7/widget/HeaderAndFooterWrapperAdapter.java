// Stand-in for the device maker's HeaderAndFooterWrapperAdapter (flyme.support.v7.widget): wraps an adapter and
// shows header view holders before its rows and footer view holders after them. Changes the inner adapter reports
// are passed on at the same positions (its callers already count the headers). In a grid, header and footer rows
// span the full width.
package flyme.support.v7.widget;

import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView.Adapter;
import flyme.support.v7.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HeaderAndFooterWrapperAdapter<VH extends ViewHolder> extends Adapter<ViewHolder> {

    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 2;
    private static final int TYPE_FOOTER_BASE = TYPE_HEADER_BASE + 100000;

    private final List<ViewHolder> headers = new ArrayList<>();
    private final List<ViewHolder> footers = new ArrayList<>();
    private Adapter inner;

    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }
    };

    public HeaderAndFooterWrapperAdapter(Adapter<VH> inner) {
        setInnerAdapter(inner);
    }

    void setInnerAdapter(Adapter adapter) {
        if (inner != null) {
            inner.unregisterAdapterDataObserver(innerObserver);
        }
        inner = adapter;
        if (inner != null) {
            inner.registerAdapterDataObserver(innerObserver);
        }
    }

    public Adapter getInnerAdapter() {
        return inner;
    }

    public void addHeaderView(ViewHolder holder) {
        holder.setIsRecyclable(false);
        headers.add(holder);
        notifyDataSetChanged();
    }

    public void addFootView(ViewHolder holder) {
        holder.setIsRecyclable(false);
        footers.add(holder);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return headers.size();
    }

    public int getFootersCount() {
        return footers.size();
    }

    private int getInnerCount() {
        return inner == null ? 0 : inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition >= getInnerCount()) {
            return TYPE_FOOTER_BASE + innerPosition - getInnerCount();
        }
        return inner.getItemViewType(innerPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            return headers.get(viewType - TYPE_HEADER_BASE);
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return footers.get(viewType - TYPE_FOOTER_BASE);
        }
        return (ViewHolder) inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int innerPosition = position - headers.size();
        if (innerPosition >= 0 && innerPosition < getInnerCount()) {
            inner.onBindViewHolder(holder, innerPosition);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        int innerPosition = position - headers.size();
        return innerPosition >= 0 && innerPosition < getInnerCount() && inner.isEnabled(innerPosition);
    }

    @Override
    public long getItemId(int position) {
        int innerPosition = position - headers.size();
        return innerPosition >= 0 && innerPosition < getInnerCount() ? inner.getItemId(innerPosition) : android.support.v7.widget.RecyclerView.NO_ID;
    }

    @Override
    public void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < headers.size() || position >= getItemCount() - footers.size()
                            ? grid.getSpanCount() : spans.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + getInnerCount() + footers.size();
    }
}

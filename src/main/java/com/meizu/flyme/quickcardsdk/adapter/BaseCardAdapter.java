/*
 * Base RecyclerView adapter for card lists that keeps every holder it creates so release can
 * detach them. Subclasses supply buildHolder and bindItem; onCreateViewHolder and onBindViewHolder
 * route through createHolder and bindHolder, which record the holder and bind it at its adapter
 * position. Each ItemHolder forwards clicks and long clicks on its attached target to the
 * adapter's listeners, together with the data and position it was bound with.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardAdapter<D> extends RecyclerView.Adapter{
    protected Context context;
    protected QuickCardModel model;
    /**
     * Every holder ever created, never trimmed on recycling, so release reaches all of them.
     */
    private List<ItemHolder> holders;
    private ClickListener<D> clickListener;
    private LongClickListener<D> longClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseCardAdapter(Context context) {
        this(context, null);
    }

    public BaseCardAdapter(Context context, QuickCardModel model) {
        this.context = context;
        this.model = model;
        this.holders = new ArrayList<>();
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = buildHolder(parent, viewType);
        holders.add(holder);
        return holder;
    }

    /**
     * The position argument is not used; bindItem receives holder.getAdapterPosition(), the
     * holder's current position in the adapter.
     */
    public void bindHolder(ItemHolder holder, int position) {
        bindItem(holder, holder.getAdapterPosition());
    }

    /**
     * Must be the last call: afterwards holders is null, so creating another holder throws
     * NullPointerException. Listeners are cleared, so clicks on any remaining views do nothing.
     */
    public void release(){
        for (ItemHolder holder : holders) {
            holder.release();
        }

        model = null;
        context = null;
        this.clickListener = null;
        this.longClickListener = null;

        holders.clear();
        holders = null;
    }

    public void setClickListener(ClickListener<D> listener){
        clickListener = listener;
    }

    protected abstract ItemHolder buildHolder(ViewGroup parent, int viewType);
    protected abstract void bindItem(ItemHolder holder, int position);

    public class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        protected View rootView;
        protected D data;
        protected View clickTarget;
        /**
         * Stays -1 until bindData sets it; this value, not the adapter position, is passed to the
         * click listener.
         */
        protected int position = -1;


        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public void bindData(D data, int position) {
            this.data = data;
            this.position = position;
        }

        /**
         * A null target is ignored; with several calls, each target gets listeners but release
         * clears only the latest one.
         */
        public void attachClickTarget(View targetView) {
            if (targetView != null) {
                clickTarget = targetView;
                clickTarget.setOnClickListener(this);
                clickTarget.setOnLongClickListener(this);
            }
        }

        /**
         * Hides the item view as well as detaching the target's listeners.
         */
        public void release(){
            if (clickTarget != null) {
                clickTarget.setOnClickListener(null);
                clickTarget.setOnLongClickListener(null);
            }
            rootView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(this, v, data, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(this, v, data);
            }
            // Always reports the long press as not consumed, whatever the listener returns, so the
            // framework may still deliver a click afterwards.
            return false;
        }
    }

    public static interface ClickListener<D> {
        public void onItemClick(BaseCardAdapter<D>.ItemHolder holder, View view, D data, int position);
    }

    public static interface LongClickListener<D> {
        public boolean onItemLongClick(BaseCardAdapter<D>.ItemHolder holder, View view, D data);
    }
}

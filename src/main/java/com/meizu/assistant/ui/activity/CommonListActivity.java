/*
 * Base for list screens whose rows are declared as data: each ListItem pairs a value with the
 * ItemViewHolder subclass that shows it. A subclass calls setupList or initListLayout with its
 * MzRecyclerView, and then setItems. The private adapter maps each distinct holder class to a view
 * type, builds holders by reflection, binds them, and routes clicks to the holder bound to the
 * clicked item. onDestroy unbinds the holders still recorded on items.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.ReflectUtils;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonListActivity extends BaseActivity {

    private ItemAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setupList(MzRecyclerView list) {
        initListLayout(list, R.drawable.mz_recyclerview_selector);
    }

    /**
     * Creates the adapter that setItems uses, so this or setupList must run before setItems.
     */
    protected void initListLayout(MzRecyclerView list, int backgroundRes) {
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter();
        list.setOnItemClickListener(adapter);
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds holders still recorded on items and drops the adapter, so setItems must not be
        // called after destroy.
        if (adapter != null) {
            adapter.recycleItems();
            adapter = null;
        }
    }

    protected void setItems(List<ListItem> items) {
        adapter.updateItems(items);
    }

    private class ItemAdapter extends RecyclerView.Adapter implements MzRecyclerView.OnItemClickListener {
        /**
         * An index in this list is a view type. The list only grows and survives updateItems, so a
         * holder class keeps its type for the life of the adapter.
         */
        private List<Class<? extends ItemViewHolder>> itemTypes = new ArrayList<>();
        private List<ListItem> items = new ArrayList<>();

        public ItemAdapter() {

        }

        public void recycleItems() {
            for (ListItem item : items) {
                if (item.holder != null) {
                    item.holder.unbind();
                }
            }
        }

        public void updateItems(List<ListItem> items) {
            // Keeps the caller's list itself, not a copy; null becomes an empty list.
            this.items = items == null ? new ArrayList<ListItem>() : items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = items.get(position);
            // Items with holder classes H1, H2, H1 get types 0, 1, 0, with H2 added on first
            // sight.
            int typeIndex = itemTypes.indexOf(item.holderClass);
            //view type found
            if (typeIndex >= 0) {
                return typeIndex;
            }

            //new type found
            itemTypes.add(item.holderClass);
            return itemTypes.size() - 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            try {
                // Each holder subclass needs a public constructor taking (Context, ViewGroup);
                // ItemViewHolder's View constructor is not used here. If the lookup or the
                // construction throws, the error is printed and null is returned.
                holder = (ItemViewHolder) ReflectUtils.getConstructor(
                        itemTypes.get(viewType),
                        Context.class, ViewGroup.class)
                        .newInstance(parent.getContext(), parent);
            } catch (Exception e) {
                e.printStackTrace();
                holder = null;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            ListItem item = items.get(position);
            // Records which holder shows this item, for click dispatch and for recycleItems.
            item.holder = holder;
            holder.bind(item.data, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleHolder((ItemViewHolder) holder);
        }

        public void recycleHolder(ItemViewHolder holder) {
            holder.unbind();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onItemClick(RecyclerView parent, View view, int position, long id) {
            ListItem item = items.get(position);
            // The click goes to the holder recorded at bind time, which receives the item's data.
            item.holder.onItemClick(item.data, parent, view, position, id);
        }
    }

    /**
     * T ties the data to a holder class that can bind that type.
     */
    public static class ListItem<T> {
        public Class<? extends ItemViewHolder<T>> holderClass;
        public T data;
        ItemViewHolder holder;

        public ListItem(Class<? extends ItemViewHolder<T>> holderClass, T data) {
            this.holderClass = holderClass;
            this.data = data;
        }
    }

    public static abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T data, int position);

        /**
         * Called when a holder is recycled and again from onDestroy; does nothing unless
         * overridden.
         */
        public void unbind() {
            //nothing to do here
        }

        /**
         * Called from the adapter's click handler; does nothing unless overridden.
         */
        public void onItemClick(T data, RecyclerView parent, View view, int position, long id) {

        }
    }

}

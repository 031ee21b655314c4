/*
 * Lists class-schedule widget choices from ClassScheduleActivity's WidgetItem data, each row
 * showing an icon, the app label plus size label, and a checked state. Row clicks turn the adapter
 * position into an item index and pass the item to an OnItemClickListener. deselectItem clears one
 * item's selected flag by its provider's flattened component string and refreshes that row.
 * ScheduleItemHolder is an inner class so it can reach the adapter's items and listener.
 */
package com.meizu.assistant.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ClassScheduleActivity;
import com.meizu.assistant.ui.view.CheckableLinearLayout;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Owned list; setItems replaces its contents with a copy of the given list.
     */
    private List<ClassScheduleActivity.WidgetData.WidgetItem> items = new ArrayList<>();

    public ScheduleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScheduleItemHolder) holder, position);
    }

    public ScheduleItemHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ScheduleItemHolder(inflater.inflate(R.layout.schedule_setting_item, parent, false));
    }

    public void bindHolder(ScheduleItemHolder holder, int position) {
        holder.bindItem(position);
    }

    /**
     * Copies the entries and redraws every row.
     */
    public void setItems(List<ClassScheduleActivity.WidgetData.WidgetItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only the first match is changed; with no match the index stays -1 and the refreshed position
     * is -1 + 1 = 0.
     */
    public void deselectItem(String packageName) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ClassScheduleActivity.WidgetData.WidgetItem item = items.get(i);
            // The argument is matched against the provider's flattened component string, not a
            // bare package name.
            if (TextUtils.equals(item.provider.flattenToString(), packageName)) {
                index = i;
                item.selected = false;
                break;
            }
        }
        Log.d("ScheduleAdapter", "unSelect item position:" + index);
        // Adapter positions are shifted by one relative to the item list
        notifyItemChanged(index + 1);
    }

    private ClassScheduleActivity.WidgetData.WidgetItem getItem(int position) {
        // A negative position gives null instead of a lookup.
        if (position >= 0 && position <= getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    public class ScheduleItemHolder extends RecyclerView.ViewHolder {

        final ImageView previewView;
        final CheckableLinearLayout checkLayout;
        final TextView titleView;

        public ScheduleItemHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        Log.d("ScheduleAdapter","adapter position:"+getAdapterPosition());
                        // One is subtracted to turn the adapter position into an item index, for
                        // example position 3 gives item 2; NO_POSITION (-1) becomes -2, getItem
                        // returns null and the click is ignored.
                        final int index = getAdapterPosition() - 1;
                        final ClassScheduleActivity.WidgetData.WidgetItem item = getItem(index);
                        if(item == null){
                            return;
                        }
                        itemClickListener.onItemClick(ScheduleItemHolder.this, index, item);
                    }
                }
            });
            checkLayout = (CheckableLinearLayout) itemView.findViewById(R.id.image_layout);
            previewView = (ImageView) itemView.findViewById(R.id.preview);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        @SuppressLint("SetTextI18n")
        void bindItem(int position) {
            ClassScheduleActivity.WidgetData.WidgetItem item = getItem(position);
            if(item == null){
                return;
            }
            previewView.setImageDrawable(item.icon);
            // Labels are joined with no separator, which is why the concatenation lint warning is
            // suppressed.
            titleView.setText(item.appLabel + item.sizeLabel);
            checkLayout.setChecked(item.selected);
        }

        /**
         * Changes only the checked look, not item.selected, so the next bind restores the state
         * from the item.
         */
        public void setChecked(boolean checked) {
            checkLayout.setChecked(checked);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ScheduleItemHolder holder, int position, ClassScheduleActivity.WidgetData.WidgetItem item);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

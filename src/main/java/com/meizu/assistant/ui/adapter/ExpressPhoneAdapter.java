/*
 * Lists bound phone numbers from a cursor, with a title row in front. Position 0 is the title
 * (view type 0), and position n binds cursor row n - 1 (view type 1). The count adds one for the
 * title only when the cursor has rows, so an empty cursor shows nothing, not even the title.
 * Tapping a row's image reports that row's shown number, and bind errors are logged rather than
 * thrown.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.CursorRecyclerAdapter;

import flyme.support.v7.widget.RecyclerView;

public class ExpressPhoneAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * bindCursorToHolder reads index 1, the phone column.
     */
    public static final String[] columns = {
            "_id", // 0
            "phone", // 1
            "bind_time" // 2
    };

    private final LayoutInflater inflater;
    private final PhoneClickListener clickListener;

    public ExpressPhoneAdapter(Context context, PhoneClickListener clickListener) {
        // Starts with no cursor; binding checks mDataValid before reading mCursor.
        super(context, null, 0);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Example: three cursor rows give four items, with the title at 0; zero rows give zero.
        final int itemCount = super.getItemCount();
        return itemCount > 0 ? itemCount + 1 : itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 come from getItemViewType, so the null fallback is not reached
        // through this adapter.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_express_title, parent, false);
            holder = new PhoneTitleViewHolder(v);
        } else if (1 == viewType) {
            View v = inflater.inflate(R.layout.item_express_phone, parent, false);
            final PhoneViewHolder phoneViewHolder = new PhoneViewHolder(v);
            phoneViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read from the text view when tapped, so it matches the row the
                    // holder currently shows.
                    if (clickListener != null) {
                        clickListener.onPhoneClick(phoneViewHolder.text.getText() != null ? phoneViewHolder.text
                                .getText().toString() : "");
                    }
                }
            });
            holder = phoneViewHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception here, including the two thrown below, is logged as a warning and the row
        // keeps its old content.
        try {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (holder instanceof PhoneTitleViewHolder) {
                // title view ,do nothing
            } else {
                // The title row takes position 0, so position 1 reads cursor row 0.
                if (!mCursor.moveToPosition(position - 1)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                bindCursorToHolder(holder, mCursor);
            }
        } catch (Exception e) {
            Log.w("ExpressPhoneAdapter", "onBindViewHolder exception:" + e.getMessage());
        }
    }

    @Override
    public void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (holder instanceof PhoneViewHolder) {
            String phoneNumber = cursor.getString(1);
            ((PhoneViewHolder) holder).text.setText(phoneNumber);
        }
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public static class PhoneTitleViewHolder extends RecyclerView.ViewHolder {

        public PhoneTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PhoneViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView image;

        PhoneViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }

    public interface PhoneClickListener {
        void onPhoneClick(String text);
    }

}

/*
 * Shows reader-mode article content in a RecyclerView where each ReaderItem's type ("title",
 * "img", "p" or "desc") picks which of four views in one shared row layout is visible. Text rows
 * take color resources and a scale factor from setTextStyle, applied to base pixel sizes from
 * dimens. Image rows load through ImageLoader and set the view height so the image keeps its
 * aspect ratio at the content width. Long presses on images go to a listener set from outside.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.ui.module.ReaderItem;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReaderModeAdapter extends RecyclerView.Adapter<ReaderModeAdapter.ReaderViewHolder> implements View.OnLongClickListener {
    /**
     * Owned list; setItems copies into it rather than keeping the caller's list.
     */
    private List<ReaderItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Content width in pixels, worked out on the first image load; 0 means not yet computed.
     */
    private int imageWidth = 0;
    /**
     * These hold color resource ids, resolved with getColor at bind time.
     */
    private int titleColor = R.color.reader_title_1;
    private int paragraphColor = R.color.reader_para_1;
    private int descColor = R.color.reader_desc_1;
    private float textScale = 1.0f;
    private View.OnLongClickListener longClickListener;

    public ReaderModeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the entries and sends no change notification.
     */
    public void setItems(List<ReaderItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Affects only rows bound after this call, since no notification is sent here.
     */
    public void setTextStyle(int titleColor, int paragraphColor, int descColor, float textScale) {
        this.titleColor = titleColor;
        this.paragraphColor = paragraphColor;
        this.descColor = descColor;
        this.textScale = textScale;
    }

    /**
     * Every view type inflates the same layout; the bind step chooses which child view shows.
     */
    public ReaderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View item = inflater.inflate(R.layout.item_reader_mode, parent, false);
        ReaderViewHolder holder = new ReaderViewHolder(item);
        return holder;
    }

    public void bindItem(final ReaderViewHolder holder, int position) {
        if (items == null || position > items.size()) {
            return;
        }
        final ReaderItem item = items.get(position);
        // Each branch hides the other three views because a reused row may have shown another
        // type; a row of any other type keeps whatever the reused view last showed.
        if ("title".equals(item.type)) {
            holder.imageView.setVisibility(View.GONE);
            holder.paragraphView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);

            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(titleColor));
            // Size is the base dimension in pixels times the scale, set with the pixel unit so it
            // is not scaled again; for example a base of 48 px at scale 1.5 gives 72 px.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.reader_title_text_size) * textScale);
            holder.titleView.setText(item.content);
        } else if ("img".equals(item.type)) {
            holder.titleView.setVisibility(View.GONE);
            holder.paragraphView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);

            holder.imageView.setVisibility(View.VISIBLE);
            // The adapter is the listener, so onLongClick can pass the press on to the outside
            // listener.
            holder.imageView.setOnLongClickListener(this);
            loadImage(holder, item.content, item.extra);
        } else if ("p".equals(item.type)) {
            holder.imageView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);

            holder.paragraphView.setVisibility(View.VISIBLE);
            holder.paragraphView.setTextColor(context.getResources().getColor(paragraphColor));
            holder.paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.reader_paragraph_text_size) * textScale);
            holder.paragraphView.setText(item.content);
        } else if ("desc".equals(item.type)) {
            holder.imageView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.paragraphView.setVisibility(View.GONE);

            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setTextColor(context.getResources().getColor(descColor));
            holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.reader_desc_author_text_size_3) * textScale);
            holder.descView.setText(item.content);
        }
    }

    private void loadImage(final ReaderViewHolder holder, String imageUrl, String extra) {
        final Uri imageUri = Uri.parse(imageUrl);
        // The tag records which URI this view expects; the callback checks it so a late result for
        // a reused row is dropped.
        holder.imageView.setTag(imageUri);
        ImageLoader loader = new ImageLoader(context, imageUri, new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Uri uri, Drawable d, boolean fromCache) {
                if(d != null && imageUri.equals(holder.imageView.getTag())) {
                    holder.imageView.setImageDrawable(d);

                    if(imageWidth == 0) {
                        // Content width is the screen width minus the horizontal padding on both
                        // sides, for example 1080 - 2 * 48 = 984.
                        imageWidth = context.getResources().getDisplayMetrics().widthPixels
                                - context.getResources().getDimensionPixelSize(R.dimen.reader_hori_padding) * 2;
                    }

                    // Height keeps the image's aspect ratio; for example width 984 with a 600 by
                    // 400 image gives 984 * 400 / 600 = 656, with integer division truncating.
                    int imageHeight = imageWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                    ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                    params.height = imageHeight;
                    holder.imageView.setLayoutParams(params);
                    Log.i("ReaderModeAdapter", "onLoadedResult " + d.getIntrinsicWidth() + "/" + d.getIntrinsicHeight()
                            + ", " + holder.imageView.getWidth() + "/" + holder.imageView.getHeight());
                }
            }
        });
        loader.setForceBitmap(true);
        loader.load();
    }

    @Override
    public ReaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ReaderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns 1 for "img", 2 for "p", 0 for other types and -1 for a null entry;
     * onCreateViewHolder ignores the value, so all types share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || items.get(position) == null) {
            return -1;
        }
        String type = items.get(position).type;
        switch (type) {
            case "img":
                return 1;
            case "p":
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The press is consumed only when a listener is set; that listener's own return value is
        // ignored.
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
            return true;
        }
        return false;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public static class ReaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView paragraphView;
        private TextView titleView;
        private TextView descView;

        public ReaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            paragraphView = (TextView) itemView.findViewById(R.id.tv_paragraph);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}

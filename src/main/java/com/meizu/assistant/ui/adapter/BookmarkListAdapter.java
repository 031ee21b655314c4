/*
 * Displays bookmark cards in a multi-choice MzRecyclerView, each row showing an image, a title,
 * its source, its type and its creation time. The title falls back from the custom name to the
 * page title to the URI, and one introductory bookmark, detected by BookmarkCard, gets a fixed
 * title and picture with its time hidden. Checkbox state is read from the RecyclerView's own
 * selection rather than stored in the items. Images go through a cache keyed by the adapter name,
 * which initImageCache clears.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.card.BookmarkCard;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.util.BookmarkTypeUtil;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.BookmarkViewHolder> {

    private final LayoutInflater inflater;
    private final Context appContext;
    private final MzRecyclerView recyclerView;
    /**
     * Replaced only through setItems; getItem indexes it directly, so an out-of-range position
     * throws.
     */
    private List<BookmarkCardBean> items = new ArrayList<>();
    private final int imageRadius;

    public BookmarkListAdapter(Context context, MzRecyclerView recyclerView) {
        setHasStableIds(true);
        this.appContext = context.getApplicationContext();
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
        this.imageRadius = this.appContext.getResources().getDimensionPixelOffset(R.dimen.card_img_radius);
    }

    public BookmarkCardBean getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        BookmarkCardBean item = getItem(position);
        return item != null ? item.id : -1;
    }

    public void setItems(List<BookmarkCardBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public BookmarkListAdapter.BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookmarkHolder(parent, viewType);
    }

    /**
     * The cache key passed to setCacheEnable must match the one initImageCache clears.
     */
    public BookmarkListAdapter.BookmarkViewHolder createBookmarkHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_bookmark_item, parent, false);
        BookmarkListAdapter.BookmarkViewHolder vh = new BookmarkListAdapter.BookmarkViewHolder(view);
        vh.imageView.setCacheEnable("BookmarkListAdapter");
        vh.imageView.setRadiusEnable(true);
        vh.imageView.setRadiusValue(imageRadius);
        return vh;
    }

    @Override
    public void onBindViewHolder(BookmarkListAdapter.BookmarkViewHolder holder, int position) {
        bindBookmark(holder, position);
    }

    public void bindBookmark(BookmarkListAdapter.BookmarkViewHolder holder, int position) {
        BookmarkCardBean data = getItem(position);
        if (data != null) {
            String url = data.uri;
            String text;
            // Title order: custom name, then title, then the URI; for a bookmark with no custom
            // name and an empty title, the URI is shown.
            if (!TextUtils.isEmpty(data.customName)) {
                text = data.customName;
            } else if (TextUtils.isEmpty(data.title)) {
                text = data.uri;
            } else {
                text = data.title;
            }
            String imgUrl = data.icon;
            String source = data.packageName;
            long createTime = data.time;
            if (TextUtils.isEmpty(text)) {
                text = url;
            }
            boolean isIntroduceAction = BookmarkCard.isIntroduceAction(url, source);
            // The introductory bookmark ignores its stored title and icon and always shows the
            // built-in string and picture.
            if (isIntroduceAction) {
                text = appContext.getString(R.string.introduce_about_bookmark);
                holder.imageView.setImageResource(R.drawable.bookmark_default_item_pic);
            } else if (!TextUtils.isEmpty(imgUrl)) {
                Uri imgUri = CardImageUtil.getBookmarkCardImage(appContext, Uri.parse(imgUrl));
                holder.imageView.setUri(imgUri, R.drawable.img_place_holder);
            } else {
                // Clears any image left over from a recycled row; the view is hidden just below.
                holder.imageView.setImageBitmap(null);
            }
            // The image stays visible only when there is an icon URL or this is the introductory
            // bookmark.
            holder.imageView.setVisibility(TextUtils.isEmpty(imgUrl) && !isIntroduceAction ?
                    View.GONE : View.VISIBLE);
            holder.titleView.setText(text);

            boolean checked = recyclerView.isItemChecked(position);
            boolean isMutiChoiceTransitionState = recyclerView.isInMutiChoiceState();
            holder.checkBox.setChecked(checked);
            // The checkbox only reflects selection; taps are left to the RecyclerView's
            // multi-choice handling.
            holder.checkBox.setClickable(false);
            // The checkbox shows while the list is in multi-choice mode, or for a row that is
            // still checked.
            holder.checkBox.setVisibility((checked || isMutiChoiceTransitionState) ? View.VISIBLE : View.GONE);
            holder.fromView.setText(BookmarkCard.getSourceText(appContext, source, isIntroduceAction));
            String typeName = BookmarkTypeUtil.getBookmarkTypeName(appContext, data.type);
            holder.typeView.setText(typeName);
            holder.typeView.setVisibility(TextUtils.isEmpty(typeName) ? View.GONE : View.VISIBLE);
            holder.timeView.setText(com.meizu.common.util.DateTimeUtils.formatTime(appContext, createTime, 4));
            // The introductory bookmark shows no time.
            holder.timeView.setVisibility(isIntroduceAction ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Static so the shared cache can be cleared without an adapter instance.
     */
    public static void initImageCache() {
        AutoLoadImageView.clearCache("BookmarkListAdapter");
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public final AutoLoadImageView imageView;
        public final TextView titleView;
        public final CheckBox checkBox;
        public final TextView fromView;
        public final TextView timeView;
        public final TextView typeView;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            imageView = (AutoLoadImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.text);
            checkBox = (CheckBox) itemView.findViewById(android.R.id.checkbox);
            fromView = (TextView) itemView.findViewById(R.id.from);
            timeView = (TextView) itemView.findViewById(R.id.time);
            typeView = (TextView) itemView.findViewById(R.id.type);
        }
    }

}

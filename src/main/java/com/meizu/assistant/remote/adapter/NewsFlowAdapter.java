/*
 * Feeds a RecyclerView with a news list of article rows, ad rows and embedded mini-game views,
 * framed by an optional header row and a footer row. Layout ids, view ids and strings arrive
 * through loadResourceIds, which must run before any holder is created, because every holder
 * indexes those arrays. Data enters through setData, prependItems, appendItems and insertCards;
 * each changes items and then sends the matching notify call only when the RecyclerView is not
 * computing layout. Header and footer rows are driven by the headState and footerState codes, and
 * a main-thread Handler delays hiding the header, showing the loaded count and haptic feedback. Ad
 * download clicks, ad closes and item exposures are passed to NativeBridgeConnection.
 */
package com.meizu.assistant.remote.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.assistant.remote.CardInflateContext;
import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.remote.data.NewsFlowBean;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.remote.util.DislikeHelper;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.remote.util.WindowManagerUtil;
import com.meizu.assistant.remote.view.NewsFlowRecyclerView;
import com.meizu.assistant.remote.view.RemoteCirProgressButton;
import com.meizu.assistant.remote.view.RemoteLabelTextView;
import com.meizu.assistant.remote.view.RemoteLoadingView;
import com.meizu.assistant.remote.view.RemoteProgressTextButtonView;
import com.meizu.common.widget.CircularProgressButton;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter positions are indexes into items shifted by one while the header row is shown, so every
 * method that moves between the two adds or subtracts hasHeader() ? 1 : 0.
 */
public class NewsFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NewsFlowAdapter";
    /**
     * Article view types 5 to 10 select articleLayoutIds[viewType - 5]. Ad view types are 30 plus
     * the ad style type, and only 34, 38 and 46 get their own entries in adLayoutIds.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_MINI_GAME_AD = 2;
    private static final int VIEW_TYPE_001 = 5;
    private static final int VIEW_TYPE_002 = 6;
    private static final int VIEW_TYPE_003 = 7;
    private static final int VIEW_TYPE_004 = 8;
    private static final int VIEW_TYPE_005 = 9;
    private static final int VIEW_TYPE_006 = 10;
    private static final int VIEW_TYPE_AD_FEED_IMAGE_SINGLE = 34;
    private static final int VIEW_TYPE_AD_FEED_IMAGE = 38;
    private static final int VIEW_TYPE_AD_FEED_IMAGE_TRIPLE = 46;
    /**
     * Sent with notifyItemChanged so that the three-argument onBindViewHolder rebinds only the
     * download button of an ad row.
     */
    private static final int PAYLOAD_TYPE_AD_INSTALL_STATUS_UPDATE = 1;
    /**
     * Black with different alpha: 0xff is opaque, and 0x66 is 102 of 255, about 40 percent, used
     * for read items and secondary text.
     */
    private static final int NEWS_TITLE_COLOR = 0xff000000;
    private static final int NEWS_TITLE_VISITED_COLOR = 0x66000000;
    private static final int NEWS_DESC_COLOR = 0x66000000;
    private static final int GRAY_COLOR = 0x66000000;
    /**
     * Converted from dp to pixels once, when the class is loaded; used for the thumbnail corner
     * radius.
     */
    private static final float cornerRadius = DensityUtils.dpToPx(4.0F);
    private static final float cardSpacing = DensityUtils.dpToPx(3.0F);
    /**
     * Delays in milliseconds: 800 before a header hint is hidden, 250 before haptic feedback runs.
     */
    private static final int FORCE_LOADED_INCOMPLETE_HEAD_DELAY = 800;
    private static final int SCHEDULE_HAPTIC_FEED_BACK_DELAY = 250;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * An item whose subType equals this value gets VIEW_TYPE_004 and shows video play count and
     * duration instead of time.
     */
    int adStyleTypeLarge = 11;
    private PopupMenuParams adapterConfig;
    /**
     * These resource fields stay null or zero until loadResourceIds runs; holder constructors
     * index them directly.
     */
    private int[] articleLayoutIds;
    private int[] articleViewIds;
    private int[] adLayoutIds;
    private int[] adViewIds;
    private String[] adViewStrings;
    private int headLayoutId;
    private int[] headViewIds;
    private String[] headLoadStrings;
    private int bottomLayoutId;
    private int[] bottomViewIds;
    private String[] footerLoadStrings;
    private int imgPlaceHolderId;
    private int paddingLrNormal;
    private int paddingLrFullScreen;
    private boolean fullScreen;
    /**
     * Both are set to 1 on the first article bind and nowhere else here; they gate whether author
     * and time text are bound.
     */
    private int titleState;
    private int descState;
    private boolean firstBind = true;
    /**
     * Holds only content rows; header and footer rows are never stored here.
     */
    private List<NewsFlowBean> items = new ArrayList<>();
    /**
     * Codes 0 to 4 choose what bindFooterViewHolder shows. appendItems sets 5, which matches no
     * case, so the footer views keep whatever they last displayed.
     */
    private int footerState = 0;
    /**
     * 0 means no header row exists. 1 shows loading, 2 to 4 show hint texts, and 5 shows the count
     * of newly loaded items.
     */
    private int headState = 0;
    private NewsFlowRecyclerView recyclerView;
    /* Using ui thread handler */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what 0 removes the header, what 1 switches it to the loaded-count state, and what 2
            // runs haptic feedback; each is posted with a delay by the schedule methods.
            switch (msg.what) {
                case 0:
                    Reporter.report(TAG, "hideHead executed");
                    setHeadState(0);
                    break;
                case 1:
                    Reporter.report(TAG, "setHead load_complete");
                    setHeadState(5);
                    break;
                case 2:
                    Reporter.report(TAG, "performHapticFeedbackIfNeed");
                    performHaptic();
                    break;
            }
        }
    };
    private boolean hapticSupported;
    /**
     * Size of the last batch given to prependItems; showCountLoaded formats it into the header
     * text.
     */
    private int newItemCount;
    int defaultViewType = 0;
    int footerViewType = 1;
    /**
     * Animation resource pair passed to overridePendingAppTransition after the footer opens system
     * settings; it is used only when both entries are non-zero.
     */
    private int[] jumpAnimResIds = new int[2];
    private boolean dataChanged;

    public NewsFlowAdapter(Context context, NewsFlowRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
        // Change animations start off. setHeadState turns them on for header swaps and
        // setFooterState turns them off again. This line needs a non-null recyclerView that
        // already has an item animator.
        setChangeAnimations(false);
    }

    @Override
    public int getItemCount() {
        // Example: header shown and 10 items gives 1 + 1 + 10 = 12 rows; no header and no items
        // gives 0, because the footer is counted only when items is non-empty.
        int totalCount = 0;
        if (hasHeader()) totalCount++;
        if (hasFooter() && items.size() > 0) totalCount++;
        totalCount += items.size();
        return totalCount;
    }

    public NewsFlowBean getItem(int position) {
        // Example: with the header shown, adapter position 3 maps to items index 2, and position 0
        // maps to -1 and returns null.
        if (hasHeader()) position--;
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first item with a matching newsId and its index in items, not
     * its adapter position; returns null when nothing matches.
     */
    private ItemPosition findItemPosition(String newsId) {
        int index = 0;
        for (NewsFlowBean item : items) {
            if (TextUtils.equals(item.newsId, newsId)) {
                return new ItemPosition(item, index);
            }
            index++;
        }
        return null;
    }

    public void setData(List<NewsFlowBean> list) {
        // Null becomes an empty list. Resetting headState to 0 drops the header row, and resetting
        // footerState to 0 makes the footer show its pull hint on the next bind.
        if (list == null) list = new ArrayList<>();
        Reporter.report(TAG, "setAdapterData notifyDataSetChanged");
        headState = 0;
        footerState = 0;
        items.clear();
        items.addAll(list);
        dataChanged = true;
        notifyIfReady();
    }

    public boolean hasHeader() {
        return headState != 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the header check comes first, so with an empty list and a header the
        // single row is the header and not the footer.
        if (position == 0 && hasHeader()) {
            Reporter.report(TAG, "VIEW_TYPE_HEADER");
            return VIEW_TYPE_HEADER;
        }
        int count = getItemCount();
        if (position + 1 == count && hasFooter()) {
            Reporter.report(TAG, "VIEW_TYPE_FOOTER");
            return VIEW_TYPE_FOOTER;
        }
        // Out-of-range positions and positions with no item return -1, which onCreateViewHolder
        // treats as no holder.
        if (position < 0 || position >= count) {
            Reporter.report(TAG, "越界");
            return -1;
        }

        NewsFlowBean data = getItem(position);
        if (data == null) {
            Reporter.report(TAG, "data == null");
            return -1;
        } else if (data.miniCard != null) {
            Reporter.report(TAG, "VIEW_TYPE_MINI_GAME_AD");
            return VIEW_TYPE_MINI_GAME_AD;
        } else {
            // Types 0 and 2 choose by manualShowType, type 1 chooses by how many images it has,
            // and type 3 is an ad. Example: type 1 with two images gives VIEW_TYPE_002, and with
            // three or more gives VIEW_TYPE_003.
            switch (data.type) {
                case 0:
                case 2:
                    switch (data.manualShowType) {
                        case 0:
                            return data.subType == adStyleTypeLarge ? VIEW_TYPE_004 : VIEW_TYPE_002;
                        case 4:
                            return VIEW_TYPE_003;
                        case 7:
                            return VIEW_TYPE_005;
                        case 8:
                            return VIEW_TYPE_006;
                        default:
                            return VIEW_TYPE_001;
                    }
                case 1: {
                    // Type 1 items must carry a non-null images list; an empty one falls back to
                    // the text-only type.
                    List<String> images = data.images;
                    if (images.isEmpty()) {
                        return VIEW_TYPE_001;
                    }
                    return images.size() < 3 ? VIEW_TYPE_002 : VIEW_TYPE_003;
                }
                case 3:
                    // Example: ad styleType 8 gives 38, VIEW_TYPE_AD_FEED_IMAGE; styleType 3 gives
                    // 33, which has no constant and falls to adLayoutIds[0].
                    return 30 + data.adBean.styleType;
                default:
                    return VIEW_TYPE_001;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Reporter.report(TAG, "onCreateViewHolder viewType:" + viewType);
        // No holder is built before loadResourceIds has supplied the footer layout and ad layouts,
        // or for the -1 type.
        if (bottomLayoutId == 0
                || adLayoutIds == null || viewType == -1) return null;
        if (viewType == VIEW_TYPE_HEADER) { // 头部提示
            View view = inflater.inflate(headLayoutId, parent, false);
            return new HeadHolder(view);
        } else if (VIEW_TYPE_FOOTER == viewType) {
            View view = inflater.inflate(bottomLayoutId, parent, false);
            return new FooterHolder(view);
        }
        RecyclerView.ViewHolder holder;
        if (VIEW_TYPE_MINI_GAME_AD == viewType) {
            // Index 3 of adLayoutIds is the mini-game container layout, so that array needs at
            // least four entries.
            View view = inflater.inflate(adLayoutIds[3], parent, false);
            holder = new MiniGameAdViewHolder(view);
        } else if (viewType < 30) {
            int layoutId;
            switch (viewType) {
                case VIEW_TYPE_001:
                case VIEW_TYPE_002:
                case VIEW_TYPE_003:
                case VIEW_TYPE_004:
                case VIEW_TYPE_005:
                case VIEW_TYPE_006:
                    // Example: VIEW_TYPE_003 is 7, so it inflates articleLayoutIds[2];
                    // articleLayoutIds needs six entries.
                    layoutId = articleLayoutIds[viewType - 5];
                    break;
                default:
                    layoutId = articleLayoutIds[0];
                    break;
            }
            View view = inflater.inflate(layoutId, parent, false);
            holder = new NewsFlowViewHolder(view);
        } else {
            int layoutId;
            switch (viewType) {
                // Types not listed here share the single-image ad layout.
                case VIEW_TYPE_AD_FEED_IMAGE_SINGLE:
                    layoutId = adLayoutIds[0];
                    break;
                case VIEW_TYPE_AD_FEED_IMAGE:
                    layoutId = adLayoutIds[1];
                    break;
                case VIEW_TYPE_AD_FEED_IMAGE_TRIPLE:
                    layoutId = adLayoutIds[2];
                    break;
                default:
                    layoutId = adLayoutIds[0];
                    break;
            }
            View view = inflater.inflate(layoutId, parent, false);
            holder = new AdViewHolder(view);
        }
        // Padding is set at creation and set again on every full bind, so a later full-screen
        // change reaches recycled holders.
        applyPadding(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Reporter.report(TAG, "position:" + position + ",holder:" + viewHolder);
        // Header and footer rows bind from the adapter's state codes, not from any item.
        if (viewHolder instanceof HeadHolder) {
            bindHeadViewHolder((HeadHolder) viewHolder);
            return;
        } else if (viewHolder instanceof FooterHolder) {
            bindFooterViewHolder((FooterHolder) viewHolder);
            return;
        }
        NewsFlowBean bean = getItem(position);
        if (bean == null) {
            Log.d(TAG, "onBindViewHolder bean is null");
            return;
        }
        Reporter.report(TAG, "bean:" + bean.title);
        if (viewHolder instanceof NewsFlowViewHolder) {
            bindNewsViewHolder((NewsFlowViewHolder) viewHolder, bean);
        } else if (viewHolder instanceof AdViewHolder) {
            bindAdViewHolder((AdViewHolder) viewHolder, bean.adBean);
        } else if (viewHolder instanceof MiniGameAdViewHolder) {
            ((MiniGameAdViewHolder) viewHolder).bindMiniGame(bean);
        }
        // Runs after the type-specific bind for every content holder, including mini-game rows.
        applyPadding(viewHolder);
        // Called on every full bind; exposeItem itself decides whether a report is sent.
        exposeItem(bean);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position, List<Object> payloads) {
        // Only the first payload is checked, and it is cast to Integer, so payloads sent to this
        // adapter must be Integers. Ad rows whose item is gone get no rebind.
        if (payloads != null && !payloads.isEmpty() &&
                (PAYLOAD_TYPE_AD_INSTALL_STATUS_UPDATE) == (Integer) payloads.get(0)) {
            if (holder instanceof AdViewHolder) {
                Reporter.report(TAG, "onBindViewHolder PAYLOAD_TYPE_AD_INSTALL_STATUS_UPDATE");
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                NewsFlowBean bean = getItem(position);
                if (bean == null) return;
                bindDownloadButton(adViewHolder, bean.adBean);
            }
        } else {
            /* unknown payload or no payload available, let's do full bind */
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels each thumbnail's pending request before the holder is reused for another item;
        // ad holders are not handled here.
        if (holder instanceof NewsFlowViewHolder) {
            List<RemoteUriImageView> imageViews = ((NewsFlowViewHolder) holder).thumbnailViews;
            if (imageViews != null) {
                for (RemoteUriImageView imageView : imageViews) {
                    if (imageView != null) imageView.cancelRequest();
                }
            }
        }
    }

    private void applyPadding(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeadHolder || holder instanceof FooterHolder) return;
        // Only left and right padding change; top and bottom keep the layout's values.
        int padding = fullScreen ? paddingLrFullScreen : paddingLrNormal;
        if (holder != null && holder.itemView != null) {
            holder.itemView.setPadding(padding, holder.itemView.getPaddingTop(),
                    padding, holder.itemView.getPaddingBottom());
        }
    }

    public void loadResourceIds(Bundle bundle) {
        Reporter.report(TAG, "setResourceIds");
        // Array lengths the holders rely on: articleViewIds 11, adViewIds 9, headViewIds and
        // bottomViewIds 3, headLoadStrings and footerLoadStrings 4, adLayoutIds 4,
        // articleLayoutIds 6.
        articleLayoutIds = bundle.getIntArray("extra_item_article_layout_id");
        articleViewIds = bundle.getIntArray("extra_item_article_view_id");
        adLayoutIds = bundle.getIntArray("extra_item_ad_layout_ids");
        adViewIds = bundle.getIntArray("extra_item_ad_view_ids");
        adViewStrings = bundle.getStringArray("extra_item_ad_view_strings");
        headLayoutId = bundle.getInt("extra_item_head_layout_id");
        headViewIds = bundle.getIntArray("extra_item_head_view_ids");
        headLoadStrings = bundle.getStringArray("extra_item_head_load_strings");
        bottomLayoutId = bundle.getInt("extra_item_bottom_layout_id");
        bottomViewIds = bundle.getIntArray("extra_item_bottom_view_ids");
        footerLoadStrings = bundle.getStringArray("extra_item_footer_load_strings");

        imgPlaceHolderId = bundle.getInt("extra_item_img_place_holder_id");
        paddingLrNormal = bundle.getInt("extra_item_padding_lr_normal");
        paddingLrFullScreen = bundle.getInt("extra_item_padding_lr_full_screen");
        jumpAnimResIds = bundle.getIntArray("extra_item_jump_anim_res_id");
        // Without this flag set in the bundle, performHapticDelayed does nothing.
        hapticSupported = bundle.getBoolean("extra_is_haptic_feed_back_support", false);
    }

    public void bindConfig(Bundle bundle) {
        // The parsed config is handed to DislikeHelper when an ad's close button opens the dislike
        // dialog.
        adapterConfig = PopupMenuParams.fromBundle(bundle);
    }

    public void setFullScreen(boolean fullScreen) {
        Reporter.report(TAG, "setNewsFullScreen:" + fullScreen);
        this.fullScreen = fullScreen;
        // A full rebind makes applyPadding run again for every visible row.
        notifyIfReady();
    }

    private void notifyIfReady() {
        if (this.canNotify()) {
            notifyDataSetChanged();
        }
    }

    private boolean canNotify() {
        // RecyclerView does not accept adapter notifications while computing layout, so callers
        // skip the notify then even though items has already changed.
        return recyclerView != null && !recyclerView.isComputingLayout();
    }

    private void bindNewsViewHolder(NewsFlowViewHolder holder, NewsFlowBean bean) {
        // Runs once per adapter instance, on the first article bind.
        if (firstBind) {
            titleState = 1;
            descState = 1;
            firstBind = false;
        }
        // The item's title goes into sourceView and, further down, the author goes into titleView.
        setTextOrHide(holder.sourceView, bean.title);
        // Type 0 articles always hide the label. Other types show only the text before the first
        // comma, for example "hot,local" becomes "hot".
        if (bean.type == 0) {
            setTextOrHide(holder.labelView, "");
        } else {
            String label = bean.label;
            if (!TextUtils.isEmpty(label)) {
                int index = label.indexOf(',');
                if (index >= 0) label = label.substring(0, index);
            }
            setTextOrHide(holder.labelView, label);
            if (holder.labelView != null && holder.labelView.getVisibility() == View.VISIBLE) {
                holder.labelView.setBackgroundColor(0x00fc5b23);
            }
        }

        // Large-style items show play count and duration and hide the time view; otherwise time is
        // shown only while descState is 1.
        if (bean.subType == adStyleTypeLarge) {
            setTextOrHide(holder.commentView, bean.videoPlayCount);
            setTextOrHide(holder.tagView, bean.videoDuration);
            if (holder.tagView != null && holder.tagView.getVisibility() == View.VISIBLE) {
                holder.tagView.setBackgroundColor(0x80000000);
            }
            hideView(holder.timeView);
        } else if (descState == 1) {
            setTextOrHide(holder.timeView, bean.time);
        }

        if (titleState == 1) {
            setTextOrHide(holder.titleView, bean.author);
        }

        // Each visible text view turns to the faded color once the item is read; hidden views are
        // left alone.
        if (holder.sourceView != null && holder.sourceView.getVisibility() == View.VISIBLE) {
            holder.sourceView.setTextColor(bean.isRead()
                    ? NEWS_TITLE_VISITED_COLOR
                    : NEWS_TITLE_COLOR);
        }
        if (holder.titleView != null && holder.titleView.getVisibility() == View.VISIBLE) {
            holder.titleView.setTextColor(bean.isRead()
                    ? NEWS_TITLE_VISITED_COLOR
                    : NEWS_DESC_COLOR);
        }
        if (holder.timeView != null && holder.timeView.getVisibility() == View.VISIBLE) {
            holder.timeView.setTextColor(bean.isRead()
                    ? NEWS_TITLE_VISITED_COLOR
                    : NEWS_DESC_COLOR);
        }
        if (holder.commentView != null && holder.commentView.getVisibility() == View.VISIBLE) {
            holder.commentView.setTextColor(bean.isRead()
                    ? NEWS_TITLE_VISITED_COLOR
                    : GRAY_COLOR);
        }
        // bean.images must be non-null here as well.
        List<String> images = bean.images;
        int imageViewCount = holder.thumbnailViews.size() ;
        // Thumbnail views beyond the number of images are hidden. For example, one image
        // with three views sets the first view and hides the other two.
        int numImages = Math.min(imageViewCount, images.size());
        for (int i = 0; i < imageViewCount; i++) {
            setImageOrHide(holder.thumbnailViews.get(i), i < numImages ? images.get(i) : null);
        }
    }

    /**
     * Pairs an item with its index in items, so callers add the header offset themselves.
     */
    private static final class ItemPosition {
        public final NewsFlowBean item;
        public final int index;

        public ItemPosition(NewsFlowBean item, int index) {
            this.item = item;
            this.index = index;
        }
    }

    /**
     * Null or empty text hides the view instead of showing a blank one; a missing view is ignored.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (textView == null) return;
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty URL hides the image; otherwise the placeholder from loadResourceIds shows while the
     * URI loads.
     */
    private void setImageOrHide(RemoteUriImageView imageView, String url) {
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setUri(Uri.parse(url), imgPlaceHolderId);
        }
    }

    private void hideView(View view) {
        if (view == null) return;
        view.setVisibility(View.GONE);
    }

    /**
     * Null entries are skipped, since a layout may lack some of the three image ids and
     * findViewById then gives null.
     */
    private void initImageViews(List<RemoteUriImageView> imageViews) {
        if (imageViews == null) return;
        for (int i = 0; i < imageViews.size(); i++) {
            RemoteUriImageView imageView = imageViews.get(i);
            if (imageView == null) continue;
            initImageView(imageView);
        }
    }

    /* rounded corners, no load animation, no bitmap cache */
    private void initImageView(RemoteUriImageView imageView) {
        imageView.setRadiusEnable(true);
        imageView.setRadiusValue(cornerRadius);
        imageView.setImageASyncAnimationDuration(0);
        imageView.setImageSyncAnimationDuration(0);
        imageView.setUriBitmapCache(false);
    }

    public void insertCards(List<NewsFlowBean> list) {
        if (list == null) return;
        for (NewsFlowBean item : list) {
            // priority is used as an index into items. Items are inserted one at a time, so later
            // priorities count the earlier inserts. Example: with five items, priorities 2 then 4
            // put the first at 2 and the second at 4 of the six-item list.
            int position = item.priority;
            // Priorities equal to or past the current size are dropped, so a card cannot be
            // appended at the end this way.
            if (position >= 0 && position < items.size()) {
                items.add(position, item);
                Reporter.report(TAG, "addQuickGameCard miniCards:" + position);
                // The header offset turns the items index into the adapter position.
                if (canNotify()) notifyItemInserted(position + (hasHeader() ? 1 : 0));
            }
        }
    }

    /**
     * Replaces the ad data of the first matching item and rebinds only its download button;
     * unknown ids are ignored.
     */
    public void updateAdBean(String newsId, AdBean adBean) {
        ItemPosition itemPosition = findItemPosition(newsId);
        if (itemPosition == null) return;
        NewsFlowBean item = itemPosition.item;
        int position = itemPosition.index;
        Reporter.report(TAG, "updateAdInstallButton adBean:" + adBean + "," + position);
        item.adBean = adBean;
        // Unlike the other mutators, this notify is not gated by canNotify.
        notifyItemChanged(position + (hasHeader() ? 1 : 0), PAYLOAD_TYPE_AD_INSTALL_STATUS_UPDATE);
    }

    private void bindAdViewHolder(AdViewHolder holder, AdBean bean) {
        if (bean == null) return;
        setTextOrHide(holder.titleView, bean.title);
        setTextOrHide(holder.labelView, bean.label);
        bindDownloadButton(holder, bean);

        holder.appNameView.setText(bean.appName);
        List<String> picUrls = bean.images;
        if (picUrls == null || picUrls.size() == 0) { // 当Images为空时使用icon
            picUrls = bean.icon;
        }

        // Text and button are bound before this return, so only the images are skipped when the
        // layout has no image list.
        if (holder.imageViews == null) return;
        if (picUrls == null || picUrls.size() == 0) { //hide all imageViews
            for (int i = 0; i < holder.imageViews.size(); i++) {
                setImageOrHide(holder.imageViews.get(i), null);
            }
        } else { //update picture url
            int imageViewCount = holder.imageViews.size();
            int numImages = Math.min(imageViewCount, picUrls.size());
            for (int i = 0; i < imageViewCount; i++) {
                setImageOrHide(holder.imageViews.get(i), i < numImages ? picUrls.get(i) : null);
            }
        }
    }

    /**
     * Example: status 2 becomes 3, which shows the idle button with adViewStrings[0]. Statuses 0,
     * 4 and 7 become 1, statuses 1 and 3 become 2, and 5 and 6 stay as they are.
     */
    private void onAdDownloadClick(final AdViewHolder holder, final int position) {
        final NewsFlowBean item = getItem(position);
        if (item == null || !item.isAd || item.adBean == null) return;
        int newStatus;
        switch (item.adBean.downloadStatus) {
            case 0:
            case 4:
            case 7:
                newStatus = 1;
                break;
            case 1:
            case 3:
                newStatus = 2;
                break;
            case 2:
                newStatus = 3;
                break;
            case 5:
                newStatus = 5;
                break;
            case 6:
                newStatus = 6;
                break;
            default:
                newStatus = item.adBean.downloadStatus;
                break;
        }
        // The new status is written to the item and drawn at once, before the bridge is told, so
        // the button changes without waiting for updateAdBean.
        item.adBean.downloadStatus = newStatus;
        bindDownloadButton(holder, item.adBean);
        NativeBridgeConnection.onAdButtonClick(item.newsId);
    }

    private void bindDownloadButton(final AdViewHolder holder, AdBean adBean) {
        final RemoteCirProgressButton button = holder.downloadButton;
        RemoteProgressTextButtonView downloadProgressView = holder.downloadProgressView;
        if (downloadProgressView == null || button == null) return;
        // Ads without download style or without a package name get no download control.
        if (!adBean.downloadStyle || TextUtils.isEmpty(adBean.downloadPackageName)) {
            downloadProgressView.setVisibility(View.GONE);
            return;
        }
        downloadProgressView.setVisibility(View.VISIBLE);
        // Status 1 shows progress without a value and 2 shows downloadProgress. Status 5 touches
        // only the progress view. Other values leave both views as they were.
        switch (adBean.downloadStatus) {
            case 0:
                downloadProgressView.setDownloadState(false, false);
                button.setButtonState(CircularProgressButton.State.IDLE, false, false);
                break;
            case 1:
                button.setButtonState(CircularProgressButton.State.PROGRESS, true, true);
                break;
            case 2:
                button.setButtonState(CircularProgressButton.State.PROGRESS, true, true);
                button.setProgressForState(adBean.downloadProgress);
                break;
            case 3:
                button.setButtonState(CircularProgressButton.State.IDLE, false, true);
                button.setText(adViewStrings[0]);
                break;
            case 4:
            case 7:
                downloadProgressView.setDownloadState(false, true);
                button.setButtonState(CircularProgressButton.State.ERROR, true, true);
                break;
            case 5:
                downloadProgressView.setDownloadState(true, true);
                break;
            case 6:
                downloadProgressView.setDownloadState(false, true);
                button.setButtonState(CircularProgressButton.State.COMPLETE, false, true);
                break;
        }
    }

    /**
     * Adds a batch above the current items. It also schedules the loaded-count header and records
     * the batch size for its text.
     */
    public void prependItems(List<NewsFlowBean> list) {
        if (list == null || list.size() <= 0) {
            Log.w(TAG, "code should not reach here");
            return;
        }

        // Message 1 fires after the item animator's change duration and calls setHeadState(5).
        scheduleHeadLoadComplete();

        int numCards = list.size();
        newItemCount = numCards;
        items.addAll(0, list);

        int headerCount = hasHeader() ? 1 : 0;
        if (canNotify()) {
            // With the header shown, the new rows start at position 1, below the header.
            notifyItemRangeInserted(headerCount, numCards);
        }
    }

    /**
     * Moving to 0 removes row 0. Moving from 0 to another state inserts a header row, scrolls to
     * the top and schedules haptic feedback. Moving between non-zero states rebinds row 0 with
     * change animation.
     */
    public void setHeadState(int state) {
        int lastState = headState;
        Reporter.report(TAG, "setHeadLoadingState headState:" + state + ",lastState:" + lastState);
        // Repeating the current state does nothing, so a second call cannot insert a second
        // header.
        if (lastState == state) return;
        headState = state;
        if (state == 0) {
            Reporter.report(TAG, "setHeadLoadingState notifyItemRemoved");
            if (canNotify()) notifyItemRemoved(0);
        } else {
            if (lastState == 0) { //insert head item
                Reporter.report(TAG, "setHeadLoadingState notifyItemInserted");
                if (canNotify()) notifyItemInserted(0);
                // Scrolls even when the insert notification was skipped.
                recyclerView.scrollToTop();
                performHapticDelayed();
            } else { // last state is not normal
                Reporter.report(TAG, "setHeadLoadingState notifyItemChanged");
                setChangeAnimations(true);
                if (canNotify()) notifyItemChanged(0);
            }
        }
    }

    private void performHapticDelayed() {
        if (!hapticSupported) return;
        // Any pending feedback is dropped first, so quick repeats give a single pulse 250 ms after
        // the last call.
        if (uiHandler.hasMessages(2)) uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, SCHEDULE_HAPTIC_FEED_BACK_DELAY);
    }

    private void performHaptic() {
        recyclerView.performHapticFeedback(21020);
    }

    /**
     * Adds rows at the end and sets footerState to 5, which bindFooterViewHolder does not map.
     */
    public void appendItems(List<NewsFlowBean> list) {
        if (list == null || list.size() == 0) return;

        footerState = 5;
        items.addAll(list);

        int numCards = list.size();
        int headerCount = hasHeader() ? 1 : 0;
        // Example: ten items after adding three gives start 7, or adapter position 8 with the
        // header.
        int positionStart = items.size() - numCards;

        if (canNotify()) {
            notifyItemRangeInserted(positionStart + headerCount, numCards);
        }
    }

    /**
     * The footer is always the last adapter row; the call is a no-op when the state is unchanged.
     */
    public void setFooterState(int state) {
        Reporter.report(TAG, "setFooterLoadState footerState:" + state);
        if (footerState == state) return;
        footerState = state;
        setChangeAnimations(false);
        if (canNotify()) notifyItemChanged(getItemCount() - 1);
    }

    private void setChangeAnimations(boolean enable) {
        // Both setHeadState and setFooterState flip this flag, so it reflects whichever changed
        // last.
        recyclerView.getItemAnimator().setSupportsChangeAnimations(enable);
    }

    /**
     * The holder methods write headState themselves, so states 2 to 5 each schedule the header to
     * hide after a delay.
     */
    private void bindHeadViewHolder(HeadHolder holder) {
        switch (headState) {
            case 0: {
                holder.hideHead();
                break;
            }
            case 1: {
                holder.showLoadingHead();
                break;
            }
            case 2: {
                holder.showPullHint();
                break;
            }
            case 3: {
                holder.showRefreshHint();
                break;
            }
            case 4: {
                holder.showRefreshEnd();
                break;
            }
            case 5: {
                holder.showCountLoaded();
                break;
            }
        }
    }

    /**
     * Restarts the 800 ms countdown; message 0 then calls setHeadState(0), removing the header
     * row.
     */
    public void scheduleHideHead() {
        if (uiHandler.hasMessages(0)) uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, FORCE_LOADED_INCOMPLETE_HEAD_DELAY);
    }

    public void scheduleHeadLoadComplete() {
        if (uiHandler.hasMessages(1)) uiHandler.removeMessages(1);
        // Waits for the item animator's change duration before switching the header to the loaded
        // count.
        long delay = recyclerView.getItemAnimator().getChangeDuration();
        uiHandler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Footer codes use a different numbering from header codes; for example footer 3 calls the
     * method named hideHead, which shows footerLoadStrings[2].
     */
    private void bindFooterViewHolder(FooterHolder holder) {
        switch (footerState) {
            case 0: {
                holder.showPullHint();
                break;
            }
            case 1: {
                holder.showRefreshHint();
                break;
            }
            case 2: {
                holder.showRefreshEnd();
                break;
            }
            case 3: {
                holder.hideHead();
                break;
            }
            case 4: {
                holder.showLoadingHead();
                break;
            }
        }
    }

    /**
     * context must be a ContextWrapper whose base context is a CardInflateContext, because both
     * casts are unchecked; the host context from it is passed to the dialog.
     */
    public void showDislikeDialog(final Context context, View anchor, final int position) {
        Context appContext = ((CardInflateContext) ((ContextWrapper) context)
                .getBaseContext()).getHostContext();
        DislikeHelper.showDialog(context, appContext, adapterConfig, anchor,
                new DislikeHelper.DislikeListener() {
                    @Override
                    public void onDislike() {
                        // position is the adapter position captured at click time, so removing the
                        // header or other rows before the dislike can point at a different item or
                        // fall out of range.
                        int index = hasHeader() ? position - 1 : position;
                        if (index < 0 || index >= items.size()) return;
                        NewsFlowBean item = getItem(position);
                        if (item == null) return;
                        String newsId = item.newsId;
                        if (canNotify()) {
                            // The item is removed only when the RecyclerView can be notified,
                            // which keeps items and the displayed rows in step.
                            items.remove(index);
                            notifyItemRemoved(position);
                            NativeBridgeConnection.onAdClose(newsId);
                        }
                    }
                });
    }

    /**
     * Head items are never reported. Ads are reported on every bind; other items only once,
     * tracked by the exposed flag.
     */
    public void exposeItem(NewsFlowBean item) {
        if (item == null) return;
        // 广告每次都上报曝光，其他条目只上报一次
        if (!item.isHead) {
            if (!item.isAd && item.exposed) return;
            item.setExposed(true);
            NativeBridgeConnection.exposeNewsItem(item.newsId);
        }
    }

    private boolean hasFooter() {
        // Always true, so whether the footer row exists depends only on getItemCount's check for a
        // non-empty list.
        return true;
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        final LinearLayout loadingContainer;
        final RemoteLoadingView loadingView;
        final TextView footerText;
        /**
         * This holder-level copy shadows the adapter's footerState; the show methods write it and
         * the click handler reads it.
         */
        int footerState;

        public FooterHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only code 3, the footerLoadStrings[2] state, responds to a click, by opening
                    // system settings as a new task.
                    switch (footerState) {
                        case 3:
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (jumpAnimResIds[0] != 0 && jumpAnimResIds[1] != 0) {
                                WindowManagerUtil.overridePendingAppTransition(context.getPackageName(),
                                        jumpAnimResIds[0], jumpAnimResIds[1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // bottomViewIds order: container, loading indicator, text.
            loadingContainer = (LinearLayout) itemView.findViewById(bottomViewIds[0]);
            loadingView = (RemoteLoadingView) itemView.findViewById(bottomViewIds[1]);
            footerText = (TextView) itemView.findViewById(bottomViewIds[2]);
        }

        /**
         * The pull-hint state hides the whole container and has no text of its own.
         */
        private void showPullHint() {
            loadingContainer.setVisibility(View.GONE);
            footerState = 0;
        }

        private void showRefreshHint() {
            loadingView.setVisibility(View.VISIBLE);
            footerText.setText(footerLoadStrings[0]);
            loadingContainer.setVisibility(View.VISIBLE);
            footerState = 1;
        }

        private void showRefreshEnd() {
            loadingView.setVisibility(View.GONE);
            footerText.setText(footerLoadStrings[1]);
            loadingContainer.setVisibility(View.VISIBLE);
            footerState = 2;
        }

        private void hideHead() {
            loadingView.setVisibility(View.GONE);
            footerText.setText(footerLoadStrings[2]);
            loadingContainer.setVisibility(View.VISIBLE);
            footerState = 3;
        }

        private void showLoadingHead() {
            loadingView.setVisibility(View.GONE);
            footerText.setText(footerLoadStrings[3]);
            loadingContainer.setVisibility(View.VISIBLE);
            footerState = 4;
        }

        @Override
        public String toString() {
            return "Footer:" + super.toString();
        }
    }

    /**
     * Header row whose show methods both draw a state and write the adapter's headState.
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        final View headView;
        final LinearLayout headContainer;
        final TextView headTitle;
        final TextView headText;

        public HeadHolder(View itemView) {
            super(itemView);
            headView = itemView;
            // The header row is transparent and ignores clicks.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setClickable(false);

            headContainer = (LinearLayout) itemView.findViewById(headViewIds[0]);
            headTitle = (TextView) itemView.findViewById(headViewIds[1]);
            headText = (TextView) itemView.findViewById(headViewIds[2]);
        }

        private void hideHead() {
            headView.setVisibility(View.GONE);
            // This writes headState directly without any notify call; the row stays in the list
            // with its view gone.
            headState = 0;
        }

        private void showLoadingHead() {
            headTitle.setVisibility(View.VISIBLE);
            headText.setVisibility(View.GONE);
            headState = 1;
        }

        private void showCountLoaded() {
            headTitle.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            // headLoadStrings[0] must be a format string taking one integer, the last prepended
            // batch size.
            headText.setText(String.format(headLoadStrings[0], newItemCount));
            headState = 5;
            scheduleHideHead();
        }

        public void showPullHint() {
            headTitle.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            headText.setText(headLoadStrings[1]);
            headState = 2;
            scheduleHideHead();
        }

        public void showRefreshHint() {
            headTitle.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            headText.setText(headLoadStrings[2]);
            headState = 3;
            scheduleHideHead();
        }

        public void showRefreshEnd() {
            headTitle.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            headText.setText(headLoadStrings[3]);
            headState = 4;
            scheduleHideHead();
        }

        @Override
        public String toString() {
            return "HeadHolder:" + super.toString();
        }
    }

    /**
     * Hosts a View supplied by the item inside a container found by android.R.id.content.
     */
    private class MiniGameAdViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout container;

        public MiniGameAdViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView
                    .findViewById(android.R.id.content);
        }

        /**
         * Bind mini game to container
         */
        public void bindMiniGame(NewsFlowBean bean) {
            if (bean == null || bean.miniCard == null)
                return;
            // An Android View can have only one parent, so the card is detached from the holder it
            // was in before being added here.
            if (bean.miniCard.getParent() != null)
                ((ViewGroup) bean.miniCard.getParent())
                        .removeView(bean.miniCard);
            // Clears any card left from the item this holder showed before.
            container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(bean.miniCard, params);
        }

        @Override
        public String toString() {
            return "MiniGameAdViewHolder:" + super.toString();
        }
    }

    /**
     * Holder for the six article layouts; each must provide views at the eleven articleViewIds,
     * though missing ones come back null and are skipped by the bind helpers.
     */
    public class NewsFlowViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView sourceView;
        final RemoteLabelTextView labelView;
        final TextView timeView;
        final TextView commentView;
        final TextView tagView;
        final List<RemoteUriImageView> thumbnailViews;
        final LinearLayout tagContainer;
        final RelativeLayout contentContainer;

        public NewsFlowViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(articleViewIds[0]);
            labelView = (RemoteLabelTextView) itemView.findViewById(articleViewIds[1]);
            sourceView = (TextView) itemView.findViewById(articleViewIds[2]);
            timeView = (TextView) itemView.findViewById(articleViewIds[3]);
            commentView = (TextView) itemView.findViewById(articleViewIds[4]);
            tagView = (TextView) itemView.findViewById(articleViewIds[5]);

            // Always three slots; Arrays.asList gives a fixed-size list, and null entries stand
            // for slots the layout lacks.
            thumbnailViews = Arrays.asList(
                    (RemoteUriImageView) itemView.findViewById(articleViewIds[6]),
                    (RemoteUriImageView) itemView.findViewById(articleViewIds[7]),
                    (RemoteUriImageView) itemView.findViewById(articleViewIds[8])
            );
            tagContainer = (LinearLayout) itemView.findViewById(articleViewIds[9]);
            contentContainer = (RelativeLayout) itemView.findViewById(articleViewIds[10]);

            initImageViews(thumbnailViews);
        }

        @Override
        public String toString() {
            return "NewsFlowViewHolder:" + super.toString() ;
        }
    }

    /**
     * One listener serves both the download button and the close button.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView labelView;
        final TextView appNameView;
        final RemoteCirProgressButton downloadButton;
        final ImageView closeButton;
        final List<RemoteUriImageView> imageViews;
        final RemoteProgressTextButtonView downloadProgressView;

        public AdViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(adViewIds[0]);
            labelView = (TextView) itemView.findViewById(adViewIds[1]);
            appNameView = (TextView) itemView.findViewById(adViewIds[2]);
            downloadButton = (RemoteCirProgressButton) itemView.findViewById(adViewIds[3]);
            // Unlike the optional views, the download and close buttons are used without null
            // checks, so every ad layout must contain them.
            downloadButton.setOnClickListener(this);
            downloadButton.setIndeterminateProgressMode(false);
            downloadButton.setShowCenterIcon(true);
            downloadButton.setProgressStrokeWidth(6);
            closeButton = (ImageView) itemView.findViewById(adViewIds[4]);
            closeButton.setOnClickListener(this);
            imageViews = Arrays.asList(
                    (RemoteUriImageView) itemView.findViewById(adViewIds[5]),
                    (RemoteUriImageView) itemView.findViewById(adViewIds[6]),
                    (RemoteUriImageView) itemView.findViewById(adViewIds[7])
            );
            downloadProgressView = (RemoteProgressTextButtonView) itemView.findViewById(adViewIds[8]);
            initImageViews(imageViews);
        }

        @Override
        public void onClick(View v) {
            // The adapter position includes the header offset, which getItem and the dislike
            // handler remove. RecyclerView.NO_POSITION is -1, which fails both of their range
            // checks, so items stays unchanged.
            final int position = getAdapterPosition();
            if (v == downloadButton) {
                onAdDownloadClick(this, position);
            } else if (v == closeButton) {
                showDislikeDialog(context, v, position);
            }
        }

        @Override
        public String toString() {
            return "AdViewHolder:" + super.toString();
        }
    }
}

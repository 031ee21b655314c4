/*
 * Shows news articles and ads in a RecyclerView, with an optional footer row that shows paging
 * status. setArticles loads each batch into items, either replacing or appending. For a list that
 * is not a "more" list, it keeps the whole batch in originalArticles and shows only the first
 * card-content-count entries. getItemViewType maps each article to a layout id, onCreateViewHolder
 * inflates it and applies the NewsFlowView size and typography overrides, and onBindViewHolder
 * fills text, images, the close button and exposure reporting. The footer reads loadState only
 * when it is rebound, and an ad's release callback removes that ad and rebuilds the visible items.
 */
package com.meizu.flyme.media.news.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.advertise.api.AdView;
import com.meizu.common.widget.LoadingView;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.UiHelper;
import com.meizu.flyme.media.news.util.CollectionUtils;
import com.meizu.flyme.media.news.util.FormatUtils;
import com.meizu.flyme.media.news.util.ImageLoader;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.media.news.util.TimeUtils;
import com.meizu.flyme.media.news.util.UrlUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Items come first, then the footer at the last position when footerEnabled is set; row layout is
 * decided per position by getItemViewType.
 */
public class NewsFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, colour lookups, image loading and starting the settings screen from the
     * footer.
     */
    private Context context;
    /**
     * Inner (not static) so the click handler can reach the adapter's listener and context. Its
     * state uses the same codes as loadState: 0 hidden, 1 loading, 2 retry, 3 Wi-Fi tip, 4 no
     * more.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        final View loadingLayout;
        final TextView tipText;
        final LoadingView loadingView;
        ImageView iconView;
        /**
         * Set by each show/hide method so the click handler knows which action, if any, a tap
         * should trigger.
         */
        int state = 0;

        public FooterHolder(View root) {
            super(root);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the retry state (2) and the Wi-Fi tip state (3) react to taps; loading,
                    // hidden and no-more taps do nothing.
                    if (state == 2) {
                        // click to retry
                        if (listener != null) {
                            listener.onRetry();
                        }
                    } else if (state == 3) {
                        // start settings
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Android refuses to start an activity from a non-Activity context unless
                        // FLAG_ACTIVITY_NEW_TASK is set, so the flag is added in that case.
                        if (!(getContext() instanceof Activity)) {
                            NewsLog.logWarn("NewsFullAdapter", "start activity: context is not activity!");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getContext().startActivity(intent);
                    }
                }
            });
            loadingLayout = root.findViewById(R.id.news_lite_loading_layout);
            tipText = (TextView) root.findViewById(R.id.news_lite_loading_text);
            loadingView = (LoadingView) root.findViewById(R.id.news_lite_loading_view);
            iconView = (ImageView) root.findViewById(R.id.news_lite_icon);
            // A value of -1 means no colour was configured on NewsFlowView, so the theme blue
            // resource is used instead.
            int loadingColor = NewsFlowView.getLoadingColor();
            loadingView.setBarColor(loadingColor == -1 ? getContext().getResources().getColor(R.color.mz_theme_color_blue) : loadingColor);
            loadingView.setBarBackgroundColor(getContext().getResources().getColor(R.color.mc_loading_view_background_light));
        }

        /**
         * Hides the whole footer content and resets state to 0, so taps are ignored.
         */
        private void hideLoading() {
            loadingLayout.setVisibility(View.GONE);
            state = 0;
        }

        /**
         * Swaps the spinner for the refresh icon and retry text; state 2 makes a tap call
         * listener.onRetry.
         */
        private void showRetry() {
            loadingView.setVisibility(View.GONE);
            tipText.setText(R.string.news_error_click_retry);
            loadingLayout.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_refresh);
            iconView.setVisibility(View.VISIBLE);
            state = 2;
        }

        /**
         * Shows the spinner with the loading text and hides the icon; state 1 ignores taps.
         */
        private void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            tipText.setText(R.string.news_loading_text);
            loadingLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            state = 1;
        }

        /**
         * Shows the Wi-Fi text with the forward icon; state 3 makes a tap open system settings.
         */
        private void showWifiTip() {
            loadingView.setVisibility(View.GONE);
            tipText.setText(R.string.news_tip_dialog_wifi_not_connected);
            loadingLayout.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_forword);
            iconView.setVisibility(View.VISIBLE);
            state = 3;
        }

        /**
         * Shows only the no-more text, without spinner or icon; state 4 ignores taps.
         */
        private void showNoMore() {
            loadingView.setVisibility(View.GONE);
            tipText.setText(R.string.news_error_no_more);
            loadingLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            state = 4;
        }
    }

    /**
     * One holder class serves every article layout and the ad layout. findViewById returns null
     * for ids a layout lacks, so any of these fields may be null and all later uses check for
     * that.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView authorView;
        final TextView labelView;
        final TextView titleView;
        final TextView timeView;
        final TextView playCountView;
        final TextView durationView;
        final List<ImageView> imageViews;
        final ImageView closeView;
        final LinearLayout adLayout;
        final View contentLayout;

        public ItemHolder(View root) {
            super(root);

            authorView = (TextView) root.findViewById(R.id.news_lite_list_item_text_author);
            labelView = (TextView) root.findViewById(R.id.news_lite_list_item_text_label);
            titleView = (TextView) root.findViewById(R.id.news_lite_list_item_text_title);
            timeView = (TextView) root.findViewById(R.id.news_lite_list_item_text_time);
            playCountView = (TextView) root.findViewById(R.id.news_lite_list_item_text_play_count);
            durationView = (TextView) root.findViewById(R.id.news_lite_list_item_text_video_duration);
            closeView = (ImageView) root.findViewById(R.id.news_lite_list_item_close);
            // A fixed list of three image slots; an entry is null when the inflated layout has no
            // view with that id. bindArticle never fills more slots than this list's size.
            imageViews = Arrays.asList(
                    (ImageView) root.findViewById(R.id.news_lite_list_item_image_0),
                    (ImageView) root.findViewById(R.id.news_lite_list_item_image_1),
                    (ImageView) root.findViewById(R.id.news_lite_list_item_image_2)
            );
            adLayout = (LinearLayout) root.findViewById(R.id.news_lite_ad_layout);
            contentLayout = root.findViewById(R.id.news_lite_list_item_layout);

            //title tag
            int titleSize = NewsFlowView.getTitleTextSize();
            // Style settings are read from NewsFlowView statics once per holder creation. For each
            // setting, -1 (or null for typefaces) means "keep the XML value".
            Typeface titleTypeface = NewsFlowView.getTitleFontTypeface();
            float titleLineSpacingExtra = NewsFlowView.getTitleLineSpacingExtra();
            float titleLineSpacingMultiplier = NewsFlowView.getTitleLineSpacingMultiplier();
            //subTitle tag
            int subTitleSize = NewsFlowView.getSubTitleTextSize();
            Typeface subTitleTypeface = NewsFlowView.getSubTitleFontTypeface();
            float subTitleLineSpacingExtra = NewsFlowView.getSubTitleLineSpacingExtra();
            float subTitleLineSpacingMultiplier = NewsFlowView.getSubTitleLineSpacingMultiplier();


            // Sizes are taken as raw pixels, hence COMPLEX_UNIT_PX rather than the default sp.
            if (titleSize != -1 && titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            if (titleTypeface != null && titleView != null) {
                titleView.setTypeface(titleTypeface);
            }
            // setLineSpacing needs both values, so the override applies only when the extra
            // spacing and the multiplier are both configured.
            if (titleLineSpacingExtra != -1.0f && titleLineSpacingMultiplier != -1.0F && titleView != null) {
                titleView.setLineSpacing(titleLineSpacingExtra, titleLineSpacingMultiplier);
            }
            // Subtitle styling covers author, time and play count only; the label and duration
            // views keep their XML styling.
            if (subTitleSize != -1) {
                if (authorView != null) {
                    authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
                }
                if (timeView != null) {
                    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);

                }
                if (playCountView != null) {
                    playCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
                }
            }

            if (subTitleTypeface != null) {
                if (authorView != null) {
                    authorView.setTypeface(subTitleTypeface);
                }
                if (timeView != null) {
                    timeView.setTypeface(subTitleTypeface);
                }
                if (playCountView != null) {
                    playCountView.setTypeface(subTitleTypeface);
                }
            }
            if (subTitleLineSpacingExtra != -1.0f && subTitleLineSpacingMultiplier != -1.0f) {
                if (authorView != null) {
                    authorView.setLineSpacing(subTitleLineSpacingExtra, subTitleLineSpacingMultiplier);
                }
                if (timeView != null) {
                    timeView.setLineSpacing(subTitleLineSpacingExtra, subTitleLineSpacingMultiplier);
                }
                if (playCountView != null) {
                    playCountView.setLineSpacing(subTitleLineSpacingExtra, subTitleLineSpacingMultiplier);
                }
            }
        }
    }

    /**
     * Called when the user taps the footer while it shows the retry state.
     */
    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Supplies the channel id, whether this is a "more" list, and the time source used for
     * timestamps.
     */
    private FeedRequest dataSource;
    /**
     * Rows currently shown, not counting the footer; position i of the adapter is items.get(i).
     */
    private List<NewsFullArticleBean> items;
    /**
     * The full last batch for a non-"more" list, before truncation; the ad release callback
     * refills items from it.
     */
    private List<NewsFullArticleBean> originalArticles = new ArrayList<>();
    private final Object lock = new Object();
    private OnRetryListener listener;
    /**
     * showAuthor and showTime are fetched from NewsFullManager on the first article bind and then
     * reused for the life of the adapter.
     */
    private boolean firstBind = true;
    private boolean footerEnabled = false;
    /**
     * A value of 1 means show; any other value leaves the author or time view as it was inflated
     * or last bound.
     */
    private int showAuthor, showTime;
    /**
     * Footer state code, 0 to 4, as listed on FooterHolder; unknown values leave the footer
     * unchanged on bind.
     */
    private int loadState = 0;
    /**
     * true makes setArticles replace items; false makes it append to them.
     */
    private boolean replaceOnUpdate = false;
    private int imageWidth;
    private int imageHeight;
    /**
     * Passed to the feedback layout when the close button is tapped.
     */
    private View feedbackParentView;

    public NewsFullAdapter(@NonNull Context context, @NonNull FeedRequest dataSource) {
        this.context = context;
        items = new ArrayList<>();
        this.dataSource = dataSource;
    }

    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * An empty batch is ignored entirely, with no change and no notify. For a non-"more" list, the
     * full batch is stored in originalArticles and only the first card-content-count entries go to
     * items. For example, 10 articles with a count of 6 keep all 10 in originalArticles and show
     * 6.
     */
    public void setArticles(List<NewsFullArticleBean> articles) {
        synchronized (lock) {
            if (articles.isEmpty()) {
                return;
            }
            // "More" lists skip truncation and leave originalArticles as it was.
            if (!dataSource.isMoreList()) {
                //保存原始数据
                originalArticles.clear();
                originalArticles.addAll(articles);

                int cardContentCount = NewsFullManager.getInstance().getCardContentCount(dataSource.getArticleChannelId());
                if (articles.size() > cardContentCount) {
                    articles = CollectionUtils.safeSubList(articles, 0, cardContentCount);
                }
            }
            if (replaceOnUpdate) {
                replaceItems(articles);
            } else {
                appendItems(articles);
            }
        }
        // Notifies after leaving the lock so the RecyclerView's rebinds do not run while it is
        // held.
        notifyDataSetChanged();
    }

    /**
     * Clears first so the previous batch is dropped.
     */
    private void replaceItems(List<NewsFullArticleBean> articles) {
        items.clear();
        items.addAll(articles);
    }

    private void appendItems(List<NewsFullArticleBean> articles) {
        items.addAll(articles);
    }

    /**
     * Returns the live list, not a copy; the feedback and ad-release callbacks remove entries from
     * it directly.
     */
    public List<NewsFullArticleBean> getItems() {
        return items;
    }

    /**
     * Footer and ad layouts are fixed and checked first. Next, a custom layout registered in
     * NewsFlowView for this view type wins over the built-in one. Otherwise a built-in layout is
     * inflated, with text-only for unknown types, and the optional item-size, padding and
     * image-size overrides are applied.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ViewType.TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.news_lite_footer_loading_more, parent, false);
            return new FooterHolder(view);
        } else if (viewType == ViewType.TYPE_AD) {
            View view = inflater.inflate(R.layout.news_lite_list_item_ad, parent, false);
            return new ItemHolder(view);
        }

        //自定义itemType
        HashMap<Integer, Integer> map = NewsFlowView.getListItemLayoutMap();
        // Holders built from custom layouts return here, so the height, padding and image-size
        // overrides below never touch them.
        if (map.containsKey(viewType)) {
            View view = inflater.inflate(map.get(viewType), parent, false);
            return new ItemHolder(view);
        }

        View view;
        switch (viewType) {
            case ViewType.TYPE_TEXT_ONLY:
                view = inflater.inflate(R.layout.news_lite_list_item_text_only, parent, false);
                break;
            case ViewType.TYPE_TEXT_LEFT_IMAGE_RIGHT:
                view = inflater.inflate(R.layout.news_lite_list_item_text_left_image_right, parent, false);
                break;
            case ViewType.TYPE_TEXT_TOP_IMAGE_3:
                view = inflater.inflate(R.layout.news_lite_list_item_text_top_image_3, parent, false);
                break;
            case ViewType.TYPE_TEXT_LEFT_VIDEO_RIGHT:
                view = inflater.inflate(R.layout.news_lite_list_item_text_left_video_right, parent, false);
                break;
            case ViewType.TYPE_TEXT_TOP_VIDEO_BOTTOM:
                view = inflater.inflate(R.layout.news_lite_list_item_text_top_video_bottom, parent, false);
                break;
            case ViewType.TYPE_IMAGE_LEFT_TEXT_RIGHT:
                view = inflater.inflate(R.layout.news_lite_list_item_image_left_text_right, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.news_lite_list_item_text_only, parent, false);
        }
        ItemHolder holder = new ItemHolder(view);
        HashMap<Integer, Integer> sizeMap = NewsFlowView.getListItemHeightMap();
        HashMap<Integer, Pair<Integer, Integer>> imageSizeMap = NewsFlowView.getImageWidthAndHeightMap();

        int listItemStartEndMargin = NewsFlowView.getListItemStartEndMargin();
        // Gives the content layout new RelativeLayout params: the configured list item width and
        // the height mapped for this view type.
        if (sizeMap.size() > 0 && holder.contentLayout != null && sizeMap.containsKey(viewType)) {
            int itemWidth = NewsFlowView.getListItemWidth();
            int itemHeight = sizeMap.get(viewType);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            holder.contentLayout.setLayoutParams(layoutParams);
        }
        // Only start and end padding are overridden; top and bottom padding keep their current
        // values.
        if(listItemStartEndMargin != -1 && holder.contentLayout != null){
            holder.contentLayout.setPadding(listItemStartEndMargin,holder.contentLayout.getPaddingTop(),listItemStartEndMargin,holder.contentLayout.getPaddingBottom());
        }
        // The pair gives width first and height second, and is applied to every image slot present
        // in the layout.
        if (imageSizeMap.size() > 0 && imageSizeMap.containsKey(viewType)) {
            Pair<Integer, Integer> pair = imageSizeMap.get(viewType);
            for (ImageView imageView : holder.imageViews) {
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams1 = imageView.getLayoutParams();
                    layoutParams1.width = pair.first;
                    layoutParams1.height = pair.second;
                    imageView.setLayoutParams(layoutParams1);
                }
            }
        }
        return holder;
    }

    /**
     * Footer rows are drawn from loadState; every other holder is treated as an ItemHolder, which
     * holds because onCreateViewHolder creates only these two kinds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            switch (loadState) {
                case 0:
                    ((FooterHolder) holder).hideLoading();
                    break;
                case 1:
                    ((FooterHolder) holder).showLoading();
                    break;
                case 2:
                    ((FooterHolder) holder).showRetry();
                    break;
                case 3:
                    ((FooterHolder) holder).showWifiTip();
                    break;
                case 4:
                    ((FooterHolder) holder).showNoMore();
                    break;
                default:
                    break;

            }
        } else {
            // Covers article and ad rows alike; bindArticle sends ad rows to bindAd.
            bindArticle((ItemHolder) holder, position);
        }
    }

    /**
     * Binds title, label, time or video info, author, read-state colours, images and the close
     * button in that order, then reports exposure. Text and images go through bindText and
     * bindImage, which also decide visibility.
     */
    private void bindArticle(final ItemHolder holder, final int position) {
        final NewsFullArticleBean article = getItems().get(position);
        // A null entry returns early and leaves the holder showing whatever it was last bound
        // with.
        if (article == null) {
            return;
        }
        // Type 3 is an ad: the ad view fills adLayout, and no article text or images are bound.
        if (article.getType() == 3) {
            bindAd(getContext(), article, holder.adLayout);
            return;
        }

        if (firstBind) {
            this.showAuthor = NewsFullManager.getInstance().getShowAuthor(dataSource.getArticleChannelId());
            this.showTime = NewsFullManager.getInstance().getShowTime(dataSource.getArticleChannelId());
            this.firstBind = false;
        }

        bindText(holder.titleView, article.getTitle());
        // Type 0 articles never show a label. For other types, only the part before the first
        // comma is shown, e.g. "Hot,Tech" shows "Hot". A null or empty label hides the view.
        if (article.getType() == 0) {
            bindText(holder.labelView, "");
        } else {
            String strLabel = (String) UrlUtils.nullToEmpty((CharSequence) article.getLabel());
            int index = strLabel.indexOf(',');
            String labelName = (index >= 0) ? strLabel.substring(0, index) : strLabel;
            bindText(holder.labelView, labelName);
            // The background is set only when bindText left the label visible, i.e. when the label
            // had text.
            if (holder.labelView != null && holder.labelView.getVisibility() == View.VISIBLE) {
                holder.labelView.setBackgroundColor(getContext().getResources().getColor(R.color.news_lite_color_label_background));
            }
        }

        // Sub type 11 is treated as video. It shows the play count only when positive, shows the
        // formatted duration, and always hides the time. Other articles show the time only when
        // showTime is 1, using the publish time when the source's time source is positive and the
        // creation time otherwise.
        if (article.getSubType() == 11) {
            if (article.getVideoPlayCount() > 0) {
                String playCount = FormatUtils.formatCount(article.getVideoPlayCount());
                bindText(holder.playCountView, String.format(getContext().getResources().getString(R.string
                        .news_play_count), playCount));
            } else {
                hideView(holder.playCountView);
            }
            bindText(holder.durationView, FormatUtils.formatDuration(article.getVideoDuration()));
            hideView(holder.timeView);
        } else if (showTime == 1) {
            long timeMillis;
            if (dataSource.getTimeSource() > 0) {
                timeMillis = article.getPublishTimeMillis();
            } else {
                timeMillis = article.getCreateTimeMillis();
            }
            bindText(holder.timeView, TimeUtils.formatTimestamp(timeMillis, getContext
                    (), NewsFlowView.getTimeDisplayType(), NewsFlowView.isVisible(dataSource.getArticleChannelId())));
        }
        if (showAuthor == 1) {
            bindText(holder.authorView, article.getAuthor());
        }

        // Read articles use the secondary colour on every text view. Unread ones use the
        // NewsFlowView title and subtitle colours, where -1 falls back to the colour resources.
        int textColorSecondary = getContext().getResources().getColor(R.color.news_lite_color_text_secondary);
        int titleColor = NewsFlowView.getTitleTextColor();
        if(titleColor == -1){
            titleColor = getContext().getResources().getColor(R.color.news_lite_color_text_title);
        }
        int subTitleColor = NewsFlowView.getSubTitleTextColor();
        if(subTitleColor == -1){
            subTitleColor = getContext().getResources().getColor(R.color.news_lite_color_text_secondary);
        }
        // Only visible views are recoloured, so views hidden by the steps above are skipped.
        if (holder.titleView != null && holder.titleView.getVisibility() == View.VISIBLE) {
            holder.titleView.setTextColor(article.isRead() ? textColorSecondary : titleColor);
        }
        if (holder.authorView != null && holder.authorView.getVisibility() == View.VISIBLE) {
            holder.authorView.setTextColor(article.isRead() ? textColorSecondary : subTitleColor);
        }
        if (holder.timeView != null && holder.timeView.getVisibility() == View.VISIBLE) {
            holder.timeView.setTextColor(article.isRead() ? textColorSecondary : subTitleColor);
        }
        if (holder.playCountView != null && holder.playCountView.getVisibility() == View.VISIBLE) {
            holder.playCountView.setTextColor(article.isRead() ? textColorSecondary : subTitleColor);
        }
        List<String> images = article.getImages();
        // Binds no more images than there are slots. For example, 5 URLs in a three-slot layout
        // bind 3, and 1 URL binds only the first slot, leaving the other slots as they were.
        int imageCount = Math.min(holder.imageViews.size(), images.size());

        if (article.getSubType() == 11) {
            imageWidth = context.getResources().getDimensionPixelSize(R.dimen.news_lite_list_item_video_width);
            imageHeight = context.getResources().getDimensionPixelSize(R.dimen.news_lite_list_item_video_height);
        } else {
            imageWidth = context.getResources().getDimensionPixelSize(R.dimen.news_lite_list_item_image_width);
            imageHeight = context.getResources().getDimensionPixelSize(R.dimen.news_lite_list_item_image_height);
        }

        for (int i = 0; i < imageCount; i++) {
            bindImage(holder.imageViews.get(i), images.get(i));
        }

        // The close button is hidden when the flow view is not enabled for this channel and list
        // kind. Otherwise its touch area is enlarged and a tap opens the feedback layout for this
        // article.
        if (!NewsFullManager.getInstance().isFlowViewEnabled(dataSource.getArticleChannelId(), dataSource.isMoreList())) {
            hideView(holder.closeView);
        } else if (holder.closeView != null) {
            int expandSize = getContext().getResources().getDimensionPixelSize(R.dimen.news_lite_feedback_close_expand_bounds);
            UiHelper.expandTouchArea(holder.closeView, expandSize, expandSize, expandSize, expandSize, 3);
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsFullManager.getInstance().showFeedBackLayout(getContext(), feedbackParentView, holder.closeView, dataSource.getArticleChannelId(), article, position,
                            new NewsNgFeedBackLayout.FeedbackListener() {
                                @Override
                                public void onFeedbackSubmitted(int selectedPosition) {
                                    // Removal is by object, so it still finds the article if its
                                    // index has shifted. notifyItemRangeChanged then rebinds every
                                    // later row so their click handlers pick up their new
                                    // positions.
                                    if (getItems().remove(article)) {
                                        notifyItemRemoved(selectedPosition);
                                        notifyItemRangeChanged(selectedPosition, getItemCount() - selectedPosition);
                                    }
                                }
                            });
                }
            });
        }
        // Exposure is reported only while the article is not marked exposed, with a 1-based
        // position (position + 1).
        if (!article.isExposed()) {
            NewsFullManager.getInstance().onArticleExpose(dataSource.getArticleChannelId(), article, position + 1);
        }
    }

    /**
     * A null view is skipped. Null or empty text hides the view; otherwise the text is set and the
     * view is made visible.
     */
    private void bindText(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same visibility rule as bindText; a non-empty URL is handed to ImageLoader for this view.
     */
    private void bindImage(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(url, view, getContext());
        }
    }

    /**
     * Null-safe hide used for views that some layouts do not contain.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The footer adds one row after the items, e.g. 8 items give a count of 9 with the footer at
     * position 8.
     */
    @Override
    public int getItemCount() {
        return footerEnabled ? getItems().size() + 1 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on, the last position is always the footer, whatever items holds.
        if (footerEnabled && position + 1 == getItemCount()) {
            return ViewType.TYPE_FOOTER;
        }
        // Positions outside items fall back to text-only instead of throwing.
        if (position >= getItems().size()) {
            return ViewType.TYPE_TEXT_ONLY;
        }
        NewsFullArticleBean article = getItems().get(position);
        if (article == null) {
            return ViewType.TYPE_TEXT_ONLY;
        }
        // Types 0 and 2 pick a layout from manualShowType: 0 is left image (left video when sub
        // type is 11), 4 is three images on top, 7 is video on the bottom, 8 is image on the left,
        // and anything else is text only. Type 1 picks by image count: none gives text only, 1 or
        // 2 give left image, 3 or more give three images. Type 3 is an ad, and any other type is
        // text only.
        switch (article.getType()) {
            case 0:
            case 2:
                switch (article.getManualShowType()) {
                    case 0:
                        return (article.getSubType() == 11) ?
                                ViewType.TYPE_TEXT_LEFT_VIDEO_RIGHT : ViewType.TYPE_TEXT_LEFT_IMAGE_RIGHT;
                    case 4:
                        return ViewType.TYPE_TEXT_TOP_IMAGE_3;
                    case 7:
                        return ViewType.TYPE_TEXT_TOP_VIDEO_BOTTOM;
                    case 8:
                        return ViewType.TYPE_IMAGE_LEFT_TEXT_RIGHT;
                    default:
                        return ViewType.TYPE_TEXT_ONLY;
                }

            case 1:
                List<String> images = article.getImages();
                if (images.isEmpty()) {
                    return ViewType.TYPE_TEXT_ONLY;
                } else {
                    return (images.size() < 3) ? ViewType.TYPE_TEXT_LEFT_IMAGE_RIGHT : ViewType.TYPE_TEXT_TOP_IMAGE_3;
                }

            case 3:
                return ViewType.TYPE_AD;
        }
        return ViewType.TYPE_TEXT_ONLY;
    }

    /**
     * Returns null for positions past the end of items, including the footer position.
     */
    public NewsFullArticleBean getItem(int position) {
        List<NewsFullArticleBean> items = getItems();
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Only sets the flag; the caller must notify the adapter for the footer row to appear or
     * disappear.
     */
    public void setFooterEnabled(boolean enabled) {
        this.footerEnabled = enabled;
    }

    /**
     * Only stores the code; the footer shows it the next time it is bound.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void setReplaceOnUpdate(boolean replaceOnUpdate) {
        this.replaceOnUpdate = replaceOnUpdate;
    }

    /**
     * True only when the footer is in the Wi-Fi tip state (3) and the device currently has no
     * network.
     */
    public boolean shouldShowNoNetwork() {
        return loadState == 3 && !NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Without AdData the container is left untouched. Otherwise an AdView is created and bound,
     * detached from any earlier parent, given a listener that reports exposure and clicks, and
     * placed as the container's only child, filling it and centred vertically.
     */
    private void bindAd(Context context, final NewsFullArticleBean article, final LinearLayout container) {
        final com.meizu.advertise.api.AdData adData = article.getAdData();
        if (adData == null) {
            return;
        }

        AdView adView = AdView.create(context).bindData(adData);
        if (adView != null) {
            // A view can have only one parent, so any existing parent must give it up before
            // addView below.
            if (adView.getParent() != null) {
                ((ViewGroup) (adView.getParent())).removeView(adView);
            }
            adView.setAdListener(new com.meizu.advertise.api.AdInteraction() {
                @Override
                public void onNoAd(long l) {
                    //no need
                }

                @Override
                public void onLoadFinished() {
                   //no need
                }

                @Override
                public void onExposed() {
                    // Exposure and click events are forwarded with the channel id, the AdData and
                    // the article's cpId.
                    NewsFullManager.getInstance().onAdExpose(dataSource.getArticleChannelId(), adData, article.getCpId());
                }

                @Override
                public void onClick() {
                    NewsFullManager.getInstance().onAdClick(dataSource.getArticleChannelId(), adData, article.getCpId());
                }

                // For a non-"more" list whose showChange is not 3, the ad is dropped from
                // originalArticles and items is rebuilt from the first card-content-count entries.
                // For example, with 10 originals and a count of 6, removing an ad from the first 6
                // shows the first 6 of the remaining 9, so the next article moves up. Otherwise
                // the ad is removed from items only, and the list refreshes only if it was found
                // there.
                @Override
                public void release() {
                    int showChange = NewsFullManager.getInstance().getShowChange(dataSource.getArticleChannelId(), dataSource.isMoreList());
                    if (!dataSource.isMoreList() && originalArticles != null && showChange != 3) {
                        //list中剔除删除的广告文章
                        originalArticles.remove(article);
                        //重新取前N条数据
                        int cardContentCount = NewsFullManager.getInstance().getCardContentCount(dataSource.getArticleChannelId());
                        items.clear();
                        if (originalArticles.size() > cardContentCount) {
                            List<NewsFullArticleBean> articles = CollectionUtils.safeSubList(originalArticles, 0, cardContentCount);
                            items.addAll(articles);
                        } else {
                            items.addAll(originalArticles);
                        }

                        container.removeAllViews();
                        notifyDataSetChanged();
                    } else {
                        if (getItems().remove(article)) {
                            container.removeAllViews();
                            notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onError(String s) {
                    //no need
                }
            });
            container.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            container.addView(adView, lp);
        }
    }

    /**
     * Parent view used when the feedback layout is shown from a close button.
     */
    public void setFeedbackParentView(View feedbackParentView) {
        this.feedbackParentView = feedbackParentView;
    }

    /**
     * Integer view types returned by getItemViewType. Keys in NewsFlowView's custom layout map
     * share this range, so a custom entry for 1 replaces the built-in left-image layout; footer
     * (7) and ad (6) are checked first and cannot be overridden.
     */
    private static final class ViewType {
        static final int TYPE_TEXT_ONLY = 0;
        static final int TYPE_TEXT_LEFT_IMAGE_RIGHT = 1;
        static final int TYPE_TEXT_TOP_IMAGE_3 = 2;
        static final int TYPE_TEXT_LEFT_VIDEO_RIGHT = 3;
        static final int TYPE_TEXT_TOP_VIDEO_BOTTOM = 4;
        static final int TYPE_IMAGE_LEFT_TEXT_RIGHT = 5;
        static final int TYPE_AD = 6;
        static final int TYPE_FOOTER = 7;
    }
}

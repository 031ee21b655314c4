/*
 * A popup overlay for giving feedback on one feed item, with two pages in a ViewFlipper: page one
 * offers a dislike action and a report entry, and page two shows a wall of report reasons with a
 * commit button. show() must run first: it stores the item, position and source type, fits the
 * panel to the orientation, picks the video or article reason lists, binds every click to onClick,
 * then measures the panel, positions it against the anchors and fades and scales it in. Choices on
 * the wall arrive through onChoose and are kept as indexes. Dislike and commit both go through
 * reportFeedback, which records usage stats, sends the payload when the network is up and notifies
 * the FeedbackListener.
 */
package com.meizu.flyme.media.news.lite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.NightModeHelper;
import com.meizu.flyme.media.news.helper.UiHelper;
import com.meizu.flyme.media.news.util.IntentUtils;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.media.news.util.ValueUtils;
import com.meizu.flyme.media.news.util.WindowUtils;
import com.meizu.flyme.media.news.widget.NewsFeedbackReportWallView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements both listener interfaces so that this one instance receives every click in the panel
 * and every selection change from the reason wall.
 */
public class NewsNgFeedBackLayout extends FrameLayout implements View.OnClickListener, NewsFeedbackReportWallView.TipItemChooseListener {

    private static final String TAG = "NewsNgFeedBackLayout";

    private View anchorView;
    private NewsFullArticleBean article;
    /**
     * Opaque value taken from show() and handed back unchanged through
     * FeedbackListener.onFeedbackSubmitted.
     */
    private int position;

    /**
     * Shared by both page slide animations so that moving forward and moving back use the same
     * easing curve.
     */
    private Interpolator pageSlideInterpolator = UiHelper.createInterpolator(0.06f, 0.36f, 0.36f, 1f);
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private AnimatorSet backPageAnimator;
    private AnimatorSet reportPageAnimator;

    private int pageOneHeight;
    private int pageTwoHeight;
    /**
     * Written by computePopupY; true means the content is placed above topAnchorView rather than
     * below it.
     */
    private boolean popupBelowAnchor;
    private RelativeLayout rootLayout;
    private ViewFlipper viewFlipper;
    private ImageView superscriptView;
    private RelativeLayout popupContentLayout;
    private View pageOneView;
    private LinearLayout dislikeListLayout;
    private View dislikeLayout;
    private View reportLayout;

    private View pageTwoView;
    private View reportListView;
    private ImageView backButton;
    private NewsFeedbackReportWallView reportWallView;
    private TextView commitButton;

    /**
     * Replaced in setReportData by a fixed-size list from the string array resource. Position i
     * here is meant to pair with position i in reportItems, because reportSelectedReasons reads
     * both lists with the same index.
     */
    private List<String> reasonTexts = new ArrayList<>();
    private List<NewsFullArticleBean.TextDataBean> reportItems;
    /**
     * Indexes parsed from the id strings the wall reports in onChoose; cleared and refilled on
     * each callback rather than appended to.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private FeedbackListener feedbackListener;
    private boolean nightMode = false;
    /**
     * Orientation captured at inflation; onLayout compares it with the current orientation to
     * decide whether this popup should still be shown.
     */
    private int orientation;
    private int sourceType;

    /**
     * Static lists shared by every instance and handed out by reference in setReportData, so no
     * caller should modify them.
     */
    private static List<NewsFullArticleBean.TextDataBean> articleReportOptions = new ArrayList<>();
    private static List<NewsFullArticleBean.TextDataBean> videoReportOptions = new ArrayList<>();

    static {
        // The two lists hold the same kind of strings in different orders, five for articles and
        // six for videos; each string becomes one report option in the matching static list.
        List<String> articles = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5"));
        List<String> videos = new ArrayList<>(Arrays.asList("3", "1", "2", "6", "4", "5"));

        for (String string : articles) {
            NewsFullArticleBean.ResponseInfo dataBean = new NewsFullArticleBean.ResponseInfo();
            dataBean.setCode(0);
            dataBean.setType(0);
            dataBean.setMsg(string);
            NewsFullArticleBean.TextDataBean report = new NewsFullArticleBean.TextDataBean();
            // Each option's data field is the JSON of a ResponseInfo with code 0, type 0 and the
            // string as msg, and its text is the same string; reportSelectedReasons later
            // serializes these beans as they are.
            report.setData(JSON.toJSONString(dataBean));
            report.setText(string);
            articleReportOptions.add(report);
        }

        for (String string : videos) {
            NewsFullArticleBean.ResponseInfo dataBean = new NewsFullArticleBean.ResponseInfo();
            dataBean.setCode(0);
            dataBean.setType(0);
            dataBean.setMsg(string);
            NewsFullArticleBean.TextDataBean report = new NewsFullArticleBean.TextDataBean();
            report.setData(JSON.toJSONString(dataBean));
            report.setText(string);
            videoReportOptions.add(report);
        }
    }

    public NewsNgFeedBackLayout(Context context) {
        this(context, null);
    }

    public NewsNgFeedBackLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsNgFeedBackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(UiHelper.getAppContext(context));

        // Inflated without attaching, so that both flipper pages can be built and wired first; the
        // finished tree is added at the end of this method.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.news_lite_feedback_delete_reason_select_layout, this, false);
        viewFlipper = rootLayout.findViewById(R.id.news_lite_view_flipper);
        // Night mode is read only once, here, and later decides the backgrounds, the arrow
        // drawables and the commit button alpha.
        nightMode = NightModeHelper.isNightModeEnabled(context);
        viewFlipper.setBackgroundResource(nightMode ? R.drawable.news_lite_feedback_bg_night : R.drawable.news_lite_feedback_bg);
        superscriptView = rootLayout.findViewById(R.id.news_lite_superscript);
        popupContentLayout = rootLayout.findViewById(R.id.news_lite_popwindow_content_layout);

        pageOneView = inflater.inflate(R.layout.news_lite_feedback_flipper_page_one, viewFlipper, false);
        dislikeListLayout = pageOneView.findViewById(R.id.news_lite_feedback_list);
        dislikeLayout = pageOneView.findViewById(R.id.news_lite_dislike_layout);
        reportLayout = pageOneView.findViewById(R.id.news_lite_report_layout);
        viewFlipper.addView(pageOneView);

        pageTwoView = inflater.inflate(R.layout.news_lite_feedback_flipper_page_two, viewFlipper, false);
        reportListView = pageTwoView.findViewById(R.id.news_lite_report_list);
        backButton = pageTwoView.findViewById(R.id.news_lite_ic_back);
        reportWallView = pageTwoView.findViewById(R.id.news_lite_label_layout);
        commitButton = pageTwoView.findViewById(R.id.news_lite_commit_btn);
        // Commit stays disabled until onChoose reports at least one chosen title.
        commitButton.setEnabled(false);

        // The wall stays hidden until the report entry is tapped, because onClick gives it its
        // data only at that point.
        reportWallView.setOnTipItemChooseListener(this);
        reportWallView.setVisibility(View.GONE);
        viewFlipper.addView(pageTwoView);
        addView(rootLayout);

        // Saved after the view tree exists so that onLayout can detect an orientation change
        // later.
        orientation = getResources().getConfiguration().orientation;

        if (nightMode) {
            NightModeHelper.setViewNightMode(superscriptView, 2);
            NightModeHelper.setGroupNightMode(viewFlipper, 2, false);
        }
    }


    /**
     * In landscape the content is pinned to the end edge at a fixed width from resources; in
     * portrait it is centred and fills the width. addRule only adds rules to the shared
     * LayoutParams and never clears earlier ones.
     */
    private void updatePopupLayoutParams() {
        if (popupContentLayout == null) {
            return;
        }
        if (isLandscape()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContentLayout.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            if (anchorView != null && WindowUtils.hasNavigationBar(getContext())) {
                //带导航栏的时候
                lp.rightMargin = anchorView.getPaddingRight();
            } else {
                // Used when there is no anchor or no navigation bar; if the context is not an
                // Activity, null is passed to WindowUtils.
                lp.rightMargin = WindowUtils.getNavigationBarHeight((Activity) (getContext() instanceof Activity ? getContext() : null));
            }
            lp.width = getResources().getDimensionPixelOffset(R.dimen.news_lite_feedback_popwindow_width);
            popupContentLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContentLayout.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            popupContentLayout.setLayoutParams(lp);
        }
    }

    /**
     * Routes every bound click by view id; both the dislike branch and the commit branch dismiss
     * the popup before they send any report.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_lite_dislike_popwindow_bg) {
            dismiss();
        } else if (id == R.id.news_lite_dislike_layout) {
            dismissWithToast();
            reportDislike();
        } else if (id == R.id.news_lite_report_layout) {
            // The wall gets its reason texts and the commit button is disabled again before the
            // page flips, so no earlier selection can leave commit enabled.
            reportWallView.setData(reasonTexts);
            reportWallView.setVisibility(VISIBLE);
            commitButton.setEnabled(false);
            if (nightMode) commitButton.setAlpha(0.5f);
            viewFlipper.showNext();
            // Page two is measured after showNext so that pageTwoHeight matches the page as it now
            // appears.
            measurePageTwo();
            slideInPageTwo();
            if (article != null)
                UsageStats.reportComplainClick(sourceType, article.getContentId(), article.getCpId());
        } else if (id == R.id.news_lite_ic_back) {
            // Clearing the wall before flipping back means a later visit to page two starts with
            // nothing chosen.
            reportWallView.clearItems();
            viewFlipper.showPrevious();
            slideInPageOne();
        } else if (id == R.id.news_lite_commit_btn) {
            dismissWithToast();
            reportSelectedReasons();
        } else if (id == R.id.news_lite_report_list) {
            // click nothing
        }
    }


    /**
     * Checks network availability only: when offline it shows the offline dialog and returns
     * false, so reportFeedback skips the network send.
     */
    private boolean ensureLoggedIn() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            NetworkUtils.showOfflineDialog(getContext());

            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks the selected indexes in order, joining the matching reason texts with commas and
     * collecting the report beans at the same positions. For example, indexes [0, 2] over texts
     * [A, B, C] give "A,C" plus the beans at positions 0 and 2.
     */
    private void reportSelectedReasons() {
        StringBuilder sb = new StringBuilder();
        List<NewsFullArticleBean.TextDataBean> dataBeanList = new ArrayList<>();
        for (int i = 0; i < selectedIndexes.size(); ++i) {
            int index = selectedIndexes.get(i);
            // Each list is bounds-checked separately, so a reason text can be included even when
            // reportItems is shorter than reasonTexts.
            if (index < reasonTexts.size()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(reasonTexts.get(index));
            }
            if (index < reportItems.size()) {
                dataBeanList.add(reportItems.get(index));
            }
        }

        String dataBeans = JSON.toJSONString(dataBeanList);
        // Code 3 marks a complaint; reportFeedback uses it to choose the complaint-confirm usage
        // event.
        reportFeedback(sb.toString(), dataBeans, 3);
    }

    /**
     * Builds a dislike payload: the article's content id as a string is wrapped in an IdBean,
     * serialized into the data field of a TextPayloadBean with empty text, and sent with code 4.
     */
    private void reportDislike() {
        if (article == null) {
            NewsLog.logWarn(TAG, "dealDislikeData: article is null!");
            return;
        }
        NewsFullArticleBean.IdBean idBean = new NewsFullArticleBean.IdBean();
        idBean.setId(String.valueOf(article.getContentId()));
        NewsFullArticleBean.TextPayloadBean dislike = new NewsFullArticleBean.TextPayloadBean();
        dislike.setData(JSON.toJSONString(idBean));
        dislike.setText("");
        String dataBeans = JSON.toJSONString(dislike);
        reportFeedback("", dataBeans, 4);
    }

    /**
     * Without an article it only logs and returns, so neither stats nor the listener fire.
     * Otherwise the listener is notified even when the network send is skipped while offline.
     */
    private void reportFeedback(String text, String dataBeans, int code) {
        if (article == null) {
            NewsLog.logWarn(TAG, "reportNgFeedBack: article is null!");
            return;
        }
        if (code == 4) {
            UsageStats.reportDislikeConfirm(sourceType, article.getContentId(), article.getCpId());
        } else if (code == 3) {
            UsageStats.reportComplainConfirm(sourceType, article.getContentId(), article.getCpId(), text);
        }
        if (ensureLoggedIn()) {
            NewsFullManager.getInstance().reportNgFeedback(dataBeans, article, code, sourceType);
        }

        if (feedbackListener != null) {
            feedbackListener.onFeedbackSubmitted(position);
        }
    }


    /**
     * Rebuilds selectedIndexes from the wall's id strings. Commit is enabled exactly when at least
     * one title is chosen, and in night mode a disabled button is dimmed to half alpha.
     */
    @Override
    public void onChoose(List<String> titles, List<String> ids) {
        selectedIndexes.clear();
        for (int i = 0; i < ids.size(); ++i) {
            int id = ValueUtils.toInt(ids.get(i), -1);
            selectedIndexes.add(id);
        }
        commitButton.setEnabled(!ValueUtils.isEmpty(titles));
        if (nightMode) {
            if (!commitButton.isEnabled()) {
                commitButton.setAlpha(0.5f);
            } else {
                commitButton.setAlpha(1);
            }
        }
    }

    /**
     * Expects a non-null article, because getSubType is called on it. Layout parameters are
     * updated before measuring so that the measured height matches the width rules for the current
     * orientation.
     */
    public void show(View anchorView, View topAnchorView, int sourceType, NewsFullArticleBean article, int position) {
        this.anchorView = anchorView;
        this.position = position;
        this.article = article;
        this.sourceType = sourceType;
        updatePopupLayoutParams();

        // Subtype 11 selects the video reason resource and the video option list; any other
        // subtype selects the article ones.
        setReportData(article.getSubType() == 11);
        bindClickListeners();

        // A measure spec of 0 means UNSPECIFIED with size 0, so each view reports its natural
        // height before layout; computePopupY needs that height.
        pageOneView.measure(0, 0);
        popupContentLayout.measure(0, 0);

        int totalHeight = popupContentLayout.getMeasuredHeight();
        pageOneHeight = pageOneView.getMeasuredHeight();

        // The arrow's position is set inside computePopupY, and animateShow reads it right after
        // as the scale pivot, so this order has to stay.
        int y = computePopupY(topAnchorView, totalHeight, superscriptView);
        popupContentLayout.setY(y);
        // A hide animation still running from an earlier dismiss is cancelled so it does not fade
        // out the panel that is now opening.
        cancelHideAnimation();
        animateShow(popupContentLayout, superscriptView.getX(), superscriptView.getY());
    }

    public void setFeedBackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Starts from the bottom edge of topAnchorView on screen. For example, with topAnchorView at
     * y=1400 and height 60, y is 1460; with the anchor at 0, visible height 1920, navigation bar
     * 120 and totalHeight 600, the room is 0+1920-1460-120=340, which is less than 600, so the
     * content goes above at 1400-600=800.
     */
    private int computePopupY(View topAnchorView, int totalHeight, ImageView superscriptView) {
        int[] location = new int[2];
        topAnchorView.getLocationOnScreen(location);
        int y = location[1] + topAnchorView.getHeight();

        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        Rect anchorVisibleRect = new Rect();
        anchorView.getGlobalVisibleRect(anchorVisibleRect);
        // true when there is not enough room below, so the popup goes above
        popupBelowAnchor = (anchorLocation[1] + anchorVisibleRect.height() - y -
                WindowUtils.getNavigationBarHeight(getContext() instanceof Activity ? (Activity) getContext() : null) < totalHeight);
        if (popupBelowAnchor) {
            y = location[1] - totalHeight;

            // When the content would not fit above either, it is centred vertically with the arrow
            // hidden, and 0 is returned as the Y value.
            if (y < anchorVisibleRect.top) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContentLayout.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                popupContentLayout.setLayoutParams(lp);
                superscriptView.setVisibility(GONE);
                return 0;
            }

            superscriptView.setBackgroundResource(nightMode ? R.drawable.news_lite_ic_superscript_down_night : R.drawable.news_lite_ic_superscript_down);
            // When the content sits above the anchor, the downward arrow is placed near its bottom
            // edge, at totalHeight minus a resource offset.
            superscriptView.setY(totalHeight - getResources().getDimensionPixelOffset(R.dimen.news_lite_feedback_popwindow_superscript_down_y));
        } else {
            superscriptView.setBackgroundResource(nightMode ? R.drawable.news_lite_ic_superscript_up_night : R.drawable.news_lite_ic_superscript_up);
            superscriptView.setY(-getResources().getDimensionPixelOffset(R.dimen.news_lite_feedback_popwindow_superscript_up_y));
        }

        // In landscape the content's right margin is added to the arrow's X so the arrow stays
        // under topAnchorView after the content moves to the end edge.
        if (isLandscape()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContentLayout.getLayoutParams();
            int padding = lp.rightMargin;
            superscriptView.setX(location[0] + padding - getResources().getDimensionPixelOffset(R.dimen.news_lite_feedback_popwindow_superscript_x_landscape));
        } else {
            superscriptView.setX(location[0] - getResources().getDimensionPixelOffset(R.dimen.news_lite_feedback_popwindow_superscript_x));
        }
        return y;
    }

    /**
     * Plays three animations together: the root fades in over 333 ms, the content scales from 0.9
     * to 1 over 384 ms, and the content alpha rises over 64 ms. If a show animation is already
     * running, the call does nothing.
     */
    private void animateShow(View view, float pivotX, float pivotY) {
        if (view == null) {
            return;
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        // The pivot is the arrow's position, so the content appears to grow out of the arrow.
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        Interpolator interpolator1 = UiHelper.createInterpolator(0.33f, 0f, 0.4f, 1f);
        ObjectAnimator rootAlphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0.0f, 1f).setDuration(333);
        rootAlphaAnimator.setInterpolator(interpolator1);

        Interpolator interpolator2 = UiHelper.createInterpolator(0f, 0.54f, 0.11f, 1f);
        PropertyValuesHolder viewScaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);
        PropertyValuesHolder viewScaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);
        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(view, viewScaleXHolder, viewScaleYHolder).setDuration(384);
        viewAnimator.setInterpolator(interpolator2);

        Interpolator interpolator3 = UiHelper.createInterpolator(0.3f, 0f, 0.7f, 1f);
        ObjectAnimator viewAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1f).setDuration(64);
        viewAlphaAnimator.setInterpolator(interpolator3);

        showAnimator = new AnimatorSet();
        showAnimator.playTogether(rootAlphaAnimator, viewAnimator, viewAlphaAnimator);
        showAnimator.start();
    }

    /**
     * Sets the reason texts and the option beans together so their indexes stay paired for
     * reportSelectedReasons.
     */
    private void setReportData(boolean isVideo) {
        int reportArray = isVideo ?
                R.array.news_tip_report_video_array : R.array.news_tip_report_article_array;
        reasonTexts = Arrays.asList(getResources().getStringArray(reportArray));
        reportItems = isVideo ? videoReportOptions : articleReportOptions;
    }

    /**
     * Page two's height is stored in pageTwoHeight.
     */
    private void measurePageTwo() {
        pageTwoView.measure(0, 0);
        pageTwoHeight = pageTwoView.getMeasuredHeight();
    }

    /**
     * All six views share this instance as their listener; onClick tells them apart by id.
     */
    private void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reportListView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Dismisses first, then shows the reduced-recommendation toast only if the activity is still
     * alive, placed using a bottom offset worked out from anchorView.
     */
    private void dismissWithToast() {
        dismiss();
        if (IntentUtils.isActivityAlive(getContext())) {
            UiHelper.showToast(getContext(), getContext().getResources().getString(R.string.news_reduce_recommendation), UiHelper.getBottomOffset(getContext(), anchorView));
        }
    }

    /**
     * Cancels any running show animation, starts the hide animation on the content and then
     * removes rootLayout from this view straight away, in that order.
     */
    public void dismiss() {
        cancelShowAnimation();
        if (popupContentLayout != null && superscriptView != null) {
            animateHide(popupContentLayout, superscriptView.getX(), superscriptView.getY());
        }
        removeView(rootLayout);
    }

    /**
     * The animator is cleared only when it was running; a finished one is kept, and the isRunning
     * check in animateShow lets it be replaced.
     */
    private void cancelShowAnimation() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator = null;
        }
    }

    private void cancelHideAnimation() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }

    /**
     * Mirrors animateShow in reverse: the root fades out over 333 ms while the content shrinks to
     * 0.9 and fades out over 128 ms, pivoting on the arrow. If a hide animation is already
     * running, the call does nothing.
     */
    private void animateHide(View view, float pivotX, float pivotY) {
        if (view == null) {
            return;
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        Interpolator interpolator1 = UiHelper.createInterpolator(0.33f, 0f, 0.4f, 1f);
        ObjectAnimator rootAlphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0.0f).setDuration(333);
        rootAlphaAnimator.setInterpolator(interpolator1);

        Interpolator interpolator2 = UiHelper.createInterpolator(0.08f, 0f, 0.83f, 1f);
        PropertyValuesHolder viewScaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f);
        PropertyValuesHolder viewScaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f);
        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(view, viewScaleXHolder, viewScaleYHolder).setDuration(128);
        viewAnimator.setInterpolator(interpolator2);

        Interpolator interpolator3 = UiHelper.createInterpolator(0.3f, 0f, 0.7f, 1f);
        ObjectAnimator viewAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f).setDuration(128);
        viewAlphaAnimator.setInterpolator(interpolator3);

        hideAnimator = new AnimatorSet();
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        hideAnimator.playTogether(rootAlphaAnimator, viewAnimator, viewAlphaAnimator);
        hideAnimator.start();
    }


    /**
     * When returning to page one, the dislike list slides in from 250 px on the left over 240 ms;
     * the call is ignored while a previous slide is still running.
     */
    private void slideInPageOne() {
        if (backPageAnimator != null && backPageAnimator.isRunning()) {
            return;
        }

        ObjectAnimator pageOneAnimator = ObjectAnimator.ofFloat(dislikeListLayout, "translationX", -250f, 0.0f).setDuration(240);
        pageOneAnimator.setInterpolator(pageSlideInterpolator);
        backPageAnimator = new AnimatorSet();
        backPageAnimator.playTogether(pageOneAnimator);
        backPageAnimator.start();
    }

    /**
     * When entering page two, the report list slides in from 250 px on the right over 240 ms, the
     * mirror of slideInPageOne.
     */
    private void slideInPageTwo() {
        if (reportPageAnimator != null && reportPageAnimator.isRunning()) {
            return;
        }

        ObjectAnimator pageTwoAnimator = ObjectAnimator.ofFloat(reportListView, "translationX", 250f, 0.0f).setDuration(240);
        pageTwoAnimator.setInterpolator(pageSlideInterpolator);
        reportPageAnimator = new AnimatorSet();
        reportPageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        reportPageAnimator.playTogether(pageTwoAnimator);
        reportPageAnimator.start();
    }

    /**
     * When the orientation differs from the one saved at inflation, the popup removes itself from
     * its parent instead of laying out, because its placement was computed for the old
     * orientation. This assumes the parent is a ViewGroup.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Remove the popup when the orientation changed since it was created
        if (orientation != getResources().getConfiguration().orientation) {
            ((ViewGroup) getParent()).removeView(this);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Called with the position given to show() once a dislike or a complaint is handled for an
     * article.
     */
    public interface FeedbackListener {
        void onFeedbackSubmitted(int position);
    }
}

/*
 * Lays out a wall of selectable reason labels inside a LabelLayout. The constructor reads label
 * height and margins from the LabelLayout attributes, falling back to common defaults, into one
 * shared LayoutParams. setData then inflates one text label per string and adds it with those
 * params. Tapping a label toggles its selected state, updates two parallel lists of selected texts
 * and of indices kept as strings, and passes both lists to the registered listener. Night mode is
 * read once at construction and fixes the label colours.
 */
package com.meizu.flyme.media.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.common.R;
import com.meizu.common.widget.LabelLayout;
import com.meizu.flyme.media.news.helper.NightModeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈-原因选择&标签墙
 *
 */
public class NewsFeedbackReportWallView extends LabelLayout {

    private final LayoutInflater inflater;
    /**
     * Labels in the order they were added; clearItems empties this list together with the child
     * views.
     */
    private List<TextView> tipViews = new ArrayList<>();
    /**
     * Both selection lists are created afresh by each setData call, so selections start empty;
     * they stay null until setData runs.
     */
    private List<String> selectedReasons;
    private List<String> selectedIds;
    private LayoutParams itemLayoutParams;
    private TipItemChooseListener chooseListener = null;
    private boolean isNightMode = false;

    public NewsFeedbackReportWallView(Context context) {
        this(context, null);
    }

    public NewsFeedbackReportWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsFeedbackReportWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflater = LayoutInflater.from(context);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout, defStyleAttr, 0);
        int labelHeight = array.getDimensionPixelOffset(R.styleable.LabelLayout_labelHeight,
                getResources().getDimensionPixelOffset(R.dimen.label_layout_label_height_default));
        int lineMargin = array.getDimensionPixelOffset(R.styleable.LabelLayout_lineMargin,
                getResources().getDimensionPixelOffset(R.dimen.label_layout_line_margin_default));
        int itemMargin = array.getDimensionPixelOffset(R.styleable.LabelLayout_itemMargin,
                getResources().getDimensionPixelOffset(R.dimen.label_layout_item_margin_default));
        array.recycle();

        // Every label shares this one LayoutParams instance: wrap-content width and the fixed
        // label height.
        itemLayoutParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight, lineMargin, itemMargin);

        isNightMode = NightModeHelper.isNightModeEnabled(context);
    }

    /**
     * Calling setData again without clearItems appends the new labels after the old ones, resets
     * both selection lists, and restarts indices at 0.
     */
    public void setData(List<String> datas) {
        selectedReasons = new ArrayList<>();
        selectedIds = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            TextView view = createTipItem(datas.get(i), i);
            tipViews.add(view);
            addView(view, itemLayoutParams);
        }
    }

    private AppCompatTextView createTipItem(String name, final int index) {
        AppCompatTextView view = (AppCompatTextView) inflater.inflate(com.meizu.flyme.media.news.lite.R.layout.news_lite_feedback_reason_text_view, this, false);
        setTipItemStyle(view);
        // Names longer than two characters get the long fixed width. A two-character name or a
        // null name gets the short one.
        boolean isTextLong = name != null && name.length() > 2;
        view.setWidth(isTextLong ? getResources().getDimensionPixelOffset(com.meizu.flyme.media.news.lite.R.dimen.news_lite_report_tip_item_text_long_width)
                : getResources().getDimensionPixelOffset(com.meizu.flyme.media.news.lite.R.dimen.news_lite_report_tip_item_text_short_width));
        view.setText(name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state read before toggling decides the branch: a label that was selected
                // leaves both lists, otherwise it joins them.
                boolean selected = v.isSelected();
                v.setSelected(!selected);
                String selectedItem = ((TextView) v).getText().toString();
                if (selected) {
                    selectedReasons.remove(selectedItem);
                    // An id is the label's position in setData's list as a string, so the third
                    // label gives "2".
                    selectedIds.remove(index + "");
                } else {
                    // The contains checks keep each text and each id from being listed twice.
                    if (!selectedReasons.contains(selectedItem)) {
                        selectedReasons.add(selectedItem);
                    }
                    if (!selectedIds.contains("" + index)) {
                        selectedIds.add("" + index);
                    }
                }
                // The listener receives the live lists, not copies, after every toggle.
                if (chooseListener != null) {
                    chooseListener.onChoose(selectedReasons, selectedIds);
                }
            }
        });
        return view;
    }

    /**
     * 设置标签样式
     */
    private void setTipItemStyle(AppCompatTextView view) {
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        Typeface tf = Typeface.create("SFDIN-Regular", Typeface.NORMAL);
        view.setTypeface(tf);
        // The text size comes from a dimension resource in raw pixels, so it is not scaled a
        // second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(com.meizu.flyme.media.news.lite.R.dimen.news_lite_report_tip_item_text_size));
        view.setGravity(Gravity.CENTER);

        // Colours follow isNightMode as captured in the constructor, so a later mode change does
        // not restyle newly created labels.
        if (isNightMode) {
            view.setTextColor(getResources().getColorStateList(com.meizu.flyme.media.news.lite.R.color.news_lite_feedback_report_tip_item_text_color_night));
            view.setBackground(getResources().getDrawable(com.meizu.flyme.media.news.lite.R.drawable.news_lite_feedback_report_tip_item_selector_bg_night));
            NightModeHelper.setViewNightMode(view, 2);
        } else {
            view.setTextColor(getResources().getColorStateList(com.meizu.flyme.media.news.lite.R.color.news_lite_feedback_report_tip_item_text_color));
            view.setBackground(getResources().getDrawable(com.meizu.flyme.media.news.lite.R.drawable.news_lite_feedback_report_tip_item_selector_bg));
        }
    }

    public void setOnTipItemChooseListener(TipItemChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Does nothing when no labels exist, and leaves the selection lists untouched in every case.
     */
    public void clearItems() {
        if (tipViews != null && tipViews.size() > 0) {
            tipViews.clear();
            removeAllViews();
        }
    }

    /**
     * Each label gets lineMargin below it and itemMargin at its end side.
     */
    private LayoutParams createLayoutParams(int width, int height, int lineMargin, int itemMargin) {
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(0, 0, 0, lineMargin);
        lp.setMarginEnd(itemMargin);
        lp.a = Gravity.BOTTOM;
        return lp;
    }

    /**
     * Receives the current selected texts and their string indices after every tap.
     */
    public interface TipItemChooseListener {
        void onChoose(List<String> reasons, List<String> reIds);
    }
}

/*
 * LinearLayout that inflates a layout holding an EmptyView and a tips TextView, then adds it at
 * full width. showEmptyState fills in the title and image and chooses whether the tips line shows.
 * The setters set the tips text and its click action, and one preset opens the system settings.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.common.widget.EmptyView;

public class CustomEmptyView extends LinearLayout {
  private final EmptyView emptyView;
  private final TextView tipsView;
  private final Context context;

  public CustomEmptyView(Context context) {
    this(context, null);
  }

  public CustomEmptyView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // Inflated without a parent so that it can be added once below with explicit match-parent
    // width and wrap-content height.
    View v = LayoutInflater.from(context).inflate(R.layout.custom_empty_view, null);
    emptyView = (EmptyView) v.findViewById(R.id.empty_view);
    tipsView = (TextView) v.findViewById(R.id.empty_view_tips);

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT);

    addView(v, lp);
  }

  public void setTipsText(int strId) {
    tipsView.setText(strId);
  }

  public void setTipsClickListener(OnClickListener clickListener) {
    tipsView.setOnClickListener(clickListener);
  }

  public void setWifiSettingTips() {
    setTipsText(R.string.mz_wif_setting_dialog_set);
    setTipsClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Launches with the context saved in the constructor.
        ActivityJump.startSystemSettings(context);
      }
    });
  }

  /**
   * titleId and imageId are resource ids, and the title is resolved to a string here. When hidden,
   * the tips become GONE rather than INVISIBLE, so they take no space.
   */
  public void showEmptyState(int titleId, int imageId, boolean showTips) {
    emptyView.setVisibility(VISIBLE);
    emptyView.setTitle(getResources().getString(titleId));
    emptyView.setImageResource(imageId);
    tipsView.setVisibility(showTips ? VISIBLE : GONE);
  }

  /**
   * Has the same effect as calling setTipsText and then setTipsClickListener.
   */
  public void setTipsWithListener(int titleId, OnClickListener listener) {
    this.tipsView.setText(titleId);
    this.tipsView.setOnClickListener(listener);
  }
}

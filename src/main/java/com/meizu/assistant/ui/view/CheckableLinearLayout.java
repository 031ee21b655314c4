/*
 * LinearLayout that acts as a checkable item. Each click toggles its checked flag, and while
 * checked its drawable state includes state_checked, so its background and any children that
 * duplicate parent state can reflect it.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
  private boolean checked;

  private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

  public CheckableLinearLayout(Context context) {
    this(context, null);
  }

  public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setChecked(boolean checked) {
    // Setting the same value again skips the drawable-state refresh.
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  public boolean performClick() {
    // Toggles before calling the superclass, so the click listener already sees the new checked
    // value.
    toggle();
    return super.performClick();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot reserves room for the merged state_checked entry.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE);
    }
    return drawableState;
  }
}

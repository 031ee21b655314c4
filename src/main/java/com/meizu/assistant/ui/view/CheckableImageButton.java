/*
 * Image button that keeps a checked flag and adds state_checked to its drawable state while
 * checked, so state-list drawables can show the checked look. toggle and setChecked both go
 * through updateChecked, which refreshes the drawable state only when the value changes.
 */
package com.meizu.assistant.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * A checkable {@link android.widget.ImageButton} that toggles drawable `state_checked` accordingly.
 */

@SuppressLint("AppCompatCustomView")
public class CheckableImageButton extends ImageButton implements Checkable {
  private boolean checked;
  private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

  public CheckableImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Asks for one extra slot so that state_checked can be merged into the array without running
    // past its end.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE);
    }
    return drawableState;
  }

  @Override
  public void toggle() {
    updateChecked(!checked, true);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    updateChecked(checked, true);
  }

  /**
   * Passing false for refreshDrawableState stores the new value without redrawing; the change
   * shows at the next refresh.
   */
  public void updateChecked(boolean checked, boolean refreshDrawableState) {
    if (this.checked != checked) {
      this.checked = checked;
      if (refreshDrawableState) {
        refreshDrawableState();
      }
    }
  }
}

/*
 * While the hook is on, a LONG_PRESS haptic request from this layout is swapped for a constant
 * read once by reflection. Other constants, and every request made with the hook off, pass through
 * unchanged. The looked-up value lives in a static cache that every instance shares.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;

import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.ReflectUtils;

/**
 * LinearLayout that, when hooked, replaces haptic feedback constant 0 with the Flyme
 * drag haptic looked up by reflection.
 */

public class DragMoveHapticLinearLayout extends LinearLayout {

  /**
   * Null means the value has not been looked up yet; -1 records a failed lookup so reflection is
   * not tried again.
   */
  private static Integer dragHapticCache;

  private boolean hookEnabled;

  public DragMoveHapticLinearLayout(Context context) {
    super(context);
  }

  public DragMoveHapticLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DragMoveHapticLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public DragMoveHapticLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setHook(boolean hookEnabled) {
    this.hookEnabled = hookEnabled;
  }

  @Override
  public boolean performHapticFeedback(int feedbackConstant) {
    return super.performHapticFeedback(
        hookEnabled && feedbackConstant == HapticFeedbackConstants.LONG_PRESS
            ? getDragHaptic() : feedbackConstant);
  }

  private static int getDragHaptic() {
    // Without the haptic motor feature the lookup is skipped and LONG_PRESS is returned.
    if (MzFeatures.hapticMotor) {
      if (dragHapticCache == null) {
        try {
          dragHapticCache = (Integer) ReflectUtils.getField(HapticFeedbackConstants.class,
                                               "FLYME_POWER_LONG_PRESS").get(null);
        } catch (Exception e) {
          Log.e("DragMoveHapticLinear", "performHaptic error: " + e.getMessage());
          // not flyme
          dragHapticCache = -1;
        }
      }
      // Only a positive cached value is used; -1 or 0 falls back to LONG_PRESS.
      if (dragHapticCache != null && dragHapticCache > 0) {
        Log.i("DragMoveHapticLinear", "getDragHaptic: " + dragHapticCache);
        return dragHapticCache.intValue();
      }
    }
    return HapticFeedbackConstants.LONG_PRESS;
  }
}

/*
 * Image that rotates to 180 degrees on expand and back to 0 on collapse. It animates over 300 ms
 * only while attached to a window; otherwise it jumps straight to the angle.
 */
package com.meizu.assistant.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ExpandImageView extends ImageView {
  /**
   * Set by the attach and detach callbacks; it decides between animating and setting the rotation
   * directly.
   */
  boolean attached;
  int state; // 0 initialized, 1 collapsed, 2 expanded


  public ExpandImageView(Context context) {
    super(context);
  }

  public ExpandImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpandImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void collapse() {
    // A repeated call in the same state does nothing, but from the initial state 0 the first call
    // always runs.
    if (state == 1)
      return;
    final Interpolator interpolator;
    if (Build.VERSION.SDK_INT >= 21) {
      interpolator = new PathInterpolator(0.2f, 0.3f, 0.2f, 1);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }

    if (attached) {
      animate().rotation(0).setInterpolator(interpolator).setDuration(300).start();
    } else {
      setRotation(0);
    }
    // The state is recorded at once, before the animation ends, so an expand right after this
    // starts rotating from the current angle.
    state = 1;
  }

  public void expand() {
    if (state == 2)
      return;
    final Interpolator interpolator;
    if (Build.VERSION.SDK_INT >= 21) {
      interpolator = new PathInterpolator(0.2f, 0.3f, 0.2f, 1);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }

    if (attached) {
      animate().rotation(180).setInterpolator(interpolator).setDuration(300).start();
    } else {
      setRotation(180);
    }
    // Same rule as in collapse: recorded immediately, whether or not an animation is still
    // running.
    state = 2;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    clearAnimation();
  }
}

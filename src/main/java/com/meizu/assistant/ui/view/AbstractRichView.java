/*
 * Base FrameLayout for rich items that hosts a hidden EditText with id focus, found after
 * inflation, and reports its focus changes to subclasses through onFocusStateChanged. It also
 * offers alpha and scale animations for selection feedback. A subclass layout must contain that
 * EditText, because onFinishInflate casts it and uses it without a null check. setIdentifiers
 * stores a uuid and file name pair that the getters return unchanged.
 */
package com.meizu.assistant.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.meizu.assistant.R;

abstract public class AbstractRichView extends FrameLayout {

  int focusState = 0;

  private String uuid;

  private String fileName;

  /**
   * Invisible input target: it holds focus and the soft keyboard for this view while every typed
   * character is filtered away.
   */
  private EditText focusEdit;

  public AbstractRichView(@NonNull Context context) {
    super(context);
  }

  public AbstractRichView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractRichView(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    focusEdit = (EditText) findViewById(R.id.focus);

    focusEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Passes 1 when focus is gained and 0 when it is lost.
        onFocusStateChanged(hasFocus ? 1 : 0);
      }
    });

    focusEdit.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the DEL key-down, so backspace never reaches default handling. Every other
        // key, and the DEL key-up, falls through.
        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL;
      }
    });

    // Rejects all typed input; the EditText only serves to take focus
    InputFilter inputFilter = new InputFilter() {

      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
          int dend) {
        return "";
      }
    };

    focusEdit.setFilters(new InputFilter[]{inputFilter});
  }

  /**
   * Called with 1 when the focus EditText gains focus and 0 when it loses it.
   */
  public abstract void onFocusStateChanged(int focusState);

  public String getUUID() {
    return uuid;
  }

  public String getFileName() {
    return fileName;
  }

  public void setIdentifiers(String uuid, String fileName) {
    this.uuid = uuid;
    this.fileName = fileName;
  }

  public void requestFocusAndShowKeyboard() {
    // Focus is requested before the input manager is told of the click and asked for the keyboard,
    // so the keyboard attaches to the focus EditText.
    focusEdit.requestFocus();

    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.viewClicked(focusEdit);
    imm.showSoftInput(focusEdit, 0);
  }

  /**
   * Fades each non-null drawable between alpha 0 and 255. Fading in takes 330 ms and selects this
   * view at the start; fading out takes 160 ms and clears the selection only at the end. This way
   * the selected state covers the whole time the drawables are visible.
   */
  public void animateAlpha(boolean in, final Drawable... drawables) {
    Interpolator interpolator;

    // Path curves need API 21; older versions use an accelerate-decelerate curve instead.
    if (Build.VERSION.SDK_INT >= 21) {
      if (in) {
        interpolator = new PathInterpolator(0.2f, 0.2f, 0.2f, 1);
      } else {
        interpolator = new PathInterpolator(0.3f, 0f, 0.7f, 1);
      }
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }

    final boolean show = in;

    ValueAnimator animator = ValueAnimator
        .ofInt(show ? 0 : 255,
               show ? 255 : 0);

    animator.setInterpolator(interpolator);
    animator.setDuration(show ? 330 : 160);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (Integer) animation.getAnimatedValue();

        for (Drawable drawable : drawables) {
          if (drawable != null) {
            drawable.setAlpha(alpha);
          }
        }
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (show) {
          setSelected(true);
          for (Drawable drawable : drawables) {
            if (drawable != null) {
              // Resets alpha to 0 at the start, so a drawable that was already fully visible does
              // not flash before the first update.
              drawable.setAlpha(0);
            }
          }
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!show) {
          setSelected(false);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    animator.start();
  }

  /**
   * Showing pops each view up to 1.1 scale over 330 ms, pauses 100 ms, then settles it to 1.0 over
   * another 330 ms. Hiding shrinks each view to 0 over 160 ms and then marks it INVISIBLE.
   */
  void animateScale(final boolean show, final View... views) {
    Interpolator interpolator = null;

    if (Build.VERSION.SDK_INT >= 21) {
      if (show) {
        interpolator = new PathInterpolator(0.2f, 0f, 0.2f, 1);
      } else {
        interpolator = new PathInterpolator(0.3f, 0f, 0.7f, 1);
      }
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }


    for (final View view : views) {

      ViewPropertyAnimator animator;

      // A null entry ends the whole method, so views after it in the array are not animated.
      if (view == null) {
        return;
      }

      // Copied into a final local so the delayed runnable can reuse the same curve.
      final Interpolator finalInterpolator = interpolator;

      animator = view.animate()
          .scaleX(show ? 1.1f : 0.f)
          .scaleY(show ? 1.1f : 0.f)
          .setInterpolator(interpolator)
          .setDuration(show ? 330 : 160)
          .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
              if (show) {
                view.setVisibility(VISIBLE);
                view.setScaleX(0.f);
                view.setScaleY(0.f);
              }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
              if (show) {
                // Clears the listener first, because the settling animation runs on the same view
                // animator and would otherwise fire this callback again.
                view.animate().setListener(null);
                postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    view.animate().scaleX(1.f).scaleY(1.f).setInterpolator(finalInterpolator)
                        .setDuration(330)
                        .start();
                  }
                }, 100);
              } else {
                view.setVisibility(INVISIBLE);
              }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
          });

      animator.start();
    }
  }

}

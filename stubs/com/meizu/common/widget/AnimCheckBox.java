// Stand-in for the device maker's AnimCheckBox (com.meizu.common.widget): a CheckBox that reports its check
// animation's progress (UpdateListener: 0 unchecked .. 1 checked) over a short animation.
package com.meizu.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AnimCheckBox extends CheckBox {

    public interface UpdateListener {
        void onUpdate(float progress);
    }

    private UpdateListener updateListener;

    public AnimCheckBox(Context context) {
        super(context);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpdateListner(UpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && updateListener != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(checked ? 0f : 1f, checked ? 1f : 0f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (updateListener != null) {
                        updateListener.onUpdate((Float) animation.getAnimatedValue());
                    }
                }
            });
            animator.start();
        }
    }
}

/*
 * Holds, in final fields, an Animator together with the view it targets and the integer start and
 * end values it was built with.
 */
package com.meizu.assistant.remote;

import android.animation.Animator;
import android.view.View;

public class AnimatorInfo {
    public final Animator animator;
    public final View targetView;
    public final int fromValue;
    public final int toValue;

    public AnimatorInfo(Animator animator, View targetView, int fromValue, int toValue) {
        this.animator = animator;
        this.targetView = targetView;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }
}

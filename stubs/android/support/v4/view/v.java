/*
 * Stand-in for the obfuscated name of android.support.v4.view.ViewPropertyAnimatorCompat
 * (support 28.0.0), wrapping the real animator: a(long) is setDuration, a(float) alpha,
 * c(float) translationY, a(interpolator) setInterpolator, a(listener) setListener, c() start.
 */
package android.support.v4.view;

import android.view.animation.Interpolator;

public class v {
    private final ViewPropertyAnimatorCompat animator;

    public v(ViewPropertyAnimatorCompat animator) {
        this.animator = animator;
    }

    public v a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public v a(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    public v c(float translationY) {
        animator.translationY(translationY);
        return this;
    }

    public v a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public v a(ViewPropertyAnimatorListener listener) {
        animator.setListener(listener);
        return this;
    }

    public void c() {
        animator.start();
    }
}

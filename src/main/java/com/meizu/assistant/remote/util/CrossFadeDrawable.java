/*
 * A LayerDrawable that cross-fades its first two layers using view Animations loaded from
 * resources. startAnimation loads and starts both animations with their start offsets and
 * invalidates. Each draw samples both at the current time, draws layer 0 with the second
 * animation's alpha and matrix and layer 1 with the first's, and invalidates again until both have
 * ended, after which only layer 1 is drawn.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class CrossFadeDrawable extends LayerDrawable implements Drawable.Callback {
    private final Context context;
    private final int firstAnimRes;
    /**
     * An id of 0 means no animation for that layer, which then counts as already finished.
     */
    private final int secondAnimRes;
    private Animation firstAnimation;
    private Animation secondAnimation;
    private final Transformation firstTransformation;
    private final Transformation secondTransformation;

    public CrossFadeDrawable(Drawable[] layers, Context context, int firstAnimRes, int secondAnimRes) {
        super(layers);
        this.context = context;
        this.firstAnimRes = firstAnimRes;
        this.secondAnimRes = secondAnimRes;
        this.firstTransformation = new Transformation();
        this.secondTransformation = new Transformation();
    }

    public void startAnimation(int firstOffset, int secondOffset) {
        this.firstAnimation = (this.firstAnimRes != 0) ?
                AnimationUtils.loadAnimation(this.context, this.firstAnimRes) : null;
        this.secondAnimation = (this.secondAnimRes != 0) ?
                AnimationUtils.loadAnimation(this.context, this.secondAnimRes) : null;

        // Clears alpha and matrix left over from a previous run.
        this.firstTransformation.clear();
        this.secondTransformation.clear();

        if (this.firstAnimation != null) {
            this.firstAnimation.setStartOffset(firstOffset);
            this.firstAnimation.start();
        }
        if (this.secondAnimation != null) {
            this.secondAnimation.setStartOffset(secondOffset);
            this.secondAnimation.start();
        }

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        long currentTime = SystemClock.uptimeMillis();
        Rect bounds = getBounds();

        // Initialized lazily once non-empty bounds are known, with the bounds used as both object
        // and parent size.
        if (!bounds.isEmpty() && this.firstAnimation != null && !this.firstAnimation.isInitialized()) {
            this.firstAnimation.initialize(bounds.width(), bounds.height(), bounds.width(), bounds.height());
        }

        if (!bounds.isEmpty() && this.secondAnimation != null && !this.secondAnimation.isInitialized()) {
            this.secondAnimation.initialize(bounds.width(), bounds.height(), bounds.width(), bounds.height());
        }

        // getTransformation fills the transformation for this time and returns false once the
        // animation has ended.
        boolean firstAnimOver = this.firstAnimation == null
                || !this.firstAnimation.getTransformation(currentTime, this.firstTransformation);
        boolean secondAnimOver = this.secondAnimation == null
                || !this.secondAnimation.getTransformation(currentTime, this.secondTransformation);

        if (firstAnimOver && secondAnimOver) {
            // Layer 1 keeps the alpha last set on it during the fade.
            getDrawable(1).draw(canvas);
        } else {
            // A missing animation leaves its transformation cleared, so its layer draws opaque and
            // untransformed while the other animation runs.
            Drawable dest = getDrawable(0);
            // Alpha 0.0 to 1.0 becomes 0 to 255, e.g. 0.5 gives 127 after truncation.
            dest.setAlpha((int) (this.secondTransformation.getAlpha() * 255.0F));
            canvas.save();
            canvas.concat(this.secondTransformation.getMatrix());
            dest.draw(canvas);
            canvas.restore();

            Drawable src = getDrawable(1);
            src.setAlpha((int)(this.firstTransformation.getAlpha() * 255.0F));
            canvas.save();
            canvas.concat(this.firstTransformation.getMatrix());
            src.draw(canvas);
            canvas.restore();

            invalidateSelf();
        }
    }
}

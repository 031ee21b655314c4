// Stand-in for the device maker's CubicBezierInterpolator (com.meizu.common.animation): the framework's
// PathInterpolator with the same control points.
package com.meizu.common.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator implements Interpolator {

    private final PathInterpolator path;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        path = new PathInterpolator(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return path.getInterpolation(input);
    }
}

/*
 * A Palette filter that drops near-black (lightness at most 0.05), near-white (at least 0.95) and
 * low-saturation colors with hue 10–37, before swatches are built.
 */
package com.meizu.flyme.palette;

import android.support.v7.graphics.Palette;

public class NeutralColorFilter implements Palette.Filter {

    public static final NeutralColorFilter instance = new NeutralColorFilter();

    @Override
    public boolean isAllowed(int rgb, float[] hsl) {
        return !isWhite(hsl) && !isBlack(hsl) && !isMutedWarm(hsl);
    }

    private boolean isBlack(float[] hslColor) {
        return hslColor[2] <= 0.05f;
    }

    private boolean isWhite(float[] hslColor) {
        return hslColor[2] >= 0.95f;
    }

    private boolean isMutedWarm(float[] hslColor) {
        return hslColor[0] >= 10 && hslColor[0] <= 37 && hslColor[1] <= 0.3f;
    }

}

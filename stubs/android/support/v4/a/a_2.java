/*
 * Stand-in for the obfuscated name of android.support.v4.graphics.ColorUtils (support 28.0.0):
 * a(color, hsl) is colorToHSL.
 */
package android.support.v4.a;

import android.support.v4.graphics.ColorUtils;

public class a_2 {

    public static void a(int color, float[] outHsl) {
        ColorUtils.colorToHSL(color, outHsl);
    }
}

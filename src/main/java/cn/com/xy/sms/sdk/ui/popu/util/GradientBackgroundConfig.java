/*
 * Turns a compact ';'-separated attribute string into a set of drawing attributes, and then into
 * an Android GradientDrawable. parse fills a fresh instance field by field from the string.
 * createDrawable then reads those fields to choose orientation, colors, corners, stroke, size and
 * gradient settings. Colors start at the 0x01 marker and other settings at 0 or -1, so any
 * attribute the string omits leaves the drawable's own default in place. parse must fill the
 * fields before createDrawable runs, or it sees only these defaults.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Background description that builds a {@link GradientDrawable}; a color value of 0x01 means "not set".
 */
public final class GradientBackgroundConfig {
    /**
     * Gradient stops: createDrawable uses three colors when all are set, two when only start and
     * end are set, and a solid fill when only start is set.
     */
    private int startColor = 0x01;
    private int centerColor = 0x01;
    private int endColor = 0x01;

    /**
     * Index 0 to 7 into the gradient orientations; any other value keeps LEFT_RIGHT.
     */
    private int angle = 0;
    /**
     * Corner radii are already passed through ViewUtil.dp2px by parse, so createDrawable uses them
     * without further conversion.
     */
    private float topLeftRadius = 0.0f;
    private float topRightRadius = 0.0f;
    private float bottomLeftRadius = 0.0f;
    private float bottomRightRadius = 0.0f;
    /**
     * Passed to setShape only when a gradient of two or three colors is built.
     */
    private int shape = 0;
    private int strokeColor = 0x01;
    private int strokeWidth = 0;
    private int dashWidth = 0;
    private int dashGap = 0;
    private int width = 0;
    private int height = 0;
    private int gradientCenterX = 0;
    private int gradientCenterY = 0;
    /**
     * -1 leaves the gradient type as GradientDrawable sets it; only values of 0 or more are
     * applied.
     */
    private int gradientType = -0x01;
    private int gradientRadius = 0;

    /**
     * Parses a ';'-separated list of prefixed attributes (e.g. "TL4;SC#ff0000;W20").
     * Returns null if rawConfig is null; parsing stops at the first invalid entry.
     */
    public static GradientBackgroundConfig parse(Context context, String rawConfig) {
        if (rawConfig == null) {
            return null;
        }
        GradientBackgroundConfig config = null;
        try {
            // Because config exists before parsing starts, an exception in a later entry still
            // returns the instance with every earlier entry applied. For example, "TL4;SWx;W20"
            // keeps the top-left radius but not the width.
            config = new GradientBackgroundConfig();
            String[] paramArr = rawConfig.split(";");
            // Entries that match no prefix, including empty ones, are skipped.
            for (String paramStr : paramArr) {
                // Two-letter prefixes are tested before the one-letter ones, so "SC" and "SW" are
                // not read as a start color and "CX"/"CY" are not read as a center color.
                // Reordering these branches would change what those entries mean.
                if (paramStr.startsWith("TL")) {
                    config.topLeftRadius = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("TR")) {
                    config.topRightRadius = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("BL")) {
                    config.bottomLeftRadius = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("BR")) {
                    config.bottomRightRadius = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("TP")) {
                    // Shape, stroke width, dash width and gap, gradient type and angle are stored
                    // as given, without ViewUtil.dp2px.
                    config.shape = Integer.parseInt(paramStr.substring(2));
                } else if (paramStr.startsWith("SC")) {
                    config.strokeColor = Color.parseColor(paramStr.substring(2));
                } else if (paramStr.startsWith("SW")) {
                    config.strokeWidth = Integer.parseInt(paramStr.substring(2));
                } else if (paramStr.startsWith("DW")) {
                    config.dashWidth = Integer.parseInt(paramStr.substring(2));
                } else if (paramStr.startsWith("DG")) {
                    config.dashGap = Integer.parseInt(paramStr.substring(2));
                } else if (paramStr.startsWith("CX")) {
                    config.gradientCenterX = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("CY")) {
                    config.gradientCenterY = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("GT")) {
                    config.gradientType = Integer.parseInt(paramStr.substring(2));
                } else if (paramStr.startsWith("GR")) {
                    config.gradientRadius = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(2)));
                } else if (paramStr.startsWith("W")) {
                    config.width = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(1)));
                } else if (paramStr.startsWith("H")) {
                    config.height = ViewUtil.dp2px(context, Integer.parseInt(paramStr.substring(1)));
                } else if (paramStr.startsWith("S")) {
                    config.startColor = Color.parseColor(paramStr.substring(1));
                } else if (paramStr.startsWith("C")) {
                    config.centerColor = Color.parseColor(paramStr.substring(1));
                } else if (paramStr.startsWith("E")) {
                    config.endColor = Color.parseColor(paramStr.substring(1));
                } else if (paramStr.startsWith("A")) {
                    config.angle = Integer.parseInt(paramStr.substring(1));
                }
            }
        } catch (Throwable e) {
        }
        return config;
    }

    public final Drawable createDrawable() {
        try {
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            try {
                // Maps angle to an orientation. For example, angle 2 gives TOP_BOTTOM, and angle 9
                // keeps the LEFT_RIGHT set above.
                switch (angle) {
                case 0:
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                case 0x01:
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                    break;
                case 0x02:
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                    break;
                case 0x03:
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    break;
                case 0x04:
                    orientation = GradientDrawable.Orientation.TL_BR;
                    break;
                case 0x05:
                    orientation = GradientDrawable.Orientation.TR_BL;
                    break;
                case 0x06:
                    orientation = GradientDrawable.Orientation.BL_TR;
                    break;
                case 0x07:
                    orientation = GradientDrawable.Orientation.BR_TL;
                    break;
                }
            } catch (Throwable e) {
            }
            int[] colors = null;
            // If only the center color is missing, start and end still form a two-color gradient.
            // If the end is missing but the start is set, the code falls through to a solid fill.
            if (centerColor != 0x01 && startColor != 0x01 && endColor != 0x01) {
                colors = new int[] { startColor, centerColor, endColor };
            } else if (endColor != 0x01 && startColor != 0x01) {
                colors = new int[] { startColor, endColor };
            }
            GradientDrawable gradientDrawable = null;
            try {
                if (colors != null) {
                    gradientDrawable = new GradientDrawable(orientation, colors);
                    try {
                        gradientDrawable.setShape(shape);
                    } catch (Throwable e) {
                    }
                } else if (startColor != 0x01) {
                    gradientDrawable = new GradientDrawable();
                    try {
                        gradientDrawable.setColor(startColor);
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable e) {
                gradientDrawable = null;
            }
            // With no start color no drawable is built, and the method returns null.
            if (gradientDrawable != null) {
                // GradientDrawable expects an x and a y radius for each corner, clockwise from
                // top-left. That is why each value appears twice and bottom-right comes before
                // bottom-left.
                gradientDrawable.setCornerRadii(new float[] { topLeftRadius, topLeftRadius, topRightRadius,
                        topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
                if (strokeColor != 0x01) {
                    // Dash width and gap of 0 give a solid stroke line.
                    gradientDrawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
                }
                if (this.width > 0 && this.height > 0) {
                    gradientDrawable.setSize(this.width, this.height);
                }
                // The center is set only when both coordinates and the size are positive, so a
                // center on either axis at 0 is ignored. It is passed as fractions of the size.
                if (gradientCenterX > 0 && gradientCenterY > 0 && width > 0 && height > 0) {
                    // For example, with a converted center X of 50 and a width of 200, the X
                    // fraction is 0.25.
                    gradientDrawable.setGradientCenter(gradientCenterX / (float) width, gradientCenterY / (float) height);
                }
                if (gradientType >= 0) {
                    gradientDrawable.setGradientType(gradientType);
                }
                if (gradientRadius > 0) {
                    gradientDrawable.setGradientRadius(gradientRadius);
                }
                return gradientDrawable;
            }
        } catch (Throwable e) {
        }
        // Reached when no start color is set or when any step above throws.
        return null;
    }
}

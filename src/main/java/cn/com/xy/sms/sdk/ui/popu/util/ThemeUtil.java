/*
 * Turns a bubble's colour value into a colour and applies it to text or to a background drawable.
 * When the value names no colour, it falls back to a default colour or drawable, or leaves the
 * view as it is. parseColor is the one place values are read, so setTextColor and setViewBg accept
 * the same forms; setViewBgGradual instead hands its value to GradientBackgroundConfig.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * Colours and backgrounds of bubble views. A bubble value names a colour either as "#rrggbb" /
 * "#aarrggbb" or as a theme colour code ("3010" for R.color.duoqu_theme_color_3010); an empty or
 * unknown value leaves the part's default.
 */
public class ThemeUtil {

	/** The colour resource of a theme colour code, 0 for an unknown code. */
	public static int getColorId(int code) {
		switch (code) {
		case 1090:
			return R.color.duoqu_theme_color_1090;
		case 3010:
			return R.color.duoqu_theme_color_3010;
		case 4010:
			return R.color.duoqu_theme_color_4010;
		case 5011:
			return R.color.duoqu_theme_color_5011;
		default:
			return 0;
		}
	}

	/** The colour a bubble value names, or null when it names none. */
	private static Integer parseColor(Context context, String value) {
		if (StringUtils.isNull(value)) {
			return null;
		}
		try {
			// Color.parseColor throws on a malformed "#" value; that, and a code that is not a
			// number, are caught below and give null.
			if (value.startsWith("#")) {
				return Color.parseColor(value);
			}
			// A code is trimmed before parsing, so " 3010" works; "#" values are not trimmed.
			int colorId = getColorId(Integer.parseInt(value.trim()));
			return colorId != 0 ? context.getColor(colorId) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static void setTextColor(Context context, TextView view, String colorValue, int defaultColorId) {
		if (view == null) {
			return;
		}
		Integer color = parseColor(context, colorValue);
		// The value wins over the default; with neither (default id 0), the view keeps its current
		// colour.
		if (color == null && defaultColorId != 0) {
			color = context.getColor(defaultColorId);
		}
		if (color != null) {
			view.setTextColor(color);
		}
	}

	public static void setViewBg(Context context, View view, String bgValue, int defaultDrawableId) {
		// cornerDp -1 keeps the drawable's own corners, and default colour 0 means none, so only
		// the value's own colour fills it.
		setViewBg(context, view, bgValue, defaultDrawableId, -1, 0);
	}

	/**
	 * Sets the drawable as background, filled with the colour the value names (else with the
	 * default colour). cornerDp >= 0 rounds its corners by that many dp.
	 */
	public static void setViewBg(Context context, View view, String bgValue, int drawableId, int cornerDp,
			int defaultColorId) {
		if (view == null) {
			return;
		}
		Integer color = parseColor(context, bgValue);
		if (color == null && defaultColorId != 0) {
			color = context.getColor(defaultColorId);
		}
		// mutate() gives this view its own drawable state, so the colour and corners set here do
		// not change other views that use the same drawable.
		Drawable drawable = context.getDrawable(drawableId).mutate();
		// A drawable that is not a GradientDrawable is used as it is, with no colour or corners.
		if (drawable instanceof GradientDrawable) {
			if (color != null) {
				((GradientDrawable) drawable).setColor(color);
			}
			if (cornerDp >= 0) {
				((GradientDrawable) drawable).setCornerRadius(ViewUtil.dp2px(context, cornerDp));
			}
		}
		view.setBackground(drawable);
	}

	/**
	 * A gradient background described by the value (GradientBackgroundConfig's form, e.g.
	 * "S#ff3366;E#ff9933;TL4"), else the default drawable.
	 */
	public static void setViewBgGradual(Context context, View view, String bgValue, int defaultDrawableId) {
		if (view == null) {
			return;
		}
		GradientBackgroundConfig config = GradientBackgroundConfig.parse(context, bgValue);
		// Falls back when the value does not parse or yields no drawable.
		Drawable drawable = config != null ? config.createDrawable() : null;
		if (drawable != null) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundResource(defaultDrawableId);
		}
	}
}

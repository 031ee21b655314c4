/*
 * Converts dp to pixels and clears the touched link's highlight for the bubble views.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;

/**
 * View helpers of the bubble views.
 */
public class ViewUtil {

	public static int dp2px(Context context, int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, so 5 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Ends the highlight and press of the link being touched. */
	public static void clearSpan() {
		((LinkTouchMovementMethod) LinkTouchMovementMethod.getLinkTouchInstance()).clear();
	}
}

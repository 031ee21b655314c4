/*
 * Fills the span's background with black at alpha 0x33 of 0xFF, a translucent shade over the
 * text's own background.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.text.style.BackgroundColorSpan;

/**
 * The light grey behind a link while it is pressed.
 */
public class BackgroundHighlightSpan extends BackgroundColorSpan {

	public BackgroundHighlightSpan() {
		super(0x33000000);
	}
}

/*
 * Sets text and visibility on views that may be null, so a part can pass views its layout lacks
 * without checks of its own.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.view.View;
import android.widget.TextView;

import cn.com.xy.sms.sdk.util.StringUtils;

/**
 * Text and visibility of bubble views, safe on views a layout does not have.
 */
public class ContentUtil {

	public static final String NO_DATA = "--";

	public static final String CALLS_MESSAGE_UKNOWN = "未知号码";

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** Shows text, or defaultText when text is empty. */
	public static void setText(TextView view, String text, String defaultText) {
		if (view == null) {
			return;
		}
		// A non-empty text is shown as it is; otherwise the default is shown, even when it is
		// empty too.
		view.setText(StringUtils.isNull(text) ? defaultText : text);
	}
}

/*
 * Builds a spacer view from the bottom-space layout and sets the height of its single view to the
 * given value through setHeight.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.assistant.R;

public class BottomSpaceCard {

	public static RemoteViews createBottomSpace(Context context, int height) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.card_bottom_space);
		contentView.setInt(R.id.bottom, "setHeight", height);
		return contentView;
	}
}

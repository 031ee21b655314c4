/*
 * Stacks the views of its parts vertically in the order addPart is called, and links each part
 * back to this view so the part can reach changeData.
 */
package cn.com.xy.sms.sdk.ui.popu.popupview;

import android.content.Context;
import android.widget.LinearLayout;

import cn.com.xy.sms.sdk.ui.popu.part.UIPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A message bubble: its parts stacked from head to bottom. When one part's data changes (another
 * flight or train chosen, a station found), every part is handed the change.
 */
public class BasePopupView extends LinearLayout {

	private final List<UIPart> mParts = new ArrayList<UIPart>();

	public BasePopupView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void addPart(UIPart part) {
		mParts.add(part);
		// The back-reference is set before the view is added.
		part.mBasePopupView = this;
		addView(part.mView);
	}

	public void changeData(Map<String, Object> data) {
		// Every part is told, the one that raised the change included, in the order the parts were
		// added.
		for (UIPart part : mParts) {
			part.changeData(data);
		}
	}
}

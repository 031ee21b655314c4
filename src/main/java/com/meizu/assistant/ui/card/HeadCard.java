/*
 * Builds the RemoteViews for the card header: build picks a title style from the head info's type,
 * and every path ends by wiring the settings entry. Titles show the app name or a fixed guide
 * string at a dimension size, or show the regard text at a size shrunk until it fits the screen
 * width. Two styles also start a frame animation on the mini app indicator by giving it 105
 * drawable ids found by reflection, while the default style stops and hides it.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.ReflectUtils;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.CardHeadInfo;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.lang.reflect.Field;

class HeadCard {

	/**
	 * headInfo must be non-null. Types 7 and 8 share the regard path. Any type not listed leaves
	 * the header text as the layout defines it, but the settings click is still attached.
	 */
	public static RemoteViews build(Context context, CardHeadInfo headInfo) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_head_layout);
		remoteViews.setViewVisibility(R.id.card_head_layout, View.VISIBLE);
		Log.d("HeadCard", "headInfo:" + headInfo);
		switch (headInfo.infoType) {
		case 0:
			setDefaultTitle(context, remoteViews);
			break;
		case 5:
			setAppNameWithAnim(context, remoteViews);
			break;
		case 7:
		case 8:
			setTitleFromBean(context, remoteViews,headInfo.regard);
			break;
		case 10:
			setSlideGuideTitle(context, remoteViews);
			break;
		default:

		}
		setSettingClick(context, remoteViews);
		return remoteViews;
	}

	private static void setDefaultTitle(Context context, RemoteViews remoteViews) {
		remoteViews.setTextViewText(R.id.head_txt, context.getResources().getString(R.string.assistant_app_name));
		int textSize = CardCommon.getCardResources(context).getDimensionPixelSize(R.dimen.head_aicy_txt_size);
		Log.d("HeadCard", "textSize:" + textSize);
		remoteViews.setTextViewTextSize(R.id.head_txt, TypedValue.COMPLEX_UNIT_PX, textSize);
		// Calls the indicator's stopAnim(boolean) method before hiding it, so the animation is
		// halted and not only made invisible.
		remoteViews.setBoolean(R.id.mini_app_indicator, "stopAnim", true);
		remoteViews.setViewVisibility(R.id.mini_app_indicator, View.GONE);
	}

	private static void setAppNameWithAnim(Context context, RemoteViews remoteViews) {
		remoteViews.setTextViewText(R.id.head_txt, context.getResources().getString(R.string.assistant_app_name));
		int textSize = CardCommon.getCardResources(context).getDimensionPixelSize(R.dimen.head_aicy_txt_size);
		remoteViews.setTextViewTextSize(R.id.head_txt, TypedValue.COMPLEX_UNIT_PX, textSize);
		startArrowAnim(remoteViews);
	}

	private static void setTitleFromBean(Context context,RemoteViews remoteViews,RegardBean regard) {
		remoteViews.setViewVisibility(R.id.mini_app_indicator, View.GONE);
		// regard must be non-null because its text is read directly. Empty text makes fitTextSize
		// return the default size.
		int size=fitTextSize(context,regard.regard);
		remoteViews.setTextViewTextSize(R.id.head_txt, TypedValue.COMPLEX_UNIT_PX,size);
		remoteViews.setTextViewText(R.id.head_txt,regard.regard);
	}

	/**
	 * Steps the size down one pixel at a time from regard_txt_size until the measured width fits
	 * within the screen width minus 100dp, stopping at 30px. strWidth starts at Integer.MAX_VALUE
	 * so the first pass always measures. The size is decremented after each measurement, so the
	 * result is one below the last size measured. With a default of 48 that already fits, the loop
	 * measures at 48, drops to 47 and returns 47. If no size fits, the loop ends when the size
	 * reaches 30, and 30 is returned.
	 */
	private static int fitTextSize(Context context, final String str){
		int defaultSize = CardCommon.getCardResources(context).getDimensionPixelSize(R.dimen.regard_txt_size);
		int curSize = defaultSize;
		float strWidth = Integer.MAX_VALUE;
		Paint paint = new Paint();
		int fitWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(100);
		int minSize = 30;//文字太长时的最小字号
		if(TextUtils.isEmpty(str)){
			return curSize;
		}
		do{
			if(strWidth<=fitWidth){
				break;
			}
			paint.setTextSize(curSize);
			strWidth = paint.measureText(str);
			AssistantLog.debug("HeadCard", "strWidth "+strWidth);
		}while(--curSize>minSize);
		return curSize;
	}
	
	private static void setSlideGuideTitle(Context context, RemoteViews remoteViews) {
		remoteViews.setTextViewText(R.id.head_txt, context.getResources().getString(R.string.mini_app_slide_guide));
		int textSize = CardCommon.getCardResources(context).getDimensionPixelSize(R.dimen.regard_txt_size);
		remoteViews.setTextViewTextSize(R.id.head_txt, TypedValue.COMPLEX_UNIT_PX, textSize);
		startArrowAnim(remoteViews);
	}

	private static void startArrowAnim(RemoteViews remoteViews) {
		// Frames are looked up as arrow_0 through arrow_104. A name with no matching drawable
		// field becomes -1 in the array instead of aborting the loop.
		int resIds[] = new int[105];
		for (int i = 0; i < resIds.length; i++) {
			resIds[i] = getArrowResId("arrow_" + i);
		}
		remoteViews.setViewVisibility(R.id.mini_app_indicator, View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("extra_anim_app_res_id", resIds);
		intent.putExtra("extra_default_res_id", R.drawable.arrow_0);
		// setIntent makes the host call the indicator view's startAnim(Intent) method, passing the
		// frame ids and arrow_0 as the fallback frame.
		remoteViews.setIntent(R.id.mini_app_indicator, "startAnim", intent);
	}

	/**
	 * Reads the static int field of R.drawable by name. Any failure, such as a missing field, is
	 * logged and yields -1.
	 */
	private static int getArrowResId(String name) {
		int resId;
		try {
			Field field = ReflectUtils.getField(R.drawable.class, name);
			resId = (Integer) field.get(null);
		} catch (Exception e) {
			resId = -1;
			Log.w("HeadCard", "", e);
		}
		return resId;
	}
	
	private static void setSettingClick(Context context, RemoteViews remoteViews) {
		Intent settingIntent=ActivityJump.createAssistantSettingsIntent();
		// The click-statistics call runs on the intent before it is wrapped, so anything it puts
		// on the intent is captured by the PendingIntent.
		CardCommon.staticsClickButton(context, settingIntent, "click_card_head", "btn_setting_entry");
		PendingIntent settingPendingIntent = PendingIntentUtil.getActivitySafelyChecked(context, 0, settingIntent,
			PendingIntent.FLAG_UPDATE_CURRENT, true);
		remoteViews.setOnClickPendingIntent(R.id.setting_entry, settingPendingIntent);
	}

}

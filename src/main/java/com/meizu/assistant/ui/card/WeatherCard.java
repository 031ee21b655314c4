/*
 * Builds the weather card from today's conditions and a forecast list of up to five days.
 * fillWeatherView shows a placeholder when either input is null, which reads "getting data" online
 * or "network unavailable" offline with a settings tap, and hides the content and fold controls.
 * Otherwise it binds today's values, picks the tap target based on whether the weather app is
 * installed, and fills the forecast columns. It gives every row the same temperature width,
 * measured from the widest label, so the columns line up. buildCollapsedView only swaps the fold
 * icon and toggles the height.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.WeatherBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherCard {

	/**
	 * Overwritten on each full build and read right after within fillWeatherView.
	 */
	private static boolean weatherAppInstalled = true;

	/**
	 * These parallel arrays are indexed by forecast day, and the column arrays' length of five
	 * bounds how many days are shown.
	 */
	private static final int[] weekTextIds = {
			R.id.week0, R.id.week1, R.id.week2, R.id.week3, R.id.week4
	};

	private static final int[] dateIds = {
			R.id.date0, R.id.date1, R.id.date2, R.id.date3, R.id.date4
	};

	private static final int[] weekIconIds = {
			R.id.ic_week_weather0, R.id.ic_week_weather1, R.id.ic_week_weather2,
			R.id.ic_week_weather3, R.id.ic_week_weather4
	};

	private static final int[] weatherIds = {
			R.id.weather0, R.id.weather1, R.id.weather2, R.id.weather3, R.id.weather4
	};

	private static final int[] nightTempIds = {
			R.id.temp_night0, R.id.temp_night1, R.id.temp_night2, R.id.temp_night3, R.id.temp_night4
	};

	private static final int[] dayTempIds = {
			R.id.temp_day0, R.id.temp_day1, R.id.temp_day2, R.id.temp_day3, R.id.temp_day4
	};

	private static final int[] col1Ids = {
			R.id.col_1_0, R.id.col_1_1, R.id.col_1_2, R.id.col_1_3, R.id.col_1_4
	};

	private static final int[] col2Ids = {
			R.id.col_2_0, R.id.col_2_1, R.id.col_2_2, R.id.col_2_3, R.id.col_2_4
	};

	private static final int[] col3Ids = {
			R.id.col_3_0, R.id.col_3_1, R.id.col_3_2, R.id.col_3_3, R.id.col_3_4
	};

	public static RemoteViews buildWeatherView(Context context, WeatherBean today,
			List<WeatherBean> list, boolean isExpanded) {
		RemoteViews remoteViews = fillWeatherView(context, today, list,isExpanded);
		// 设置 layout_height，-2=wrap_content
		if (today != null && list != null) {
			remoteViews.setInt(R.id.animate_height_layout, "setHeight", isExpanded ? 0 : -2);
		}
		return remoteViews;
	}

	public static RemoteViews buildCollapsedView(Context context, boolean isExpanded) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_weather);
		remoteViews.setImageViewResource(R.id.card_fold_icon,
				isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
		RemoteViewsHeightUtil.animateHeightToggle(remoteViews, isExpanded);
		return remoteViews;
	}

	private static RemoteViews fillWeatherView(Context context, WeatherBean today,
			List<WeatherBean> list, boolean isExpanded) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_weather);
		RemoteViewsCardUtil.setCard(remoteViews, R.drawable.card_weather_icon, context.getResources()
				.getString(R.string.card_weather_title), isExpanded, foldIntent(context, isExpanded));

		if (today == null || list == null) {
			remoteViews.setViewVisibility(R.id.no_network, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.content_area, View.GONE);
			remoteViews.setViewVisibility(R.id.animate_height_layout, View.GONE);
			remoteViews.setViewVisibility(R.id.expand_click_area, View.GONE);
			remoteViews.setViewVisibility(R.id.card_fold_icon, View.GONE);
			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				remoteViews.setViewVisibility(R.id.card_default_tip_tv, View.GONE);
				remoteViews.setViewVisibility(R.id.card_default_tip_tv_1, View.VISIBLE);
				remoteViews.setTextViewText(R.id.card_default_tip_tv_1,
						context.getString(R.string.getting_data));
			} else {
				remoteViews.setViewVisibility(R.id.card_default_tip_tv, View.VISIBLE);
				remoteViews.setTextViewText(R.id.card_default_tip_tv,
						context.getString(R.string.network_unavailable));

				remoteViews.setViewVisibility(R.id.card_default_tip_tv_1, View.GONE);
			}

			// A settings tap is offered only while offline; online, null clears any click left
			// from an earlier build.
			remoteViews.setOnClickPendingIntent(R.id.no_network,  isNetworkAvailable ? null: ActivityJump.createCardSettingsPendingIntent(context));
			return remoteViews;
		}


		remoteViews.setViewVisibility(R.id.no_network, View.GONE);

		remoteViews.setViewVisibility(R.id.content_area, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.animate_height_layout, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.expand_click_area, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.card_fold_icon, View.VISIBLE);

		// If installed, tapping opens the weather screen and records a click statistic; if not, it
		// uses a recall intent for the weather package.
		weatherAppInstalled = AppUtil.isAppExist(context, "com.meizu.flyme.weather");
		if (weatherAppInstalled) {
			remoteViews.setOnClickPendingIntent(R.id.weather_content, openWeatherIntent(context));
		} else {
			remoteViews.setOnClickPendingIntent(R.id.weather_content, weatherAppIntent(context));
		}

		remoteViews.setTextViewText(R.id.weather_city, today.area);
		remoteViews.setTextViewText(R.id.weather_desc, today.getWeatherDesc());
		remoteViews.setTextViewText(R.id.weather_temp, today.tempNow);
		// Light typeface for the current temperature
		remoteViews.setString(R.id.weather_temp, "setTypefaceFile", "/system/fonts/Roboto-Light.ttf");
		remoteViews.setImageViewResource(R.id.main_weather_icon, today.iconRes);

		remoteViews.setImageViewResource(R.id.card_fold_icon,
				isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
		// The title row also triggers the fold broadcast, with the same action and request code as
		// the header.
		remoteViews.setOnClickPendingIntent(R.id.card_title_layout, foldIntent(context, isExpanded));


		long now = System.currentTimeMillis();
		// Locale.CHINA fixes the weekday names and date style whatever the device locale is.
		SimpleDateFormat sdfWeek = new SimpleDateFormat("EE", Locale.CHINA);
		SimpleDateFormat sdfShort = new SimpleDateFormat("M/d", Locale.CHINA);
		// The paint uses the same text size as the temperature views, so the measured widths in
		// pixels match what is drawn.
		TextPaint textPaint = new TextPaint();
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.weather_temp_size));
		int nightTempLength = 0;
		int dayTempLength = 0;
		// This measures every list entry, even past the fifth, so the widest low and high labels
		// set widths shared by all rows.
		for (int i = 0; i < list.size(); i++) {
			int nightLen = Math
					.round(Layout.getDesiredWidth(list.get(i).tempLow + "\u00B0", textPaint));
			if (nightTempLength < nightLen) {
				nightTempLength = nightLen;
			}
			int dayLen = Math.round(
					Layout.getDesiredWidth(list.get(i).tempHigh + "\u00B0", textPaint));
			if (dayTempLength < dayLen) {
				dayTempLength = dayLen;
			}
		}
		for (int i = 0; i < col1Ids.length; i++) {
			if (i < list.size()) {
				remoteViews.setViewVisibility(col1Ids[i], View.VISIBLE);
				remoteViews.setViewVisibility(col2Ids[i], View.VISIBLE);
				remoteViews.setViewVisibility(col3Ids[i], View.VISIBLE);

				// Day i is shown as now plus i+1 days, so the first entry is labelled "tomorrow";
				// for example, i = 2 gives the date three days from now.
				Date date = new Date(now + (1 + i) * 1000L * 60L * 60L * 24L);
				if (i == 0) {
					remoteViews.setTextViewText(weekTextIds[i],
							context.getText(R.string.week_tomorrow));
				} else {
					remoteViews.setTextViewText(weekTextIds[i], sdfWeek.format(date));
				}
				remoteViews.setTextViewText(dateIds[i], sdfShort.format(date));
				remoteViews.setImageViewResource(weekIconIds[i], list.get(i).iconRes);
				remoteViews.setTextViewText(weatherIds[i], list.get(i).weather);

				int tempLow = list.get(i).tempLow;
				int tempHigh = list.get(i).tempHigh;
				String tempLowString = tempLow + "\u00B0";
				String tempHighString = tempHigh + "\u00B0";
				// Setting a fixed width on every row keeps the degree signs aligned even when one
				// day has a wider number, such as -10 next to 5.
				remoteViews.setInt(nightTempIds[i], "setWidth", nightTempLength);
				remoteViews.setTextViewText(nightTempIds[i], tempLowString);

				remoteViews.setTextViewText(dayTempIds[i], tempHighString);
				remoteViews.setInt(dayTempIds[i], "setWidth", dayTempLength);
			} else {
				// Columns with no forecast entry are removed, so a short list leaves no blank
				// columns.
				remoteViews.setViewVisibility(col1Ids[i], View.GONE);
				remoteViews.setViewVisibility(col2Ids[i], View.GONE);
				remoteViews.setViewVisibility(col3Ids[i], View.GONE);
			}
		}
		return remoteViews;
	}

	private static PendingIntent weatherAppIntent(Context context) {
		// This uses request code 1, like openWeatherIntent; only one of the two is assigned on
		// each build.
		Intent intent = ActivityJump.createRecallAppIntent(context, "com.meizu.flyme.weather");
		return PendingIntentUtil.getActivitySafely(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent openWeatherIntent(Context context) {
		Intent intent = ActivityJump.createWeatherIntent();
		CardCommon.staticsClickButton(context, intent, "click_weather_card",  "btn_open_weather");
		return PendingIntentUtil.getActivitySafely(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent foldIntent(Context context, boolean isExpanded) {
		Intent intent = new Intent("WeatherCard.ACTION_FOLD");
		intent.setPackage("com.meizu.assistant");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fold tag ends in 0 when the card is expanded and 1 when it is collapsed.
		CardCommon.createPersonalButtonStatics(context, intent, "click_weather_card", "btn_click_fold__" + (isExpanded ? 0 : 1));
		return PendingIntentUtil.getBroadcastSafely(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

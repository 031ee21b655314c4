/*
 * Builds the usage-statistics card: total screen-on time, the screen-on and notification counts,
 * and up to five apps with bars sized relative to the first app. UsageDuration rounds a
 * millisecond count and splits it into hours, minutes and seconds for the labels. bindClickArea
 * makes the content area clickable only when a suitable statistics app version is installed.
 * buildCollapsedView only swaps the fold icon and toggles the height.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewBackgroundUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;

import java.util.List;

public class BehaviorCard {

	/**
	 * These five arrays are parallel and indexed by app row; their length of five matches the loop
	 * bound in buildView.
	 */
	private static final int[] appIds = new int[]{
			R.id.app_1, R.id.app_2, R.id.app_3, R.id.app_4, R.id.app_5
	};

	private static final int[] iconIds = new int[]{
			R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5
	};
	private static final int[] progressIds = new int[]{
			R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4, R.id.progress5
	};
	private static final int[] spacerIds = new int[]{
			R.id.spacer1, R.id.spacer2, R.id.spacer3, R.id.spacer4, R.id.spacer5
	};
	private static final int[] totalTextIds = new int[]{
			R.id.txt_total1, R.id.txt_total2, R.id.txt_total3, R.id.txt_total4, R.id.txt_total5
	};

	public static RemoteViews buildView(Context context, long screenOnTotalTime, int screenOnCount,
			int notificationCount, List<BehaviorCardProvider.AppUsageItem> data, boolean isExpanded) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_behavior);
		RemoteViewsCardUtil.setCard(remoteView, R.drawable.card_behavior_icon,
				context.getResources().getString(R.string.card_behavior_title), isExpanded, foldIntent(context, isExpanded));
		UsageDuration usageDuration = UsageDuration.fromMillis(screenOnTotalTime);
		// The hour text is always set, but it is shown only when at least one whole hour exists.
		remoteView.setViewVisibility(R.id.total_use_h, usageDuration.hours > 0 ? View.VISIBLE : View.GONE);
		remoteView.setViewVisibility(R.id.total_use_h_desc, usageDuration.hours > 0 ? View.VISIBLE : View.GONE);
		remoteView.setTextViewText(R.id.total_use_h, String.valueOf(usageDuration.hours));
		// Because fromMillis rounds anything over a minute to whole minutes, seconds are non-zero
		// only for totals of one minute or less. For example, 45,400 ms shows "45" with the second
		// label, and 3,690,000 ms rounds to 1 h 2 min.
		if (usageDuration.minutes > 0 || usageDuration.seconds > 0) {
			remoteView.setViewVisibility(R.id.total_use_m, View.VISIBLE);
			remoteView.setViewVisibility(R.id.total_use_m_desc, View.VISIBLE);
			if (usageDuration.seconds > 0) {
				remoteView.setTextViewText(R.id.total_use_m, String.valueOf(usageDuration.seconds));
				remoteView.setTextViewText(R.id.total_use_m_desc, context.getString(R.string.behavior_app_total_second));
			} else {
				remoteView
						.setTextViewText(R.id.total_use_m, String.valueOf(usageDuration.minutes));
				// The minute label depends on whether an hour value comes before it.
				remoteView.setTextViewText(R.id.total_use_m_desc, context.getString(usageDuration.hours
						> 0 ? R.string.behavior_app_total_minute : R.string.behavior_app_total_minute_single));
			}
		} else {
			remoteView.setViewVisibility(R.id.total_use_m, View.GONE);
			remoteView.setViewVisibility(R.id.total_use_m_desc, View.GONE);
		}

		remoteView.setTextViewText(R.id.screen_on, String.valueOf(screenOnCount));
		remoteView.setTextViewText(R.id.notifications, String.valueOf(notificationCount));
		// max holds the first app's rounded seconds, and every later bar is weighted against it.
		long max = 0;
		for (int i = 0; i < 5; i++) {
			if (i < data.size()) {
				BehaviorCardProvider.AppUsageItem item = data.get(i);
				UsageDuration usage = UsageDuration.fromMillis(item.usageTime);
				remoteView.setTextViewText(totalTextIds[i], usage.toDisplayString(context));
				remoteView.setImageViewBitmap(iconIds[i], item.icon);

				long total = usage.totalMillis / 1000;
				if (i == 0) {
					max = total;
				} else {
					// For a first app at 600 s and this app at 200 s, the weight is 600/200 - 1 =
					// 2, and an equal time gives 0. total is at least 1 because fromMillis never
					// returns less than one second, so this never divides by zero.
					float weight = (float) max / (float) total - 1;
					remoteView.setFloat(spacerIds[i], "setWeight", weight);
				}
				remoteView.setViewVisibility(appIds[i], View.VISIBLE);
			} else {
				// Rows past the end of the data are removed from the layout, so fewer than five
				// apps leave no gaps.
				remoteView.setViewVisibility(appIds[i], View.GONE);
			}
		}

		// With no app data, the app area gives way to the default tip.
		remoteView.setViewVisibility(R.id.apps_area, data.size() == 0 ? View.GONE : View.VISIBLE);
		remoteView.setViewVisibility(R.id.card_default_tip_layout, data.size() == 0 ? View.VISIBLE : View.GONE);

		remoteView.setInt(R.id.animate_height_layout, "setHeight", isExpanded ? 0 : -2);

		bindClickArea(context, remoteView, isExpanded);
		return remoteView;
	}

	public static RemoteViews buildCollapsedView(Context context, boolean isExpanded) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.card_behavior);
		remoteView.setImageViewResource(R.id.card_fold_icon,
				isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
		RemoteViewsHeightUtil.animateHeightToggle(remoteView, isExpanded);
		return remoteView;
	}

	private static void bindClickArea(Context context, RemoteViews view, boolean isExpanded) {
		boolean enabled = false;
		PendingIntent pendingIntent = null;

		int scVersionCode = AppUtil.getAppVersionCode(context, "com.meizu.sceneinfo");
		// A sceneinfo version of 6000000 or above enables the statistics page directly. Otherwise
		// the net contact service is used only for versions 5007000 to 5999999, and versions of 0
		// or below are excluded.
		if (scVersionCode >= 6000000) {
			enabled = true;
			pendingIntent = usageStatsIntent(context, false);
		} else {
			// fall back to the net contact service within its supported version range
			int netServiceVersionCode = AppUtil
					.getAppVersionCode(context, "com.meizu.netcontactservice");
			if (netServiceVersionCode < 6000000 && netServiceVersionCode > 0) {
				enabled = netServiceVersionCode
						>= 5007000;
				if (enabled) {
					pendingIntent = usageStatsIntent(context, true);
				}
			}
		}

		// When no version qualifies, the intent is null, so the content area has no click action
		// and is shown disabled.
		view.setOnClickPendingIntent(R.id.content_area, pendingIntent);
		RemoteImageUtils.setViewEnabled(view, R.id.content_area, enabled);
		RemoteViewBackgroundUtil.setItemBackground(view, R.id.content_area, isExpanded);
	}

	private static PendingIntent usageStatsIntent(Context context, boolean isNetService) {
		Intent intent = ActivityJump.createUsageStatisticsIntent(isNetService);
		// The statistics tag is applied to the intent before it is wrapped, with request code 1
		// for this activity.
		CardCommon.staticsClickButton(context, intent, "click_card_statistics", "btn_card");
		return PendingIntentUtil.getActivitySafely(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent foldIntent(Context context, boolean isExpanded) {
		Intent intent = new Intent("BehaviorCard.ACTION_FOLD");
		intent.setPackage("com.meizu.assistant");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fold button tag ends in 0 when the card is expanded and 1 when it is collapsed.
		CardCommon.staticsClickButton(context, intent, "click_card_statistics",
				"btn_click_fold_" + (isExpanded ? 0 : 1));
		return PendingIntentUtil.getBroadcastSafely(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static class UsageDuration {
		int hours;
		int minutes;
		int seconds;
		long totalMillis;

		// rounds to whole minutes above one minute, else to whole seconds, at least one second
		static UsageDuration fromMillis(long time) {
			// The rounding is half-up. For example, 90,000 ms has a 30,000 remainder and becomes
			// 120,000 (2 min), and 1,499 ms becomes 1,000.
			if (time > 60 * 1000) {
				if (time % (60 * 1000) >= 30 * 1000) {
					time += 60 * 1000;
				}
				time -= time % (60 * 1000L);
			} else {
				if (time % 1000 >= 500) {
					time += 1000;
				}
				time -= time % 1000;
			}
			// This floor makes zero or tiny usage still read "1 second" and keeps totalMillis
			// non-zero for the bar weights.
			if (time < 1000) {
				time = 1000;
			}

			UsageDuration d = new UsageDuration();
			d.totalMillis = time;
			// The hours are not capped at 24, while the minutes and seconds are taken from the
			// remainder.
			d.hours = (int) (time / (60 * 60 * 1000));
			d.minutes = (int) (time % (60 * 60 * 1000) / (60 * 1000));
			d.seconds = (int) (time % (60 * 1000) / 1000);

			return d;
		}

		/**
		 * Only non-zero parts are appended, and since totalMillis is at least one second, the
		 * result is never empty.
		 */
		String toDisplayString(Context context) {
			StringBuilder sb = new StringBuilder();
			if (hours > 0) {
				sb.append(hours);
				sb.append(context.getString(R.string.behavior_app_total_hour));
			}
			if (minutes > 0) {
				sb.append(minutes);
				sb.append(context.getString(hours > 0 ? R.string.behavior_app_total_minute
						: R.string.behavior_app_total_minute_single));
			}
			if (seconds > 0) {
				sb.append(seconds);
				sb.append(context.getString(R.string.behavior_app_total_second));
			}
			return sb.toString();
		}
	}
}

/*
 * Builds the home-screen card that shows up to eight suggested apps as RemoteViews.
 * buildAppSuggestionView has fillAppSuggestionView hide the whole card for a null or empty list,
 * or else set up the foldable header and pass each of the eight slots to bindItem, and then sets
 * the animated layout height. bindItem logs a click statistic for the app and attaches its launch
 * PendingIntent. buildCollapsedView returns a small update that sets the root visible, swaps the
 * fold icon and toggles the height. buildHideSuggestionPopup describes a one-item popup menu for
 * the card.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.module.SuggestionAppBean;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;

import java.util.List;

public class AppSuggestionCard {

	// item, image, text, flag view ids for each slot
	private static final int[][] itemIdTable = {
			{R.id.item_0, R.id.image_0, R.id.text_0, R.id.flag_0},
			{R.id.item_1, R.id.image_1, R.id.text_1, R.id.flag_1},
			{R.id.item_2, R.id.image_2, R.id.text_2, R.id.flag_2},
			{R.id.item_3, R.id.image_3, R.id.text_3, R.id.flag_3},
			{R.id.item_4, R.id.image_4, R.id.text_4, R.id.flag_4},
			{R.id.item_5, R.id.image_5, R.id.text_5, R.id.flag_5},
			{R.id.item_6, R.id.image_6, R.id.text_6, R.id.flag_6},
			{R.id.item_7, R.id.image_7, R.id.text_7, R.id.flag_7},
	};

	public static RemoteViews buildAppSuggestionView(Context context, List<SuggestionAppBean> appList,
			boolean isExpanded) {
		RemoteViews view = fillAppSuggestionView(context, appList,isExpanded);
		// Height 0 is used when expanded and -2 when collapsed; this runs even when the list was
		// empty and the root was hidden.
		view.setInt(R.id.animate_height_layout, "setHeight", isExpanded ? 0 : -2);
		return view;
	}

	private static RemoteViews fillAppSuggestionView(@NonNull Context context,
			List<SuggestionAppBean> appList, boolean isExpanded) {


		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.card_app_suggestion);
		// A null list is treated like an empty one, so both take the hidden-card path below.
		int appSuggestionCount = appList != null ? appList.size() : 0;
		if(appSuggestionCount <= 0) {
			Log.d("AppSuggestionCard", "appSuggestionCount is empty");
			view.setViewVisibility(R.id.card_root_layout, View.GONE);
			return view;
		}
		RemoteViewsCardUtil.setFoldableCard(view, R.drawable.card_app_suggestion_icon,
				context.getResources().getString(R.string.card_app_suggestion_title), isExpanded, true, foldIntent(context));
		view.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
		// Capped at the table size: with 11 apps only the first 8 are bound, and with 3 apps slots
		// 3 to 7 get null.
		int realCount = Math.min(itemIdTable.length, appList.size());
		// The loop always covers every slot, so slots left over from an earlier, longer list are
		// reset by the null case.
		for(int i= 0; i< itemIdTable.length; i++) {
			bindItem(context, view, i<realCount?appList.get(i):null, i);
		}
		return view;
	}

	private static void bindItem(Context context, RemoteViews view , SuggestionAppBean appBean, int appIndex){
		int itemID = itemIdTable[appIndex][0];
		int imageID = itemIdTable[appIndex][1];
		int textID = itemIdTable[appIndex][2];
		int tagID = itemIdTable[appIndex][3];

		if(appBean == null) {
			Log.d("AppSuggestionCard", "appBean is null");
			// INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots stay in
			// their grid positions.
			view.setViewVisibility(itemID, View.INVISIBLE);
			return;
		}
		view.setViewVisibility(itemID, View.VISIBLE);
		view.setTextViewText(textID, appBean.appName);

		// Mini apps show the flag badge and fall back to the icon URL when no bitmap is loaded;
		// ordinary apps hide the badge and always use the bitmap.
		if(appBean.isMiniApp){
			view.setImageViewResource(tagID, R.drawable.mini_app_icon);
			view.setViewVisibility(tagID, View.VISIBLE);
			if(appBean.bitmap != null) {
				view.setImageViewBitmap(imageID, appBean.bitmap);
			}else {
				view.setImageViewUri(imageID, Uri.parse(appBean.miniAppIconUrl));
			}
		} else {
			view.setViewVisibility(tagID, View.GONE);
			view.setImageViewBitmap(imageID, appBean.bitmap);
		}
		// The statistic is recorded here while the card is bound, using the same launchIntent that
		// is then wrapped below.
		reportAppClick(context, appBean, appIndex);
		// The request code differs per slot so that FLAG_UPDATE_CURRENT does not replace another
		// slot's intent; for example, slot 2 with userId 0 gives 102.
		view.setOnClickPendingIntent(itemID, PendingIntentUtil.getActivitySafely(context, 100 + appIndex + appBean.userId,
				appBean.launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static RemoteViews buildCollapsedView(Context context, boolean isExpanded) {
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.card_app_suggestion);
		view.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
		view.setImageViewResource(R.id.card_fold_icon,
				isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
		RemoteViewsHeightUtil.animateHeightToggle(view, isExpanded);
		return view;
	}

	/**
	 * A broadcast limited to this package with request code 0; the fold handler receives the
	 * action string.
	 */
	private static PendingIntent foldIntent(Context context) {
		Intent intent = new Intent("AppSuggestionCard.ACTION_FOLD");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.meizu.assistant");
		return PendingIntentUtil.getBroadcastSafely(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static void reportAppClick(Context context, @NonNull SuggestionAppBean appBean, int index){
		// Server-configured apps report only the package name, while other suggestions also report
		// a 1-based position, so index 0 is sent as "1".
		if(appBean.isServerApp) {
			CardCommon.staticsClickButtonInLauncher(context, appBean.launchIntent, "config_app_click", new String[] {"app_name"}, new String[] {appBean.packageName});
		} else {
			CardCommon.staticsClickButtonInLauncher(context, appBean.launchIntent, "click_app_suggestion", new String[]{"app_name", "position"}, new String[] {appBean.packageName, String.valueOf(index + 1)});
		}
	}

	/**
	 * The single popup item uses the hide-suggestion label, and the provider's class name is
	 * passed along with the menu.
	 */
	public static PopupMenuParams buildHideSuggestionPopup(Context context) {
		return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon,
				R.layout.layout_popup_single_item, new int[]{R.id.item1},
				new String[]{context.getResources().getString(R.string.hide_suggestion_app)}, null, AppSuggestionCardProvider.class.getName());
	}
}

/*
 * Builds the home-screen bookmark card as RemoteViews, with up to five bookmark item slots under a
 * foldable header and a "view all" button at the bottom. buildCard hides the whole card when the
 * list is null or empty. Otherwise it binds the header to a fold broadcast and passes each of the
 * five slots to bindItem. A bookmark whose action and package match the built-in introduce entry
 * gets a default picture, a fixed title and source, and no time. createCard adds the folded or
 * expanded height. createFoldCard builds a separate update that only touches the fold icon, the
 * height animation and the first item's background.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.util.BookmarkTypeUtil;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewBackgroundUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;

import java.util.List;

public class BookmarkCard {

	/**
	 * Each row is one item slot, and bindItem reads its columns by position: 0 container, 1 image,
	 * 2 title, 3 source, 4 type, 5 time. The five rows cap how many bookmarks can be shown.
	 */
	private final static int[][] viewIds = {
			{R.id.item_0, R.id.image_0, R.id.text_0, R.id.from_0, R.id.type_0, R.id.time_0},
			{R.id.item_1, R.id.image_1, R.id.text_1, R.id.from_1, R.id.type_1, R.id.time_1},
			{R.id.item_2, R.id.image_2, R.id.text_2, R.id.from_2, R.id.type_2, R.id.time_2},
			{R.id.item_3, R.id.image_3, R.id.text_3, R.id.from_3, R.id.type_3, R.id.time_3},
			{R.id.item_4, R.id.image_4, R.id.text_4, R.id.from_4, R.id.type_4, R.id.time_4}
			};

	private static RemoteViews buildCard(Context context, List<BookmarkCardBean> cardBeans, boolean isFolded) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.card_bookmark);
		int count = cardBeans != null ? cardBeans.size() : 0;
		if (count <= 0) {
			contentView.setViewVisibility(R.id.card_root_layout, View.GONE);
			return contentView;
		}
		contentView.setViewVisibility(R.id.card_root_layout, View.VISIBLE);

		PendingIntent foldPi = createFoldIntent(context, isFolded);
		String foldTitle = context.getResources().getString(R.string.card_bookmark_title);
		RemoteViewsCardUtil.setCard(contentView, R.drawable.card_bookmark_icon, foldTitle, isFolded, foldPi);

		// Slots past the list size get null, so bindItem hides them; for example, 3 beans fill
		// slots 0–2 and hide slots 3 and 4, while 8 beans show only the first 5.
		int visibleCount = Math.min(5, count);
		for (int n = 0; n < 5; n++) {
			BookmarkCardBean cardBean = n < visibleCount ? cardBeans.get(n) : null;
			bindItem(context, contentView, cardBean, n, isFolded);
		}

		Intent intent = ActivityJump.createBookmarkListIntent();
		CardCommon.staticsClickButton(context, intent,
				"click_card_collection", "btn_more_collections");
		// Request code 0 is used here; the item click intents use their slot index as the request
		// code instead.
		PendingIntent pi = PendingIntentUtil.getActivitySafelyChecked(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
		contentView.setOnClickPendingIntent(R.id.card_bottom_button_layout, pi);
		contentView.setTextViewText(R.id.card_bottom_button, context.getResources().getString(R.string.card_bookmark_view_all));
		return contentView;
	}

	private static void bindItem(Context context, RemoteViews contentView,
			final BookmarkCardBean bean, int index, boolean isFolded) {
		int itemLayoutId = viewIds[index][0];
		int imgViewId = viewIds[index][1];
		int titleId = viewIds[index][2];
		int fromId = viewIds[index][3];
		int typeId = viewIds[index][4];
		int timeId = viewIds[index][5];
		if (bean == null) {
			contentView.setViewVisibility(itemLayoutId, View.GONE);
			return;
		}
		final boolean isIntroduce = isIntroduceAction(bean.uri, bean.packageName);
		contentView.setViewVisibility(itemLayoutId, View.VISIBLE);
		// Only the first slot takes a background that depends on the fold state; applyFoldedState
		// sets the same background on fold-only updates.
		if (index == 0) {
			RemoteViewBackgroundUtil.setItemBackground(contentView, itemLayoutId, isFolded);
		}
		// The image view is hidden only when there is no icon and the item is not the introduce
		// entry, because the introduce entry always shows the default picture.
		contentView.setViewVisibility(imgViewId, TextUtils.isEmpty(bean.icon) && !isIntroduce ? View.GONE : View.VISIBLE);
		String title;
		if (isIntroduce) {
			// 引导卡片：使用默认图
			title = context.getString(R.string.introduce_about_bookmark);
			RemoteImageUtils.setRoundedCorners(contentView, imgViewId, true, context.getResources().getDimension(R.dimen.card_img_radius));
			contentView.setImageViewResource(imgViewId, R.drawable.bookmark_default_item_pic);
		} else {
			// Title falls back in order: custom name, then page title, then the raw uri; for
			// example, an empty customName with title "News" shows "News".
			title = !TextUtils.isEmpty(bean.customName) ? bean.customName : (!TextUtils.isEmpty(bean.title) ? bean.title : bean.uri);
			if (!TextUtils.isEmpty(bean.icon) ) {
				RemoteImageUtils.setRoundedCorners(contentView, imgViewId, true, context.getResources().getDimension(R.dimen.card_img_radius));
				Uri uri = CardImageUtil.getBookmarkCardImage(context, Uri.parse(bean.icon));
				RemoteImageUtils.setImageUriWithPlaceholder(contentView, imgViewId, R.drawable.img_place_holder, uri);
			} else {
				// The image is cleared here, and its view is already hidden by the visibility set
				// above.
				contentView.setImageViewUri(imgViewId, null);
			}
		}
		contentView.setTextViewText(titleId, title);

		String type = BookmarkTypeUtil.getBookmarkTypeName(context, bean.type);
		contentView.setTextViewText(typeId, type);
		contentView.setViewVisibility(typeId, TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);

		contentView.setTextViewText(fromId, getSourceText(context, bean.packageName, isIntroduce));
		// 引导卡片隐藏时间
		contentView.setViewVisibility(timeId, isIntroduce ? View.GONE : View.VISIBLE);
		// The time text is still set for the introduce entry, but it stays hidden.
		contentView.setTextViewText(timeId, com.meizu.common.util.DateTimeUtils.formatTime(context, bean.time, 4));

		Intent intent = ActivityJump.createBookmarkCardIntent(context, bean, true);
		CardCommon.staticsClickButton(context, intent,
				"click_card_collection", "btn_click_collection");
		// The slot index (0–4) is used as the request code, which keeps the five items'
		// PendingIntents apart even if their intents differ only in extras.
		PendingIntent pi = PendingIntentUtil.getActivitySafelyChecked(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
		contentView.setOnClickPendingIntent(itemLayoutId, pi);
	}

	/**
	 * Source text falls back in order: the installed app's name, then the name stored in settings,
	 * then the generic share label. The introduce entry always shows the card title.
	 */
	public static String getSourceText(Context context, String pkg, boolean isIntroduce) {
		if (isIntroduce) {
			return context.getString(R.string.card_bookmark_title);
		}
		String sourceText = AppUtil.getAppName(context, pkg);
		if (sourceText == null) {
			sourceText = SettingManager.getInstance(context).appNameStore.getAppName(pkg);
		}
		if (sourceText == null) {
			sourceText = context.getString(R.string.bookmark_src_share);
		}
		return sourceText;
	}

	/**
	 * Both strings must match exactly, so a null action or package returns false. Callers pass the
	 * bookmark's uri as the action.
	 */
	public static boolean isIntroduceAction(String action, String pkg) {
		return TextUtils.equals(action, "com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE")
				&& TextUtils.equals(pkg, "com.meizu.assistant");
	}

	/**
	 * The broadcast is limited to the app's own package. The statistics label ends in "0" when
	 * folded and "1" when expanded.
	 */
	private static PendingIntent createFoldIntent(Context context, boolean isFolded) {
		Intent foldIntent = new Intent("BookmarkCard.ACTION_FOLD");
		foldIntent.setPackage("com.meizu.assistant");
		foldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CardCommon.createPersonalButtonStatics(context, foldIntent,
				"click_card_collection",
				"btn_click_fold__" + (isFolded ? "0" : "1"));
		return PendingIntentUtil.getBroadcastSafely(context, 0, foldIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 创建卡片，折叠时高度为0，展开时为wrap_content
	 *
	 * @param context   上下文
	 * @param cardList  卡片列表
	 * @param isFolded  是否折叠状态
	 * @return RemoteViews
	 */
	public static RemoteViews createCard(Context context, List<BookmarkCardBean> cardList, boolean isFolded) {
		RemoteViews rv = buildCard(context, cardList, isFolded);
		// 折叠时为0，展开时为-2（wrap_content）
		int height = isFolded ? 0 : -2;
		// setHeight is called by name on the animated container, with 0 to collapse it or -2 to
		// let it wrap its content.
		rv.setInt(R.id.animate_height_layout, "setHeight", height);
		return rv;
	}

	/**
	 * Only the header fold icon, the height animation and the first item's background are set
	 * here; no items or buttons are bound. The icon is ic_collapse while folded and ic_expand
	 * while expanded.
	 */
	public static RemoteViews createFoldCard(Context context, boolean isFolded) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.card_bookmark);
		contentView.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
		contentView.setImageViewResource(R.id.card_fold_icon,
				isFolded ? R.drawable.ic_collapse : R.drawable.ic_expand);
		RemoteViewsHeightUtil.animateHeightToggle(contentView, isFolded);
		applyFoldedState(contentView, isFolded);
		return contentView;
	}

	/**
	 * Repeats the fold-dependent background that bindItem applies to slot 0, so the first item
	 * matches the new state.
	 */
	private static void applyFoldedState(RemoteViews contentView, boolean isFolded) {
		int firstItemLayoutId = viewIds[0][0];
		// 按展开/折叠状态设置首项背景
		RemoteViewBackgroundUtil.setItemBackground(contentView, firstItemLayoutId, isFolded);
	}
}

/*
 * Shows an introduction page for bookmarks. On opening it can cancel the notification that led
 * here, and it picks the visible layout and summary text depending on whether global collection is
 * supported. A delete menu item is offered only when the page was opened from a card; choosing it
 * sends a settings action and closes the page. Page start and stop are reported to usage
 * statistics.
 */
package com.meizu.assistant.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.base.BookmarkHelper;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.ScrollHelper;

import flyme.support.v7.app.ActionBar;

public class BookMarkIntroduceActivity extends BaseActivity {

	private boolean bookmarkFromCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_mark_introduce);

		Intent intent = getIntent();
		// Decides whether onCreateOptionsMenu shows the delete item.
		bookmarkFromCard = intent.getBooleanExtra("bookmark_from_card", false);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		ScrollHelper.attachScrollViewVisibility(scrollView, findViewById(R.id.top_line),
				-getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));

		//清除通知
		long notificationId = getIntent().getLongExtra("notificationId", -1);
		// -1 is the default for a missing extra and means no notification to clear; the long id is
		// cast to int and cancelled under the tag BookmarkNotifyService, and both id and tag must
		// match the posted notification.
		if (notificationId != -1) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel("BookmarkNotifyService", (int) notificationId);
			}
		}

		// With global collection the add section is shown and the first summary text is used;
		// without it the section is hidden and the alternate summary is used.
		boolean supportGlobalCollection = MzFeatures.isSupportGlobalCollection();
		LinearLayout addLayout = (LinearLayout) findViewById(R.id.add_bookmark_layout);
		assert addLayout != null;
		addLayout.setVisibility(!supportGlobalCollection ? View.GONE : View.VISIBLE);

		TextView summaryTextView = (TextView) findViewById(R.id.introduce_summary_1);
		assert summaryTextView != null;
		summaryTextView.setText(supportGlobalCollection ?
				R.string.introduce_add_summary : R.string.introduce_add_summary_1);
	}

	@Override
	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_dark);//设置返回按钮
			actionBar.setTitle("");//设置标题
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only pages opened from a card inflate the menu with the delete item.
		if (bookmarkFromCard) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.bookmark_introduce_menu, menu);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.delete) {
			// Delete passes the introduce action string to BookmarkHelper.sendSettingAction, then
			// closes the page.
			BookmarkHelper.sendSettingAction(getApplicationContext(), "com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE");
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		UsageStatics.getInstance().onPageStart("page_bookmark_introduce");
	}

	@Override
	protected void onStop() {
		super.onStop();

		UsageStatics.getInstance().onPageStop("page_bookmark_introduce");
	}
}

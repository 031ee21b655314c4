/*
 * Settings screen for automatic bookmark collection. A main switch turns collection on or off, and
 * a notification switch plus a manager entry apply only while it is on. Values are read from and
 * written straight to the shared FunSwitchSetting. onResume reloads both switches and re-applies
 * the enabled state, so changes made elsewhere show on return. Tapping either row toggles its
 * switch, and the manager row opens the global collection settings.
 */
package com.meizu.assistant.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.common.widget.Switch;

/**
 * 收藏助手设置界面(启动配置界面/启动管理器界面)
 */
public class BookmarkAutoSettingActivity extends BaseActivity {

	private FunSwitchSetting bookmarkSettings;

	private Switch autoSwitch;
	private Switch notificationSwitch;
	private LinearLayout notificationLayout;
	private LinearLayout managerLayout;
	private TextView notificationTitle;
	private TextView managerTitle;
	/**
	 * Read once in onCreate and used to grey or restore the titles of the dependent rows.
	 */
	private int enabledTitleColor;
	private int disabledTitleColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_auto_setting);
		setActionBarTitle(R.string.bookmark_setting_auto_collection);

		Resources resources = getResources();
		enabledTitleColor = resources.getColor(R.color.prefernce_title_enable_color);
		disabledTitleColor = resources.getColor(R.color.prefernce_title_disable_color);

		autoSwitch = (Switch) findViewById(R.id.switchWidget_auto);
		notificationSwitch = (Switch) findViewById(R.id.switchWidget_notification);

		// Both switches read from and write to this object; there is no separate save step.
		bookmarkSettings = ServiceLocator.getDataService().funSwitchSetting;

		// switch状态改变监听
		autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean b) {
				// 保存主开关
				saveAutoCollection();
				// 根据主开关状态更新子控件
				updateViewsEnabled();
			}
		});
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean b) {
				// 保存子开关状态
				saveNotification();
			}
		});
		findViewById(R.id.switchLayout_auto_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle() fires the checked-change listener, which already saves and updates; the
				// two calls below repeat those steps with the same value.
				autoSwitch.toggle();
				// 更新子控件
				updateViewsEnabled();
				// 保存主开关
				saveAutoCollection();
			}
		});
		notificationLayout = (LinearLayout) findViewById(R.id.switchLayout_auto_collection_notification);
		notificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked-change listener has already saved by this point; this call writes
				// the same value again.
				notificationSwitch.toggle();
				saveNotification();
			}
		});
		managerLayout = (LinearLayout) findViewById(R.id.layout_auto_collection_manager);
		// Click handling stays attached, but updateViewsEnabled disables the row while the main
		// switch is off.
		managerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转启动管理器
				openManager();
			}
		});
		notificationTitle = (TextView) findViewById(R.id.title_notification);
		managerTitle = (TextView) findViewById(R.id.title_manager);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		ScrollHelper.attachScrollViewVisibility(scrollView, findViewById(R.id.top_line),
				-getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载设置项
		refreshSwitches();
		// 根据主开关状态更新子控件
		updateViewsEnabled();
	}

	private void refreshSwitches() {
		autoSwitch.setChecked(bookmarkSettings.isCommonBookmarkAutoCollectionEnabled());
		notificationSwitch.setChecked(bookmarkSettings.isCommonBookmarkAutoCollectionNotificationEnabled());
	}

	/**
	 * 根据主开关状态更新子控件
	 */
	private void updateViewsEnabled() {
		// With the main switch off, the notification switch, its row and the manager row are
		// disabled and their titles use the disabled color.
		boolean autoChecked = autoSwitch.isChecked();
		notificationSwitch.setEnabled(autoChecked);
		notificationLayout.setEnabled(autoChecked);
		notificationTitle.setTextColor(autoChecked ? enabledTitleColor : disabledTitleColor);
		managerLayout.setEnabled(autoChecked);
		managerTitle.setTextColor(autoChecked ? enabledTitleColor : disabledTitleColor);
	}

	private void openManager() {
		ActivityJump.openGlobalCollectionSetting(this);
	}

	private void saveAutoCollection() {
		// Writes the switch's current checked state, so the value saved is whatever the widget
		// shows at call time.
		bookmarkSettings.setCommonBookmarkAutoCollection(autoSwitch.isChecked());
	}

	private void saveNotification() {
		bookmarkSettings.setCommonBookmarkAutoCollectionNotification(notificationSwitch.isChecked());
	}

	@Override
	protected void onStart() {
		super.onStart();

		UsageStatics.getInstance().onPageStart("page_bookmark_setting");
	}

	@Override
	protected void onStop() {
		super.onStop();

		UsageStatics.getInstance().onPageStop("page_bookmark_setting");
	}
}

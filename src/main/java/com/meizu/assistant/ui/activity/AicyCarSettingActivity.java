/*
 * Settings screen that chooses between automatic detection of the car's Bluetooth device and
 * picking one by hand. The auto switch is read from and written to FunSwitchSetting, and each
 * change refreshes the rows and notifies ParkingUtil. The manual row is enabled only while auto is
 * off; it opens the system Bluetooth device picker. The picker's result is stored in the default
 * preferences, shown as the summary and announced through ParkingUtil. initPrefs must run before
 * initViews, because updateViews reads carName.
 */
package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.util.ParkingUtil;
import com.meizu.common.widget.Switch;

import java.util.Map;

public class AicyCarSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private String TAG = "AicyCarSettingActivity";
	private Context context;
	private SharedPreferences mPrefs;
	private BluetoothAdapter bluetoothAdapter;
	private FunSwitchSetting settings;
	/**
	 * Loaded once in onCreate; picking a new device updates the summary text but not this field.
	 */
	private String carName;

	private RelativeLayout selectLayout;
	private TextView titleView;
	private TextView summaryView;
	private Switch autoSwitch;
	/**
	 * Title colours for the select row, resolved once so updateViews can switch between them.
	 */
	private int enabledColor;
	private int disabledColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aicy_car_setting);
		setActionBarTitle(R.string.aicy_car_info);
		context = this;
		settings = ServiceLocator.getDataService().funSwitchSetting;
		enabledColor = getResources().getColor(R.color.prefernce_title_enable_color);
		disabledColor = getResources().getColor(R.color.prefernce_title_disable_color);
		initPrefs();
		initViews();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onStart() {
		super.onStart();
		UsageStatics.getInstance().onPageStart("page_aicy_set_car_info");
	}

	@Override
	protected void onStop() {
		super.onStop();
		UsageStatics.getInstance().onPageStop("page_aicy_set_car_info");
	}

	private void initPrefs() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		carName = loadSavedCarName();
	}

	private void initViews() {
		RelativeLayout autoItemLayout = (RelativeLayout) findViewById(R.id.autoItemLayout);
		autoSwitch = (Switch) findViewById(R.id.autoSwitch);
		selectLayout = (RelativeLayout) findViewById(R.id.selectLayout); 
		titleView = (TextView) findViewById(R.id.selectCarTitle);
		summaryView = (TextView) findViewById(R.id.selectCarSummary);
		
		boolean isAuto = settings.isEnabled("key_auto_bl");
		autoSwitch.setChecked(isAuto);
		updateViews(isAuto);
		autoItemLayout.setOnClickListener(this);
		// Listeners are attached after setChecked, so restoring the saved state does not fire
		// onCheckedChanged and write it back.
		autoSwitch.setOnCheckedChangeListener(this);
		selectLayout.setOnClickListener(this);
		ScrollHelper.attachScrollViewVisibility((ScrollView) findViewById(R.id.scrollView),
				findViewById(R.id.top_line),
				-getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.autoItemLayout:
			// A click anywhere on the row flips the switch, the same as tapping the switch itself.
			autoSwitch.toggle();
			saveAutoBluetooth();
			break;
		case R.id.selectLayout:
			launchDevicePicker();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == autoSwitch) {
			saveAutoBluetooth();
		}
	}
	
	/**
	 * Reads the state from the switch rather than taking a parameter, so it is correct whichever
	 * path changed it. It saves first, then redraws, then broadcasts the change.
	 */
	private void saveAutoBluetooth() {
		boolean auto = autoSwitch.isChecked();
		settings.setAutoBl(auto);
		updateViews(auto);
		ParkingUtil.sendAutoBlChanged(context);
	}

	private void updateViews(boolean auto) {
		boolean manual = !auto;
		selectLayout.setEnabled(manual);
		titleView.setTextColor(manual? enabledColor : disabledColor);
		// The car name appears only in manual mode with a known name; auto mode or an empty name
		// shows the generic summary.
		String summary = auto || TextUtils.isEmpty(carName)?
				getString(R.string.select_car_bl_summary):
					getString(R.string.select_car_bl_name,carName);
		summaryView.setText(summary);
	}

	private void launchDevicePicker() {
		// Without a Bluetooth adapter the row does nothing. enable() only starts turning the radio
		// on, so the picker can open before Bluetooth is ready.
		if (bluetoothAdapter == null) {
			return;
		}
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		Intent intent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0);
		intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
		// onActivityResult matches request code 1 to accept the chosen device.
		startActivityForResult(intent, 1);
	}

	private String loadSavedCarName() {
		Map<String, String> mapInfo = ParkingUtil.getSelectedBlInfo();
		String name = mapInfo.get("name");
		// Falls back to the "mac" entry when no name is stored. The map from getSelectedBlInfo is
		// used without a null check.
		return TextUtils.isEmpty(name) ? mapInfo.get("mac") : name;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult,requestCode=" + requestCode + ";" + resultCode);
		// A cancelled pick, another request code or missing data leaves the stored device
		// unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			BluetoothDevice device = (BluetoothDevice) data.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			if (device != null) {
				String name = device.getName();
				String address = device.getAddress();
				Log.d(TAG, "selected name=" + name + ",address=" + address + ",type="
						+ device.getBluetoothClass().getMajorDeviceClass());
				// Name and address go into one editor and are saved together.
				SharedPreferencesUtil.applyOrCommit(mPrefs.edit().putString("selected_car_bl_name", name)
						.putString("selected_car_bl_address", address));
				summaryView.setText(getString(R.string.select_car_bl_name, name));
				ServiceLocator.getReminderManager().removeString(address);
				ParkingUtil.sendCarBlSelected(context);
				UsageStatics.getInstance().onEvent("event_select_bluetooth_success",
						"page_select_car_bluetooth");
			}
		}
	}
}

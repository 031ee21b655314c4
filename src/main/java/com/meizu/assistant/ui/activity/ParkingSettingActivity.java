/*
 * Builds the parking-reminder settings screen from three rows: a master switch, an
 * auto-remind-on-Bluetooth-disconnect switch, and a row that opens the system Bluetooth device
 * picker to choose the car's device. Both switch states are read from and written to the shared
 * FunSwitchSetting under "key_scene_parking" and "key_auto_bl". The chosen device's name and
 * address go into the default SharedPreferences, and ParkingUtil broadcasts each change. Tapping a
 * row toggles its switch and then calls the same handler that the switch's own change listener
 * calls. The auto row is enabled only while the master switch is on, and the picker row only while
 * the master switch is on and the auto switch is off.
 */
package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.remote.util.DeviceUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.util.ParkingUtil;
import com.meizu.common.widget.Switch;

import java.util.Map;

public class ParkingSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private FunSwitchSetting settings;
    private RelativeLayout masterLayout;//"停车提醒" switch item
    private Switch masterSwitch;
    private RelativeLayout autoItemLayout;// "蓝牙断开自动提醒" switch item.
    private TextView autoTitle;
    private Switch autoSwitch;
    private RelativeLayout selectLayout;// "选择蓝牙” switch item.
    private TextView selectCarTitle;
    private TextView selectCarSummary;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Title colours for the enabled and disabled states, loaded once in onCreate and shared by
     * setMasterEnabled and updateSelectCarItem.
     */
    private int enabledColor;
    private int disabledColor;
    //content icon
    private Drawable icon;
    private ImageView iconView;
    private SharedPreferences preferences;
    /**
     * The stored device name, or its MAC address when the name is empty; read once in
     * loadPreferences and used for the picker row's summary.
     */
    private String selectedCarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_setting);
        this.context = this;
        this.settings = ServiceLocator.getDataService().funSwitchSetting;
        enabledColor = getResources().getColor(R.color.prefernce_title_enable_color);
        disabledColor = getResources().getColor(R.color.prefernce_title_disable_color);
        // Must run before initViews, because updateSelectCarItem reads selectedCarName to build
        // the summary text.
        loadPreferences();
        initViews();
        // Is null on hardware without Bluetooth; it is only used when the picker row is clicked,
        // and launchDevicePicker returns early on null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        selectedCarName = getSelectedCarName();
    }

    private void initIcon() {
        iconView = (ImageView) findViewById(R.id.icon);
        icon = getResources().getDrawable(R.drawable.card_example_parking);
        DeviceUtil.applyDrawableTint(this, icon, true);
        iconView.setImageDrawable(icon);
    }

    private void initViews() {
        initIcon();
        masterLayout = (RelativeLayout) findViewById(R.id.switchItemLayout);
        masterSwitch = (Switch) findViewById(R.id.masterSwitch);
        autoItemLayout = (RelativeLayout) findViewById(R.id.autoItemLayout);
        autoTitle = (TextView) findViewById(R.id.autoTitle);
        autoSwitch = (Switch) findViewById(R.id.autoSwitch);
        selectLayout = (RelativeLayout) findViewById(R.id.selectLayout);
        selectCarTitle = (TextView) findViewById(R.id.selectCarTitle);
        selectCarSummary = (TextView) findViewById(R.id.selectCarSummary);
        // Initial switch states come from the persisted settings, not from the layout defaults.
        boolean masterOpen = settings.isSceneParkingEnabled();
        boolean autoBlue = settings.isEnabled("key_auto_bl");
        masterSwitch.setChecked(masterOpen);
        autoSwitch.setChecked(autoBlue);
        setMasterEnabled(masterOpen);
        updateSelectCarItem(masterOpen, autoBlue);
        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state does not fire onCheckedChanged and write the settings back.
        masterLayout.setOnClickListener(this);
        autoItemLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        masterSwitch.setOnCheckedChangeListener(this);
        autoSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the whole row flips the switch and runs its change handler, so the row
            // behaves like the switch itself.
            case R.id.switchItemLayout:
                masterSwitch.toggle();
                onMasterSwitchChanged();
                break;
            case R.id.autoItemLayout:
                autoSwitch.toggle();
                onAutoSwitchChanged();
                break;
            case R.id.selectLayout:
                launchDevicePicker();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on object identity, because both switches share this one listener.
        if (buttonView == masterSwitch) {
            onMasterSwitchChanged();
        } else if (buttonView == autoSwitch) {
            onAutoSwitchChanged();
        }
    }

    /**
     * Greys out and disables the auto-remind title, row and switch when the master switch is off;
     * the picker row is handled separately in updateSelectCarItem.
     */
    private void setMasterEnabled(boolean enabled) {
        autoTitle.setTextColor(enabled ? enabledColor : disabledColor);
        autoItemLayout.setEnabled(enabled);
        autoSwitch.setEnabled(enabled);
    }

    private void updateSelectCarItem(boolean masterSwitchOpen, boolean autoBlue) {
        // The picker is usable only when the master switch is on and auto mode is off, e.g. master
        // on with auto off enables it, while master on with auto on disables it.
        final boolean enable = masterSwitchOpen && !autoBlue;
        selectLayout.setEnabled(enable);
        selectCarTitle.setTextColor(enable ? enabledColor : disabledColor);
        String summary;
        // Shows the saved car name only when auto mode is off and a name or MAC is stored;
        // otherwise the generic summary string is used.
        if (!autoBlue && !TextUtils.isEmpty(selectedCarName)) {
            summary = getString(R.string.select_car_bl_name, selectedCarName);
        } else {
            summary = getString(R.string.select_car_bl_summary);
        }
        selectCarSummary.setText(summary);
    }

    private void onMasterSwitchChanged() {
        final boolean masterOpen = masterSwitch.isChecked();
        // Reads the auto state from the persisted setting rather than from autoSwitch.
        final boolean autoBlue = settings.isEnabled("key_auto_bl");
        settings.setEnabled("key_scene_parking", masterOpen);
        setMasterEnabled(masterOpen);
        updateSelectCarItem(masterOpen, autoBlue);
    }

    private void onAutoSwitchChanged() {
        final boolean autoBlue = autoSwitch.isChecked();
        settings.setEnabled("key_auto_bl", (autoBlue));
        // Passes true for the master state, because setMasterEnabled disables the auto row and
        // switch whenever the master switch is off.
        updateSelectCarItem(true, autoBlue);
        ParkingUtil.sendAutoBlChanged(context);
    }

    /**
     * Returns silently when there is no adapter. enable() is asynchronous, so the picker is
     * launched without waiting for Bluetooth to come on; request code 1 is matched in
     * onActivityResult.
     */
    private void launchDevicePicker() {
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
        startActivityForResult(intent, 1);
    }

    /**
     * Falls back to the stored MAC when the name is empty; returns null when neither value is
     * present.
     */
    private String getSelectedCarName() {
        Map<String, String> selectedCar = ParkingUtil.getSelectedBlInfo();
        String name = selectedCar.get("name");
        return TextUtils.isEmpty(name) ? selectedCar.get("mac") : name;
    }

    /**
     * Lint flags the edit() below because the commit happens inside SharedPreferencesUtil.applyOrCommit.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ParkingSettingActivity", "onActivityResult,requestCode=" + requestCode + ";" + resultCode);
        // Handles only the picker's request code 1, and only when the user confirmed a device and
        // the result carries data.
        if (requestCode == 1 && resultCode == RESULT_OK
                && data != null) {
            BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                String name = device.getName();
                String address = device.getAddress();
                Log.d("ParkingSettingActivity", "selected name=" + name + ",address=" + address + ",type=" + device.getBluetoothClass().getMajorDeviceClass());
                // Persists both the name and the address under the keys that describe the selected
                // car device.
                SharedPreferencesUtil.applyOrCommit(preferences.edit()
                        .putString("selected_car_bl_name", name)
                        .putString("selected_car_bl_address", address));
                // Updates the summary directly with the picked device's name instead of rebuilding
                // it through updateSelectCarItem.
                selectCarSummary.setText(getString(R.string.select_car_bl_name, name));
                ServiceLocator.getReminderManager().removeString(address);
                // Notifies via ParkingUtil that a new car device was chosen, then logs a usage
                // event for the successful selection.
                ParkingUtil.sendCarBlSelected(context);
                UsageStatics.getInstance().onEvent("event_select_bluetooth_success", "page_select_car_bluetooth");
            }
        }
    }
}

/*
 * Opens the car settings activity, taps the auto item and then the car picker row, and checks that
 * the Bluetooth device picker was started for a result. It then answers that request with a device
 * whose name is "MyCar" and whose class is car audio. The test checks that the device's address is
 * saved in the default shared preferences and that the summary row shows its name.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AicyCarSettingActivityTest {

    /** A car picked in the device picker is saved and shown as the selected car. */
    @Test
    public void pickedCarIsSavedAndShown() {
        AicyCarSettingActivity activity = Robolectric.buildActivity(AicyCarSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Height is nonzero only after layout and only if the row is not gone; idling the looper
        // first lets the layout run.
        assertTrue("the car picker row is not shown", activity.findViewById(R.id.selectLayout).getHeight() > 0);
        // The auto item is clicked before the picker row, and the test keeps that order.
        activity.findViewById(R.id.autoItemLayout).performClick();
        activity.findViewById(R.id.selectLayout).performClick();
        // The recorded request carries the picker intent; receiveResult below needs that same
        // intent to send the result back to the matching request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.bluetooth.devicepicker.action.LAUNCH", picker.getAction());

        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(car).setName("MyCar");
        // The device class is read from a Parcel holding one int. setDataPosition(0) rewinds the
        // Parcel so createFromParcel reads the int just written.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);
        parcel.setDataPosition(0);
        shadowOf(car).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, car));

        // The address passed in the result is saved under selected_car_bl_address.
        assertEquals("00:11:22:33:AA:BB", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("selected_car_bl_address", null));
        assertEquals(activity.getString(R.string.select_car_bl_name, "MyCar"),
                ((TextView) activity.findViewById(R.id.selectCarSummary)).getText().toString());
    }
}

/*
 * Reads and writes the daily route settings in the preferences given to initialize, which must run
 * before any getter or save. Home, destination and debug location are kept as text parsed with
 * fastjson into AddressTipBean. The destination label is a string and the vehicle is an int.
 * getSetting gathers all five values into a DailyWayData snapshot. saveSetting writes them back in
 * one edit, after telling PreferenceSyncManager that the home and destination keys changed.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.api.type.NavigateVehicle;
import com.meizu.assistant.service.base.PreferenceSyncManager;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class DailyWaySetting {
    private static final String TAG = "DailyWaySetting";
    private static final String KEY_HOME = "daily_way_home";
    private static final String KEY_DEST_ADDR = "daily_way_destAddress";
    private static final String KEY_DEBUG = "daily_way_debug_current_location";
    private static final String KEY_DEST_LABEL = "daily_way_dest_address_label";
    private static final String KEY_SETTING_VEHICLE = "daily_way_vehicle";

    private Context context;
    private SharedPreferences prefs;

    DailyWaySetting() {
    }

    void initialize(Context appContext, SharedPreferences preferences) {
        context = appContext;
        prefs = preferences;
    }


    public AddressTipBean getHomeAddress() {
        // An absent value reads as an empty string. Any parse exception is logged and the method
        // returns null, so callers must handle null for both the missing and the malformed case.
        String home = prefs.getString(KEY_HOME, "");
        AddressTipBean addressBean = null;
        try {
            addressBean = JSON.parseObject(home, AddressTipBean.class);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return addressBean;
    }

    public AddressTipBean getDestAddress() {
        String home = prefs.getString(KEY_DEST_ADDR, "");
        AddressTipBean addressBean = null;
        try {
            addressBean = JSON.parseObject(home, AddressTipBean.class);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return addressBean;
    }

    public AddressTipBean getDebugCurrentLocation() {
        String home = prefs.getString(KEY_DEBUG, "");
        AddressTipBean addressBean = null;
        try {
            addressBean = JSON.parseObject(home, AddressTipBean.class);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return addressBean;
    }

    public NavigateVehicle getVehicle() {
        // When no vehicle was ever saved, the default is BUS's int value, which fromInt turns back
        // into an enum.
        int saveVal = prefs.getInt(KEY_SETTING_VEHICLE, NavigateVehicle.BUS.toInt());
        return NavigateVehicle.fromInt(saveVal);
    }

    public String getDestAddressLabel() {
        // Returns "internal:company" when unset, the same default DailyWayData starts with.
        return prefs.getString(KEY_DEST_LABEL, "internal:company");
    }

    /**
     * A plain holder for one snapshot of the settings. Its defaults match the getters' fallbacks,
     * so a fresh instance equals the snapshot of a never-saved store only if all three addresses
     * also read as null.
     */
    public static class DailyWayData implements Cloneable {
        public AddressTipBean home = null;
        public AddressTipBean destAddress = null;
        public AddressTipBean debugLocation = null;
        public String destAddressLabel = "internal:company"; //the default setting is 'Company'
        public NavigateVehicle vehicle = NavigateVehicle.BUS;

        @Override
        public boolean equals(Object o) {
            // All five fields are compared null-safely, and hashCode mixes the same five fields
            // with factor 31, so equal snapshots hash alike.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DailyWayData that = (DailyWayData) o;

            if (home != null ? !home.equals(that.home) : that.home != null) return false;
            if (destAddress != null ? !destAddress.equals(that.destAddress) : that.destAddress != null)
                return false;
            if (debugLocation != null ? !debugLocation.equals(that.debugLocation) : that.debugLocation != null)
                return false;
            if (destAddressLabel != null ? !destAddressLabel.equals(that.destAddressLabel) : that.destAddressLabel != null)
                return false;
            return vehicle == that.vehicle;
        }

        @Override
        public int hashCode() {
            int result = home != null ? home.hashCode() : 0;
            result = 31 * result + (destAddress != null ? destAddress.hashCode() : 0);
            result = 31 * result + (debugLocation != null ? debugLocation.hashCode() : 0);
            result = 31 * result + (destAddressLabel != null ? destAddressLabel.hashCode() : 0);
            result = 31 * result + (vehicle != null ? vehicle.hashCode() : 0);
            return result;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Object.clone makes a shallow copy, so the clone shares its AddressTipBean instances
            // with the original.
            return super.clone();
        }

        @Override
        public String toString() {
            // Only home and destAddress are printed; the label, vehicle and debug location are
            // left out.
            return "Setting{" +
                    "home=" + home +
                    ", destAddress=" + destAddress +
                    '}';
        }
    }


    public DailyWayData getSetting() {
        DailyWayData result = new DailyWayData();
        result.home = getHomeAddress();
        result.destAddress = getDestAddress();
        result.destAddressLabel = getDestAddressLabel();
        result.debugLocation = getDebugCurrentLocation();
        result.vehicle = getVehicle();
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveSetting(DailyWayData data) {
        PreferenceSyncManager syncManager = PreferenceSyncManager.getInstance(context);
        // Only the home and destination keys are reported to the sync manager. Label, vehicle and
        // debug location changes are written without a notification.
        syncManager.postSettingChange(KEY_HOME);
        syncManager.postSettingChange(KEY_DEST_ADDR);

        // Addresses are stored as their toString text, which the getters later parse as JSON. A
        // null address passes null to putString, which the Android editor treats as removing the
        // key. data.vehicle must be non-null, since toInt is called on it.
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putString(KEY_HOME, data.home != null ? data.home.toString() : null)
                .putString(KEY_DEST_ADDR, data.destAddress != null ? data.destAddress.toString() : null)
                .putString(KEY_DEBUG, data.debugLocation != null ? data.debugLocation.toString() : null)
                .putString(KEY_DEST_LABEL, data.destAddressLabel)
                .putInt(KEY_SETTING_VEHICLE, data.vehicle.toInt()));
    }
}

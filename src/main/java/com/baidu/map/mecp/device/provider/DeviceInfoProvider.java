/*
 * Gathers a one-shot device snapshot. collect() fills a DeviceParams with the stored cuid, model,
 * OS release, location mode and screen state, reading each value fresh on every call. The Observer
 * update is empty, so notifications change nothing.
 */
package com.baidu.map.mecp.device.provider;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.map.mecp.params.BaseParams;
import com.baidu.map.mecp.params.DeviceParams;

import java.util.Observable;

public class DeviceInfoProvider extends BaseInfoProvider {

    public DeviceInfoProvider(Context context) {
        super(context);
    }

    /**
     * 获取定位模式
     * 0: 模式关闭
     * 1: 仅设备
     * 2: 仅网络(WiFi/基站)
     * 3: 高精度(设备,WiFi和基站)
     */
    private String getLocationMode() {
        // LOCATION_MODE exists from KitKat on; if it is missing or the device is older, the
        // provider checks below derive the same 0-3 code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return Integer.toString(mode);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "0";
        }
        // For example, GPS on and network off gives "1", and both off gives "0".
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return "3";
            } else {
                return "1";
            }
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return "2";
        } else {
            return "0";
        }
    }

    private String getScreenState() {
        PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager reports the screen as off ("false") instead of failing.
        return manager == null ? "false" : Boolean.toString(manager.isScreenOn());
    }

    @Override
    public BaseParams collect() {
        DeviceParams info = new DeviceParams();
        // The cuid is read from the MecpPreferences singleton; the other fields come straight from
        // Build and system services.
        info.cuid = MecpPreferences.getInstance().getCuid();
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.locationMode = getLocationMode();
        info.screenOn = getScreenState();
        return info;
    }

    /**
     * Implement abstract method of {@link Observer}.
     * @param o 被观察者
     * @param param 被观察者的调用传入的参数
     */
    @Override
    public void update(Observable o, Object param) {
    }
}

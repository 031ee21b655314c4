/*
 * Reports cellular and network state on demand. collect() converts the LocationSource singleton's
 * cell info into CellInfoParams, then adds the SIM state, network type and a WiFi flag read fresh
 * from system services. update() starts LocationSource on screen-on notifications from
 * DeviceMonitor.ScreenState and stops it on screen-off.
 */
package com.baidu.map.mecp.device.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.map.mecp.convert.ParamConverter;
import com.baidu.map.mecp.device.DeviceMonitor;
import com.baidu.map.mecp.params.BaseParams;
import com.baidu.map.mecp.params.CellInfoParams;
import com.baidu.map.mecp.sensor.cell.LocationSource;

import java.util.Observable;

public class NetworkInfoProvider extends BaseInfoProvider {
    public NetworkInfoProvider(Context context) {
        super(context);
    }

    /**
     * 获取SIM卡状态
     * @return SIM state as string, 0 if unknown
     */
    private String getSimState() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, the SIM_STATE_UNKNOWN constant is reported.
        int simState = tm != null ? (tm.getSimState()) : TelephonyManager.SIM_STATE_UNKNOWN;
        return Integer.toString(simState);
    }

    /**
     * 获取当前网络类型
     * Telephony network type, 0 if none
     * Wifi as 32
     */
    private String getNetworkType() {
        String networkType = "0";
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkType;
        }
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // A missing service, no active network and an unavailable network all report "0".
        if (activeNet == null || !activeNet.isAvailable()) {
            return networkType;
        }
        // WiFi returns "32" before any telephony lookup, so a WiFi connection never reports a
        // mobile network type.
        if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
            return "32";
        }
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // For mobile connections this is TelephonyManager's network type code, for example 13 for
        // LTE.
        return tm != null ? Integer.toString(tm.getNetworkType()) : networkType;
    }

    private void startMonitoring() {
        LocationSource.getInstance().start(context);
    }

    private void stopMonitoring() {
        LocationSource.getInstance().stop();
    }

    @Override
    public BaseParams collect() {
        // Cell data is taken from the LocationSource singleton, which update() starts and stops.
        CellInfoParams param = ParamConverter.toCellInfoParams(LocationSource.getInstance().getCellInfo());
        param.simState = getSimState();
        param.networkType = getNetworkType();
        //param.wifiConnected: 1 if Wifi connected, 0 otherwise
        param.wifiConnected = param.networkType.equals("32") ? "1" : "0";
        return param;
    }

    /**
     * Implement abstract method of {@link Observer}.
     * @param o 被观察者
     * @param param 被观察者的调用传入的参数
     */
    @Override
    public void update(Observable o, Object param) {
        if (o instanceof DeviceMonitor.ScreenState) {
            // The contract is the same as in the other providers: the parameter is a Boolean
            // screen-on flag.
            boolean isScreenOn = (boolean)param;
            if (isScreenOn) {
                startMonitoring();
            } else {
                stopMonitoring();
            }
        }
    }
}

/*
 * Reports nearby WiFi access points. collect() takes the WifiScanner snapshot, compares it with
 * the previous one to raise the shared wifiChanged flag, and converts it to params. Scanning
 * starts on screen-on notifications and stops on screen-off.
 */
package com.baidu.map.mecp.device.provider;

import android.content.Context;

import com.baidu.map.mecp.convert.ParamConverter;
import com.baidu.map.mecp.device.DeviceMonitor;
import com.baidu.map.mecp.params.BaseParams;
import com.baidu.map.mecp.util.wifi.WifiList;
import com.baidu.map.mecp.sensor.wifi.WifiScanner;
import com.baidu.map.mecp.util.Log2;

import java.util.Observable;

public class WifiInfoProvider extends BaseInfoProvider {
    private WifiList lastWifiSnapshot;
    /**
     * The field is static and public, so every instance shares it; it starts true, and this class
     * only ever sets it to true.
     */
    public static boolean wifiChanged = true;

    public WifiInfoProvider(Context context) {
        super(context);
    }

    private void startScanning() {
        WifiScanner.getInstance().start(context);
    }

    private void stopScanning() {
        WifiScanner.getInstance().stop();
    }

    @Override
    public BaseParams collect() {
        WifiList newShot = WifiScanner.getInstance().getSnapshot();
        // The first call always counts as a change. After that, a change means isSimilar rejects
        // the pair at the 0.75 threshold.
        if (lastWifiSnapshot == null ||
                !WifiScanner.isSimilar(lastWifiSnapshot, newShot, 0.75f)) {
            wifiChanged = true;//wifi变化
            Log2.log("Wifi location changed!");
        }
        lastWifiSnapshot = newShot;
        return ParamConverter.toWifiParams(newShot);
    }

    /**
     * Implement abstract method of {@link Observer}.
     * @param o 被观察者
     * @param param 被观察者的调用传入的参数
     */
    @Override
    public void update(Observable o, Object param) {
        if (o instanceof DeviceMonitor.ScreenState) {
            boolean isScreenOn = (boolean)param;
            if (isScreenOn) {
                startScanning();
            } else {
                stopScanning();
            }
        }
    }
}

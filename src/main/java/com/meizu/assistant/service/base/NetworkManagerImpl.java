/*
 * Watches connectivity, Wi-Fi and SIM broadcasts and turns them into listener callbacks. One
 * receiver is registered in the constructor under three filters. It moves each broadcast onto a
 * single background thread through RxJavaUtil, and that thread schedules a delayed check on a
 * main-looper Handler. Each check reads the current state from the matching system service and
 * notifies its listener list. Connectivity listeners hear only changes against the cached flag,
 * while Wi-Fi and SIM listeners hear every check.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

public class NetworkManagerImpl implements SwitchManager {
    /**
     * Last known availability, seeded in the constructor and updated only by connectivityCheck on
     * the main thread; comparing against it is what limits connectivity notifications to real
     * changes.
     */
    private boolean connected;
    private final Application context;
    /**
     * Bound to the main looper, so every check Runnable and every listener callback runs on the
     * main thread, whichever thread scheduled it.
     */
    private Handler handler;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;

    /**
     * Copy-on-write lists let the notify loops iterate a snapshot while listeners are added or
     * removed from other threads.
     */
    private List<SwitchManager.BoolCallback> connectivityListeners = new CopyOnWriteArrayList<>();
    private List<SwitchManager.IntCallback> wifiStateListeners = new CopyOnWriteArrayList<>();
    private List<SwitchManager.SwitchStateCallback> simStateListeners = new CopyOnWriteArrayList<>();

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Broadcasts without an action can't be routed, and switching on a null string would
            // throw a NullPointerException.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            AssistantLog.debug("NetworkManagerImpl", "onReceive intent = " + intent);
            // The action is read from the captured intent after the thread hop; the Integer passed
            // to call is not used.
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer value) {
                    String action = intent.getAction();
                    // Actions not listed schedule nothing. Connectivity waits 1000 ms before
                    // checking, while Wi-Fi and SIM wait 2000 ms.
                    switch(action) {
                        case ConnectivityManager.CONNECTIVITY_ACTION:
                             scheduleConnectivityCheck(1000);
                             break;
                        case WifiManager.WIFI_STATE_CHANGED_ACTION:
                             scheduleWifiStateCheck(2000);
                             break;
                        case "android.intent.action.SIM_STATE_CHANGED":
                             scheduleSimStateCheck(2000);
                             break;
                    }
                }
            });
        }
    };

    @SuppressWarnings("deprecation")
    public NetworkManagerImpl(Application ctx) {
        this.context = ctx;
        handler = new Handler(Looper.getMainLooper());
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Seeding with the startup availability means the first connectivityCheck notifies only if
        // the state differs from what it was at construction.
        connected = NetworkUtils.isNetworkAvailable(this.context);
        // Each call registers the same receiver with a one-action filter, so the single onReceive
        // handles all three actions.
        registerConnectivityFilter();
        registerWifiFilter();
        registerSimFilter();
    }

    private void registerConnectivityFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(stateReceiver, filter);
    }

    private void registerWifiFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.context.registerReceiver(stateReceiver, filter);
    }

    private void registerSimFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        this.context.registerReceiver(stateReceiver, filter);
    }

    @Override
    public void addSwitchListener(BoolCallback listener) {
        // The contains check, which uses the listener's equals, keeps a listener from being added
        // twice and so from being called twice per change.
        if (!connectivityListeners.contains(listener)) {
            connectivityListeners.add(listener);
        }
    }

    @Override
    public void removeSwitchListener(BoolCallback listener) {
        connectivityListeners.remove(listener);
    }

    @Override
    public void addStateListener(SwitchStateCallback listener) {
        if (!simStateListeners.contains(listener)) {
            simStateListeners.add(listener);
        }
    }

    @Override
    public void removeStateListener(SwitchStateCallback listener) {
        simStateListeners.remove(listener);
    }

    /**
     * The parameter shadows the connected field; null entries in the list are skipped.
     */
    private void notifyConnectivityChanged(boolean connected) {
        for (BoolCallback listener : connectivityListeners) {
            if (listener != null) { listener.onBoolChanged(connected); }
        }
    }

    private void notifyWifiStateChanged(int state) {
        for (IntCallback listener : wifiStateListeners) {
            if (listener != null) { listener.onIntChanged(state); }
        }
    }

    private void notifySimStateChanged(boolean able) {
        AssistantLog.debug("NetworkManagerImpl", "onSimStateChanged able:" + able);
        for (SwitchStateCallback listener : simStateListeners) {
            if (listener != null) { listener.onStateChanged(able); }
        }
    }

    // Only notifies when availability actually flips.
    private Runnable connectivityCheck = new Runnable() {
        @Override
        public void run() {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // An active network that reports itself unavailable counts as disconnected, the same
            // as having no active network.
            boolean connected = networkInfo != null && networkInfo.isAvailable();
            if (connected != NetworkManagerImpl.this.connected) {
                NetworkManagerImpl.this.connected = connected;
                notifyConnectivityChanged(connected);
            }
        }
    };

    private Runnable wifiStateCheck = new Runnable() {
        @Override
        public void run() {
            // The value is a WifiManager WIFI_STATE_* constant and is sent to listeners on every
            // run, even when it has not changed.
            int state = wifiManager.getWifiState();
            AssistantLog.debug("NetworkManagerImpl", "wifi state:" + state);
            notifyWifiStateChanged(state);
        }
    };

    private Runnable simStateCheck = new Runnable() {
        @Override
        public void run() {
            // Any SIM state other than ready, such as absent or locked, gives false.
            boolean able = TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
            AssistantLog.debug("NetworkManagerImpl", "sim state:" + able);
            notifySimStateChanged(able);
        }
    };

    /**
     * Removing before posting debounces bursts. For example, three connectivity broadcasts 300 ms
     * apart leave one pending check, which runs 1000 ms after the third broadcast.
     */
    private void scheduleConnectivityCheck(int delay) {
        handler.removeCallbacks(connectivityCheck);
        handler.postDelayed(connectivityCheck, delay);
    }

    private void scheduleWifiStateCheck(int delay) {
        handler.removeCallbacks(wifiStateCheck);
        handler.postDelayed(wifiStateCheck, delay);
    }

    private void scheduleSimStateCheck(int delay) {
        handler.removeCallbacks(simStateCheck);
        handler.postDelayed(simStateCheck, delay);
    }
}

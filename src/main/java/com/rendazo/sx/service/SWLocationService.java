/*
 * Bound service that starts a Wi-Fi scan when a client registers a listener. Each scan result, or
 * a failed scan with an empty signal list, becomes a scene request built from manifest meta-data,
 * device identity, network, location, cell data and installed apps. The reply's services, or its
 * error code, go to the listener. The last successful reply is kept in scenes, which isWithinRange
 * checks against RANGE_METERS. onCreate must run before the binder is used, because
 * registerListener relies on the wifiScanner that onCreate creates.
 */
package com.rendazo.sx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendazo.sx.ICycleLocationListener;
import com.rendazo.sx.ILocationListener;
import com.rendazo.sx.LocationManagerStub;
import com.rendazo.sx.SdkLog;
import com.rendazo.sx.collect.DeviceInfo;
import com.rendazo.sx.collect.WifiScanner;
import com.rendazo.sx.model.DeviceIdentity;
import com.rendazo.sx.model.SceneRequest;
import com.rendazo.sx.model.SceneSignal;
import com.rendazo.sx.positioning.LocationHelper;
import com.rendazo.sx.scene.ResultCallback;
import com.rendazo.sx.scene.SceneServiceClient;
import com.rendazo.sx.suixing.SceneService;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local service: once a listener registers it scans Wi-Fi, takes the location and the
 * device data, asks the scene server for the services around and hands them to the listener.
 */
public class SWLocationService extends Service {

    /**
     * A position counts as within range of a loaded scene up to this distance.
     */
    private static final float RANGE_METERS = 500f;

    /**
     * Read once in onCreate from the manifest meta-data and copied into every request.
     */
    private String appId;
    private String appKey;
    private boolean backgroundEnabled;

    private LocationHelper locationHelper;
    private WifiScanner wifiScanner;

    /**
     * There is one slot for each kind of listener, so a second registration replaces the first.
     */
    private ILocationListener listener;
    private ICycleLocationListener cycleListener;
    /**
     * Replaced as a whole by each successful query, never merged; it starts empty, so
     * isWithinRange returns false until the first reply.
     */
    private List<SceneService> scenes = new ArrayList<>();

    private final LocationManagerStub binder = new LocationManagerStub() {
        @Override
        public void destroy() {
            // stopSelf only ends the service's started state; while clients stay bound, the
            // platform keeps it alive.
            stopSelf();
        }

        @Override
        public void registerCycleListener(ICycleLocationListener cycleLocationListener) {
            cycleListener = cycleLocationListener;
        }

        @Override
        public void registerListener(ILocationListener locationListener) {
            listener = locationListener;
            // Registering a non-null listener is what starts scanning; passing null only clears
            // the slot and does not stop scans already running.
            if (listener != null) {
                // wifiScanner is created in onCreate, which the platform runs before onBind hands
                // out this binder.
                wifiScanner.startScan();
                wifiScanner.requestScan();
            }
        }

        @Override
        public void unregisterListener() {
            // Scans keep running and later replies still update scenes, but they are delivered to
            // no one.
            listener = null;
        }

        @Override
        public boolean isWithinRange(double latitude, double longitude) {
            // One-element output array that Location.distanceBetween requires; it is reused for
            // every scene, and index 0 receives the distance in meters.
            float[] distance = new float[1];
            for (SceneService scene : scenes) {
                Location.distanceBetween(latitude, longitude, scene.getLatitude(), scene.getLongitude(), distance);
                // Returns on the first scene within range, and an empty list gives false. For
                // example, a point 300 m from some scene returns true, while one 501 m from every
                // scene returns false.
                if (distance[0] <= RANGE_METERS) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setBackgroundEnabled(boolean enabled) {
            backgroundEnabled = enabled;
        }

        @Override
        public ICycleLocationListener getCycleLocationListener() {
            return cycleListener;
        }

        @Override
        public ILocationListener getLocationListener() {
            return listener;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so appId and appKey are set before any scan can lead to a request.
        loadMetaData();
        locationHelper = new LocationHelper();
        // Locating starts when the service is created, before any listener registers, so a fix may
        // already exist by the first query.
        locationHelper.startLocating(this);
        wifiScanner = new WifiScanner(this) {
            @Override
            public void onScanResult(List<SceneSignal> sceneSignals) {
                queryScenes(sceneSignals);
            }

            @Override
            public void onScanFailed() {
                // A failed scan still triggers a query, with no Wi-Fi signals, so the listener
                // still gets a reply or an error.
                queryScenes(new ArrayList<SceneSignal>());
            }
        };
    }

    private void loadMetaData() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // info.metaData is null when the app declares no meta-data. The resulting exception is
            // caught below, and appId and appKey then stay null.
            appId = info.metaData.getString("com.rendazo.sx.APP_ID");
            appKey = info.metaData.getString("com.rendazo.sx.APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryScenes(List<SceneSignal> signals) {
        SceneRequest request = new SceneRequest();
        request.setAppId(appId);
        request.setTime(System.currentTimeMillis());
        request.setModel(Build.MODEL);
        DeviceIdentity identity = DeviceInfo.getDeviceIdentity(this);
        // Without an identity, the operator fields of the request are left unset.
        if (identity != null) {
            request.setOperator(identity.getId());
            request.setOperatorType(identity.getType());
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the network fields are left unset and
        // the request still goes out.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network != null) {
            request.setNetworkName(network.getTypeName());
            request.setConnectionType(network.getType());
        }
        Location location = locationHelper.getRecentLocation();
        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        } else {
            // With no recent fix from the helper, the static coordinates last written by a
            // location listener are used; before any fix they keep their initial values.
            request.setLatitude(LocationHelper.latitude);
            request.setLongitude(LocationHelper.longitude);
        }
        request.setSignals(signals);
        request.setDevice(DeviceInfo.getDeviceDetails(this));
        request.setDeviceInfo(DeviceInfo.getCellInfo(this));
        request.setAppInfos(DeviceInfo.getInstalledApps(this));
        SceneServiceClient.queryServices(false, appKey, request, new ResultCallback<List<SceneService>>() {
            @Override
            public void onSuccess(List<SceneService> services) {
                // Stored before the listener is told, so an isWithinRange call made from
                // fillScenes already sees the new scenes.
                scenes = services;
                // listener is read when the reply arrives, so a client that unregistered while the
                // query was in flight receives nothing.
                if (listener != null) {
                    try {
                        listener.fillScenes(services);
                    } catch (RemoteException e) {
                        // A failing remote call only prints its exception; the listener stays
                        // registered.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error is logged even when no listener is registered.
                SdkLog.logError("query scene services failed: " + code + " " + message);
                if (listener != null) {
                    try {
                        listener.onResult(code, message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets this same binder, so all clients share one listener slot of each kind.
        return binder;
    }

    @Override
    public void onDestroy() {
        locationHelper.close();
        wifiScanner.release();
        super.onDestroy();
    }
}

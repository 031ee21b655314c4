/*
 * Takes the service binder when binding completes, stores it as the SDK's locationManager,
 * registers pending listeners and passes on the background flag. On disconnect it clears
 * locationManager, so SDK calls skip the service until it reconnects.
 */
package com.rendazo.sx;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;


class SuixingServiceConnection implements ServiceConnection {

    final SuixingSdk sdk;

    SuixingServiceConnection(SuixingSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        sdk.locationManager = LocationManagerStub.asLocationManager(iBinder);
        if (sdk.locationManager == null) return;

        sdk.registerListeners();
        // backgroundEnabled comes from the private constructor, and init passes false.
        if (sdk.backgroundEnabled) {
            try {
                sdk.locationManager.setBackgroundEnabled(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        sdk.locationManager = null;
    }
}

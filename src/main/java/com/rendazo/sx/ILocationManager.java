/*
 * Binder interface for the location service: listener registration, a range check for a
 * coordinate, a background switch and teardown. LocationManagerStub implements the receiving side
 * and LocationManagerProxy the calling side.
 */
package com.rendazo.sx;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationManager extends IInterface {

    void destroy() throws RemoteException;

    void registerCycleListener(ICycleLocationListener cycleLocationListener)
            throws RemoteException;

    void registerListener(ILocationListener listener) throws RemoteException;

    void unregisterListener() throws RemoteException;

    boolean isWithinRange(double latitude, double longitude)
            throws RemoteException;

    void setBackgroundEnabled(boolean enabled) throws RemoteException;

    ICycleLocationListener getCycleLocationListener() throws RemoteException;

    ILocationListener getLocationListener() throws RemoteException;

}

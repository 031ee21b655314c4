/*
 * Binder interface for cycle callbacks, implemented by the stub and the proxy; each method can
 * throw RemoteException when the other process fails.
 */
package com.rendazo.sx;

import android.os.IInterface;
import android.os.RemoteException;

import com.rendazo.sx.suixing.CycleLocationData;

public interface ICycleLocationListener extends IInterface {
    void onCycleLocation(CycleLocationData data) throws RemoteException;

    void onCycleStatus(int status, String msg) throws RemoteException;

    void onCycleUpdate(int resultCallback, long time, boolean isCCJS, float angle,
                       double timeDiff, String path) throws RemoteException;

}

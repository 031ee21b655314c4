/*
 * Service side of the location manager binder: onTransact checks the interface token, reads
 * arguments in the order LocationManagerProxy writes them, calls the ILocationManager method a
 * subclass supplies, and writes a no-exception marker followed by any result. asLocationManager
 * gives a direct reference when the binder is local and a LocationManagerProxy otherwise, so the
 * same interface serves both cases.
 */
package com.rendazo.sx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationManagerStub extends Binder implements ILocationManager {
    /**
     * Interface token: the proxy writes this exact string and enforceInterface compares against
     * it.
     */
    static final String tag = "com.rendazo.sx.ILocationManager";
    /**
     * Transaction codes shared with the proxy; each value must stay unique and match on both
     * sides, or calls reach the wrong method.
     */
    static final int TRANSACTION_destroy = 6;
    static final int TRANSACTION_getCycleLocationListener = 7;
    static final int TRANSACTION_getLocationListener = 4;
    static final int TRANSACTION_isWithinRange = 1;
    static final int TRANSACTION_registerCycleListener = 5;
    static final int TRANSACTION_registerListener = 2;
    static final int TRANSACTION_setBackgroundEnabled = 8;
    static final int TRANSACTION_unregisterListener = 3;


    public LocationManagerStub() {
        // Attaching makes queryLocalInterface return this object for same-process lookups.
        this.attachInterface(this, tag);
    }

    public static ILocationManager asLocationManager(IBinder binder) {
        if (binder == null) return null;

        IInterface iInterface = binder.queryLocalInterface(tag);
        return iInterface != null && iInterface instanceof ILocationManager ? (ILocationManager) iInterface : new LocationManagerProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flag) throws RemoteException {
        switch (code) {
            // The case blocks have no braces, so their locals share one scope and their names must
            // stay distinct.
            case TRANSACTION_isWithinRange:
                parcel.enforceInterface(tag);
                double latitude = parcel.readDouble();
                double longitude = parcel.readDouble();
                boolean withinRange = this.isWithinRange(latitude, longitude);
                parcel1.writeNoException();
                // The result is written after the marker, matching the proxy's read order, with
                // true sent as 1.
                parcel1.writeInt(withinRange ? 1 : 0);
                return true;
            case TRANSACTION_registerListener:
                parcel.enforceInterface(tag);
                // The incoming binder becomes a proxy to the client's listener, or the listener
                // itself when both ends share a process.
                ILocationListener listener = LocationListenerStub.asLocationListener(parcel.readStrongBinder());
                this.registerListener(listener);
                parcel1.writeNoException();
                return true;
            case TRANSACTION_unregisterListener:
                parcel.enforceInterface(tag);
                this.unregisterListener();
                parcel1.writeNoException();
                return true;
            case TRANSACTION_getLocationListener:
                parcel.enforceInterface(tag);
                ILocationListener locationListener = this.getLocationListener();
                parcel1.writeNoException();
                // A null listener is sent as a null binder, which the proxy turns back into null.
                parcel1.writeStrongBinder(locationListener != null ? locationListener.asBinder() : null);
                return true;
            case TRANSACTION_registerCycleListener:
                parcel.enforceInterface(tag);
                ICycleLocationListener cycleLocationListener = CycleLocationListenerStub.asCycleLocationListener(parcel.readStrongBinder());
                this.registerCycleListener(cycleLocationListener);
                parcel1.writeNoException();
                return true;
            case TRANSACTION_destroy:
                parcel.enforceInterface(tag);
                this.destroy();
                parcel1.writeNoException();
                return true;
            case TRANSACTION_getCycleLocationListener:
                parcel.enforceInterface(tag);
                ICycleLocationListener cycleListener = this.getCycleLocationListener();
                parcel1.writeNoException();
                parcel1.writeStrongBinder(cycleListener != null ? cycleListener.asBinder() : null);
                return true;
            case TRANSACTION_setBackgroundEnabled:
                parcel.enforceInterface(tag);
                boolean enabled = parcel.readInt() != 0;
                setBackgroundEnabled(enabled);
                parcel1.writeNoException();
                return true;
            // Lets the framework ask which interface this binder implements.
            case INTERFACE_TRANSACTION:
                parcel1.writeString(tag);
                return true;
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, parcel, parcel1, flag);
    }

}

/*
 * Calling side of the location manager binder: each method writes the interface token and its
 * arguments into a Parcel, runs a synchronous transaction on the remote binder, rethrows any
 * remote exception, then reads the result if there is one. Argument order must match the reads in
 * LocationManagerStub.onTransact, and the codes and token come from that class. Listeners travel
 * as binders, not as data, so the service can call back into this process.
 */
package com.rendazo.sx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LocationManagerProxy implements ILocationManager {
    /**
     * The service's binder, handed in by asLocationManager and returned as-is by asBinder.
     */
    private IBinder remote;

    LocationManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void unregisterListener() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The call carries only the token and the transaction code.
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            this.remote.transact(LocationManagerStub.TRANSACTION_unregisterListener, parcel, reply, 0);
            reply.readException();
        } finally {
            // Recycled in finally so the pooled parcels go back even when transact or
            // readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void registerListener(ILocationListener listener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            // Sends the listener's own binder, or null; the stub turns it back into a listener
            // with asLocationListener and gets a proxy that calls back across processes.
            parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(LocationManagerStub.TRANSACTION_registerListener, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void registerCycleListener(ICycleLocationListener cycleLocationListener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            parcel.writeStrongBinder(cycleLocationListener != null ? cycleLocationListener.asBinder() : null);
            this.remote.transact(LocationManagerStub.TRANSACTION_registerCycleListener, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void setBackgroundEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            // Sent as 1 or 0, and the stub treats any nonzero int as true.
            parcel.writeInt(enabled ? 1 : 0);
            this.remote.transact(LocationManagerStub.TRANSACTION_setBackgroundEnabled, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public boolean isWithinRange(double latitude, double longitude) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean withinRange;
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
            this.remote.transact(LocationManagerStub.TRANSACTION_isWithinRange, parcel, reply, 0);
            // readException must come before readInt because the stub writes the no-exception
            // marker first and the result int after it.
            reply.readException();
            // For example, a reply int of 1 gives true and 0 gives false.
            withinRange = reply.readInt() != 0;
        } finally {
            reply.recycle();
            parcel.recycle();
        }

        // The finally block has already recycled both parcels here, which is why the result was
        // copied into a local first.
        return withinRange;
    }

    @Override
    public ILocationListener getLocationListener() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ILocationListener listener;
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            this.remote.transact(LocationManagerStub.TRANSACTION_getLocationListener, parcel, reply, 0);
            reply.readException();
            // The reply holds a binder; asLocationListener wraps it and returns null when the
            // service sent null.
            listener = LocationListenerStub.asLocationListener(reply.readStrongBinder());
        } finally {
            reply.recycle();
            parcel.recycle();
        }

        return listener;
    }

    @Override
    public void destroy() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            this.remote.transact(LocationManagerStub.TRANSACTION_destroy, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public ICycleLocationListener getCycleLocationListener() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ICycleLocationListener cycleListener;
        try {
            parcel.writeInterfaceToken(LocationManagerStub.tag);
            this.remote.transact(LocationManagerStub.TRANSACTION_getCycleLocationListener, parcel, reply, 0);
            reply.readException();
            // Like getLocationListener, but wraps the binder as a cycle listener.
            cycleListener = CycleLocationListenerStub.asCycleLocationListener(reply.readStrongBinder());
        } finally {
            reply.recycle();
            parcel.recycle();
        }

        return cycleListener;
    }
}

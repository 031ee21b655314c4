/*
 * Calling side of a remote cycle listener: each method packs its arguments into a Parcel, runs a
 * synchronous transaction on the remote binder, and rethrows any exception the far side reported.
 * The write order in each method must match the read order in
 * CycleLocationListenerStub.onTransact, and the transaction codes come from that class.
 */
package com.rendazo.sx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendazo.sx.suixing.CycleLocationData;

class CycleLocationListenerProxy implements ICycleLocationListener {

    private IBinder remote;

    CycleLocationListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onCycleUpdate(int resultCallback, long time, boolean isCCJS, float angle,
                              double timeDiff, String path) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must equal the stub's descriptor, or enforceInterface on the receiving
            // side rejects the call.
            parcel.writeInterfaceToken("com.rendazo.location.ICycleLocationListener");
            parcel.writeInt(resultCallback);
            parcel.writeLong(time);
            // Booleans travel as ints, and the stub reads any nonzero value as true.
            parcel.writeInt(isCCJS ? 1 : 0);
            parcel.writeFloat(angle);
            parcel.writeDouble(timeDiff);
            parcel.writeString(path);
            // Flag 0 makes the call synchronous, so reply is filled before readException runs.
            remote.transact(CycleLocationListenerStub.TRANSACTION_onCycleUpdate, parcel, reply, 0);
            reply.readException();
        } finally {
            // Both parcels return to the pool even when transact or readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void onCycleStatus(int resultCallback, String msg) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.rendazo.location.ICycleLocationListener");
            parcel.writeInt(resultCallback);
            parcel.writeString(msg);
            remote.transact(CycleLocationListenerStub.TRANSACTION_onCycleStatus, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void onCycleLocation(CycleLocationData data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.rendazo.location.ICycleLocationListener");
            // A leading 1 or 0 tells the stub whether a CycleLocationData body follows, which lets
            // null cross the binder.
            if (data != null) {
                parcel.writeInt(1);
                data.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            this.remote.transact(CycleLocationListenerStub.TRANSACTION_onCycleLocation, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

}

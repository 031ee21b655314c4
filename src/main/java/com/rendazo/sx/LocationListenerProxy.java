/*
 * Packs ILocationListener calls into parcels and sends them through a binder in another process as
 * blocking two-way transactions. Each method writes the interface token first, then its arguments,
 * and checks the reply for a remote exception. onResult sends an int and a string. fillScenes
 * sends the caller's scene list and reads the list written back, so the list works as both input
 * and output.
 */
package com.rendazo.sx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendazo.sx.suixing.SceneService;

import java.util.List;

/**
 * Sender side of ILocationListener for a listener in another process.
 */
class LocationListenerProxy implements ILocationListener {
    private IBinder remote;

    LocationListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(int resultCallback, String s) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // This token must equal LocationListenerStub's tag, or the stub's enforceInterface
            // rejects the call.
            parcel.writeInterfaceToken("ILocationListener");
            parcel.writeInt(resultCallback);
            parcel.writeString(s);
            remote.transact(LocationListenerStub.TRANSACTION_onResult, parcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void fillScenes(List<SceneService> list) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("ILocationListener");
            parcel.writeTypedList(list);
            remote.transact(LocationListenerStub.TRANSACTION_fillScenes, parcel, reply, 0);
            reply.readException();
            // readTypedList reuses the caller's list, and its prior contents are replaced by the
            // reply.
            reply.readTypedList(list, SceneService.CREATOR);
        } finally {
            reply.recycle();
            parcel.recycle();
        }
    }

}

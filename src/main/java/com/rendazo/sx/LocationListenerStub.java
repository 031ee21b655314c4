/*
 * Receiving side of ILocationListener: a subclass implements onResult and fillScenes. onTransact
 * unpacks each incoming parcel, checks the interface token, calls the matching method and writes
 * the reply. asLocationListener turns a binder into a listener. It returns the local object when
 * the binder lives in this process, and wraps it in LocationListenerProxy otherwise. The proxy
 * uses the same transaction codes, so both sides must agree on them.
 */
package com.rendazo.sx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendazo.sx.suixing.SceneService;

import java.util.List;

/**
 * The descriptor is the bare "ILocationListener", not a package name; LocationListenerProxy writes
 * the same token.
 */
public abstract class LocationListenerStub extends Binder implements ILocationListener {
    private final static String tag = "ILocationListener";
    static final int TRANSACTION_fillScenes = 1;
    static final int TRANSACTION_onResult = 2;

    public LocationListenerStub() {
        this.attachInterface(this, tag);
    }

    public static ILocationListener asLocationListener(IBinder binder) {
        if (binder == null) return null;

        // queryLocalInterface returns the object attached under tag in the constructor only for a
        // binder from this process. A binder from another process gives null, so a proxy is built
        // instead.
        IInterface base = binder.queryLocalInterface(tag);
        return (base != null && base instanceof ILocationListener) ?
                (ILocationListener) base : new LocationListenerProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // The request carries the proxy's scene list. The list goes back after the exception
            // header, matching the proxy's readException then readTypedList.
            case TRANSACTION_fillScenes: {
                data.enforceInterface(tag);
                List<SceneService> scenes = data.createTypedArrayList(SceneService.CREATOR);
                this.fillScenes(scenes);
                reply.writeNoException();
                reply.writeTypedList(scenes);
                return true;
            }
            case TRANSACTION_onResult: {
                data.enforceInterface(tag);
                int resultCode = data.readInt();
                String message = data.readString();
                this.onResult(resultCode, message);
                reply.writeNoException();
                return true;
            }
            // This descriptor query is answered with the tag, and no enforceInterface check is
            // made for it.
            case INTERFACE_TRANSACTION: {
                reply.writeString(tag);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }


}

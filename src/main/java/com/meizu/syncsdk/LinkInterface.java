/*
 * Defines the Binder interface a client calls to register a LinkCallBack, set foreground state,
 * and connect or disconnect. LinkInterfaceStub, which the serving side extends, reads each
 * incoming transaction by its code (1 to 4) and calls the matching abstract method.
 */
package com.meizu.syncsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LinkInterface extends IInterface {

    public static abstract class LinkInterfaceStub extends Binder implements LinkInterface {
        public LinkInterfaceStub() {
            // Attaching the stub under its descriptor lets queryLocalInterface on this binder
            // return the object itself, so a caller in the same process skips marshalling.
            attachInterface(this, "com.meizu.syncsdk.ILinkInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.meizu.syncsdk.ILinkInterface");
                    // The received binder is wrapped by LinkCallBackStub.asInterface, giving
                    // either the local callback object or a proxy; a null binder registers null.
                    registerCallback(LinkCallBack.LinkCallBackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.meizu.syncsdk.ILinkInterface");
                    // The boolean travels as an int, and any nonzero value means true: 1 becomes
                    // true and 0 becomes false.
                    setForeground(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("com.meizu.syncsdk.ILinkInterface");
                    connect();
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface("com.meizu.syncsdk.ILinkInterface");
                    disconnect();
                    reply.writeNoException();
                    break;
                case 1598968902:
                    reply.writeString("com.meizu.syncsdk.ILinkInterface");
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }

    void connect() throws RemoteException;

    void disconnect() throws RemoteException;

    void registerCallback(LinkCallBack linkCallBack) throws RemoteException;

    void setForeground(boolean foreground) throws RemoteException;
}

/*
 * Defines a Binder callback that tells one side of a link it connected, got a text message, must
 * sync a set of updated and deleted scopes, was closed, or failed. LinkCallBackProxy turns each
 * call into a Parcel transaction with a fixed code, and LinkCallBackStub reads that Parcel back
 * and calls the matching abstract method. Codes 1 to 5 and the descriptor string must therefore
 * agree on both sides. asInterface chooses between a local object and a new proxy for a received
 * binder.
 */
package com.meizu.syncsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LinkCallBack extends IInterface {

    public static abstract class LinkCallBackStub extends Binder implements LinkCallBack {
        /**
         * Returns null for a null binder. If queryLocalInterface under the descriptor yields a
         * LinkCallBack, that object is returned as is; otherwise the binder is wrapped in a new
         * LinkCallBackProxy that marshals every call.
         */
        public static LinkCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.meizu.syncsdk.ILinkCallBack");
            if (iin == null || !(iin instanceof LinkCallBack)) {
                return new LinkCallBackProxy(obj);
            }
            return (LinkCallBack) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                case 1:
                    // enforceInterface checks the token the proxy wrote with writeInterfaceToken
                    // and throws if the descriptor differs, so arguments are read only from a
                    // parcel addressed to this interface.
                    data.enforceInterface("com.meizu.syncsdk.ILinkCallBack");
                    onConnected();
                    // Marks the reply as free of exceptions; the proxy's readException consumes
                    // this marker before returning.
                    reply.writeNoException();
                    return handled;
                case 2:
                    data.enforceInterface("com.meizu.syncsdk.ILinkCallBack");
                    onMessage(data.readString());
                    reply.writeNoException();
                    return handled;
                case 3:
                    data.enforceInterface("com.meizu.syncsdk.ILinkCallBack");
                    // The two arrays are read in the order the proxy wrote them, updated scopes
                    // first and then deleted scopes; changing the order on one side only would
                    // swap the arguments.
                    onSync(data.createStringArray(), data.createStringArray());
                    reply.writeNoException();
                    return handled;
                case 4:
                    data.enforceInterface("com.meizu.syncsdk.ILinkCallBack");
                    onClosed();
                    reply.writeNoException();
                    return handled;
                case 5:
                    data.enforceInterface("com.meizu.syncsdk.ILinkCallBack");
                    onFailure(data.readString());
                    reply.writeNoException();
                    return handled;
                // For this code the stub answers with the descriptor alone and no exception
                // marker, so a caller can ask which interface the binder serves without invoking a
                // method.
                case 1598968902:
                    reply.writeString("com.meizu.syncsdk.ILinkCallBack");
                    return handled;
                default:
                    // Other codes go to Binder's own handler, which covers the framework's codes
                    // and reports the rest as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class LinkCallBackProxy implements LinkCallBack {
            /**
             * Binder of the remote callback; every call is sent through it, and asBinder hands it
             * back.
             */
            private IBinder remote;

            LinkCallBackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meizu.syncsdk.ILinkCallBack");
                    // Flags 0 makes the call two-way, so transact blocks until the remote
                    // onTransact has returned and filled _reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Throws here if the remote side wrote an exception into the reply instead of
                    // the no-exception marker.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meizu.syncsdk.ILinkCallBack");
                    _data.writeString(msg);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSync(String[] updateScopes, String[] deleteScopes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meizu.syncsdk.ILinkCallBack");
                    // Must match the stub's reads for code 3: update scopes are written before
                    // delete scopes.
                    _data.writeStringArray(updateScopes);
                    _data.writeStringArray(deleteScopes);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClosed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meizu.syncsdk.ILinkCallBack");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meizu.syncsdk.ILinkCallBack");
                    _data.writeString(msg);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onClosed() throws RemoteException;

    void onConnected() throws RemoteException;

    void onFailure(String msg) throws RemoteException;

    void onMessage(String msg) throws RemoteException;

    void onSync(String[] updateScopes, String[] deleteScopes) throws RemoteException;
}

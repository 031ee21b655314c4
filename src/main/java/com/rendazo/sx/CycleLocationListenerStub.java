/*
 * Receiving side of the cycle listener binder: onTransact dispatches incoming transactions by
 * code, unpacks the arguments in the order the proxy writes them, and passes them to the listener
 * methods a subclass implements. asCycleLocationListener turns an IBinder into a listener, giving
 * the object itself when it lives in this process and a proxy otherwise.
 */
package com.rendazo.sx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendazo.sx.suixing.CycleLocationData;

public abstract class CycleLocationListenerStub extends Binder implements ICycleLocationListener {
    /**
     * Also written by the proxy as its interface token, so both ends must agree exactly.
     */
    private static final String DESCRIPTOR = "com.rendazo.location.ICycleLocationListener";
    /**
     * These codes must match the ones the proxy sends, and renumbering one side alone routes calls
     * to the wrong method.
     */
    static final int TRANSACTION_onCycleLocation = 2;
    static final int TRANSACTION_onCycleStatus = 3;
    static final int TRANSACTION_onCycleUpdate = 1;

    public CycleLocationListenerStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ICycleLocationListener asCycleLocationListener(IBinder binder) {
        if (binder == null) return null;
        // queryLocalInterface finds the object attached in the constructor only when the binder is
        // local, so same-process callers skip parceling.
        IInterface base = binder.queryLocalInterface(DESCRIPTOR);
        return base != null && base instanceof ICycleLocationListener ?
                (ICycleLocationListener) base : new CycleLocationListenerProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        switch (code) {
            case TRANSACTION_onCycleUpdate: {
                data.enforceInterface(DESCRIPTOR);
                int resultCallback = data.readInt();
                long time = data.readLong();
                boolean isCCJS = data.readInt() != 0;
                float angle = data.readFloat();
                double timeDiff = data.readDouble();
                String path = data.readString();
                onCycleUpdate(resultCallback, time, isCCJS, angle, timeDiff, path);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCycleLocation: {
                data.enforceInterface(DESCRIPTOR);
                CycleLocationData location;
                // Mirrors the proxy's presence flag: 0 means the sender passed null.
                if (0 != data.readInt()) {
                    location = CycleLocationData.CREATOR.createFromParcel(data);
                } else {
                    location = null;
                }

                this.onCycleLocation(location);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCycleStatus: {
                data.enforceInterface(DESCRIPTOR);
                int status = data.readInt();
                String msg = data.readString();
                onCycleStatus(status, msg);
                reply.writeNoException();
                return true;
            }
            // Answers the framework's descriptor query with this interface's name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flag);
    }

}

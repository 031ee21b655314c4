/*
 * Stand-in for the device launcher's external service interface (AIDL). Not that launcher: a
 * plain Stub/asInterface, so binding code compiles; no such launcher runs here, so the binding
 * fails and the caller handles that as it does.
 */
package com.meizu.flyme.launcher;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IExternalService extends IInterface {
    String DESCRIPTOR = "com.meizu.flyme.launcher.IExternalService";

    Bundle getLauncherTheme() throws RemoteException;

    abstract class Stub extends Binder implements IExternalService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process, else null. */
        public static IExternalService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated code wraps a binder from another process in a proxy; this stub gives
            // null for it instead.
            return local instanceof IExternalService ? (IExternalService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

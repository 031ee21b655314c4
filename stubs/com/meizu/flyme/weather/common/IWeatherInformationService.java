/*
 * Stand-in for the device weather app's information service interface (AIDL). Not that app: a
 * plain Stub/asInterface, so binding code compiles; no weather app runs here, so the binding
 * fails and the caller handles that as it does.
 */
package com.meizu.flyme.weather.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWeatherInformationService extends IInterface {
    String DESCRIPTOR = "com.meizu.flyme.weather.common.IWeatherInformationService";

    String getPositioningCityWeatherInfo() throws RemoteException;

    abstract class Stub extends Binder implements IWeatherInformationService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process, else null. */
        public static IWeatherInformationService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated code wraps a binder from another process in a proxy; this stub gives
            // null for it instead.
            return local instanceof IWeatherInformationService ? (IWeatherInformationService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

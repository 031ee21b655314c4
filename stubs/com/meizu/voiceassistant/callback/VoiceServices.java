/*
 * Stand-in for the voice assistant app's service interface (AIDL). Not that app: a plain
 * Stub/asInterface, so binding code compiles; the voice service is not installed here, so the
 * binding fails and the caller handles that as it does.
 */
package com.meizu.voiceassistant.callback;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VoiceServices extends IInterface {
    String DESCRIPTOR = "com.meizu.voiceassistant.callback.VoiceServices";

    void startListening() throws RemoteException;

    boolean isListening() throws RemoteException;

    void stopListening() throws RemoteException;

    void registerCallback(VoiceAssistantCallback callback) throws RemoteException;

    void deliverIntent(Intent intent) throws RemoteException;

    void reset() throws RemoteException;

    void release() throws RemoteException;

    abstract class Stub extends Binder implements VoiceServices {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process, else null. */
        public static VoiceServices asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated code wraps a binder from another process in a proxy; this stub gives
            // null for it instead.
            return local instanceof VoiceServices ? (VoiceServices) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

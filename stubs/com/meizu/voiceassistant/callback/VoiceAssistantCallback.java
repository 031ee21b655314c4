/*
 * Stand-in for the voice assistant app's callback interface (AIDL). Not that app: a plain Stub.
 */
package com.meizu.voiceassistant.callback;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VoiceAssistantCallback extends IInterface {
    String DESCRIPTOR = "com.meizu.voiceassistant.callback.VoiceAssistantCallback";

    void onCommandReceived(Intent intent) throws RemoteException;

    void onAnswerReceived(Intent intent) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    void onCancel() throws RemoteException;

    void onTextReceived(String text) throws RemoteException;

    void onIntentRequested(Intent intent) throws RemoteException;

    void onRelease() throws RemoteException;

    /**
     * Unlike AIDL-generated stubs, there is no onTransact here, so binder calls never reach these
     * methods.
     */
    abstract class VoiceAssistantCallbackStub extends Binder implements VoiceAssistantCallback {
        public VoiceAssistantCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

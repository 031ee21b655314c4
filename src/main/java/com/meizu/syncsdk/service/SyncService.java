/*
 * Hosts one SyncWorker thread and relays its lifecycle events to two receivers: a remote
 * LinkCallBack registered through the binder, and the listener held by SyncManager. A worker is
 * created either by a "start" intent or by a bound client's setForeground call. Creation happens
 * only while the field is null, and this class never sets it back to null, so only the first start
 * request creates and starts a worker. Bound clients can pause and resume the running worker
 * through connect and disconnect. The service stops itself from the error and finish callbacks, or
 * directly on a "stop" intent when no worker exists.
 */
package com.meizu.syncsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.syncsdk.LinkCallBack;
import com.meizu.syncsdk.LinkInterface;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.api.SyncListener;
import com.meizu.syncsdk.storage.SyncLog;

public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Shared by the binder methods and onStartCommand; whichever calls first creates the worker.
     */
    private SyncWorker syncWorker;

    /**
     * Null until a client registers; while null, every event goes only to the local listener. Each
     * registration replaces the previous callback.
     */
    private LinkCallBack syncCallback;

    /**
     * Binder handed to clients by onBind; its methods act on the same worker and callback fields
     * as the intent path.
     */
    LinkInterface binder = new LinkInterface.LinkInterfaceStub() {

        @Override
        public void registerCallback(LinkCallBack callback) throws RemoteException {
            syncCallback = LinkCallBack.LinkCallBackStub.asInterface(callback.asBinder());
        }

        @Override
        public void setForeground(boolean isForeground) {
            if (syncWorker == null) {
                // Same creation path as the "start" intent, with isForeground used as the
                // auto-sync flag.
                syncWorker = new SyncWorker(SyncService.this, new SyncCallback());
                syncWorker.setAutoSync(isForeground);
                syncWorker.start();
            }
        }

        @Override
        public void connect() {
            if (syncWorker != null) {
                SyncLog.warn(TAG, "cancel sync !");
                // connect halts the current worker rather than starting anything.
                syncWorker.stopSync();
            }
        }

        @Override
        public void disconnect() {
            if (syncWorker != null) {
                SyncLog.warn(TAG, "restart sync !");
                // disconnect sets the worker's running flag back on, which matters only while its
                // run is still in progress.
                syncWorker.restartSync();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is skipped, so a sticky restart without an intent does nothing here.
        if (intent != null) {
            String operation = intent.getStringExtra("operation");
            boolean isAutoSync = intent.getBooleanExtra("isAutoSync", false);
            if ("start".equals(operation)) {
                if (syncWorker == null) {
                    syncWorker = new SyncWorker(this, new SyncCallback());
                    syncWorker.setAutoSync(isAutoSync);
                    syncWorker.start();
                }
            } else if ("stop".equals(operation)) {
                // With a worker present, only the worker is asked to stop; the service itself is
                // stopped later by the error or finish callback.
                if (syncWorker != null) {
                    syncWorker.stopSync();
                } else {
                    stopSelf();
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    //主线程
    @Override
    public IBinder onBind(Intent intent) {

        return binder.asBinder();
    }

    /**
     * Each event is sent to the remote callback first and then to the local listener. In onStart,
     * onMessage and onFinish, a RemoteException is logged and the local listener is still called.
     */
    private class SyncCallback implements SyncListener {

        @Override
        public void onStart() {
            if (syncCallback != null) {
                try {
                    syncCallback.onConnected();
                } catch (RemoteException e) {
                    SyncLog.error(TAG, "onBeforeSync()", e);
                }
            }

            if (SyncManager.getInstance().getListener() != null) {
                SyncManager.getInstance().getListener().onStart();
            }
        }

        @Override
        public void onMessage(String message) {
            if (syncCallback != null) {
                try {
                    syncCallback.onMessage(message);
                } catch (RemoteException e) {
                    SyncLog.error(TAG, "onModelSyncStart()", e);
                }
            }
            if (SyncManager.getInstance().getListener() != null) {
                SyncManager.getInstance().getListener().onMessage(message);
            }
        }

        @Override
        public void onError(SyncException... errorList) {
            try {
                if (syncCallback != null) {
                    // The exceptions are flattened into two parallel arrays. For example, two
                    // errors give two-element arrays where index i holds the code string and
                    // message of error i.
                    int len = errorList.length;
                    String[] errorCodes = new String[len];
                    String[] errorMsgs = new String[len];
                    for (int i = 0; i < len; i++) {
                        errorCodes[i] = errorList[i].getCode().toString();
                        errorMsgs[i] = errorList[i].getMessage();
                    }
                    // A RemoteException here jumps to the catch, skipping the local listener and
                    // stopSelf.
                    syncCallback.onSync(errorCodes, errorMsgs);
                }
                if (SyncManager.getInstance().getListener() != null) {
                    SyncManager.getInstance().getListener().onError(errorList);
                    // The service stops itself only when a local listener is set.
                    stopSelf();
                }
            } catch (RemoteException e) {
                SyncLog.error(TAG, "onSyncException()", e);
            }
        }

        @Override
        public void onFinish() {
            if (syncCallback != null) {
                try {
                    syncCallback.onClosed();
                } catch (RemoteException e) {
                    SyncLog.error(TAG, "onAfterSync()", e);
                }
            }
            if (SyncManager.getInstance().getListener() != null) {
                SyncManager.getInstance().getListener().onFinish();
                // On finish, the scheduled job is cancelled and the service is stopped, but again
                // only when a local listener exists.
                SyncManager.getInstance().cancelJob();
                stopSelf();
            }
        }

    }
}

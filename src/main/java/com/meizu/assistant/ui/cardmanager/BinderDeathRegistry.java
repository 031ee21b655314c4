/*
 * Maps each registered interface's binder to a death record, so that when the remote side dies its
 * entry is dropped and the onUnregistered hook runs. register links the record to death before
 * storing it, unregister removes and unlinks it, and binderDied removes it on the thread that
 * delivers the death notice. All three lock the callbacks map; the hook runs after that lock is
 * released.
 */
package com.meizu.assistant.ui.cardmanager;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.ArrayMap;

public class BinderDeathRegistry<E extends IInterface> {

    /**
     * Keyed by asBinder() so that different proxy wrappers of one remote object find the same
     * entry; registering the same binder again keeps only the newest record in the map.
     */
    private final ArrayMap<IBinder, BinderDeathRecord> callbacks = new ArrayMap<IBinder, BinderDeathRecord>();

    private boolean disposed = false;

    /**
     * Returns the live map, not a copy; callers that iterate it should synchronize on it as the
     * methods here do.
     */
    public ArrayMap<IBinder, BinderDeathRecord> getCallbacks() {
        return callbacks;
    }

    /**
     * Adds a callback to be unregistered if the binder dies.
     *
     * @param binder The binder to link to death.
     * @param cookie An object to report with the callback.
     * @param flags Flags stored with the record.
     * @return True if the binder was successfully registered.
     */
    public boolean register(E binder, Object cookie, int flags) {
        synchronized (callbacks) {
            if (disposed) {
                return false;
            }
            IBinder iBinder = binder.asBinder();
            BinderDeathRecord record = new BinderDeathRecord(binder, cookie, flags);
            try {
                // linkToDeath throws RemoteException when the binder is already dead, so nothing
                // is stored and false is returned.
                iBinder.linkToDeath(record, 0);
                callbacks.put(iBinder, record);
            } catch (RemoteException ex) {
                return false;
            }
            return true;
        }
    }

    /**
     * Removes a callback that was registered previously.
     *
     * @param binder The binder to unregister.
     * @return The cookie that was passed to {@link #register}, or null if none.
     */
    public Object unregister(E binder) {
        synchronized (callbacks) {
            BinderDeathRecord rec = callbacks.remove(binder.asBinder());
            if (rec != null) {
                // Unlinking stops binderDied from firing for a record that is no longer in the
                // map.
                rec.binder.asBinder().unlinkToDeath(rec, 0);
                return rec.cookie;
            }
            return null;
        }
    }

    /**
     * Default is a no-op; it is called only from binderDied, never from unregister.
     */
    public void onUnregistered(E binder, Object cookie) {
        // Override this to perform any custom cleanup needed
        // after a registered binder has died.
    }

    public final class BinderDeathRecord implements IBinder.DeathRecipient {
        public final E binder;
        public final Object cookie;
        public final int flags;

        BinderDeathRecord(E binder, Object cookie, int flags) {
            this.binder = binder;
            this.cookie = cookie;
            this.flags = flags;
        }

        @Override
        public void binderDied() {
            synchronized (callbacks) {
                callbacks.remove(binder.asBinder());
            }
            // Called after the lock is released, so a slow override does not block other register
            // or unregister calls.
            onUnregistered(binder, cookie);
        }
    }
}

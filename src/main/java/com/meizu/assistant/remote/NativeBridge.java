/*
 * Defines a Binder IPC contract, with a stub that decodes incoming transactions and hands them to
 * an implementation, and a proxy that encodes calls into parcels for a remote binder. A caller
 * gets a NativeBridge through asInterface. A binder that lives in the same process comes back as
 * is; any other binder is wrapped in the proxy. Each proxy method writes the interface token and
 * then its arguments in a fixed order, and onTransact reads them back in exactly that order under
 * the same transaction code, so both sides must change together. Every call except resolveIntent
 * is sent one-way with no reply. If a transaction is not handled and a default implementation is
 * set, the proxy forwards the call there.
 */
package com.meizu.assistant.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The remote contract shared by the stub and the proxy. resolveIntent is the only method that
 * returns a value, and it is the only one the proxy sends synchronously.
 */
public interface NativeBridge extends IInterface {
    void initialize() throws RemoteException;
    void release() throws RemoteException;
    /**
     * A null Bundle is allowed: it travels as a 0 marker and arrives as null on the receiving
     * side.
     */
    void setOptions(Bundle options) throws RemoteException;
    void setExtras(Bundle data) throws RemoteException;
    void setData(Bundle data) throws RemoteException;
    void setParams(Bundle data) throws RemoteException;
    void setState(Bundle data) throws RemoteException;
    /**
     * Both strings go on the wire in argument order, event first, and the stub reads them back in
     * that same order.
     */
    void setAlias(String event, String alias) throws RemoteException;
    void setAliasIndex(String event, String alias, int index) throws RemoteException;
    void setEnabled(String event, boolean enabled) throws RemoteException;
    void setFlags(String event, boolean flag1, boolean flag2) throws RemoteException;
    void setLevel(String event, int level, boolean flag) throws RemoteException;
    /**
     * Encoded as two strings, two ints (1 for true, 0 for false) and a float, in that order.
     */
    void setAnimation(String event, String animation, boolean flag1, boolean flag2, float value) throws RemoteException;
    void setMode(int mode) throws RemoteException;
    /**
     * The callback travels as a strong binder, or as null when the callback is null, so the
     * receiving side gets a live reference it can call back through.
     */
    void addListener(String event, NativeCallback callback) throws RemoteException;
    void addListenerWithPriority(String event, NativeCallback callback, int priority) throws RemoteException;
    void register(String event) throws RemoteException;
    void unregister(String event) throws RemoteException;
    void bind(String event) throws RemoteException;
    void unbind(String event) throws RemoteException;
    void sendBundle(String event, Bundle bundle) throws RemoteException;
    void enable(String event) throws RemoteException;
    void disable(String event) throws RemoteException;
    void open(String event) throws RemoteException;
    void close(String event) throws RemoteException;
    void cancel(String event) throws RemoteException;
    void resume() throws RemoteException;
    void pause() throws RemoteException;
    void stop() throws RemoteException;
    /**
     * A null PendingIntent is allowed. The result may also be null, which is signalled by a 0
     * marker in the reply.
     */
    Intent resolveIntent(PendingIntent pendingIntent) throws RemoteException;

    /**
     * Server-side base class. A concrete subclass supplies the 30 interface methods, and
     * onTransact turns each incoming parcel into one of those calls.
     */
    public static abstract class NativeBridgeStub extends Binder implements NativeBridge {
        /**
         * Written first into every request parcel and checked by enforceInterface on arrival.
         * asInterface also uses it to find a local implementation.
         */
        private static final String DESCRIPTOR = "com.meizu.assistant.remote.INativeBridge";
        /**
         * Wire codes, one per interface method, covering 1 to 30 with no gaps or duplicates. The
         * proxy and onTransact must agree on every value, because a mismatch silently sends a call
         * to the wrong method.
         */
        static final int TRANSACTION_bind = 24;
        static final int TRANSACTION_close = 13;
        static final int TRANSACTION_addListener = 2;
        static final int TRANSACTION_addListenerWithPriority = 1;
        static final int TRANSACTION_enable = 6;
        static final int TRANSACTION_initialize = 14;
        static final int TRANSACTION_open = 12;
        static final int TRANSACTION_pause = 19;
        static final int TRANSACTION_register = 21;
        static final int TRANSACTION_release = 15;
        static final int TRANSACTION_resume = 20;
        static final int TRANSACTION_setAlias = 30;
        static final int TRANSACTION_setAliasIndex = 18;
        static final int TRANSACTION_setAnimation = 7;
        static final int TRANSACTION_setData = 29;
        static final int TRANSACTION_setEnabled = 11;
        static final int TRANSACTION_setExtras = 17;
        static final int TRANSACTION_setFlags = 3;
        static final int TRANSACTION_setLevel = 8;
        static final int TRANSACTION_setMode = 26;
        static final int TRANSACTION_setOptions = 16;
        static final int TRANSACTION_setParams = 27;
        static final int TRANSACTION_setState = 28;
        static final int TRANSACTION_sendBundle = 5;
        static final int TRANSACTION_stop = 22;
        static final int TRANSACTION_unbind = 25;
        static final int TRANSACTION_unregister = 23;
        static final int TRANSACTION_resolveIntent = 9;
        static final int TRANSACTION_cancel = 4;
        static final int TRANSACTION_disable = 10;

        public NativeBridgeStub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns the object itself in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local implementation when the
         * binder belongs to this process, and a proxy in every other case.
         */
        public static NativeBridge asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Succeeds only when the binder is a stub registered in this process. Calls then go
            // straight to the object with no parceling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof NativeBridge) {
                return (NativeBridge) iInterface;
            }
            // For a binder from another process, a new proxy wraps it on every call; proxies are
            // not cached.
            return new NativeBridgeProxy(binder);
        }

        /**
         * Reads the proxy class's static defaultImpl. A proxy falls back to it only when the
         * remote transact reports the code as unhandled.
         */
        public static NativeBridge getDefaultImpl() {
            return NativeBridgeProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so the object handed out and the one that receives
            // transactions are the same.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION: answer with the interface descriptor
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Scratch values shared across cases. Each case returns before another could run, so a
            // value set in one case never leaks into the next.
            boolean readBoolean = false;
            Bundle bundle = null;
            String event = null;
            // Cases are ordered differently from the constant declarations. Dispatch depends only
            // on the code values.
            switch (code) {
                case TRANSACTION_setAlias:
                    // Throws if the parcel's leading token is not DESCRIPTOR, so a parcel built
                    // for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is the event
                    // and the second is the alias, matching the proxy's write order.
                    setAlias(data.readString(), data.readString());
                    return true;
                case TRANSACTION_setData:
                    data.enforceInterface(DESCRIPTOR);
                    // The proxy writes 1 before a Bundle and 0 for null. With 0, bundle stays null
                    // and setData receives null; with 1, the Bundle is rebuilt from the following
                    // bytes.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setData(bundle);
                    return true;
                case TRANSACTION_setState:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setState(bundle);
                    return true;
                case TRANSACTION_setParams:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setParams(bundle);
                    return true;
                case TRANSACTION_setMode:
                    data.enforceInterface(DESCRIPTOR);
                    // The int arrives unchanged; no range is checked here.
                    setMode(data.readInt());
                    return true;
                case TRANSACTION_unbind:
                    data.enforceInterface(DESCRIPTOR);
                    unbind(data.readString());
                    return true;
                case TRANSACTION_bind:
                    data.enforceInterface(DESCRIPTOR);
                    bind(data.readString());
                    return true;
                case TRANSACTION_unregister:
                    data.enforceInterface(DESCRIPTOR);
                    unregister(data.readString());
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    return true;
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    register(data.readString());
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    resume();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    return true;
                case TRANSACTION_setAliasIndex:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads two strings and then an int, the same order the proxy's setAliasIndex
                    // writes them.
                    setAliasIndex(data.readString(), data.readString(), data.readInt());
                    return true;
                case TRANSACTION_setExtras:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setExtras(bundle);
                    return true;
                case TRANSACTION_setOptions:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setOptions(bundle);
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    return true;
                case TRANSACTION_initialize:
                    data.enforceInterface(DESCRIPTOR);
                    initialize();
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    close(data.readString());
                    return true;
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    open(data.readString());
                    return true;
                case TRANSACTION_setEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    event = data.readString();
                    // A boolean travels as an int. Any non-zero value becomes true, so a 1 gives
                    // true and a 0 leaves readBoolean at false.
                    if (data.readInt() != 0) {
                        readBoolean = true;
                    }
                    setEnabled(event, readBoolean);
                    return true;
                case TRANSACTION_disable:
                    data.enforceInterface(DESCRIPTOR);
                    disable(data.readString());
                    return true;
                case TRANSACTION_resolveIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // Like Bundle, the PendingIntent is preceded by a presence marker, and a 0
                    // marker passes null to the implementation.
                    PendingIntent pendingIntent = null;
                    if (data.readInt() != 0) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    }
                    Intent intent = resolveIntent(pendingIntent);
                    // Reports success ahead of the payload. The proxy's readException reads this
                    // header first and rethrows any exception recorded there.
                    reply.writeNoException();
                    if (intent != null) {
                        // The reply layout is a marker, then the Intent only when the marker is 1.
                        // For example, a null result sends just a 0, and the proxy returns null
                        // without reading further.
                        reply.writeInt(1);
                        // The flag 1 is Parcelable's write-return-value flag, used because the
                        // Intent is sent back as a return value.
                        intent.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_setLevel:
                    data.enforceInterface(DESCRIPTOR);
                    String levelEvent = data.readString();
                    int level = data.readInt();
                    // Reads the level int before the boolean int, matching the proxy's writes:
                    // string, int, int.
                    readBoolean = data.readInt() != 0;
                    setLevel(levelEvent, level, readBoolean);
                    return true;
                case TRANSACTION_setAnimation:
                    data.enforceInterface(DESCRIPTOR);
                    // All five values are read inline. Left-to-right argument evaluation keeps
                    // them in the write order: event, animation, flag1, flag2, value.
                    setAnimation(data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readFloat());
                    return true;
                case TRANSACTION_enable:
                    data.enforceInterface(DESCRIPTOR);
                    enable(data.readString());
                    return true;
                case TRANSACTION_sendBundle:
                    data.enforceInterface(DESCRIPTOR);
                    // The event string is read before the presence marker, because sendBundle
                    // writes the string first and then the optional Bundle.
                    String sendEvent = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    sendBundle(sendEvent, bundle);
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel(data.readString());
                    return true;
                case TRANSACTION_setFlags:
                    data.enforceInterface(DESCRIPTOR);
                    String flagsEvent = data.readString();
                    // The first int maps to flag1 and the second to readBoolean, which becomes
                    // flag2. Swapping the reads would swap the two flags.
                    boolean flag1 = data.readInt() != 0;
                    if (data.readInt() != 0) {
                        readBoolean = true;
                    }
                    setFlags(flagsEvent, flag1, readBoolean);
                    return true;
                case TRANSACTION_addListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the callback binder and wraps it through the callback type's
                    // asInterface, which yields null when the proxy sent a null binder.
                    addListener(data.readString(), com.meizu.assistant.remote.NativeCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_addListenerWithPriority:
                    data.enforceInterface(DESCRIPTOR);
                    // The priority int comes after the binder, the same order
                    // addListenerWithPriority writes them.
                    addListenerWithPriority(data.readString(), com.meizu.assistant.remote.NativeCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    return true;
                default:
                    // Codes outside the switch, including system transactions other than the
                    // descriptor query, go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method serialises its arguments into a pooled Parcel and sends them to
         * remote under that method's code.
         */
        private static class NativeBridgeProxy implements NativeBridge {
            /**
             * A process-wide fallback implementation shared by every proxy. It is used only when
             * transact returns false; while it is null, an unhandled call is silently dropped.
             */
            public static NativeBridge defaultImpl;
            /**
             * The binder passed in by asInterface. Every method sends its transaction through it.
             */
            private IBinder remote;

            NativeBridgeProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so the proxy can be passed on
                // or compared by its underlying binder.
                return this.remote;
            }

            @Override
            public void addListenerWithPriority(String eventName, NativeCallback callback, int priority) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns this one on every
                // path, including the fallback call and thrown exceptions.
                Parcel data = Parcel.obtain();
                try {
                    // Must be written first, because the stub's enforceInterface checks it before
                    // reading any argument.
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    // A null callback is written as a null binder rather than skipped, so the
                    // priority int that follows stays in its expected position.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(priority);
                    // Flag 1 is IBinder's one-way flag: the call returns without waiting, and no
                    // reply parcel is passed. A true result, or no default implementation, ends
                    // the method here.
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_addListenerWithPriority, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    // Reached only when the remote side did not handle the code and a default
                    // implementation exists. The same arguments are then passed to it directly.
                    NativeBridgeStub.getDefaultImpl().addListenerWithPriority(eventName, callback, priority);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void addListener(String eventName, NativeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_addListener, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().addListener(eventName, callback);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setFlags(String eventName, boolean flag1, boolean flag2) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeInt(flag1 ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setFlags, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setFlags(eventName, flag1, flag2);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void cancel(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_cancel, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().cancel(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendBundle(String eventName, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (bundle != null) {
                        // Marker 1 tells the stub that a Bundle follows. The stub reads the marker
                        // before it tries to rebuild the Bundle.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_sendBundle, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().sendBundle(eventName, bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void enable(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_enable, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().enable(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setAnimation(String eventName, String animation, boolean flag1, boolean flag2, float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeString(animation);
                    data.writeInt(flag1 ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    data.writeFloat(value);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setAnimation, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setAnimation(eventName, animation, flag1, flag2, value);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setLevel(String eventName, int level, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeInt(level);
                    data.writeInt(flag ? 1 : 0);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setLevel, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setLevel(eventName, level, flag);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Intent resolveIntent(PendingIntent pendingIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    // Writes a presence marker before the PendingIntent, matching the stub's
                    // readInt check. A null argument sends only the 0.
                    if (pendingIntent != null) {
                        data.writeInt(1);
                        pendingIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The reply is read both when transact succeeds and when no default
                    // implementation exists. The fallback is taken only when the code was
                    // unhandled and a default is set.
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_resolveIntent, data, reply, 0) || NativeBridgeStub.getDefaultImpl() == null) {
                        // Rethrows any exception the stub recorded in the reply header before the
                        // payload is touched.
                        reply.readException();
                        // Reads the marker the stub wrote. A 1 means an Intent follows and is
                        // rebuilt; a 0 yields null.
                        return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                    }
                    return NativeBridgeStub.getDefaultImpl().resolveIntent(pendingIntent);
                } finally {
                    // Both pooled parcels are recycled on every path, including the fallback
                    // return and any thrown exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disable(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_disable, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().disable(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(String eventName, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeInt(enabled ? 1 : 0);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setEnabled, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setEnabled(eventName, enabled);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void open(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_open, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().open(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void close(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_close, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().close(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void initialize() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_initialize, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().initialize();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_release, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().release();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setOptions(Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setOptions, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setOptions(options);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setExtras(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setExtras, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setExtras(bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setAliasIndex(String eventName, String alias, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeString(alias);
                    data.writeInt(index);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setAliasIndex, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setAliasIndex(eventName, alias, index);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_pause, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().pause();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_resume, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().resume();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void register(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_register, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().register(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_stop, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().stop();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregister(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_unregister, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().unregister(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void bind(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_bind, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().bind(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unbind(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_unbind, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().unbind(eventName);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeInt(mode);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setMode, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setMode(mode);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setParams(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setParams, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setParams(bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setState(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setState, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setState(bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setData(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setData, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setData(bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setAlias(String eventName, String alias) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NativeBridgeStub.DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeString(alias);
                    if (this.remote.transact(NativeBridgeStub.TRANSACTION_setAlias, data, null, 1)
                            || NativeBridgeStub.getDefaultImpl() == null) {
                        return;
                    }
                    NativeBridgeStub.getDefaultImpl().setAlias(eventName, alias);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a one-way Binder interface for pushing card changes and display settings to another
 * component: cards are added, updated, removed and reordered, fetched images are delivered, and
 * list or screen options are set. Proxy2 packs each call's arguments into a Parcel behind the
 * interface token and sends it with FLAG_ONEWAY. Stub.onTransact checks that token, unpacks the
 * same fields in the same order and calls the matching abstract method on the receiving side.
 * asInterface chooses between the local Stub object and a Proxy2 wrapper, and getDefaultImpl
 * supplies a local fallback when a transaction is not handled.
 */
package com.meizu.assistant.remote;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

public interface NativeCallback extends IInterface {
    void addCard(CardAidlInfo info) throws RemoteException;

    void addOrUpdateCards(CardAidlInfo[] cards) throws RemoteException;

    void changeAllCardsOrder(int[] order, double[] scores) throws RemoteException;

    void changeCardsOrder(String packageName, int[] order, double[] scores) throws RemoteException;

    void onRemoteImageFetched(String resourceName, Bitmap bitmap, boolean isNotUpdateLocalImg) throws RemoteException;

    void removeCard(String packageName, int cardId) throws RemoteException;

    void removeProviderCards(String packageName) throws RemoteException;

    void setCardMenu(String cardPackage, int cardId, Bundle menuParams) throws RemoteException;

    void setConfig(Bundle config) throws RemoteException;

    void setListViewAnimationEnable(boolean enable) throws RemoteException;

    void setListViewCacheSize(int size) throws RemoteException;

    void setNewsFullScreenState(boolean fullScreen) throws RemoteException;

    void setRecentTaskResumeState(boolean needResumeRecentTask) throws RemoteException;

    void updateCard(String packageName, int cardId, RemoteViews views,
                    boolean needCollapseAll, boolean autoStartActivity) throws RemoteException;

    /**
     * Receiving side: subclasses implement the interface methods and hand this Binder to callers,
     * and onTransact turns each incoming parcel into one of those method calls.
     */
    public static abstract class Stub extends Binder implements NativeCallback {
        /**
         * Written first into every parcel by the proxy and checked by enforceInterface on receipt,
         * so both ends must use this exact string; on a mismatch enforceInterface throws instead
         * of dispatching.
         */
        private static final String DESCRIPTOR = "com.meizu.assistant.remote.INativeCallback";
        /**
         * These codes are shared with the peer and are not in declaration order, so changing a
         * value breaks any peer built with the old number; onTransact matches codes 1 to 10 by
         * literal value rather than by name, so both places must change together.
         */
        static final int TRANSACTION_addCard = 1;
        static final int TRANSACTION_addOrUpdateCards = 3;
        static final int TRANSACTION_changeAllCardsOrder = 7;
        static final int TRANSACTION_changeCardsOrder = 6;
        static final int TRANSACTION_onRemoteImageFetched = 10;
        static final int TRANSACTION_removeCard = 4;
        static final int TRANSACTION_removeProviderCards = 5;
        static final int TRANSACTION_setCardMenu = 11;
        static final int TRANSACTION_setConfig = 12;
        static final int TRANSACTION_setListViewAnimationEnable = 9;
        static final int TRANSACTION_setListViewCacheSize = 8;
        static final int TRANSACTION_setNewsFullScreenState = 14;
        static final int TRANSACTION_setRecentTaskResumeState = 13;
        static final int TRANSACTION_updateCard = 2;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder owned by this process resolves to its own Stub,
         * so calls run as plain method calls with no parceling; any other binder is wrapped in a
         * new Proxy2 that forwards each call as a transaction.
         */
        public static NativeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof NativeCallback)) {
                return (NativeCallback) iInterface;
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the Binder that callers hold, so it returns itself.
            return this;
        }

        // All calls are one-way, so no reply is written.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            CardAidlInfo _arg0;
            // Each case reads fields in exactly the order the matching Proxy2 method wrote them,
            // after enforceInterface has consumed the token; reordering a field on one side shifts
            // every later read.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a null marker: 0 means the caller passed null and nothing
                    // else follows, and any other value means a CardAidlInfo was written right
                    // after it.
                    if (data.readInt() != 0) {
                        _arg0 = CardAidlInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    addCard(_arg0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    RemoteViews _arg3 = data.readInt() != 0 ? RemoteViews.CREATOR.createFromParcel(data) : null;
                    // Java evaluates arguments left to right, so the first readInt gives
                    // needCollapseAll and the second gives autoStartActivity, matching the write
                    // order in Proxy2.updateCard; for example, flags written as 1 then 0 arrive as
                    // true, false.
                    updateCard(_arg1, _arg2, _arg3, data.readInt() != 0, data.readInt() != 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads a length and then each element behind its own null
                    // marker; a length of -1, written for a null array, yields null rather than an
                    // empty array.
                    addOrUpdateCards(data.createTypedArray(CardAidlInfo.CREATOR));
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    removeCard(data.readString(), data.readInt());
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    removeProviderCards(data.readString());
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    // The order and score arrays travel as two separate length-prefixed arrays,
                    // and either may arrive null; their lengths are not compared here.
                    changeCardsOrder(data.readString(), data.createIntArray(), data.createDoubleArray());
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    changeAllCardsOrder(data.createIntArray(), data.createDoubleArray());
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    setListViewCacheSize(data.readInt());
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    setListViewAnimationEnable(data.readInt() != 0);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg02 = data.readString();
                    // The bitmap sits between the resource name and the flag, so the flag is read
                    // only after Bitmap.CREATOR has consumed the whole bitmap.
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    onRemoteImageFetched(_arg02, bitmap, data.readInt() != 0);
                    return true;
                case TRANSACTION_setCardMenu:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the package, then an int, then the menu Bundle behind its null marker;
                    // the int is named cardId on this side and what in Proxy2.setCardMenu, and it
                    // is passed through unchanged.
                    setCardMenu(data.readString(), data.readInt(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                    return true;
                case TRANSACTION_setConfig:
                    data.enforceInterface(DESCRIPTOR);
                    setConfig(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_setRecentTaskResumeState:
                    data.enforceInterface(DESCRIPTOR);
                    setRecentTaskResumeState(data.readInt() != 0);
                    return true;
                case TRANSACTION_setNewsFullScreenState:
                    data.enforceInterface(DESCRIPTOR);
                    setNewsFullScreenState(data.readInt() != 0);
                    return true;
                // Interface descriptor query
                case 1598968902:
                    // Unlike the other cases, this one answers through reply and skips
                    // enforceInterface, so a non-null reply parcel is required here.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above go to Binder.onTransact, which handles the
                    // framework's own codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side for binders in other processes: each method obtains a pooled Parcel, writes
         * the token and its arguments in the order onTransact reads them, sends the parcel one-way
         * with no reply parcel, and recycles it in finally.
         */
        private static class Proxy2 implements NativeCallback {
            /**
             * Fallback object returned by Stub.getDefaultImpl; while it is null, a transaction
             * that transact reports as unhandled is simply dropped.
             */
            public static NativeCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so handing the proxy's
                // binder on still refers to the same remote endpoint.
                return mRemote;
            }

            @Override
            public void addCard(CardAidlInfo card) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the card, or 0 alone for null, which is the marker form
                    // that case 1 of onTransact expects.
                    if (card != null) {
                        _data.writeInt(1);
                        card.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A true result from transact ends the method. Only when transact returns
                    // false and getDefaultImpl is non-null is the call repeated locally on that
                    // object with the same arguments, so it is never delivered both ways.
                    if (mRemote.transact(TRANSACTION_addCard, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addCard(card);
                } finally {
                    // finally runs on the early return and on exceptions too, so each obtained
                    // parcel goes back to the pool exactly once and must not be touched
                    // afterwards.
                    _data.recycle();
                }
            }

            @Override
            public void updateCard(String packageName, int cardId, RemoteViews view, boolean needCollapseAll,
                    boolean autoStartActivity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(cardId);
                    if (view != null) {
                        _data.writeInt(1);
                        view.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Booleans travel as ints 1 or 0; on the receiving side any nonzero value
                    // reads back as true.
                    _data.writeInt(needCollapseAll ? 1 : 0);
                    _data.writeInt(autoStartActivity ? 1 : 0);
                    if (mRemote.transact(TRANSACTION_updateCard, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().updateCard(packageName, cardId, view, needCollapseAll, autoStartActivity);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addOrUpdateCards(CardAidlInfo[] cards) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the array length (-1 for null) and then each card behind its own null
                    // marker, with flags 0.
                    _data.writeTypedArray(cards, 0);
                    if (mRemote.transact(Stub.TRANSACTION_addOrUpdateCards, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addOrUpdateCards(cards);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeCard(String packageName, int cardId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(cardId);
                    if (mRemote.transact(Stub.TRANSACTION_removeCard, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().removeCard(packageName, cardId);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeProviderCards(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The same one-way pattern with a single string; a null package name is
                    // written as a null string and reads back as null.
                    if (mRemote.transact(Stub.TRANSACTION_removeProviderCards, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().removeProviderCards(packageName);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void changeCardsOrder(String cardProvider, int[] sort, double[] scores) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cardProvider);
                    // A null sort or scores array is written as length -1 and arrives as null;
                    // arrays of different lengths are sent exactly as given.
                    _data.writeIntArray(sort);
                    _data.writeDoubleArray(scores);
                    if (mRemote.transact(Stub.TRANSACTION_changeCardsOrder, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().changeCardsOrder(cardProvider, sort, scores);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void changeAllCardsOrder(int[] sort, double[] scores) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(sort);
                    _data.writeDoubleArray(scores);
                    if (mRemote.transact(Stub.TRANSACTION_changeAllCardsOrder, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().changeAllCardsOrder(sort, scores);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setListViewCacheSize(int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The size is sent as a raw int and neither side here checks its range, so
                    // zero or negative values reach the receiver unchanged.
                    _data.writeInt(size);
                    if (mRemote.transact(Stub.TRANSACTION_setListViewCacheSize, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setListViewCacheSize(size);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setListViewAnimationEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_setListViewAnimationEnable, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setListViewAnimationEnable(enable);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRemoteImageFetched(String resourceName, Bitmap bitmap, boolean isNotUpdateLocalImg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resourceName);
                    // The marker and the bitmap must come before the flag, matching the read order
                    // in case 10.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(isNotUpdateLocalImg ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_onRemoteImageFetched, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onRemoteImageFetched(resourceName, bitmap, isNotUpdateLocalImg);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setCardMenu(String cardPackage, int what, Bundle menuParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cardPackage);
                    // The second argument is written as a plain int in the slot that case 11 reads
                    // as the card id.
                    _data.writeInt(what);
                    if (menuParams != null) {
                        _data.writeInt(1);
                        menuParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (mRemote.transact(Stub.TRANSACTION_setCardMenu, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setCardMenu(cardPackage, what, menuParams);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        // A null config is sent as a lone 0 and reaches setConfig on the other
                        // side as null, not as an empty Bundle.
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (mRemote.transact(Stub.TRANSACTION_setConfig, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setConfig(config);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRecentTaskResumeState(boolean needResumeRecentTask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(needResumeRecentTask ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_setRecentTaskResumeState, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setRecentTaskResumeState(needResumeRecentTask);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setNewsFullScreenState(boolean fullScreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fullScreen ? 1 : 0);
                    // The same one-way pattern as the other setters: a single boolean sent as 1 or
                    // 0, no reply, and a local fallback only if transact returns false.
                    if (mRemote.transact(Stub.TRANSACTION_setNewsFullScreenState, _data, null, IBinder.FLAG_ONEWAY)
                            || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setNewsFullScreenState(fullScreen);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Public read access to the proxy's fallback; every Proxy2 method consults it only after
         * transact returns false.
         */
        public static NativeCallback getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }
    }
}

/*
 * Keeps a connection to a bound service reached through an explicit-package intent, and relays
 * card-page events both ways. The constructor registers a broadcast receiver and starts a bind.
 * BridgeServiceConnection then stores the NativeBridge proxy and replays the create, resume and
 * enter state recorded by the lifecycle methods, so those methods may be called before the service
 * connects. Outgoing calls go through instance methods or through static entry points that reach
 * the last constructed instance via sMe, and each one is dropped with a log while no proxy is
 * held. Incoming calls arrive on NativeCallbackStub, are checked against the current stub, and are
 * posted to the main thread for mNativeCallback or for the pending image requests. A disconnect or
 * a refused bind starts a bounded chain of service restarts on the main-thread handler.
 */
package com.meizu.assistant.remote;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lifecycle methods record their flag or arguments first and contact the service only if it is
 * connected, so a later onServiceConnected can replay them; no call order is enforced beyond that.
 */
public class NativeBridgeConnection {
    private static final String TAG = "NativeBridgeConnection";

    /**
     * The same action and package are used both for bindService in bindNativeBridge and for
     * startService in restartAssistant.
     */
    private static final String ACTION_BIND = "com.meizu.assistant.action.NATIVE_BRIDGE";
    private static final String ACTION_ASSISTANT_STARTED = "com.meizu.assistant.action.ASSISTANT_STARTED";
    private static final String ACTION_NATIVE_BRIDGE_STARTED = "com.meizu.assistant.action.NATIVE_BRIDGE_STARTED";

    /**
     * Handled like ACTION_ASSISTANT_STARTED: both force a fresh bind, and both are added to the
     * filter only when the context and host packages differ.
     */
    private static final String ACTION_START_NATIVE_BRIDGE = "meizu.intent.action.RECOVERY_FROM_MP3_MODE_START";

    /**
     * Incremented once per construction, so two instances created in the same process at the same
     * elapsedRealtime still get different host tokens.
     */
    private static int sTokenCounter;
    /**
     * Points to the most recently constructed instance; each constructor overwrites it. Every
     * static entry point resolves it and silently drops the call (with a log) once it is cleared
     * or was never set.
     */
    private static WeakReference<NativeBridgeConnection> sMe;

    private final Context mContext;
    private final Handler mHandler;

    private final ServiceConnection mBridgeConnection = new BridgeServiceConnection();

    /**
     * Identifies this instance in every per-host bridge call: listener registration, setFlags,
     * cancel, sendBundle, enable, setLevel, setAnimation and setAlias.
     */
    private final String mHostToken;
    /**
     * Image requests waiting for onRemoteImageFetched. No two entries are equal by url and
     * callback, because requestRemoteImageInternal checks before adding.
     */
    private final List<PendingImageRequest> mPendingRequests;

    /**
     * These three flags are replayed by onServiceConnected in the order create, resume, enter.
     */
    private boolean mHostCreated;
    private boolean mResumed;
    private boolean mEntered;
    /**
     * Last bundle passed to enter; it is kept even when the service is not connected so
     * reenterCardPage can resend it.
     */
    private Bundle mPageArgs = new Bundle();
    /**
     * True from a successful bindService until unbind; it can be true while mNativeBridge is still
     * null, meaning a bind is pending.
     */
    private boolean mBound;
    /**
     * Remaining restart attempts for mRetryRunnable; set to 10 by scheduleRetryBind and to 0 by
     * destroy.
     */
    private int mRetryCount;
    /**
     * elapsedRealtime of the last failed restart, or 0 if the last restart succeeded or none was
     * tried; notifyHostResume uses it to space out restarts.
     */
    private long mLastRestartFailure;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; every outgoing call
     * tests it first.
     */
    private NativeBridge mNativeBridge;
    private NativeCallback mNativeCallback;
    /**
     * The stub most recently registered with the bridge. It is compared by identity in
     * isCallbackValid, so it is replaced on every notifyHostCreate and cleared by
     * notifyHostDestroy.
     */
    private NativeCallbackStub mNativeCallbackStub;

    // If one day Assistant crashes, try to start/bind it again.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Called on the main thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "onReceive intent = " + intent);
            // A broadcast without an action is ignored.
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                // These actions force a bind, dropping a bind that is still pending and issuing a
                // new one.
                case ACTION_ASSISTANT_STARTED:
                case ACTION_START_NATIVE_BRIDGE:
                    bindNativeBridge(true);
                    break;

                // This action binds only if nothing is bound or pending; a pending bind is left to
                // complete.
                case ACTION_NATIVE_BRIDGE_STARTED:
                    bindNativeBridge(false);
                    break;
            }
        }
    };

    /**
     * Only restarts the service; it never binds. Within this class, rebinding after a restart
     * comes from the constructor or from the broadcasts handled by mReceiver.
     */
    private final Runnable mRetryRunnable = new Runnable() {
        // Called on the main thread, see mHandler = new Handler(Looper.getMainLooper())
        @Override
        public void run() {
            // Post-decrement tests the old value, so from 10 the body runs ten times before a run
            // sees 0 and stops the chain.
            if (mRetryCount-- <= 0) return;
            // A successful restart ends the chain without rescheduling.
            if (restartAssistant()) return;
            // The delay grows by 800 ms per failure: with mRetryCount now 9 it is 600 + 1 * 800 =
            // 1400 ms, and on the tenth attempt (count 0) it is 600 + 10 * 800 = 8600 ms.
            int delay = 600 + (10 - mRetryCount) * 800;
            // Removing first keeps at most one pending copy of this runnable on the handler.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delay);
        }
    };

    /**
     * A pending image fetch; equality by url and callback lets the list reject exact duplicates
     * while still allowing several callbacks for one url.
     */
    private static class PendingImageRequest {
        final String url;
        final ImageCallback callback;

        PendingImageRequest(String url, ImageCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        /**
         * Null-tolerant field comparison, so two requests with the same url and the same callback
         * instance are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            PendingImageRequest that = (PendingImageRequest) obj;
            return Objects.equals(url, that.url) &&
                    Objects.equals(callback, that.callback);
        }

        /**
         * Consistent with equals: a null field contributes 0, and the url hash is weighted by 31
         * before the callback hash is added.
         */
        @Override
        public int hashCode() {
            return 31 * (url != null ? url.hashCode() : 0) +
                    (callback != null ? callback.hashCode() : 0);
        }
    }

    /**
     * Delivered from postRemoteImageFetched on the main thread; the alias flag is passed through
     * unchanged from the service.
     */
    interface ImageCallback {
        /**
         * Called on the main thread when a requested image is fetched.
         * @param uri the uri of image
         * @param bm the bitmap of image
         */
        void onImageFetched(Uri uri, Bitmap bm, boolean alias);
    }

    /**
     * The host context is used only to compare package names when choosing which broadcasts to
     * receive; everything else uses context.
     */
    public NativeBridgeConnection(Context context, Context host) {
        long startTime = SystemClock.uptimeMillis();
        // This instance becomes the target of all static entry points, replacing any earlier one.
        sMe = new WeakReference<>(this);
        mContext = context;
        // Token format is package/counter/elapsed-ms, for example "pkg/1/123456" for the first
        // instance in a process.
        mHostToken = context.getPackageName() + "/" + (++sTokenCounter) + "/" + SystemClock.elapsedRealtime();
        Log.d(TAG, "HostToken = " + mHostToken);
        // All retries and callback deliveries are posted to this main-looper handler, which is why
        // the receiver, retry runnable and callbacks share state without locks.
        mHandler = new Handler(Looper.getMainLooper());

        mPendingRequests = new ArrayList<>();

        // ACTION_NATIVE_BRIDGE_STARTED is always received; the two forcing actions are added only
        // when context and host are different packages.
        IntentFilter filter = new IntentFilter(ACTION_NATIVE_BRIDGE_STARTED);
        if (!context.getPackageName().equals(host.getPackageName())) {
            filter.addAction(ACTION_ASSISTANT_STARTED);
            filter.addAction(ACTION_START_NATIVE_BRIDGE);
        }
        // Paired with unregisterReceiver in destroy, so destroy must be called once per instance.
        context.registerReceiver(mReceiver, filter);
        // First bind is forced; mBound is false at this point, so the force flag has no pending
        // bind to drop.
        bindNativeBridge(true);
        Log.d(TAG, "init sMe = " + sMe + ", time = " +  (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * True only while a proxy is held, that is, after onServiceConnected and before a disconnect
     * or unbind.
     */
    public boolean isReady() {
        return mNativeBridge != null;
    }

    // With force set, a bind request that is still pending is dropped and a new one is made.
    private void bindNativeBridge(boolean force) {
        // Already connected: nothing to do, whatever force says.
        if (mBound && mNativeBridge != null) {
            Log.w(TAG, "bind, but already bound");
            return;
        }

        // A bind was accepted but has not connected yet; a non-forced request waits for it.
        if (mBound && !force) {
            Log.w(TAG, "bind, a bind request is trying");
            return;
        }

        // Forced while pending: unbinding clears mBound, so the bind below starts from a clean
        // state.
        if (mBound) {
            Log.w(TAG, "bind, a bind request is trying, but force to bind a new one");
            unbindNativeBridge();
        }

        Log.d(TAG, "bind, thread id = " + Thread.currentThread().getId());

        // Explicit package keeps the intent from resolving to any other app's service.
        Intent intent = new Intent(ACTION_BIND);
        intent.setPackage("com.meizu.assistant");
        try {
            // BIND_AUTO_CREATE creates the service if needed; the proxy itself arrives later in
            // onServiceConnected.
            if (mContext.bindService(intent, mBridgeConnection, Context.BIND_AUTO_CREATE)) {
                Log.i(TAG, "bindService success");
                mBound = true;
            } else {
                Log.w(TAG, "bindService return false");
                // A refused bind starts the restart chain rather than retrying bindService
                // directly.
                scheduleRetryBind();
            }
        } catch (Exception e) {
            // An exception is only logged; mBound stays false and no retry is scheduled from here.
            Log.e(TAG, "", e);
        }
    }

    /**
     * No-op when nothing is bound, so both the forced bind and onServiceDisconnected can call it
     * freely.
     */
    private void unbindNativeBridge() {
        if (!mBound) return;
        Log.d(TAG, "unBind, thread id = " + Thread.currentThread().getId());

        // mBound and mNativeBridge are cleared only if unbindService returns normally; on an
        // exception both keep their values.
        try {
            mContext.unbindService(mBridgeConnection);
            mBound = false;
            mNativeBridge = null;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Starts the service rather than binding it; returns true when startService names a component.
     */
    private boolean restartAssistant() {
        boolean success = false;
        Intent intent = new Intent(ACTION_BIND);
        intent.setPackage("com.meizu.assistant");
        try {
            // startService returns null when no matching service exists, which is counted as a
            // failure.
            ComponentName componentName = mContext.startService(intent);
            if (componentName == null) {
                Log.w(TAG, "startAssistant restart failed.");
            } else {
                Log.w(TAG, "startAssistant restart succeed.");
                success = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }

        // A failure stamps the current elapsedRealtime; a success resets the stamp to 0 so
        // notifyHostResume stops retrying.
        mLastRestartFailure = success ? 0 : SystemClock.elapsedRealtime();
        return success;
    }

    /**
     * Like view's onCreate, called when model is created.
     * @param callback  The implementation.
     */
    public void create(NativeCallback callback) {
        // Flag and callback are stored before notifying, so if the service is not connected yet
        // onServiceConnected registers the listener later.
        mHostCreated = true;
        this.mNativeCallback = callback;

        notifyHostCreate();
    }

    /**
     * Like view's onDestroy, called when model is destroyed.
     */
    public void destroy() {
        // Cleared first so a connect arriving after destroy does not re-register the listener.
        mHostCreated = false;

        // Drops both a scheduled retry and any callback deliveries still queued on the main
        // thread.
        mHandler.removeCallbacksAndMessages(null);
        // Makes any later run of mRetryRunnable stop at its first check.
        mRetryCount = 0;

        // The host-destroy notice is sent before unbinding because it needs the proxy; if nothing
        // is bound, neither step runs.
        if (mBound) {
            notifyHostDestroy();
            try {
                mContext.unbindService(mBridgeConnection);
                mBound = false;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        // Throws if called twice, since the receiver is registered only once in the constructor.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Like view's onResume, called when model is to be visible.
     */
    public void resume(boolean autoRefresh, boolean firstResume) {
        // The flag is set even when disconnected, so onServiceConnected calls resume(false, false)
        // on reconnect.
        mResumed = true;
        notifyHostResume(autoRefresh, firstResume);
    }

    /**
     * Like view's onPause, called when model is to be hidden.
     */
    public void pause() {
        // Clearing the flag stops resume from being replayed on a later connect.
        mResumed = false;
        notifyHostPause();
    }

    /**
     * Called when the binding is reestablished.
     */
    private void reenterCardPage() {
        // Resends the last stored bundle; reached only from onServiceConnected when mEntered is
        // set.
        notifyCardPageEnter(mPageArgs);
    }

    /**
     * Like activity's onStart, called when the model is displayed to user.
     */
    public void enter(Bundle args) {
        // args is stored in mPageArgs by notifyCardPageEnter even when the service is down.
        mEntered = true;
        notifyCardPageEnter(args);
    }

    /**
     * Like activity's onStop, called when the model is no longer displayed to user.
     */
    public void leave() {
        // mPageArgs is kept, but with mEntered false it is not replayed on reconnect.
        mEntered = false;
        notifyCardPageLeave();
    }

    /**
     * Called from create and from onServiceConnected; returns early when disconnected and relies
     * on the connect path to call again.
     */
    private void notifyHostCreate() {

        if (mNativeBridge == null) {
            Log.e(TAG, "onHostCreate, mNativeBridge = null");
            return;
        }
        long startTime = SystemClock.uptimeMillis();

        // Without a callback no stub is registered, so mNativeCallbackStub keeps its old value and
        // no incoming messages are accepted for a new one.
        if (mNativeCallback != null) {
            try {
                // A fresh stub per registration; messages still arriving on an older stub no
                // longer match mNativeCallbackStub and are rejected.
                mNativeCallbackStub = new NativeCallbackStub(this);
                // Registers under mHostToken with the priority argument 3.
                mNativeBridge.addListenerWithPriority(mHostToken, mNativeCallbackStub, 3);
            } catch (RemoteException e) {
                Log.w(TAG, "", e);
            }
        }

        Log.d(TAG, "onHostCreate time = " + (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * Called from destroy while still bound; does nothing if the proxy is already gone.
     */
    private void notifyHostDestroy() {
        if (mNativeBridge == null) {
            Log.e(TAG, "onHostDestroy, mNativeBridge = null");
            return;
        }

        long startTime = SystemClock.uptimeMillis();

        try {
            // After the current stub is passed to addListener the field is cleared, so every later
            // message fails the identity check in isCallbackValid.
            mNativeBridge.addListener(mHostToken, mNativeCallbackStub);
            mNativeCallbackStub = null;
        } catch (RemoteException e) {
            Log.w(TAG, "", e);

        }
        Log.d(TAG, "onHostDestroy time = " + (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * When disconnected, this is the only place outside the retry chain that restarts the service.
     */
    private void notifyHostResume(boolean autoRefresh, boolean firstResume) {
        if (mNativeBridge == null) {
            Log.e(TAG, "onHostResume, mNativeBridge = null");
            // Restart only after an earlier failure and at least 5 s later: a failure at 10000 ms
            // and a resume at 16000 ms gives 6000 > 5000, so it restarts; a stamp of 0 never does.
            if (mLastRestartFailure > 0 && SystemClock.elapsedRealtime() - mLastRestartFailure > 5000) {
                restartAssistant();
            }
            return;
        }

        long startTime = SystemClock.uptimeMillis();
        try {
            // Passes both flags under this host's token; on reconnect they arrive as false, false.
            mNativeBridge.setFlags(mHostToken, autoRefresh, firstResume);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }

        Log.d(TAG, "onHostResume time = " + (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * Returns early when disconnected; nothing is queued for later.
     */
    private void notifyHostPause() {
        if (mNativeBridge == null) {
            Log.e(TAG, "onHostPause, mNativeBridge = null");
            return;
        }

        long startTime = SystemClock.uptimeMillis();

        try {
            mNativeBridge.cancel(mHostToken);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
        Log.d(TAG, "onHostPause time = " + (SystemClock.uptimeMillis() - startTime));
    }



    /**
     * Stored before the connection check so a later reconnect can replay these args.
     */
    private void notifyCardPageEnter(Bundle args) {
        mPageArgs = args;
        if (mNativeBridge == null) {
            Log.e(TAG, "onCardPageEnter, mNativeBridge = null");
            return;
        }
        long startTime = SystemClock.uptimeMillis();

        try {
            mNativeBridge.sendBundle(mHostToken, args);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
        Log.d(TAG, "onCardPageEnter time = " + (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * Like the other notify methods, a RemoteException is logged and swallowed.
     */
    private void notifyCardPageLeave() {
        if (mNativeBridge == null) {
            Log.e(TAG, "onCardPageLeave, mNativeBridge = null");
            return;
        }

        long startTime = SystemClock.uptimeMillis();

        try {
            mNativeBridge.enable(mHostToken);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
        Log.d(TAG, "onCardPageLeave time = " + (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * Package-private instance method; unlike the static entry points it does not go through sMe.
     */
    void exposeCard(int level, boolean flag) {
        if (mNativeBridge == null) {
            Log.e(TAG, "exposeCard, mNativeBridge = null");
            return;
        }

        try {
            mNativeBridge.setLevel(mHostToken, level, flag);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Static entry points share one pattern: resolve sMe, give up with a log if the instance or
     * its proxy is missing, otherwise delegate to a private send method.
     */
    public static void exposeNewsItem(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "exposeNewsItem, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendNewsItem(id);
    }

    /**
     * The private send methods check the proxy again and swallow RemoteException with a log, so
     * callers never see a failure.
     */
    private void sendNewsItem(String id) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.disable(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    public static void onNewsItemClick(String id, boolean fromPush) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onNewsItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendNewsItemClick(id, fromPush);
    }

    /**
     * Forwards the id and the push flag to the bridge.
     */
    private void sendNewsItemClick(String id, boolean fromPush) {
        if (mNativeBridge == null) return;
        try {
            // The shared flag is set before the remote call, so it stays set even if the call
            // throws.
            CardContainer.sInStartApp = true;
            mNativeBridge.setEnabled(id, fromPush);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the id is forwarded unchanged.
     */
    public static void onAdClose(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onAdClose, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendAdClose(id);
    }

    private void sendAdClose(String id) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.close(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the id is forwarded unchanged.
     */
    public static void onAdButtonClick(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onAdButtonClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendAdButtonClick(id);
    }

    private void sendAdButtonClick(String id) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.open(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Instance method using this object's proxy directly, without sMe.
     */
    public void onNewsRefreshBtnClick() {
        if (mNativeBridge == null) {
            Log.e(TAG, "onNewsRefreshBtnClick, mNativeBridge = null");
            return;
        }

        try {
            mNativeBridge.release();
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; no arguments are sent.
     */
    public static void loadMoreNews() {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "loadMoreNews, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendLoadMore();
    }

    private void sendLoadMore() {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.initialize();
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the bundle is forwarded as is.
     */
    public static void launchQuickApp(Bundle bundle) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "launchQuickApp, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendQuickApp(bundle);
    }

    private void sendQuickApp(Bundle bundle) {
        if (mNativeBridge == null) return;
        try {
            // Sets the shared flag before forwarding, as the other launch-style sends do.
            CardContainer.sInStartApp = true;
            mNativeBridge.setOptions(bundle);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; unlike launchQuickApp it does not touch CardContainer.sInStartApp.
     */
    public static void exposeQuickGameItem(Bundle bundle) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "exposeQuickGameItem, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendQuickGameItem(bundle);
    }

    private void sendQuickGameItem(Bundle bundle) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.setExtras(bundle);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; provider, id and action are forwarded unchanged.
     */
    public static void onMiniAppCardMenuClick(String provider, String id, int action) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "exposeQuickGameItem, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendMiniAppCardMenuClick(provider, id, action);
    }

    private void sendMiniAppCardMenuClick(String provider, String id, int action) {
        if (mNativeBridge == null) return;
        try {
            // Shared flag is set before the remote call.
            CardContainer.sInStartApp = true;
            mNativeBridge.setAliasIndex(provider, id, action);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern with no arguments; the send sets the shared flag.
     */
    public static void onMiniAppSwitch() {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "exposeQuickGameItem, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendMiniAppSwitch();
    }

    private void sendMiniAppSwitch() {
        if (mNativeBridge == null) return;
        try {
            CardContainer.sInStartApp = true;
            mNativeBridge.pause();
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Although an instance method, it resolves sMe and sends through that instance, which may
     * differ from this one.
     */
    public void exposeMiniAppCard() {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "exposeQuickGameItem, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendMiniAppCard();
    }

    private void sendMiniAppCard() {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.resume();
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the action string is forwarded and the shared flag is set first.
     */
    public static void onHotSearchItemClick(String action) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onHotSearchItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendHotSearchItemClick(action);
    }

    private void sendHotSearchItemClick(String action) {
        if (mNativeBridge == null) return;
        try {
            CardContainer.sInStartApp = true;
            mNativeBridge.register(action);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern with no arguments.
     */
    public static void showFlyme6GuideDialog() {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "showFlyme6GuideDialog, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendGuideDialog();
    }

    private void sendGuideDialog() {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.stop();
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the id is forwarded unchanged.
     */
    public static void onAppRecommendItemClick(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onAppRecommendItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendAppRecommendItemClick(id);
    }

    private void sendAppRecommendItemClick(String id) {
        if  (mNativeBridge == null) return;
        try {
            mNativeBridge.unregister(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the id is forwarded unchanged.
     */
    public static void onAppRecommendInstallBtnClick(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onAppRecommendItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendAppRecommendInstallClick(id);
    }

    private void sendAppRecommendInstallClick(String id) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.bind(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the id is forwarded unchanged.
     */
    public static void exposeAppRecommendItem(String id) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onAppRecommendItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendAppRecommendItem(id);
    }

    private void sendAppRecommendItem(String id) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.unbind(id);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Follows the sMe pattern; the int is forwarded unchanged.
     */
    public static void reportMiguCardViewExposed(int viewType) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "reportMiguCardViewExposed, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendMiguCardViewExposed(viewType);
    }

    private void sendMiguCardViewExposed(int viewType) {
        if (mNativeBridge == null) return;
        try {
            mNativeBridge.setMode(viewType);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * These three bundle entry points follow the sMe pattern, and each matching send sets the
     * shared flag before its remote call.
     */
    public static void onStockItemClick(Bundle bundle) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onStockItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendStockItemClick(bundle);
    }

    public static void onSportsLeaguesItemClick(Bundle bundle) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onStockItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendSportsLeaguesItemClick(bundle);
    }

    public static void onSportsMatchItemClick(Bundle bundle) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "onStockItemClick, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.sendSportsMatchItemClick(bundle);
    }

    private void sendStockItemClick(Bundle bundle) {
        if (mNativeBridge == null) return;
        try {
            CardContainer.sInStartApp = true;
            mNativeBridge.setParams(bundle);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    private void sendSportsLeaguesItemClick(Bundle bundle) {
        if (mNativeBridge == null) return;
        try {
            CardContainer.sInStartApp = true;
            mNativeBridge.setState(bundle);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    private void sendSportsMatchItemClick(Bundle bundle) {
        if (mNativeBridge == null) return;
        try {
            CardContainer.sInStartApp = true;
            mNativeBridge.setData(bundle);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Entry point for image fetches; the result arrives later through onRemoteImageFetched and is
     * matched by url.
     */
    public static void requestRemoteImage(Uri uri, ImageCallback callback,
                                   boolean remote, boolean alias, float cornerRatio) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "requestRemoteImage, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.requestRemoteImageInternal(uri, callback, remote, alias, cornerRatio);
    }

    /**
     * Cancels one pending request matching both uri and callback.
     */
    public static void cancelRequestRemoteImage(Uri uri, ImageCallback callback) {
        NativeBridgeConnection me = sMe != null ? sMe.get() : null;
        if (me == null || me.mNativeBridge == null) {
            Log.e(TAG, "cancelRequestRemoteImage, mNativeBridge = null, me = " + me + ", sMe = " + sMe);
            return;
        }

        me.cancelRemoteImageInternal(uri, callback);
    }

    /**
     * A null uri is rejected here, because uri.toString() below needs an object.
     */
    private void requestRemoteImageInternal(Uri uri, ImageCallback callback, boolean remote,
                                            boolean alias, float cornerRatio) {
        if (mNativeBridge == null || uri == null) {
            Log.e(TAG, "onCardPageLeave, mNativeBridge = null or uri = null");
            return;
        }
        String url = uri.toString();
        PendingImageRequest request = new PendingImageRequest(url, callback);
        // An identical url and callback pair already pending is ignored, so no second remote
        // request is sent.
        if (mPendingRequests.contains(request)) {
            return;
        }
        // Added before the remote call, so the entry stays pending even if setAnimation throws.
        mPendingRequests.add(request);
        try {
            // Remote fetch keyed by this host's token and the url string.
            mNativeBridge.setAnimation(mHostToken, url, remote, alias, cornerRatio);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Does nothing if the request is unknown, so cancelling twice sends only one remote cancel.
     */
    private void cancelRemoteImageInternal(Uri uri, ImageCallback callback) {
        if (mNativeBridge == null || uri == null) return;

        String url = uri.toString();
        PendingImageRequest request = new PendingImageRequest(url, callback);
        if (!mPendingRequests.contains(request)) {
            return;
        }
        // Removes the single equal entry; duplicates cannot exist because
        // requestRemoteImageInternal rejects them.
        mPendingRequests.remove(request);
        try {
            mNativeBridge.setAlias(mHostToken, url);
        } catch (RemoteException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Asks the service to resolve the PendingIntent; returns null when disconnected or when the
     * remote call fails.
     */
    Intent parsePendingIntent(PendingIntent intent) {
        if (mNativeBridge == null) {
            Log.w(TAG, "mNativeBridge = null");
            return null;
        }

        try {
            return mNativeBridge.resolveIntent(intent);
        } catch (RemoteException e) {
            Log.w(TAG, "parsePendingIntent ", e);
            return null;
        }
    }

    /**
     * Binder callback object handed to the service. Its methods run on binder threads, so each one
     * only forwards to the connection, which posts to the main thread.
     */
    private static final class NativeCallbackStub extends NativeCallback.Stub {
        /**
         * A weak reference keeps the remote's hold on this stub from keeping the connection alive;
         * once it is collected, incoming calls are dropped.
         */
        private final WeakReference<NativeBridgeConnection> mConnection;

        public NativeCallbackStub(NativeBridgeConnection connection) {
            mConnection = new WeakReference<>(connection);
        }

        /**
         * Every method passes this stub and its own name so the connection can reject messages
         * from a replaced stub and log which call was dropped.
         */
        @Override
        public void addCard(final CardAidlInfo info) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postAddCard(NativeCallbackStub.this, "addCard", info);
        }

        @Override
        public void updateCard(String id, int position, final RemoteViews views,
                               boolean immediate, boolean needBindEvent) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postUpdateCard(NativeCallbackStub.this, "updateCard", id, position,
                    views, immediate, needBindEvent);
        }

        @Override
        public void addOrUpdateCards(final CardAidlInfo[] infos) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postAddOrUpdateCards(NativeCallbackStub.this, "addOrUpdateCards", infos);
        }

        @Override
        public void removeCard(String id, int position) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postRemoveCard(NativeCallbackStub.this, "removeCard", id, position);
        }

        @Override
        public void removeProviderCards(final String providerName) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postRemoveProviderCards(NativeCallbackStub.this, "removeProviderCards",
                    providerName);
        }

        @Override
        public void changeCardsOrder(String id, int[] order, double[] time) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postChangeCardsOrder(NativeCallbackStub.this, "changeCardsOrder",
                    id, order, time);
        }

        @Override
        public void changeAllCardsOrder(int[] order, double[] weight) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postChangeAllCardsOrder(NativeCallbackStub.this, "changeAllCardsOrder",
                    order, weight);
        }

        @Override
        public void setListViewCacheSize(int size) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetListViewCacheSize(NativeCallbackStub.this, "setListViewCacheSize", size);
        }

        @Override
        public void setListViewAnimationEnable(boolean isEnable) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetListViewAnimationEnable(NativeCallbackStub.this, "setListViewAnimationEnable", isEnable);
        }

        /**
         * Image results use the same path but are delivered to pending requests instead of to
         * mNativeCallback.
         */
        @Override
        public void onRemoteImageFetched(final String url, final Bitmap bm, final boolean alias) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postRemoteImageFetched(NativeCallbackStub.this,
                    "onRemoteImageFetched", url, bm, alias);
        }

        @Override
        public void setCardMenu(final String id, final int flags, final Bundle bundle) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetCardMenu(NativeCallbackStub.this,
                    "setCardMenu", id, flags, bundle);
        }

        @Override
        public void setConfig(Bundle config) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetConfig(NativeCallbackStub.this,
                    "setConfig", config);
        }

        @Override
        public void setRecentTaskResumeState(boolean isRecentTask) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetRecentTaskResumeState(NativeCallbackStub.this,
                    "setRecentTaskResumeState", isRecentTask);
        }

        @Override
        public void setNewsFullScreenState(boolean isFullScreen) {
            final NativeBridgeConnection connection = mConnection.get();
            if (connection == null) return;
            connection.postSetNewsFullScreenState(NativeCallbackStub.this,
                    "setNewsFullScreenState", isFullScreen);
        }
    }

    /**
     * Runs on the main thread, so it shares the lifecycle flags with the public methods without
     * locking.
     */
    private class BridgeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the bridge proxy; every outgoing call depends on this
            // field.
            mNativeBridge = NativeBridge.NativeBridgeStub.asInterface(service);
            Log.d(TAG, "onServiceConnected mNativeBridge = " + mNativeBridge + ", bridgeConnection = " + this);
            // The container is told about the bind before state is replayed.
            if (mNativeCallback instanceof CardContainer) {
                ((CardContainer) mNativeCallback).onAppBind2();
            }

            // Replay order matters: the listener is registered before setFlags and sendBundle are
            // sent for this token.
            if (mHostCreated) {
                notifyHostCreate();
            }

            // Goes through resume, which sets mResumed again and sends false, false as the flags.
            if (mResumed) {
                resume(false, false);
            }

            // Resends mPageArgs, the last bundle passed to enter.
            if (mEntered) {
                reenterCardPage();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Cleared first so any call made while unbinding already sees the service as gone.
            mNativeBridge = null;
            // Resets mBound so that a later bindNativeBridge is not treated as an already pending
            // bind.
            unbindNativeBridge();
            if (mNativeCallback instanceof CardContainer) {
                ((CardContainer) mNativeCallback).onAppDied2();
            }
            // Starts the restart chain; rebinding then depends on a later bind request.
            scheduleRetryBind();
        }
    }

    /**
     * Resets the budget to 10 attempts and replaces any chain already scheduled; the first attempt
     * runs after 600 ms.
     */
    private void scheduleRetryBind() {
        mRetryCount = 10;
        mHandler.removeCallbacks(mRetryRunnable);
        mHandler.postDelayed(mRetryRunnable, 600);
    }

    // Only messages from the current stub are delivered, and only while a callback is set.
    // Accepted messages are posted to mNativeCallback on the main thread.
    private boolean isCallbackValid(NativeCallbackStub stub, String who) {
        // Identity check: a stub replaced by notifyHostCreate or cleared by notifyHostDestroy no
        // longer matches, so its messages are dropped.
        if (stub != mNativeCallbackStub) {
            Log.e(TAG, who + " message not on current callback, this = " + this +
                    ", current = " + mNativeCallbackStub);
            return false;
        }
        // Checked even for image results, which do not use the callback, so images are not
        // delivered while no callback is set.
        NativeCallback callback = mNativeCallback;
        if (callback == null) {
            Log.e(TAG, who + " mNativeCallback is null");
            return false;
        }
        return true;
    }

    /**
     * Each post method validates on the calling binder thread, then hands the work to the main
     * thread.
     */
    private void postAddCard(NativeCallbackStub stub, String who, final CardAidlInfo info) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // mNativeCallback is read when the runnable runs, not when it was posted, and
                    // destroy removes any runnables still queued.
                    mNativeCallback.addCard(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same validate-then-post pattern; all five arguments are captured unchanged.
     */
    private void postUpdateCard(NativeCallbackStub stub, String who,
                                final String id, final int position, final RemoteViews views,
                                final boolean immediate, final boolean needBindEvent) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.updateCard(id, position, views, immediate, needBindEvent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The array is forwarded as received, in one call.
     */
    private void postAddOrUpdateCards(NativeCallbackStub stub, String who, final CardAidlInfo[] infos) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.addOrUpdateCards(infos);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern; id and position are forwarded unchanged.
     */
    private void postRemoveCard(NativeCallbackStub stub, String who, final String id, final int position) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.removeCard(id, position);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with only the provider name.
     */
    private void postRemoveProviderCards(NativeCallbackStub stub, String who, final String providerName) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.removeProviderCards(providerName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Order and time arrays are passed through without checks on their lengths.
     */
    private void postChangeCardsOrder(NativeCallbackStub stub, String who, final String id, final int[] order, final double[] time) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.changeCardsOrder(id, order, time);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The name of the second array changes from weight to time here, but the values are passed
     * through unchanged.
     */
    private void postChangeAllCardsOrder(NativeCallbackStub stub, String who, final int[] order, final double[] time) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.changeAllCardsOrder(order, time);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with a single int.
     */
    private void postSetListViewCacheSize(NativeCallbackStub stub, String who, final int size) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setListViewCacheSize(size);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with a single boolean.
     */
    private void postSetListViewAnimationEnable(NativeCallbackStub stub, String who, final boolean isEnable) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setListViewAnimationEnable(isEnable);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delivers to every pending request for the url, whatever its callback.
     */
    private void postRemoteImageFetched(NativeCallbackStub stub, String who,
                                        final String url, final Bitmap bm, final boolean alias) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parsed once and shared by all callbacks for this url.
                Uri uri = Uri.parse(url);
                // Walks backwards so removing index i does not shift entries not yet visited.
                for (int i = mPendingRequests.size() - 1; i >= 0; i--) {
                    PendingImageRequest pendingRequest = mPendingRequests.get(i);
                    // Matches by url alone: two callbacks waiting on one url are both removed and
                    // both called.
                    if (pendingRequest.url.equals(url)) {
                        mPendingRequests.remove(i);
                        // The entry is removed before its callback runs, so the callback can
                        // request the same url again without being seen as a duplicate.
                        pendingRequest.callback.onImageFetched(uri, bm, alias);
                    }
                }
            }
        });
    }

    /**
     * Same pattern; the flags parameter is renamed flag but forwarded unchanged.
     */
    private void postSetCardMenu(NativeCallbackStub stub, String who,
                                        final String id, final int flag, final Bundle bundle) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setCardMenu(id, flag, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with the config bundle.
     */
    private void postSetConfig(NativeCallbackStub stub, String who, final Bundle bundle) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setConfig(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with a single boolean.
     */
    private void postSetRecentTaskResumeState(NativeCallbackStub stub, String who, final boolean isRecentTask) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setRecentTaskResumeState(isRecentTask);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same validate-then-post pattern as the others; a RemoteException from the callback is
     * printed and not rethrown.
     */
    private void postSetNewsFullScreenState(NativeCallbackStub stub, String who, final boolean isFullScreen) {
        if (!isCallbackValid(stub, who)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeCallback.setNewsFullScreenState(isFullScreen);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

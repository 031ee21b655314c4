/*
 * Wraps the Baidu trip SDK, which holds a single global taxi listener. init sets up the SDK once
 * until release. requestTaxiInfo and onTaxiInfoResult work as a pair: each SDK answer must be
 * followed by onTaxiInfoResult, or the in-flight flag stays set and later requests only wait in
 * queuedRequest.
 */
package com.meizu.assistant.ui.bus.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.map.mecp.MecpSDKInitializer;
import com.baidu.map.mecp.trip.TripApi;
import com.baidu.map.mecp.trip.listener.OnGetTaxiInfoListener;
import com.baidu.map.mecp.trip.model.TaxiInfoOption;

// Runs one taxi info request at a time; a request made meanwhile is kept
// and replaces any earlier waiting one.
public class TaxiRouterHelper {

    /**
     * Keeps the listener and option together so the right listener is installed when the waiting
     * request starts.
     */
    private static final class QueuedTaxiRequest {

        public final OnGetTaxiInfoListener listener;
        public final TaxiInfoOption option;

        public QueuedTaxiRequest(OnGetTaxiInfoListener listener, TaxiInfoOption option) {
            this.listener = listener;
            this.option = option;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static TaxiRouterHelper instance;
    private Context context;

    private boolean initialized = false;
    // true while a request awaits its result
    private boolean requestInFlight;
    private QueuedTaxiRequest queuedRequest; // the queued request

    /**
     * Creates the instance on the first call.
     */
    public static TaxiRouterHelper getInstance() {
        if (instance == null) {
            instance = new TaxiRouterHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            long init = SystemClock.uptimeMillis();
            this.context = context;
            initSdk();
            Log.d("TaxiRouterHelper", "init:" + (SystemClock.uptimeMillis() - init));
        }
    }

    /**
     * Only clears the flag, so a later init initialises the SDK again.
     */
    public void release() {
        if (initialized) {
            initialized = false;
            Log.d("TaxiRouterHelper", "ondestroy");
        }
    }

    private void initSdk() {
        Log.i("TaxiRouterHelper", "initTaxiSdk");
        MecpSDKInitializer.initialize(context);
    }

    /**
     * The listener is set just before getTaxiInfo because the SDK holds one listener. For example,
     * with A in flight, B and then C arrive: C replaces B, C starts when A's result comes in, and
     * B never runs.
     */
    public void requestTaxiInfo(TaxiInfoOption taxiInfoOption, OnGetTaxiInfoListener mListener) {
        if (requestInFlight) {
            queuedRequest = new QueuedTaxiRequest(mListener, taxiInfoOption);
            return;
        }
        requestInFlight = true;
        TripApi.getInstance().setOnGetTaxiInfoListener(mListener);
        TripApi.getInstance().getTaxiInfo(taxiInfoOption);
    }

    /**
     * Clears the flag, then reuses the slot for the waiting request, if there is one, and empties
     * the queue.
     */
    public void onTaxiInfoResult() {
        Log.d("TaxiRouterHelper", "onGetTaxiInfoResult mRequestQueue:" + queuedRequest);
        requestInFlight = false;

        if (queuedRequest != null) {
            requestInFlight = true;
            TripApi.getInstance().setOnGetTaxiInfoListener(queuedRequest.listener);
            TripApi.getInstance().getTaxiInfo(queuedRequest.option);
            queuedRequest = null;
        }
    }
}

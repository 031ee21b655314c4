/*
 * Bridges AlphaMe action broadcasts and query calls to the LocalDataManager interface. The
 * constructor registers one ActionReceiver for location, Bluetooth and app-event actions. Each
 * event is posted to a main-looper MessageHandler, which passes the payload to the matching
 * copy-on-write listener list. Location and Bluetooth events are debounced by 1000 ms, and app
 * events go out at once. Most other methods call AlphaMe.getInstance().invoke with a command
 * string and cast the result; all but formatKey and removeString catch exceptions, log a warning
 * and return an empty or sentinel value.
 */
package com.meizu.assistant.service.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.common.alphame.AlphaMe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OneMindManagerImpl implements LocalDataManager {
    /**
     * Each event type has its own copy-on-write list, so notify loops run on a snapshot while
     * registration happens from any thread.
     */
    private final List<ValueCallback2> locationListeners = new CopyOnWriteArrayList<>();
    private final List<StringListCallback> bluetoothListeners = new CopyOnWriteArrayList<>();
    private final List<StringArrayCallback> appEventListeners = new CopyOnWriteArrayList<>();

    /**
     * Every listener notification runs on the main thread through this handler.
     */
    private final Handler handler = new MessageHandler(Looper.getMainLooper());

    private AlphaMe.ActionReceiver actionReceiver;

    public OneMindManagerImpl(Context context) {
        registerActionReceiver2();
    }

    private void registerActionReceiver2() {
        // The null check means the receiver is created and registered at most once per instance.
        if (actionReceiver == null) {
            actionReceiver = new AlphaMe.ActionReceiver() {
                @Override
                public void onReceiver(String action, Object object) {
                    AssistantLog.debug("OneMindManagerImpl", "onReceiver:" + action);
                    // Actions not listed are logged and otherwise ignored.
                    switch(action) {
                        case "ACTION_LOCATION_CHANGED":
                             handleLocationChanged(object);
                             break;
                        case "ACTION_BLUETOOTH_CHANGED":
                             handleBluetoothChanged(object);
                             break;
                        case "APP_EVENT":
                             handleAppEvent(object);
                             break;
                    }
                }
            };
            actionReceiver.addAction("ACTION_LOCATION_CHANGED");
            actionReceiver.addAction("ACTION_BLUETOOTH_CHANGED");
            actionReceiver.addAction("APP_EVENT");
            AlphaMe.getInstance().registerActionReceiver(actionReceiver);
        }
    }

    private void handleLocationChanged(Object object) {
        // Dropping any pending message and posting a new one 1000 ms later debounces: with updates
        // at 0, 400 and 800 ms, listeners get one delivery near 1800 ms carrying the 800 ms
        // payload.
        if (handler.hasMessages(MessageHandler.MSG_LOCATION_CHANGED)) {
            handler.removeMessages(MessageHandler.MSG_LOCATION_CHANGED);
        }
        Message msg = handler.obtainMessage(MessageHandler.MSG_LOCATION_CHANGED, object);
        handler.sendMessageDelayed(msg, 1000);
    }

    private void handleBluetoothChanged(Object object) {
        // Same 1000 ms debounce as location, so only the last Bluetooth payload in a burst is
        // delivered.
        if (handler.hasMessages(MessageHandler.MSG_BLUETOOTH_CHANGED)) {
            handler.removeMessages(MessageHandler.MSG_BLUETOOTH_CHANGED);
        }
        Message msg = handler.obtainMessage(MessageHandler.MSG_BLUETOOTH_CHANGED, object);
        handler.sendMessageDelayed(msg, 1000);
    }

    private void handleAppEvent(Object object) {
        // Sent with no delay, so only an app event still waiting in the queue is replaced by the
        // newer one.
        if (handler.hasMessages(MessageHandler.MSG_APP_EVENT)) {
            handler.removeMessages(MessageHandler.MSG_APP_EVENT);
        }
        Message msg = handler.obtainMessage(MessageHandler.MSG_APP_EVENT, object);
        handler.sendMessage(msg);
    }

    @Override
    public void requestValues(ValueCallback2 callback) {
        // Null callbacks and callbacks already present by equals are ignored.
        if (callback != null && !locationListeners.contains(callback)) {
            locationListeners.add(callback);
        }
    }

    @Override
    public void requestAllValues(ValueCallback2 callback) {
        // Removes what requestValues added; the string-list and string-array method pairs work the
        // same way.
        if (callback != null) { locationListeners.remove(callback); }
    }

    @Override
    public void requestStringList(StringListCallback callback) {
        if (callback != null && !bluetoothListeners.contains(callback)) {
            bluetoothListeners.add(callback);
        }
    }

    @Override
    public void requestAllStringLists(StringListCallback callback) {
        if (callback != null) { bluetoothListeners.remove(callback); }
    }

    @Override
    public void requestStringArray(StringArrayCallback callback) {
        if (callback != null && !appEventListeners.contains(callback)) {
            appEventListeners.add(callback);
        }
    }

    @Override
    public void requestAllStringArrays(StringArrayCallback callback) {
        if (callback != null) { appEventListeners.remove(callback); }
    }

    private void notifyLocationChanged(String[] values) {
        // The payload must be a String[] or null, since handleMessage casts it; a null payload
        // reaches no listener.
        if (values == null) { return; }
        for (ValueCallback2 listener : locationListeners) {
            if (listener != null) { listener.onValues(values); }
        }
    }

    private void notifyBluetoothChanged(String[] values) {
        if (values == null) { return; }
        for (StringListCallback listener : bluetoothListeners) {
            if (listener != null) { listener.onStringList(values); }
        }
    }

    private void notifyAppEvent(String[] values) {
        if (values == null) { return; }
        for (StringArrayCallback listener : appEventListeners) {
            if (listener != null) { listener.onStringArray(values); }
        }
    }

    // The city is the fifth comma-separated field of the third location entry.
    @Override
    public String joinStrings(String [] location) {
        String city = "";
        // At least four entries and seven comma fields are needed, otherwise "" is returned; for
        // example, "a,b,c,d,X,f,g" in the third entry yields "X".
        if (location != null && location.length >= 4) {
            String [] splits = location[2].split(",");
            if (splits != null && splits.length >= 7) {
                city = splits[4];
            }
        }
        return city;
    }

    @Override
    public void reset() {
        try {
            AssistantLog.debug("OneMindManagerImpl", "invoke onemind startLocation");
            AlphaMe.getInstance().invoke("startLocation");
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "startLocation exception:" + e.getMessage());
        }
    }

    @Override
    public String [] getStringArrayByTime(long timeout) {
        try {
            String [] location = (String []) AlphaMe.getInstance().invoke("getLastLocation");
            if (location != null) {
                // Index 5 is parsed as a millisecond time, and the fix counts only within timeout
                // of now on either side. With timeout 60000, a fix 45 s old is returned and one 90
                // s old gives an empty array. A short array or an unparsable time is caught and
                // also gives an empty array.
                long time = Long.parseLong(location[5]);
                if (Math.abs(System.currentTimeMillis() - time) <= timeout) {
                    return location;
                }
            }
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getLastLocation exception:" + e.getMessage());
        }
        return new String[]{};
    }

    @Override
    public String formatTime(long timeout) {
        try {
            String [] location = (String []) AlphaMe.getInstance().invoke("getLastLocation");
            if (location != null) {
                long time = Long.parseLong(location[5]);
                if (Math.abs(System.currentTimeMillis() - time) <= timeout) {
                    return location[2];
                } else {
                    // A stale fix calls reset() to start a new location request, but this call
                    // still returns ""; a null result returns "" without a reset.
                    reset();
                }
            }
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getLastCity exception:" + e.getMessage());
        }
        return "";
    }

    @Override
    public int indexOfRange(int value, int start, int step) {
        // Stays -1 when the call returns null or throws.
        int count = -1;
        try {
            Integer value1 = (Integer)AlphaMe.getInstance().invoke("getSceneFrequency", value, start, step);
            if (value1 != null) {
                count = value1.intValue();
            }
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getSceneFrequency exception:" + e.getMessage());
        }
        return count;
    }

    @Override
    public String[] getStringArrayByKey(String key) {
        try {
            AssistantLog.debug("OneMindManagerImpl", "invoke onemind getLocationInfos");
            return (String[]) AlphaMe.getInstance().invoke("getLocationInfos", key);
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getLocationInfos exception:" + e.getMessage());
        }
        return new String[]{};
    }

    @Override
    public String[] getStringArrayById(int locationId) {
        try {
            return (String[]) AlphaMe.getInstance().invoke("getLocationInfoByID", locationId);
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getLocationInfoByID exception:" + e.getMessage());
        }
        return new String[]{};
    }

    @Override
    public String[] getStringArrayAt(int position) {
        try {
            String [] location = (String[]) AlphaMe.getInstance().invoke("getPrediction3", position);
            // A null first answer falls back to getPredictionWithUserId, whose result is returned
            // as it is, null included.
            if (location == null) {
                return (String[]) AlphaMe.getInstance().invoke("getPredictionWithUserId", position);
            }
            return location;
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getPrediction exception:" + e.getMessage());
        }
        return new String[]{};
    }

    @Override
    public String[] getStringArrayByFlag(boolean flag) {
        try {
            return (String[]) AlphaMe.getInstance().invoke("getVehicleBluetoothInfo", flag);
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getVehicleBluetoothInfo exception:" + e.getMessage());
        }
        return new String[]{};
    }

    @Override
    public List<String> getAllStrings() {
        List<String> stringList = new ArrayList<String>();
        try {
            Object object = AlphaMe.getInstance().invoke("getVehicles");
            // Only an ArrayList result replaces the new empty list; the unchecked cast does not
            // check element types.
            if (object instanceof ArrayList) {
                stringList = (List<String>) object;
            }
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getVehicleBluetoothInfo exception:" + e.getMessage());
        }
        return stringList;
    }

    @Override
    public List<String> formatFloats(float value) {
        List<String> floatList = new ArrayList<String>();
        try {
            Object object = AlphaMe.getInstance().invoke("getFrequentLocations", value);
            // Unlike getAllStrings, any List implementation is accepted here.
            if (object instanceof List) {
                return (List<String>)object;
            }
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getFrequentLocations failed:" + e.getMessage());
        }
        return floatList;
    }

    @Override
    public float[] getFloatArray() {
        try {
            int [] array = (int[]) AlphaMe.getInstance().invoke("getUserSleepInfo");
            // A null answer returns null rather than an empty array, while a thrown exception
            // gives an empty array.
            if (array != null) {
                // Stays {0, 0} unless the array holds exactly two nonzero values.
                float[] dist = new float[2];
                // Sleep times arrive in minutes; convert them to hours of the day.
                if (array.length == 2 && array[0] != 0 && array[1] != 0) {
                    // Hours at or past 24 are wrapped back once, and the leftover minutes become a
                    // fraction: 1470 minutes gives hour 24, wrapped to 0, plus 30/60, so 0.5, and
                    // 1350 gives 22.5.
                    int sleep = array[0] / 60;
                    dist[0] = (sleep >= 24 ? sleep - 24 : sleep) + array[0] % 60 / 60.0f;
                    sleep = array[1] / 60;
                    dist[1] = (sleep >= 24 ? sleep - 24 : sleep) + array[1] % 60 / 60.0f;
                    AssistantLog.debug("OneMindManagerImpl", "sleep time:" + dist[0] + "--" + dist[1]);
                }
                return dist;
            }
            return null;
        } catch (Exception e) {
            Log.w("OneMindManagerImpl", "getUserSleepInfo exception:" + e.getMessage());
        }
        return new float[]{};
    }

    @Override
    public String formatKey(String key) {
        // There is no try block here, so exceptions from invoke or from the cast reach the caller.
        return (String) AlphaMe.getInstance().invoke("getCdnInfo", key);
    }

    @Override
    public void removeString(String name) {
        // Also not wrapped in a try block; the invoke result is discarded.
        AlphaMe.getInstance().invoke("chooseVehicleBluetooth", name);
    }

    /**
     * An inner class so that handleMessage can call the outer notify methods; its message codes
     * match the ones posted by the three handle methods.
     */
    class MessageHandler extends Handler {
        public static final int MSG_LOCATION_CHANGED = 1;
        public static final int MSG_BLUETOOTH_CHANGED = 2;
        public static final int MSG_APP_EVENT = 3;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_LOCATION_CHANGED:
                     notifyLocationChanged((String[]) msg.obj);
                     break;
                case MSG_BLUETOOTH_CHANGED:
                     notifyBluetoothChanged((String[]) msg.obj);
                     break;
                case MSG_APP_EVENT:
                     notifyAppEvent((String[]) msg.obj);
                     break;
            }
        }
    }
}

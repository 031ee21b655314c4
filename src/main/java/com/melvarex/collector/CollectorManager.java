/*
 * Runs all registered collectors as one batch and gathers their results on a single background
 * thread. register fills a static, name-keyed registry. startCollect splits that registry into
 * ready and pending lists by canCollect, applies the request's ReadyMode and calls collect on each
 * ready collector on the caller's thread. Collectors then post to the worker handler: MSG_ERROR
 * goes to the LogListener, while MSG_SET_DATA filters running collectors and, once as many are
 * running as were ready, dispatches their data and ends the run. The busy flag covers the whole
 * run.
 */
package com.melvarex.collector;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.ArrayMap;

import com.melvarex.x.cache.StringUtil;
import com.melvarex.collector.log.LogListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CollectorManager implements Handler.Callback {
    // Message ids handled by handleMessage
    static final int MSG_SET_DATA = 0;
    static final int MSG_ERROR = 1;

    /**
     * Static, and keyed by each collector's name key with the BaseCollector as value.
     */
    private static Map registry;
    /**
     * Created before the worker handler so that it can serve as that handler's callback.
     */
    private static CollectorManager instance = new CollectorManager();
    private static final HandlerThread workerThread = new HandlerThread(
            CollectorManager.class.getSimpleName() + "_" + System.currentTimeMillis());

    static {
        // The thread has to be started before the handler below is built: getLooper() returns null
        // for an unstarted thread and otherwise waits until its looper is ready.
        workerThread.start();
    }

    /**
     * Every message sent through this handler is processed one at a time by instance.handleMessage
     * on the worker thread.
     */
    private static final Handler workerHandler = new Handler(workerThread.getLooper(), instance);
    private CollectorCallback listener;
    /**
     * Both lists are refilled by each accepted startCollect; readyList's size is the count that
     * handleMessage waits for.
     */
    private List pendingList;//ArrayList<BaseCollector>
    private List readyList;//ArrayList<BaseCollector>
    private LogListener logListener;
    /**
     * True from an accepted startCollect until the final MSG_SET_DATA pass; each rejected start
     * lowers it again.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    public static CollectorManager getInstance() {
        return instance;
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Index i in both arrays belongs to the same collector, so name keys and tags line up; nothing
     * is built when no listener is set.
     */
    private void notifyReady(List collects) {//ArrayList<BaseCollector>
        if (listener != null) {
            String[] arr = new String[collects.size()];
            String[] tags = new String[collects.size()];
            for (int i = 0; i < collects.size(); i++) {
                arr[i] = ((BaseCollector) collects.get(i)).getNameKey();
                tags[i] = ((BaseCollector) collects.get(i)).getTag();
            }
            listener.onReady(arr, tags);
        }
    }

    private void collectAll(CollectRequest request, List readyList) {//ArrayList<BaseCollector>
        // Calls each ready collector's collect synchronously on the calling thread, in list order.
        for (int i = 0; i < readyList.size(); i++) {
            ((BaseCollector) readyList.get(i)).collect(request);
        }
    }

    private void notifyPending(List collects) {//ArrayList<BaseCollector>
        if (listener != null) {
            String[] prepare = new String[collects.size()];
            String[] tags = new String[collects.size()];
            for (int i = 0; i < collects.size(); i++) {
                prepare[i] = ((BaseCollector) collects.get(i)).getNameKey();
                tags[i] = ((BaseCollector) collects.get(i)).getTag();
            }
            listener.onPending(prepare, tags);
        }
    }

    private final void sendError(String nameKey, Exception e) {
        // Same record as BaseCollector.log but with no type key, so handleMessage reports type -1.
        Message msg = workerHandler.obtainMessage(MSG_ERROR);
        msg.obj = e;
        Bundle b = msg.getData();
        b.putString("nameKey", nameKey);
        b.putString("msg", e.getMessage());
        b.putString("LOG", StringUtil.buildLog(10, 4));
        msg.sendToTarget();
    }

    public static Handler getHandler() {
        // Passing this handler to a collector's constructor routes that collector's messages to
        // handleMessage.
        return workerHandler;
    }

    // Falls back to the platform map, then to a plain HashMap, when a map type is unavailable.
    private void initRegistry() {
        // Created on the first register; until then startCollect returns false and clear does
        // nothing.
        if (registry == null) {
            try {
                registry = new android.support.v4.util.ArrayMap();
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        registry = new ArrayMap();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        registry = new HashMap();
                    }
                } else {
                    registry = new HashMap();
                }
            }
        }
    }

    public boolean register(BaseCollector collector) {
        // Refused while busy; a null collector is refused too, and a repeated name key replaces
        // the earlier collector.
        if (busy.get()) {
            return false;
        }

        initRegistry();
        if (collector != null) {
            registry.put(collector.getNameKey(), collector);
            return true;
        } else {
            return false;
        }
    }

    public boolean startCollect(CollectRequest request) {
        // A null request, no registration yet or a run in progress gives false with no callbacks.
        if (request != null && registry != null && !busy.get()) {
            // Busy is raised before the collectors are sorted, and every early return below lowers
            // it again.
            busy.set(true);
            Collection collection = registry.values();
            Iterator iterator = collection.iterator();
            if (readyList == null) {
                readyList = new ArrayList(registry.size());
            } else {
                readyList.clear();
            }
            if (pendingList == null) {
                pendingList = new ArrayList(registry.size());
            } else {
                pendingList.clear();
            }

            BaseCollector collector;
            ReadyMode mode = request.getMode();
            while (iterator.hasNext()) {
                collector = (BaseCollector) iterator.next();
                collector.initInstance(request);
                if (!collector.canCollect()) {
                    pendingList.add(collector);
                } else {
                    readyList.add(collector);
                }
            }
            // Example: three collectors are registered and two can collect. Under NEED_ALL_READY
            // the run is rejected and the pending one is reported, while AT_LEAST_ONE_READY
            // reports that one and still starts the other two.
            if (mode == ReadyMode.NEED_ALL_READY && readyList.size() != registry.size()) {
                busy.set(false);
                notifyPending(pendingList);
                return false;
            } else if (mode != ReadyMode.NEED_ALL_READY && mode != ReadyMode.AT_LEAST_ONE_READY) {
                busy.set(false);
                return false;
            } else if (mode == ReadyMode.AT_LEAST_ONE_READY && readyList.isEmpty()) {
                busy.set(false);
                notifyPending(pendingList);
                return false;
            } else if (mode == ReadyMode.AT_LEAST_ONE_READY && !pendingList.isEmpty()) {
                // Partial start: pending collectors are reported, but the run goes on with the
                // ready ones.
                notifyPending(pendingList);
            }

            notifyStart();
            // Returns once the synchronous collect calls finish; data arrives later through
            // MSG_SET_DATA on the worker thread.
            collectAll(request, readyList);
            return true;
        }
        return false;
    }

    public void clear() {
        // Ignored during a run.
        if (!busy.get() && registry != null) {
            registry.clear();
        }
    }

    public boolean startDefault() {
        // Uses a fresh request with a random id and NEED_ALL_READY.
        return startCollect(new CollectRequest());
    }

    @Override
    public boolean handleMessage(Message msg) {
        Collection collection;
        String msg_str;
        int i;
        // Every branch returns true, so Handler does not pass the message on to its own
        // handleMessage.
        switch (msg.what) {
            case MSG_ERROR:
                if (logListener != null) {
                    // peekData returns null when no bundle was attached; missing keys fall back to
                    // empty strings and type -1.
                    final Bundle b = msg.peekData();
                    if (b != null) {
                        String nameKey = b.getString("nameKey", "");
                        int type = b.getInt("type", -1);
                        String message = b.getString("msg", "");
                        String log = b.getString("LOG", "");
                        Object extra = msg.obj;
                        logListener.onLog(nameKey, type, message, log, extra);
                        return true;
                    }
                }
                return true;
            case MSG_SET_DATA:
                // Each MSG_SET_DATA filters every collector still flagged running, not only the
                // one that posted, so a filter can run several times in one run.
                collection = registry.values();
                i = 0;
                msg_str = "DATA IS INVALID";
                for (BaseCollector baseCollector : (Collection<BaseCollector>) collection) {
                    if (baseCollector.isCollecting()) {
                        // i counts running collectors whether their filter passed, failed or
                        // threw.
                        i++;
                        try {
                            // A collector that never called setData has null data here; the
                            // exception is caught and sent as an error record.
                            CollectData data = baseCollector.getData();
                            if (baseCollector.filterData(data.items, data.payload)) {
                                baseCollector.setReady(true);
                            } else {
                                baseCollector.setReady(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendError(baseCollector.getNameKey(), e);
                        }
                    }
                }
                // Deliver only once every ready collector has reported its data
                if (i == readyList.size()) {
                    // Final pass over the whole registry: ready collectors hand their data to
                    // their sub-collectors, and each of the others is reported to the listener as
                    // DATA IS INVALID.
                    Iterator it = collection.iterator();
                    while (it.hasNext()) {
                        BaseCollector baseCollector = (BaseCollector) it.next();
                        if (baseCollector.isReady()) {
                            try {
                                CollectData data = baseCollector.getData();
                                baseCollector.dispatchData(data.items, data.payload);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                sendError(baseCollector.getNameKey(), e2);
                                String msg2 = e2.getMessage();
                                if (listener != null) {
                                    listener.onError(baseCollector.getNameKey(), msg2);
                                }
                            }
                        } else if (listener != null) {
                            CollectorCallback collectorCallback = listener;
                            String nameKey2 = baseCollector.getNameKey();
                            collectorCallback.onError(nameKey2, msg_str);
                        }
                    }
                    // Busy drops before onFinish, so a startCollect made from that callback is not
                    // refused as busy.
                    busy.set(false);
                    if (listener != null) {
                        // With every registered collector ready this reaches 100; under
                        // AT_LEAST_ONE_READY with 2 of 3 ready it ends at 66.
                        listener.onProgress((int) ((((float) i) / ((float) registry.size())) * 100.0f));
                        listener.onFinish();
                    }
                    return true;
                } else if (listener != null) {
                    // Example: 1 of 4 collectors running gives 0.25 × 100 = 25; the int cast drops
                    // any fraction before onProgress receives it as a float.
                    listener.onProgress((int) ((((float) i) / ((float) registry.size())) * 100.0f));
                    return true;
                }
                return true;
            default:
                return true;
        }
    }
}

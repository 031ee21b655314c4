/*
 * Base for one named collector that CollectorManager runs. It keeps a name-keyed map of
 * sub-collectors, sends each request to all of them, and reports data and errors by posting
 * messages to the handler it was built with. A run starts with initInstance, which caches an
 * instance. collect then dispatches to the sub-collectors, clears the running flag and passes that
 * instance to process. start() raises the flag again and posts MSG_SET_DATA, so the manager can
 * filter the data stored by setData and return accepted data through dispatchData.
 */
package com.melvarex.collector;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.melvarex.x.cache.StringUtil;
import com.melvarex.collector.source.Collector;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public abstract class BaseCollector implements Future {
    private String nameKey;
    protected final android.os.Handler handler;
    /**
     * True only between a call to start() and the next collect(); the manager counts collectors
     * with this flag set when it handles MSG_SET_DATA.
     */
    private boolean running;
    /**
     * Written by the manager from the filterData result; only collectors marked ready have their
     * data dispatched in the final pass.
     */
    private boolean ready;
    /**
     * volatile so the manager's worker thread, which reads it in handleMessage, sees the latest
     * value stored by setData.
     */
    protected volatile CollectData collectData;
    private DataFilter filter;
    private String tag;
    private Object result;
    protected Map collectors;//android.support.v4.util.ArrayMap<String, Collector>

    /**
     * Both arguments are checked at once, so a collector never exists without a name key or
     * handler; the name key is also its key in the manager's registry.
     */
    public BaseCollector(@NonNull String nameKey, @NonNull android.os.Handler handler) {
        if (nameKey == null) {
            throw new RuntimeException("nameKey NPE");
        } else if (handler == null) {
            throw new RuntimeException("Handler NPE");
        }
        this.nameKey = nameKey;
        this.handler = handler;
    }

    public abstract boolean canCollect();

    public boolean filterData(List data, Object payload) {
        // With no filter set, every data list is accepted and the collector becomes ready.
        return filter != null ? filter.accept(data, payload) : true;
    }

    protected final Message obtainMessage(int what) {
        // -1 asks the handler for a bare message; any other value becomes the message's what.
        if (what == -1) {
            return handler.obtainMessage();
        }
        return handler.obtainMessage(what);
    }

    protected final void log(int type, String message, Object extra) {
        // Fills the bundle keys that the MSG_ERROR branch of handleMessage reads back and hands to
        // the LogListener, with the extra object carried in obj.
        Message msg = obtainMessage(CollectorManager.MSG_ERROR);
        msg.obj = extra;
        Bundle b = msg.getData();
        b.clear();
        b.putString("nameKey", getNameKey());
        b.putInt("type", type);
        b.putString("msg", message);
        b.putString("LOG", StringUtil.buildLog(10, 4));
        msg.sendToTarget();
    }

    protected final void reportError(Exception e) {
        // Errors always go out as type 0, with the exception itself as the extra.
        log(0, e.getMessage(), e);
    }

    private final synchronized void setRunning(boolean running) {
        this.running = running;
    }

    protected final void start() {
        setRunning(true);
        // On the manager's worker handler this message triggers a filter pass over every collector
        // whose flag is running.
        obtainMessage(CollectorManager.MSG_SET_DATA).sendToTarget();
    }

    public final void initInstance(CollectRequest request) {
        // The instance is cached and given to process on each later collect; startCollect calls
        // this for every registered collector before it asks canCollect.
        result = createInstance(request);
        if (result == null) {
            throw new RuntimeException("Plz correctly handle createCollecterInstance()");
        }
    }

    final void collect(CollectRequest request) {
        dispatch(request);
        // The flag is cleared after dispatch and before process, so the collector counts toward
        // the manager's tally only if start() is called afterwards.
        setRunning(false);
        process(request, result);
    }

    protected abstract Object createInstance(CollectRequest request);

    protected abstract void process(CollectRequest request, Object obj);

    protected final void setData(List data) {
        // Created lazily on the first setData; later calls replace only items and leave payload as
        // it was.
        if (collectData == null) {
            collectData = new CollectData();
        }
        collectData.items = data;
    }

    public boolean isCollecting() {
        return running;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return ready;
    }

    public String getNameKey() {
        return nameKey;
    }

    public CollectData getData() {
        return collectData;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    // Falls back to the platform map, then to a plain HashMap, when a map type is unavailable.
    private void ensureCollectors() {
        // The first call fixes the map type for this object's lifetime; android.util.ArrayMap
        // exists only from API 19 on.
        if (collectors == null) {
            try {
                collectors = new android.support.v4.util.ArrayMap();
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        collectors = new ArrayMap();
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        collectors = new HashMap();
                        return;
                    }
                }
                collectors = new HashMap();
            }
        }
    }

    public final void addCollectors(Collector... c) {
        ensureCollectors();
        for (int i = 0; i < c.length; i++) {
            // Keyed by getName, so a sub-collector with the same name replaces the earlier one.
            collectors.put(c[i].getName(), c[i]);
        }
    }

    private final void dispatch(CollectRequest request) {
        ensureCollectors();
        for (Map.Entry e : (Set<Map.Entry>) collectors.entrySet()) {
            Collector c = (Collector) e.getValue();
            try {
                // A failing sub-collector is printed and reported as an error message, and the
                // loop goes on with the rest.
                c.collect(request);
            } catch (Exception ex) {
                ex.printStackTrace();
                reportError(ex);
            }
        }
    }

    public final void dispatchData(List readyCollectData, Object payload) {
        // Uses the map created by an earlier addCollectors or dispatch call; failures are reported
        // for each sub-collector, as in dispatch.
        for (Collector c : (Collection<Collector>) collectors.values()) {
            try {
                c.onDataReady(readyCollectData, payload);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }
        }
    }
}

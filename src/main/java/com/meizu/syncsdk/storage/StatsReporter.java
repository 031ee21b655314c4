/*
 * Builds an analytics event from a page name and an ordered parameter map, then hands it to
 * StatsTracker, falling back to StatsProxy if the first call throws IllegalStateException.
 * Instances are made with create, filled through chained setPageName and addParam calls, and
 * finished with send. reportSync uses this chain to record one sync outcome under page "SyncSdk":
 * model name, network type, auto-sync flag, result, exception codes and duration.
 */
package com.meizu.syncsdk.storage;

import android.content.Context;

import com.meizu.flyme.internet.net.NetworkUtils;
import com.meizu.statsapp.v3.StatsProxy;
import com.meizu.statsapp.v3.StatsTracker;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户行为数据统计
 */
public class StatsReporter {
    private static final String TAG = StatsReporter.class.getSimpleName();
    private Context context;
    private String pageName;
    private Map<String, String> params;
    private boolean enabled = true;

    private StatsReporter(Context context) {
        // Rejects a null context at construction.
        if (context == null) {
            throw new IllegalArgumentException("the page context needed!");
        }
        this.context = context;
    }

    public static void reportSync(Context context, SyncTable model, boolean isAutoSync, boolean syncResult, List<SyncException> exceptions,long usedTime) {
        StatsReporter reporter = create(context)
                .setPageName("SyncSdk");
        reporter.addParam("modelName", model.getName())
                .addParam("networkType", ""+ NetworkUtils.getNetworkInfo(context).networkType)
                .addParam("autoSync", ""+isAutoSync);
        if (syncResult) {
            reporter.addParam("result", "success")
                    .addParam("exception", "none");
        } else {
            reporter.addParam("result", "fail");
            // On failure with a null or empty exception list, no "exception" parameter is added;
            // otherwise the codes are joined with a trailing space each, e.g. "A B ".
            if (exceptions != null && exceptions.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < exceptions.size(); i++) {
                    buffer.append(exceptions.get(i).getCode().toString() + " ");
                }
                reporter.addParam("exception", buffer.toString());
            }
        }
        // Casting before dividing keeps the fraction, so usedTime 1500 gives "1.5秒" instead of
        // "1秒".
        reporter.addParam("duration",  (float)usedTime/1000+"秒");
        reporter.send();
    }

    public static StatsReporter create(Context context) {
        return new StatsReporter(context);
    }

    public StatsReporter setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public StatsReporter addParam(String key, String value) {
        // The map is created on first use; LinkedHashMap keeps parameters in insertion order. With
        // no params added, null is passed to onEvent.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * report the event with the collected params
     *
     */
    public void send() {
        // Only IllegalStateException triggers the StatsProxy fallback; any other exception
        // propagates to the caller.
        try {
            StatsTracker.getInstance().onEvent(pageName, "", params, "com.meizu.syncsdk");
        } catch (IllegalStateException e) {
            SyncLog.debug(TAG, e.getMessage());
            try {
                StatsProxy.getInstance().onEvent(pageName, "", params, "com.meizu.syncsdk");
            } catch (IllegalStateException ex) {
                SyncLog.debug(TAG, ex.getMessage());
            }
        }
        // Logs the page name whether or not either send attempt succeeded.
        SyncLog.warn(TAG, pageName);
    }
}

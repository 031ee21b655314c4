/*
 * Fetches pull data from the network through PullDataService, stores the returned rows with their
 * version numbers, and offers stored pending rows to registered listeners. savePullData saves the
 * "datas" array and records pubVersion and areaVersion only if that save succeeds; the area key
 * uses the areaCode set by the latest fetchPullData call, so a fetch must precede the save for the
 * same area. dispatchPullDatas marks a row handled once a listener of its type accepts its data,
 * and cleanExpired removes old rows by a time cutoff.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import cn.com.xy.sms.sdk.publicservice.pull.PullDataService;
import cn.com.xy.sms.sdk.publicservice.refer.PullDataTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PullDataManager {
    private static final String TAG = PullDataTask.class.getSimpleName();

    private String areaCode;

    /**
     * Kept in registration order; matchListener stops at the first listener that accepts a row.
     */
    private List<PullDataListener> listeners = new ArrayList();

    private static class InstanceHolder {
        private static final PullDataManager INSTANCE = new PullDataManager();
    }

    private PullDataManager() {
        this.areaCode = "";
    }

    public static PullDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A missing field is stored as "" because optString returns "" for absent keys.
     */
    private void saveVersions(JSONObject dataSet) {
        LocalConfigUtils.putValueSimple("PULL_DATA_PUB_VERSION",
                dataSet.optString("pubVersion"));
        LocalConfigUtils.putValueSimple("PULL_DATA_AREA_VERSION_" + this.areaCode,
                dataSet.optString("areaVersion"));
    }

    /**
     * Needs both an equal type (optInt gives 0 when "type" is absent) and accepts() returning true
     * on the row's "data" string.
     */
    private boolean matchListener(JSONObject data) {
        for (PullDataListener listener : this.listeners) {
            if ((listener.getType() == data.optInt("type"))
                    && (listener.accepts(data.optString("data")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status 1 is set on the same row object before the update; a failure is swallowed, so the row
     * keeps status 0 and is offered again by the next dispatchPullDatas.
     */
    private void markHandled(JSONObject data) {
        try {
            data.put("status", 1);
            PullDataService.getInstance().update(data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 when no version has been saved for that area.
     */
    public long getAreaVersion(String areaCode) {
        return LocalConfigUtils.getLongValue("PULL_DATA_AREA_VERSION_" + areaCode, 0L);
    }

    /**
     * Stores city first, because saveVersions later builds its key from areaCode; the response is
     * forwarded unchanged to callback.
     */
    public void fetchPullData(final long areaVersion, final long pubVersion, String city,
                              final Consumer<HttpResponse> callback) {
        this.areaCode = city;
        PullDataService.getInstance().queryTaskPullFromNet(areaVersion,
                pubVersion, city, new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) {
                        callback.accept(response);
                    }
                });
    }

    public void addListener(PullDataListener listener) {
        this.listeners.add(listener);
    }

    public void savePullData(JSONObject dataSet) {
        LogManager.d("PublicService", TAG
                + " ---- savePullDatas:" + dataSet.toString());
        if (PullDataService.getInstance().savePullDataList(
                dataSet.optJSONArray("datas"))) {
            LogManager.d("PublicService", TAG
                    + " ---- save Success");
            saveVersions(dataSet);
        }
    }

    /**
     * Passes now minus the expiry window (default 1209600000 ms, 14 days) to deleteExpired as the
     * cutoff.
     */
    public void cleanExpired() {
        long expireTime = OnlineConfigUtils.getLongValue(
                "CLEAN_HANDLED_PULL_DATA_EXPIRETIME", 1209600000L);
        long now = System.currentTimeMillis();
        PullDataService.getInstance().deleteExpired(now - expireTime);
    }

    public long getPubVersion() {
        return LocalConfigUtils.getLongValue("PULL_DATA_PUB_VERSION", 0L);
    }

    /**
     * Only rows with status 0 are read; rows no listener accepts stay at status 0 and come back on
     * the next call.
     */
    public void dispatchPullDatas() {
        List<JSONObject> data = PullDataService.getInstance().queryByStatus(0);
        if (data != null) {
            LogManager.d("PublicService", TAG
                    + " ---- dispatchPullDatas:" + data.toString());
            for (JSONObject pullData : data) {
                if (matchListener(pullData)) {
                    markHandled(pullData);
                }
            }
        }
    }

    public static abstract interface PullDataListener {
        public abstract int getType();

        public abstract boolean accepts(String paramString);
    }
}

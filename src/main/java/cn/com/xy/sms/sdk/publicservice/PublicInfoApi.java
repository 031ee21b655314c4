/*
 * Answers requests for public-account info keyed by three strings, working off the caller's thread
 * on Schedulers.io(). A request first reads the stored account and takes its timestamp, or, with
 * no account stored, the last query time from PubInfoQueryRepository, and queries the server only
 * once CYCLE_PUBINFO_QUERY (default 24 hours) has passed since then. queryingKeys, shared between
 * the lookup and the response callback, lets only one request per joined key run at a time. The
 * callback stores any returned account, writes a parse record, saves a query time (set back on
 * failure so a retry comes 30 minutes later) and then releases the key.
 */
package cn.com.xy.sms.sdk.publicservice;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.datamanagement.repository.ParseRecordRepository;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.data.PublicAccount;
import cn.com.xy.sms.sdk.publicservice.pull.PubInfoQueryRepository;
import cn.com.xy.sms.sdk.publicservice.pull.PublicInfoSyncManager;

import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.OnlineConfigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PublicInfoApi {

    private PublicInfoSyncManager store;

    /**
     * In-flight guard: an entry is added by putIfAbsent in queryPublicInfo and removed in the
     * response callback of requestPublicInfo.
     */
    private final ConcurrentHashMap<String, Boolean> queryingKeys;

    /**
     * Holds the last query time per key, which queryPublicInfo reads only when no account is
     * stored for the key.
     */
    private PubInfoQueryRepository queryTimeStore;

    private PublicInfoApi() {
        store = PublicInfoSyncManager.getInstance();
        queryingKeys = new ConcurrentHashMap<>();
        queryTimeStore = new PubInfoQueryRepository();
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final PublicInfoApi INSTANCE = new PublicInfoApi();
    }

    public static PublicInfoApi getInstance() {
        return PublicInfoApi.SingletonHolder.INSTANCE;
    }

    /**
     * Returns at once; the work runs on the io scheduler, and extras must not be null since both
     * this task and requestPublicInfo read from it.
     */
    public void queryPublicInfo(final String key1, final String key2, final String key3, final Map<String, String> extras) {

        Schedulers.io().execute(
                new SilenceRunnable() {
                    @Override
                    public void execute() {
                        String msgKey = extras.get("msgKey");
                        long timestamp;
                        PublicAccount pi = store.queryPublicInfo(key1, key2, key3);
                        if (pi != null) {
                            logPublicInfo(pi, msgKey);
                            timestamp = pi.getTimestamp();
                        } else {
                            timestamp = queryTimeStore.getQueryTime(key1, key2, key3);
                        }

                        long cycle = OnlineConfigUtils.getLongValue("CYCLE_PUBINFO_QUERY", 24 * 60 * 60 * 1000);
                        LogManager.d("PublicService", "PublicInfoApi ----- queryPublicInfo :::" + timestamp + ": " + cycle);

                        // Example: with the 24 h default, a timestamp 23 h old skips the request,
                        // one 25 h old sends it, and a timestamp of 0 always sends it.
                        if (timestamp + cycle < System.currentTimeMillis()) {
                            String queryingKey = CommonUtils.joinKey(new String[]{key1, key2, key3});
                            // putIfAbsent returns null only for the first caller, so a concurrent
                            // query for the same key just logs and sends nothing.
                            if (queryingKeys.putIfAbsent(queryingKey, true) == null) {
                                requestPublicInfo(key1, key2, key3, pi, extras);
                            } else {
                                LogManager.d("PublicService", "PublicInfoApi ----- queryPublicInfo is querying " + queryingKey);
                            }
                        }
                    }
                }
        );

    }

    private void requestPublicInfo(final String key1, final String key2, final String key3, final PublicAccount pi, final Map<String, String> extras) {
        // Only non-empty version fields from the stored account, and only the extras keys actually
        // present, go into the request.
        Map<String, String> params = new HashMap<>();
        if (pi != null) {
            String versionCode = pi.getVersionCode();
            String subVersion = pi.getSubVersion();
            if (!TextUtils.isEmpty(versionCode))
                params.put("versionCode", versionCode);
            if (!TextUtils.isEmpty(subVersion))
                params.put("subVersion", subVersion);
        }
        if (extras.containsKey("iccid")) {
            params.put("iccid", extras.get("iccid"));
        }
        if (extras.containsKey("cNum")) {
            params.put("cNum", extras.get("cNum"));
        }
        if (extras.containsKey("mst")) {
            params.put("mst", extras.get("mst"));
        }


        ServerAPI.queryPubInfo(key1, key2, key3, params, new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {
                long cycle = OnlineConfigUtils.getLongValue("CYCLE_PUBINFO_QUERY", 24 * 60 * 60 * 1000);

                int result = processNetworkResult(extras.get("msgKey"), response);
                // Example for a failure at time T: the saved value is T - cycle + 30 min, so the
                // saved value plus cycle is T + 30 min and the check in queryPublicInfo passes
                // again 30 minutes later.
                if (result == 0) {
                    // Failed request: allow another query after 30 minutes instead of a full cycle
                    queryTimeStore.saveQueryTime(key1, key2, key3, System.currentTimeMillis() - cycle + (30 * 60 * 1000));
                } else {
                    // Result 2 is a successful response without a body; when an account was
                    // already stored its net load time is updated.
                    if (result == 2 && pi != null) {
                        PublicInfoSyncManager.getInstance().updateNetLoadTime(pi.getKey(), System.currentTimeMillis());
                    }
                    queryTimeStore.saveQueryTime(key1, key2, key3, System.currentTimeMillis());
                }

                // The key is removed only after the query time is saved, so a query that starts
                // after the removal sees the new time.
                String queryingKey = CommonUtils.joinKey(new String[]{key1, key2, key3});
                queryingKeys.remove(queryingKey);
            }
        });
    }

    /**
     * Writes a parse record only when msgKey (passed as rid), pi.info and the account's own rid
     * are all present; the menu fields are added only when the account has at least one menu.
     */
    private void logPublicInfo(PublicAccount pi, String rid) {
        if (pi != null && !TextUtils.isEmpty(rid) && pi.info != null) {
            String key = pi.getRid();
            if (!TextUtils.isEmpty(key)) {
                JSONObject jb = new JSONObject();
                try {
                    long ts = System.currentTimeMillis();
                    jb.put("rid", key);
                    jb.put("co_rec_status", 1);
                    jb.put("co_rec_time", ts);

                    if (pi.hasMenuEntries() && pi.countMenus() > 0) {
                        jb.put("menu_rec_status", 1);
                        jb.put("menu_rec_time", ts);
                    }
                    jb.put("msgKey", rid);

                    LogManager.d("PublicInfoApi", "logPublicInfo  jb : " + jb + ", pi : " + pi);

                    ParseRecordRepository.getInstance().updateParseRecord(jb);
                } catch (Exception e) {
                    LogManager.e("PublicInfoApi", "logPublicInfo err " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    // Returns 0 when the request failed, 1 when info was received, 2 when the response had no body
    private int processNetworkResult(String msgKey, HttpResponse response) {
        int result = 0;
        if (response.isSuccess()) {
            JSONObject body = response.getBody();
            if (body != null) {
                // createPublicInfo may yield null, which logPublicInfo tolerates, and the result
                // is 1 either way.
                PublicAccount newPi = store.createPublicInfo(body);
                logPublicInfo(newPi, msgKey);
                return 1;
            } else {
                return 2;
            }
        } else {
            // A failed request is only logged and the result stays 0.
            LogManager.d("PublicInfoApi", "processNetworkResult  logPublicInfo  : " + response.getJson());
        }
        return result;
    }

}

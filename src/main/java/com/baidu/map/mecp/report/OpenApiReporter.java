/*
 * Singleton that posts an api usage report with the client id, the current mpk and the api name
 * through HttpManager.postMap. The callback ignores both success and failure, so the outcome is
 * discarded.
 */
package com.baidu.map.mecp.report;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.http.HttpManager;
import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.map.mecp.util.AppConstants;

import java.util.HashMap;

/**
 * Reports the use of an open api (e.g. the commute route launch) to the mecp server.
 */
public class OpenApiReporter {

    private static class Holder {
        private static final OpenApiReporter INSTANCE = new OpenApiReporter();
    }

    public static OpenApiReporter getInstance() {
        return Holder.INSTANCE;
    }

    public void report(String api) {
        HashMap<String, String> params = new HashMap<>();
        // On the first report, getCuid may generate and save the client id.
        params.put("cuid", MecpPreferences.getInstance().getCuid());
        // mpk is read at call time, so each report carries whatever value is current then.
        params.put("mpk", AppConstants.mpk);
        params.put("api", api);
        HttpManager.postMap("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                "openApiReport", params, new HttpClient.ProtoResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailed(HttpClient.HttpStateError error) {
                    }
                });
    }
}

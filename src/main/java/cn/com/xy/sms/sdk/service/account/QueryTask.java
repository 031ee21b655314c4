/*
 * Runnable behind ServiceAccountQuery.queryServiceData. When AccountServiceDao holds cached
 * default services, it answers from them and then queues a background update check. Otherwise it
 * resolves an area code and queries the server directly. Any failure is reported to the callback
 * with status -16.
 */
package cn.com.xy.sms.sdk.service.account;

import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class QueryTask implements Runnable {
    private ServiceAccountQuery owner;
    /**
     * True when queued on the account executor. It raises the thread priority and marks the server
     * request as background.
     */
    private boolean timed;
    private SdkCallBack callback;
    private Map params;
    
    QueryTask(ServiceAccountQuery owner, boolean timed, SdkCallBack callback, Map params) {
        this.owner = owner;
        this.timed = timed;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            if (timed) {
               ThreadPools.setThreadPriority(10);
            }
            JSONArray cachedServices = AccountServiceDao.queryServicesByDefault(1, 0L);
            if (cachedServices.length() > 0) {
                JSONObject ret = ServiceAccountQuery.buildResultArray(0, "ok", cachedServices);
                XyUtil.doXycallBackResult(callback, 0, ret);
                // The cached result is also dispatched as a non-background event before the
                // refresh check is queued.
                ServiceAccountQuery.dispatchCallback(1, params, Boolean.FALSE, ret);
                owner.queryInBackground(1, params);
                return;
            }
            String areaCode = ServiceAccountQuery.resolveAreaCode((String)null, params);
            owner.queryServiceNumbers(1, areaCode, null, timed, params, false, callback);
        } catch (Throwable e) {
            XyUtil.doXycallBackResult(callback, -16, ServiceAccountQuery.buildResultArray(-16, e.getMessage(), null));
        }
    }
}

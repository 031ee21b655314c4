/*
 * Runnable that performs one public-info network query on a worker thread, forwarding its stored
 * parameters and callback to PubInfoService.queryPubInfo. When the network conditions are not met,
 * the query is skipped and the callback is not called here; exceptions are swallowed.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;

import java.util.HashMap;
import java.util.Map;

final class PubInfoQueryTask implements Runnable {
    private boolean allNetwork;
    private String key;
    private String phoneNum;
    private String areaCode;
    private String channel;
    private int count;
    private XyCallBack callback;
    private boolean skipCache;

    PubInfoQueryTask(boolean allNetwork, String key, String phoneNum, String areaCode, String channel, int count, XyCallBack callback, boolean skipCache) {
        this.allNetwork = allNetwork;
        this.key = key;
        this.phoneNum = phoneNum;
        this.areaCode = areaCode;
        this.channel = channel;
        this.count = count;
        this.callback = callback;
        this.skipCache = skipCache;
    }

    @Override
    public final void run() {
        try {
            ThreadPools.setThreadPriority(10);
            // NetUtil.isEnhance() must hold, and a set allNetwork flag bypasses the online check
            // for "pubinfo_single".
            if (NetUtil.isEnhance() && (this.allNetwork || NetUtil.checkOnlineNetWork("pubinfo_single"))) {
                Map<String, String> headersMap = null;
                // Headers are built only for all-network queries and carry allNetworkState=true;
                // otherwise null is passed.
                if (this.allNetwork) {
                    headersMap = new HashMap<>();
                    headersMap.put("allNetworkState", "true");
                }

                // count is passed as its decimal string, so 5 becomes "5".
                PubInfoService.queryPubInfo(false, this.key, this.phoneNum, this.areaCode, this.channel, String.valueOf(this.count), this.callback, 0, false, false, this.skipCache, headersMap);
            }
        } catch (Throwable e) {
        }
    }
}

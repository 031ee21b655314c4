/*
 * Callback that continues a public-info sync for the stored number and area code when the previous
 * step succeeded, and otherwise clears PubInfoSync.running under the shared lock.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;

final class PubInfoCallback implements XyCallBack {
    private String phoneNum;
    private String areaCode;
    private boolean forceRefresh;

    PubInfoCallback(String phoneNum, String areaCode, boolean forceRefresh) {
        this.phoneNum = phoneNum;
        this.areaCode = areaCode;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void execute(Object... result) {
        try {
            // A null or empty result, or a first element whose text is "-1", counts as failure.
            if (result != null && result.length > 0 && !"-1".equals(result[0].toString())) {
                PubInfoSync.syncPubInfo(phoneNum, areaCode, forceRefresh);
            } else {
                synchronized (PubInfoSync.lock) {
                    PubInfoSync.running = false;
                }
            }
        } catch (Throwable e) {
        }
    }
}

/*
 * Handles the reply to a network area-code request for one phone number and ICCID. A null args
 * array goes to IccidLocationUtil.handleQueryFailure, and so does any reply other than two
 * elements whose first is "0". A token failure code 990008 requests a new token and resends.
 * Otherwise the JSON is parsed: resultCode 0 is cached by phone number and by ICCID, persisted and
 * passed to NumAreaCodeService, while resultCode 1 triggers NetUtil.QueryTokenRequest.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.db.entity.IccidInfoManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.AreaCodeInfoCache;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.AreaCodeResponseParser;
import cn.com.xy.sms.sdk.service.pubInfo.NumAreaCodeService;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

final class IccidAreaCodeCallBack implements XyCallBack {
    /**手机号码 */

    private String phoneNumber;
    /**
     *request 失败时重新登录要用
     */
    private String requestKey;
    private String requestFlag;
    private String simIndex;
    private String iccid;
    IccidAreaCodeCallBack(String requestKey,String requestFlag, String phoneNumber,String iccid,String simIndex){
        this.requestKey=requestKey;
        this.requestFlag=requestFlag;
        this.phoneNumber=phoneNumber;
        this.iccid = iccid;
        this.simIndex = simIndex;

    }
    public final void execute(Object... args) {
        if (args == null) {
            IccidLocationUtil.handleQueryFailure(this.phoneNumber, this.iccid, this.simIndex);
            return;
        }
        if (args[0].toString().equals("0") && args.length == 2) {
            String jsonStr = args[1].toString();
            int recode = NetUtil.getTokenFailedRstCode(jsonStr);
            // Only 990008 leads to a token refresh; requestFlag and this callback are handed on
            // with the resend.
            if (recode != -1 && "990008".equals(String.valueOf(recode))) {
                NetUtil.requestNewTokenAndPostRequestAgain("990005", "location", 300000L, false, false, false, null, this.requestFlag, this);
                return;
            }
            AreaCodeInfo areaCodeInfo = AreaCodeResponseParser.parseAreaCodeInfo(jsonStr);
            // The stored phone number is the getSubString form of the number, stamped with the
            // current time before caching.
            if (areaCodeInfo.resultCode == 0) {
                areaCodeInfo.phoneNumber = StringUtils.getSubString(this.phoneNumber);
                areaCodeInfo.updateTime = System.currentTimeMillis();
                // Caching by phone number also depends on AreaCodeInfoCache.shouldCache accepting
                // the result.
                if (!StringUtils.isNull(this.phoneNumber) && AreaCodeInfoCache.shouldCache(areaCodeInfo)) {
                    AreaCodeInfoCache.put(areaCodeInfo.phoneNumber, areaCodeInfo);
                }
                // Without an ICCID the result is only cached by number. With one, it is also
                // cached and persisted per ICCID, queryFailTime is reset to 0 and
                // NumAreaCodeService is updated.
                if (!StringUtils.isNull(this.iccid)) {
                    IccidLocationUtil.putIccidAreaCodeToCache(this.iccid, areaCodeInfo.areaCode);
                    IccidInfoManager.insertIccid(this.iccid, XyUtil.getMid(this.iccid), areaCodeInfo.province, areaCodeInfo.areaCode, areaCodeInfo.city, areaCodeInfo.operator, Constant.getContext());
                    IccidLocationUtil.queryFailTime = 0L;
                    NumAreaCodeService.getInstance().updateAreaCodeByIccidFromNet(this.iccid, areaCodeInfo.areaCode);
                    return;
                }
                return;
            } else if (areaCodeInfo.resultCode == 1) {
                NetUtil.QueryTokenRequest(this.iccid);
                return;
            } else {
                return;
            }
        }
        // Reached for a status other than "0" or a reply that is not exactly two elements long.
        IccidLocationUtil.handleQueryFailure(this.phoneNumber, this.iccid, this.simIndex);
    }

}

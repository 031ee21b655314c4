/*
 * Handles the network reply to a public-info query for one number and reports the outcome to the
 * caller's XyCallBack. On code "0" it marks the number queried, and a reply carrying token failure
 * 990008 is re-posted with a new token. Otherwise the first parsed entry is saved, cached and
 * returned as JSON with status 0 when its "id" is "0". Codes -8, -6 and -7 reset the number's
 * state. Paths that fall through without a success callback end with -1 and errorMsg.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.util.PubInfoJsonBuilder;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

final class PubInfoIdCallback implements XyCallBack
{
    private String     num;
    private String     sceneId;
    /**
     * Kept so the same request body can be re-posted after a token refresh.
     */
    private String     postData;
    private String     tokenParam;
    private String     tokenExtra;
    private XyCallBack callback;
    private String     errorMsg;
    /**
     * Passed to NetUtil.QueryTokenRequest when the parsed entry's id is "1".
     */
    private String     queryKey;

    PubInfoIdCallback(String num, String sceneId, String postData,
            String tokenParam, String tokenExtra, XyCallBack callback,
            String errorMsg, String queryKey)
    {
        this.num = num;
        this.sceneId = sceneId;
        this.postData = postData;
        this.tokenParam = tokenParam;
        this.tokenExtra = tokenExtra;
        this.callback = callback;
        this.errorMsg = errorMsg;
        this.queryKey = queryKey;
    }

    public final void execute(Object... args)
    {
        boolean sdkCallbacked = false;
        PubInfoService.logQueryCallback(this.num, this.sceneId, args);
        if (args != null)
        {
            // toString lets an Integer or a String code compare alike, but args[0] must not be
            // null.
            String code = args[0].toString();
            StringBuilder append = new StringBuilder().append(PubInfoService.logTag).append(" queryPubInfoRequestWithId callback num:").append(this.num).append(" ** code:").append(code);
            if (code.equals("0") && args.length == 2)
            {
                PubInfoService.markNumQueried(this.num);

                // call success,getting query result
                String webResult = args[1].toString();

                // get tokenCode,eg. request error
                int tokenCode = NetUtil.getTokenFailedRstCode(webResult);
                if (tokenCode != -1
                        && String.valueOf(tokenCode).equals(
                                "990008"))
                {
                    // Passing this as the callback makes the retried reply come back to this same
                    // handler. The return skips the trailing -1 report, so the caller is answered
                    // only once the retry completes.
                    NetUtil.requestNewTokenAndPostRequestAgain(
                            "990005", this.tokenParam,
                            300000L, true,
                            false, true, null, this.postData, this);
                    return;
                }

                // 解析查询结果
                Map<String, JSONObject> pubMap = PubInfoJsonBuilder
                        .parsePubInfoResponse(webResult, this.num);
                if (pubMap == null)
                {
                    // 回调结果
                    XyUtil.doXycallBackResult(this.callback,
                            -1, null, this.errorMsg);
                    return;
                }

                // Only the entry under the map's first key is used.
                JSONObject pdu = (JSONObject) pubMap
                        .get(pubMap.keySet().iterator().next());
                String pubInfoId = pdu.optString("id");

                if ("0".equals(pubInfoId))
                {
                    // 保存查询结果到SQLITE
                    PubInfoDao.savePubInfo(pdu);

                    // 缓存搜索结果
                    PublicInfoCache.addPubInfo(pdu);
                    // sdkCallbacked is set before the callback runs, so an exception from JSON
                    // building or from the caller's callback is swallowed and does not cause a
                    // second -1 report. removeNum runs in finally either way.
                    try
                    {
                        if (this.callback != null)
                        {
                            String pubInfoJson = JsonUtil.pubInfoToJson(pdu,
                                    this.num,
                                    this.sceneId);
                            sdkCallbacked = true;
                            // 回调结果
                            XyUtil.doXycallBackResult(this.callback,
                                    0,
                                    pubInfoJson,
                                    this.errorMsg);
                        }
                    }
                    catch (Throwable localThrowable2)
                    {
                    }
                    finally
                    {
                        // remove
                        PubInfoDao.removeNum(this.num);
                    }
                }
                else if ("1".equals(pubInfoId))
                {
                    // No success report is made on this path, so the caller still receives -1
                    // below.
                    NetUtil.QueryTokenRequest(this.queryKey);
                }
            }
            else
            {
                // Only these three codes reset the number. Any other non-zero code, or code "0"
                // without exactly two args, leaves its state alone and still reaches the -1
                // report.
                if (("-8".equals(code)) || ("-6".equals(code))
                        || ("-7".equals(code)))
                {
                    PubInfoService.resetNumState(this.num);
                }
            }
        }
        if ((!sdkCallbacked) && (this.callback != null))
        {
            XyUtil.doXycallBackResult(this.callback,
                    -1, null, this.errorMsg);
        }
    }
}

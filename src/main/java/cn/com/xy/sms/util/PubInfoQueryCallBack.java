/*
 * Wraps an XyCallBack to post-process a public-info query result before forwarding it. When the
 * arguments carry code 0 and a non-empty JSON string, the JSON gains a classifyParseName taken
 * from the first six characters of classifyCode. It is then cached in PublicInfoCache under
 * requestId and paramMap, and a "PUB_PARSE" log record is saved. Every call then logs the output
 * and forwards the array to the wrapped callback, with aobj[1] possibly rewritten.
 */
package cn.com.xy.sms.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.service.pubInfo.PubInfoService;
import cn.com.xy.sms.sdk.service.pubInfo.PublicInfoCache;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

final class PubInfoQueryCallBack extends XyUtil.CallBackWrapper
{

    private String requestId;
    private Map paramMap;

    PubInfoQueryCallBack(XyCallBack xycallback, String s, Map map)
    {
        super(xycallback);
        requestId = s;
        paramMap = map;
    }

    @Override
    public final void execute(Object... aobj)
    {
        String s = null;
        try
        {
            // At least three arguments are required even though only the first two are read here.
            // A non-String second argument skips the enrichment but is still forwarded.
            if(aobj != null && aobj.length > 2 && (aobj[1] instanceof String))
            {
                Integer integer = (Integer)aobj[0];
                String s1 = (String)aobj[1];
                if(integer.intValue() == 0 && !StringUtils.isNull(s1))
                {
                    JSONObject jsonobject = new JSONObject(s1);
                    String s3 = jsonobject.optString("classifyCode");
                    // Codes shorter than six characters are skipped. For example, "12345678" is
                    // looked up as "123456".
                    if(!TextUtils.isEmpty(s3) && s3.length() >= 6)
                    {
                        String s4 = DexUtil.parseRevenueType(s3.substring(0, 6), null);
                        if(!TextUtils.isEmpty(s4))
                            jsonobject.put("classifyParseName", s4);
                        // The array is changed in place, so the wrapped callback receives the
                        // enriched JSON. s is set only on this branch, so otherwise the output log
                        // gets null.
                        aobj[1] = jsonobject.toString();
                        s1 = (String)aobj[1];
                        s = s1;
                    }
                    PublicInfoCache.addPubInfoJson(s1, requestId, paramMap);
                    try
                    {
                        JSONObject jsonobject2 = new JSONObject();
                        // The log record works on a copy of the JSON. Errors in this step are
                        // ignored, so caching and forwarding still happen.
                        JsonUtil.JSONCombine(jsonobject2, new JSONObject(s1));
                        ConversationManager.saveLogInfo(UUIDUtils.uniqId(), requestId, SysParamEntityManager.getShortChannel(), "02", "PUB_PARSE", jsonobject2);
                    }
                    catch(Throwable throwable) { }
                }
            }
            LogManager.logForOutputParse(3, PubInfoService.class.getSimpleName(), "queryPubInfoRequestWithId", requestId, s);
            // If any earlier step throws, the outer catch skips this call and the wrapped callback
            // is never invoked.
            if(callBack != null)
                callBack.execute(aobj);
        }
        catch(Throwable throwable) { }
    }
}

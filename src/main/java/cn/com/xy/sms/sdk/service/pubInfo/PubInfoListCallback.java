/*
 * Handles the reply of a list public-info request. A missing, short or non-zero reply marks
 * NumExtraInfo unavailable and reports -1. Otherwise it marks it available and re-posts the
 * request with a new token on failure code 990008, passing itself to handle the retry. In every
 * other case it logs the request through ConversationManager.saveLogOut and hands the raw args to
 * PubInfoService.queryPubInfoList.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.NumExtraInfo;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.List;

final class PubInfoListCallback implements XyCallBack
{
    private XyCallBack callback;
    private String     num;
    private boolean    needSave;
    private String     requestParam;
    private String     content;
    /**
     * The numbers being queried; passed unchanged to both the log call and queryPubInfoList.
     */
    private List       list;
    private String     pubInfoKey;
    private String     busId;
    private String     busType;

    PubInfoListCallback(XyCallBack callback, String num, boolean needSave,
            String requestParam, String content, List list, String pubInfoKey,
            String busId, String busType)
    {
        this.callback = callback;
        this.num = num;
        this.needSave = needSave;
        this.requestParam = requestParam;
        this.content = content;
        this.list = list;
        this.pubInfoKey = pubInfoKey;
        this.busId = busId;
        this.busType = busType;
    }

    public final void execute(Object... args)
    {
        // args[0] is cast to Integer, so the status code must arrive as an Integer rather than a
        // String.
        if (args == null || args.length < 2
                || ((Integer) args[0]).intValue() != 0)
        {
            NumExtraInfo.setAvailable(false);
            XyUtil.doXycallBackResult(callback,  -1);
            return;
        }
        NumExtraInfo.setAvailable(true);
        String httpResult = args[1].toString();
        int tokenCode = NetUtil.getTokenFailedRstCode(httpResult);
        if (tokenCode != -1
                && "990008".equals(String
                        .valueOf(tokenCode)))
        {
            // Returning here leaves the caller unanswered until the retried reply reaches this
            // same handler.
            NetUtil.requestNewTokenAndPostRequestAgain(
                    "990005", 0, 0, null,
                    "pubinfo", num,
                    300000L, this.needSave,
                    false, true, null, requestParam, this, 1);
            return;
        }
        ConversationManager.saveLogOut(this.content,
                "cn.com.xy.sms.sdk.service.pubInfo.PubInfoNetService",
                "queryPubInfoByList", this.list, this.pubInfoKey, this.busId,
                this.busType, this.callback, this.needSave, args);
        // The caller's callback is passed through, so any success report comes from
        // queryPubInfoList, not from this class.
        PubInfoService.queryPubInfoList(this.list, false, null, this.busId,
                this.callback, 2, 0, args);
    }
}

/*
 * Parses a mail signature from content through DexUtil and reports through the callback. A
 * non-empty result gives code 4 plus the JSON parsed into a Map. An empty or null result gives
 * code 3 plus null.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

final class MailSignTask
    implements Runnable
{

    private String content;
    private Map params;
    private SdkCallBack callBack;

    MailSignTask(String s, Map map, SdkCallBack sdkcallback)
    {
        content = s;
        params = map;
        callBack = sdkcallback;
    }

    @Override
    public final void run()
    {
        String s = DexUtil.parseMailSign(content, params);
        if(!StringUtils.isNull(s))
        {
            // The signature string is expected to be JSON and is converted to a Map before
            // delivery.
            Map map = JsonUtil.parseJSON2Map(s);
            XyUtil.doXycallBackResult(callBack, new Object[] {
                Integer.valueOf(4), map
            });
            return;
        } else
        {
            XyUtil.doXycallBackResult(callBack, new Object[] {
                Integer.valueOf(3), null
            });
            return;
        }
    }
}

/*
 * Passes one received SMS (number, body, time, params) to NotificationParser.parseAsync. The
 * caller's SdkCallBack is wrapped in a CallBackAdapter so the parser's results reach it.
 */
package cn.com.xy.sms.util;

import java.util.Map;

import cn.com.xy.sms.sdk.service.notification.NotificationParser;

final class NotificationTask
    implements Runnable
{

    private String number;
    private String smsBody;
    private long time;
    private Map params;
    private SdkCallBack callBack;

    NotificationTask(String s, String s1, long l, Map map, SdkCallBack sdkcallback)
    {
        number = s;
        smsBody = s1;
        time = l;
        params = map;
        callBack = sdkcallback;
    }

    @Override
    public final void run()
    {
        NotificationParser.parseAsync(number, smsBody, time, params, new CallBackAdapter(callBack));
    }
}

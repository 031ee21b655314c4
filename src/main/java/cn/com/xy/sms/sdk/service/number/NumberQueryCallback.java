/*
 * Adapts an SdkCallBack result into an XyCallBack result for a set of numbers. Status 3 results
 * are parsed into a JSON array and reported as status 4, and any other status is forwarded
 * unchanged with its raw result. Any exception is reported as -10 with its message.
 */
package cn.com.xy.sms.sdk.service.number;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Set;

import org.json.JSONArray;

final class NumberQueryCallback implements SdkCallBack
{
    private XyCallBack callback;
    private Set        numbers;

    NumberQueryCallback(XyCallBack callBack, Set numbers)
    {
        this.callback = callBack;
        this.numbers = numbers;
    }

    final public void execute(Object... args)
    {
        try
        {
            // args[0] is cast to Integer and args[1] is read directly, so a wrong type or a
            // one-element array throws and ends in the -10 report.
            int status = (Integer) args[0];
            Object result = args[1];
            if (status != 3)
            {
                XyUtil.doXycallBackResult(callback, status, numbers, result);
                return;
            }
            JSONArray nlists = NumberHelper.parseJsonArray(result);
            XyUtil.doXycallBackResult(callback, 4, numbers, nlists);
        }
        catch (Throwable e)
        {
            XyUtil.doXycallBackResult(callback,  -10, numbers, e.getMessage());
        }
    }
}

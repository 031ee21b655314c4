/*
 * Wraps an SdkCallBack to turn a raw menu JSON string into parsed menu data. A first argument that
 * contains "action_data" is forwarded as (1, tag, PubInfoDao.parseMenuData result). Anything else
 * gives (0, "menu json data error").
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;

final class MenuDataCallBack
    implements SdkCallBack
{

    private SdkCallBack callBack;
    private String tag;

    MenuDataCallBack(SdkCallBack sdkcallback, String s)
    {
        callBack = sdkcallback;
        tag = s;
    }

    @Override
    public final void execute(Object... aobj)
    {
        try
        {
            if(aobj != null && aobj.length != 0 && aobj[0] != null && aobj[0].toString().contains("action_data"))
            {
                // The contains check works on toString, but this cast needs an actual String; any
                // other type throws here and is reported through the catch.
                String s1 = (String)aobj[0];
                callBack.execute(new Object[] {
                    Integer.valueOf(1), tag, PubInfoDao.parseMenuData(s1)
                });
                return;
            } else
            {
                callBack.execute(new Object[] {
                    Integer.valueOf(0), "menu json data error"
                });
                return;
            }
        }
        catch(Throwable throwable)
        {
            // An exception is reported as code 0 with "error:" followed by its message, for
            // example "error:null" when the message is null.
            callBack.execute(new Object[] {
                Integer.valueOf(0), (new StringBuilder("error:")).append(throwable.getMessage()).toString()
            });
        }
    }
}

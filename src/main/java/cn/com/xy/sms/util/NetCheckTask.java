/*
 * Runs one network-gated update check and reports a string code through XyUtil.doXycallBack. The
 * code is "-1" when network access is refused for these params and "2" when parse data is not
 * initialized or no update is ready. Otherwise public info is synced first, a pending resource
 * record is removed, and either OnlineUpdater.checkUpdate takes over the callback or "0"/"1" is
 * reported. On both the normal path and the exception path, ParseManager's network-checking flag
 * is cleared at the end.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.db.ParseItemManager;
import cn.com.xy.sms.sdk.db.DbHelper;
import cn.com.xy.sms.sdk.db.entity.ResourceRecord;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.service.pubInfo.PubInfoSync;
import cn.com.xy.sms.sdk.util.OnlineUpdater;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

final class NetCheckTask
    implements Runnable
{

    private Map params;
    private SdkCallBack callBack;

    NetCheckTask(Map map, SdkCallBack sdkcallback)
    {
        params = map;
        callBack = sdkcallback;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.currentThread().setName("smsparse_pool_netutil");
            // Android thread priority 10 is background priority, which keeps this network work
            // below UI threads.
            android.os.Process.setThreadPriority(10);
            SdkCallBack sdkcallback;
            String s;
            if(!NetUtil.checkAccessNetWork(params))
            {
                sdkcallback = callBack;
                s = "-1";
                XyUtil.doXycallBack(sdkcallback, s);
            } else
            if(!ParseItemManager.isInitData())
            {
                sdkcallback = callBack;
                s = "2";
                XyUtil.doXycallBack(sdkcallback, s);
            } else
            {
                PubInfoSync.syncPubInfo(params, null);
                ResourceRecord resourcerecord = DbHelper.getLatestRecord();
                // The update branch runs when a pending record exists or when OnlineUpdater
                // reports that an update is ready for these params.
                if(DbHelper.hasRecord(resourcerecord) || OnlineUpdater.checkUpdateReady(params, false, false))
                {
                    // The pending record is removed before the update check, so the same record is
                    // not handled twice.
                    if(DbHelper.hasRecord(resourcerecord))
                        DbHelper.removeRecord(resourcerecord);
                    if(OnlineUpdater.isUpdateAvailable())
                    {
                        OnlineUpdater.checkUpdate(params, callBack);
                    } else
                    {
                        // The latest record is read again after the removal: "0" if another record
                        // is still pending, "1" if none is left.
                        if(DbHelper.hasRecord(DbHelper.getLatestRecord()))
                        {
                            sdkcallback = callBack;
                            s = "0";
                        } else
                        {
                            sdkcallback = callBack;
                            s = "1";
                        }
                        XyUtil.doXycallBack(sdkcallback, s);
                    }
                } else
                {
                    sdkcallback = callBack;
                    s = "2";
                    XyUtil.doXycallBack(sdkcallback, s);
                }
            }
        }
        catch(Throwable throwable)
        {
            // The checking flag is also cleared on failure, and no callback code is sent in that
            // case.
            ParseManager.setNetWorkChecking(false);
            return;
        }
        ParseManager.setNetWorkChecking(false);
    }
}

/*
 * Runs as a scheduled job that hands its work to WifiCheckRunnable on the background executor and
 * reports itself finished immediately. The static check triggers an update at most once per
 * configured cycle, defaulting to seven days, and stamps the time before it starts the update.
 */
package cn.com.xy.sms.sdk.service.updateservice;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.util.ParseManager;

@SuppressLint("NewApi")
public class MonitorWifiService extends JobService {

    /**
     * Example: with no stored stamp the default 0 is used, so any current time exceeds the
     * 604,800,000 ms default cycle and an update starts. The stamp is written before updateNow, so
     * repeat calls within the cycle skip even if that update fails.
     */
    public static void checkJarsUpdateWifiConnect() {
        long lastUpateTime = SysParamEntityManager.getLongParam("JARS_UPDATE_TIME", 0, Constant.getContext());
        long cyc = SysParamEntityManager.getLongParam("CONFIG_WIFI_CONNET_DOWNLOAD_TIME", 1000 * 60 * 60 * 24 * 7, Constant.getContext());
        new StringBuilder(" checkJarsUpdateWifiConnect lastUpateTime=").append(lastUpateTime).append(" cyc=").append(cyc).append(" System.currentTimeMillis()=").append(System.currentTimeMillis())
                .append(" (System.currentTimeMillis() - lastUpateTime > cyc)=").append((System.currentTimeMillis() - lastUpateTime > cyc));

        if (System.currentTimeMillis() - lastUpateTime > cyc) {
            SysParamEntityManager.setParam("JARS_UPDATE_TIME", String.valueOf(System.currentTimeMillis()));
            ParseManager.updateNow();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters arg0) {
        ThreadPools.bgExecutor.execute(new WifiCheckRunnable(this));
        // Returning false tells the system the job is done, so it does not wait for the runnable
        // to finish.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters arg0) {
        return false;
    }

}

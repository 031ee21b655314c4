/*
 * Pulls online configuration from the server in pages on the dispatcher handler and reschedules
 * itself after each reply. execute reads the local max version and asks the repository for configs
 * from there. The callback saves them and picks the next delay: an immediate rerun for another
 * page, 30 minutes after a failure or too many pages, or a full cycle after a reply with status 3.
 * The handler is static and shared by schedule. The completed-cycle time saved in local config
 * drives getNextDelay, both at start and when availability returns.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import cn.com.xy.sms.sdk.publicservice.pull.OnlineConfigRepository;

import com.xy.bizport.net.HttpResponse;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

/**
 * 通过这个任务，拉取在线配置
 */
public class OnlineConfigTask extends SilenceRunnable {
    private static final String TAG = OnlineConfigTask.class.getSimpleName();
    private static Handler handler;

    public OnlineConfigTask() {
        super(true);
        handler = new Handler(Schedulers.dispatcher());
        schedule(this, getNextDelay());
    }

    public static long getNextDelay() {
        long lastExeDelay = LocalConfigUtils.getLongValue("online_config_exe_at", 0);
        long onlineCfgCycle = OnlineConfigUtils.getLongValue("ONLINE_CONFIG_CYCLE", 24 * 60 * 60 * 1000);
        // Example: with the last run at T, a 24 h cycle and now at T+20 h, the delay is 4 h. With
        // no saved time the result is negative and clamps to 0, so a fresh install fetches at
        // once.
        long nextDelay = lastExeDelay + onlineCfgCycle - System.currentTimeMillis();
        return Math.max(0, nextDelay);
    }

    private static void saveExecTime(long value) {
        LocalConfigUtils.putValueSimple("online_config_exe_at", String.valueOf(value));
    }

    private static void schedule(SilenceRunnable runnable, long delay) {
        if (runnable != null) {
            // Only non-immediate reschedules reset the run count and clear the run-data key, so
            // the immediate page-to-page chain keeps counting toward ONLINE_CONFIG_PAGE.
            if (delay > 0) {
                runnable.resetCount();
                runnable.saveRunDataKeyValid("");
            }
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void execute() {
        LogManager.d("PublicService", TAG + " ---- OnlineConfigTask start");
        long maxVersion = OnlineConfigRepository.getInstance().queryMaxVersion();
        // When SilenceRunnable's check rejects this max version, nothing is fetched now and a
        // retry is set 30 minutes out.
        if (!checkRunDataKeyValid(String.valueOf(maxVersion))) {
            schedule(this, 30 * 60 * 1000);
            return;
        }
        saveRunDataKeyValid(String.valueOf(maxVersion));
        final String mdVersion = OnlineConfigRepository.getInstance().getNewMdVer();
        OnlineConfigRepository.getInstance().queryOnlineConfigsFromNet(maxVersion, mdVersion, new Consumer<HttpResponse>() {

            @Override
            public void accept(HttpResponse response) {
                if (response.isSuccess()) {
                    OnlineConfigRepository.getInstance().saveConfigs(response.getBodyArray());
                    // The config is marked valid once the stored max version has reached the local
                    // max version.
                    if (!OnlineConfigRepository.getInstance().isConfigValid()) {
                        long localMaxVersion = OnlineConfigRepository.getInstance().queryLocalMaxVersion();
                        if (OnlineConfigRepository.getInstance().queryMaxVersion() >= localMaxVersion) {
                            OnlineConfigRepository.getInstance().markConfigValid();
                        }
                    }
                    OnlineConfigRepository.getInstance().saveMdVersion(mdVersion);

                    if (response.getStatus() != 3) {
                        // count() grows across the immediate reruns. Past the page limit (default
                        // 30) the chain pauses for 30 minutes instead.
                        if (count() <= OnlineConfigUtils.getLongValue("ONLINE_CONFIG_PAGE", 30)) {
                            schedule(OnlineConfigTask.this, 0);
                        } else {
                            schedule(OnlineConfigTask.this, 30 * 60 * 1000);
                        }
                    } else {
                        // 在线配置执行的时间点
                        saveExecTime(System.currentTimeMillis());
                        schedule(OnlineConfigTask.this, OnlineConfigUtils.getLongValue("ONLINE_CONFIG_CYCLE", 24 * 60 * 60 * 1000));
                    }
                } else {
                    schedule(OnlineConfigTask.this, 30 * 60 * 1000);
                }
            }
        });
    }

    @Override
    protected void onAvailabilityChanged(boolean flag) {
        if (flag && SdkCompatUtils.isNetEnhanced()) {
            schedule(this, getNextDelay());
        }
    }
}

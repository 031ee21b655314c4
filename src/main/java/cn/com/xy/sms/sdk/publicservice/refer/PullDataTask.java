/*
 * Downloads cloud pull data for the public-account version and the SIM's area version, saves it,
 * and hands dispatching to the io scheduler after every reply. A stored expiry time decides
 * whether a run fetches or just waits. A successful fetch pushes the expiry one PULL_DATA_CYCLE
 * ahead (default 12 hours). A failure retries after REPULL_DATA_INTERVAL (default 30 minutes)
 * without touching it.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import cn.com.xy.sms.sdk.publicservice.command.PullDataManager;

import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.AreaCodeUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import org.json.JSONObject;

/**
 * 开放平台云端数据下行任务
 */
public class PullDataTask extends SilenceRunnable {
    private static final String TAG = PullDataTask.class.getSimpleName();
    /**
     * In-memory copy of the expiry, which isExpired reloads from local config. Until the first
     * execute it stays 0, so getRemainingDelay then returns 0.
     */
    private long expiredAt;
    private Handler handler;

    public PullDataTask() {
        super(true);
        handler = new Handler(Schedulers.dispatcher());
        handler.post(this);
    }

    private void saveExpiry(long delay) {
        // 减去2分钟作为过期间隙比较值，意味着在过期前2分钟对云端数据进行重新下载更新
        expiredAt = System.currentTimeMillis() + delay - 2 * 60 * 1000;
        LocalConfigUtils.putValueSimple("pull_data_expired_at", String.valueOf(expiredAt));
    }

    private void scheduleTask(Runnable runnable, long delay) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    private Boolean isExpired() {
        expiredAt = LocalConfigUtils.getLongValue("pull_data_expired_at", 0);
        return expiredAt < System.currentTimeMillis();
    }

    // 减去2分钟作为过期间隙比较值，意味着在过期前2分钟对云端数据进行重新下载更新
    private long getRemainingDelay() {
        // Adds the two minutes back, so a wait started at T+1 h lasts 11 h and ends at the full
        // cycle end, when isExpired is already true.
        long nextDelay = expiredAt + 2 * 60 * 1000 - System.currentTimeMillis();
        if (nextDelay < 0)
            nextDelay = 0;
        return nextDelay;
    }

    @Override
    public void execute() {
        LogManager.d("PublicService", TAG + " ---- PullDataTask start");
        if (!isExpired()) {
            scheduleTask(this, getRemainingDelay());
            return;
        }

        // Cleaning runs before the versions are read for the request.
        PullDataManager.getInstance().cleanExpired();
        String areaCode = AreaCodeUtils.getAreaCodeBySim("-1");
        long pubVersion = PullDataManager.getInstance().getPubVersion();
        long areaVersion = PullDataManager.getInstance().getAreaVersion(areaCode);
        PullDataManager.getInstance().fetchPullData(pubVersion, areaVersion, areaCode, new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse res) {
                if (res.isSuccess()) {
                    JSONObject data = res.getBody();
                    if (data != null) {
                        PullDataManager.getInstance().savePullData(data);
                    }
                    long cycTime = OnlineConfigUtils.getLongValue("PULL_DATA_CYCLE", 12 * 60 * 60 * 1000);
                    saveExpiry(cycTime);
                    scheduleTask(PullDataTask.this, cycTime);
                } else {
                    long interval = OnlineConfigUtils.getLongValue("REPULL_DATA_INTERVAL", 30 * 60 * 1000);
                    scheduleTask(PullDataTask.this, interval);
                }
                // Runs after both success and failure, so dispatch is attempted even when the
                // fetch fails.
                Schedulers.io().execute(new SilenceRunnable() {
                    @Override
                    public void execute() {
                        PullDataManager.getInstance().dispatchPullDatas();
                    }
                });
            }
        });
    }

    @Override
    protected void onAvailabilityChanged(boolean flag) {
        if (flag && ServerAPI.isNetworkAllowed()) {
            scheduleTask(this, getRemainingDelay());
        }
    }
}

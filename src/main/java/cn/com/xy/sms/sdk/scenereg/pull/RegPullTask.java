/*
 * Pulls scene rule updates from the server in pages on the dispatcher's Handler and stores them
 * through RegDataManager. Each run sends the highest stored rule version. A page with end 0 is
 * followed at once by the next page until the run count passes the ONLINE_CONFIG_PAGE limit. Any
 * other end value records the pull time and waits one SCENE_RULE_PULL_CYCLE. Failed requests, and
 * runs with offline config off, retry after 30 minutes. When the network becomes allowed again,
 * the next run is scheduled from the saved pull time.
 */
package cn.com.xy.sms.sdk.scenereg.pull;

import android.os.Handler;

import cn.com.xy.sms.sdk.scenereg.manager.RegDataManager;

import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import org.json.JSONObject;

public class RegPullTask extends SilenceRunnable {

    /**
     * Static, so schedule always posts through the Handler of the most recently constructed task.
     */
    private static Handler handler;

    public RegPullTask() {
        super(true);
        handler = new Handler(Schedulers.dispatcher());
        long delay = getPullDelay();
        schedule(this, delay);
    }

    /**
     * Time left until the last pull plus the cycle (25 hours by default), clamped at 0. Example: a
     * pull 24 hours ago with the default cycle gives 1 hour; a task that has never pulled (0) runs
     * at once.
     */
    public static long getPullDelay() {
        long lastPullAt = LocalConfigUtils.getLongValue("SCENE_RULE_PULL_AT", 0L);
        long delay = OnlineConfigUtils.getLongValue("SCENE_RULE_PULL_CYCLE", 25 * 60 * 60 * 1000L);
        return Math.max(0, (delay + lastPullAt) - System.currentTimeMillis());
    }

    private static void savePullTime(long now) {
        LocalConfigUtils.putValueSimple("SCENE_RULE_PULL_AT", String.valueOf(now));
    }

    private static void schedule(SilenceRunnable runnable, long delay) {
        if (runnable != null) {
            // A positive delay starts a new round, so the run count and last request are reset. A
            // delay of 0 is used for the next page and keeps the count that count() checks
            // against the page limit.
            if (delay > 0) {
                runnable.resetCount();
                runnable.saveRunDataKeyValid("");
            }
            // Removing pending callbacks first keeps at most one queued run of this task.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * 30分钟重试机制
     */
    private void scheduleRetry() {
        long retryDelay = 30 * 60 * 1000;
        schedule(this, retryDelay);
    }

    private boolean isOfflineConfigEnabled() {
        return OnlineConfigUtils.getBooleanValue("SUPPORT_REG_OFFLINE_CONFIG", false);
    }

    /**
     * The version is saved as the run data key before the request. When offline config is off, or
     * checkRunDataKeyValid rejects the version, the task only retries after 30 minutes.
     */
    @Override
    public void execute() {
        long version = RegDataManager.getInstance().queryMaxVersion();
        if (isOfflineConfigEnabled() && checkRunDataKeyValid(String.valueOf(version))) {
            saveRunDataKeyValid(String.valueOf(version));
            pullSceneRegList(version);
        } else {
            long delay = 30 * 60 * 1000;
            schedule(this, delay);
        }
    }

    private void pullSceneRegList(long version) {
        ServerAPI.requestSceneSwitch(String.valueOf(version),
                new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) {
                        if (response != null && response.isSuccess() && response.getBody() != null) {
                            // The page is stored before end is read, so each page's rules are kept
                            // even if the paging stops at the limit.
                            RegDataManager.getInstance().applyUpdateList(response.getBody());
                            JSONObject bodyObj = response.getBody();
                            // A missing end reads as -1 and, like any value other than 0, ends the
                            // round. With end 0 and the default limit of 30, up to 30 counted runs
                            // chain immediately before the 30-minute retry, and that retry resets
                            // the count.
                            int end = bodyObj.optInt("end", -1);
                            if (end == 0) {
                                long totalPageSize = count();
                                long pageSize = OnlineConfigUtils.getLongValue("ONLINE_CONFIG_PAGE", 30L);
                                if (totalPageSize <= pageSize) {
                                    schedule(RegPullTask.this, 0);
                                } else {
                                    scheduleRetry();
                                }
                            } else {
                                savePullTime(System.currentTimeMillis());
                                long delay = OnlineConfigUtils.getLongValue("SCENE_RULE_PULL_CYCLE", 25 * 60 * 60 * 1000L);
                                schedule(RegPullTask.this, delay);
                            }
                        } else {
                            scheduleRetry();
                        }
                    }
                });
    }

    /**
     * Only reschedules when both this callback and ServerAPI report the network allowed; the delay
     * still honours the saved pull time.
     */
    @Override
    protected void onAvailabilityChanged(boolean networkAllowed) {
        if (networkAllowed && ServerAPI.isNetworkAllowed()) {
            long delay = getPullDelay();
            schedule(this, delay);
        }
    }

}

/*
 * Periodically retries failed public-info data requests while SUPPORT_RE_REQUEST_PUBLIC_INFO_DATA
 * is on. The dispatcher handler only posts this task; execute hands the work to a single-thread
 * executor. That executor deletes expired records, retries pending ones when the network is
 * allowed, and posts the next run. It uses the short interval (default 2 minutes) when records
 * were retried, and the long one (default 3 hours) otherwise. A config-change subscriber starts an
 * immediate run when the flag turns on, and cancels the post and shuts the executor down when it
 * turns off.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.publicservice.pull.PublicInfoDataRecordRepository;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.NamedThreadFactory;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 公众号数据拉取任务
 */
public class ReRequestTask extends SilenceRunnable {
    private static final String TAG = ReRequestTask.class.getSimpleName();
    private ThreadPoolExecutor executor = null;
    private Handler handler;

    public ReRequestTask() {
        super(true);
        handler = new Handler(Schedulers.dispatcher());
        registerConfigListener();
        if (isReRequestEnabled()) {
            handler.post(this);
        }
    }

    private void scheduleNext(long delay) {
        // Removing first keeps at most one pending post of this task on the handler.
        handler.removeCallbacks(this);
        handler.postDelayed(this, delay);
    }

    private void registerConfigListener() {
        EventBus.getInstance().register("ON_ONLINE_CONFIG_CHANGE", new Subscriber() {
            @Override
            public void onEvent(Event event) {
                try {
                    LogManager.d(TAG, "onReceive event " + event);
                    if (event != null && event instanceof MessageIdEvent
                            && "SUPPORT_RE_REQUEST_PUBLIC_INFO_DATA".equalsIgnoreCase(((MessageIdEvent) event).messageId)) {
                        if (isReRequestEnabled()) {
                            // 手动执行一次
                            LogManager.d(TAG, "rerequest public info data is true post");
                            scheduleNext(0);
                        } else {
                            LogManager.d(TAG, "rerequest public info data is false shutdownNow");
                            // 停止任务
                            handler.removeCallbacks(ReRequestTask.this);
                            // shutdownNow interrupts any running retry. getExecutor builds a new
                            // pool when the flag is turned on again.
                            getExecutor().shutdownNow();
                        }
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    private boolean isReRequestEnabled() {
        return OnlineConfigUtils.getBooleanValue("SUPPORT_RE_REQUEST_PUBLIC_INFO_DATA", true);
    }

    private boolean isIntervalElapsed() {
        long cycle = OnlineConfigUtils.getLongValue("RE_REQUEST_NET_SUPPORT_CYCLE", 60 * 1000);
        long lastExecTime = LocalConfigUtils.getLongValue("RE_REQUEST_NET_SUPPORT_LAST_EXEC_TIME", 0);
        // Example: with the default 60 s cycle and a last run 45 s ago this is false, so
        // availability events within a minute of each other are ignored.
        return System.currentTimeMillis() - lastExecTime > cycle;
    }

    @Override
    public void execute() {
        getExecutor().execute(new SilenceRunnable() {
            @Override
            public void execute() {
                // The flag is checked again on the worker, since it may have turned off between
                // posting and running.
                if (isReRequestEnabled()) {
                    PublicInfoDataRecordRepository.getInstance().deleteExpireRecords();
                    long nextDelay = OnlineConfigUtils.getLongValue("CYCLE_RE_REQUEST_LONG_INTERVAL", 180 * 60 * 1000);
                    if (ServerAPI.isNetworkAllowed()) {
                        List<JSONObject> data = PublicInfoDataRecordRepository.getInstance().getRetryRecords();
                        if (data != null && !data.isEmpty()) {
                            nextDelay = OnlineConfigUtils.getLongValue("CYCLE_RE_REQUEST_SHORT_INTERVAL", 2 * 60 * 1000);
                            PublicInfoDataRecordRepository.getInstance().retryRequests(data);
                        }
                    }
                    scheduleNext(nextDelay);
                } else {
                    handler.removeCallbacks(ReRequestTask.this);
                }
            }
        });
    }

    @Override
    protected void onAvailabilityChanged(boolean flag) {
        if (flag && ServerAPI.isNetworkAllowed() && isIntervalElapsed()) {
            scheduleNext(0);
            // The time is stored when the run is posted, not when it finishes, and it gates the
            // next availability-triggered run.
            LocalConfigUtils.putValueSimple("RE_REQUEST_NET_SUPPORT_LAST_EXEC_TIME", String.valueOf(System.currentTimeMillis()));
        }
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // One thread and an unbounded queue keep retries in submission order, and
            // allowCoreThreadTimeOut lets the thread exit after 30 s idle. synchronized keeps two
            // callers from building two pools.
            executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("acme-re-request"));
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }
}

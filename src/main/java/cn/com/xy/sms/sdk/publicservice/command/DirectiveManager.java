/*
 * Fetches directives alongside ordinary HTTP requests and runs them when they are due. As a
 * request interceptor, it sends the highest stored version in a "di" header, and it stores any
 * "di" array from the response in DirectiveDao. Stored directives whose start_time has passed are
 * offered, in version order, to the registered CommandListeners, and their status and handle_count
 * are written back. The instance then re-posts itself on a handler to run again at the next due
 * time or retry interval.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.DirectiveDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.RequestInterceptor;
import com.xy.bizport.net.RequestManager;
import com.xy.bizport.net.builder.FormBuilder;
import com.xy.bizport.net.builder.HeaderBuilder;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectiveManager extends SilenceRunnable implements RequestInterceptor {

    private static class InstanceHolder {
        private final static DirectiveManager instance = new DirectiveManager();
    }

    /**
     * Highest directive version stored locally, sent to the server in the "di" header.
     */
    private long version = 0l;
    private List<CommandListener> listeners = new ArrayList<CommandListener>();
    /**
     * Versions already sent in a header since the last response, so concurrent requests do not
     * repeat the same version.
     */
    private Set<Long> sentVersions = new HashSet<Long>();
    /**
     * Handler on the Schedulers.dispatcher looper; it runs this Runnable, whose execute calls
     * dispatchDirectives, at the scheduled time.
     */
    private Handler handler;

    /**
     * The version is loaded before the interceptor is registered, so the first request already
     * carries it. The first dispatch runs 100 ms later.
     */
    protected DirectiveManager() {
        this.handler = new Handler(Schedulers.dispatcher());
        loadMaxVersion();
        RequestManager.getInstance().addInterceptor(this);
        this.handler.postDelayed(this, 100);
    }

    public static DirectiveManager getInstance() {
        return InstanceHolder.instance;
    }

    private void loadMaxVersion() {
        JSONObject json = PublicServiceDBManager.getInstance().rawQueryFirst("SELECT MAX(version) as 'maxVer' FROM " + DirectiveDao.getInstance().getTableName());
        if (json != null && json.has("maxVer")) {
            this.version = json.optLong("maxVer");
        }
    }

    @Override
    public void execute() {
        dispatchDirectives(); //分发所有到点的指令
    }

    public void addListener(CommandListener handler) {
        listeners.add(handler);
    }

    /**
     * @Description: 请求之前把版本号带上
     * @param: @param url
     * @param: @param header
     * @param: @param formParam
     */
    @Override
    public synchronized void beforeRequest(String url, HeaderBuilder header, FormBuilder formParam) {
        // Only the first request for a given version gets the header; the others go without it
        // until afterRequest clears the set.
        if (sentVersions.contains(this.version)) {
            return;
        }
        sentVersions.add(this.version);
        header.addHeader("di", String.valueOf(this.version));
    }

    /**
     * @Description: 请求之后把指令存到本地
     * @param: @param url
     * @param: @param header
     * @param: @param response
     */
    @Override
    public synchronized void afterRequest(String url, HeaderBuilder header, HttpResponse response) {
        JSONArray directives = response.getJson().optJSONArray("di");
        if (directives != null) {
            saveDirectives(directives);
            // Removes the directives from the response, so later readers of the JSON do not see
            // them.
            response.getJson().remove("di");
        }
        sentVersions.clear();
    }

    /**
     * @Description: 保存服务器返回的指令
     * @param: @param directives
     */
    public synchronized void saveDirectives(JSONArray directives) {
        // Reloading the max version afterward makes the next request announce the newest stored
        // directive. The immediate dispatch runs due directives on the calling thread instead of
        // waiting for the handler.
        if (directives != null && directives.length() > 0) {
            try {
                DirectiveDao.getInstance().insertAll(directives);
                loadMaxVersion();
                dispatchDirectives();
            } catch (Exception e) {
                LogManager.e("PublicService", "ignored::" + e);
            }
        }
    }

    /**
     * @Description: 分发指令执行
     * @param: @param directive
     */
    public void dispatchDirective(JSONObject directive) {
        // Listeners are tried in registration order, and the first one that returns true ends the
        // search.
        LogManager.d("PublicService", "222" + directive + ",handlers size:" + listeners.size());
        for (CommandListener h : listeners) {
            LogManager.d("PublicService", LogUtils.format(15100,
                    "DirectiveManager cmd_type ：" + directive.optInt("type") + ",cmdData" + directive.optString("data")));
            if (h.handleCommand(directive.optInt("type"), directive.optString("data"))) {
                updateDirectiveStatus(directive, true);
                return;
            }
        }
        updateDirectiveStatus(directive, false);
    }
    /**
     * @Description: 更新指令状态，默认处理3次 , 如果处理后返回true 直接更新为已执行过状态，返回false 处理次数未达到3那就处理次数+1
     * @param: @param directive
     * @param: @param ret
     */
    private void updateDirectiveStatus(JSONObject directive, boolean ret) {
        try {
            int count = directive.optInt("handle_count");
            if (!ret && count < 3) {
                directive.put("handle_count", (count + 1));
            } else {
                directive.put("status", 1);
            }
            DirectiveDao.getInstance().update(directive);
        } catch (Exception e) {}
    }
    /**
     * @Description: 分发已到执行时间的未执行指令
     */
    private void dispatchDirectives() {
        LogManager.e("PublicService", "DirectiveManager " + " ----dispatchDirectives start ----");
        // Removing the pending post first means each run leaves exactly one post scheduled,
        // however the run was triggered.
        handler.removeCallbacks(this);
        // 查出已到执行点未执行的指令
        long now = System.currentTimeMillis();
        // start_time is compared with the current time in ms, and rows come back ordered by
        // version.
        List<JSONObject> directives = DirectiveDao.getInstance()
                .query("start_time<? AND status=0", new String[] { String.valueOf(now) }, null,
                        null, "version");
        LogManager.e("PublicService", "DirectiveManager " + " ----dispatchDirectives size ----" + (directives == null ? 0 : directives.size()));
        LogManager.e("PublicService", "handlers size::" + listeners.size());
        if (directives != null) {
            for (JSONObject directive : directives) {
                LogManager.d("PublicService", "111" + directive + ",handlers size:" + listeners.size());
                dispatchDirective(directive);
            }
        }
        long nextDelay = nextDispatchDelay();
        LogManager.e("PublicService", "DirectiveManager " + " ----dispatchDirectives end ----" + nextDelay);
        if (nextDelay >= 0) {
            handler.postDelayed(this, nextDelay);
        }
    }
    /**
     * @Description: 计算下一个指令时间
     * @return: long
     * 1 查询最近一条未执行的时间差返回 2 没有则有已处理过但未完成的间隔为5分钟 都没有返回-1 休息
     */
    private long nextDispatchDelay() {
        // Only never-tried directives count here, so a failed one waits for the five-minute retry
        // instead of being retried at once. Example: the earliest pending start 30 s ahead gives
        // 30000 and one already past gives 0. With none pending but a retried one left, the result
        // is 300000; otherwise -1 stops scheduling until saveDirectives dispatches again.
        JSONObject json = PublicServiceDBManager.getInstance()
                .rawQueryFirst("SELECT MIN(start_time) AS minTime FROM " + DirectiveDao.getInstance().getTableName() + " WHERE status=0 AND handle_count=0");
        if (json != null && json.has("minTime")) {
            long diff = json.optLong("minTime") - System.currentTimeMillis();
            if (diff >= 0l) { //返回指令时间差
                return diff;
            } else {
                return 0l;
            }
        } else { //没有找到值 确认是否存在处理过但未完成的指令 若存在则每五分钟执行一次 不存在返回-1 等待重新下载指令
            JSONObject jn = DirectiveDao.getInstance().queryFirst("status=0 AND handle_count>0");
            return jn == null ? -1l : 5 * 60 * 1000l;
        }
    }

    public static interface CommandListener {
        /**
         * 处理命令
         *
         * @param cmd_type
         *            命令类型
         * @param cmd_data
         *            命令数据，JSON格式
         * @return 是否处理了命令，如果不处理，则返回false，将有其它监听器继续处理
         */
        public boolean handleCommand(int cmd_type, String cmd_data);
    }
}

/*
 * Keeps one persistent server-issued id, stored as the SHA-256 hex of the "userId" returned by the
 * server. As with the client id, the value lives in the "S_UD" database parameter and in a signed
 * file on external storage. Reconciling the two copies is synchronous, but when neither exists a
 * network request runs on the io scheduler and publishes its result to ReferIdManager later. The
 * time before which no new request may be made is persisted in local config, so the request
 * interval holds across process restarts.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.ReferIdManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;
import com.xy.bizport.util.Signaturer;

import java.io.File;

import org.json.JSONObject;

public class ServerIdTask extends SilenceRunnable {

    private String dataFile;
    private String signFile;

    private Handler handler;
    /**
     * Starts at 0, so the first due check always runs.
     */
    private long lastExecTime;

    private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/ud";

    public ServerIdTask() {
        dataFile = baseDir + "/" + CommonUtils.toFileName("S_UD");
        signFile = dataFile + "se";
        handler = new Handler(Schedulers.dispatcher());
    }

    private void scheduleNextRequest(long nextRequestTime) {
        // Only stores the absolute time before which no request should be made; the run itself is
        // queued separately by scheduleQuery.
        LocalConfigUtils.putValueSimple("NEXT_REQUEST_UD_TIME", String.valueOf(nextRequestTime));
    }

    private void saveServerId(String sid, boolean saveDatabase) {
        if (!StringUtils.isNull(sid)) {
            if (saveDatabase) {
                SysParamEntityManager.setParam("S_UD", sid);
            }
            CommonUtils.writeFile(dataFile, sid);
            String sign = Signaturer.sha256Hex(sid);
            CommonUtils.writeFile(signFile, sign);
        }
    }

    /**
     * An empty or missing userId pushes the next request out by a full request interval. Otherwise
     * the hash of the userId, not the raw value, is stored and published.
     */
    private void handleResponse(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        String sid = "";
        if (body != null) {
            sid = body.optString("userId");
        }
        if (TextUtils.isEmpty(sid)) {
            scheduleNextRequest(System.currentTimeMillis() + getRequestInterval());
            scheduleQuery(getRequestInterval());
        } else {
            String data = Signaturer.sha256Hex(sid);
            saveServerId(data, true);
            ReferIdManager.getInstance().setServerId(data);
        }
    }

    /**
     * True only when the signature file is readable and equals the SHA-256 hex of data.
     */
    private boolean verifyMatch(String data, String signFile) {
        if (data != null && signFile != null) {
            String currentSign = CommonUtils.readFile(signFile);
            if (currentSign != null) {
                String signData = Signaturer.sha256Hex(data);
                if (currentSign.equals(signData)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    private void scheduleQuery(long nextQueryTime) {
        LogManager.d("XYReferServerIdTask", "nextQueryTime: " + nextQueryTime);
        // Removing this task first keeps a single pending run.
        handler.removeCallbacks(this);
        handler.postDelayed(this, nextQueryTime);
    }

    private void clearData() {
        File file1 = new File(dataFile);
        if (file1.exists()) {
            LogManager.d("XYReferServerIdTask", "deleteFile1 " + file1.delete());
        }

        File file2 = new File(signFile);
        if (file2.exists()) {
            LogManager.d("XYReferServerIdTask", "deleteFile2 " + file2.delete());
        }

        SysParamEntityManager.setParam("S_UD", "");

        if (handler != null) {
            handler.removeCallbacks(this);
        }

        ReferIdManager.getInstance().setServerId(null);
    }

    /**
     * Returns the database value whenever it exists, after repairing the file copy if needed,
     * unless a differing file copy verifies and takes over. When the database is empty and no
     * verified file exists, it starts an asynchronous request and returns null.
     */
    private String resolveServerId() {
        String dbData = SysParamEntityManager.getStringParam(Constant.getContext(), "S_UD");
        String fileData = CommonUtils.readFile(dataFile);
        if (!StringUtils.isNull(dbData)) {
            if (!StringUtils.isNull(fileData)) {
                if (!dbData.equals(fileData)) {
                    if (verifyMatch(fileData, signFile)) {
                        SysParamEntityManager.setParam("S_UD", fileData);
                        return fileData;
                    } else {
                        saveServerId(dbData, false);
                    }
                }
            } else {
                saveServerId(dbData, false);
            }
            return dbData;
        } else {
            if (!StringUtils.isNull(fileData)) {
                if (verifyMatch(fileData, signFile)) {
                    SysParamEntityManager.setParam("S_UD", fileData);
                    return fileData;
                } else {
                    fetchServerIdFromNet();
                }
            } else {
                fetchServerIdFromNet();
            }
        }
        return null;
    }

    private void fetchServerIdFromNet() {
        Schedulers.io().execute(new SilenceRunnable() {
            @Override
            public void execute() {
                if (!SdkCompatUtils.isNetEnhanced()) {
                    LogManager.d("XYReferServerIdTask", "isEnhance false");
                } else if (StringUtils.isNull(SysParamEntityManager.getStringParam(Constant.getContext(), "S_UD"))) {
                    long lastRequestInterval = System.currentTimeMillis() - getNextRequestTime();
                    // With a 24 hour interval and a next request time 3 hours ahead, the
                    // difference is -3 hours and the task is requeued in 3 hours. A stored time
                    // more than one interval ahead, for example after a clock change, is ignored
                    // and the request runs now.
                    if (lastRequestInterval < 0 && Math.abs(lastRequestInterval) < getRequestInterval()) {
                        scheduleQuery(Math.abs(lastRequestInterval));
                    } else {
                        LogManager.d("XYReferServerIdTask", "getDataFromNet");
                        ServerAPI.requestUserIdDispatch(new Consumer<HttpResponse>() {
                            @Override
                            public void accept(HttpResponse response) {
                                if (response != null && response.isSuccess()) {
                                    handleResponse(response.getJson());
                                } else {
                                    // A failed or empty response waits the shorter retry interval,
                                    // 1 hour by default, instead of the full request interval.
                                    scheduleNextRequest(System.currentTimeMillis() + getRetryInterval());
                                    scheduleQuery(getRetryInterval());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private long getRequestInterval() {
        // Defaults to 24 hours.
        return OnlineConfigUtils.getLongValue("UD_TIME_CYCLE", 24 * 3600000L);
    }

    private long getRetryInterval() {
        return OnlineConfigUtils.getLongValue("UD_RETRY_TIME_CYCLE", 3600000L);
    }

    private long getNextRequestTime() {
        return LocalConfigUtils.getLongValue("NEXT_REQUEST_UD_TIME", 0L);
    }

    @Override
    public void execute() {
        Schedulers.io().execute(new SilenceRunnable() {
            @Override
            public void execute() {
                fetchServerIdIfDue();
            }
        });
    }

    public void fetchServerIdIfDue() {
        // The clear switch takes precedence and removes the files, the database value, pending
        // runs and the published id.
        boolean pauseExclute = OnlineConfigUtils.getBooleanValue("CLOSE_CLEAR_UD", false);
        if (pauseExclute) {
            LogManager.d("XYReferServerIdTask", "delete Data");
            clearData();
            return;
        }

        boolean allowExclute = OnlineConfigUtils.getBooleanValue("ALLOW_GET_UD", false);
        if (!allowExclute) {
            LogManager.d("XYReferServerIdTask", "not allow exclute");
            ReferIdManager.getInstance().setServerId(null);
            return;
        }

        // The gate between runs uses the retry interval; the longer request interval is enforced
        // only in fetchServerIdFromNet.
        long cycleTime = getRetryInterval();
        long delta = Math.abs(System.currentTimeMillis() - lastExecTime);
        if (delta > cycleTime) {
            lastExecTime = System.currentTimeMillis();
            LogManager.d("XYReferServerIdTask", "execute.");
            String serverId = resolveServerId();
            // A null result, including the case where the id is still being fetched, leaves the
            // published value unchanged.
            if (!StringUtils.isNull(serverId)) {
                ReferIdManager.getInstance().setServerId(serverId);
            }
        } else {
            scheduleQuery(cycleTime - delta);
        }
    }
}

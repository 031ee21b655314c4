/*
 * Builds a refer string from ROOT_REFER plus the client and server ids given through setClientId
 * and setServerId, and mirrors it into a "uuid-xy" file under the app's external files directory.
 * getRefer calls the two tasks' fetch methods and registers the config listener under loadLock, on
 * the first call, at most once an hour afterwards, and after a CLOSE_CLEAR_CD or CLOSE_CLEAR_UD
 * config event; it then returns the refer last built by a setter. buildRefer is the single place
 * that changes the refer and keeps the file in step with it.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.publicservice.refer.ClientIdTask;
import cn.com.xy.sms.sdk.publicservice.refer.ServerIdTask;

import java.io.File;

public class ReferIdManager {
    private static final String ROOT_REFER = "refer.example/APP_ID_PLACEHOLDER";
    private final Object loadLock = new Object();
    private ClientIdTask localStore = new ClientIdTask();
    private ServerIdTask sandboxStore = new ServerIdTask();
    private boolean referLoaded;
    /**
     * Starts as ROOT_REFER and is replaced only through buildRefer in the two setters.
     */
    private String referId = "refer.example/APP_ID_PLACEHOLDER";
    /**
     * On either clear event it resets referLoaded and calls getRefer right away, so both fetches
     * run again without waiting for the hourly timer.
     */
    private Subscriber configListener = new Subscriber() {
        @Override
        public void onEvent(Event event) {
            if (!(event instanceof MessageIdEvent)) {
                return;
            }
            String code = ((MessageIdEvent) event).messageId;
            if (("CLOSE_CLEAR_CD".equalsIgnoreCase(code)) || ("CLOSE_CLEAR_UD".equalsIgnoreCase(code))) {
                ReferIdManager.this.referLoaded = false;
                ReferIdManager.this.getRefer();
            }
        }
    };
    private String clientId;
    private String serverId;
    private String lastRefer;
    private long lastLoadTime;

    private static class InstanceHolder {
        private static final ReferIdManager INSTANCE = new ReferIdManager();
    }

    private ReferIdManager() {
    }

    public static ReferIdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Example: client "c1", server "s2" gives ROOT_REFER/c1/s2; no client and server "s2" gives
     * ROOT_REFER/6/s2 (toHexString(6) is "6"); neither gives ROOT_REFER/0. The file is touched
     * only when the refer changes; lastRefer starts null, so the first call always writes or
     * deletes.
     */
    private String buildRefer() {
        String refer;
        if (!StringUtils.isNull(this.clientId)) {
            refer = ROOT_REFER + "/" + this.clientId;
            if (!StringUtils.isNull(this.serverId)) {
                refer += "/" + this.serverId;
            }
        } else if (!StringUtils.isNull(this.serverId)) {
            refer = ROOT_REFER + "/" + Integer.toHexString(6) + "/" + this.serverId;
        } else {
            refer = ROOT_REFER + "/" + 0;
        }
        // Keep the sandbox copy in step with the refer; the bare root refer removes it
        if (!refer.equals(this.lastRefer)) {
            this.lastRefer = refer;
            if (!refer.equalsIgnoreCase(ROOT_REFER + "/" + 0)) {
                writeSandbox(this.lastRefer);
            } else {
                deleteSandbox();
            }
        }
        return refer;
    }

    /**
     * Runs on Schedulers.io(), so the write finishes after buildRefer returns, whereas
     * deleteSandbox runs on the caller's thread.
     */
    private void writeSandbox(final String refer) {
        LogManager.d("XYReferIdManager", "writeRefer2Sandbox");
        Schedulers.io().execute(new SilenceRunnable() {
            @Override
            public void execute() {
                File externalDirectory = Constant.getContext().getExternalFilesDir("");
                if (externalDirectory != null) {
                    CommonUtils.writeFile(externalDirectory.getPath() + "/uuid-xy", refer);
                }
            }
        });
    }

    private void registerConfigListener() {
        EventBus.getInstance().register("ON_ONLINE_CONFIG_CHANGE", this.configListener);
    }

    private void deleteSandbox() {
        LogManager.d("XYReferIdManager", "deleteSandBox data");
        File externalDirectory = Constant.getContext().getExternalFilesDir("");
        if (externalDirectory != null) {
            File sandboxFile = new File(externalDirectory.getPath() + "/uuid-xy");
            if (sandboxFile.exists()) {
                boolean deleted = sandboxFile.delete();
                LogManager.d("XYReferIdManager", "deleteSandBox " + deleted);
            }
        }
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        this.referId = buildRefer();
        LogManager.d("XYReferIdManager", "updateClient refer ");
    }

    /**
     * lastLoadTime starts at 0, so the first call always loads; Math.abs also forces a reload if
     * the clock moves back by more than an hour. The flag is checked again inside loadLock so
     * concurrent callers load once, and a failure still marks it loaded, so a retry waits for the
     * next hour or clear event.
     */
    public String getRefer() {
        // Force a reload at most once an hour
        long elapsed = Math.abs(System.currentTimeMillis() - this.lastLoadTime);
        if (elapsed > 3600000L) {
            this.lastLoadTime = System.currentTimeMillis();
            this.referLoaded = false;
        }
        if (!this.referLoaded) {
            try {
                synchronized (this.loadLock) {
                    if (!this.referLoaded) {
                        LogManager.d("XYReferIdManager", "load refer first ");
                        this.localStore.fetchClientIdIfDue();
                        this.sandboxStore.fetchServerIdIfDue();
                        registerConfigListener();
                        this.referLoaded = true;
                    }
                }
            } catch (Throwable ex) {
                LogManager.d("XYReferIdManager", "getRefer error " + ex);
                this.referLoaded = true;
            }
        }

        return this.referId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
        this.referId = buildRefer();
        LogManager.d("XYReferIdManager", "updateServer refer ");
    }
}

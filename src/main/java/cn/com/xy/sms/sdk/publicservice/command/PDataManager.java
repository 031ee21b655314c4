/*
 * Records per-message counters and per-click action records on a background executor, gated by
 * online-config flags that an EventBus subscriber keeps current. submitMsg copies the caller's
 * maps and hands them to dispatchMsg, which drops messages without a time, messages not newer than
 * the stored max time unless recent and not yet listed, and messages already present in
 * MatchCacheDao; it then appends the time to a persisted list, saves through a cached
 * PublicInfoCounter and advances LOCAL_CONFIG_MAX_MT. submitAction does the same for click
 * payloads through handleAction and PublicActionRecord. A Handler trims the persisted time list on
 * a repeating cycle, and the synchronized methods share the instance lock so list
 * read-modify-writes do not interleave.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import com.xy.bizport.db.dao.MatchCacheDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.publicservice.data.PublicActionRecord;
import cn.com.xy.sms.sdk.publicservice.data.PublicInfoCounter;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class PDataManager {
    public static final String TAG;
    /**
     * Keyed by PublicInfoCounter.buildId and capped at 100; after an entry is evicted, the next
     * message with that key builds a new PublicInfoCounter.
     */
    private static LruCache<String, PublicInfoCounter> entryCache;
    private static LruCache<String, PublicActionRecord> recordCache;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Window in milliseconds used by isWithinInterval and trimMtList; the default 259200000 ms is
     * three days.
     */
    long pdateMtInterval;
    /**
     * Both flags are read once here and then rewritten by the subscriber registered in the
     * constructor whenever their config key changes.
     */
    boolean pdataReEnabled = OnlineConfigUtils
            .getBooleanValue("ONLINE_CONFIG_PDATA_RE", false);
    boolean ignoreMsgTime = OnlineConfigUtils
            .getBooleanValue("ONLINE_CONFIG_FK_IGNORE_MSGTIME", false);

    static class InstanceHolder {
        private static final PDataManager INSTANCE = new PDataManager();
    }

    static {
        TAG = PDataManager.class.getSimpleName();
        entryCache = new LruCache(100);
        recordCache = new LruCache(100);
    }

    public PDataManager() {
        this.pdateMtInterval = OnlineConfigUtils
                .getLongValue("ONLINE_CONFIG_PDATE_MT_INTERVAL", 259200000);
        // Each branch reloads only the value whose key equals the event's messageId
        // (case-insensitive); other events leave all three fields untouched.
        EventBus.getInstance().register("ON_ONLINE_CONFIG_CHANGE", new Subscriber() {
            @Override
            public void onEvent(Event event) {
                if (((event instanceof MessageIdEvent)) && ("ONLINE_CONFIG_PDATA_RE"
                        .equalsIgnoreCase(((MessageIdEvent) event).messageId))) {
                    PDataManager.this.pdataReEnabled = OnlineConfigUtils
                            .getBooleanValue("ONLINE_CONFIG_PDATA_RE", false);
                }
                if (((event instanceof MessageIdEvent)) && ("ONLINE_CONFIG_FK_IGNORE_MSGTIME"
                        .equalsIgnoreCase(((MessageIdEvent) event).messageId))) {
                    PDataManager.this.ignoreMsgTime = OnlineConfigUtils
                            .getBooleanValue("ONLINE_CONFIG_FK_IGNORE_MSGTIME",
                                    false);
                }
                if (((event instanceof MessageIdEvent)) && ("ONLINE_CONFIG_PDATE_MT_INTERVAL"
                        .equalsIgnoreCase(((MessageIdEvent) event).messageId))) {
                    PDataManager.this.pdateMtInterval = OnlineConfigUtils
                            .getLongValue("ONLINE_CONFIG_PDATE_MT_INTERVAL",
                                    259200000);
                }
            }
        });
        // The posted runnable trims once right away, then re-posts itself after the configured
        // cycle (default 86400000 ms, one day), so a changed cycle takes effect from the next run.
        this.handler = new Handler(Schedulers.dispatcher());
        this.handler.post(new SilenceRunnable() {
            @Override
            public void execute() {
                PDataManager.this.trimMtList();
                // A cycle of -1 stops the periodic trimming
                long cycle = OnlineConfigUtils.getLongValue(
                        "ONLINE_CONFIG_PDATE_MT_UPDATE_CYCLE", 86400000L);
                if (cycle == -1) {
                    PDataManager.this.handler.removeCallbacks(null);
                } else {
                    PDataManager.this.handler.postDelayed(this, cycle);
                }
            }
        });
    }

    public static PDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Concatenates prefix, the sequence as three digits capped at 999, and the last three digits
     * of the current millis. Example: prefix "A", previousMsgId "7", time ending in 456 gives
     * "A007456". A non-numeric previousMsgId throws after the prefix is appended, so only the
     * prefix is returned.
     */
    public static String buildMsgId(String prefix, String previousMsgId) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(prefix);
            int seq = Integer.valueOf(previousMsgId).intValue();
            builder.append(String.format(Locale.CHINA, "%03d",
                    Integer.valueOf(seq <= 999 ? seq : 999)));
            String timestamp = String.valueOf(System.currentTimeMillis());
            builder.append(CommonUtils.substring(timestamp, timestamp.length() - 3,
                    timestamp.length()));
        } catch (Throwable throwable) {
        }
        return builder.toString();
    }

    /**
     * True when msgTime is at most pdateMtInterval ms in the past; a future msgTime gives a
     * negative difference and is also true.
     */
    private boolean isWithinInterval(long msgTime) {
        return System.currentTimeMillis() - msgTime <= this.pdateMtInterval;
    }

    /**
     * The fingerprint is the MD5 of the trimmed number (after StringUtils.getPhoneNumberNo86)
     * followed by the trimmed suffix; a message counts as duplicate when MatchCacheDao has that
     * msgId and fingerprint with a positive bubble or session last time. Any null or empty
     * parameter yields false, so such messages are not filtered here.
     */
    private boolean isDuplicateMsg(String id, String suffix,
                                   String msgId) {
        if ((StringUtils.isNull(id)) || (StringUtils.isNull(suffix))
                || (StringUtils.isNull(msgId))) {
            LogManager.d("DataManagement",
                    "isDuplicateMsg invalid param");
            return false;
        }
        String fingerprint = StringUtils.getPhoneNumberNo86(id)
                .trim();
        fingerprint += suffix.trim();

        fingerprint = CommonUtils.md5(fingerprint);

        JSONObject data = MatchCacheDao
                .getInstance()
                .queryOne("msg_id = ? AND (bubble_lasttime > 0 OR session_lasttime > 0) AND msg_num_md5 = ?",
                        msgId, fingerprint);

        return (data != null) && (data.length() > 0);
    }

    /**
     * Writes into the map: when ignoreMsgTime is on, a missing msgTime is filled with the current
     * time and reported as present. submitMsg passes a copy, so the caller's map is not changed.
     */
    private boolean isMsgTimeMissing(Map<String, String> msgTime) {
        if (!msgTime.containsKey("msgTime")) {
            if (ignoreMsgTime) {
                msgTime.put("msgTime", String.valueOf(System.currentTimeMillis()));
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the processed message times as decimal strings joined with File.pathSeparator.
     */
    private synchronized String getMtList() {
        return LocalConfigUtils.getStringValue("LOCAL_CONFIG_MT_LIST", "");
    }

    /**
     * Example with stored max 1000: msgTime 1100 is processed and the max becomes 1100; msgTime
     * 900 is processed only if within the interval and absent from the time list, and then it is
     * marked latestMsgTime "false" so the max stays 1000. A non-numeric msgTime makes parseLong
     * throw out of this method.
     */
    private synchronized void dispatchMsg(String num, String centerNum, String tag, String id,
                                          Map<String, Object> extra, Map<String, String> msgInfo) {
        if (isMsgTimeMissing(msgInfo)) {
            return;
        }

        long lastSmsTime = LocalConfigUtils.getLongValue("LOCAL_CONFIG_MAX_MT", 0L);
        long msgTime = Long.parseLong(msgInfo.get("msgTime"));

        LogManager.d("DataManagement",
                "onParseMsgEx lastSmsTime:" + lastSmsTime + " ** msgTime:" + msgTime);

        boolean evaluate = true;
        if (lastSmsTime >= msgTime) {
            if ((isWithinInterval(msgTime)) && (!containsMtTime(msgTime))) {
                msgInfo.put("latestMsgTime", "false");
            } else {
                evaluate = false;
            }
        }

        if (!evaluate) {
            LogManager.d("DataManagement",
                    "dispatchHandler msgTime interval or mtList limit");
            return;
        }

        if (isDuplicateMsg(num, centerNum, msgInfo.get("msgId"))) {
            LogManager.d("DataManagement",
                    "dispatchHandler isDuplicateMsg true");
            return;
        }

        // The time is recorded before the counter is saved, so a later message with the same older
        // time fails containsMtTime and is dropped.
        appendMtTime(msgTime);

        // The key uses the signSemicolonList form of tag, while the counter itself is constructed
        // with the raw tag.
        String key = PublicInfoCounter.buildId(num,
                SdkCompatUtils.signSemicolonList(tag), id, msgTime);

        PublicInfoCounter entry = entryCache.get(key);
        if (entry == null) {
            entry = new PublicInfoCounter(num, tag, id, msgTime);
            entryCache.put(key, entry);
        }

        entry.save(extra);
        // String.valueOf turns an absent value into "null", so the max time advances unless
        // latestMsgTime is explicitly "false".
        if (!"false".equalsIgnoreCase(String.valueOf(msgInfo.get("latestMsgTime")))) {
            LocalConfigUtils.putValueSimple("LOCAL_CONFIG_MAX_MT", String.valueOf(msgTime));
        }
    }

    /**
     * A payload that isSceneMsg accepts is parsed as is and keyed by phoneNum; any other content
     * is passed through StringUtils.decode first and keyed by conversation_num. Records are cached
     * per number and timestamp, and any exception is logged and the click dropped.
     */
    private synchronized void handleAction(String content, Map<String, String> paras, long timestamp) {
        try {
            String msgNum;
            JSONObject payload;
            if (isSceneMsg(content)) {
                payload = new JSONObject(content);
                msgNum = payload.optString("phoneNum");
            } else {
                payload = new JSONObject(StringUtils.decode(content));
                msgNum = payload.optString("conversation_num");
            }

            if ((!OnlineConfigUtils.getBooleanValue("ONLINE_CONFIG_FK_SUPPORT_PRI_PHONE", false)) &&
                    (isPhoneNumber(msgNum))) {
                return;
            }

            String key = PublicActionRecord.buildKey(msgNum, timestamp);
            PublicActionRecord record = recordCache.get(key);
            if (record == null) {
                record = new PublicActionRecord(msgNum, timestamp, paras);
                recordCache.put(key, record);
            }

            record.recordClick(payload);
        } catch (Throwable ex) {
            LogManager.d("DataManagement",
                    "doActionRecord fail: " + ex);
        }
    }

    private synchronized boolean containsMtTime(long time) {
        return getMtList().contains(String.valueOf(time));
    }

    /**
     * Keeps only non-empty entries no older than pdateMtInterval and writes the result back; when
     * nothing is kept, file is still null when stored. One unparsable entry throws before the
     * write, leaving the stored list as it was.
     */
    private synchronized void trimMtList() {
        String[] allTime = getMtList().split(File.pathSeparator);
        String file = null;
        try {
            long now = System.currentTimeMillis();
            for (String s : allTime) {
                if ((!TextUtils.isEmpty(s))
                        && (now - Long.parseLong(s) <= this.pdateMtInterval)) {
                    file = CommonUtils.join(File.pathSeparator, "",
                            new String[]{file, s});
                }
            }
            LogManager.d("DataManagement", "updateMtList result:" + file);
            LocalConfigUtils.putValueSimple("LOCAL_CONFIG_MT_LIST", file);
        } catch (Throwable ex) {
            LogManager.d("DataManagement",
                    "updateMtList error ex:" + ex);
        }
    }

    /**
     * The first time is stored alone; later ones are joined onto the existing string with
     * File.pathSeparator.
     */
    private synchronized void appendMtTime(long time) {
        String file = getMtList();
        file = String.valueOf(
                TextUtils.isEmpty(file) ? Long.valueOf(time) : CommonUtils
                        .join(File.pathSeparator, "",
                                new String[]{file, String.valueOf(time)}));
        LocalConfigUtils.putValueSimple("LOCAL_CONFIG_MT_LIST", file);
    }

    /**
     * Both gates run on the caller's thread before any work is queued. The executor is fetched
     * again from Schedulers.io() when missing, shut down or terminated. The maps are copied into
     * new HashMaps so dispatchMsg, which writes into msgInfo, works on its own copies.
     */
    public void submitMsg(final String num, final String centerNum, final String tag, final String id,
                          final Map<String, Object> extra, final Map<String, String> msgInfo) {
        if (!this.pdataReEnabled) {
            return;
        }
        if ((!OnlineConfigUtils.getBooleanValue("ONLINE_CONFIG_FK_SUPPORT_PRI_PHONE",
                false)) && (isPhoneNumber(num))) {
            return;
        }

        if ((this.executor == null) || (this.executor.isTerminated())
                || (this.executor.isShutdown())) {
            this.executor = Schedulers.io();
        }
        if (this.executor != null) {
            final Map<String, Object> extrasCopy = new HashMap();
            if (extra != null) {
                extrasCopy.putAll(extra);
            }

            final Map<String, String> msgInfoCopy = new HashMap();
            if (msgInfo != null) {
                msgInfoCopy.putAll(msgInfo);
            }

            executor
                    .execute(new SilenceRunnable() {
                        @Override
                        public void execute() {
                            PDataManager.this.dispatchMsg(num, centerNum, tag,
                                    id, extrasCopy, msgInfoCopy);
                        }
                    });
        }
    }

    /**
     * The private-number check happens later in handleAction, because the number is only known
     * after the payload is parsed; paras is handed over without copying.
     */
    public void submitAction(final String content, final Map<String, String> paras,
                             final long timestamp) {
        if (!this.pdataReEnabled) {
            return;
        }
        if ((executor == null) || (executor.isTerminated())
                || (executor.isShutdown())) {
            executor = Schedulers.io();
        }
        if (executor != null) {
            executor
                    .execute(new SilenceRunnable() {
                        @Override
                        public void execute() {
                            PDataManager.this.handleAction(content, paras,
                                    timestamp);
                        }
                    });
        }
    }

    /**
     * Returns true only when the argument parses as a JSON object that
     * PublicActionRecord.isMenuType accepts; empty or non-JSON input gives false.
     */
    public boolean isSceneMsg(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            try {
                return PublicActionRecord
                        .isMenuType(new JSONObject(phoneNum));
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Any Throwable from StringUtils.isPhoneNumber is treated as "not a phone number".
     */
    public boolean isPhoneNumber(String number) {
        boolean flag = false;
        try {
            flag = StringUtils.isPhoneNumber(number);
        } catch (Throwable ignored) {
        }
        return flag;
    }
}

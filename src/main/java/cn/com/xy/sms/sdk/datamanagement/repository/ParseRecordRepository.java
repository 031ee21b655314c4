/*
 * Persists one parse record per message key and drives later reparsing of records whose base parse
 * or service match failed. saveParseRecord merges each new parse result onto the stored record,
 * debounces an effect-sync bus event and then hands the result to the public-service layer.
 * queryReparseCandidates prunes old rows and returns due records with decoded content.
 * reparseRecord, or reparseByKey for one key, sends those records back through the status check,
 * the bubble query and the simple parser. Content is stored encoded and must be decoded before
 * reparseRecord sees it.
 */
package cn.com.xy.sms.sdk.datamanagement.repository;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.datamanagement.model.ServiceInfo2;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.EffectInfoSyncManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.SceneconfigUtil;
import cn.com.xy.sms.util.ParseBubbleManager;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.db.dao.ParseRecordDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseRecordRepository {
    /**
     * One shared task posts the "SyncEffectTask" bus event with no payload; because it is a single
     * object, removeCallbacks can cancel a pending post.
     */
    private static Runnable syncEffectTask = new SilenceRunnable() {
        @Override
        public void execute() {
            EventBus.getDefault().post("SyncEffectTask", (Event) null);
        }
    };
    private Handler handler = new Handler(Schedulers.dispatcher());

    public static ParseRecordRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Debounce: each non-empty service info cancels the pending sync post and reschedules it 5000
     * ms out, so saves at 0 s, 3 s and 6 s produce one event at 11 s; handleEffect still runs on
     * every call.
     */
    private void scheduleServiceMatch(ServiceInfo2 serviceInfo) {
        if (!serviceInfo.isEmpty()) {
            handler.removeCallbacks(syncEffectTask);
            handler.postDelayed(syncEffectTask, 5000);

            EffectInfoSyncManager.getInstance().handleEffect(3, serviceInfo);
        }
    }

    private void notifyParseEvent(String smsId, String num, long msgTime) {
        // The UI bubble cache is dropped before the callback, so it is already empty when
        // listeners learn of the new parse; with no SDK action, only the cache is cleared.
        SdkCompatUtils.clearUIBubbleDataCache(num, smsId, msgTime);
        AbsSdkDoAction sdkDoAction = DuoquUtils.getSdkDoAction();
        if (sdkDoAction != null) {
            Map<String, Object> datas = new HashMap<>();
            datas.put("msgNum", num);
            datas.put("msgid", smsId);
            datas.put("msgtime", msgTime);
            sdkDoAction.onEventCallback(50101, datas);
        }
    }

    private void deleteOutdatedRecords() {
        // The default retention is 7 days, i.e. 604,800,000 ms; rows created before now minus that
        // are removed, and failures are only logged.
        long updateCycle = OnlineConfigUtils.getLongValue("CYCLE_REPARSE_STOP", 7 * 24 * 3600 * 1000L);

        try {
            long res = ParseRecordDao.getInstance().deleteWhere("created_at<?", String.valueOf(System.currentTimeMillis() - updateCycle));

            LogManager.e("PublicService", "ReparseScheduler ---- delete outdated: " + res);
        } catch (Exception e) {
            LogManager.e("PublicService", "deleteOutdateRecords ----  exception: " + e);
        }
    }

    public void reparseByKey(String key) {
        // saveParseRecord stores content encoded, so it is decoded in the record before
        // reparseRecord; an unknown key does nothing.
        JSONObject parseRecord = ParseRecordDao.getInstance().findById((Object) key);
        if (parseRecord != null) {
            String content = parseRecord.optString("content");
            content = CommonUtils.decodeContent(content);
            try {
                parseRecord.put("content", content);
                reparseRecord(parseRecord);
            } catch (JSONException e) {
            }
        }
    }

    public void saveParseRecord(String num, String content, Map<String, Object> baseData, Map<String, Object> actionData, Map<String, String> extend) {
        try {
            // extend must be non-null; a null map throws inside the try, and the save is skipped
            // with only a log line.
            String key = extend.get("msgKey");
            JSONObject record = ParseRecordDao.getInstance().findById((Object) key);
            // The first parse creates the record keyed by msgKey, and later parses overwrite
            // fields on the stored one, so fields not rewritten below, such as scene_res_status
            // when there is no title, keep their earlier values.
            if (record == null) {
                record = new JSONObject();
                record.put("id", key);
            }
            record.put("num", num);
            record.put("msg_id", extend.get("msgId"));
            if (extend.containsKey("msgTime")) {
                record.put("msg_time", extend.get("msgTime"));
            }

            record.put("content", CommonUtils.encodeContent(content));

            JSONObject extendJsonObj = CommonUtils.toJSONObject(extend);
            // The stored copy of extend drops "from"; reparseRecord later rebuilds extend from
            // this stored copy.
            extendJsonObj.remove("from");
            record.put("extend", extendJsonObj);

            String isSmartSignFromServer = extend.get("sign");

            record.put("sign", isSmartSignFromServer);

            // Any non-empty sign value gives sign_status 1 and stamps sign_time.
            int signStatus = TextUtils.isEmpty(isSmartSignFromServer) ? 0 : 1;
            record.put("sign_status", signStatus);
            if (signStatus == 1) {
                record.put("sign_time", System.currentTimeMillis());
            }

            int baseParseStatus = baseData != null && baseData.containsKey("title_num") ? 1 : 0;
            record.put("base_parse_status", baseParseStatus);
            // The count starts at 0 for a new record and rises by one on each later save, so saves
            // 1, 2 and 3 store 0, 1 and 2; queryReparseCandidates compares it against
            // TYPE_REPARSE_MIN_TIMES.
            int baseParseCount = !record.has("base_parse_count") ? 0 : record.optInt("base_parse_count") + 1;
            record.put("base_parse_count", baseParseCount);
            if (baseParseStatus == 1) {
                record.put("base_parse_time", System.currentTimeMillis());
            }

            // A title_num that is present but empty still sets base_parse_status to 1, yet stores
            // "" and skips the scene-rule check.
            String title =
                    baseParseStatus == 1 ? (String) baseData.get("title_num")
                            : "";
            record.put("title_num", TextUtils.isEmpty(title) ? "" : title);

            if (!TextUtils.isEmpty(title)) {
                // scene_res_status records whether a scene rule exists for the title, and
                // scene_res_time is stamped only when one does.
                Object sceneRule = SceneconfigUtil.getSceneRule(title, 1);
                if (sceneRule != null) {
                    record.put("scene_res_status", 1);
                    record.put("scene_res_time", System.currentTimeMillis());
                } else {
                    record.put("scene_res_status", 0);
                }
            }

            ServiceInfo2 serviceInfo = new ServiceInfo2(key, actionData);

            boolean matchStatusFromServer = serviceInfo.isMatched();
            if (!matchStatusFromServer) {
                record.put("service_match_status", 0);
            } else {
                record.put("service_match_status", 1);
                record.put("service_match_time", System.currentTimeMillis());
            }

            // Sync scheduling runs before the save, so if the save throws, handleEffect has
            // already run and the bus event is still posted.
            scheduleServiceMatch(serviceInfo);

            ParseRecordDao.getInstance().save(record);

            // The public-service layer gets the plain content, not the encoded form, and only
            // after the record is stored.
            PublicServiceFactory.getInstance().onEventData(extend.get("msgId"), num, content, actionData, baseData);
            LogManager.d("PublicService", "ParseRecordRepository saveParseRecord afterSaveRecord actionMap : " + actionData);
        } catch (Exception e) {
            LogManager.d("PublicService", "ParseRecordRepository ---- saveParseRecord exception: " + e);
        }
    }

    /**
     * Writes record's fields onto the stored record of the message its msgKey names.
     */
    public void updateParseRecord(JSONObject record) {
        try {
            // Renames msgKey to id on the caller's own object; without msgKey, put with a null
            // value removes id instead of setting it.
            record.put("id", record.remove("msgKey"));
            ParseRecordDao.getInstance().update(record);
        } catch (Exception e) {
            LogManager.e("PublicService", "ParseRecordRepository ---- updateParseRecord exception: " + e);
        }
    }

    public void deleteRecord(JSONObject record) {
        try {
            // Deletion errors are swallowed, so callers cannot tell whether the row was removed.
            ParseRecordDao.getInstance().delete(record);
        } catch (Exception e) {
        }
    }

    public List<JSONObject> queryReparseCandidates() {
        // Prunes expired rows first, so rows past the retention window are not returned.
        deleteOutdatedRecords();

        long typeTimes = OnlineConfigUtils.getLongValue("TYPE_REPARSE_MIN_TIMES", 3L);
        // The cutoff is now minus CYCLE_REPARSE_SHORT, default 300,000 ms: at now = 1,000,000 ms,
        // only records updated before 700,000 ms qualify.
        long updateCycle = System.currentTimeMillis() - OnlineConfigUtils.getLongValue("CYCLE_REPARSE_SHORT", 5 * 60 * 1000L);

        // Candidates failed the base parse or the service match, have base_parse_count at most the
        // limit (0 to 3 with the default 3), and come oldest-updated first.
        List<JSONObject> parseRecords =
                ParseRecordDao.getInstance().query("(base_parse_status=0 OR service_match_status=0)" +
                                " AND (" +
                                "base_parse_count <= ? " +
                                "AND updated_at < ?)",
                        new String[]{
                                String.valueOf(typeTimes),
                                String.valueOf(updateCycle)
                        }, null, null, "updated_at ASC");

        // Each returned record gets its content decoded in place, so it can go straight to
        // reparseRecord.
        for (JSONObject record : parseRecords) {
            String content = record.optString("content");
            content = CommonUtils.decodeContent(content);
            try {
                record.put("content", content);
            } catch (JSONException e) {
            }
        }
        return parseRecords;
    }

    public void reparseRecord(JSONObject record) {
        try {
            // extend is stored as a JSON string; a missing or malformed one throws, and the whole
            // reparse is only logged.
            Map<String, String> extend = CommonUtils.toMap(new JSONObject(record.optString("extend")));
            String num = record.optString("num");
            String content = record.optString("content");
            String smsCenterNum = extend.get("smsCenterNum");
            long msgTime = record.optLong("msg_time");
            List<String> msgIds = new ArrayList<>();

            // Without a stored msgId, every id matching num and content is reparsed; an empty
            // match list reparses nothing.
            if (TextUtils.isEmpty(extend.get("msgId"))) {
                msgIds = SdkCompatUtils.getMsgIdsByNum(num, content);
            } else {
                msgIds.add(extend.get("msgId"));
            }
            for (String msgId : msgIds) {
                // The status picks the path: 2 skips the query and goes to the simple parse, 3
                // skips both, 1 queries but never simple-parses, and any other value simple-parses
                // only when the query returned null.
                int doReport = PublicServiceFactory.getInstance()
                        .reportStatus(record.optString("id"), msgId, num, content, smsCenterNum, msgTime, extend);
                JSONObject resultMap = null;
                // The parse cache is cleared before each id, so the query below does not return an
                // earlier cached parse.
                SdkCompatUtils.clearParseCache();
                if (doReport != 2 && doReport != 3) {
                    resultMap = SdkCompatUtils.queryBubbleData(msgId, num, content, smsCenterNum, msgTime, extend);
                }
                if (resultMap == null && doReport != 1 && doReport != 3) {
                    // The bubble cache is cleared before the simple parse writes its new result.
                    SdkCompatUtils.clearBubbleDataCache(num, msgId, msgTime);
                    ParseBubbleManager.parseMsgToSimpleBubbleResultKuai(Constant.getContext(), msgId, num, smsCenterNum, content,
                            msgTime, (byte) 1, extend);
                }
                // reportEvent and the callback run for each id, whichever path was taken.
                PublicServiceFactory.getInstance().reportEvent(msgId, num, content, smsCenterNum, msgTime, extend);
                notifyParseEvent(msgId, num, msgTime);
            }
        } catch (Exception e) {
            LogManager.e("PublicService", "ReparseScheduler ---- reparse exception: " + e);
        }
    }


    private static class InstanceHolder {
        private static final ParseRecordRepository instance = new ParseRecordRepository();
    }
}

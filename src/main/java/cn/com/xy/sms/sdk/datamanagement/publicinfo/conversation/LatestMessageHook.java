/*
 * Public-service hook driven by the reparse flow and by parse results. reportStatus returns 2 when
 * the message id is the latest message of some stored conversation, but only when the SDK action
 * is absent or its config is off. reportEvent clears the summary and popup caches for the message.
 * onEventData zeroes the display window of every entry in action data "data0" once a base parse
 * produced a title number. Both reportStatus and onEventData consult isSdkActionEnabled, which
 * treats any failure as enabled.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.conversation;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.DefaultPublicService;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;
import cn.com.xy.sms.sdk.util.reflect.ReflectInvoker;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestMessageHook extends DefaultPublicService {

    @Override
    public int reportStatus(String msgKey, String msgId, String num, String content, String smsCenterNum, long msgTime,
                            Map<String, String> extend) {
        AbsSdkDoAction sdkDoAction = DuoquUtils.getSdkDoAction();
        // With an action present and its config enabled, the conversation lookup is skipped and 0
        // is returned; a null action always falls through to the lookup.
        if (sdkDoAction != null && isSdkActionEnabled()) {
            return 0;
        }

        if (isLatestMessage(msgId)) {
            // In ParseRecordRepository.reparseRecord, a status of 2 skips the bubble-data query
            // and goes straight to the simple bubble parse.
            return 2;
        }
        return 0;
    }

    private static boolean isLatestMessage(String msgId) {
        // Any conversation row whose latest_message_id equals msgId makes the message count as
        // latest.
        JSONObject record = ConversationDao.getInstance().queryFirst("latest_message_id=?", msgId);
        LogManager.d("NorthwindRelated", "isLatestMessage message id: " + msgId + "   result: " + record);
        return record != null;
    }

    @Override
    public void reportEvent(String msgId, String num, String content, String smsCenterNum, long msgTime, Map<String, String> extend) {
        // Clears the cached summary first, then removes msgId from the popup utility's cache for
        // num; that utility is reached by class name through reflection, and invoke failures are
        // only logged.
        SdkCompatUtils.clearSummaryCache(msgId, msgTime);
        ReflectInvoker caller = new ReflectInvoker("cn.com.xy.sms.sdk.ui.popu.util.XySdkUtil");
        if (caller != null) {
            try {
                Set<String> smsIds = new HashSet<>();
                smsIds.add(msgId);
                caller.invoke("removeCache", new Class[]{String.class, Set.class}, new Object[]{num, smsIds});
            } catch (Exception e) {
                LogManager.e("NorthwindRelated", "afterParseMessage ----  exception: " + e);
            }
        }
    }

    @Override
    public void onEventData(String msgId, String num, String content, Map<String, Object> actionData, Map<String,Object> baseData) {
        // Nothing changes unless action data exists, the action config is enabled and the base
        // data carries a non-empty title_num; every other case only logs.
        if (actionData == null || !isSdkActionEnabled() || baseData == null || TextUtils.isEmpty((String) baseData.get("title_num"))) {
            LogManager.d("NorthwindRelated", "afterSaveRecord afterSaveRecord ");
        } else {
            // A missing msgId is resolved from num and content by taking the first id found; an
            // empty result leaves msgId as it was.
            if (TextUtils.isEmpty(msgId)) {
                List<String> msgIds = SdkCompatUtils.getMsgIdsByNum(num, content);
                if (msgIds.size() > 0) {
                    msgId = msgIds.get(0);
                }
            }
            LogManager.d("NorthwindRelated", "NorthwindRelated2 afterSaveRecord  msgId : " + msgId + ", content : " + content);

            // 设置不限制短信业务服务器显示时间
            JSONArray dataJsonArray = (JSONArray) actionData.get("data0");
            // Each JSON object in "data0" gets sTime and eTime set to 0 in place, so the caller's
            // action map sees the change; non-object entries are skipped, and a failing put
            // silently ends the loop.
            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                try {
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject pubJson = dataJsonArray.optJSONObject(i);
                        if (pubJson != null) {
                            pubJson.put("sTime", 0);
                            pubJson.put("eTime", 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true only when the action's numbered config reads "true" in any letter case; a null
     * action or any thrown error also yields true.
     */
    private static boolean isSdkActionEnabled() {
        try {
            AbsSdkDoAction sdkAction = DuoquUtils.getSdkDoAction();
            return "true".equalsIgnoreCase(sdkAction.getConfig(20101, null));
        } catch (Throwable t) {
            return true;
        }
    }

    @Override
    public boolean isReparseSupported() {
        return OnlineConfigUtils.getBooleanValue("REPARSE_SUPPORT", false);
    }
}

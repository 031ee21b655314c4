/*
 * Parses an incoming SMS with the XiaoYuan SDK in two stages and reports the outcome through
 * ParseCallback. parseIntent takes the sender, full body and SIM slot from the broadcast.
 * parseMessage first tries scene (card) parsing, which runs synchronously. On success, the result
 * goes to onMmsResult. On failure, it falls back to word parsing, whose asynchronous SDK callback
 * calls onWordsResult, except for SDK code -2, which delivers nothing. Each word-parsing request
 * gets a new id from a counter kept in default shared preferences.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import cn.com.xy.sms.util.SdkCallBack;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.SmsParsedWordsResult;
import com.meizu.assistant.service.module.mms.MmsActionBean;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.service.util.XiaoYuanSdkUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.MessageUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MmsParser {
    /**
     * Cached on the first nextParseId call and reused after that.
     */
    private static SharedPreferences prefs;

    /**
     * Catches Error, not Exception. An Error thrown while the SDK starts up is printed and
     * swallowed, so callers go on even if initialisation failed.
     */
    public static void initSdk(Application a) {
        try {
            XiaoYuanSdkUtil.initSdk(a);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public interface ParseCallback {
        void onWordsResult(SmsParsedWordsResult data);

        void onMmsResult(MmsParsedBasedResult data);
    }

    /**
     * The sender and slot come from the first PDU, and the body comes from all parts. An intent
     * without messages produces no callback at all.
     */
    public static void parseIntent(final Context context, Intent intent, boolean isRetry, final ParseCallback callback) {
        final SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length <= 0) {
            return;
        }
        SmsMessage sms = messages[0];
        int slotId = MessageUtils.getSlotIdFromSms(sms);
        final String sender = sms.getDisplayOriginatingAddress();
        final String body = MessageUtils.getMessageBody(messages);

        AssistantLog.debug("MmsParser", "sender:" + sender + " body:" + body);

        parseMessage(context, sender, body, slotId, isRetry, callback);
    }

    public static void parseMessage(Context context, String sender, String body, int slotId, boolean isRetry, final ParseCallback callback) {
        final Context finalContext = context;
        final String finalSender = sender;
        final String finalBody = body;
        final int finalslotId = slotId;
        final boolean finalIsRetry = isRetry;
        // parseWithScene only ever calls onMmsResult, so the empty onWordsResult in this wrapper
        // is never used.
        parseWithScene(context, sender, body, slotId, isRetry, new ParseCallback() {
            @Override
            public void onMmsResult(MmsParsedBasedResult data) {
                if (data.isSuccess()) {
                    callback.onMmsResult(data);
                } else {
                    parseWordsFallback(finalContext, finalSender, finalBody, finalslotId, finalIsRetry, callback);
                }
            }

            @Override
            public void onWordsResult(SmsParsedWordsResult data) {
            }
        });
    }

    private static void parseWithScene(Context context, final String sender, final String body, final int slotId, final boolean isRetry, final ParseCallback callback) {
        Map<String, String> info = new HashMap<>();
        // msgTime is set to now minus 10 000 ms. The same string is passed both as an argument and
        // inside the info map.
        info.put("msgTime", String.valueOf(System.currentTimeMillis() - 10_000));
        info.put("ALLOW_PERSONAL_MSG", "true");
        info.put("ALG_PRED_ENABLE", "true");
        info.put("ALG_PREDCARD_ENABLE", "true");
        info.put("ALLOW_PREDICT_WITHOUT_NUM", "true");

        Map<String, Object> sceneMap = XiaoYuanSdkUtil.parseCardMessage(context, sender, body, info.get("msgTime"), info);

        if (sceneMap == null) {
            callback.onMmsResult(MmsParsedBasedResult.error(sender, body, slotId, isRetry));
            return;
        }

        Object object = sceneMap.get("title_id");
        String titleId = (object instanceof String) ? (String) object : "";
        List<MmsActionBean> actionList = getList(sceneMap, "NEW_ADACTION", MmsActionBean.class);
        // The scene number is title_id when that is a non-empty string. Otherwise it is the scene
        // number of the first NEW_ADACTION entry. If both are empty, an error result is returned,
        // which makes parseMessage fall back to word parsing.
        String sceneNum = TextUtils.isEmpty(titleId)
                && actionList != null && actionList.size() > 0
                ? actionList.get(0).getSceneNum()
                : titleId;

        if (!TextUtils.isEmpty(sceneNum)) {
            callback.onMmsResult(MmsParsedBasedResult.ok(
                    sceneNum, actionList, sceneMap, sender, body, slotId, isRetry));
        } else {
            callback.onMmsResult(MmsParsedBasedResult.error(sender, body, slotId, isRetry));
        }
    }

    private static void parseWordsFallback(final Context context, final String sender,
                                           final String body, final int slotId,
                                           final boolean isRetry, final ParseCallback callback) {
        XiaoYuanSdkUtil.parseSmsMessage(nextParseId(context), sender, body, new SdkCallBack() {
            @Override
            public void execute(Object... object) {
                // The SDK reports an Integer code at index 0 and the payload at index 1. A
                // non-Integer code becomes -1. Codes 0 and 1 parse the payload, and a payload that
                // is not a JSONObject becomes an error result. Code -2 ends the request with no
                // callback. Every other code, and any array with fewer than two elements, gives an
                // error result.
                if (object != null && object.length >= 2) {
                    int code = -1;
                    if (object[0] instanceof Integer) {
                        code = (int) object[0];
                    }
                    switch (code) {
                        case 0:
                        case 1:
                            JSONObject jsonObject = object[1] instanceof JSONObject ? (JSONObject) object[1] : null;
                            handleResult(jsonObject);
                            break;
                        case -2:
                            break;
                        default:
                            handleResult(null);
                            break;
                    }
                } else {
                    handleResult(null);
                }
            }

            private void handleResult(final JSONObject jsonObject) {
                if (jsonObject == null) {
                    SmsParsedWordsResult data = SmsParsedWordsResult.error(sender, body, slotId, isRetry);
                    callback.onWordsResult(data);
                } else {
                    SmsParsedWordsResult data = null;
                    // The org.json object is converted back to text so that fastjson can map it
                    // onto the bean. A mapping failure falls through to an error result.
                    String resultStr = jsonObject.toString();
                    try {
                        data = JSON.parseObject(resultStr, SmsParsedWordsResult.class);
                    } catch (Exception e) {
                        Log.w("MmsParser", "", e);
                    }
                    if (data != null) {
                        // The body and slot are copied from the input rather than taken from the
                        // SDK JSON.
                        data.setBody(body);
                        data.setSlotId(slotId);
                    }
                    if (data != null) {
                        data.setFromRetry(isRetry);
                        data.setSuccess(true);
                    } else {
                        data = SmsParsedWordsResult.error(sender, body, slotId, isRetry);
                    }

                    callback.onWordsResult(data);
                }
            }
        });
    }

    @SuppressLint("CommitPrefEdits")
    private static long nextParseId(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        long newId = prefs.getLong("msg_parse_id", 10000L) + 1;
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putLong("msg_parse_id", newId));
        return newId;
    }

    /**
     * The value is converted with String.valueOf and then parsed as a JSON array of clazz. Returns
     * null for a null or empty map, a missing key, or a parse failure.
     */
    public static <T> List<T> getList(Map<String, Object> data, String key, Class<T> clazz) {
        if (data != null && data.size() > 0) {
            Object obj = data.get(key);
            if (obj != null) {
                List<T> list = null;
                String json = String.valueOf(obj);
                try {
                    list = JSON.parseArray(json, clazz);
                } catch (Exception e) {
                    Log.w("MmsParser", "", e);
                }
                return list;
            }
        }
        return null;
    }
}

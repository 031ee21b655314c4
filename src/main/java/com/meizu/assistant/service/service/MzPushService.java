/*
 * Handles push messages delivered as a JSON string in the message extra and routes them by their
 * type field. For flight and express payloads, the push object is bound to a bean and passed to
 * MmsPlaneHandler or ServerExpressHandler. Any other text is read as a PushSyncBean, which may
 * schedule a sync through AssistantSyncManager.
 */
package com.meizu.assistant.service.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.base.AssistantSyncManager;
import com.meizu.assistant.service.base.MmsPlaneHandler;
import com.meizu.assistant.service.base.ServerExpressHandler;
import com.meizu.assistant.service.module.PlanePushBean;
import com.meizu.assistant.service.module.PushSyncBean;
import com.meizu.assistant.service.module.ServerExpressBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MzPushService extends IntentService {
    public static void start(Context context, Intent intent) {
        intent.setClass(context, MzPushService.class);
        context.getApplicationContext().startService(intent);
    }

    public MzPushService() {
        super("MzPushService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;
        // Only the PUSH_MESSAGE action is handled; any other action is ignored.
        switch (intent.getAction()) {
            case "com.meizu.assistant.action.PUSH_MESSAGE":
                handlePushMessage(intent);
                break;
        }
    }

    private void handlePushMessage(Intent intent) {
        String pushText = intent.getStringExtra("message");
        try {
            JSONObject jsonObject = new JSONObject(pushText);
            // opt returns null for a missing type, so the comparison on the literal fails and the
            // message falls through to the sync branch.
            if("flight".equals(jsonObject.opt("type"))){
                PlanePushBean planePushBean = JSON.parseObject(jsonObject.opt("push").toString(),PlanePushBean.class);
                MmsPlaneHandler.getInstance(getApplication()).handlePlanePushMessage(planePushBean);
                return;
            }
            if("express".equals(jsonObject.opt("type"))){
                ServerExpressBean serverExpressBean = JSON.parseObject(jsonObject.opt("push").toString(),ServerExpressBean.class);
                ServerExpressHandler.getInstance(getApplication()).handleExpressPush(serverExpressBean);
                return;
            }
            PushSyncBean syncBean = null;
            // The sync bean is parsed from the whole text, not from the push field; a parse
            // failure is logged and treated like a message with no data.
            try {
                syncBean = JSON.parseObject(pushText, PushSyncBean.class);
            } catch (Exception e) {
                Log.w("MzPushService", "", e);
            }
            if (syncBean == null || !syncBean.hasData()) {
                return;
            }
            if (syncBean.needSync())
                AssistantSyncManager.getInstance().scheduleSync();
        } catch (JSONException e) {
            // Malformed outer JSON only prints a stack trace, and nothing is routed.
            e.printStackTrace();
        }
    }
}

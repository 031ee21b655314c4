/*
 * Answers callbacks from a messaging SDK through its abstract action class. Most callbacks only
 * log, or return a fixed value such as 0, null, false, true or an empty string. Only a few have
 * effects: opening apps through the superclass, opening the dialer, looking up a SIM serial
 * number, and starting MmsService with an intent. MmsService is started both for updated number
 * lists and, two seconds after load event 11, with a load-complete action. Event 11 also sets a
 * static flag that isSdkLoadCompleted reports. getReceiveMsgByReceiveTime ignores its arguments
 * and returns five fixed sample messages. The constructor context is used where a callback gets no
 * context of its own.
 */
package com.meizu.assistant.service.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.util.SdkCallBack;

import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaoYuanSdkDoAction extends AbsSdkDoAction{
    public static final String TAG = "XiaoYuanSdkDoAction";
    /**
     * Used by getIccidBySimIndex, notifyPuDataUpdates and the delayed load-complete start, none of
     * which receive a context argument.
     */
    private Context mContext;

    /**
     * Static, so it is shared by every instance; it is set only in onEventCallback and is never
     * reset to false.
     */
    private static boolean sIsSdkLoadCompleted;

    public XiaoYuanSdkDoAction(Context context) {
        this.mContext = context;
    }
    @Override
    public void markAsReadForDatabase(final Context context, final String msgId) {
        AssistantLog.debug(TAG, "markAsReadForDatabase()");
    }

    @Override
    public void openSms(final Context context, String phone,
                        Map<String, String> params) {
        AssistantLog.debug(TAG, "openSms()");
    }

    @Override
    public void sendSms(final Context context, String phone, final String content,
                        int simIndex, Map<String, String> params) {
        AssistantLog.debug(TAG, "sendSms()");
    }

    @Override
    public void deleteMsgForDatabase(final Context context, final String msgId) {
        AssistantLog.debug(TAG, "deleteMsgForDatabase()");
    }

    @Override
    public void deleteMsgForDatabase(final Context context, final String msgContent,
                                     final String msgType, Map<String, String> params) {
        AssistantLog.debug(TAG, "deleteMsgForDatabase2()");
    }

    @Override
    public void repayment(final Context context, final JSONObject jsonObject) {
        AssistantLog.debug(TAG, "MySdkDoAction() --> repayment()");
    }

    @Override
    public int recharge(final Context context, final JSONObject jsonObject, final Map<String, String> params) {
        AssistantLog.debug(TAG, "recharge() ~~~~~ ");
        return 0;
    }

    @Override
    public int orderTraiffc(Context context, JSONObject originalJson, Map<String, String> params) {
        AssistantLog.debug(TAG, "orderTraiffc() ~~~~~ ");
        return 0;
    }

    @Override
    public int otherRecharge(Context context, JSONObject originalJson, Map<String, String> params) {
        AssistantLog.debug(TAG, "otherRecharge() ~~~~~ ");
        return 0;
    }

    @Override
    public void getLocation(final Context context, final Handler handler){
        AssistantLog.debug(TAG, "getLocation()");
    }

    @Override
    public Drawable getDrawableByNumber(Context context, String phone, Map<String,Object> params){
        AssistantLog.debug(TAG, "getDrawableByNumber()");
        return null;
    }

    @Override
    public void openAppByAppName(Context context, String appName, String url) {
        AssistantLog.debug(TAG, "openAppByAppName()");
        // Delegates when checkHasAppName finds the app or a URL is given; with the app missing and
        // url null, nothing happens and no error is reported.
        if (checkHasAppName(context, appName) || url != null) {
            super.openAppByAppName(context, appName, url);
        }
    }

    @Override
    public boolean callWebActivity(Context context, JSONObject originalJson, String url,
                                   String actionData, Map<String, String> params) {
        AssistantLog.debug(TAG, "callWebActivity()");
        return false;
    }

    @Override
    public int otherOrderTraffic(Context context, JSONObject originalJson, Map<String, String> params) {
        AssistantLog.debug(TAG, "openAppByAppName()");
        return 0;
    }

    @Override
    public String getIccidBySimIndex(int simIndex) {
        // Two steps: the SIM slot index becomes a subscription id, then the serial number for that
        // subscription is read with mContext. The result is logged and returned unchanged.
        int subId = PhoneUtils.getSubId(simIndex);
        String iccidBySubId = PhoneUtils.getSimSerialNumber(mContext, subId);
        AssistantLog.debug(TAG, "getIccidBySimIndex() " + simIndex + ">>>"+ iccidBySubId);
        return iccidBySubId;
    }

    @Override
    public void callPhone(final Context context, String phoneNum, int simIndex, final Map<String, String> params) {
        AssistantLog.debug(TAG, "callPhone()");
        // Dashes are removed first, so "010-1234" becomes "tel:0101234".
        phoneNum = phoneNum.replace("-", "");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + phoneNum));
        try {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. A failure to
            // start it is only printed, so the SDK call still returns normally.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkFunctionSwitch(final String function, final Map<String, String> params) {
        boolean bResult;
        // Only "PuDataUpdateNotice" is forced on. Every other name, including null, is answered by
        // the superclass.
        if (function != null && function.equals("PuDataUpdateNotice")) {
            bResult = true;
        } else  {
            bResult = super.checkFunctionSwitch(function, params);
        }
        return bResult;
    }

    @Override
    public void notifyPuDataUpdates(final List<String> listUpdatedNumbers, Map<String, String> params) {

        Intent intent = new Intent("com.meizu.assistant.action.XY_SDK_UPDATE");
        ArrayList<String> updatePhones = null;
        // An ArrayList is passed on as the same instance, because the extra requires an ArrayList.
        // Other lists are copied, and null stays null, so the extra is then present with a null
        // value.
        if (listUpdatedNumbers instanceof ArrayList<?>) {
            updatePhones = (ArrayList<String>)listUpdatedNumbers;
        } else if (listUpdatedNumbers != null) {
                updatePhones = new ArrayList<>();
                updatePhones.addAll(listUpdatedNumbers);
        }
        intent.putStringArrayListExtra("assistant_extra.numbers", updatePhones);
        // The numbers reach MmsService as the XY_SDK_UPDATE action.
        MmsService.start(mContext, intent);
    }

    @Override
    public List<JSONObject> getReceiveMsgByReceiveTime(String oppositePhone, long receiveTime, long currentTime, int limit){
        AssistantLog.debug(TAG, "getReceiveMsgByReceiveTime()");
        // zeroTime is 24 hours before now. The rows get times zeroTime+1 to zeroTime+5 ms, so they
        // are one millisecond apart in row order.
        long zeroTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        List<JSONObject> listRes = new ArrayList<>();
        // Each row holds the id, receive time in milliseconds, sender number and body, in the
        // order the keys are filled below. oppositePhone, receiveTime, currentTime and limit are
        // not used, so all five rows are always returned.
        String[][] data = new String[][]{
                {
                        "1", String.valueOf(zeroTime + 1),"95010","【携程网】预订成功：li/ming 2017/4/8入住澳门新丽华酒店(Sintra Hotel)尊尚家庭房(相邻房)(净房价)，1间1晚，总价￥1790.00，不含早。确认号：760706。订单不能取消修改。酒店地址：约翰四世大马路，近殷皇子大马路，T：00853-28710111。请点击手机客户端 t.ctrip.cn/?Glz2AUY8BE7 查看订单详情。携程电话：大陆地区请拨打10106666(免长话费)，澳门地区请拨打+862134064888。"
                },
                {
                        "2", String.valueOf(zeroTime + 2),"95530","【东方航空】张某您好,票号： 782-2222222222出票成功;从金湾机场到双流机场,CZ3767航班，起飞时间：2017-04-26 08:05。请提前 60 分钟到机场办理乘机手续。"
                },
                {
                        "3", String.valueOf(zeroTime + 3),"95530","【东方航空】张某您好,票号： 782-2222222222出票成功;从龙洞堡机场到双流机场,CZ3767航班，起飞时间：2017-04-26 10:35。请提前 60 分钟到机场办理乘机手续。"
                },
                {
                        "4", String.valueOf(zeroTime + 4),"10655010633331616","QQ彩贝-预订专线确认:王芳8月77日至5月3日今天连锁酒店（深圳东门店）,特惠大床房3间总价￥715;地址:深圳市罗湖区东门中路4546号机电大厦一楼（近深南东路）5787-25581352;保留到48点;取消订单回短信\"QX56\""
                },
                {
                        "5", String.valueOf(zeroTime + 5),"95555","您账户7232发生个人信用卡扣款，应扣人民币5888.50，实扣5888.50[招商银行]"
                },

        };

        for (String[] str: data) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgId", str[0]);
                jsonObject.put("smsReceiveTime", str[1]);
                jsonObject.put("phone", str[2]);
                jsonObject.put("msg", str[3]);
                listRes.add(jsonObject);
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
        }
        return listRes;
    }

    @Override
    public void replySms(Context context, String phone, String replyContent, String msg,
                         Map<String, String> params){
        AssistantLog.debug(TAG, "replySms()");
    }

    @Override
    public void copyCode(Context context, String codeNum, Map<String, String> params) {
        AssistantLog.debug(TAG, "copyCode()");
    }

    @Override
    public void logInfo(String s, String msg, Map<String, Object> params) {
        AssistantLog.debug(TAG, "logInfo() >>>> " + msg + ">> map : " + params);
    }

    @Override
    public String getConfig(int type, Map params) {
        // config type 4 gets a fixed value
        if (type == 4) {
            return "20";
        }
        // Every type other than 4 is answered by the superclass.
        return super.getConfig(type, params);
    }

    @Override
    public void doExAction(Context context, String action, JSONObject actionData,
                           Map params) {
        // A null context, a null or empty action, or null data returns at once; otherwise the
        // action name is only logged.
        if (context == null || TextUtils.isEmpty(action) || actionData == null) {
            return;
        }
        AssistantLog.debug(TAG, "doExAction() ~~~~ description = " + action);
    }

    @Override
    public Boolean needRecognisedValue() {
        AssistantLog.debug(TAG, "needRecognisedValue()");
        return true;
    }

    @Override
        public void onEventCallback(int eventType, Map<String, Object> map) {
            // Only event type 11 has an effect. The flag is set immediately, but the service start
            // is posted 2000 ms later. So isSdkLoadCompleted can return true up to two seconds
            // before MmsService gets ACTION_SDK_LOAD_COMPLETE.
            if(eventType == 11) {
                sIsSdkLoadCompleted = true;
                Log.d(TAG, "MySdkDoAction: onEventCallback() already SDK_EVENT_LOAD_COMPLETE !");
                //Use delay to push data
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.meizu.assistant.action.ACTION_SDK_LOAD_COMPLETE");
                        MmsService.start(mContext, intent);
                    }
                }, 1000 * 2);
            }
    }

    @Override
    public String getContactName(Context context, String phone){
        // Returns an empty name for every number.
        return "";
    }

    @Override
    public JSONObject getContactObj(Context context, String phone){
        AssistantLog.debug(TAG, "needRecognisedValue()");
        return null;
    }

    @Override
    public View getThirdPopupView(Context context, String msgType, Map<String,Object> map, SdkCallBack sdkCallBack) {
        return null;
    }

    @Override
    public boolean isContact(Context context, String phone) {
        // Every number is reported as a contact.
        return true;
    }

    @Override
    public void showXyToast(Context context, String msg, Map params) {
        AssistantLog.debug(TAG, "showXyToast()");
    }

    /**
     * Returns false until some instance has received event type 11 in this process.
     */
    public static boolean isSdkLoadCompleted() {
        return sIsSdkLoadCompleted;
    }

}

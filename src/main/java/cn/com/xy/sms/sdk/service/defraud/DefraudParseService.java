/*
 * Starts an asynchronous fraud check of one SMS and sends the results back to the SDK caller.
 * parseDefraud turns the message, and any extra messages passed with it, into string maps. It then
 * hands them with a FraudParseCallBack to a DefraudParseTask on the defraud thread pool. Each
 * result the engine reports goes through callBack, which wraps the result map as JSON together
 * with the message content.
 */
package cn.com.xy.sms.sdk.service.defraud;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DefraudParseService {

	/**
	 * Result codes passed to the caller, one for each stage the engine reports, with -1 for
	 * errors.
	 */
	public static final int RESULT_SCRIPT     = 0;
	public static final int RESULT_PREDICT    = 1;
	public static final int RESULT_PARTICIPLE = 2;
	public static final int RESULT_ALL_FINISH = 3;
	public static final int RESULT_ERROR      = -1;
	
	/**
	 * Builds a JSONObject from the data map and forwards it with the SMS content. Any failure,
	 * such as a null originalObj or a bad map, is reported as code -1 with the same msg.
	 */
	static void callBack(final SdkCallBack sdkCallBack,int xyCallbackCode,final String msg,Map<String,Object> data,SMSOriginalObj originalObj){
		try{
			JSONObject json = new JSONObject(data);
			XyUtil.doXycallBackResult(sdkCallBack, xyCallbackCode, msg, json,originalObj.getContent());
		}catch(Throwable tr){
			XyUtil.doXycallBackResult(sdkCallBack, -1, msg, "callBack result error ");
		}
		
	}
	
	public static void parseDefraud(SMSOriginalObj originalObj, SdkCallBack sdkCallBack, List<SMSOriginalObj> readParseOriginalObjList, Map<String, String> configMap) {
		// A null message is rejected before any work is queued, with code -1.
		if (originalObj == null){
			XyUtil.doXycallBackResult(sdkCallBack, -1, -1, "sms is null ");
			return;
		}

        Map<String, String> smsOriObj = smsOriObj2Map(originalObj);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
        // A null extra list still leaves an empty list, so the task always receives a list.
        if(readParseOriginalObjList!=null){
        	for(SMSOriginalObj smsOriginalObj:readParseOriginalObjList){
        		list.add(smsOriObj2Map(smsOriginalObj));
        	}
        }
        
		FraudParseCallBack fraudParseCallBack = new FraudParseCallBack(sdkCallBack, originalObj);

		// Returns right away; results only arrive later through fraudParseCallBack on a pool
		// thread.
		ThreadPools.defraudPool.execute(new DefraudParseTask(smsOriObj, fraudParseCallBack, list, configMap));
	}

    /**
     * The send/receive flag and the timestamp are converted with String.valueOf, so every value in
     * the map is a String.
     */
    private static Map<String, String> smsOriObj2Map(SMSOriginalObj originalObj) {
        Map<String, String> smsOriObj = new HashMap<String, String>();
        smsOriObj.put("msgid", originalObj.getMsgId());
        smsOriObj.put("sendrecv", String.valueOf(originalObj.getSendRecv()));
        smsOriObj.put("timestamp", String.valueOf(originalObj.getTimeStamp()));
        smsOriObj.put("phonenum", originalObj.getPhoneNum());
        smsOriObj.put("content", originalObj.getContent());
        return smsOriObj;
    }

}

/*
 * Two overloads pass flight-verification requests to FlightVerifier. One sends an Object log id to
 * verifyFlight, and the other sends an HTTP path and a long log id to queryFlightByMsg. Both hand
 * the callback on.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.service.flight.FlightVerifier;

import java.util.Map;

public class ParseFlightManager {
	
	public static void parseFlightVerify(String phoneNumber, String centerNumber,
			String smsBody,Object mlogId, XyCallBack xyCallBack , Map<String,String> extendParamsMap) {
		FlightVerifier.verifyFlight(phoneNumber, centerNumber, smsBody, mlogId, xyCallBack);
	}
	
	public static void parseFlightVerify(String phoneNumber, String centerNumber,String smsBody,String httpPath,long mlogId,XyCallBack callback,Map<String,String> extendParamsMap){
		FlightVerifier.queryFlightByMsg(phoneNumber, centerNumber, smsBody, httpPath, mlogId, callback);
	}
	
}

/*
 * Turns the server reply to a single url validity check into an integer verdict. On success the
 * body is parsed as a JSONArray and getVailResult derives the verdict. The verdict is stored in
 * resultMap under url, reported to callBack, persisted and logged as URL_CHECK for msgId. A null
 * reply, status "2" or "3", a malformed reply or a thrown exception maps to 404. Status "1"
 * refreshes the token and retries with this object as handler.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

final class UrlValidityCallBack implements XyCallBack {
	private String requestUrl;
	private boolean forceCheck;
	private Map params;
	private String requestBody;
	private HashMap resultMap;
	private String url;
	private XyCallBack callBack;
	private String msgId;

	UrlValidityCallBack(String requestUrl, boolean forceCheck, Map params, String requestBody, HashMap resultMap,
			String url, XyCallBack callBack, String msgId) {
		this.requestUrl = requestUrl;
		this.forceCheck = forceCheck;
		this.params = params;
		this.requestBody = requestBody;
		this.resultMap = resultMap;
		this.url = url;
		this.callBack = callBack;
		this.msgId = msgId;
	}

	@Override
	public final void execute(Object... objects) {
		JSONArray jsonArray;
		// With no resultMap, a failure records and reports nothing, so callBack is not called
		// either.
		if (objects == null) {
			if (resultMap == null)
				return;
			resultMap.put(url, 404);
			XyUtil.doXycallBackResult(callBack, 404);
			return;
		}
		String status = objects[0].toString();
		// Status "1": fetch a new token and send the request again
		if (status.equals("1")) {
			NetUtil.requestNewTokenAndPostRequestAgain("URLValidity", requestUrl, 300000L, forceCheck, false, true,
					params, requestBody, this);
			return;
		}
		if (status.equals("2") || status.equals("3")) {
			if (resultMap == null)
				return;
			resultMap.put(url, 404);
			XyUtil.doXycallBackResult(callBack, 404);
			return;
		}
		// Success needs status "0" and exactly two elements; ["0"] alone or ["0", body, extra]
		// both end in 404.
		if (!status.equals("0") || objects.length != 2) {
			if (resultMap == null)
				return;
			resultMap.put(url, 404);
			XyUtil.doXycallBackResult(callBack, 404);
			return;
		}
		String result = objects[1].toString();
		if (StringUtils.isNull(result)) {
			if (resultMap == null)
				return;
			resultMap.put(url, 404);
			XyUtil.doXycallBackResult(callBack, 404);
			return;
		}
		try {
			jsonArray = new JSONArray(result);
			int returnValue = MsgUrlService.getVailResult(jsonArray);
			// resultMap gates only the delivery; the save and log below still run when it is null.
			if (resultMap != null) {
				resultMap.put(url, returnValue);
				XyUtil.doXycallBackResult(callBack, returnValue);
			}
			MsgUrlService.saveUrlResult(jsonArray, url, returnValue, forceCheck);
			// The log entry is skipped for a null or empty url, though the result was already
			// saved.
			if (!TextUtils.isEmpty(url))
				ConversationManager.saveLogInfo(
						UUIDUtils.uniqId(), msgId, SysParamEntityManager.getShortChannel(), "02", "URL_CHECK",
						jsonArray);
		} catch (Throwable e) {
			// Reached by a parse failure or by an exception in the save or log steps, in which
			// case resultMap and callBack may receive 404 after the real verdict.
			if (resultMap == null)
				return;
			resultMap.put(url, 404);
			XyUtil.doXycallBackResult(callBack, 404);
		}
	}
}

/*
 * Handles the reply to a service-account request. The first argument is an Integer result code,
 * and the second is either a JSONObject or a String wrapped as a "desc" field. On code 0 with
 * data, it forwards the data to the SDK callback, dispatches it by request type, and then saves
 * the service numbers with the current time. Other codes pass through with a desc message. Too few
 * arguments, or any throwable, become code -16.
 */
package cn.com.xy.sms.sdk.service.account;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ResultCallback implements XyCallBack {
	private ServiceAccountQuery owner;
	private SdkCallBack callback;
	private int requestType;
	private Map params;
	private boolean cacheable;

	ResultCallback(ServiceAccountQuery svc, SdkCallBack callback, int type, Map params, boolean cacheable){
		this.owner = svc;
		this.callback = callback;
		this.requestType = type;
		this.params = params;
		this.cacheable = cacheable;
	}

	public final void execute(Object... arg0) {
		try {

			// Fewer than two arguments means there is no code-and-payload pair, so it is reported
			// as -16.
			if ((arg0 != null) && (arg0.length > 1)) {
				int resultCode = ((Integer) arg0[0]).intValue();
				JSONObject respData = null;
				// Any other payload type leaves respData null, so even code 0 falls to the error
				// branch with "request error...".
				if ((arg0[1] instanceof JSONObject)) {
					respData = (JSONObject) arg0[1];
				} else if ((arg0[1] instanceof String)) {
					respData = new JSONObject();
					respData.put("desc", arg0[1].toString());
				}

				if (resultCode == 0 && respData!=null) {					
					JSONArray descList = ServiceAccountQuery.getServiceNumbers(respData);
					XyUtil.doXycallBackResult(this.callback, 0,
							respData);
					ServiceAccountQuery.dispatchCallback(this.requestType, this.params,
							this.cacheable, respData);
					// Saving runs after both callbacks, so a throwable here is caught below and
					// sends a second, -16 result to the same callback.
					AccountServiceDao.saveServices(descList,System.currentTimeMillis(),this.requestType);

				} else {
					String desc = "request error...";
					if (respData != null) {
						// optString yields an empty string when the reply has no desc key.
						desc = respData.optString("desc");
					}

					XyUtil.doXycallBackResult(this.callback, resultCode,
							ServiceAccountQuery.buildResultArray(resultCode, desc, null)); 
				}

			}else{ 

				XyUtil.doXycallBackResult(this.callback, -16,ServiceAccountQuery.buildResultArray(-16, " respond data error",null));
			}

		} catch (Throwable t) {

			XyUtil.doXycallBackResult(this.callback, -16,
					ServiceAccountQuery.buildResultArray(-16, t.getMessage(), null));
		}

	}

}

/*
 * Looks up service-account data for one number on a background thread. It resolves the area code
 * and number name through the owning ServiceAccountQuery and reads cached entries from
 * AccountServiceDao. Any cached hit goes to the caller at once. If the owner judges the cache
 * expired, it then asks the owner to query the server, passing along the cached entries so the
 * request can be built from them. Any throwable becomes a -16 result for the callback.
 */
package cn.com.xy.sms.sdk.service.account;

import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONObject;

final class AccountQueryTask implements Runnable {
	private ServiceAccountQuery owner;
	private boolean timed;
	private String number;
	private Map params;
	private SdkCallBack callback;

	AccountQueryTask(ServiceAccountQuery svc, boolean timed, 
			String number, Map params, SdkCallBack callback) {
		this.owner = svc;
		this.timed = timed;
		this.number = number;
		this.params = params;
		this.callback = callback;
	}

	public final void run() {

		try {

			// Only timed runs call nameCurrentThread; untimed runs leave the current thread as it
			// is.
			if(this.timed){
				ThreadPools.nameCurrentThread("xy-service-account", 10);
			}

			String areaCode = owner.resolveAreaCode(number, params);
			String numName = owner.resolveNumName(number, params);
			JSONObject cachedJSON = AccountServiceDao.querySingleService(number, areaCode, numName);
			JSONObject cachedCNJSON = null;

			// Falls back to the "CN" entry only when the area code is not CN and isEmptyService
			// judges the area entry empty. For example, area "HK" with an empty stored service for
			// this number also reads the "CN" record.
			if(!areaCode.equalsIgnoreCase("CN") && AccountServiceDao.isEmptyService(cachedJSON)){
				cachedCNJSON = AccountServiceDao.querySingleService(number, "CN", numName);
			}

			// A cached hit is reported with code 0 before any refresh below is started.
			if(cachedJSON != null || cachedCNJSON != null){
				JSONObject respData = ServiceAccountQuery.buildResultPair(0, "ok",
						cachedJSON,
						cachedCNJSON);

				XyUtil.doXycallBackResult(callback, 0, respData);
				ServiceAccountQuery.dispatchCallback(0, this.params, false,
						respData);
			}

			//query
			if(owner.isCacheExpired(cachedJSON)){
				// Whether to refresh depends only on the area-specific entry's age, not on the CN
				// fallback. Request type 0 matches the type used for the cached report above.
				owner.queryServiceNumbers(0, areaCode, 
						owner.buildItems(this.number, areaCode, numName, cachedJSON, cachedCNJSON), this.timed, 
						this.params, false, this.callback);
			}

		} catch (Throwable e) {
			XyUtil.doXycallBackResult(this.callback, -16, ServiceAccountQuery.buildResultArray(
					-16, e.getMessage(), null)
					);
		}	
	}
}

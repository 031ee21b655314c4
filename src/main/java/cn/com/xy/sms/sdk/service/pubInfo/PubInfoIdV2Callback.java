/*
 * Handles a public-info reply keyed by service name, with no token retry and no check of the
 * entry's id. On code "0" with exactly two args, it marks the number queried, parses the reply,
 * then saves, caches and returns the first entry as JSON with status 0. An empty or unparseable
 * reply gets -1 at once, and any other failure gets -1 at the end.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.net.util.PubInfoJsonBuilder;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONObject;

final class PubInfoIdV2Callback implements XyCallBack {
	private String num;
	private String serviceName;
	private XyCallBack callback;
	private String errorMsg;

	PubInfoIdV2Callback(String num, String serivceName, XyCallBack callback, String errorMsg) {
		this.num = num;
		this.serviceName = serivceName;
		this.callback = callback;
		this.errorMsg = errorMsg;
	}

	public final void execute(Object... args) {
		boolean sdkCallbacked = false;
		PubInfoService.logQueryCallback(this.num, this.serviceName, args);
		if (args != null && args.length == 2) {
			String code = args[0].toString();
			StringBuilder append = new StringBuilder().append(PubInfoService.logTag).append(" queryPubInfoRequestWithIdV2 callback num:").append(this.num).append(" ** code:").append(code);
			if (code.equals("0")) {
				PubInfoService.markNumQueried(this.num);

				// call success,getting query result
				String webResult = args[1].toString();

				// 解析查询结果
				Map<String, JSONObject> pubMap = PubInfoJsonBuilder.parsePubInfoResponse(webResult, this.num);
				if (pubMap == null || pubMap.size() == 0) {
					// 回调结果
					XyUtil.doXycallBackResult(this.callback, -1, null, this.errorMsg);
					return;
				}

				JSONObject pdu = (JSONObject) pubMap
						.get(pubMap.keySet().iterator().next());
				if (pdu != null) {

					// 保存查询结果到SQLITE
					PubInfoDao.savePubInfo(pdu);

					// 缓存搜索结果
					PublicInfoCache.addPubInfo(pdu);
					try {
						if (this.callback != null) {
							// 回调结果
							XyUtil.doXycallBackResult(this.callback,
									0, JsonUtil.pubInfoToJson(pdu,
											this.num, this.serviceName), this.errorMsg);
							// The flag is set only after the callback returns, so if JSON building
							// or the caller's callback throws, the caller is called again with -1
							// below.
							sdkCallbacked = true;
						}
					} catch (Throwable localThrowable2) {
					} finally {
						// remove
						PubInfoDao.removeNum(this.num);
					}
				}
			}
		}
		if ((!sdkCallbacked) && (this.callback != null)) {
			XyUtil.doXycallBackResult(this.callback, -1, null, this.errorMsg);
		}
	}
}

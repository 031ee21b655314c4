/*
 * Resolves stored preview data for one url on a worker thread, branching on
 * UrlPreviewService.getUrlStatus. -1 reports that the sdk is still initialising, 0 marks the url
 * unsupported, and any other value loads the DataRecord. A found record is reported to callBack
 * and put in entityCache. handleEngineResult runs when needsRefresh says so, with
 * private_ui_cache_data set if cached data was already sent. Callbacks use code 24 and fire only
 * when needCallBack is set. The finally block removes key from parsingKeys whatever the outcome.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.DataRecord;
import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.HashMap;
import java.util.Map;

final class ParseTask implements Runnable {
	private String url;
	private boolean needCallBack;
	private XyCallBack callBack;
	private String msgId;
	private Map params;
	private String sender;
	private String channel;
	private long time;
	private boolean forceRefresh;
	private boolean skipNetwork;
	private String key;

	ParseTask(String url, boolean needCallBack, XyCallBack callBack, String msgId, Map params, String sender,
			String channel, long time, boolean forceRefresh, boolean skipNetwork, String key) {
		this.url = url;
		this.needCallBack = needCallBack;
		this.callBack = callBack;
		this.msgId = msgId;
		this.params = params;
		this.sender = sender;
		this.channel = channel;
		this.time = time;
		this.forceRefresh = forceRefresh;
		this.skipNetwork = skipNetwork;
		this.key = key;
	}

	@Override
	public final void run() {
		try {
			int i = UrlPreviewService.getUrlStatus(url);
			if (i == -1) {
				if (!needCallBack) {
					return;
				}
				XyUtil.doXycallBackResult(callBack, -3, "sdk is still in init", msgId, 24);
				return;
			}
			if (i != 0) {
				Map callParams = params;
				DataRecord record = (DataRecord) UrlPreviewManager.getInstance().queryData(null, "url=?",
						new String[] { url }, null);
				if (record != null) {
					if (needCallBack) {
						UrlPreviewService.notifyCallBack(1, msgId, sender, channel, time, this.callBack, record);

						if (callParams == null) {
							callParams = new HashMap();
						}
						// The flag is added only after a cached record went to the caller, and it
						// is written into the caller's params map when one was supplied.
						callParams.put("private_ui_cache_data", Boolean.TRUE.toString());
					}
					UrlPreviewService.entityCache.put(url, record);
				}
				// needsRefresh also receives null when no record exists.
				if (UrlPreviewService.needsRefresh(record))
					UrlPreviewService.handleEngineResult(record, msgId, sender, channel, url, time,
							forceRefresh, this.callBack, callParams);
			} else {
				UrlPreviewService.markUnsupported(url);
				if (!needCallBack) {
					return;
				}
				XyUtil.doXycallBackResult(callBack, -3, "unsupport url", msgId, 24);
			}
		} catch (Throwable t) {
			// Any exception, including one from handleEngineResult, is reported as -102 only if
			// needCallBack is set.
			if (needCallBack)
				XyUtil.doXycallBackResult(callBack, -102, "parseUrlPreviewData error", msgId, 24);
		} finally {
			UrlPreviewService.parsingKeys.remove(key);
		}
	}
}

/*
 * Handles a url identification reply. For status 3 it parses the second element as JSON and saves
 * the first object of its data array through UrlPreviewService.saveToCache, keyed by that object's
 * own url field. Replies lacking that object or field are dropped.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class UrlIdentResponseHandler implements XyCallBack {	
	@Override
	public final void execute(Object... result) {
		if ((result == null) || (result.length <= 0))
			return;
		// The first element must be an Integer; any status other than 3 is ignored.
		int status = (Integer) result[0];
		if (status == 3) {
			String jsonString = result[1].toString();
			if (StringUtils.isNull(jsonString))
				return;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray dataArray = jsonObject.optJSONArray("data");
				JSONObject context = null;
				if (dataArray != null){
					context = dataArray.optJSONObject(0);
				}
				if ((context == null) || (!context.has("url")))
					return;
				UrlPreviewService.saveToCache(context.optString("url"), context);
			} catch (Throwable t) {
			}
		}
	}
}

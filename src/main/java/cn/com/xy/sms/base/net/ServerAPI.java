package cn.com.xy.sms.base.net;

import com.xy.bizport.util.Consumer;
import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.net.HttpRequester;

import org.json.JSONObject;

/**
 * Requests of the SDK's base layer to its server.
 */
public class ServerAPI {

	/** Asks for the online configs newer than version; one page per call. */
	public static void queryOnlineConfigs(long version, final Consumer<HttpResponse> callback) throws Exception {
		JSONObject form = new JSONObject();
		form.put("version", version);
		HttpRequester.sendRequest(true, "business/config/pull", form.toString(), new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				callback.accept(new HttpResponse(obj.length > 1 ? (JSONObject) obj[1] : null));
			}
		});
	}
}

package cn.com.xy.sms.base.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reply of the SDK's server, {"status":code,"body":[...]}; without a reply the code is -1.
 */
public class HttpResponse {

	private final JSONObject json;

	public HttpResponse(JSONObject json) {
		this.json = json;
	}

	/** The server answered with a body array. */
	public boolean isSuccess() {
		return getBodyArray() != null;
	}

	public int getCode() {
		return json != null ? json.optInt("status") : -1;
	}

	public JSONArray getBodyArray() {
		return json != null ? json.optJSONArray("body") : null;
	}
}

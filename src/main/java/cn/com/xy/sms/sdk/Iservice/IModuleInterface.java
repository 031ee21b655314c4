/*
 * Contract of a loaded parse module: one method maps a JSON request and user info to a result, and
 * may throw.
 */
package cn.com.xy.sms.sdk.Iservice;

import org.json.JSONObject;

import java.util.Map;

/**
 * A downloaded parse module (the notification parser): turns a request {"key", "content"} into
 * its result map, or null when it can't parse it.
 */
public interface IModuleInterface {

	Object processToMap(JSONObject request, Map<String, String> userInfo) throws Exception;
}

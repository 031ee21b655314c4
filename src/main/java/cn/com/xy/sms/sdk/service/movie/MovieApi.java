/*
 * Builds JSON request bodies for three movie-related services and posts them with NetWebUtil,
 * leaving the server reply to the SdkCallBack. Every body carries the SDK version and the app key
 * as "channel". If building or posting throws, the no-argument XyUtil.doXycallBackResult is
 * invoked instead. The poster and scene lookups also take that path when their required name or
 * scene id is blank.
 */
package cn.com.xy.sms.sdk.service.movie;

import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.NetWebUtil;
import cn.com.xy.sms.sdk.util.KeyManager;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;

public final class MovieApi {

	/**
	 * No field is checked here, so a null city just drops the key, as org.json's put does with
	 * null values. Only an exception reaches the failure callback.
	 */
	public static void fetchComingMovies(int count, String city, SdkCallBack callBack){

		JSONObject json = new JSONObject();
		try {
			json.put("count", count);
			json.put("sdkVersion", NetUtil.APPVERSION);
			json.put("channel", KeyManager.getAppKey());
			json.put("city", city);

			NetWebUtil.sendPostRequest("https://service.sdkhost.example/commerce/movie/sdk/getMovieComming",
					json.toString(), callBack);

		}catch(Throwable t){
			XyUtil.doXycallBackResult(callBack);
		}
	}

	public static void fetchPosterPath(String movieName, SdkCallBack callBack){

		if(!StringUtils.isNull(movieName)){

			JSONObject json = new JSONObject();
			try {
				json.put("movieName", movieName);
				json.put("sdkVersion", NetUtil.APPVERSION);
				json.put("channel", KeyManager.getAppKey());

				NetWebUtil.sendPostRequest("https://service.sdkhost.example/commerce/movie/sdk/posterpath",
						json.toString(), callBack);
				// Returning here skips the failure callback at the end, which is reached only on a
				// blank name or an exception.
				return;

			}catch(Throwable t){

			}
		}

		XyUtil.doXycallBackResult(callBack);
	}

	public static void findServiceByScene(String currentCity, String sceneId, String currentVersion, SdkCallBack callBack) {
		
		if(!StringUtils.isNull(sceneId)){
			JSONObject json = new JSONObject();
			try {

				json.put("city", currentCity);
				json.put("sceneId", sceneId);
				json.put("sdkVersion", NetUtil.APPVERSION);
				json.put("channel", KeyManager.getAppKey());
				json.put("version", currentVersion);

				String serverUrl = "";
				// The setting switches only the scheme and port; the path stays the same.
				if (NetUtil.isUseHttps()) {
					serverUrl = "https://android.sdkhost.example:9997/AndroidWeb/findservice";
				} else {
					serverUrl = "http://android.sdkhost.example:9998/AndroidWeb/findservice";
				}

				NetWebUtil.sendPostRequest(serverUrl, json.toString(), callBack);
				return;

			}catch(Throwable t){
			}
		}

		XyUtil.doXycallBackResult(callBack);
	}

}

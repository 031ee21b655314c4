/*
 * Lazily created singleton that sends indoor search requests. getIndoorSearch builds a JSON body
 * of device, identity and query fields and posts it through HttpManager with one shared
 * IndoorSearchCallback. That callback hands the result to whichever listener
 * setIndoorSearchListener last stored. The boolean return only says whether the request was handed
 * off; results come through the listener.
 */
package com.baidu.map.mecp.search;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.http.HttpManager;
import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.map.mecp.search.listener.OnIndoorSearchListener;
import com.baidu.map.mecp.util.AppConstants;
import com.baidu.map.mecp.util.MecpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi
{

	private SearchApi()
	{
	}

	public static SearchApi getInstance()
	{
		return HOLDER.mInstance;
	}

	/**
	 * The JVM initializes HOLDER, and so creates the instance, on the first getInstance call.
	 * Class initialization makes that creation thread-safe.
	 */
	private static class HOLDER
	{
		private static SearchApi mInstance = new SearchApi();
	}

	/**
	 * Created with this during field initialization, so one callback instance serves every request
	 * and reads indoorSearchListener when each response arrives.
	 */
	private HttpClient.ProtoResultCallback indoorSearchResponseHandler = new IndoorSearchCallback(this);

	public boolean getIndoorSearch(double longitude, double latitude, String bid, String wd,  String floor)
	{
		// A null or empty bid returns false before any request is built.
		if (TextUtils.isEmpty(bid))
		{
			return false;
		}

		try
		{
			JSONObject comParams = new JSONObject();
			comParams.put("oem", "acme");
			comParams.put("mb", Build.PRODUCT);
			comParams.put("os", "android" + Build.VERSION.RELEASE);
			comParams.put("cuid", MecpPreferences.getInstance().getCuid());
			comParams.put("sdkVer", "1.2.27");
			comParams.put("mpk", AppConstants.mpk);
			comParams.put("ndid", MecpHelper.getNdid());
			comParams.put("bid", bid);
			comParams.put("longitude", longitude);
			comParams.put("latitude", latitude);
			comParams.put("wd", wd);

			comParams.put("floor", floor);
			// Paging is fixed to page 0 with 20 results, both sent as strings.
			comParams.put("current", String.valueOf(0));
			comParams.put("pageSize", String.valueOf(20));

			HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp", "getIndoorSearch", comParams, indoorSearchResponseHandler);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	OnIndoorSearchListener indoorSearchListener;

	public void setIndoorSearchListener(OnIndoorSearchListener indoorSearchListener)
	{
		this.indoorSearchListener = indoorSearchListener;
	}
}

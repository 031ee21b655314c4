/*
 * Keeps one lazily created fetcher that posts a task on handler 0 to run ten minutes (600000 ms)
 * later. When NetworkProbe reports a restricted network, the task sends an empty JSON object to
 * the built config URL; a reply equal to the success flag copies the fetcher's url into
 * Config.baseUrl. The requesting flag makes further schedules no-ops until a callback clears it.
 * Errors and the unrestricted branch clear the flag and reschedule, so the cycle repeats.
 */
package com.lorleza.geek.sdk.scene;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.data.AbstractHttpTask.ResultListener;
import com.lorleza.geek.sdk.data.HttpClientManager;
import com.lorleza.geek.sdk.util.NetworkProbe;

public class ConfigFetcher {
	public String url;
	private volatile static ConfigFetcher instance = null;
	private Runnable pendingTask;
	boolean requesting = false;

	private ConfigFetcher() {

	}

	public static ConfigFetcher getInstance() {
		if (instance == null) {
			synchronized (ConfigFetcher.class) {
				if (instance == null) {
					instance = new ConfigFetcher();
				}
			}
		}
		return instance;
	}

	public static String getDefaultUrl() {
		return Config.defaultUrl;
	}

	/**
	 * Null input gives null. A URL containing the absolute marker is used on its own; any other is
	 * appended to Config.baseUrl. In both cases the placeholder is replaced and a fixed path
	 * suffix is added at the end.
	 */
	static String buildUrl(String url) {
		if (null == url) {
			return null;
		}
		String rescureUrl;
		if (url.contains(Constants.ABSOLUTE_URL_MARKER)) {
			rescureUrl = url.replace(Constants.PLACEHOLDER,
					Constants.PLACEHOLDER_REPLACEMENT);
		} else {
			rescureUrl = Config.baseUrl
					+ url.replace(Constants.PLACEHOLDER,
							Constants.PLACEHOLDER_REPLACEMENT);
		}
		return rescureUrl + "/2.5.3/200";
	}

	private static final class FetchTask implements Runnable {
		/**
		 * Once release drops the singleton and nothing else holds the fetcher, the referent may be
		 * cleared; run then does nothing.
		 */
		SoftReference<ConfigFetcher> ref;

		public FetchTask(ConfigFetcher mScanner) {
			this.ref = new SoftReference<ConfigFetcher>(mScanner);
		}

		@Override
		public final void run() {
			final ConfigFetcher fetcher = this.ref.get();
			if (fetcher != null) {
				if (NetworkProbe.isNetworkRestricted()) {
					JSONObject jSONObject = new JSONObject();
					String json = jSONObject.toString();
					String url = Config.configPath;
					url = ConfigFetcher.buildUrl(url);
					HttpClientManager.enqueueRequest(url, json, new ResultListener() {

						@Override
						public void onSuccess(String data) {
							if (data != null) {
								if (data.equals(Constants.SUCCESS_FLAG)) {
									Config.baseUrl = fetcher.url;
								}
							}
							fetcher.requesting = false;
						}

						@Override
						public void onError(Throwable ex) {
							fetcher.requesting = false;
							fetcher.scheduleFetch();
						}
					});
				} else {
					fetcher.requesting = false;
					fetcher.scheduleFetch();
				}
			}
		}
	}

	public static synchronized void release(){
		if (instance != null) {
			instance.pendingTask = null;
			instance = null;
		}
	}

	public final void scheduleFetch() {
		// Only the task's callbacks reset requesting, so calls made while a fetch is queued or in
		// flight are ignored.
		if(requesting) return;
		requesting = true;
		if (this.pendingTask == null) {
			this.pendingTask = new FetchTask(this);
		}
		if (this.pendingTask != null) {
			// Removing before posting keeps at most one copy of this task queued on handler 0.
			HandlerHolder.getInstance().getHandler(0).removeCallbacks(this.pendingTask);
		}
		HandlerHolder.getInstance().getHandler(0).postDelayed(pendingTask, 600000L);
	}
}

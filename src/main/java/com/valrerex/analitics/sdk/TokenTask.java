/*
 * Requests a token on the SDK's thread pool, then posts message 3 so the main-thread handler
 * replays cached data and starts reporting.
 */
package com.valrerex.analitics.sdk;

import com.valrerex.analitics.config.AppConfig;
import com.valrerex.analitics.report.Logger;

final class TokenTask implements Runnable {

	@Override
	public final void run() {

		AppConfig.getInstance().getToken(null);
		Logger.log("----本地校验+获取token---->>");

		AnaliticsSdk.handler.sendEmptyMessage(3);
    }
}

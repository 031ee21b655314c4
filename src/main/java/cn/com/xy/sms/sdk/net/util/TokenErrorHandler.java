/*
 * Two token helpers: isTokenError classifies an HTTP status as true from 500 up (503 gives true,
 * 401 gives false), and handleError blanks the stored token and clears XyTokenHttpRequest's
 * in-memory token, key and iv.
 */
package cn.com.xy.sms.sdk.net.util;

import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.net.XyTokenHttpRequest;

/**
 * What a failed token request does to the stored token.
 */
public final class TokenErrorHandler {

	/** True for a server fault (5xx), which a new token does not mend: the token is kept. */
	public static boolean isTokenError(int httpStatus) {
		return httpStatus >= 500;
	}

	/** Drops the token and its keys, so the next request asks for new ones. */
	public static void handleError(String url) {
		// Only token_v2 is blanked; aesKey_v2 and aesIv_v2 stay stored, and encryptSign still
		// reads them.
		SysParamEntityManager.setParam("token_v2", "");
		XyTokenHttpRequest.setCredentials(null, null, null);
	}
}

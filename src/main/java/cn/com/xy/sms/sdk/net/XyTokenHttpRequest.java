/*
 * Sends one HTTP POST to the SDK server and hands the decoded reply to an XyCallBack. Login
 * requests are gzipped and RSA-encrypted with the private key from NewXyHttpRunnable; all other
 * requests are gzipped and AES-encrypted with a shared key and IV, and replies are decoded in the
 * reverse order. run drives the whole exchange: gate checks, reloading credentials from stored
 * parameters, connecting, writing, dispatching on the HTTP status and decoding. The token, AES
 * key, IV and busy-until time are static, so every instance shares them. callBack turns each
 * outcome into a numeric code and a JSONObject.
 */
package cn.com.xy.sms.sdk.net;

import android.text.TextUtils;
import android.util.Log;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.util.AesCipher;
import cn.com.xy.sms.sdk.net.util.RsCodeHelper;
import cn.com.xy.sms.sdk.net.util.RsaUtils;
import cn.com.xy.sms.sdk.net.util.TokenErrorHandler;
import cn.com.xy.sms.sdk.util.CycleConfigRefresher;
import cn.com.xy.sms.sdk.util.DebugFlags;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.FileUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XyTokenHttpRequest extends BaseHttpRequest {

	/**
	 * Values exchanged in the "crypt" header. Login requests send "6" and other requests send "3".
	 * On a reply, any value other than null or "0" marks the body as encrypted.
	 */
	private static final String CRYPT_NONE = "0"; // 无加密
	private static final String CRYPT_LEGACY = "1";
	private static final String CRYPT_TOKEN = "2";
	private static final String CRYPT_RSA = "3";
	private static final String CRYPT_RSA_ALT = "6";

	/**
	 * A reply whose "nz" header equals "1" is gunzipped after decryption; any other value leaves
	 * the bytes as they are.
	 */
	private static final String NZ_NONE = "0";
	private static final String NZ_GZIP = "1";

	/**
	 * Shared by all non-login requests. It is set through setCredentials and blanked in callBack
	 * when the server reports status 3012 or 3013.
	 */
	private static String token = null;

	private Map<String, String> networkParams = null;
	/**
	 * Byte forms of the hex strings passed to setCredentials. While either one is null, a
	 * non-login run stops with -7 before sending anything.
	 */
	private static byte[] aesKey = null;
	private static byte[] aesIv = null;
	/**
	 * Epoch milliseconds before which run refuses to send. It is set from a status 2002 reply.
	 */
	private static long isSystemVeryBusy = 0;

	/**
	 * Keys under which the token, AES key and IV are stored through SysParamEntityManager. run
	 * reads them while holding HttpRequester.tokenLock.
	 */
	private static String tokenKeyName = "token_v2"; // 缓存tokenkey

	private static String aesKeyName = "aesKey_v2";

	private static String aesIvName = "aesIv_v2";

	private static String apiListName = "apilist_v2";

	private static String tokenExpiredTimeName = "token_expired_time_v2";

	private static String responseUrlName = "responseUrl_v2";

	private static String protocolVersion = "2";

	private final static String CHANNEL_PARAM = "chan";
	private final static String SDK_VERSION_PARAM = "sdkver";
	private final static String UI_VERSION_PARAM = "uiver";
	private final static String API_VERSION_PARAM = "apiver";
	private final static String DP_PARAM = "dp";
	private final static String NZ_PARAM = "nz";
	private final static String CRYPT_PARAM = "crypt";
	private final static String TOKEN_PARAM = "tk";

	/**
	 * Used to build the signed string "k1=v1&k2=v2...&signKey=..." in buildSignature.
	 */
	private static String keyValueSeparator = "=";

	private static String paramSeparator = "&";

	private static String signKeyPrefix = "&signKey=";

	private static String emptyValue = "";

	/**
	 * networkParams is kept so run can pass it to NetUtil.checkAccessNetWorkAll.
	 */
	public XyTokenHttpRequest(String url, String mUTF8Content, XyCallBack callBack, boolean isLogin,
			Map<String, String> networkParams) {
		super(url, null, mUTF8Content, isLogin, "", callBack, true);
		this.networkParams = networkParams;
	}

	private static final String AI_PARAM = "ai";
	private static final String XID_PARAM = "x";
	private static final String PID_PARAM = "p";
	private static final String SIGN_PARAM = "si";
	private static final String NET_PARAM = "net";
	private static final String SN_PARAM = "s";
	private static final String NI_PARAM = "ni";

	/**
	 * Parses content as JSON and adds the identity fields. If content is not valid JSON, it is
	 * returned unchanged, with no fields added and no signature.
	 */
	private String buildRequestBody(String content, Map<String, String> rParameters, boolean isLogin) {

		try {
			JSONObject json = new JSONObject(content);

			json.put(AI_PARAM, DuoquUtils.getAI());
			json.put(XID_PARAM, DuoquUtils.getXid());
			json.put(PID_PARAM, DuoquUtils.getPid());

			if (!isLogin) {
				// "net" is added before the signature is computed, so it is signed. "si" is added
				// afterwards, so the signature never covers itself.
				json.put(NET_PARAM, String.valueOf(getCurrentNetType()));
				json.put(SIGN_PARAM, buildSignature(json, rParameters));
			} else {
				json.put(NI_PARAM, DuoquUtils.getNI());
				json.put(SN_PARAM, DuoquUtils.getSn());
			}

			return json.toString();
		} catch (JSONException e) {
			Log.i("NewXyHttpRunnable", e.toString());
		}

		return content;
	}

	/**
	 * Merges the non-empty header parameters with the JSON object's top-level fields into a
	 * TreeMap, so keys come out sorted and a JSON value replaces a header value with the same key.
	 * JSONArray fields are left out. Example: header {chan=a} and body {x=1, p=2} join to
	 * "chan=a&p=2&x=1", followed by the signKey suffix, and the MD5 of that string is returned.
	 */
	private static String buildSignature(JSONObject json, Map<String, String> parameters) {

		try {

			Map<String, String> treeMap = new TreeMap<String, String>();
			List<String> keyList = new ArrayList<String>(parameters.keySet());

			for (String key : keyList) {
				String value = parameters.get(key);
				if (!StringUtils.isNull(value)) {
					treeMap.put(key, value);
				}
			}

			Iterator<String> ite = json.keys();

			if (ite != null) {
				while (ite.hasNext()) {
					String key = ite.next();
					Object obj = json.opt(key);
					if (obj instanceof JSONArray) {
						continue;
					}
					String value = obj.toString();
					if (!StringUtils.isNull(value)) {
						treeMap.put(key, value);
					}
				}
			}

			keyList = new ArrayList<String>(treeMap.keySet());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < keyList.size(); i++) {
				String key = keyList.get(i);
				sb.append(key);
				sb.append(XyTokenHttpRequest.keyValueSeparator);
				sb.append(treeMap.get(key));
				if (i != keyList.size() - 1) {
					sb.append(XyTokenHttpRequest.paramSeparator);
				}
			}

			String dp = parameters.get(DP_PARAM);
			String rsaPrvKey = NewXyHttpRunnable.getRsaPrvKey();
			// dp in the header is the MD5 of the pid, so it is 32 hex characters when the pid is
			// present and empty otherwise. Its last 10 characters and the key's last 10 characters
			// form the suffix. If either value is 10 characters or shorter, the request goes out
			// with an empty signature.
			if (dp != null && dp.length() > 10 && rsaPrvKey != null && rsaPrvKey.length() > 10) {
				sb.append(XyTokenHttpRequest.signKeyPrefix + dp.substring(dp.length() - 10, dp.length())
						+ rsaPrvKey.substring(rsaPrvKey.length() - 10, rsaPrvKey.length()));
			} else {
				return "";
			}

			return StringUtils.getMD5(sb.toString());

		} catch (Throwable e) {

			new StringBuilder("getSI:").append(e.toString());

		}

		return XyTokenHttpRequest.emptyValue;
	}

	/**
	 * Decrypts first and then decompresses, which undoes encodeRequest's compress-then-encrypt.
	 * Any failure returns null.
	 */
	private static String getResponse(boolean isLogin, byte[] b, String nz, String crypt) {

		new StringBuilder("nz : ").append(nz).append(" crypt :").append(crypt);
		byte[] decryMsg;
		byte[] decomMsg;
		try {
			if (crypt != null && !CRYPT_NONE.equals(crypt)) {

				if (isLogin) {
					decryMsg = RsaUtils.decryptByPrivateKey(b, NewXyHttpRunnable.getRsaPrvKey());
				} else {
					decryMsg = AesCipher.decrypt(b, aesKey, aesIv);
				}

			} else {
				decryMsg = b;
			}

			if (NZ_GZIP.equals(nz)) {
				decomMsg = StringUtils.uncompressGZip(decryMsg);
			} else {
				decomMsg = decryMsg;
			}

			return new String(decomMsg, "UTF-8");

		} catch (Throwable e) {
			new StringBuilder("getResponse error:").append(e.toString());
			return null;
		}
	}

	/**
	 * The write is synchronized because several request instances may hit status 2002 at the same
	 * time.
	 */
	private static synchronized void setBusyUntil(long when) {
		isSystemVeryBusy = when;
	}

	/**
	 * Hex strings are converted to bytes once here, so the encrypt and decrypt calls can use the
	 * static arrays directly.
	 */
	public static void setCredentials(String tk, String aesKeyStr, String aesIvStr) {
		token = tk;
		aesKey = RsaUtils.hexToBytes(aesKeyStr);
		aesIv = RsaUtils.hexToBytes(aesIvStr);
	}

	public static String getToken() {
		return token;
	}

	/**
	 * errorCode 0 means the transport succeeded and errorMsg holds the body. The body's "status"
	 * then replaces the code: 1–999 becomes 0, and anything else passes through unchanged. A
	 * missing "status" reads as 0, so it also stays 0. Non-zero transport codes are wrapped as
	 * {"desc": errorMsg}.
	 */
	@Override
	public final void callBack(int errorCode, String errorMsg) {
		logInfo(mUrlTag, false);
		if (callBack != null) {
			JSONObject jsonObject = null;
			try {
				if (errorCode == 0) {
					jsonObject = new JSONObject(errorMsg);
					errorCode = jsonObject.optInt("status");
					if (errorCode > 0 && errorCode < 1000) {
						errorCode = 0;
					} else if (errorCode == 3012 || errorCode == 3013) {
						// A non-login token error clears the token both in memory and in storage,
						// then asks HttpRequester to fetch a new one. The status is still passed
						// to the callback.
						if (!isLogin) {
							token = "";
							synchronized (HttpRequester.tokenLock) {
								SysParamEntityManager.setParam(tokenKeyName, "");
							}
							HttpRequester.resetToken(true, null);
						}
					} else if (errorCode == 2002) {
						try {
							JSONObject jsonBody = jsonObject.optJSONObject("body");
							if (jsonBody != null) {
								// delaytime is in milliseconds. A value of 30000 blocks requests
								// for 30 s, while a missing delaytime reads as 0 and blocks
								// nothing. Without a body, the wait is 15 s.
								setBusyUntil(System.currentTimeMillis() + jsonBody.optInt("delaytime"));
							} else {
								setBusyUntil(System.currentTimeMillis() + 15000);
							}
						} catch (Exception e) {
						}
					}
				} else {
					jsonObject = new JSONObject();
					if (!TextUtils.isEmpty(errorMsg)) {
						jsonObject.put("desc", errorMsg);
						new StringBuilder("desc : ").append(errorMsg);
					}
				}
			} catch (Exception je) {
				// A null or non-JSON body fails to parse and leaves jsonObject null, so it is
				// reported as -7 with an empty object. If only put fails, the original code is
				// kept.
				if (jsonObject == null) {
					errorCode = -7;
					jsonObject = new JSONObject();
				}
			}
			callBack.execute(errorCode, jsonObject);
		}
	}

	/**
	 * Every exit path calls callBack exactly once. The codes are: -13 cycle check failed; -7 busy,
	 * no network, not ready or other error; -8 unexpected HTTP status; -5 empty reply; -9
	 * oversized reply; -6 timeout; -12 TLS handshake failure.
	 */
	@Override
	public final void run() {
		if (!CycleConfigRefresher.isValid(url)) {
			callBack(-13, "cycle error");
			return;
		}

		if (System.currentTimeMillis() < isSystemVeryBusy) {
			callBack(-7, "system is busy");
			new StringBuilder("System is very busy !!!!!!!! Next request time must be in later ")
					.append((isSystemVeryBusy - System.currentTimeMillis()) / 1000);
			return;
		}

		mUrlTag = getRequestUrlTagV2(url);
		logInfo(mUrlTag, true);

		if (!NetUtil.checkAccessNetWorkAll(networkParams)) {
			callBack(-7, "error network");
			return;
		}

		// If any one of the three credentials is missing, all three are reloaded together, so the
		// token, key and IV always come from the same stored set.
		if (!isLogin && (StringUtils.isNull(token) || aesKey == null || aesIv == null)) {
			String tokenCache = null;
			String aesKeyCache = null;
			String aesIvCache = null;
			synchronized (HttpRequester.tokenLock) {
				tokenCache = SysParamEntityManager.getStringParam(Constant.getContext(), tokenKeyName);
				aesKeyCache = SysParamEntityManager.getStringParam(Constant.getContext(), aesKeyName);
				aesIvCache = SysParamEntityManager.getStringParam(Constant.getContext(), aesIvName);
				new StringBuilder("get token from cache:").append(token);
				setCredentials(tokenCache, aesKeyCache, aesIvCache);

			}
		}

		HttpURLConnection httpUrlConn = null;
		OutputStream out = null;
		InputStream receiver = null;

		try {

			// 创建连接
			httpUrlConn = this.getHttpURLConnection(false);

			if (httpUrlConn == null) {
				callBack(-7, "http null");
				return;
			}

			if (!isEffectiveRequest(httpUrlConn)) {
				callBack(-7, "sdk not ready");
				return;
			}

			// 设置内容传输开始
			httpUrlConn.connect();

			// 获取OuputStream并设置参数
			out = httpUrlConn.getOutputStream();

			// These readiness checks come after connect, but the finally block still closes the
			// streams and the connection on these returns.
			if (isLogin) {
				if (StringUtils.isNull(NewXyHttpRunnable.getRsaPrvKey())) {
					// 用户密钥还未生成
					callBack(-7, "sdk not ready");
					return;
				}
			} else {
				if (aesKey == null || aesIv == null) {
					// AES密钥还未生成
					callBack(-7, "sdk not ready");
					return;
				}
			}

			// Login bodies use RSA and all others use AES. The choice rests on isLogin alone.
			boolean isRsa = isLogin;
			byte[] requestMsg = encodeRequest(isRsa, content);

			// When encodeRequest returns null, because content is empty or encoding failed, the
			// request is flushed with no body.
			if (requestMsg != null) {
				out.write(requestMsg, 0, requestMsg.length);
			}
			out.flush();

			int responseCode = httpUrlConn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				RsCodeHelper.saveFromResponse(url, httpUrlConn);

				// 检查header中的错误码
				String errcode = null;
				// A non-empty XY-ERR-CODE header overrides the body. A non-numeric value makes
				// parseInt throw, and that ends up as -7 "other exception".
				errcode = httpUrlConn.getHeaderField("XY-ERR-CODE");
				if (!StringUtils.isNull(errcode)) {
					callBack(Integer.parseInt(errcode), "");
					return;
				}

				receiver = httpUrlConn.getInputStream();
			} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				// 检查header中的错误码
				String errcode = null;
				errcode = httpUrlConn.getHeaderField("XY-ERR-CODE");
				if (!StringUtils.isNull(errcode)) {
					callBack(Integer.parseInt(errcode), "token refresh");
					return;
				} else {
					callBack(-5, "");
					return;
				}

			} else {
				// 处理异常码
				if (!isLogin && !TokenErrorHandler.isTokenError(responseCode)) {
					synchronized (HttpRequester.tokenLock) {
						TokenErrorHandler.handleError(url);
					}
				}
				callBack(-8, "" + responseCode);
				return;
			}

			// The whole body is read into memory before the size check. 26214400 bytes is 25 ×
			// 1024 × 1024.
			byte[] responseMsg = FileUtils.getInputStream(receiver);

			int responseLength = responseMsg.length;
			logNetInfo(content, responseLength);

			if (responseLength > 26214400L) {
				callBack(-9, "");
				return;
			}

			if (responseLength != 0) {

				// The response headers decide how to decode the body. Without a "crypt" header,
				// the bytes are treated as plain text.
				String nz = httpUrlConn.getHeaderField(NZ_PARAM);
				String crypt = httpUrlConn.getHeaderField(CRYPT_PARAM);

				String response = getResponse(isLogin, responseMsg, nz, crypt);
				new StringBuilder("response url:").append(url);
				new StringBuilder("response data:").append(response);
				callBack(0, response);
			} else {
				callBack(-5, "");
			}

		} catch (Throwable e) {

			// The exact class is compared, so subclasses of these exceptions fall through to -7.
			if (e.getClass() == SocketTimeoutException.class) {
				callBack(-6, "time out!");
			} else if (e.getClass() == SSLHandshakeException.class) {
				callBack(-12, "ssl error");
			} else {
				callBack(-7, "other exception");
			}
		} finally {

			// 关闭数据流，关闭连接
			if (receiver != null)
				FileUtils.close(receiver);

			if (out != null)
				FileUtils.close(out);

			// Always attempted, even when the connection was never created.
			FileUtils.closeUrlConnection(httpUrlConn);

		}
	}

	/**
	 * Gzips the UTF-8 bytes first and encrypts afterwards. The isLogin parameter receives run's
	 * isRsa flag. Any exception yields null.
	 */
	private static byte[] encodeRequest(boolean isLogin, String content) {
		if (StringUtils.isNull(content)) {
			return null;
		}
		byte[] requestMsg = null;
		try {
			requestMsg = StringUtils.compressGZip(content.getBytes("UTF-8"));
			if (isLogin) {
				requestMsg = RsaUtils.encryptByPrivateKey(requestMsg, NewXyHttpRunnable.getRsaPrvKey());
			} else {
				requestMsg = AesCipher.encrypt(requestMsg, aesKey, aesIv);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			requestMsg = null;
		}
		return requestMsg;
	}

	/**
	 * Builds one parameter map that feeds both the headers and the body signature. dp is sent as
	 * the MD5 of the pid, or empty when there is none. Login sends crypt "6" and no token; other
	 * requests send tk and crypt "3". It ends by reassigning content, so a body encoded before
	 * this runs would lack the identity fields and the signature.
	 */
	@Override
	public final void setHttpHeader(RequestInfo requestInfo, boolean isLogin, String rsPrvKey, HttpURLConnection c) {
		Map<String, String> params = new HashMap<String, String>();
        // header 基础参数
        params.put(CHANNEL_PARAM, ChannelInfo.getChannel());
        params.put(SDK_VERSION_PARAM, NetUtil.APPVERSION);
        params.put(UI_VERSION_PARAM, DexUtil.getUIVersion());
        params.put(API_VERSION_PARAM, protocolVersion);
        String dp = DuoquUtils.getPid();
        params.put(DP_PARAM, StringUtils.isNull(dp) ? emptyValue : StringUtils.getMD5(dp));
        if (isLogin) {
            params.put(CRYPT_PARAM, CRYPT_RSA_ALT);
        } else {
            // The token may be null here. buildSignature skips null values, so a missing token is
            // not signed.
            params.put(TOKEN_PARAM, token);
            params.put(CRYPT_PARAM, CRYPT_RSA);
        }
        c.addRequestProperty("Content-Type","application/octet-stream");
        c.addRequestProperty(API_VERSION_PARAM, params.get(API_VERSION_PARAM));
        c.addRequestProperty(UI_VERSION_PARAM, params.get(UI_VERSION_PARAM));
        c.addRequestProperty(SDK_VERSION_PARAM, params.get(SDK_VERSION_PARAM));
        c.addRequestProperty(CHANNEL_PARAM, params.get(CHANNEL_PARAM));
        c.addRequestProperty(DP_PARAM, params.get(DP_PARAM));
        c.addRequestProperty("referer", getHttpHeaderReferer());
        if (!isLogin) {
            c.addRequestProperty(TOKEN_PARAM, params.get(TOKEN_PARAM));
        }
        c.addRequestProperty(CRYPT_PARAM, params.get(CRYPT_PARAM));
        addExtendHeader(c);
        addVersionHeaders(c);

        // body 参数
        content = buildRequestBody(content, params, isLogin);
	}

	/**
	 * Only requests whose URL ends in one of the three version paths get these headers, and each
	 * header is added only while its DebugFlags switch is on.
	 */
	private void addVersionHeaders(URLConnection c) {
        if (c == null){
            return;
        }
        if(!StringUtils.isNull(url) && (url.endsWith("version/package")
                || url.endsWith("version/data_update") || url.endsWith("version/data_download"))) {
            if (DebugFlags.isInnerEnabled()) {
                c.addRequestProperty("ex_inner", "ex_inner");
            }

            if (DebugFlags.isDbEnabled()) {
                c.addRequestProperty("ex_db", "ex_db");
            }
        }
    }
}

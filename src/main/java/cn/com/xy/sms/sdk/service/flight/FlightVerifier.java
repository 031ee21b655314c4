/*
 * Checks whether a flight named in a parsed SMS is cancelled by asking a remote verify service,
 * and hands the answer to an XyCallBack with a numeric code. Raw text enters through
 * queryFlightByMsg, whose ParseCallBack continues in verifyFlight; already-parsed bubble values
 * enter through verifyFromBubble. A result is looked up first in a per-channel memory map keyed by
 * an MD5 of channel and message, then in the match database, and only then fetched over the
 * network. A per-channel set of message ids marks work in progress, so a repeat request gets -7
 * instead of a second query.
 */
package cn.com.xy.sms.sdk.service.flight;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.CloseableAd;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.service.pubInfo.PublicInfoCache;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DateUtils;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseRichBubbleManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FlightVerifier {

	/**
	 * Relative service path given to NetUtil for each verify request.
	 */
	private static final String verifyPath = "flight/verify";

	/**
	 * Tag written both as the result's type and inside its encoded action_data.
	 */
	private static String verifyType = "WEB_FLIGHT_VERIFY";

	/**
	 * Set when queryFlightByMsg starts; ParseCallBack and handleNetResponse subtract it for timing
	 * strings. It is one static field shared by all calls.
	 */
	static long startTime;

	/**
	 * Builds a CloseableAd from the first entry of flight_data_arr only. It returns null when the
	 * input is not a JSONObject, title_num lacks the 05031 prefix, the array is empty, or any step
	 * throws.
	 */
	private static CloseableAd parseFlightData(final Object flightObj) {
		try {
			JSONObject jsonObject = (JSONObject) flightObj;
			if (jsonObject == null) {
				return null;
			}
			String titleNum = jsonObject.optString("title_num");
			if (!titleNum.startsWith("05031")) {
				return null;
			}
			JSONArray flightArray = jsonObject.optJSONArray("flight_data_arr");
			String phoneNum = jsonObject.optString("ph_hbjz_arr");
			String channelName = jsonObject.optString("view_channel_name");
			if (flightArray == null || flightArray.length() <= 0) {
				return null;
			}
			JSONObject flight = flightArray.getJSONObject(0);
			CloseableAd flightData = new CloseableAd();
			flightData.setFlightNum(flight.optString("num_flight_hbjz"));
			flightData.setChannelName(channelName);
			flightData.setPhoneList(phoneNum);
			// Always marked cancelled (1); buildRequestBody sends this value as isCancelled.
			flightData.setCancelled(1);
			flightData.setArriveCity(flight.optString("city_arrive_hbjz"));
			flightData.setDepartCity(flight.optString("city_depart_hbjz"));
			// parseLong throws on an empty or non-numeric departure time, and the catch then
			// returns null. The value is reduced to a yyyy-MM-dd day for the request.
			long departTime = Long
					.parseLong(flight.optString("d_t_depart_hbjz"));
			flightData.setFlightDate(DateUtils.getTimeString("yyyy-MM-dd", departTime));
			flightData.setFlightJson(flight);
			return flightData;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Answers from the per-channel memory map when it holds an entry: 0 with the merged result, or
	 * -1 if merging fails. Otherwise it hands off to queueVerify.
	 */
	private static void verifyCached(final String msgId,
			final String channel, final String msgNum,
			final CloseableAd flightData, final XyCallBack callBack) {
		String msgNumMd5 = MatchCacheManager.getMD5(channel, msgNum);
		PerKeyCache cacheInst = PerKeyCache.getOrCreate(channel);
		JSONObject cached = cacheInst.ruleConfigs.get(msgNumMd5);
		if (cached != null) {
			flightData.setVerifyResult(cached);
			JSONObject pubNums = buildResultJson(flightData);
			if (pubNums == null) {
				XyUtil.doXycallBackResult(callBack, -1, "no data");
				return;
			} else {
				XyUtil.doXycallBackResult(callBack, 0, pubNums);
				return;
			}
		}

		// not cached, queue a network verification
		queueVerify(msgId, msgNumMd5, channel, flightData, callBack);
	}

	/**
	 * Parses the data, then follows the same cache-then-queue steps as verifyCached; -6 is
	 * reported when parsing yields null.
	 */
	public static void verifyFlight(final String msgId,
			final String channel, final String msgNum, final Object data,
			final XyCallBack callBack) {
		CloseableAd flightData = parseFlightData(data);
		if (flightData != null) {
			// The key is derived from both the channel and the message text, so the same text on
			// another channel is a separate entry.
			String msgNumMd5 = MatchCacheManager.getMD5(channel, msgNum);
			PerKeyCache cacheInst = PerKeyCache.getOrCreate(channel);
			JSONObject cached = cacheInst.ruleConfigs.get(msgNumMd5);
			if (cached != null) {
				flightData.setVerifyResult(cached);
				JSONObject pubNums = buildResultJson(flightData);
				if (pubNums == null) {
					XyUtil.doXycallBackResult(callBack, -1, "no data");
					return;
				} else {
					XyUtil.doXycallBackResult(callBack, 0, pubNums);
					return;
				}
			}

			PerKeyCache cacheExecutor = PerKeyCache.getOrCreate(channel);

			// no cache, send a net request try to verify it
			if (!cacheExecutor.ruleKeys.contains(msgId)) {
				cacheExecutor.ruleKeys.add(msgId);
				ThreadPools.numberQueryExecutor.execute(new VerifyTask(msgId,
						channel, msgNumMd5, callBack, flightData));
			} else {
				// in queue
				XyUtil.doXycallBackResult(callBack, -7, "in queue");
			}
		} else {
			// parse error
			XyUtil.doXycallBackResult(callBack, -6, "no flight data");
		}
	}

	/**
	 * Starts the raw-text path: ParseRichBubbleManager parses the message and reports to
	 * ParseCallBack, which continues with verifyFlight.
	 */
	public static void queryFlightByMsg(final String smsId,
			final String chanel, final String smsCont,
			final String smsSubject, final long smsDate,
			final XyCallBack callBack) {
		startTime = System.currentTimeMillis();
		ParseCallBack parseCallBack = new ParseCallBack(smsId, chanel,
				smsCont, callBack);
		try {
			// The filter lets verification-code and personal messages through the parser too.
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("ALLOW_VERCODE_MSG", "true");
			filter.put("ALLOW_PERSONAL_MSG", "true");
			// If this call throws, the exception is swallowed and this method reports nothing to
			// callBack.
			ParseRichBubbleManager.queryDataByMsgItem(smsId, chanel, smsCont,
					smsDate, smsSubject, 2, parseCallBack, false, filter);
		} catch (Throwable e) {
		}
	}

	/**
	 * Bubble path. It reports 0 from the memory map, -7 if smsId is already in progress, 1 from a
	 * stored flight_verify_result for smsId, and -1 if the bubble values don't parse. Otherwise it
	 * sends a network request.
	 */
	public static void verifyFromBubble(String smsId, String chanel,
			String smsCont, final Map<String, Object> values,
			XyCallBack callBack) {

		String msgNumMd5 = MatchCacheManager.getMD5(chanel, smsCont);
		PerKeyCache cacheInst = PerKeyCache.getOrCreate(chanel);
		JSONObject cached = cacheInst.ruleConfigs.get(msgNumMd5);
		if (cached != null) {
			new StringBuilder("cache = ").append(cached.toString());
			// The cached verify body is returned as it is, without buildResultJson's merge.
			XyUtil.doXycallBackResult(callBack, 0, cached);
			return;
		}

		PerKeyCache cacheExecutor = PerKeyCache.getOrCreate(chanel);
		if (cacheExecutor.ruleKeys.contains(smsId)) {

			XyUtil.doXycallBackResult(callBack, -7, "in queue");
			return;
		}
		// The finally below removes smsId when this method returns, whichever branch ran.
		cacheExecutor.ruleKeys.add(smsId);
		try {
			JSONObject cache = MatchCacheManager.getDataByParam(smsId);
			if (cache != null
					&& !StringUtils.isNull(cache
							.optString("flight_verify_result"))) {
				JSONObject cacheData = new JSONObject(cache
						.optString("flight_verify_result"));
				XyUtil.doXycallBackResult(callBack, 1, cacheData);
				new StringBuilder("db = ").append(cacheData.toString());
				return;
			}

			JSONObject flightObj = null;
			final Map<String, Object> valueMap = DexUtil
					.handerBubbleValueMap(values);
			if (valueMap != null) {
				flightObj = new JSONObject(valueMap);
			}
			CloseableAd flightData = parseFlightData(flightObj);

			if (flightData != null) {
				sendVerifyRequest(smsId, chanel, msgNumMd5, flightData,
						callBack);
				return;
			} else {
				// parse error
				XyUtil.doXycallBackResult(callBack, -1, "parse error");
				new StringBuilder("handlebubble error ").append(valueMap);
				return;
			}

		} catch (Throwable e) {
		} finally {
			cacheExecutor.ruleKeys.remove(smsId);
		}
	}

	/**
	 * Serializes the flight fields as the request body. With a non-empty channel, non-empty public
	 * number info is attached as extend. Any failure yields an empty string, and sendVerifyRequest
	 * still sends that.
	 */
	static String buildRequestBody(final CloseableAd flightData,
			final String channel) {
		try {
			final JSONObject body = new JSONObject();
			body.put("isCancelled", flightData.getCancelled());
			body.put("phoneList", flightData.getPhoneList());
			body.put("flightNum", flightData.getFlightNum());
			body.put("flightDate", flightData.getFlightDate());
			body.put("departCity", flightData.getDepartCity());
			body.put("arriveCity", flightData.getArriveCity());

			if (!TextUtils.isEmpty(channel)) {
				JSONObject extend = PublicInfoCache.getNumInfo(channel);
				if (extend != null && extend.length() > 0) {
					body.put("extend", extend);
				}
			}
			return body.toString();
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Merges the flight's own fields into the verify response and adds fixed display fields. It
	 * returns null when there is no response or anything throws.
	 */
	static JSONObject buildResultJson(final CloseableAd data) {
		if (data == null) {
			return null;
		}
		try {
			if (data.getVerifyResult() == null) {
				return null;
			}
			JSONObject response = data.getVerifyResult();
			JSONObject otherFileds = data.getFlightJson();
			// A null flight JSON throws here, and the catch returns null.
			Iterator<String> iterable = otherFileds.keys();
			if (iterable != null) {
				while (iterable.hasNext()) {
					String keys = iterable.next();
					String values = otherFileds.optString(keys);
					// Values that StringUtils.isNull rejects are skipped; other flight values
					// overwrite response keys of the same name.
					if (!StringUtils.isNull(values)) {
						response.put(keys, values);
					}
				}
			}
			response.put("air_line", data.getAirLine());
			response.put("time_flight", data.getFlightDate());
			response.put("raw_ph_hbjz", data.getPhoneList());
			// Fixed status and menu labels, whatever the response said.
			response.put("raw_air_status", "取消");
			response.put("menuName", "航班详情");
			response.put("type", verifyType);
			JSONObject actionData = new JSONObject();
			actionData.put("type", verifyType);
			// action_data carries the type tag as an encoded JSON string.
			response.put("action_data", StringUtils.encode(actionData.toString()));
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the network callback arguments, where data[0] must be 3 and data[1] the response text.
	 * A status of 1 with a body stores that body in the match database and the memory map, then
	 * returns it. Other outcomes report -3 to callBack and return null.
	 */
	static JSONObject handleNetResponse(final String msgId,
			final String channel, final String msgNum,
			final XyCallBack callBack, final Object... data) {
		try {
			JSONObject out = null;
			Object[] error = null;
			// Called with no data, as from sendVerifyRequest's catch, this reports a net query
			// error. A non-Integer data[0] throws instead, so the result is null with no callback.
			if (data == null || data.length < 2
					|| (Integer) data[0] != 3) {
				error = new Object[] { -3, "net query error" };
			} else {
				new StringBuilder().append(data[0].toString())
						.append(data[1].toString());
				new StringBuilder("time_net:").append(System
						.currentTimeMillis() - startTime);
				String content = (String) data[1];
				JSONObject jsonObject = new JSONObject(content);
				JSONObject jsonBody = jsonObject.optJSONObject("body");
				int status = jsonObject.optInt("status");
				// Example: {"status":1,"body":{...}} succeeds, while status 1 without a body falls
				// through to "other error".
				if (jsonBody != null && status == 1) {
					final ContentValues values = new ContentValues();
					PerKeyCache cacheInst = PerKeyCache.getOrCreate(channel);
					out = jsonBody;
					values.put("msg_id", msgId);
					values.put("msg_num_md5", msgNum);
					values.put("flight_verify_result", out.toString());
					// The database row, keyed by msg_id, and the memory entry, keyed by the MD5
					// msgNum, back the two cache lookups.
					MatchCacheManager.insertOrUpdate(values, 7);
					cacheInst.ruleConfigs.put(msgNum, out);
				} else if (status == 0) {
					error = new Object[] { -3,
							"query error" };
				} else {
					error = new Object[] { -3,
							"other error" };
				}
			}
			if (error != null) {
				XyUtil.doXycallBackResult(callBack, error);
			}
			return out;
		} catch (Throwable e) {
			return null;
		} finally {
			// Runs on every exit, success or failure, so the id is freed for later requests.
			PerKeyCache cacheInst = PerKeyCache.getInstance(channel);
			cacheInst.ruleKeys.remove(msgId);
		}
	}

	/**
	 * Guards against duplicate work per msgId. The first caller marks the id and submits a
	 * VerifyTask; later callers get -7 until handleNetResponse clears the mark.
	 */
	private static void queueVerify(final String msgId,
			final String msgNum, final String channel,
			final CloseableAd flightData, final XyCallBack callBack) {

		PerKeyCache cacheExecutor = PerKeyCache.getOrCreate(channel);

		// no cache, send a net request try to verify it
		if (!cacheExecutor.ruleKeys.contains(msgId)) {
			cacheExecutor.ruleKeys.add(msgId);
			ThreadPools.numberQueryExecutor.execute(new VerifyTask(msgId,
					channel, msgNum, callBack, flightData));
		} else {
			// in queue
			XyUtil.doXycallBackResult(callBack, -7, "in queue");
		}
	}

	/**
	 * Same database-then-network flow as the tail of verifyFromBubble, but the caller supplies
	 * msgNum instead of it being computed here.
	 */
	private static void queueBubbleVerify(String smsId, String channel,
			String msgNum, final Map<String, Object> values, XyCallBack callBack) {
		PerKeyCache cacheExecutor = PerKeyCache.getOrCreate(channel);
		// no cache, send a net request try to verify it
		if (cacheExecutor.ruleKeys.contains(smsId)) {
			// in queue
			XyUtil.doXycallBackResult(callBack, -7, "in queue");
			return;
		}
		cacheExecutor.ruleKeys.add(smsId);
		try {
			JSONObject cache = MatchCacheManager.getDataByParam(smsId);
			if (cache != null
					&& !StringUtils.isNull(cache
							.optString("flight_verify_result"))) {
				JSONObject cacheData = new JSONObject(cache
						.optString("flight_verify_result"));
				XyUtil.doXycallBackResult(callBack, 1, cacheData);
				new StringBuilder("db = ").append(cacheData.toString());
				return;
			}

			JSONObject flightObj = null;
			final Map<String, Object> valueMap = DexUtil
					.handerBubbleValueMap(values);
			if (valueMap != null) {
				flightObj = new JSONObject(valueMap);
			}
			CloseableAd flightData = parseFlightData(flightObj);

			if (flightData != null) {
				sendVerifyRequest(smsId, channel, msgNum, flightData, callBack);
				return;
			} else {
				// parse error
				XyUtil.doXycallBackResult(callBack, -1, "parse error");
				new StringBuilder("handlebubble error ").append(valueMap);
				return;
			}

		} catch (Throwable e) {
		} finally {
			cacheExecutor.ruleKeys.remove(smsId);
		}
	}

	/**
	 * The result comes back through RequestCallBack. If building or sending throws, -3 is reported
	 * to the callback.
	 */
	private static void sendVerifyRequest(final String msgId,
			final String channel, final String msgNum,
			final CloseableAd flightData, final XyCallBack callBack) {
		try {
			RequestCallBack requestCallBack = new RequestCallBack(msgId,
					channel, msgNum, callBack);
			String param = buildRequestBody(flightData, channel);
			NetUtil.executeServiceHttpRequest(verifyPath, param, null, false,
					false, false, requestCallBack);
		} catch (Throwable e) {
			// With no response data, handleNetResponse takes its error branch and also frees
			// msgId.
			handleNetResponse(msgId, channel, msgNum, callBack);
		}
	}

}

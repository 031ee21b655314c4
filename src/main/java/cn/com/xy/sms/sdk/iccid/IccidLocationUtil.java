/*
 * Finds the area code of a SIM card in layers: an in-memory map keyed by ICCID, then
 * IccidInfoManager's stored value, then a background server query that IccidQueryDispatchTask
 * starts and IccidAreaCodeCallBack answers. queryingIccids keeps at most one query per card in
 * flight. queryFailTime holds back every card for an hour after any failure.
 * getAreaCodeByCnumOrIccid falls back further, to the card's own number and then to the phone
 * number.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.db.entity.IccidInfoManager;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeItem;
import cn.com.xy.sms.sdk.db.entity.pubinfo.AreaCodeInfoCache;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.service.pubInfo.NumAreaCodeService;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Where a SIM card is from: its area code, from memory, from tb_iccid_info, else asked of the
 * server ("location") once; the answer comes to IccidAreaCodeCallBack.
 */
public class IccidLocationUtil {

	/**
	 * Filled from the stored value or from an answer, and never emptied here, so a code cached
	 * once keeps being returned even if the stored value changes.
	 */
	private static final Map<String, String> iccidAreaCodeCache = new ConcurrentHashMap<String, String>();

	/** Cards whose location is being asked of the server now. */
	private static final Set<String> queryingIccids = Collections.synchronizedSet(new HashSet<String>());

	/** When a location query last failed (0 after a success); no new query within an hour of it. */
	static long queryFailTime = 0L;

	/** The ICCID of the first SIM card, as the host tells it; null when it has none. */
	public static String getICCID(android.content.Context context) {
		// Asks the host's action object for slot 0; the context argument is not used.
		return DuoquUtils.getSdkDoAction() == null ? null : DuoquUtils.getSdkDoAction().getIccidBySimIndex(0);
	}

	/** The area code the user set for the card, or null. */
	public static String queryUserAreaCode(String iccid) {
		return IccidInfoManager.queryUserAreaCode(iccid);
	}

	/**
	 * The card's area code, or null while it is not known; then the server is asked (in the
	 * background), and the numbers of the card get the answer.
	 */
	public static String queryIccidAreaCode(String iccid) {
		if (StringUtils.isNull(iccid)) {
			return null;
		}
		String areaCode = iccidAreaCodeCache.get(iccid);
		if (StringUtils.isNull(areaCode)) {
			areaCode = IccidInfoManager.queryAreaCode(iccid);
			if (!StringUtils.isNull(areaCode)) {
				putIccidAreaCodeToCache(iccid, areaCode);
			}
		}
		// Within an hour of any failure no card is asked; a failure at time t starts nothing
		// before t + 3600000 ms. add returns false while the card is already being asked, so
		// repeated calls start only one task. putIccidAreaCodeToCache or handleQueryFailure clears
		// the flag.
		if (StringUtils.isNull(areaCode) && System.currentTimeMillis() - queryFailTime > 3600000L
				&& queryingIccids.add(iccid)) {
			ThreadPools.getIUpdateExecutor().execute(new IccidQueryDispatchTask("", iccid, ""));
		}
		// A value that isNull rejects is returned as null.
		return StringUtils.isNull(areaCode) ? null : areaCode;
	}

	/**
	 * The area code of a SIM card: the user's for the card (by its ICCID, else the ICCID of the
	 * slot simIndex), else the located one, else the located area of the card's own number (cnum),
	 * else the area stored for the phone number; null when none is known.
	 */
	public static String getAreaCodeByCnumOrIccid(String cnum, int simIndex, String simIccid, String phoneNumber) {
		String iccid = simIccid;
		// The slot is used only when no ICCID is given and simIndex is 0 or more.
		if (StringUtils.isNull(iccid) && simIndex >= 0 && DuoquUtils.getSdkDoAction() != null) {
			iccid = DuoquUtils.getSdkDoAction().getIccidBySimIndex(simIndex);
		}
		// The user's setting for the card wins over the located code.
		String areaCode = queryUserAreaCode(iccid);
		if (StringUtils.isNull(areaCode)) {
			areaCode = queryIccidAreaCode(iccid);
		}
		if (StringUtils.isNull(areaCode)) {
			// cnum goes through getSubString before it is used as the AreaCodeInfoCache key.
			AreaCodeInfo info = AreaCodeInfoCache.get(StringUtils.getSubString(cnum));
			areaCode = info != null ? info.areaCode : null;
		}
		// The stored area of the phone number is only tried when a number is given.
		if (StringUtils.isNull(areaCode) && !StringUtils.isNull(phoneNumber)) {
			NumAreaCodeItem item = NumAreaCodeService.getInstance().queryAreaCodeByNum(phoneNumber);
			areaCode = item != null ? item.getAreaCode() : null;
		}
		return StringUtils.isNull(areaCode) ? null : areaCode;
	}

	static void putIccidAreaCodeToCache(String iccid, String areaCode) {
		// Empty values are not cached, but the query flag is cleared either way, so an answer
		// without a code lets the card be asked again.
		if (!StringUtils.isNull(iccid) && !StringUtils.isNull(areaCode)) {
			iccidAreaCodeCache.put(iccid, areaCode);
		}
		queryingIccids.remove(iccid);
	}

	/** Asks the server where the card (and number) is from. */
	static void queryAreaCodeFromNet(String phoneNumber, String iccid, String simIndex) {
		// With no network for "location", the attempt counts as a failure and starts the hour-long
		// hold.
		if (!NetUtil.checkOnlineNetWork("location")) {
			handleQueryFailure(phoneNumber, iccid, simIndex);
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("iccid", iccid);
			body.put("phoneNum", phoneNumber);
			body.put("simIndex", simIndex);
			String postData = body.toString();
			NetUtil.executeNewServiceHttpRequest("location", postData,
					new IccidAreaCodeCallBack(iccid, postData, phoneNumber, iccid, simIndex), false, true, true, null);
		} catch (Throwable e) {
			// Any error while building or sending the request counts as a failure, the same as
			// having no network.
			handleQueryFailure(phoneNumber, iccid, simIndex);
		}
	}

	/** A query that got no location: the card may be asked again, after an hour. */
	static void handleQueryFailure(String phoneNumber, String iccid, String simIndex) {
		queryFailTime = System.currentTimeMillis();
		// queryFailTime is shared by all cards, so one card's failure holds back queries for every
		// card for an hour.
		if (iccid != null) {
			queryingIccids.remove(iccid);
		}
	}
}

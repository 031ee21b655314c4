/*
 * Builds the JSON request bodies for public-number queries and turns the server reply into a map
 * of pubInfo objects keyed by pubId. The two builders read a local number record, either fetched
 * through NumNameManager or passed in as JSON strings. When countFlag is "1" they add encrypted
 * signs, sign-try summaries, "ec" values and unsubscribe command signs. They then call
 * NumNameManager.updateMarkByNum for numbers that carried such data. The parser requires status 2,
 * hands the body's signStr and subSignStr fields to AreaCodeResponseParser.handleUploadInfo, then
 * merges each entry's number list and menu tree into its pubInfo object.
 */
package cn.com.xy.sms.sdk.net.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.NumExtraInfo;
import cn.com.xy.sms.sdk.db.entity.PubInfoUploadType;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameRecord;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.db.entity.pubinfo.SignItem;
import cn.com.xy.sms.sdk.db.entity.pubinfo.SignItemDao;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.util.DateUtils;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyBinaryPatchApi;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑请求json串
 */
public final class PubInfoJsonBuilder {

	private static int DEFAULT_STATE = 0x01;
	private static int SECOND_STATE = 0x02;
	private static String ENABLED_VALUE = "1";
	/**
	 * Marker for an unknown nameType, compared against both PubInfoDao.queryNameType results and
	 * optInt defaults so that "f" is only sent when a real value exists.
	 */
	private static final int NO_VALUE = -1;

	private static int retryCount = 0;

	/**
	 * Held in buildSignSummary so that querying pending sign items for a number and setting their
	 * status to 1 happen as one step across threads.
	 */
	private static final Object syncLock = new Object();

	/**
	 * 查询单个号码的public信息json
	 *
	 * @param num 号码
	 * @param cnum 为null时取本地记录中的cnum
	 * @param areaCode 区号
	 * @param iccidStr iccid
	 * @param countFlag 为"1"时附加签名信息
	 * @return 编辑后的json串 ,json为空时返回null
	 */
	public static String buildNumQueryJson(String num, String cnum, String areaCode, String iccidStr, String countFlag) {
		// An explicit cnum is used even when empty; only a null cnum falls back to the local
		// record's cnum, or to "" when no record exists.
		String fCnum = cnum;
		NumNameRecord nnRecord = NumNameManager.queryDataByNum(StringUtils.getPhoneNumberNo86(num), false);
		if (cnum == null) {
			if (null == nnRecord) {
				fCnum = "";
			} else {
				fCnum = nnRecord.getCnum();
			}
		}
		JSONObject reJsonObj = new JSONObject();
		try {
			reJsonObj.put("timemills", XyBinaryPatchApi.queryVersion(null));

			JSONArray numParams = new JSONArray();
			JSONObject numParamsObj = new JSONObject();
			numParamsObj.put("cnum", fCnum);
			numParamsObj.put("iccid", iccidStr);
			numParamsObj.put("imsi", XyUtil.getMid(iccidStr));

			JSONArray numList = new JSONArray();
			JSONObject numInfo = new JSONObject();
			numInfo.put("num", num);
			numInfo.put("areaCode", areaCode);

			// These flags note which of sign, sign code ("ec") or unsubscribe data was attached;
			// if any is set, the record's marks are updated at the end.
			boolean hasSign = false, hasFangWu = false, hasSubSign = false;
			// Without countFlag "1" or a local record, numInfo carries only num and areaCode.
			if (("1".equals(countFlag)) && nnRecord != null) {
				if (!StringUtils.isNull(nnRecord.getName())) {
					hasSign = true;
					String encryptSignN = nnRecord.getName();
					numInfo.put("sign", AreaCodeResponseParser.encryptSign(encryptSignN));
					int fNum = PubInfoDao.queryNameType(nnRecord.getNum(), areaCode);

					// Example: queryNameType returning -1 adds no "f", while 0 adds "f":"0" as a
					// string.
					if (fNum != NO_VALUE) { // f>=0
						numInfo.put("f", fNum + "");
					}
				}
				// 签名增加
				JSONObject signJSONObject = buildSignSummary(num);
				if (signJSONObject != null) {
					numInfo.put("sg", signJSONObject.optString("sg"));
					numInfo.put("tc", signJSONObject.optString("tc"));
				}
				// 富号码
				if (nnRecord.getMarkEc() == 1 && !StringUtils.isNull(nnRecord.getEc())) {
					hasFangWu = true;
					String fwCode = nnRecord.getEc();
					numInfo.put("ec", fwCode);
				}
			}
			numList.put(numInfo);
			numParamsObj.put("numList", numList);
			numParams.put(numParamsObj);
			reJsonObj.put("numParams", numParams);
			//号码签名
			if ("1".equals(countFlag) && nnRecord != null && nnRecord.getMarkCmd() == 1
					&& !StringUtils.isNull(nnRecord.getCmd())) {
				// The command sign goes into a top-level "unSubscribe" object, not into numInfo;
				// hasSubSign stays true even if buildNumSignJson returns null, so the marks are
				// still updated.
				hasSubSign = true;
				JSONObject subSignjsonObj = new JSONObject();
				String subSignStr = nnRecord.getCmd();
				JSONObject subJsonObj = buildNumSignJson(num, subSignStr);
				if (subJsonObj != null) {
					JSONArray subSignJsonArray = new JSONArray();
					subSignJsonArray.put(subJsonObj);
					subSignjsonObj.put("numSign",subSignJsonArray);
					reJsonObj.put("unSubscribe", subSignjsonObj);
				}
			}
			if (hasSign || hasSubSign || hasFangWu) {
				// Reached only when something was attached, and each flag can only be set while
				// nnRecord is non-null.
				NumNameManager.updateMarkByNum(nnRecord.getNum(), 0, 0);
			}
		} catch (Throwable e) {
		}
		// Exceptions are swallowed, so whatever was put before the failure is still returned; null
		// comes back only when not even "timemills" was added.
		if (reJsonObj.length() == 0) {
			return null;
		}
		return reJsonObj.toString();
	}

	/**
	 * Each list item is a JSON string of a local record with fields such as num, name, cmd, ec,
	 * version, nameType, markCmd, markEC and areaCode; a null or empty list returns null.
	 */
	public static String buildBatchNumQueryJson(List<String> locallist, String iccid, String countFlag) {
		if (locallist == null || locallist.isEmpty()) {
			return null;
		}
		JSONObject reJsonObj = new JSONObject();
		try {
			// 添加版本号
			reJsonObj.put("timemills", XyBinaryPatchApi.queryVersion(null));

			JSONArray numParams = new JSONArray();
			JSONObject numParamsObj = new JSONObject();
			String iccidStr = iccid;
			// An empty iccid is replaced by the device ICCID read through the application context.
			if (StringUtils.isNull(iccid)) {
				iccidStr = IccidLocationUtil.getICCID(Constant.getContext());
			}
			numParamsObj.put("iccid", iccidStr);
			numParamsObj.put("imsi", XyUtil.getMid(iccidStr));

			JSONArray numList = new JSONArray();
			List<JSONObject> jList = new ArrayList<JSONObject>();
			List<String> nums = new ArrayList<String>();
			List<String> locNums = new ArrayList<String>();
			// Duplicates are dropped by exact string match, so two differently written strings for
			// the same num both stay; a malformed string throws and leaves only "timemills" in the
			// result.
			for (String loc : locallist) {
				if (!locNums.contains(loc)) {
					locNums.add(loc);
					JSONObject jsonLoc = new JSONObject(loc);
					jList.add(jsonLoc);
					nums.add(jsonLoc.optString("num"));
				}
			}

			Map<String, Map<String, StringBuilder>> fwMap = null;

			// Extra per-number info is only queried when countFlag is "1"; the map is keyed by num
			// and each value holds "ac", "rc" and "dt" builders.
			if ("1".equals(countFlag)) {
				fwMap = NumExtraInfo.queryByNums(nums);
			}
			String num = null, name = null, subSignStr = null, fangwu = null, version = null;
			int f = NO_VALUE, isEC = NO_VALUE, isCMD = NO_VALUE;
			JSONObject subJsonObj = null;
			JSONArray subSignJsonArray = new JSONArray();
			JSONObject subSignjsonObj = new JSONObject();
			List<String> markNums = new ArrayList<String>();
			// Read once for the whole batch; it gates the encrypted sign and the sign summary, but
			// not the extra ac/rc/dt info, "ec" or command signs.
			boolean numnamePower = NumNameManager.numNamePower();
			for (JSONObject json : jList) {
				num = json.optString("num");
				name = json.optString("name");
				subSignStr = json.optString("cmd"); // 订阅号码的命令
				fangwu = json.optString("ec"); // 房屋信息
				version = json.optString("version");
				// A missing nameType yields -1, so no "f" is sent for that number.
				f = json.optInt("nameType", NO_VALUE);
				isCMD = json.optInt("markCmd");

				isEC = json.optInt("markEC");
				boolean hasName = false, hasFangwu = false, hasSubSign = false;
				// Entries with an empty num are skipped entirely and get no numInfo.
				if (!StringUtils.isNull(num)) {
					JSONObject numInfo = new JSONObject();
					numInfo.put("num", num);
					String areaCode = XyUtil.getFirstAreaCode(json.optString("areaCode"));
					if (!StringUtils.isNull(areaCode)) {
						numInfo.put("areaCode", areaCode);
					}
					if (("1".equals(countFlag))) {
						// optString yields "" rather than null for a missing name, so this block
						// runs for every entry when countFlag is "1"; each field then depends on
						// its own check.
						if (name != null) {
							if (!StringUtils.isNull(name) && numnamePower) {
								hasName = true;
								numInfo.put("sign", AreaCodeResponseParser.encryptSign(name));
								if (f != NO_VALUE) { // f>=0
									numInfo.put("f", f + "");
								}
							}
							// 增加房屋信息
							Map<String, StringBuilder> fwInfoMap = fwMap == null ? null : fwMap.get(num);
							if (fwInfoMap != null && !fwInfoMap.isEmpty()) {
								numInfo.put("ac", fwInfoMap.get("ac"));
								numInfo.put("rc", fwInfoMap.get("rc"));
								numInfo.put("dt", fwInfoMap.get("dt"));
							}
							if (numnamePower) {
								// 签名增加
								JSONObject signJSONObject = buildSignSummary(num);
								if (signJSONObject != null) {
									numInfo.put("sg", signJSONObject.optString("sg"));
									numInfo.put("tc", signJSONObject.optString("tc"));
								}
							}

							if (isEC == 1 && !StringUtils.isNull(fangwu)) {
								hasFangwu = true;
								numInfo.put("ec", fangwu);
							}
							// Command signs from all numbers are collected into one shared array
							// and emitted once under "unSubscribe".
							if (isCMD == 1 && !StringUtils.isNull(subSignStr)) {
								hasSubSign = true;
								subJsonObj = buildNumSignJson(num, subSignStr);
								if (subJsonObj != null) {
									subSignJsonArray.put(subJsonObj);
								}
							}
							// Copied as is; a missing version becomes "".
							numInfo.put("versionCode", version);
						}
						if (hasName || hasSubSign || hasFangwu) {
							markNums.add(num);
						}
					}
					numList.put(numInfo);
				}
			}
			if (subSignJsonArray.length() > 0) {
				subSignjsonObj.put("numSign",subSignJsonArray);
				reJsonObj.put("unSubscribe", subSignjsonObj);
			}
			numParamsObj.put("numList", numList);
			numParams.put(numParamsObj);
			reJsonObj.put("numParams", numParams);
			// All numbers that carried a sign, "ec" or command are updated in one call.
			if (markNums.size() > 0) {
				NumNameManager.updateMarkByNum(markNums, 0, 0);
			}
		} catch (Throwable e) {

		}
		if (reJsonObj.length() == 0) {
			return null;
		}
		return reJsonObj.toString();
	}

	/**
	 * 以默认标识解析返回json包
	 * @param response
	 * @return
	 */
	private static Map<String, JSONObject> fetchPubInfoDefault(String response) {
		return parsePubInfoResponse(response, null);
	}

	/**
	 * 解析返回json包
	 * 
	 * @param response
	 * @param flag
	 * @return
	 */
	public static Map<String, JSONObject> parsePubInfoResponse(String response, String flag) {
		if (StringUtils.isNull(response)) {
			return null;
		}
		try {
			// 解析返回信息
			JSONObject orgJsonObj = new JSONObject(response);

			// A missing status reads as 0, so anything other than an explicit 2 returns null.
			int reStatus = orgJsonObj.optInt("status");
			// 如果返回包中的全局状态为2，则说明返回值中包含正确值，那么解析返回值
			if (reStatus == 2) {
				// 获取返回实体
				JSONObject repJsonObj = orgJsonObj.optJSONObject("body");
				// Both upload handlers run before the body null check; uploadSignField returns
				// quietly on a null body.
				uploadSignStr(repJsonObj);
				uploadSubSignStr(repJsonObj);
				if (repJsonObj != null) {
					// The resulting map is passed to ParseManager.obtainPublicLogoByLogoName
					// before being returned.
					Map<String, JSONObject> rePubNum = parsePubInfoList(repJsonObj, flag);
					ParseManager.obtainPublicLogoByLogoName(rePubNum);
					return rePubNum;
				}
			}

		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * 解析body内容
	 * @param rePubInfoListJson
	 * @return
	 */
	private static Map<String, JSONObject> parsePubInfoObject(JSONObject rePubInfoListJson) {
		return parsePubInfoList(rePubInfoListJson,null);
	}

	/**
	 * 解析号码json信息
	 * @param rePubInfoListJson
	 * @param flag
	 * @return
	 */
	private static Map<String, JSONObject> parsePubInfoList(JSONObject rePubInfoListJson, String flag) {
		Map<String, JSONObject> rePubNumMap = new HashMap<String, JSONObject>();
		try {
			// If pubInfoList is absent the loop throws and the outer catch returns the empty map.
			JSONArray pubArr = rePubInfoListJson.optJSONArray("pubInfoList");
			for (int i = 0; i < pubArr.length(); i++) {
				try {
					JSONObject pubObj = pubArr.getJSONObject(i);
					JSONObject pubInfoJson = pubObj.optJSONObject("pubInfo");
					if (pubInfoJson != null) {
						// 如果接口返回pubInfo字段中的"id"是否为空或者null
						String pubInfoId = pubInfoJson.optString("id");
						// 如果接口返回pubInfo字段中的"rid"是否为空或者null
						String rid = pubInfoJson.optString("rid");
						// A pubInfo with a rid but no id gets the placeholder id "0".
						if (TextUtils.isEmpty(pubInfoId) && !TextUtils.isEmpty(rid)) {
							// 如果出现"id"为空, "rid"不为空, 那么给pubInfo加一个字段id=0
							pubInfoJson.put("id", "0");
						}
					}
					JSONArray pubNumArr = pubObj.optJSONArray("pubNumList");
					String pubId = null;
					if (null != pubNumArr && pubNumArr.length() > 0) {
						JSONObject pubNumJson = null;
						for (int j = 0; j < pubNumArr.length(); j++) {
							pubNumJson = pubNumArr.getJSONObject(j);
							// The server's "f" is copied into "nameType" as a string, matching the
							// key the batch builder reads.
							if (pubNumJson.has("f"))
								pubNumJson.put("nameType", pubNumJson.optString("f"));

							// Each number overwrites pubId, so the last one in pubNumList wins;
							// example: numbers with pubId "7" then "9" give pubId "9", and the
							// whole array is attached as pubNumInfolist.
							pubId = pubNumJson.optString("pubId");
							pubInfoJson.put("pubId", pubId);
							pubInfoJson.put("pubNumInfolist", pubNumArr);
						}
					}
					JSONObject pubMenuObj = pubObj.optJSONObject("menuInfo");
					// A menu is accepted only if its pubId equals that last pubId; with no numbers
					// pubId is null and every menu is skipped.
					if (pubMenuObj != null && pubMenuObj.optString("pubId").equals(pubId)) {
						// 合法菜单
						String menuPubId = pubMenuObj.optString("pubId");
						JSONArray menuArr = pubMenuObj.optJSONArray("menuList");
						JSONArray pubMenuInfoArr = new JSONArray();
						Map<String, Object> menuCache = new HashMap<String, Object>();
						for (int k = 0; k < menuArr.length(); k++) {
							JSONObject menuObj = menuArr.optJSONObject(k);
							menuObj.put("pubId", menuPubId);
							String menuType = menuObj.optString("menuType");
							String actionData = menuObj.optString("actionData");

							// 如果actionData为空, 这里根据menuType做action data映射.
							if (!"menu".equalsIgnoreCase(menuType) && StringUtils.isNull(actionData)) {
								String automatchActionData = PubInfoDao.buildActionData(menuType, menuObj);
								actionData = automatchActionData;

							}

							menuObj.put("actionData", actionData);

							String menuCode = menuObj.optString("menuCode");
							String menuName = menuObj.optString("menuName");
							String menuExtend = menuObj.optString("extend");
							String menuItemPubId = menuObj.optString("pubId");

							// A two-character code is a top menu and a four-character code is a
							// submenu of its first two characters, e.g. "0102" under "01"; other
							// lengths are ignored.
							if (menuCode.length() == 2) { // 主菜单code
								JSONObject rclkMenuJson = null;
								// 如果是“菜单”menuType, 不添加action data
								if (!"menu".equalsIgnoreCase(menuType)) {

									rclkMenuJson = JsonUtil.getJsonObject(menuObj,
											"menuCode", menuCode, "pubId", menuItemPubId, "extend", menuExtend, "name",
											menuName, "type", menuType, "action_data", actionData,
											"ruleExtendVal", String.valueOf(PubInfoDao.getRuleExtendVal(actionData)),
											"isCornerClick", String.valueOf(PubInfoDao.isCornerClick(flag, actionData))
									);
								} else {
									rclkMenuJson = JsonUtil.getJsonObject(menuObj,
											"menuCode", menuCode, "pubId", menuItemPubId, "extend", menuExtend, "name",
											menuName, "type", menuType);

									// 获取缓存信息，如果有二级菜单编码匹配的，放入
									JSONObject cacheMenuObj = (JSONObject) menuCache.get(menuCode);
									JSONArray secondMenuArr = null;

									// 若对象为空，则说明之前没有二级codeList，加上
									// 若存在，则获取返回存储解析二级菜单的数组
									if (cacheMenuObj != null) {
										secondMenuArr = cacheMenuObj.optJSONArray("secondmenu");
									}
									if (secondMenuArr == null) {
										secondMenuArr = new JSONArray();
									}
									rclkMenuJson.put("secondmenu", secondMenuArr);
									// Caching the object already placed in pubMenuInfoArr lets
									// later submenus append straight into its secondmenu array;
									// non-"menu" top items are never cached, so submenus under
									// them end up only in a placeholder.
									menuCache.put(menuCode, rclkMenuJson);
								}
								if (rclkMenuJson != null) {
									pubMenuInfoArr.put(rclkMenuJson);
								}
							} else if (menuCode.length() == 4) { // 二级菜单code
								// 构建二级菜单json对象
								JSONObject secondMenuJson = JsonUtil.getJsonObject(menuObj,
										"menuCode", menuCode, "pubId", menuItemPubId, "extend", menuExtend, "name", menuName,
										"type", menuType, "action_data", actionData,
										"ruleExtendVal", String.valueOf(PubInfoDao.getRuleExtendVal(actionData)), "isCornerClick",
										String.valueOf(PubInfoDao.isCornerClick(flag, actionData)));

								// 获取该二级菜单对应的主菜单code
								String topMenuKey = menuCode.substring(0, 2);
								// 获取该主菜单对应的缓存
								JSONObject cacheMenuObj = (JSONObject) menuCache.get(topMenuKey);

								// 若对象为空，则说明没有该主菜单对应的解析过的缓存，那么新建
								// 若存在，则获取该主菜单对应的二级菜单数组
								if (cacheMenuObj == null) {
									cacheMenuObj = new JSONObject();
									JSONArray secondMenuArr = new JSONArray();
									// 将二级菜单的信息写到二级菜单中
									secondMenuArr.put(secondMenuJson);

									cacheMenuObj.put("secondmenu", secondMenuArr);
									menuCache.put(topMenuKey, cacheMenuObj);
								} else {
									JSONArray secondMenuArr = cacheMenuObj.optJSONArray("secondmenu");
									// 将二级菜单的信息写到该主菜单对应的二级菜单数组中
									secondMenuArr.put(secondMenuJson);
								}
							}

						}

						// 遍历结束后清空缓存
						menuCache.clear();
						// 然后将完整的pubMenuInfo项合入到公共号码信息中
						pubInfoJson.put("pubMenuInfolist", pubMenuInfoArr);
					}

					// Keyed by pubId, which may be null; a later entry with the same pubId
					// replaces an earlier one.
					rePubNumMap.put(pubId, pubInfoJson);
				} catch (Exception e) {
					// One failing entry stops the whole loop; entries already parsed stay in the
					// map.
					break;
				}

			}
		} catch (Exception e) {
		}
		return rePubNumMap;
	}

	private static void uploadSignStr(JSONObject repJsonObj) {
		uploadSignField(repJsonObj, "signStr", PubInfoUploadType.TaskType.UPLOAD_PUBINFO_SIGN_NEW, 0);
	}

	private static void uploadSignField(JSONObject repJsonObj, String field, PubInfoUploadType.TaskType bTaskType, int expectStatus) {
		try {
			if(null == repJsonObj ||  StringUtils.isNull(field)){
				return;
			}
			if (!repJsonObj.has(field)) {
				return;
			}
			String rightTryInfoStr = repJsonObj.optString(field);

			if (StringUtils.isNull(rightTryInfoStr))
				return;

			// The raw field string is passed on with the given task type; any exception is
			// swallowed, as are null, missing or empty inputs above.
			AreaCodeResponseParser.handleUploadInfo(bTaskType, rightTryInfoStr,0);
		} catch (Throwable e) {

		}

	}
	
	/**
	 * Returns {"sg","tc"} summarising pending sign items for num, or null when num is empty, the
	 * DexUtil switch is off, nothing is pending or building fails.
	 */
	private static JSONObject buildSignSummary(String num) {
		if (StringUtils.isNull(num)) {
			return null;
		}
		if (!DexUtil.mRunNewUploadPubInfoSign) {
			return null;
		}

		List<SignItem> list;
		synchronized (syncLock) {
			// 获取数据
			list = SignItemDao.queryByNum(num, true);
			if (list == null || list.size() == 0) {
				// 没数据直接返回空
				return null;
			} else {
				// Items are set to status 1 inside the lock before the summary is built, so they
				// stay marked even if building later fails.
				SignItemDao.updateStatusByNum(num, 1);
			}
		}
		try {
			JSONObject signJSONObject = new JSONObject();

			// Limits how many group separators are written: the loop breaks at a group boundary
			// once the count reaches it, so a limit of 10 allows at most 11 groups.
			int fngSignTrycycle = (int) DexUtil.getUpdateCycleByType(48, 10L);
			// 拼装json
			StringBuilder fngAppStrBuilder = new StringBuilder();
			StringBuilder fngTryCountBuilder = new StringBuilder();
			int len = list.size();
			int fngSignAppCount = 0;
			String preFngAppTryStatus = null;
			for (int i = 0; i < len; i++) {
				SignItem signItem = list.get(i);
				boolean isFngAppDifferent = false;
				// 不同指纹加分隔符
				if (signItem != null && preFngAppTryStatus != null && !signItem.getGroupKey().equals(preFngAppTryStatus)) {
					isFngAppDifferent = true;
				}

				if (isFngAppDifferent) {
					if (fngSignAppCount >= fngSignTrycycle) {
						break;
					}
					fngAppStrBuilder.append("|");
					// The previous group's trailing ";" in tc is replaced by "|" so groups line up
					// with the "|" separators in sg.
					fngTryCountBuilder.deleteCharAt(fngTryCountBuilder.length() - 1);
					fngTryCountBuilder.append("|");
					++fngSignAppCount;
				}

				if (preFngAppTryStatus == null || isFngAppDifferent) {
					// Only the first item of each group contributes its fingerprint, and one fixed
					// fingerprint value is left out, leaving an empty slot between separators.
					if (!signItem.getFingerprint().equals("4144759d6b03ac760966a34164f31e9592c9e2fb5ac64c58ba89a48b1183d175")) {
						fngAppStrBuilder.append(signItem.getFingerprint());
					}
				}

				// Each item adds "days_tryCount;", where days is the day difference between its
				// yyyyMMdd tryDate and now, e.g. "3_2;".
				fngTryCountBuilder.append(DateUtils
						.differentDaysByMillisecond(DateUtils.getTime(signItem.getTryDate(), "yyyyMMdd"),
								System.currentTimeMillis()));
				fngTryCountBuilder.append("_");
				fngTryCountBuilder.append(signItem.getTryCount());
				fngTryCountBuilder.append(";");
				preFngAppTryStatus = signItem.getGroupKey();
			}
			// The final ";" is dropped; example: group A with items 3_2 and 1_1, then group B with
			// 0_4, gives sg "fpA|fpB" and tc "3_2;1_1|0_4".
			fngTryCountBuilder.deleteCharAt(fngTryCountBuilder.length() - 1);
			signJSONObject.put("sg", fngAppStrBuilder);
			signJSONObject.put("tc", fngTryCountBuilder);
			return signJSONObject;

		} catch (Throwable e) {

		}
		return null;
	}

	private static JSONObject buildNumSignJson(String num, String subSignStr) {
		try{
			if (StringUtils.isNull(num) || StringUtils.isNull(subSignStr)){
				return null;
			}

			// Command strings hold several parts joined by ";&XY_PIX&;"; each part is encrypted
			// and the results joined with ";", e.g. "a;&XY_PIX&;b" becomes enc(a);enc(b).
			String[] arr = subSignStr.split(";&XY_PIX&;");
			StringBuilder strb = new StringBuilder();
			for (String str : arr) {
				if (strb.length()>0){
					strb.append(";");
				}
				strb.append(AreaCodeResponseParser.encryptSubSign(str));
			}
			// split always yields at least one part, so null here only happens when every
			// encrypted part is empty.
			if (strb.length() == 0){
				return null;
			}
			JSONObject subJsonObj = new JSONObject();
			subJsonObj.put("num",num);
			subJsonObj.put("sign",strb);
			return subJsonObj;
		}catch (Exception e){

		}
		return null;
	}


	private static void uploadSubSignStr(JSONObject repJsonObj) {
		// Same path as signStr, but subSignStr is handed over with the UPLOAD_PUBINFO_CMD task
		// type.
		uploadSignField(repJsonObj, "subSignStr", PubInfoUploadType.TaskType.UPLOAD_PUBINFO_CMD, 0);

	}
}

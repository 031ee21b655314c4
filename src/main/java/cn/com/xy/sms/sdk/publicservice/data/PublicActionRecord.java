package cn.com.xy.sms.sdk.publicservice.data;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.db.SdkDBManager;
import com.xy.bizport.db.dao.PublicInfoActionFkDao;
import com.xy.bizport.util.AreaCodeUtils;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicActionRecord {

	private JSONObject record;
	private String recordKey;
	private String pnum;

	public static String buildKey(String pnum, long timestamp) {
		String dateStr = CommonUtils.formatDate(timestamp, "yyyyMMdd");
		return CommonUtils.digest(CommonUtils.concat(new String[] { pnum, dateStr }));
	}

	public PublicActionRecord(String pnum, long timestamp, Map<String, String> sInfo) {
		this.pnum = pnum;
		this.recordKey = buildKey(pnum, timestamp);
		String dateStr = CommonUtils.formatDate(timestamp, "yyyyMMdd");
		this.record = PublicInfoActionFkDao.getInstance().queryById((Object) this.recordKey);

		if (this.record == null) {
			this.record = new JSONObject();

			try {
				this.record.put("id", this.recordKey);
				this.record.put("pnum", pnum);
				this.record.put("dt", dateStr);
			} catch (JSONException e) {
				LogManager.d("PublicInfoActionFk", "init fail: " + e);
			}
		}
	}
	


	private String wrapKey(String key) {
		return "%" + key + "%";
	}

	private String buildContent(String type, JSONObject obj) {
		String splitChar = OnlineConfigUtils.getStringValue("ONLINE_CONFIG_SPLIT", "\u0001");
		String lackChar = OnlineConfigUtils.getStringValue("ONLINE_CONFIG_LACK", "");
		StringBuilder sb = new StringBuilder();
		String areaCode = AreaCodeUtils.getAreaCode(pnum, null);
		JSONObject jsonObj = this.queryPublicInfo(pnum, areaCode);
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}

		String rid = jsonObj.optString("rid");
		sb.append(CommonUtils.joinFields(splitChar, lackChar,
				new String[] { TextUtils.isEmpty(rid) ? jsonObj.optString("pubId") : rid, pnum,
						areaCode, SdkCompatUtils.signSemicolonList(jsonObj.optString("name")), 
						}));
		sb.append(splitChar);
		if ("md".equalsIgnoreCase(type)) {
			sb.append(CommonUtils.joinFields(splitChar, lackChar, 
					new String[] { obj.optString("menuCode"), 
							       this.getMenuName(obj),
							       obj.optString("menu_item_action_data")}));
		} else if ("ad".equalsIgnoreCase(type)) {
			sb.append(CommonUtils.joinFields(splitChar, lackChar, new String[] { obj.optString("titleNo"), obj.optString("ruleId"), obj.optString("serviceId"),
					obj.optString("servicePriority"), obj.optString("type"), obj.optString("btn_name")}));
		}

		return Base64.encodeToString(sb.toString().getBytes(), 3);
	}

	// Prefers a row with a specific area code; otherwise the last row found
	private JSONObject queryPublicInfo(String pubId, String areaCode) {
		JSONObject jsonObj = null;
		SdkDBManager sdkDBManager = SdkDBManager.getInstance();
		List<JSONObject> results = sdkDBManager.rawQuery(
				"select A.num,A.areaCode,A.pubId,B.rid, C.name from tb_public_num_info as A left join tb_public_info as B on A.pubId = B.pubId left join tb_num_name as C on A.num = C.num where (A.num = ? and (A.areaCode like ? or  A.areaCode like '%CN%')) and ( A.nameType = '0' or (A.pubId=C.last_name_pubid))",
				new String[] { pubId, this.wrapKey(areaCode) });
		if (results != null && results.size() > 0) {
			Iterator<JSONObject> iterator = results.iterator();

			while (iterator.hasNext()) {
				jsonObj = iterator.next();
				String numberAreaCode = jsonObj.optString("areaCode");
				if (TextUtils.isEmpty(numberAreaCode) || numberAreaCode.contains("CN")) {
					continue;
				}
				break;
			}
		}
		return jsonObj;
	}

	public static boolean isMenuType(JSONObject actionEntry) {
		String type = actionEntry.optString("uiType");
		return "MENU".equalsIgnoreCase(type);
	}

	private String getMenuName(JSONObject obj) {
		String actionData = obj.optString("menu_item_action_data");
		String menuName = null;
		if (!TextUtils.isEmpty(actionData)) {
			try {
				JSONObject actionDataObj = new JSONObject(StringUtils.decode(actionData));
				menuName = actionDataObj.optString("menuName");
			} catch (JSONException e) {
				LogManager.d("PublicInfoActionFk", "optMenuName fail: " + e);
			}
		}
		return menuName;
	}

	public void recordClick(JSONObject obj) {
		String type = isMenuType(obj) ? "md" : "ad";
		
		try {
			String content = this.record.optString(type);
			JSONObject contentObj;
			if (!TextUtils.isEmpty(content)) {
				contentObj = new JSONObject(content);
			} else {
				contentObj = new JSONObject();
			}

			String key = this.buildContent(type, obj);
			if (!TextUtils.isEmpty(key)) {
				int count = contentObj.optInt(key);
				contentObj.put(key, count + 1);
				this.record.put(type, contentObj);
				PublicInfoActionFkDao.getInstance().save(this.record);
			}
		} catch (Throwable e) {
			LogManager.d("DataManagement", "clickRecord fail: " + e);
		}
	}
}

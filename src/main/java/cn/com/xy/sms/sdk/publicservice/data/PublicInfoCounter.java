package cn.com.xy.sms.sdk.publicservice.data;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.PublicServiceFactory;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.PublicInfoFkDao;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicInfoCounter {

	private static final List<Integer> enabledActions = new ArrayList<Integer>();

	static {
		if ("true".equalsIgnoreCase(PublicServiceFactory.getInstance().getSwitchValue(2L, null))) {
			enabledActions.add(1);
		} else {
			enabledActions.add(1);
			enabledActions.add(2);
			enabledActions.add(3);
			enabledActions.add(4);
		}
	}

	JSONObject record;
	private String pnum;
	private String source;
	private String area;
	private String recordId;

	public static String buildId(String pnum, String source, String area, long timestamp) {
		String datStr = CommonUtils.formatDate(timestamp, "yyyyMMdd");
		return PublicInfoCounter.hashId(pnum, SdkCompatUtils.signSemicolonList(source), area, datStr);
	}

	private static String hashId(String pnum, String signStr, String areaCode, String dateStr) {
		return CommonUtils.digest(CommonUtils.concat(new String[] { pnum, signStr, areaCode, dateStr }));
	}

	public PublicInfoCounter(String pnum, String source, String area, long timestamp) {
		this.pnum = pnum;
		this.source = source;
		this.area = area;
		String dateStr = CommonUtils.formatDate(timestamp, "yyyyMMdd");
		this.recordId = PublicInfoCounter.hashId(pnum, SdkCompatUtils.signSemicolonList(source), area, dateStr);
		this.record = PublicInfoFkDao.getInstance().queryOne("id=?", this.recordId);

		if (this.record == null) {
			this.record = new JSONObject();
			try {
				this.record.put("id", this.recordId);
				this.record.put("pnum", pnum);
				this.record.put("s", SdkCompatUtils.signSemicolonList(source));
				this.record.put("ar", area);
				this.record.put("dt", dateStr);
			} catch (JSONException e) {
				LogManager.d("PublicInfoFk", "init fail: " + e);
			}
		}
	}

	private void dispatch(int action, Map<String, Object> cardMap) {
		switch (action) {
		case 1:
			updateAc();
			break;
		case 2:
			updateRc(cardMap);
			break;
		case 3:
			updateRid();
			break;
		case 4:
			updateSData(cardMap);
			break;
		}
	}
	
	private void updateRid() {
		try {
			JSONObject obj = SdkCompatUtils.queryPublicNumInfo(this.pnum, this.source, this.area);
			StringBuilder sb = new StringBuilder();
			if (obj != null) {
				sb.append(obj.optString("rid"));
				if (TextUtils.isEmpty(sb)) {
					sb.append(obj.optString("pubId"));
					sb.append("*");
				}
			} else {
				sb.append("*");
			}
			this.record.put("rid", sb.toString());
		} catch (JSONException e) {
			LogManager.d("PublicInfoFk", "updateRid fail: " + e);
		}
	}
	
	private void updateSData(Map<String, Object> cardMap) {
		if (cardMap != null && cardMap.size() > 0 && hasTitleNum(cardMap)) {
			String key = buildSDataKey(cardMap);
			String jsonStr = this.record.optString("sd");
			JSONObject jsonObj = null;
			if (TextUtils.isEmpty(jsonStr)) {
				jsonObj = new JSONObject();
			} else {
				try {
					jsonObj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					LogManager.d("PublicInfoFk", "updateSData fail: " + e);
				}
			}

			if (jsonObj != null) {
				int count = jsonObj.optInt(key);
				try {
					jsonObj.put(key, count + 1);
					this.record.put("sd", jsonObj.toString());
				} catch (JSONException e) {
					LogManager.d("PublicInfoFk", "updateSData fail: " + e);
				}
			}

		}
	}
	
	private void updateRc(Map<String, Object> cardMap) {
		if (hasTitleNum(cardMap)) {
			int count = this.record.optInt("rc");
			try {
				this.record.put("rc", count + 1);
			} catch (JSONException e) {
				LogManager.d("PublicInfoFk", "updateRc fail: " + e);
			}
		}
	}
	
	private boolean hasTitleNum(Map<String, Object> cardMap) {
		return cardMap != null && 
			   cardMap.containsKey("title_num") &&
			   !TextUtils.isEmpty(String.valueOf(cardMap.get("title_num")));
	}
	
	public void updateAc() {
		int count = this.record.optInt("ac");
		try {
			this.record.put("ac", count + 1);
		} catch (JSONException e) {
			LogManager.d("PublicInfoFk", "updateAc fail: " + e);
		}
	}

	public void save(Map<String, Object> cardMap) {
		Iterator<Integer> iterator = enabledActions.iterator();
		while (iterator.hasNext()) {
			int action = iterator.next();
			dispatch(action, cardMap);
		}
		
		try {
			PublicInfoFkDao.getInstance().save(this.record);
		} catch (Throwable e) {
			LogManager.d("PublicInfoFk", "updateData fail: " + e);
		}
	}
	
	public String buildSDataKey(Map<String, Object> map) {
		if (map == null) {
			return "";
		}
		String splitString = OnlineConfigUtils.getStringValue("ONLINE_CONFIG_SPLIT", "\u0001");
		String lackString = OnlineConfigUtils.getStringValue("ONLINE_CONFIG_LACK", "");
		String important1 = String.valueOf(map.get("title_num"));
		String important2 = String.valueOf(map.get("mactchs_id"));
		String important3 = String.valueOf(map.get("ex_parsertype"));
		String key = CommonUtils.joinFields(splitString, lackString, new String[] { important1, important2, important3 });
		return key;
	}
}

/*
 * Holds one public account as three JSON parts (the account info, its number entry and its menu
 * list) and derives time windows from them. Every constructor that gets its data ends in init.
 * init sets the valid range, clips the menu range to it and wraps each menu in a TimeWindowEntry
 * clipped to the menu range; it also writes a nameType into the number entry. parseAccounts turns
 * one server response into several accounts, and the getters read straight from the JSON parts,
 * with fallbacks when a part is null.
 */
package cn.com.xy.sms.sdk.publicservice.data;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.log.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccount {
	public JSONObject info;
	public JSONArray menuList;
	public JSONObject numberInfo;
	private String key;
	/**
	 * Stays 0 until markActive sets it to 1.
	 */
	private int state = 0;
	public List<TimeWindowEntry> menuEntries = new ArrayList<TimeWindowEntry>();
	private long timestamp = 0;
	/**
	 * The default ranges have start and end 0, which isUnbounded reports as bounded, so an account
	 * that never runs init in full is not available.
	 */
	public TimeRange validRange = new TimeRange();
	public TimeRange menuRange = new TimeRange();

	public PublicAccount(JSONObject infoObj, JSONObject numberInfoObj, JSONArray menuListArr) {
		init(infoObj, numberInfoObj, menuListArr);
	}

	/**
	 * Takes numberInfo, or else the first pubNumList entry; with neither it returns before init
	 * and leaves every field at its default. The pubId from info, or from numberInfo when info has
	 * none, is copied into info and into each menu. A failure here, such as a missing info or
	 * menuList, is swallowed, and init runs with the parts as found.
	 */
	public PublicAccount(JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONObject numberInfoObj = jsonObject.optJSONObject("numberInfo");

			if (numberInfoObj == null) {
				JSONArray pubNumList = jsonObject.optJSONArray("pubNumList");
				if (pubNumList == null || pubNumList.length() == 0) {
					return;
				}
				numberInfoObj = pubNumList.optJSONObject(0);
			}

			JSONObject infoObj = jsonObject.optJSONObject("info");
			JSONArray menuListArr = jsonObject.optJSONArray("menuList");

			try {
				String pubId = infoObj.optString("pubId");

				if (pubId.isEmpty()) {
					pubId = numberInfoObj.optString("pubId");
				}

				infoObj.put("pubId", pubId);

				for (int m = 0; m < menuListArr.length(); ++m) {
					JSONObject menuObj = menuListArr.optJSONObject(m);
					menuObj.put("pubId", pubId);
				}
			} catch (Exception e) {
			}

			init(infoObj, numberInfoObj, menuListArr);
		}
	}

	/**
	 * Invalid JSON leaves the account uninitialized.
	 */
	public PublicAccount(String infoStr) {
		try {
			JSONObject jsonObj = new JSONObject(infoStr);
			init(jsonObj.optJSONObject("info"), jsonObj.optJSONObject("numberInfo"), jsonObj.optJSONArray("menuList"));
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Counts menus whose menuCode has exactly two characters: the codes "01", "0102" and "02" give
	 * 2.
	 */
	public static int countTwoCharMenus(JSONArray menuArr) {
		int result = 0;
		if (menuArr != null) {
			for(int i = 0 ; i < menuArr.length() ; i++) {
				JSONObject menu = menuArr.optJSONObject(i);
				String menuCode = menu.optString("menuCode");
				if (menuCode != null && menuCode.length() == 2 ) {
					result++;
				}
			}
		}
		return result;
	}
	
	public int countMenus() {
		return countTwoCharMenus(menuList);
	}

	// One account per entry of pubNumList, and per sign when the entry lists several signs separated by ';'
	public static List<PublicAccount> parseAccounts(JSONObject jsonObject) {
		List<PublicAccount> publicAccounts = new ArrayList<PublicAccount>();

		JSONArray pubNumList = jsonObject.optJSONArray("pubNumList");
		JSONArray menuList = jsonObject.optJSONArray("menuList");

		if (pubNumList == null || pubNumList.length() == 0) {
			return publicAccounts;
		}

		for (int i = 0; i < pubNumList.length(); i++) {
			JSONObject pubNumobj = pubNumList.optJSONObject(i);
			if (pubNumobj != null) {
				try {
					String pubId = pubNumobj.optString("pubId");
					// info is re-parsed from its text for each entry, so every account gets its
					// own copy holding its own pubId; each menu below is handled the same way. A
					// missing info makes this throw, and that entry is logged and skipped.
					JSONObject info = new JSONObject(jsonObject.optString("info"));
					info.put("pubId", pubId);
					JSONArray menuListArray = new JSONArray();

					if (menuList != null && menuList.length() != 0) {
						for (int j = 0; j < menuList.length(); j++) {
							String menuStr = menuList.optString(j);
							JSONObject menuObj = new JSONObject(menuStr);
							menuObj.put("pubId", pubId);
							menuListArray.put(menuObj);
						}
					}

					String signStr = pubNumobj.optString("sign");

					if (TextUtils.isEmpty(signStr)) {
						PublicAccount publicAccount = new PublicAccount(info, pubNumobj, menuListArray);
						publicAccounts.add(publicAccount);
					} else {
						// A sign of "a;;b" yields two accounts, each with a copy of the number
						// entry holding one sign; empty pieces are skipped.
						String[] signs = signStr.split(";");
						for (String sign : signs) {
							if (!TextUtils.isEmpty(sign)) {
								JSONObject pubNumobjCopy = new JSONObject(pubNumobj.toString());
								pubNumobjCopy.put("sign", sign);
								PublicAccount publicAccount = new PublicAccount(info, pubNumobjCopy, menuListArray);
								publicAccounts.add(publicAccount);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogManager.d("PublicService", "PublicInfoRepository ---- savePublicInfo: " + e);
				}
			}
		}

		return publicAccounts;
	}

	private void init(JSONObject infoObj, JSONObject numberInfoObj, JSONArray menuListArr) {
		this.info = infoObj;
		this.numberInfo = numberInfoObj;
		this.menuList = menuListArr;

		// Ranges and menu entries are built only when both info and numberInfo exist. Example:
		// startTime 100 and endTime 0 give 100..Long.MAX_VALUE, and menuStartTime 0 with
		// menuEndTime 500 gives 0..500, clipped to 100..500.
		if (info != null && this.numberInfo != null) {
			this.validRange = new TimeRange(info.optLong("startTime"), info.optLong("endTime"));
			this.menuRange = new TimeRange(info.optLong("menuStartTime"), info.optLong("menuEndTime"));
			this.menuRange.intersect(this.validRange);

			if (menuList != null) {
				for (int i = 0; i < menuList.length(); i++) {
					TimeWindowEntry menuEntry = new TimeWindowEntry(menuList.optJSONObject(i), this.menuRange);
					this.menuEntries.add(menuEntry);
				}
			}
		}

		if (this.numberInfo != null) {
			setNameType(this.numberInfo);
		}
	}

	/**
	 * Writes nameType into the given number entry itself: "1" when field f is "1", otherwise "0".
	 */
	private void setNameType(JSONObject numberObj) {
		try {
			String f = numberObj.optString("f");
			String nameType = nameTypeOf(f);
			numberObj.put("nameType", nameType);
		} catch (JSONException e) {
		}
	}

	private String nameTypeOf(String fValue) {
		String nameType = "0";
		if ("1".equalsIgnoreCase(fValue)) {
			nameType = "1";
		}
		return nameType;
	}

	public String getPubId() {
		return this.info == null ? "" : this.info.optString("pubId");
	}

	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	/**
	 * Also sets identType to 1, the value getIdentType falls back on.
	 */
	public void setNumber(String number) {
		if (this.numberInfo != null) {
			try {
				this.numberInfo.put("num", number);
				this.numberInfo.put("identType", 1);
			} catch (JSONException e) {
			}
		}
	}

	public long getMenuEndTime() {
		return this.menuRange.end;
	}
	
	public void setSign(String sign) {
		try {
			if (this.numberInfo != null) {
				this.numberInfo.put("sign", sign);
			}
		} catch (JSONException e) {
		}
	}

	public long getStartTime() {
		return this.validRange.start;
	}
	
	public void setKey(String key){
		this.key=key;
	}

	public long getEndTime() {
		return this.validRange.end;
	}

	public String getRid() {
		return this.info == null ? "" : this.info.optString("rid");
	}

	public boolean hasMenuEntries() {
		return this.menuEntries != null && !this.menuEntries.isEmpty();
	}

	public String getVersionCode() {
		return this.info == null ? "0" : this.info.optString("versionCode");
	}

	public String getSubVersion() {
		return this.numberInfo == null ? "0" : this.numberInfo.optString("subVersion");
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public int getIdentType() {
		return this.numberInfo != null ? this.numberInfo.optInt("identType", 1) : 1;
	}

	public String getNumber() {
		return this.numberInfo != null ? this.numberInfo.optString("num") : "";
	}
	
	public String getKey(){
		
		return key;
	}

	public String getSign() {
		return this.numberInfo == null ? "" : this.numberInfo.optString("sign");
	}
	
	public boolean hasSign() {
		return !TextUtils.isEmpty(this.getSign());
	}

	public String getAreaCode() {
		return this.numberInfo != null ? this.numberInfo.optString("areaCode") : "";
	}

	public void markActive() {
		this.state = 1;
	}

	public boolean isActive() {
		return this.state == 1;
	}

	public boolean isComplete() {
		return this.info != null && !TextUtils.isEmpty(this.getPubId()) && this.numberInfo != null;
	}

	/**
	 * True only when the account, the menu range and every menu entry have no time limits, meaning
	 * start 0 and end Long.MAX_VALUE.
	 */
	public boolean isAvailable() {
		if (this.validRange.isUnbounded() && this.menuRange.isUnbounded()) {
			for (TimeWindowEntry entry : this.menuEntries) {
				if (!entry.isUnbounded()) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Expects info to be non-null; a status of -1 marks it deleted.
	 */
	public boolean isInfoDeleted() {
		return this.info.optInt("status") == -1;
	}

	public boolean isNumberDeleted() {
		return this.numberInfo.optInt("status") == -1;
	}

	@Override
	public String toString() {
		return "info: " + this.info + " menu: " + this.menuList + " number: " + this.numberInfo;
	}
}

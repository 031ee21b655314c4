/*
 * Turns a public account into timed rows in the effect table and later replays those rows. save
 * writes enterprise rows (data_type 1) for the account's start and end times, and menu rows
 * (data_type 2) for each moment the set of active menus changes; handle removes every row for the
 * account's number and area code. syncByDataType sends a stored row back to PublicInfoSyncManager
 * according to its data_type, and deleteExpiredEffects prunes status-1 rows created more than
 * seven days ago. Every row is written with status 0.
 */
package cn.com.xy.sms.sdk.publicservice.effect;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.data.PublicAccount;
import cn.com.xy.sms.sdk.publicservice.data.TimeWindowEntry;
import cn.com.xy.sms.sdk.publicservice.pull.PublicInfoSyncManager;

import com.xy.bizport.db.dao.EffectInfoDao;
import com.xy.bizport.util.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业信息生效时间处理类
 */
public class EnterpriseEffectHandler extends EffectHandlerBase {

	/**
	 * Builds one enterprise row: info and numberInfo are nested under data, while num, area_code
	 * and pub_id sit at the top level where the delete queries can match them; dataType marks
	 * timestamp as a start (0) or an end (1).
	 */
	@SneakyThrows
	private void insertEnterpriseEffect(PublicAccount pa, int dataType, long timestamp) {

		String num = pa.getNumber();
		String areaCode = pa.getAreaCode();
		String id = pa.getPubId();

		JSONObject allInfo = new JSONObject();
		JSONObject data = new JSONObject();

		data.put("info", pa.info);
		data.put("numberInfo", pa.numberInfo);

		allInfo.put("num", num);
		allInfo.put("area_code", areaCode);
		allInfo.put("pub_id", id);
		// effect_time_type: 0 生效时间, 1 失效时间
		allInfo.put("effect_time_type", dataType);
		allInfo.put("effect_time", timestamp);
		// data_type: 1 企业信息
		allInfo.put("data_type", 1);
		allInfo.put("data", data);
		allInfo.put("status", 0);
		EffectInfoDao.getInstance().insert(allInfo);
	}

	/**
	 * Writes one menu row per distinct boundary moment. Start times of bounded valid entries are
	 * collected, and so are future end times, but end times already in the past collapse to the
	 * latest one, so expired menus yield a single row. For example, past ends 900 and 1500 add
	 * only 1500. Each row lists the entries active at that moment and those ending exactly then.
	 */
	@SneakyThrows
	private void insertMenuEffects(PublicAccount pa, List<TimeWindowEntry> menuEntries) {
		/**
		 * 避免菜单重复数据 demo：
		 * 菜单包含数据   A开头 菜单文件夹     AA开头子菜单
			A   1000-2000 
			AA 1200-2000
			A  2000-2500*/
		
		Set<Long> timestampList = new HashSet<Long>();
		int menuSize = menuEntries.size();
		final int TYPE_START = 0;
		final int TYPE_END = 1;

		long finalEnd = 0;
		for (int i = 0; i < menuSize; i++) {
			TimeWindowEntry currMenu = pa.menuEntries.get(i);
			if (currMenu.isValid()) {
				if (!currMenu.isUnbounded() && !currMenu.containsBoundary(timestampList, TYPE_START)) {
					timestampList.add(currMenu.getStartTime());
				}
				
					/**
					 * 避免 A  1982-2000
					 *  A  1987-2000此种情况
					 *     
					 *     */
				if(!currMenu.containsBoundary(timestampList, TYPE_END)){
					if (currMenu.getEndTime() < System.currentTimeMillis()) {
						if (currMenu.getEndTime() > finalEnd) {
							finalEnd = currMenu.getEndTime();
						}
					} else {
						timestampList.add(currMenu.getEndTime());
					}
				}
			}
		}
		// finalEnd stays 0 when no collected entry ended in the past, so no extra moment is added.
		if (finalEnd != 0) {
			timestampList.add(finalEnd);
		}

		for (long timeSomentEntry : timestampList) {

			/**
			 * 入库数据结构：
			 * validMenus 为该时间点生效的菜单，inValidMenus 为该时间点失效的菜单
			 **/
			JSONObject menuJSData = new JSONObject();
			JSONArray menuData = new JSONArray();
			JSONArray actioninfo = new JSONArray();
			JSONArray menuDataArr = new JSONArray();
			// Two-character codes are top-level menus; the map records which of them are active at
			// this moment so their four-character children can be checked below.
			Map<String, JSONObject> menuInfoMap = new HashMap<String, JSONObject>();
			for (TimeWindowEntry menuEntry : menuEntries) {
				if (menuEntry.isActiveAt(timeSomentEntry)) {

					String menuCode = menuEntry.json.optString("menuCode");
					if (menuCode != null && menuCode.length() == 2) {
						menuInfoMap.put(menuCode, menuEntry.json);
					}

					menuDataArr.put(menuEntry.json);
				}
				// Entries ending exactly at this moment are reported as becoming invalid; endTime
				// is written into the entry's own JSON object, which stays in menuEntries for
				// later moments.
				if (menuEntry.getEndTime() == timeSomentEntry) {
					menuEntry.json.put("endTime", timeSomentEntry);
					actioninfo.put(menuEntry.json);
				}
			}
			int actionLength = menuDataArr.length();
			if (actionLength != 0) {
				for (int n = 0; n < actionLength; n++) {
					JSONObject menuItems = menuDataArr.getJSONObject(n);
					if (menuItems != null) {
						String menuCode = menuItems.optString("menuCode");
						if (menuCode != null) {
							// A four-character code is kept only when the menu named by its first
							// two characters is active at the same moment, e.g. 0101 is dropped at
							// a time when 01 is not; codes of any other length pass through.
							if (menuCode.length() == 4) {
								menuCode = menuCode.substring(0, 2);
								if(menuInfoMap.get(menuCode) == null){
									continue;
								}
							}
							LogManager.d("PublicService", LogUtils.format(10804, "menuJSData:"+menuItems));
							menuData.put(menuItems);
						}
					}
				}
			}

			menuJSData.put("validMenus", menuData);
			menuJSData.put("inValidMenus", actioninfo);
			LogManager.d("PublicService", LogUtils.format(10104, "insert  menu to effect table ,the timestamp:" + timeSomentEntry));
			insertMenuData(pa.getPubId(), pa.getNumber(), pa.getAreaCode(), menuJSData, timeSomentEntry);
		}
	}

	/**
	 * Menu rows always carry effect_time_type 1 and data_type 2; data holds the
	 * validMenus/inValidMenus object, or an empty object when it comes from insertEmptyMenu.
	 */
	@SneakyThrows
	private void insertMenuData(String id, String num, String areaCode, JSONObject data, long timestamp) {
		JSONObject allInfo = new JSONObject();
		allInfo.put("num", num);
		allInfo.put("area_code", areaCode);
		allInfo.put("pub_id", id);
		allInfo.put("effect_time_type", 1);
		allInfo.put("effect_time", timestamp);
		// data_type: 2 菜单
		allInfo.put("data_type", 2);
		allInfo.put("data", data);
		allInfo.put("status", 0);
		EffectInfoDao.getInstance().insert(allInfo);
	}

	private void insertEnterprise(PublicAccount pa) {
		long startTime = pa.getStartTime();
		long endTime = pa.getEndTime();
		// The start row is written only while the account has not yet expired; an account whose
		// end has already passed gets only its end row.
		if (endTime > System.currentTimeMillis()) {
			LogManager.d("PublicService", LogUtils.format(10102, "insert enterprise into table,the startTime:" + startTime));
			insertEnterpriseEffect(pa, 0, startTime);
		}

		// Long.MAX_VALUE marks an open-ended account, which needs no end row.
		if (endTime != Long.MAX_VALUE) {
			LogManager.d("PublicService", LogUtils.format(10103, "insert enterprise into table,the endTime:" + endTime));
			insertEnterpriseEffect(pa, 1, endTime);

		}
	}

	/**
	 * A null or empty menu list still needs a row, so that when it takes effect the existing menus
	 * are replaced by nothing.
	 */
	private void insertMenus(PublicAccount pa) {
		List<TimeWindowEntry> menuEntries = pa.menuEntries;
		if (menuEntries != null && menuEntries.size() > 0) {
			insertMenuEffects(pa, menuEntries);
		} else {
			/*菜单为空时插入一条空菜单数据，用于生效时删除原有菜单*/
			insertEmptyMenu(pa);

		}
	}

	/**
	 * Parses the row's data string back into JSON and passes it with effect_time_type to
	 * syncPublicInfo; any exception, including malformed data, is logged and reported as false.
	 */
	private boolean syncEnterpriseInfo(JSONObject entity) {
		try {
			JSONObject pulldata = new JSONObject(entity.optString("data"));
			int effectTimeType = entity.optInt("effect_time_type");
			boolean flag = PublicInfoSyncManager.getInstance().syncPublicInfo(effectTimeType, pulldata);
			LogManager.d("PublicService", LogUtils.format(11101, "sync enterprise info to origin status :" + flag + ",id："+entity.optString("id")));
			return flag;
		} catch (Exception e) {
			LogManager.e("PublicService", LogUtils.format(11102, "sync enterprise info to origin exception :" + e));
		}
		return false;
	}

	/**
	 * Writes the empty menu row at the menu end time; when that time is Long.MAX_VALUE nothing is
	 * written.
	 */
	private void insertEmptyMenu(PublicAccount pa) {
		if (pa.getMenuEndTime() != Long.MAX_VALUE) {
			String num = pa.getNumber();
			String areaCode = pa.getAreaCode();
			LogManager.d("PublicService", LogUtils.format(10105, "menu list is 0 ,insert one null menu to table to delete the origin menus:" + pa.getMenuEndTime()));
			insertMenuData(pa.getPubId(), num, areaCode, new JSONObject(), pa.getMenuEndTime());
		}
	}

	/**
	 * Passes the stored data string unparsed, together with pub_id, to syncPublicMenus and returns
	 * its result.
	 */
	private boolean syncMenuInfo(JSONObject allInfo) {
		String data = (String) allInfo.optString("data");
		String pubId = allInfo.optString("pub_id");
		boolean updateResult = PublicInfoSyncManager.getInstance().syncPublicMenus(pubId, data);
		LogManager.e("PublicService", LogUtils.format(11103, "sync menu menu menu info to origin :" + updateResult+ ",id："+allInfo.optString("id")));
		return updateResult;
	}

	public int deleteExpiredEffects() {
		// Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
		long RETENTION = 7L * 24L * 3600L * 1000L;
		long deleteTime = System.currentTimeMillis() - RETENTION;	
		// Only rows with status 1 created before the cutoff are removed; the DAO's deleted count
		// is returned.
		return EffectInfoDao.getInstance().delete("status = ? AND created_at < ? ",
				"1", String.valueOf(deleteTime));
	}

	@Override
	public void handle(Object obj) {
		LogManager.d("PublicService", LogUtils.format(10100, "handle the enterprise info :" + obj));
		PublicAccount pa = (PublicAccount) obj;
		// Only clears existing rows; calling save without this first leaves older rows for the
		// same number and area code beside the new ones.
		if (pa != null) {
			deleteByEnterprise(pa);
		}
	}

	/**
	 * 根据number和areaCode删除数据
	 *
	 * @param pa 企业信息
	 * @return 是否删除了数据
	 */
	public boolean deleteByEnterprise(PublicAccount pa) {
		// Matches on number and area code rather than pub_id, so any row sharing both values is
		// removed; returns true when at least one row was deleted.
		int flag = EffectInfoDao.getInstance().delete("num = ? AND area_code = ?",pa.getNumber(),pa.getAreaCode());
		LogManager.d("PublicService", LogUtils.format(10101, "delete the effect info size :" + flag));
		return flag > 0;
	}

	public boolean deleteByPubId (String pubId){
		int flag = EffectInfoDao.getInstance().delete("pub_id = ? ",pubId);
		LogManager.d("PublicService", LogUtils.format(10101, "delete the effect info size :" + flag));
		return flag > 0;
	}
	
	/**
	 * data_type 1 goes to enterprise sync and 2 to menu sync; any other value, including a missing
	 * one read as 0, returns false.
	 */
	public boolean syncByDataType(JSONObject allInfo) {
		int dataType = allInfo.optInt("data_type");
		if (dataType == 1) {
			return syncEnterpriseInfo(allInfo);
		} else if (dataType == 2) {
			return syncMenuInfo(allInfo);
		}
		return false;
	}

	@Override
	public void save(Object obj) {
		PublicAccount pa = (PublicAccount) obj;
		if (pa != null) {
			insertEnterprise(pa);
			// Enterprise rows are written before menu rows; each insert goes to the DAO on its
			// own.
			insertMenus(pa);
		}
	}

	/**
	 * Writes the given row back through the DAO's update as it stands.
	 */
	public void saveEffect(JSONObject jsonObject) {
		EffectInfoDao.getInstance().update(jsonObject);
	}
}

/*
 * Keeps the area code tied to each phone number in a database table reached through
 * NumAreaCodeManager, fronted by a 100-entry LRU cache on a single lazily created instance.
 * Lookups read the cache first, then fall back to the database and fill the cache on a hit. Writes
 * come either from SIM card details (ICCID/IMSI) or from a network update keyed by ICCID. When a
 * number's area code is newly confirmed or changes, its public info is cleared from
 * PublicInfoCache and PubInfoDao through removeCacheAndNotification.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.db.entity.IDataItem;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeItem;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NumAreaCodeService {
	private static final String TAG = "NumAreaCodeService";
	/**
	 * Keyed by phone number; putting a new number can evict the least recently used one once 100
	 * entries are held.
	 */
	private LruCache<String, NumAreaCodeItem> mNumAreaCodeCache = new LruCache<String, NumAreaCodeItem>(100);
	private static NumAreaCodeService sInstance;
	
	public static synchronized NumAreaCodeService getInstance() {
		if (sInstance == null) {
			sInstance = new NumAreaCodeService();
		}
		
		return sInstance;
	}

	/**
	 * Called only after a number's area code was newly confirmed or changed, so the public info
	 * stored for the old code is dropped.
	 */
	private void removeCacheAndNotification(String number) {
		PublicInfoCache.refreshNumInfo(number);
		PublicInfoCache.removePubInfo(number);
		PubInfoDao.removeNum(number);
	}

	/**
	 * Returns null for an unknown number, for an empty area code, and for an unconfirmed "CN"
	 * default. For example, a status-0 item with "CN" yields null, while a status-1 item with "CN"
	 * is returned.
	 */
	public NumAreaCodeItem queryAreaCodeByNum(String number) {
		NumAreaCodeItem item = mNumAreaCodeCache.get(number);
		if (item == null) {
			item = NumAreaCodeManager.getInstance().queryByNum(number);
			if (item != null) {
				mNumAreaCodeCache.put(number, item);
			}
		}

		if (item == null) {
			return null;
		}

		String areaCode = item.getAreaCode();
		// A status other than 1 paired with "CN" is the fallback that saveCardLocationInfo writes
		// when no ICCID rule matched, so it counts as no answer.
		if ((item.getStatus() != 1)
				&& (areaCode.equalsIgnoreCase("CN"))) {
			return null;
		}

		if (TextUtils.isEmpty(areaCode)) {
			return null;
		}

		return item;
	}

	/**
	 * unicode is used as the SIM index when the ICCID has to be fetched from the SDK action. A
	 * matched ICCID rule is stored as the area code with status 1. Without a match, or without any
	 * ICCID, "CN" is stored with status 0.
	 */
	public void saveCardLocationInfo(String number, int unicode, String fromType, long lastime, Map extMap){
		String iccid = "";
		String imsi = "";
		if(extMap != null){
			iccid = (String) extMap.get("iccid");
			imsi = (String) extMap.get("imsi");
		}
		
		if(StringUtils.isNull(iccid) && DuoquUtils.getSdkDoAction() != null){
			iccid = DuoquUtils.getSdkDoAction().getIccidBySimIndex(unicode);
		}
		if (!StringUtils.isNull(iccid)) {
			if (StringUtils.isNull(imsi)) {
				// The IMSI is derived from the ICCID only when extMap gave none.
				imsi = XyUtil.getMid(iccid);
			}
			String areaCode; // result area code
			int status = 0;
			// query the area code of the iccid
			String ruleId = IccidLocationUtil.queryIccidAreaCode(iccid);
			if (!StringUtils.isNull(ruleId)) {
					areaCode = ruleId;
					status = 1;
			} else {
				areaCode = "CN";
			}
			NumAreaCodeItem cardItem = new NumAreaCodeItem(number, iccid, imsi,
					fromType, areaCode, lastime);
			cardItem.setStatus(status);
			saveOrUpdateAreaCode(cardItem, extMap);
		} else {
			String areaCode = "CN"; // 表示中国大陆
			int status = 0;
			NumAreaCodeItem cardItem = new NumAreaCodeItem(number, iccid, imsi, fromType, areaCode, lastime);
			cardItem.setStatus(status);
			saveOrUpdateAreaCode(cardItem, extMap);
		}
	}
	

	/**
	 * Items lacking a number or an area code are ignored. A new number is inserted and cached, and
	 * its public info is cleared only when the new status is 1. An existing number is replaced
	 * only by a strictly newer lastTime, and its public info is cleared only if the area code
	 * differs, ignoring case.
	 */
	public synchronized void saveOrUpdateAreaCode(NumAreaCodeItem areaCodeItem,
			Map<String, String> extMap) {
		if (areaCodeItem == null
				|| TextUtils.isEmpty(areaCodeItem.getNum())
				|| TextUtils.isEmpty(areaCodeItem.getAreaCode())) {
			return;
		}
		String number = areaCodeItem.getNum();
		String areaCode = areaCodeItem.getAreaCode();
		NumAreaCodeItem oldCodeItem = mNumAreaCodeCache.get(number);
		if (oldCodeItem == null) {
			// The database is consulted when the cache misses, but the old item found this way is
			// not put into the cache.
			oldCodeItem = NumAreaCodeManager.getInstance().queryByNum(number);
		}
		boolean needRemove = false;
		if (oldCodeItem == null) {
			if (NumAreaCodeManager.getInstance().insert(areaCodeItem.getContentValues()) != -1) {
				mNumAreaCodeCache.put(number, areaCodeItem);
				if(areaCodeItem.getStatus() == 1){
					needRemove = true;
				}
			}
		} else {
			// Equal timestamps are skipped too. Saving the same lastTime twice therefore leaves
			// the database and the cache untouched.
			if (areaCodeItem.getLastTime() <= oldCodeItem.getLastTime()) {
				return;
			}
			if (NumAreaCodeManager.getInstance().updateByNum(number, areaCodeItem.getContentValues()) > 0) {
				mNumAreaCodeCache.put(number, areaCodeItem);
				needRemove = !(areaCode.equalsIgnoreCase(oldCodeItem.getAreaCode()));
			}
		}
		// the area code was newly resolved or has changed
		if (needRemove) {
			removeCacheAndNotification(number);
		}
	}

	/**
	 * Selects every row whose i_id column contains the ICCID as a substring (LIKE %iccid%). Rows
	 * whose area code differs from the given one get that code with status 1, are written back by
	 * number, and have their public info cleared.
	 */
	public void updateAreaCodeByIccidFromNet(String iccid, String areaCode) {
		List<IDataItem> noResultList = NumAreaCodeManager.getInstance().queryDataList(
				null,
				"i_id like ?",
				new String[] { "%" + StringUtils.in(iccid) + "%" },
				null, null);
		
		List<NumAreaCodeItem> list = null;
		if (noResultList != null) {
			list = new ArrayList<>();
			for (IDataItem item : noResultList) {
				if (item != null && item instanceof NumAreaCodeItem) {
					list.add((NumAreaCodeItem) item);
				}
			}
		}
		if (list != null) {
			for (NumAreaCodeItem item : list) {
				if (item != null && !(item.getAreaCode().equals(areaCode))) {
					item.setAreaCode(areaCode);
					item.setStatus(1);
					NumAreaCodeManager.getInstance().updateByNum(item.getNum(), item.getContentValues());
					// Only numbers already cached are refreshed, so this update does not push
					// other numbers out of the LRU cache.
					if (mNumAreaCodeCache.get(item.getNum()) != null) {
						mNumAreaCodeCache.put(item.getNum(), item);
					}
					removeCacheAndNotification(item.getNum());
				}
			}
		}
	}

}

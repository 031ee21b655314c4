/*
 * Declares the hooks the SDK calls for public-account data: status and event reporting, switch
 * lookups by numeric type, event-data delivery, cache updates after new public info, and whether
 * reparsing is supported.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo;

import java.util.Map;

import org.json.JSONObject;

public interface PublicService {
	int reportStatus(String busiNum, String busiId, String classId, String businessName,
                     String cardNum, long cardId, Map<String, String> publicInfo);

	String getSwitchValue(long type, JSONObject commondata);

	void onEventData(String dataType, String busineId, String key,
                     Map<String, Object> dataRow, Map<String, Object> commonData);

	void reportEvent(String number, String businessId, String cardNum, String classId, long eventId, Map<String, String> maps);

    void updatePubinfoCache(String phone, Map<String, Object> results);

	boolean isReparseSupported();
}

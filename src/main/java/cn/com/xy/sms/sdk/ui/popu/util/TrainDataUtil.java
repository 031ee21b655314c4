/*
 * Reads a train bubble's shown ticket and the station look-up's results off a BusinessSmsMessage,
 * and runs that look-up. getDataIndex selects the ticket in card_arr and is also the suffix of
 * every interface_ key, of hasQuery and of supplementType, so each ticket's looked-up values sit
 * beside it on the message. The key getters build those keys, the value getters read them, and
 * queryTrainStation writes them. One shared instance serves all bubbles and holds no state.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tickets of a train bubble: the message's "card_arr" (items with view_m_trainnumber,
 * view_depart_city/date/time, view_depart_date_time (ms), view_arrive_city/date/time and
 * view_seat_info_list), the one shown chosen by "db_train_data_index"; and the values the station
 * look-up found for each ticket, kept on the message under keys ending in the ticket's index.
 */
public class TrainDataUtil {

	private static final TrainDataUtil sInstance = new TrainDataUtil();

	public static TrainDataUtil getInstance() {
		return sInstance;
	}

	public int getDataIndex(BusinessSmsMessage message) {
		Object index = message.getValue("db_train_data_index");
		// Only an Integer counts; any other stored type gives 0, the first ticket.
		return index instanceof Integer ? (Integer) index : 0;
	}

	/** The ticket the bubble shows, or null when there is none. */
	public JSONObject getViewContentData(BusinessSmsMessage message) {
		Object tickets = message.getValue("card_arr");
		if (!(tickets instanceof JSONArray)) {
			return null;
		}
		// optJSONObject gives null for an index past the end or for a non-object item; a list held
		// as text is not parsed.
		return ((JSONArray) tickets).optJSONObject(getDataIndex(message));
	}

	public String getInterfaceTrainArriveCityKey(BusinessSmsMessage message) {
		// E.g. index 2 gives "interface_arrive_city_2".
		return "interface_arrive_city_" + getDataIndex(message);
	}

	public String getInterfaceTrainArriveDateKey(BusinessSmsMessage message) {
		return "interface_arrive_date_" + getDataIndex(message);
	}

	public String getInterfaceTrainArriveTimeKey(BusinessSmsMessage message) {
		return "interface_arrive_time_" + getDataIndex(message);
	}

	private String getInterfaceTrainDepartTimeKey(BusinessSmsMessage message) {
		return "interface_depart_time_" + getDataIndex(message);
	}

	public String getInterfaceTrainArriveCity(BusinessSmsMessage message) {
		// The value is cast to text; null when nothing was stored.
		return (String) message.getValue(getInterfaceTrainArriveCityKey(message));
	}

	public String getInterfaceTrainArriveDate(BusinessSmsMessage message) {
		return (String) message.getValue(getInterfaceTrainArriveDateKey(message));
	}

	public String getInterfaceTrainArriveTime(BusinessSmsMessage message) {
		return (String) message.getValue(getInterfaceTrainArriveTimeKey(message));
	}

	public String getInterfaceTrainDepartTime(BusinessSmsMessage message) {
		return (String) message.getValue(getInterfaceTrainDepartTimeKey(message));
	}

	/**
	 * Looks up the stations of the shown ticket's train. From the answer the departure time (the
	 * depart station's "stt") is kept, and for type "2" the arrival (the arrive station's "spt" and
	 * "day"); the ticket is marked as looked up with that type. The callback gets (the message's
	 * id, the station list), or nothing when there was no answer.
	 */
	public void queryTrainStation(final BusinessSmsMessage message, final SdkCallBack callBack, final String type) {
		final JSONObject ticket = getViewContentData(message);
		if (ticket == null) {
			// No shown ticket: the callback is never called.
			return;
		}
		// Taken now, so the answer lands under the ticket shown when the look-up began.
		final int index = getDataIndex(message);
		final String departCity = ticket.optString("view_depart_city");
		final String arriveCity = ticket.optString("view_arrive_city");
		String day = ticket.optString("view_depart_date");
		// When present, the departure time in ms sets the day as yyyy-MM-dd in the device's time
		// zone; a missing or non-numeric value leaves view_depart_date.
		try {
			day = new SimpleDateFormat(ChannelContentUtil.TRAIN_DATE_FORMAT)
					.format(new Date(Long.parseLong(ticket.optString("view_depart_date_time"))));
		} catch (NumberFormatException e) {
			// no departure time in ms: the ticket's date as it is
		}
		Map<String, Object> extend = new HashMap<String, Object>();
		extend.put("day", day);
		final String msgId = String.valueOf(message.getSmsId());
		// The train number is sent without "次", e.g. "G123次" becomes "G123".
		ParseManager.queryTrainInfo(msgId, ticket.optString("view_m_trainnumber").replace("次", ""), departCity,
				arriveCity, extend, new SdkCallBack() {
					@Override
					public void execute(Object... result) {
						JSONArray stations = null;
						// An answer counts when its first value is non-null and its second is a
						// JSONObject with a "station_list" array.
						if (result != null && result.length > 1 && result[0] != null
								&& result[1] instanceof JSONObject) {
							stations = ((JSONObject) result[1]).optJSONArray("station_list");
						}
						if (stations == null) {
							// No usable answer: the callback is called with no values and nothing
							// is stored.
							XyUtil.doXycallBackResult(callBack);
							return;
						}
						for (int i = 0; i < stations.length(); i++) {
							JSONObject station = stations.optJSONObject(i);
							if (station == null) {
								continue;
							}
							String name = station.optString("name");
							// The depart test comes first, so a station that matches both cities
							// only sets the departure time; arrival values are taken only for type
							// "2".
							if (name.equalsIgnoreCase(departCity)) {
								message.putValue("interface_depart_time_" + index, station.optString("stt"));
							} else if ("2".equals(type) && name.equalsIgnoreCase(arriveCity)) {
								message.putValue("interface_arrive_city_" + index, name);
								message.putValue("interface_arrive_time_" + index, station.optString("spt"));
								// An empty day leaves any arrive date stored earlier.
								if (!StringUtils.isNull(station.optString("day"))) {
									message.putValue("interface_arrive_date_" + index, station.optString("day"));
								}
							}
						}
						// Set even when no station matched, so the ticket counts as looked up with
						// this type.
						message.putValue("hasQuery" + index, true);
						message.putValue("supplementType" + index, type);
						ParseManager.updateMatchCacheManager(message);
						// msgId comes first, the form dataBelongCurrentMsg checks.
						XyUtil.doXycallBackResult(callBack, msgId, stations);
					}
				});
	}

	/** Whether a look-up's answer (message id first) is for this message. */
	public boolean dataBelongCurrentMsg(BusinessSmsMessage message, Object... result) {
		// Ids are compared as text, so "42" and 42 both match message 42.
		return message != null && result != null && result.length > 0
				&& String.valueOf(message.getSmsId()).equals(String.valueOf(result[0]));
	}
}

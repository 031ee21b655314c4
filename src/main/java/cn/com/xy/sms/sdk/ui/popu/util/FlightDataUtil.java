/*
 * Reads a bubble's shown flight and its looked-up status off a BusinessSmsMessage, and runs that
 * look-up. getDataIndex picks both the flight in flight_data_arr and the suffix of the key its
 * live data lives under, so the two stay paired. queryFlyData sends the look-up through
 * ParseManager and stores the matching answer. savaArriveInfo merges a status into the same
 * object, and the getInterface getters read it back. One shared instance serves all bubbles and
 * holds no state; all data lives on the message.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flights of a flight bubble: the message's "flight_data_arr" (items with view_flight_number,
 * view_depart_date, view_depart_time, view_depart_city/airport/terminal and the same for arrive),
 * the one shown chosen by "db_air_data_index"; and each flight's live data from the flight
 * look-up (FlightState, FlightDep/FlightDepAirport, FlightDeptimeTime, FlightArr/FlightArrAirport,
 * FlightArrtimeDate, FlightArrtimeTime), kept on the message under "flight_interface_" + index.
 */
public class FlightDataUtil {

	private static final FlightDataUtil sInstance = new FlightDataUtil();

	public static FlightDataUtil getInstance() {
		return sInstance;
	}

	/** City, airport and terminal as one place text, e.g. "北京首都T3". */
	public static String getAirPortDetail(String city, String airport, String terminal) {
		StringBuilder place = new StringBuilder();
		// Null or empty parts are skipped and nothing separates the rest: ("上海", null, "T2") gives
		// "上海T2", and three empty parts give an empty text.
		for (String part : new String[] { city, airport, terminal }) {
			if (!StringUtils.isNull(part)) {
				place.append(part);
			}
		}
		return place.toString();
	}

	public int getDataIndex(BusinessSmsMessage message) {
		Object index = message.getValue("db_air_data_index");
		// Only an Integer counts; any other stored type, such as a Long or text, gives 0.
		return index instanceof Integer ? (Integer) index : 0;
	}

	/** The flight the bubble shows, or null when there is none. */
	public JSONObject getViewContentData(BusinessSmsMessage message) {
		Object flights = message.getValue("flight_data_arr");
		// The list must be held as a JSONArray object; unlike the tables of BusinessSmsMessage,
		// text is not parsed here.
		if (!(flights instanceof JSONArray)) {
			return null;
		}
		// optJSONObject gives null for an index past the end or for a non-object item.
		return ((JSONArray) flights).optJSONObject(getDataIndex(message));
	}

	/** The flight chosen in the bubble (0 unless another was chosen). */
	public int getDefaultSelectedIndex(BusinessSmsMessage message) {
		Object index = message.getValue("currentListIndex");
		// Read from "currentListIndex", kept apart from "db_air_data_index", which chooses the
		// flight shown.
		return index instanceof Integer ? (Integer) index : 0;
	}

	private JSONObject getInterfaceData(BusinessSmsMessage message) {
		// E.g. index 1 reads "flight_interface_1"; only a JSONObject counts.
		Object data = message.getValue("flight_interface_" + getDataIndex(message));
		return data instanceof JSONObject ? (JSONObject) data : null;
	}

	private String getInterfaceValue(BusinessSmsMessage message, String key) {
		JSONObject data = getInterfaceData(message);
		// Null only when there is no live data; a missing key gives an empty text.
		return data != null ? data.optString(key) : null;
	}

	public String getInterfaceFlightState(BusinessSmsMessage message) {
		return getInterfaceValue(message, "FlightState");
	}

	public String getInterfaceFlightDepartCity(BusinessSmsMessage message) {
		JSONObject data = getInterfaceData(message);
		// No terminal is passed, so the place is the city plus the airport only.
		return data != null ? getAirPortDetail(data.optString("FlightDep"), data.optString("FlightDepAirport"), null)
				: null;
	}

	public String getInterfaceFlightArriveCity(BusinessSmsMessage message) {
		JSONObject data = getInterfaceData(message);
		return data != null ? getAirPortDetail(data.optString("FlightArr"), data.optString("FlightArrAirport"), null)
				: null;
	}

	public String getInterfaceFlightDepartTime(BusinessSmsMessage message) {
		return getInterfaceValue(message, "FlightDeptimeTime");
	}

	public String getInterfaceFlightArriveDate(BusinessSmsMessage message) {
		return getInterfaceValue(message, "FlightArrtimeDate");
	}

	public String getInterfaceFlightArriveTime(BusinessSmsMessage message) {
		return getInterfaceValue(message, "FlightArrtimeTime");
	}

	/** Keeps the latest status of the shown flight (same keys as the look-up's answer). */
	public void savaArriveInfo(BusinessSmsMessage message, JSONObject flightState) throws JSONException {
		// The existing object is merged into, not replaced: keys of flightState overwrite, and
		// other keys stay.
		JSONObject data = getInterfaceData(message);
		if (data == null) {
			data = new JSONObject();
			// Stored first and filled after; this works because the message keeps this same
			// object, not a copy.
			message.putValue("flight_interface_" + getDataIndex(message), data);
		}
		for (java.util.Iterator<String> it = flightState.keys(); it.hasNext();) {
			String key = it.next();
			data.put(key, flightState.get(key));
		}
		// hasQuery is keyed by the same index as the data.
		message.putValue("hasQuery" + getDataIndex(message), true);
	}

	/**
	 * Looks up the shown flight. On an answer its live data is kept on the message and the
	 * callback gets (the message's id, the flight); else it gets nothing.
	 */
	public void queryFlyData(final BusinessSmsMessage message, final SdkCallBack callBack) {
		JSONObject flight = getViewContentData(message);
		if (flight == null) {
			// No shown flight: the callback is never called.
			return;
		}
		// The index is taken now, so the answer is stored under the flight shown when the look-up
		// began, even if the index changes meanwhile.
		final int index = getDataIndex(message);
		// Spaces are dropped, e.g. "MU 5101" becomes "MU5101", before both the look-up and the
		// match below.
		final String flightNum = flight.optString("view_flight_number").replace(" ", "");
		Map<String, Object> extend = new HashMap<String, Object>();
		extend.put("msgId", String.valueOf(message.getSmsId()));
		ParseManager.queryFlightData(flightNum, flight.optString("view_depart_date"), extend, new SdkCallBack() {
			@Override
			public void execute(Object... result) {
				JSONObject found = null;
				try {
					// Only a result whose first value is the Integer 0 and whose second is JSON
					// array text is read.
					if (result != null && result.length > 1 && Integer.valueOf(0).equals(result[0])) {
						JSONArray flights = new JSONArray((String) result[1]);
						for (int i = 0; i < flights.length() && found == null; i++) {
							JSONObject item = flights.optJSONObject(i);
							// The first item whose FlightNo equals the number, ignoring case, is
							// taken; an item with no FlightNo falls back to the number itself and
							// so matches too. E.g. [{"FlightNo":"CA1"},{"FlightNo":"mu5101"}] for
							// "MU5101" takes the second.
							if (item != null && flightNum.equalsIgnoreCase(item.optString("FlightNo", flightNum))) {
								found = item;
							}
						}
					}
				} catch (JSONException e) {
					found = null;
				}
				if (found == null) {
					// No matching flight or an unreadable answer: the callback is called with no
					// values.
					XyUtil.doXycallBackResult(callBack);
					return;
				}
				// The whole answer replaces the stored data here, unlike savaArriveInfo, which
				// merges.
				message.putValue("flight_interface_" + index, found);
				message.putValue("hasQuery" + index, true);
				ParseManager.updateMatchCacheManager(message);
				XyUtil.doXycallBackResult(callBack, String.valueOf(message.getSmsId()), found);
			}
		});
	}

	/** Whether a look-up's answer (message id first) is for this message. */
	public boolean dataBelongCurrentMsg(BusinessSmsMessage message, Object... result) {
		// Both ids are compared as text, so message id 42 matches 42 given as a Long or as "42".
		return message != null && result != null && result.length > 0
				&& String.valueOf(message.getSmsId()).equals(String.valueOf(result[0]));
	}
}

/*
 * Carries one flight through verification: setters fill the request fields and the parsed flight,
 * and the server's answer is stored back with setVerifyResult. It holds state only; nothing here
 * sends or checks anything.
 */
package cn.com.xy.sms.sdk.db.entity;

import org.json.JSONObject;

/**
 * One flight to verify: the fields of a parsed flight message that the verify request sends, the
 * parsed flight itself and the server's verify result.
 */
public class CloseableAd {

	private String flightNum;
	private String channelName;
	private String phoneList;
	/**
	 * An int flag that stays 0 until setCancelled is called.
	 */
	private int cancelled;
	private String arriveCity;
	private String departCity;
	private String flightDate;
	private String airLine;
	/**
	 * Kept whole beside the single fields, so the full parsed flight travels with its verify
	 * result.
	 */
	private JSONObject flightJson;
	/**
	 * Null until setVerifyResult stores the server's answer.
	 */
	private JSONObject verifyResult;

	public String getFlightNum() {
		return flightNum;
	}

	public void setFlightNum(String flightNum) {
		this.flightNum = flightNum;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(String phoneList) {
		this.phoneList = phoneList;
	}

	public int getCancelled() {
		return cancelled;
	}

	public void setCancelled(int cancelled) {
		this.cancelled = cancelled;
	}

	public String getArriveCity() {
		return arriveCity;
	}

	public void setArriveCity(String arriveCity) {
		this.arriveCity = arriveCity;
	}

	public String getDepartCity() {
		return departCity;
	}

	public void setDepartCity(String departCity) {
		this.departCity = departCity;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}

	public String getAirLine() {
		return airLine;
	}

	public JSONObject getFlightJson() {
		return flightJson;
	}

	public void setFlightJson(JSONObject flightJson) {
		this.flightJson = flightJson;
	}

	public JSONObject getVerifyResult() {
		return verifyResult;
	}

	public void setVerifyResult(JSONObject verifyResult) {
		this.verifyResult = verifyResult;
	}
}

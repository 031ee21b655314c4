/*
 * Holds one message's fields as public members and keeps its bubble data in a single JSONObject
 * that getValue and putValue read and write. A table is a value under a key, either a JSONArray or
 * its JSON text; getTable accepts both forms, and the row helpers read through it. createMsgObj
 * gives a message whose bubble object and extra map are already non-null.
 */
package cn.com.xy.sms.sdk.smsmessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message as a bubble shows it: its id, text and sender, and its bubble data (the parsed
 * values, view keys and table rows) in bubbleJsonObj.
 */
public class BusinessSmsMessage {

	public long smsId;
	public String messageBody;
	public String originatingAddress;
	public String titleNo;
	public int viewType;
	public JSONObject bubbleJsonObj;
	public HashMap<String, Object> extendParamMap;

	/**
	 * Unlike new BusinessSmsMessage(), which leaves bubbleJsonObj and extendParamMap null.
	 */
	public static BusinessSmsMessage createMsgObj() {
		BusinessSmsMessage message = new BusinessSmsMessage();
		message.bubbleJsonObj = new JSONObject();
		message.extendParamMap = new HashMap<String, Object>();
		return message;
	}

	public long getSmsId() {
		return smsId;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getTitleNo() {
		return titleNo;
	}

	/** The bubble value under key, or null when there is none. */
	public Object getValue(String key) {
		// isNull is true both for a missing key and for a stored JSON null, so both give null
		// here.
		if (bubbleJsonObj == null || key == null || bubbleJsonObj.isNull(key)) {
			return null;
		}
		return bubbleJsonObj.opt(key);
	}

	/** Stores a bubble value; null removes the key. */
	public void putValue(String key, Object value) {
		// Created on first write, so a message made with the plain constructor can still take
		// values.
		if (bubbleJsonObj == null) {
			bubbleJsonObj = new JSONObject();
		}
		try {
			// org.json rejects values such as NaN or infinite numbers with a JSONException.
			bubbleJsonObj.put(key, value);
		} catch (JSONException e) {
			// not a JSON value: nothing stored
		}
	}

	/** Row pos of the table under tableKey (a JSON array, or its text), or null. */
	public Object getTableData(int pos, String tableKey) {
		JSONArray table = getTable(tableKey);
		// opt gives null for a pos out of range, e.g. pos 3 of a 3-row table.
		return table != null ? table.opt(pos) : null;
	}

	/** The number of rows of the table under tableKey; 0 when there is none. */
	public int getTableDataSize(String tableKey) {
		JSONArray table = getTable(tableKey);
		return table != null ? table.length() : 0;
	}

	private JSONArray getTable(String tableKey) {
		Object table = getValue(tableKey);
		if (table instanceof JSONArray) {
			return (JSONArray) table;
		}
		if (table instanceof String) {
			try {
				// Text is parsed anew on each call, so rows changed through the returned array are
				// not kept for a table stored as text.
				return new JSONArray((String) table);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
}

/*
 * A read-only snapshot of one tb_num_name row, built by NumNameManager.queryDataByNum from its
 * cursor.
 */
package cn.com.xy.sms.sdk.db.entity.pubinfo;

import cn.com.xy.sms.sdk.db.XyCursor;

/**
 * One row of tb_num_name: the name (message sign) last seen for a number.
 */
public class NumNameRecord {

	private String num;
	private String name;
	private String pubId;
	private String cnum;
	private String ec;
	private int markEc;
	private String cmd;
	private int markCmd;

	/**
	 * Columns are looked up by name, so the cursor must select all eight read here. save_time is
	 * selected by the query but not kept.
	 */
	NumNameRecord(XyCursor cursor) {
		num = cursor.getString(cursor.getColumnIndex("num"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		pubId = cursor.getString(cursor.getColumnIndex("last_name_pubid"));
		cnum = cursor.getString(cursor.getColumnIndex("cnum"));
		ec = cursor.getString(cursor.getColumnIndex("ec"));
		markEc = cursor.getInt(cursor.getColumnIndex("mark_ec"));
		cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		markCmd = cursor.getInt(cursor.getColumnIndex("mark_cmd"));
	}

	public String getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public String getCnum() {
		return cnum;
	}

	public String getEc() {
		return ec;
	}

	public int getMarkEc() {
		return markEc;
	}

	public String getCmd() {
		return cmd;
	}

	public int getMarkCmd() {
		return markCmd;
	}

	public String getPubId() {
		return pubId;
	}
}

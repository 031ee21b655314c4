package cn.com.xy.sms.sdk.db.entity.pubinfo;

import cn.com.xy.sms.sdk.db.XyCursor;

/**
 * One row of tb_num_name: the name (message sign) last seen for a number.
 */
public class NumNameRecord {

	private String num;
	private String name;
	private String pubId;

	NumNameRecord(XyCursor cursor) {
		num = cursor.getString(cursor.getColumnIndex("num"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		pubId = cursor.getString(cursor.getColumnIndex("last_name_pubid"));
	}

	public String getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public String getPubId() {
		return pubId;
	}
}

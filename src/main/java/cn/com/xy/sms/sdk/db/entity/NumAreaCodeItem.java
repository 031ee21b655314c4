/*
 * Holds one phone-number area-code record and converts it between a database cursor row and
 * ContentValues, keeping the ICCID, IMSI and number inside a JSON extend object under the keys
 * "1", "2" and "3". The extend and i_id columns pass through StringUtils.in when written and
 * StringUtils.out when read. getAreaCode prefers an area code the user set for the same iccid,
 * looked up on every call, over the stored one.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.iccid.IccidLocationUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码归属地数据封装类，提供ContentValues转换方法
 */

public class NumAreaCodeItem implements IDataItem{

	
    public static final int STATUS_TEMP=0;
    public static final int STATUS_NET=1;
    
	public final String ICCID="1";
	public final String IMSI="2";
	public final String CNUM="3";
	
	private String num;
	private JSONObject extend;
	private String areaCode;
	private long lastTime;
	private String i_id="";
	/**
	 * Items built from plain values keep STATUS_TEMP because that constructor never sets status;
	 * only the cursor constructor loads a stored status.
	 */
	private int status=STATUS_TEMP;
	
	public NumAreaCodeItem(XyCursor cursor){
		this.num=cursor.getString(cursor.getColumnIndex("num"));
		try {
			// If the stored text is not valid JSON the exception is swallowed and extend stays
			// null, which getCnum and getContentValues both handle.
			this.extend=new JSONObject(StringUtils.out(cursor.getString(cursor.getColumnIndex("extend"))));
		} catch (JSONException e) {
			
		}
		this.i_id=StringUtils.out(cursor.getString(cursor.getColumnIndex("i_id")));
		this.areaCode=cursor.getString(cursor.getColumnIndex("area_code"));
		this.lastTime=cursor.getLong(cursor.getColumnIndex("last_areacode_time"));
	    this.status=cursor.getInt(cursor.getColumnIndex("status"));
	}
	
	/**
	 * i_id is stored both as its own field and under the ICCID key in extend, while imsi and cnum
	 * live only in extend.
	 */
	public NumAreaCodeItem(String num,String i_id,String imsi,String cnum,String areaCode,long lastTime){
		
		this.num=num;
		this.areaCode=areaCode;
		this.lastTime=lastTime;
		this.i_id=i_id;
		this.extend=new JSONObject();
		try {
			this.extend.put(ICCID, i_id);
			this.extend.put(IMSI, imsi);
			this.extend.put(CNUM, cnum);
		} catch (JSONException e) {
			
		}
	}
	
	public String getAreaCode() {
		// getUserAreaCode queries IccidLocationUtil on each call and refreshes userAreaCode, so a
		// non-empty user setting always wins over the stored areaCode.
		if(TextUtils.isEmpty(getUserAreaCode())) {
			return areaCode;
		}else {
			//设置过该iccid的用户归属地，则显示用户设置的归属地
			return userAreaCode;
		}
		
	}

	public String getCnum() {
		// Returns an empty string both when extend is null and when it lacks the CNUM key, since
		// optString defaults to empty.
		if(extend==null) {
			return "";
		}
		return extend.optString(CNUM);
	}

	public ContentValues getContentValues() {
		ContentValues data = new ContentValues();
		data.put("num", num);
		// With a null extend the column is left out of the values, so an update keeps the stored
		// text instead of clearing it.
		if(extend!=null) {
			data.put("extend", StringUtils.in(extend.toString()));
		}
		data.put("i_id", StringUtils.in(i_id));
		data.put("area_code",areaCode);
		data.put("last_areacode_time",lastTime);
		data.put("status", status);
		return data;
	}

	public JSONObject getExtend() {
		return extend;
	}

	public String getIccid() {
		return i_id;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getNum() {
		return num;
	}

	public int getStatus() {
		return status;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setExtend(JSONObject extend) {
		this.extend = extend;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String userAreaCode;
	public String getUserAreaCode() {
		userAreaCode=IccidLocationUtil.queryUserAreaCode(i_id);
		return userAreaCode;
	}
}

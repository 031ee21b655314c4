/*
 * A plain holder of public fields with no checks. toString prints the number, area code, province,
 * city and operator but leaves out resultCode and updateTime.
 */
package cn.com.xy.sms.sdk.db.entity;

/**
 * Where a number or SIM card is from, as the server located it.
 */
public class AreaCodeInfo {
	public int resultCode;
	public String phoneNumber;
	public String areaCode;
	public String province;
	public String city;
	public String operator;
	public long updateTime;

	@Override
	public String toString() {
		return "AreaCodeInfo{" + phoneNumber + ", " + areaCode + ", " + province + ", " + city + ", " + operator + "}";
	}
}

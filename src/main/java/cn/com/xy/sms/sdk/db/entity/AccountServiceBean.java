/*
 * Plain holder for one account-service record: a public id, a state, a last-update time, and the
 * number, sign, area code and services strings. Only the public accessors can be reached from
 * other classes, so outside code can set the state but not read it, and can neither read nor set
 * pubId or lastUpdateTime.
 */
package cn.com.xy.sms.sdk.db.entity;

public final class AccountServiceBean {

	private long pubId;
    private int state;
    private long lastUpdateTime;
    private String number;
    private String sign;
    private String areaCode;
    private String services;
    private void setPubId(long pubId) {
		this.pubId = pubId;
	}
    private void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
    private long getPubId() {
		return pubId;
	}
    private int getState() {
		return state;
	}
	private long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public String getNumber() {
		return number;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getServices() {
		return services;
	}
	public void setServices(String services) {
		this.services = services;
	}
    
}

/*
 * Builds a request object in three layers: top-level version, requestId and time; an EnvBean of
 * device and location strings; and a DataBean holding one poi string. Every field is private and
 * reached only through plain getters and setters. A caller creates the outer bean, sets the
 * scalars, then attaches separately built EnvBean and DataBean objects with setEnv and setData.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class GeekPoiRequestBean{

	private int version;
	private String requestId;
	private int time;
	/**
	 * env and data stay null until setEnv and setData are called; nothing in this class creates
	 * them.
	 */
	private EnvBean env;
	private DataBean data;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public EnvBean getEnv() {
		return env;
	}

	/**
	 * Stores the given EnvBean by reference, so later changes to that object show in this request.
	 */
	public void setEnv(EnvBean env) {
		this.env = env;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	@BeanClass
	public static class EnvBean {
		private String flag;
		private String uuid;
		private String imei;
		private String imsi;
		private String manufacture;
		private String mac;
		private String phone;
		private String device;
		private String packageName;
		private String longitude;
		private String latitude;
		private String sdkVersion;
		private String osVersion;

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		public String getManufacture() {
			return manufacture;
		}

		public void setManufacture(String manufacture) {
			this.manufacture = manufacture;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getDevice() {
			return device;
		}

		public void setDevice(String device) {
			this.device = device;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getSdkVersion() {
			return sdkVersion;
		}

		public void setSdkVersion(String sdkVersion) {
			this.sdkVersion = sdkVersion;
		}

		public String getOsVersion() {
			return osVersion;
		}

		public void setOsVersion(String osVersion) {
			this.osVersion = osVersion;
		}
	}

	@BeanClass
	public static class DataBean {
		private String poi;

		public String getPoi() {
			return poi;
		}

		public void setPoi(String poi) {
			this.poi = poi;
		}
	}
}

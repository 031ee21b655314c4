/*
 * Holds the data part of GeekPoiResult: identity and display fields, a banner list that reuses
 * GeekPlaceBean.GeekBannerList, a list of ServiceListBean entries, and a location list. All
 * members are public fields. toString prints every outer field, and printing a list calls each
 * element's own toString.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class GeekPoiData{
	public String id;
	public String name;
	public int notify;
	public String city;
	public String address;
	public String categoryName;
	public String logoUrl;
	public String sceneUrl;
	public String quickappUrl;
	public int categoryId;
	public String parentName;
	public int parentId;
	public List<GeekPlaceBean.GeekBannerList> bannerList;
	public List<ServiceListBean> serviceList;
	public List<Double> location;

	@Override
	public String toString() {
		return "GeekPoiData{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", notify=" + notify +
				", city='" + city + '\'' +
				", address='" + address + '\'' +
				", categoryName='" + categoryName + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", sceneUrl='" + sceneUrl + '\'' +
				", quickappUrl='" + quickappUrl + '\'' +
				", categoryId=" + categoryId +
				", parentName='" + parentName + '\'' +
				", parentId=" + parentId +
				", bannerList=" + bannerList +
				", serviceList=" + serviceList +
				", location=" + location +
				'}';
	}

	@BeanClass
	public static class ServiceListBean {
		public int serviceType;
		public int serviceId;
		public String name;
		public int iconId;
		public String iconUrl;
		public String actionUrl;

		@Override
		public String toString() {
			return "ServiceListBean{" +
					"serviceType=" + serviceType +
					", serviceId=" + serviceId +
					", name='" + name + '\'' +
					", iconId=" + iconId +
					", iconUrl='" + iconUrl + '\'' +
					", actionUrl='" + actionUrl + '\'' +
					'}';
		}
	}
}

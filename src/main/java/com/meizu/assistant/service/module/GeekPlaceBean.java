/*
 * Describes a place with display strings, a list of banners and a list of services, all as public
 * fields. The nested banner type is also used by GeekPoiData's bannerList.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class GeekPlaceBean{

	public String poiId;
	public String shopName;
	public String logoUrl;
	public String categoryName;
	public String sceneFlag;
	public String sceneUrl;
	public String quickappUrl;
	public String address;
	public List<GeekBannerList> bannerList;
	public List<GeekService> service;

	/**
	 * GeekPoiData.bannerList uses this as its element type, so changing these fields affects both
	 * beans.
	 */
	@BeanClass
	public static class GeekBannerList {
		public String title;
		public String url;
		public int urlType;
		public String packageName;
		public String imageUrl;

		@Override
		public String toString() {
			return "GeekBannerList{" +
					"title='" + title + '\'' +
					", url='" + url + '\'' +
					", urlType=" + urlType +
					", packageName='" + packageName + '\'' +
					", imageUrl='" + imageUrl + '\'' +
					'}';
		}
	}

	@BeanClass
	public static class GeekService {
		public String serviceName;
		public String actionUrl;
		public String iconHttpUrl;
		public String iconFileUrl;
		public int urlType;
		/**
		 * Starts false, and no method in this class sets it; toString prints it first.
		 */
		public boolean isMeizuProvider = false;

		@Override
		public String toString() {
			return "GeekService{" +
					"isMeizuProvider=" + isMeizuProvider +
					", serviceName='" + serviceName + '\'' +
					", actionUrl='" + actionUrl + '\'' +
					", iconHttpUrl='" + iconHttpUrl + '\'' +
					", iconFileUrl='" + iconFileUrl + '\'' +
					", urlType='" + urlType + '\'' +
					'}';
		}
	}
}

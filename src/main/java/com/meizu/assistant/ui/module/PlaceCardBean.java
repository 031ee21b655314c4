/*
 * Flattens two place sources, GeekPlaceBean and GeekPoiData, into one card model with shop name,
 * logo, address, category, a single banner, an app link and a list of PlaceService entries. Both
 * factories follow the same rules: a non-empty quick-app URL wins over the scene URL, only the
 * first banner is kept, and services is always a fresh list even when the source has none.
 * Equality and hashing use only shop name and address, so two cards for the same shop at the same
 * address count as duplicates in sets or list lookups.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import com.meizu.assistant.service.module.GeekPlaceBean;
import com.meizu.assistant.service.module.GeekPoiData;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

public class PlaceCardBean {
    public String shopName;
    public String logoUrl;
    public String shopAddress;
    public String categoryName;
    public List<PlaceService> services;
    public GeekPlaceBean.GeekBannerList bannerInfo;
    public String appUrl;

    /**
     * Expects a non-null bean. Each source service becomes a PlaceService in the same order; its
     * icon is the HTTP URL when non-empty, otherwise the file URL, so a service with an empty HTTP
     * icon and file icon "f.png" gets "f.png".
     */
    public static PlaceCardBean fromPlaceBean(GeekPlaceBean geekPlaceBean) {
        PlaceCardBean placeCardBean = new PlaceCardBean();
        placeCardBean.shopName = geekPlaceBean.shopName;
        placeCardBean.logoUrl = geekPlaceBean.logoUrl;
        placeCardBean.shopAddress = geekPlaceBean.address;
        placeCardBean.categoryName = geekPlaceBean.categoryName;
        placeCardBean.appUrl = !TextUtils.isEmpty(geekPlaceBean.quickappUrl) ? geekPlaceBean.quickappUrl : geekPlaceBean.sceneUrl;
        placeCardBean.bannerInfo = geekPlaceBean.bannerList != null && geekPlaceBean.bannerList.size() > 0 ? geekPlaceBean.bannerList.get(0) : null;
        placeCardBean.services = new ArrayList<>();
        if (geekPlaceBean.service != null) {
            for (int i = 0; i < geekPlaceBean.service.size(); i++) {
                GeekPlaceBean.GeekService service = geekPlaceBean.service.get(i);
                placeCardBean.services.add(new PlaceService(service.serviceName, service.actionUrl, !TextUtils.isEmpty(service.iconHttpUrl) ? service.iconHttpUrl : service.iconFileUrl, service.urlType));
            }
        }
        return placeCardBean;
    }

    /**
     * Expects non-null data. Unlike fromPlaceBean, icons are copied straight from iconUrl and the
     * service type comes from serviceType.
     */
    public static PlaceCardBean fromPoiData(GeekPoiData geekPoiData) {
        PlaceCardBean placeCardBean = new PlaceCardBean();
        placeCardBean.shopName = geekPoiData.name;
        placeCardBean.logoUrl = geekPoiData.logoUrl;
        placeCardBean.shopAddress = geekPoiData.address;
        placeCardBean.categoryName = geekPoiData.categoryName;
        placeCardBean.appUrl = !TextUtils.isEmpty(geekPoiData.quickappUrl) ? geekPoiData.quickappUrl : geekPoiData.sceneUrl;
        placeCardBean.bannerInfo = geekPoiData.bannerList != null && geekPoiData.bannerList.size() > 0 ? geekPoiData.bannerList.get(0) : null;
        placeCardBean.services = new ArrayList<>();
        if (geekPoiData.serviceList != null) {
            for (int i = 0; i < geekPoiData.serviceList.size(); i++) {
                GeekPoiData.ServiceListBean service = geekPoiData.serviceList.get(i);
                placeCardBean.services.add(new PlaceService(service.name, service.actionUrl, service.iconUrl, service.serviceType));
            }
        }
        return placeCardBean;
    }

    /**
     * Logo, category, services, banner and app URL are ignored, so cards differing only in those
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceCardBean that = (PlaceCardBean) o;

        if (shopName != null ? !shopName.equals(that.shopName) : that.shopName != null)
            return false;
        return shopAddress != null ? shopAddress.equals(that.shopAddress) : that.shopAddress == null;

    }

    @Override
    public String toString() {
        return "PlaceCardBean{" +
                "shopName='" + shopName + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", shopAddress='" + shopAddress + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", services=" + ArrayUtil.joinCollection(services) +
                ", bannerInfo=" + bannerInfo +
                '}';
    }

    /**
     * Uses the same two fields as equals to keep hashing consistent with it.
     */
    @Override
    public int hashCode() {
        int result = shopName != null ? shopName.hashCode() : 0;
        result = 31 * result + (shopAddress != null ? shopAddress.hashCode() : 0);
        return result;
    }

    /**
     * Plain holder with a no-argument constructor alongside the full one; urlType is passed
     * through from the source without checks.
     */
    @BeanClass
    public static class PlaceService {
        public String name;
        public String actionUrl;
        public String iconUrl;
        public int urlType;

        public PlaceService() {
        }

        public PlaceService(String name, String actionUrl, String iconUrl, int urlType) {
            this.name = name;
            this.actionUrl = actionUrl;
            this.iconUrl = iconUrl;
            this.urlType = urlType;
        }
    }

}

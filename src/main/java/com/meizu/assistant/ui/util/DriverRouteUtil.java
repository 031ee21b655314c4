/*
 * Builds a HomeCompanyInfo with home and company address text and coordinates from one of two
 * sources. getHomeCompanyInfoFromAddressBook reads the saved daily-way setting from the data
 * service. getHomeCompanyInfoFromLocation reads a five-element string array through
 * LocalDataManager, caches it in RouteSettings for ten minutes, and records in RouteSettings
 * whether a location was recognized.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.api.settings.DailyWaySetting;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.ui.data.RouteSettings;
import com.meizu.assistant.ui.module.HomeCompanyInfo;

public class DriverRouteUtil {

    /**
     * 获取家和公司的地址信息
     */
    public static HomeCompanyInfo getHomeCompanyInfoFromAddressBook() {
        DailyWaySetting dailyWaySetting = ServiceLocator.getDataService().dailyWaySetting;
        AddressTipBean homeAddressTip = dailyWaySetting.getHomeAddress();
        AddressTipBean destAddressTip = dailyWaySetting.getDestAddress();
        HomeCompanyInfo addressInfo = new HomeCompanyInfo();
        // A missing entry leaves the matching fields of the result unset; the address text is
        // district followed by name.
        if (homeAddressTip != null) {
            String location = homeAddressTip.getLocation();
            addressInfo.setHomeAddress(homeAddressTip.getDistrict() + homeAddressTip.getName());
            addressInfo.setHomeLogLat(location);
        }

        if (destAddressTip != null) {
            String location = destAddressTip.getLocation();
            addressInfo.setCompanyAddress(destAddressTip.getDistrict() + destAddressTip.getName());
            addressInfo.setCompanyLogLat(location);
        }
        return addressInfo;
    }

    public static HomeCompanyInfo getHomeCompanyInfoFromLocation(Context context, LocalDataManager localDataManager, String locationKey) {
        long now = System.currentTimeMillis();
        String[] locationInfos = RouteSettings.getAddressInfo(context);
        // Refetches when the cache is null or empty or when more than 600000 ms (ten minutes)
        // separates now from the last fetch; Math.abs makes a last-fetch time in the future count
        // as stale too. Example: a fetch 11 minutes ago refetches, one 5 minutes ago uses the
        // cache.
        if (locationInfos == null || locationInfos.length == 0 || Math.abs(now - RouteSettings.getLastInvokeTime(context)) > 600000L) {
            // The fetch time is stored before the fetch, and whatever array comes back is written
            // to the cache.
            RouteSettings.setLastInvokeTime(context, now);
            Log.d("DriverRouteUtil", "getLocationInfos from OneMind");
            locationInfos = localDataManager.getStringArrayByKey(locationKey);
            RouteSettings.setAddressInfo(context, locationInfos);
        } else {
            Log.d("DriverRouteUtil", "getLocationInfos from cache");
        }
        HomeCompanyInfo addressInfo = new HomeCompanyInfo();
        boolean hasMind = false;
        // Only an array of exactly five entries is used, read as home address, home coordinates,
        // company address, company coordinates; the fifth entry is not read. Any other length
        // gives an empty result and recognize state 0.
        if (locationInfos != null && locationInfos.length == 5) {
            Log.d("DriverRouteUtil", "oneMind location:" + ArrayUtil.joinArray(locationInfos, null, null, ","));
            addressInfo.setHomeAddress(locationInfos[0]);
            addressInfo.setHomeLogLat(locationInfos[1]);
            addressInfo.setCompanyAddress(locationInfos[2]);
            addressInfo.setCompanyLogLat(locationInfos[3]);
            // Recognition counts as present when the home address or the company coordinates are
            // non-empty.
            hasMind = !TextUtils.isEmpty(locationInfos[0]) || !TextUtils.isEmpty(locationInfos[3]);
        }
        RouteSettings.setRecognizeState(context, hasMind ? 1 : 0);
        return addressInfo;
    }
}

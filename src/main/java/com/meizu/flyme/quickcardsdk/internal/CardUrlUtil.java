/*
 * Builds request parameters for card data fetches and routes card link URLs. addHigherParameters
 * fills a caller-owned map from the parameter names the model asks for, and may wait for a
 * location. It then sets the model's cache key from the finished map and signals through onReady.
 * skipLink picks a handler from the text between "//" and "?": "calendar" opens the calendar app,
 * and "update" turns the query into a map, adds the higher parameters and asks the presenter to
 * fetch card data.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.meizu.flyme.quickappsdk.directservice.DeviceInfo;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.presenter.CardPresenter;
import com.meizu.flyme.quickcardsdk.location.LocationHelper;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.HashMap;
import java.util.List;

public class CardUrlUtil {

    /*
    * 处理信息流高阶参数
    * */
    public static void addHigherParameters(final HashMap<String, Object> map, final QuickCardModel model, String searchKey, final Runnable onReady) {
        // A null model still runs onReady, so the caller continues, but no cache key is set and
        // the map is left as given.
        if (model == null) {
            onReady.run();
            return;
        }

        boolean needLongitude = false;
        boolean needLatitude = false;
        List<String> higherParameters = model.getHigherParameter();
        if (higherParameters != null) {
            // Names match after trim, so " time " counts. Unknown names are ignored, and a
            // repeated name writes the same key again. A repeated "pageIndex" advances the stored
            // counter once per occurrence.
            for (String higherParameter : higherParameters) {
                Logger.debug("CardUrlUtil", "---" + higherParameter);
                if ("deviceId".equals(higherParameter.trim())) {
                    map.put("deviceId", DeviceInfo.getImei(QuickCardManager.getInstance().getContext()));
                } else if ("sn".equals(higherParameter.trim())) {
                    map.put("sn", DeviceInfo.getSerialNumber());
                } else if ("tel".equals(higherParameter.trim())) {
                    map.put("tel", PhoneUtil.getPhoneNumber());
                } else if ("time".equals(higherParameter.trim())) {
                    // Milliseconds since the epoch. A model asking for "time" therefore gets a
                    // different cache key on each call.
                    final String currentTimeStr = String.valueOf(System.currentTimeMillis());
                    map.put("time", currentTimeStr);
                } else if ("latitude".equals(higherParameter.trim())) {
                    needLatitude = true;
                } else if ("longitude".equals(higherParameter.trim())) {
                    needLongitude = true;
                } else if ("searchKey".equals(higherParameter.trim())) {
                    // dispatchLink passes null here, so link-driven fetches never carry searchKey.
                    if (!StringUtils2.isEmpty(searchKey)) {
                        map.put("searchKey", searchKey);
                    }
                } else if ("pageSize".equals(higherParameter.trim())) {
                    addPageSize(map, model);
                } else if ("pageIndex".equals(higherParameter.trim())) {
                    addPageIndex(map, model);
                } else if ("id".equals(higherParameter.trim())) {
                    // The value is the literal text "?id=1", not a number.
                    map.put("id",  "?id=1");
                }
            }
        }
        // The cache key must be built, and onReady run, after the map is final. When a location is
        // needed, both happen inside the callback instead, once the coordinates are in.
        if (needLongitude || needLatitude) {
            final boolean finalNeedLatitude = needLatitude;
            final boolean finalNeedLongitude = needLongitude;
            // The callback may run later on another path, so the map and the model are changed
            // only once it fires.
            LocationHelper.getInstance().requestLocation(model.getPackageName(), new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    if (finalNeedLatitude) {
                        map.put("latitude", location.getLatitude() + "");
                    }
                    if (finalNeedLongitude) {
                        map.put("longitude", location.getLongitude() + "");
                    }
                    // For example, a map {"time":"5"} and package "p" give "HIGHER{"time":"5"}p".
                    // The key text follows the JSON serialization of the map.
                    model.setCardCacheKey("HIGHER" + JSON.toJSONString(map) + model.getPackageName());
                    onReady.run();
                }

                @Override
                public void onLocationError(String str) {
                    if (finalNeedLatitude) {
                        // On error, each requested coordinate is set to an empty string, so its
                        // key still appears in the cache key and onReady still runs.
                        map.put("latitude", "");
                    }
                    if (finalNeedLongitude) {
                        map.put("longitude", "");
                    }
                    model.setCardCacheKey("HIGHER" + JSON.toJSONString(map) + model.getPackageName());
                    onReady.run();
                }
            });
        } else {
            model.setCardCacheKey("HIGHER" + JSON.toJSONString(map) + model.getPackageName());
            onReady.run();
        }

    }

    /**
     * Only the two game styles get a size (1 and 8). Any other style leaves pageSize out of the
     * map.
     */
    private static void addPageSize(HashMap<String, Object> map, QuickCardModel quickCardModel) {
        if (quickCardModel.getCardStyleUniqueId().equals(CardType.GAME_LARGE_IMAGE)) {
            map.put("pageSize", 1);
        } else if (quickCardModel.getCardStyleUniqueId().equals(CardType.GAME_RIGHT_OVER)){
            map.put("pageSize", 8);
        }
    }

    private static void addPageIndex(HashMap<String, Object> map, QuickCardModel quickCardModel) {
        if (quickCardModel.getCardStyleUniqueId().equals(CardType.GAME_LARGE_IMAGE)) {
            map.put("pageIndex", nextPageIndex("user_game_large_image_page_index"));
        } else if (quickCardModel.getCardStyleUniqueId().equals(CardType.GAME_RIGHT_OVER)){
            map.put("pageIndex", nextPageIndex("user_game_over_page_index"));
        }
    }

    /**
     * Returns the stored value (default 1) and stores the next one. The first call returns 1 and
     * saves 2, and the next call returns 2.
     */
    private static int nextPageIndex(final String key) {
        int index = ConfigLoader.getInstance().getInt(ConfigLoader.getContext(), key, 1);
        ConfigLoader.getInstance().putInt(ConfigLoader.getContext(), key, index + 1);

        return index;
    }

    /*
    * 卡片跳转处理
    * */
    public static void skipLink(String url, final QuickCardModel model, CardPresenter presenter) {
        int q = url.trim().indexOf('?');
        String str = (q < 0 ? url : url.substring(0, q)).trim();
        String type = str.substring(str.indexOf("//") + 2).trim();
        Logger.debug("skipLink", type);
        switch (type) {
            case "calendar":
                openCalendar(url);
                break;
            case "update":
                dispatchLink(url, model, presenter);
                break;
            // Any other type is ignored without feedback.
            default:
                break;
        }
    }

    /**
     * Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c". A pair
     * without '=', or an empty one from "&&", is skipped. The parsed pairs are then merged with
     * the higher parameters before the fetch.
     */
    private static void dispatchLink(String url, final QuickCardModel model, final CardPresenter presenter) {
        // With no '?', indexOf gives -1 + 1 = 0, so the whole URL is parsed as the query.
        String str = url.substring(url.trim().indexOf('?') + 1);
        String params[] = str.split("&");
        final HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            int index = params[i].indexOf("=");
            if (index < 0) continue;
            String key = params[i].substring(0, index);
            String value = params[i].substring(index + 1, params[i].length());
            map.put(key, value);
        }

        // The fetch waits until the higher parameters, including any location, are in the same map
        // as the link's own pairs.
        addHigherParameters(map, model, null, new Runnable() {
            @Override
            public void run() {
                presenter.fetchCardData(map, model.isActivity());
            }
        });
    }


    private static void openCalendar(String url) {
        // Only the link's query survives; it is appended to a fixed calendar insert URI. Without
        // '?', the whole URL becomes the query.
        String str = url.substring(url.trim().indexOf('?') + 1).trim();
        url = ("calendar://calendar.example/event/insert?" + str).trim();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Logger.debug("CardUrlUtil", url);
        // Pinning the package means a device without that app throws ActivityNotFoundException,
        // which is caught and logged below.
        intent.setPackage("com.android.calendar");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is needed because the SDK context used to start the activity need not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            QuickCardManager.getInstance().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("CardUrlUtil", "launch error " + e);
        }
    }
}

/*
 * Converts between server JSON and the SDK's shop models in both directions. parseShopResponse
 * turns a response string into a ParseResult holding a code, a message and Scene objects;
 * serializeShops writes Scene objects back out under a second set of Constants keys;
 * buildLocationRequest assembles a positioning request from scan lists, cell data and scene state.
 * The parse path hands repeated array work to private helpers, and each helper returns null when
 * its key is absent and a list otherwise. Each public method catches every Throwable, prints it
 * and returns what it had built so far, so callers get partial output instead of an exception.
 */
package com.lorleza.geek.sdk.data;

import android.text.TextUtils;

import com.lorleza.geek.sdk.model.ApInfo;
import com.lorleza.geek.sdk.model.BannerInfo;
import com.lorleza.geek.sdk.model.BeaconRecord;
import com.lorleza.geek.sdk.model.CellInfo2;
import com.lorleza.geek.sdk.model.CellInfo3;
import com.lorleza.geek.sdk.model.CellInfo4;
import com.lorleza.geek.sdk.model.GeoConfig;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.model.NeighborCell;
import com.lorleza.geek.sdk.model.Scene;
import com.lorleza.geek.sdk.model.ShopRegion;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.location.LocationProvider;
import com.lorleza.geek.sdk.scene.AssetConfigCache;
import com.lorleza.geek.sdk.scene.SceneManager;
import com.lorleza.geek.sdk.util.ByteEncoder;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店 / 围栏 / 定位请求的 JSON 编解码工具。
 */
public final class ShopJsonCodec {

    // ---- 请求 / 响应字段 key ----

    public static final String wifiListKey       = Constants.wifiListKey;
    public static final String wifiHistoryKey    = Constants.wifiHistoryKey;
    public static final String gpsListKey        = Constants.gpsListKey;
    public static final String stationListKey    = Constants.stationListKey;
    public static final String macKey            = Constants.macKey;
    public static final String nameKey           = Constants.nameKey;
    public static final String valueKey          = Constants.valueKey;
    public static final String typeKey           = Constants.typeKey;
    public static final String longitudeKey      = Constants.longitudeKey;
    public static final String latitudeKey       = Constants.latitudeKey;
    public static final String mccKey            = Constants.mccKey;
    public static final String mncKey            = Constants.mncKey;
    public static final String lacKey            = Constants.lacKey;
    public static final String clientVersionKey  = Constants.clientVersionKey;
    /**
     * These keys come from ByteEncoder at class initialization rather than from Constants. They
     * are fixed once the class loads, and both request building and response parsing read them.
     */
    public static final String extraKey          = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String sceneTypeKey      = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String extraDataKey      = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String codeKey           = Constants.codeKey;
    public static final String messageKey        = Constants.messageKey;
    public static final String shopsKey          = Constants.shopsKey;
    public static final String idKey             = Constants.idKey;
    public static final String titleKey          = Constants.titleKey;
    public static final String addressKey        = Constants.addressKey;
    /**
     * Several keys alias other Constants entries. Phone and range share the latitude and longitude
     * keys; latitudeOffset, priority and level share the name, value and mac keys; sdkVersionKey
     * shares clientVersionKey. Changing one of those Constants values changes every field that
     * reuses it.
     */
    public static final String phoneKey          = Constants.latitudeKey;
    public static final String rangeKey          = Constants.longitudeKey;
    public static final String categoryKey       = Constants.categoryKey;
    public static final String cityKey           = Constants.cityKey;
    public static final String idLongKey         = Constants.idLongKey;
    public static final String imageKey          = Constants.imageKey;
    public static final String timestampKey      = Constants.timestampKey;
    public static final String subtitleKey       = Constants.subtitleKey;
    public static final String descriptionKey    = Constants.descriptionKey;
    public static final String statusKey         = Constants.statusKey;
    public static final String tagKey            = Constants.tagKey;
    public static final String latitudeOffsetKey = Constants.nameKey;
    public static final String priorityKey       = Constants.valueKey;
    public static final String levelKey          = Constants.macKey;
    public static final String serviceNameKey    = Constants.serviceNameKey;
    public static final String serviceUrlKey     = Constants.titleKey;
    public static final String serviceStatusKey  = Constants.serviceStatusKey;
    public static final String subServicesKey    = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String bannersKey        = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String wifiNamesKey      = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String stringListKey     = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String polygonsKey       = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String fencesKey         = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String serviceIdKey      = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String serviceDescKey    = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String shopTypeKey       = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String bannerIdKey       = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String bannerUrlKey      = Constants.bannerUrlKey;
    public static final String bannerTypeKey     = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String bannerTitleKey    = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String sdkVersionKey     = Constants.clientVersionKey;
    public static final String extraNamesKey     = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String extraFencesKey    = ByteEncoder.unscrambleToString(new byte[]{});

    // ========================================================================
    // §1  门店解析 —— 服务端响应 JSONObject → List<Scene>
    // ========================================================================

    /**
     * 解析服务端门店响应，转换为 {@link Scene} 列表。
     *
     * @param json 服务端返回的原始 JSON 字符串
     * @return 解析结果（包含状态码、消息和门店列表）
     */
    public static ParseResult parseShopResponse(String json) {
        // The result starts with code -1 and null shops, and stays that way for empty or null
        // input. A null shops field means the array key was absent or parsing failed; an empty
        // list means the server sent an empty array.
        ParseResult result = new ParseResult();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject root = new JSONObject(json);
                // A missing or non-numeric code field maps to -1, the same value as the default.
                int code = root.optInt(codeKey, -1);
                String message = root.optString(messageKey);
                // Code and message are stored before the shop array is read, so they survive an
                // exception thrown later in the loop.
                result.code = code;
                result.message = message;

                // ---- 门店列表 ----
                JSONArray shopsArray = root.optJSONArray(shopsKey);
                if (shopsArray != null) {
                    List<Scene> scenes = new ArrayList<>();
                    int itemCount = shopsArray.length();
                    for (int i = 0; i < itemCount; i++) {
                        // Entries that are not JSON objects are skipped without a placeholder. For
                        // example, [ {...}, 5, {...} ] yields two scenes.
                        JSONObject item = shopsArray.optJSONObject(i);
                        if (item != null) {
                            Scene s = new Scene();
                            // The opt* readers never throw on a missing field. A missing string
                            // becomes an empty string, and a missing long, int or boolean becomes
                            // 0 or false.
                            s.id = item.optString(idKey);
                            s.title = item.optString(titleKey);
                            s.address = item.optString(addressKey);
                            s.category = item.optString(categoryKey);
                            s.city = item.optString(cityKey);
                            s.idLong = item.optLong(idLongKey);
                            s.image = item.optString(imageKey);
                            s.timestamp = item.optLong(timestampKey);
                            s.subtitle = item.optString(subtitleKey);
                            s.description = item.optString(descriptionKey);
                            s.status = item.optString(statusKey);
                            s.tag = item.optString(tagKey);
                            s.quickappUrl = item.optString("quickappUrl");
                            s.latitudeOffset = item.optString(latitudeOffsetKey);
                            s.priority = item.optString(priorityKey);
                            s.level = item.optInt(levelKey);
                            s.phone = item.optString(phoneKey);
                            s.range = item.optString(rangeKey);
                            s.shopType = item.optInt(shopTypeKey);
                            s.inBlacklist = item.optBoolean("inBlacklist");

                            // ---- 子服务列表 ----
                            JSONArray subArray = item.optJSONArray(subServicesKey);
                            if (subArray != null) {
                                int subCount = subArray.length();
                                List<CellInfo4> subServices = new ArrayList<>();
                                for (int j = 0; j < subCount; j++) {
                                    CellInfo4 sub = new CellInfo4();
                                    JSONObject subItem = subArray.optJSONObject(j);
                                    sub.name = subItem.optString(serviceNameKey);
                                    sub.url = subItem.optString(serviceUrlKey);
                                    // serviceType is read with a literal key rather than one of
                                    // the class's key fields.
                                    sub.serviceType = subItem.optInt("serviceType");
                                    sub.serviceId = subItem.optString(serviceIdKey);
                                    sub.description = subItem.optString(serviceDescKey);
                                    sub.status = subItem.optString(serviceStatusKey);
                                    subServices.add(sub);
                                }
                                s.subServices = subServices;
                            }

                            // ---- Banner 列表 ----
                            JSONArray bannerArray = item.optJSONArray(bannersKey);
                            if (bannerArray != null) {
                                int bannerCount = bannerArray.length();
                                List<BannerInfo> banners = new ArrayList<>();
                                for (int j = 0; j < bannerCount; j++) {
                                    BannerInfo banner = new BannerInfo();
                                    JSONObject bItem = bannerArray.optJSONObject(j);
                                    // The banner's id, url, type and title come from the banner
                                    // key fields. Its version comes from sdkVersionKey, which is
                                    // the client version key, and bannerId is read with a literal
                                    // key.
                                    banner.id = bItem.optString(bannerIdKey);
                                    banner.url = bItem.optString(bannerUrlKey);
                                    banner.type = bItem.optInt(bannerTypeKey);
                                    banner.title = bItem.optString(bannerTitleKey);
                                    banner.version = bItem.optString(sdkVersionKey);
                                    banner.bannerId = bItem.optString("bannerId");
                                    banners.add(banner);
                                }
                                s.banners = banners;
                            }

                            // ---- WiFi 与站点列表 ----
                            s.wifiNames = parseLowerCaseList(item, wifiNamesKey);
                            s.stationList = parseStringListByKey(item);
                            s.stringList = parseStringArrayField(item, stringListKey);
                            s.bluetoothList = parseStringArray(item, "bluetoothList");

                            // Extra names are lowercased and appended after the main WiFi names,
                            // with duplicates kept. For example, wifiNames ["a"] plus extra names
                            // ["B","a"] gives ["a","b","a"]. A list is created first when the main
                            // key was absent.
                            List<String> extraNames = parseLowerCaseList(item, extraNamesKey);
                            if (extraNames != null && extraNames.size() > 0) {
                                if (s.wifiNames == null) {
                                    s.wifiNames = new ArrayList<>();
                                }
                                s.wifiNames.addAll(extraNames);
                            }

                            // ---- 围栏坐标 ----
                            s.polygons = parseCoordinateGroups(item, polygonsKey);
                            s.fences = parseRegionList(item, fencesKey);

                            // ---- 配置 ----
                            JSONObject configObj = item.optJSONObject("config");
                            GeoConfig geoConfig = null;
                            if (configObj != null) {
                                geoConfig = new GeoConfig();
                                geoConfig.delayToLeave = configObj.optBoolean("delayToLeave", false);
                                geoConfig.hasBuilding = configObj.optBoolean("hasBuilding", false);
                                geoConfig.isMainShop = configObj.optBoolean("isMainShop", false);
                                geoConfig.isChainScene = configObj.optBoolean("isChainScene", false);
                                geoConfig.needStep = configObj.optBoolean("needStep", false);
                            }
                            s.config = geoConfig;

                            // The extra fence strings are merged into wifiNames, not into fences.
                            // Because this runs after the extra names step, the final order is
                            // main names, then extra names, then these values.
                            List<String> extraFences = parseLowerCaseList(item, extraFencesKey);
                            if (extraFences != null && extraFences.size() > 0) {
                                if (s.wifiNames == null) {
                                    s.wifiNames = new ArrayList<>();
                                }
                                s.wifiNames.addAll(extraFences);
                            }

                            scenes.add(s);
                        }
                    }
                    // result.shops is assigned only after the whole loop finishes, so an exception
                    // in any shop leaves it null.
                    result.shops = scenes;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    // ========================================================================
    // §2  请求构建 —— 硬件信息 → 定位请求 JSON
    // ========================================================================

    /**
     * 构建定位请求 JSON 体。
     *
     * @param wifiList     WiFi 扫描结果
     * @param bleList      第二组 AP 扫描结果
     * @param beaconList   iBeacon 信号列表
     * @param licence      应用授权码
     * @param longitude    经度（与纬度同为 0 时取 LocationProvider 的位置）
     * @param latitude     纬度（与经度同为 0 时取 LocationProvider 的位置）
     * @param cellInfoList 当前基站信息
     * @param neighborList 附加扫描列表（bssid / level）
     * @return 完整的请求 JSON 字符串
     */
    public static String buildLocationRequest(List<ApInfo> wifiList, List<ApInfo> bleList,
                                               List<BeaconRecord> beaconList, String licence,
                                               double longitude, double latitude,
                                               List<CellInfo3> cellInfoList, List<NeighborCell> neighborList) {
        // The root comes from LocationRequestFactory outside the try block. If anything below
        // fails before the body is attached, the returned string is that root without a body.
        JSONObject root = LocationRequestFactory.createRequest(licence, longitude, latitude);
        try {
            JSONObject body = new JSONObject();
            // The client version is the first body field and is written on every call.
            body.put(clientVersionKey, Constants.clientVersion);

            // 坐标
            if (longitude == 0.0 && latitude == 0.0) {
                longitude = LocationProvider.getInstance().longitude;
                latitude = LocationProvider.getInstance().latitude;
            }
            // Coordinates are written only when both are strictly positive; otherwise both keys
            // are left out. For example, longitude -0.12 with latitude 51.5 sends no coordinate
            // fields.
            if (longitude > 0.0 && latitude > 0.0) {
                body.put(longitudeKey, longitude);
                body.put(latitudeKey, latitude);
            }

            // WiFi 列表
            JSONArray wifiArray = new JSONArray();
            if (wifiList != null && !wifiList.isEmpty()) {
                for (ApInfo ap : wifiList) {
                    JSONObject apObj = new JSONObject();
                    apObj.put(nameKey, ap.name);
                    apObj.put(valueKey, ap.value);
                    apObj.put(macKey, ap.mac);
                    apObj.put(typeKey, ap.type);
                    // Each AP carries five fields. Under org.json, a null name, mac or extra makes
                    // put drop that key from the entry.
                    apObj.put(extraKey, ap.extra);
                    wifiArray.put(apObj);
                }
                body.put(wifiListKey, wifiArray);
            }

            // 第二组 AP 列表
            JSONArray bleArray = new JSONArray();
            if (bleList != null && !bleList.isEmpty()) {
                for (ApInfo ap : bleList) {
                    JSONObject apObj = new JSONObject();
                    apObj.put(nameKey, ap.name);
                    apObj.put(valueKey, ap.value);
                    apObj.put(macKey, ap.mac);
                    apObj.put(typeKey, ap.type);
                    apObj.put(extraKey, ap.extra);
                    bleArray.put(apObj);
                }
                body.put(wifiHistoryKey, bleArray);
            }

            // Beacon entries carry only name, value and type, with no mac, and are stored under
            // gpsListKey.
            JSONArray beaconArray = new JSONArray();
            if (beaconList != null && !beaconList.isEmpty()) {
                for (BeaconRecord beacon : beaconList) {
                    JSONObject beaconObj = new JSONObject();
                    beaconObj.put(nameKey, beacon.name);
                    beaconObj.put(valueKey, beacon.value);
                    beaconObj.put(typeKey, beacon.type);
                    beaconArray.put(beaconObj);
                }
                body.put(gpsListKey, beaconArray);
            }

            // 基站列表
            JSONArray cellArray = new JSONArray();
            // Cell entries use literal keys, unlike the AP and beacon entries, and are attached
            // under stationListKey only when the list is non-empty.
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                for (CellInfo3 cell : cellInfoList) {
                    JSONObject cellObj = new JSONObject();
                    cellObj.put("code", cell.code);
                    cellObj.put("type", cell.type);
                    cellObj.put("", cell.data);
                    cellArray.put(cellObj);
                }
                body.put(stationListKey, cellArray);
            }

            // bssid / level 列表
            JSONArray neighborArray = new JSONArray();
            // Each neighbor entry holds just a bssid and a signal level. The array is attached
            // only when the list has at least one element.
            if (neighborList != null && neighborList.size() > 0) {
                for (NeighborCell nc : neighborList) {
                    JSONObject ncObj = new JSONObject();
                    ncObj.put("bssid", nc.bssid);
                    ncObj.put("level", nc.level);
                    neighborArray.put(ncObj);
                }
                body.put("", neighborArray);
            }

            // MCC / MNC / LAC / CID
            CellInfo2 cellInfo = CellInfoProvider.getCellInfo();
            if (cellInfo != null && cellInfo.mnc != 0) {
                body.put(mccKey, String.valueOf(cellInfo.mcc));
                body.put(mncKey, String.valueOf(cellInfo.mnc));
                body.put(lacKey, String.valueOf(cellInfo.lac));
                body.put(Constants.cellIdKey, String.valueOf(cellInfo.cellId));
            }

            // 场景数据
            body.put(sceneTypeKey, Config.sceneType);
            if (Config.sceneType == 1) {
                JSONArray sceneList = SceneManager.getInstance().toJsonArray();
                if (sceneList != null && sceneList.length() > 0) {
                    body.put(extraDataKey, sceneList);
                }
            }

            // The body is attached last, so it appears in the root only when every step above
            // succeeded.
            root.put(LocationRequestFactory.bodyKey, body);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    // ========================================================================
    // §3  通用解析工具
    // ========================================================================

    /**
     * 按 {@link Constants#stationListKey} 键解析字符串数组。
     */
    private static List<String> parseStringListByKey(JSONObject item) {
        // Unlike the other helpers, this one allocates its list before the check. It still returns
        // null when the station key is missing and a list of optString values otherwise.
        List<String> list = new ArrayList<>();
        JSONArray array = item.optJSONArray(Constants.stationListKey);
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return null;
    }

    /**
     * 通用的字符串数组解析。
     */
    private static List<String> parseStringArray(JSONObject item, String key) {
        // Each element is converted with optString, so numbers and other non-string values are
        // stored in their string form. The list keeps the original case.
        JSONArray array = item.optJSONArray(key);
        if (array != null) {
            int len = array.length();
            List<String> result = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                result.add(array.optString(i));
            }
            return result;
        }
        return null;
    }

    /**
     * 将 {@link Scene} 列表序列化为 JSON 数组。
     *
     * @param scenes 门店列表
     * @return JSON 数组对象
     */
    public static JSONArray serializeShops(List<Scene> scenes) {
        // The result array is never null. Null input or an exception before the first shop yields
        // an empty array.
        JSONArray result = new JSONArray();
        if (scenes != null) {
            try {
                for (Scene scene : scenes) {
                    // Null scenes are skipped. Blacklisted scenes are logged by title and left
                    // out, so the output can be shorter than the input.
                    if (scene == null) continue;
                    if (scene.inBlacklist) {
                        DebugLogBuffer.log(scene.title + "在黑名单里不通知进店");
                        continue;
                    }

                    JSONObject shopObj = new JSONObject();
                    // Output keys are the shop* and other Constants keys, not the parse keys, so
                    // this is not a mirror of parseShopResponse. Address, latitudeOffset,
                    // priority, level, wifiNames, station and bluetooth lists, polygons and config
                    // are never written. Any null string value drops its key, following org.json
                    // put semantics.
                    shopObj.put(Constants.shopTitleKey, scene.title);
                    shopObj.put(Constants.shopTagKey, scene.tag);
                    shopObj.put("quickappUrl", scene.quickappUrl);
                    shopObj.put(Constants.shopCategoryKey, scene.category);
                    shopObj.put(Constants.imageKey, scene.image);
                    shopObj.put(Constants.timestampKey, scene.timestamp);
                    shopObj.put(Constants.cityKey, scene.city);
                    shopObj.put(Constants.idLongKey, scene.idLong);
                    shopObj.put(Constants.shopSubtitleKey, scene.subtitle);
                    shopObj.put(Constants.shopDescriptionKey, scene.description);
                    shopObj.put(Constants.shopStatusKey, scene.status);
                    shopObj.put(Constants.shopIdKey, scene.id);
                    shopObj.put(Constants.shopTypeKey, scene.shopType);
                    shopObj.put(Constants.shopRangeKey, scene.range);
                    shopObj.put(Constants.shopPhoneKey, scene.phone);
                    // Each shop that passes the filters is logged by title before its nested lists
                    // are written.
                    DebugLogBuffer.log(scene.title + "");

                    // 子服务
                    List<CellInfo4> subServices = scene.subServices;
                    if (subServices != null) {
                        int subSize = subServices.size();
                        // An empty sub-service list writes no key at all, matching the null case.
                        if (subSize > 0) {
                            JSONArray subArray = new JSONArray();
                            for (int i = 0; i < subSize; i++) {
                                JSONObject subObj = new JSONObject();
                                CellInfo4 sub = subServices.get(i);
                                // Null sub-service entries are skipped, and the JSONObject already
                                // allocated for them is discarded.
                                if (sub != null) {
                                    String desc = sub.description;
                                    String id = sub.serviceId;
                                    String icon = null;
                                    // The icon lookup runs only for a non-empty service id that
                                    // passes the matches check. The asset config is loaded into
                                    // the shared AssetConfigCache on first need and reused by
                                    // later calls and scenes.
                                    if (!TextUtils.isEmpty(id) && id.matches("")) {
                                        AssetConfigCache cache = AssetConfigCache.getInstance();
                                        if (cache.primaryConfig == null) {
                                            cache.primaryConfig = AssetConfigCache.loadAssetJson(Constants.iconConfigAsset);
                                        }
                                        JSONObject cacheObj = cache.primaryConfig;
                                        // If the asset failed to load, the icon stays null, and
                                        // the icon key is then omitted from the entry.
                                        if (cacheObj != null) {
                                            String iconName = cacheObj.optString(id);
                                            if (iconName != null) {
                                                icon = Constants.iconPathPrefix + iconName;
                                            }
                                        }
                                    }
                                    subObj.put(Constants.subServiceNameKey, sub.name);
                                    subObj.put(Constants.subServiceUrlKey, sub.url);
                                    subObj.put("urlType", sub.serviceType);
                                    // Status is joined with the client version, so status "1"
                                    // becomes "1", then the separator, then the version. A null
                                    // status appears as the text "null" through string
                                    // concatenation.
                                    String statusStr = sub.status + Constants.versionSeparator + Constants.clientVersion;
                                    subObj.put(Constants.subServiceStatusKey, statusStr);
                                    subObj.put(Constants.subServiceDescKey, desc);
                                    // A null icon makes put drop the key, so entries without an
                                    // icon have no icon field instead of a JSON null.
                                    subObj.put(Constants.subServiceIconKey, icon);
                                    subArray.put(subObj);
                                }
                            }
                            shopObj.put(Constants.subServicesKey, subArray);
                        }
                    }

                    // Banner
                    List<BannerInfo> banners = scene.banners;
                    // Banners follow the same rule as sub-services: null or empty lists write no
                    // key, and null entries are skipped. The bannerId read during parsing is not
                    // written back.
                    if (banners != null) {
                        int bannerSize = banners.size();
                        if (bannerSize > 0) {
                            JSONArray bannerArray = new JSONArray();
                            for (int i = 0; i < bannerSize; i++) {
                                JSONObject bObj = new JSONObject();
                                BannerInfo b = banners.get(i);
                                if (b != null) {
                                    bObj.put(Constants.bannerItemIdKey, b.id);
                                    bObj.put(Constants.bannerItemUrlKey, b.url);
                                    bObj.put(Constants.bannerItemTitleKey, b.title);
                                    bObj.put(Constants.bannerItemTypeKey, b.type);
                                    bObj.put(Constants.bannerItemVersionKey, b.version);
                                    bannerArray.put(bObj);
                                }
                            }
                            shopObj.put(Constants.bannerListKey, bannerArray);
                        }
                    }

                    // 站点列表
                    List<String> stations = scene.stringList;
                    // Empty or null strings are filtered out, but the array is still written. For
                    // example, ["", "x"] gives ["x"] and ["", ""] gives []. The inner size check
                    // repeats the outer one.
                    if (stations != null && stations.size() > 0) {
                        int stationSize = stations.size();
                        if (stationSize > 0) {
                            JSONArray stationArray = new JSONArray();
                            for (int i = 0; i < stationSize; i++) {
                                String s = stations.get(i);
                                if (!TextUtils.isEmpty(s)) {
                                    stationArray.put(s);
                                }
                            }
                            shopObj.put(Constants.shopStringListKey, stationArray);
                        }
                    }

                    // 围栏坐标
                    List<ShopRegion> fences = scene.fences;
                    // Fences are written only for a non-empty list, with lat and lng kept as the
                    // strings they were parsed as.
                    if (fences != null && fences.size() > 0) {
                        JSONArray fenceArray = new JSONArray();
                        for (ShopRegion fence : fences) {
                            JSONObject fObj = new JSONObject();
                            String lat = fence.lat;
                            String lng = fence.lng;
                            fObj.put(Constants.regionLatKey, lat);
                            fObj.put(Constants.regionLngKey, lng);
                            fenceArray.put(fObj);
                        }
                        shopObj.put(Constants.regionListKey, fenceArray);
                    }

                    // A shop is appended only after all its nested parts are built. An exception
                    // stops the loop, but shops already appended stay in the result.
                    result.put(shopObj);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解析字符串数组（保持大小写）。
     */
    private static List<String> parseStringArrayField(JSONObject item, String key) {
        // This helper behaves the same as parseStringArray: null for a missing key, optString
        // conversion and no case change.
        JSONArray array = item.optJSONArray(key);
        if (array != null) {
            int len = array.length();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return null;
    }

    /**
     * 解析坐标分组数组。
     */
    private static List<List<GeoPoint>> parseCoordinateGroups(JSONObject item, String key) {
        // Each group is an array of coordinate pairs, and groups that are not arrays are skipped.
        // For example, [[[116.3, 39.9]]] gives one group holding GeoPoint(39.9, 116.3).
        JSONArray groups = item.optJSONArray(key);
        if (groups != null) {
            int groupCount = groups.length();
            List<List<GeoPoint>> result = new ArrayList<>();
            for (int i = 0; i < groupCount; i++) {
                JSONArray coords = groups.optJSONArray(i);
                if (coords != null) {
                    List<GeoPoint> points = new ArrayList<>();
                    for (int j = 0; j < coords.length(); j++) {
                        JSONArray coord = coords.optJSONArray(j);
                        // Pairs are stored longitude first. Index 1 becomes the GeoPoint's first
                        // argument and index 0 its second, so swapping these lines would transpose
                        // every polygon.
                        double lat = coord.optDouble(1);
                        double lng = coord.optDouble(0);
                        points.add(new GeoPoint(lat, lng));
                    }
                    result.add(points);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 解析区域列表。
     */
    private static List<ShopRegion> parseRegionList(JSONObject item, String key) {
        // Entries that are not objects are skipped. Each region keeps lat and lng as strings read
        // with the Constants region keys, the same keys serializeShops writes, so fences
        // round-trip.
        JSONArray array = item.optJSONArray(key);
        if (array != null) {
            int len = array.length();
            List<ShopRegion> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject regionObj = array.optJSONObject(i);
                if (regionObj != null) {
                    ShopRegion region = new ShopRegion();
                    region.lat = regionObj.optString(Constants.regionLatKey);
                    region.lng = regionObj.optString(Constants.regionLngKey);
                    list.add(region);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 解析字符串数组并转为小写。
     */
    private static List<String> parseLowerCaseList(JSONObject item, String key) {
        // toLowerCase with no argument uses the device's default locale, so the result can vary
        // with the locale. Null is returned when the key is missing, which is why callers check
        // for null before merging.
        JSONArray array = item.optJSONArray(key);
        if (array != null) {
            int len = array.length();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                list.add(array.optString(i).toLowerCase());
            }
            return list;
        }
        return null;
    }

    // ========================================================================
    // §4  解析结果容器
    // ========================================================================

    /**
     * 门店解析结果。
     */
    public static final class ParseResult {
        /** 响应状态码 */
        public int code = -1;
        /** 响应消息 */
        public String message;
        /** 门店列表 */
        public List<Scene> shops;
    }
}

/*
 * Builds analytics events for quick cards and game icons and sends them through one usage-stats
 * tracker held by a lazily created singleton. Each public report method fills a string property
 * map and hands it to track. Some call track directly; others go through reportQuickCard, which
 * adds host package, card package and location from a QuickCardModel. The rest use reportWithId,
 * which takes card package and location id as arguments. track converts the optional account id
 * with toSnakeCase, strips null and empty values from the map, and forwards the event when a
 * tracker exists.
 */
package com.meizu.flyme.quickcardsdk.stats;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.statsapp.v3.UsageStatsSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stats Report For QuickCard
 */
public class StatsReporter {

    /**
     * Fetched once in the constructor; track skips sending when it is null.
     */
    private UsageStatsSdk tracker;

    private StatsReporter() {
        tracker = UsageStatsSdk.getInstance();
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile StatsReporter instance;

    public static StatsReporter getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second
        // check, inside the lock, keeps two racing threads from both constructing one.
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }


    /**
     * QuickCard 卡片曝光
     *
     * @param quickCardModel quickCard
     */
    public void reportShowQuickCard(QuickCardModel quickCardModel) {
        // A null model still sends the event, but with no properties.
        if (quickCardModel == null) {
            track("action_show_quick_card", null, null);
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_NAME_SOURCE_HOST, AppUtil.getAppPackageName(
                QuickCardManager.getInstance().getContext()));
        properties.put(PROPERTY_NAME_CARD_PKG, quickCardModel.getPackageName());
        properties.put(PROPERTY_VER_CARD, quickCardModel.getVersionName());
        properties.put(PROPERTY_TARGET, quickCardModel.getRpkPackageName());
        // Style is the enum constant's name, and location is the long place id as decimal text;
        // e.g. 12345 becomes "12345".
        properties.put(PROPERTY_STYLE, quickCardModel.getCardStyleUniqueId().name());
        properties.put(PROPERTY_LOCATION, "" + quickCardModel.getLongPlaceId());

        track("action_show_quick_card", null, properties);
    }

    /**
     * QuickCard 核心区域曝光
     *
     * @param quickCardModel quickCard
     */
    public void reportShowQuickCardCore(QuickCardModel quickCardModel) {
        // Same property set as the card exposure event, sent under the core-area event id.
        if (quickCardModel == null) {
            track("action_show_quick_card_core", null, null);
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_NAME_SOURCE_HOST, AppUtil.getAppPackageName(
                QuickCardManager.getInstance().getContext()));
        properties.put(PROPERTY_NAME_CARD_PKG, quickCardModel.getPackageName());
        properties.put(PROPERTY_VER_CARD, quickCardModel.getVersionName());
        properties.put(PROPERTY_TARGET, quickCardModel.getRpkPackageName());
        properties.put(PROPERTY_STYLE, quickCardModel.getCardStyleUniqueId().name());
        properties.put(PROPERTY_LOCATION, "" + quickCardModel.getLongPlaceId());
        track("action_show_quick_card_core", null, properties);
    }

    /**
     * QuickCard 卡片点击
     *
     * @param targetId       target id
     * @param quickCardModel QuickCard
     * @param clickDomain    click domain
     */
    public void reportClickQuickCard(String targetId, QuickCardModel quickCardModel, String clickDomain) {
        if (quickCardModel == null) {
            // targetId travels as the account id, so it is run through toSnakeCase before sending;
            // with a null model it is the only data sent.
            track("action_click_quick_card", targetId, null);
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_NAME_SOURCE_HOST, AppUtil.getAppPackageName(
                QuickCardManager.getInstance().getContext()));
        properties.put(PROPERTY_NAME_CARD_PKG, quickCardModel.getPackageName());
        properties.put(PROPERTY_VER_CARD, quickCardModel.getVersionName());
        properties.put(PROPERTY_TARGET, quickCardModel.getRpkPackageName());
        // Unlike the exposure events, clicks carry the click domain and no style or location; a
        // null or empty domain is dropped in track.
        properties.put(PROPERTY_CARD_CLICK_DOMAIN, clickDomain);

        track("action_click_quick_card", targetId, properties);
    }


    /**
     * Keys shared by the card-level events. Values under them are filtered in track, so a missing
     * field removes its key instead of sending an empty value.
     */
    private static final String PROPERTY_NAME_SOURCE_HOST = "property_name_source_host";
    private static final String PROPERTY_NAME_CARD_PKG = "property_name_card_pkg";
    private static final String PROPERTY_VER_CARD = "property_ver_card";
    private static final String PROPERTY_TARGET = "property_target";
    private static final String PROPERTY_STYLE = "style";
    private static final String PROPERTY_LOCATION = "location"; // longPlaceId
    private static final String PROPERTY_CARD_CLICK_DOMAIN = "property_card_click_domain";


    public void reportGameIconShowAll(QuickCardModel quickCardModel,
                                      CardItemModel cardItemModel, int position) {
        HashMap<String, String> properties = new HashMap<>();
        // Nothing is reported when the item is null. A null card model leaves style null, which
        // track drops, and reportQuickCard then adds no card fields.
        if (cardItemModel != null) {
            properties.put(PROPERTY_TARGET, cardItemModel.getRpkPackageName());
            properties.put(PROPERTY_STYLE, quickCardModel != null ? quickCardModel.getCardStyleUniqueId().name() : null);
            properties.put("contentName", cardItemModel.getTitle());
            properties.put("appType", cardItemModel.getType() + "");
            // Position is turned into text, so it is never filtered as empty; e.g. position 3 is
            // sent as "3".
            properties.put("position", position + "");
            reportQuickCard(quickCardModel, properties, "game_icon_show_all");
        }
    }

    /**
     * Report GameIconShowAll Event by place id.
     *
     * @param style       style id
     * @param longPlaceId longPlaceId
     * @param pkgName     rpk package name
     * @param gameName    game name
     * @param gamePkgName card package name
     */
    public void reportGameIconShowAllById(String style, long longPlaceId, String pkgName,
                                          String gameName, String gamePkgName) {
        // The by-id variants take raw values instead of models. reportWithId adds the host
        // package, the given card package and the id as location.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_TARGET, pkgName);
        properties.put("contentName", gameName);
        properties.put(PROPERTY_STYLE, style);
        reportWithId(longPlaceId, gamePkgName, properties, "game_icon_show_all");
    }

    public void reportGameIconShowCore(QuickCardModel quickCardModel,
                                       CardItemModel cardItemModel, int position) {
        HashMap<String, String> properties = new HashMap<>();
        if (cardItemModel != null) {
            properties.put(PROPERTY_TARGET, cardItemModel.getRpkPackageName());
            properties.put(PROPERTY_STYLE, quickCardModel != null ? quickCardModel.getCardStyleUniqueId().name() : null);
            properties.put("contentName", cardItemModel.getTitle());
            properties.put("appType", cardItemModel.getType() + "");
            properties.put("position", position + "");
            // Same properties as the show-all event; only the event id differs.
            reportQuickCard(quickCardModel, properties, "game_icon_show_core");
        }
    }

    public void reportGameIconClick(QuickCardModel quickCardModel,
                                    CardItemModel cardItemModel, int position) {
        HashMap<String, String> properties = new HashMap<>();
        if (cardItemModel != null) {
            properties.put(PROPERTY_TARGET, cardItemModel.getRpkPackageName());
            properties.put(PROPERTY_STYLE, quickCardModel != null ? quickCardModel.getCardStyleUniqueId().name() : null);
            properties.put("contentName", cardItemModel.getTitle());
            properties.put("appType", cardItemModel.getType() + "");
            properties.put("position", position + "");
            // Same properties as the show events, under the click event id.
            reportQuickCard(quickCardModel, properties, "game_icon_onclick");
        }
    }

    /**
     * Report GameIconClick Event by place id.
     *
     * @param style       style id
     * @param longPlaceId longPlaceId
     * @param pkgName     rpk package name
     * @param gameName    game name
     * @param gamePkgName card package name
     */
    public void reportGameIconClickById(String style, long longPlaceId, String pkgName,
                                        String gameName, String gamePkgName) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_TARGET, pkgName);
        properties.put(PROPERTY_STYLE, style);
        properties.put("contentName", gameName);
        reportWithId(longPlaceId, gamePkgName, properties, "game_icon_onclick");
    }


    public void reportMoreGameShow(QuickCardModel quickCardModel) {
        HashMap<String, String> properties = new HashMap<>();
        // An empty map lets reportQuickCard add the card fields; with a null model the event goes
        // out with no properties at all.
        reportQuickCard(quickCardModel, properties, "more_game_show");
    }

    /**
     * Report MoreGameShow Event by place id.
     *
     * @param longPlaceId longPlaceId
     * @param gamePkgName card package name
     */
    public void reportMoreGameShowById(long longPlaceId, String gamePkgName) {
        HashMap<String, String> properties = new HashMap<>();
        reportWithId(longPlaceId, gamePkgName, properties, "more_game_show");
    }

    public void reportNoticeMoreGameClick(QuickCardModel quickCardModel) {
        HashMap<String, String> properties = new HashMap<>();
        reportQuickCard(quickCardModel, properties, "notice_more_game_onclick");
    }

    /**
     * Report NoticeMoreGameClick Event by place id.
     *
     * @param longPlaceId longPlaceId
     * @param gamePkgName card package name
     */
    public void reportNoticeMoreGameClickById(long longPlaceId, String gamePkgName) {
        HashMap<String, String> properties = new HashMap<>();
        reportWithId(longPlaceId, gamePkgName, properties, "notice_more_game_onclick");
    }

    public void reportIconMoreGameClick(QuickCardModel quickCardModel) {
        HashMap<String, String> properties = new HashMap<>();
        reportQuickCard(quickCardModel, properties, "icon_more_game_onclick");
    }

    /**
     * Report IconMoreGameClick Event by place id.
     *
     * @param longPlaceId longPlaceId
     * @param gamePkgName card package name
     */
    public void reportIconMoreGameClickById(long longPlaceId, String gamePkgName) {
        HashMap<String, String> properties = new HashMap<>();
        reportWithId(longPlaceId, gamePkgName, properties, "icon_more_game_onclick");
    }

    public void reportCloseClick(QuickCardModel quickCardModel) {
        HashMap<String, String> properties = new HashMap<>();
        reportQuickCard(quickCardModel, properties, "close_onclick");
    }

    /**
     * Report CloseClick Event by place id.
     *
     * @param longPlaceId longPlaceId
     * @param gamePkgName card package name
     */
    public void reportCloseClickById(long longPlaceId, String gamePkgName) {
        HashMap<String, String> properties = new HashMap<>();
        reportWithId(longPlaceId, gamePkgName, properties, "close_onclick");
    }

    public void reportHeadMoreUpdate() {
        // Sent with no properties; track accepts a null map.
        track("head_more_update", null, null);
    }

    public void reportBottomReturnTop() {
        track("bottom_return_top", null, null);
    }

    public void reportBottomMoreUpdate(String updateTimes) {
        Map<String, String> properties = new HashMap<>();
        // The count is passed through as given, and a null or empty value is removed before
        // sending.
        properties.put("update_times", updateTimes);
        track("bottom_more_update", null, properties);
    }

    public void reportGamePageShow(String pkg, String box) {
        Map<String, String> properties = new HashMap<>();
        properties.put("property_source", pkg);
        properties.put("property_source2", box);
        track("game_page_show", null, properties);
    }

    public void reportInstallClick(Context context, boolean confirmClick) {
        Map<String, String> properties = new HashMap<>();
        // The package name is read before the try, so only failures from choosing the event id or
        // from track are caught and printed. The event id depends on whether the user confirmed.
        properties.put("property_source", context.getPackageName());
        try {
            String eventName = confirmClick ? "action_click_install_ok" : "action_click_install_cancel";
            track(eventName, null, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报格式1：附加宿主包名、卡片包名和位置（longPlaceId）后上报
     */
    private void reportQuickCard(QuickCardModel quickCardModel,
                                 HashMap<String, String> properties, String eventName) {
        // With a null model, the caller's properties go out without host, card or location keys.
        if (quickCardModel == null) {
            track(eventName, null, properties);
            return;
        }
        // Adds host package, the model's card package and the place id as decimal text to the
        // caller's map, changing it in place.
        properties.put(PROPERTY_NAME_SOURCE_HOST, AppUtil.getAppPackageName(
                QuickCardManager.getInstance().getContext()));
        properties.put(PROPERTY_NAME_CARD_PKG, quickCardModel.getPackageName());
        properties.put(PROPERTY_LOCATION, "" + quickCardModel.getLongPlaceId());
        track(eventName, null, properties);
    }

    /**
     * 上报格式2：通过指定id上报，附加宿主包名、指定的卡片包名和id
     */
    private void reportWithId(long aid, String destCardPkg, HashMap<String, String> properties,
                              String eventName) {
        properties.put(PROPERTY_NAME_SOURCE_HOST, AppUtil.getAppPackageName(
                QuickCardManager.getInstance().getContext()));
        properties.put(PROPERTY_NAME_CARD_PKG, destCardPkg);
        // The id is stored as decimal text under the location key; e.g. aid 7 gives "7".
        properties.put(PROPERTY_LOCATION, "" + aid);
        track(eventName, null, properties);
    }


    private void track(String eventId, String accountId, Map<String, String> properties) {
        // Only reportClickQuickCard passes a non-null account id, its targetId; toSnakeCase
        // returns null and empty input unchanged.
        String uiId = toSnakeCase(accountId);
        // Empty values are stripped before sending, and the caller's map is modified in place.
        removeEmptyValues(properties);
        if (tracker != null) {
            // The last argument is the same fixed package string for every event sent from here.
            tracker.onEvent(eventId, uiId, properties, "com.meizu.flyme.quickcardsdk");
        }
    }

    /**
     * StrAbcd -> str_abcd
     * ABCDef -> a_b_c_def
     * ABCD -> a_b_c_d
     * _abcd -> _abcd
     * abcd -> abcd
     */
    private static String toSnakeCase(String str) {
        if (TextUtils.isEmpty(str)) return str;
        // A lowercase first character returns the string unchanged, even with later uppercase
        // letters or underscores; e.g. fooBar stays fooBar.
        if (Character.isLowerCase(str.charAt(0))) {
            return str;
        }
        // When the first character is not lowercase, everything from the first underscore past
        // index 0 is dropped; Ab_Cd becomes Ab and then ab. A leading underscore at index 0 keeps
        // the whole string.
        int idx = str.indexOf("_");
        if (idx > 0) {
            str = str.substring(0, idx);
        }
        StringBuilder builder = new StringBuilder();
        // Lowercases the first character and prefixes each later uppercase letter with an
        // underscore. StrAbcd gives s, t, r, then _a, b, c, d, i.e. str_abcd.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (i == 0) {
                builder.append(Character.toLowerCase(ch));
            } else if (Character.isUpperCase(ch)) {
                builder.append("_").append(Character.toLowerCase(ch));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * remove empty value which not allowed [null, ""]
     */
    private void removeEmptyValues(Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        // Removal goes through the iterator so the map can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = it.next();
            String value = (String) entry.getValue();
            // Both null and "" count as empty; whitespace-only values are kept.
            if (TextUtils.isEmpty(value)) {
                it.remove();
            }
        }
    }

}

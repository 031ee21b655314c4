/*
 * Reports analytics events through the stats SDK. Each public method fills a string map of event
 * attributes and passes it to sendStats, which tags the event with the host package name and a
 * fixed library id. Most events start from addCommonParams, which adds algoVer, business_id and
 * version_name for the given channel. The mzad and uninstall events set business_id and
 * version_name themselves and carry no algoVer. isStatsReady tells whether the SDK singleton
 * exists; sendStats uses that singleton directly, so events should only be sent once it returns
 * true.
 */
package com.meizu.flyme.media.news.lite;

import com.meizu.flyme.media.news.helper.NewsLog;

import java.util.HashMap;
import java.util.Map;

class UsageStats {

    public static boolean isStatsReady() {
        return com.meizu.statsapp.v3.UsageStatsSdk.getInstance() != null;
    }

    private static void sendStats(String key,Map<String, String> params) {
        NewsLog.logDebug("NewsFullUsageStats", key, params);
        // Every event is tied to the host package name from NewsFullManager and to the fixed
        // library id string passed last.
        com.meizu.statsapp.v3.UsageStatsSdk.getInstance().onEvent(key,NewsFullManager.getInstance().getPackageName(),params,"com.meizu.flyme.media:news-lite");
    }

    /**
     * algoVer depends on the channel and is looked up on each call. business_id holds the host
     * package name.
     */
    private static void addCommonParams(int channelId, Map<String, String> params) {
        NewsFullManager manager = NewsFullManager.getInstance();
        String algoVer = manager.getAlgoVer(channelId);
        params.put("algoVer", algoVer);
        params.put("business_id", manager.getPackageName());
        params.put("version_name", manager.getVersionName());
    }

    /**
     * 文章/专题 曝光
     */
    public static void reportFeedItemExposure(int channelId, int itemType, int contentType,
                                              int cpId, long contentId, long topicId, int position) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("positionId", String.valueOf(position));
        // itemType 1 marks a topic and wins over contentType. Otherwise contentType 11 gives
        // "video" and any other value gives "article". For example, itemType 0, contentType 11 and
        // topicId 42 give contentType "video" and special_topic_id "0".
        params.put("contentType", itemType == 1 ? "special_id" : contentType == 11 ? "video" : "article");
        // The topic id is sent only for topic items; every other item reports "0".
        params.put("special_topic_id", String.valueOf(itemType == 1 ? topicId : 0));
        params.put("cp_id", String.valueOf(cpId));
        params.put("article_id", String.valueOf(contentId));
        sendStats("feed_item_exposure", params);
    }

    /**
     * 文章/专题 点击
     */
    public static void reportFeedItemClick(int channelId, int itemType, int contentType,
                                              int cpId, long contentId, long topicId, int position) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("positionId", String.valueOf(position));
        // Uses the same contentType and special_topic_id mapping as reportFeedItemExposure.
        params.put("contentType", itemType == 1 ? "special_id" : contentType == 11 ? "video" : "article");
        params.put("special_topic_id", String.valueOf(itemType == 1 ? topicId : 0));
        params.put("cp_id", String.valueOf(cpId));
        params.put("article_id", String.valueOf(contentId));
        sendStats("feed_item_click", params);
    }

    public static void reportSlideLoad(int channelId,int current_refresh_num,int cp_id){
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        // The refresh count goes into the shared action_value attribute.
        params.put("action_value", String.valueOf(current_refresh_num));
        params.put("cp_id", String.valueOf(cp_id));
        sendStats("slide_load", params);
    }


    public static void reportChangeClick(int channelId,int current_refresh_num,int cp_id) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        // Same attributes as reportSlideLoad; only the event key differs.
        params.put("action_value", String.valueOf(current_refresh_num));
        params.put("cp_id", String.valueOf(cp_id));
        sendStats("change_click", params);
    }

    /**
     * 更多新闻
     */
    public static void reportMoreNewsClick(int channelId) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        sendStats("more_news_click", params);
    }

    /**
     * 卸载Banner展示
     */
    public static void reportUninstallBarShow(int option) {
        // This event does not go through addCommonParams, so it sends no algoVer and no channel.
        NewsFullManager manager = NewsFullManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("business_id", NewsFullManager.getInstance().getPackageName());
        params.put("option", String.valueOf(option));
        params.put("version_name", manager.getVersionName());
        sendStats("uninstall_bar_show", params);

    }

    public static void reportViewArticle(int channelId,String contentid,String cpid){
        NewsFullManager manager = NewsFullManager.getInstance();
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("from_page", manager.getPackageName());
        params.put("type", "article");
        params.put("special_topic_id", "0");
        // action_value is always "1" for an article view. reportViewArticleTime sends the same
        // attributes but puts the caller's time string there instead.
        params.put("action_value", "1");
        params.put("article_id", contentid);
        params.put("cp_id", cpid);
        sendStats("view_article", params);
    }

    public static void reportViewArticleTime(int channelId,String contentid,String cpid, String time){
        NewsFullManager manager = NewsFullManager.getInstance();
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("from_page", manager.getPackageName());
        params.put("type", "article");
        params.put("special_topic_id", "0");
        // The duration is passed on as the given string; the caller sets its unit.
        params.put("action_value", time);
        params.put("article_id", contentid);
        params.put("cp_id", cpid);
        sendStats("view_article_time", params);
    }

    /**
     * mzad_location_type is always "1" and the channel goes in sub_channelid. addCommonParams is
     * not used, so no algoVer is attached.
     */
    public static void reportMzadView(int channelId, int type, String mzad_id, int cpId) {
        NewsFullManager manager = NewsFullManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("mzad_id", mzad_id);
        params.put("mzad_location_type", "1");
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("business_id", manager.getPackageName());
        params.put("version_name", manager.getVersionName());
        params.put("cp_id", String.valueOf(cpId));
        sendStats("mzad_view_event", params);
    }

    /**
     * Same attributes as reportMzadView, sent under the click event key.
     */
    public static void reportMzadClick(int channelId, int type, String mzad_id, int cpId) {
        NewsFullManager manager = NewsFullManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("mzad_id", mzad_id);
        params.put("mzad_location_type", "1");
        params.put("sub_channelid", String.valueOf(channelId));
        params.put("business_id", manager.getPackageName());
        params.put("version_name", manager.getVersionName());
        params.put("cp_id", String.valueOf(cpId));
        sendStats("mzad_click_event", params);
    }

    /**
     * channelId is used only to look up algoVer; unlike the feed events, no sub_channelid is sent.
     */
    public static void reportDislikeConfirm(int channelId, long contentId, int cpId) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("article_id", String.valueOf(contentId));
        params.put("cp_id", String.valueOf(cpId));
        sendStats("dislike_reason_confirm", params);
    }

    /**
     * Same attributes as reportDislikeConfirm, sent under the complain-click key.
     */
    public static void reportComplainClick(int channelId, long contentId, int cpId) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("article_id", String.valueOf(contentId));
        params.put("cp_id", String.valueOf(cpId));
        sendStats("complain_button_click", params);
    }

    public static void reportComplainConfirm(int channelId, long contentId, int cpId, String reason) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(channelId, params);
        params.put("article_id", String.valueOf(contentId));
        params.put("cp_id", String.valueOf(cpId));
        // The free-text reason is added as given, and it is the only attribute that sets this
        // payload apart from reportComplainClick.
        params.put("reason", reason);
        sendStats("complain_confirm_click", params);
    }

}

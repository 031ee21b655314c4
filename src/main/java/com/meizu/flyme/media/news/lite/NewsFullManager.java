/*
 * Loads news feed cards for a host app and delivers them to the main thread through
 * ArticleResultHandler. Article rows come from a local cache database and, when too few are
 * cached, from the network; topics, manually placed articles and ads are then mixed in. A single
 * instance is created by Builder.build() and reached through getInstance(). The load entry points
 * move work to background threads, where requestCardArticles reads the cache, runs four fetches in
 * parallel, waits on a latch and then merges the results. Per-channel server config is stored in
 * the database and mirrored in configCache, and most getters read that cache, so ensureConfig or a
 * successful fetch must run before card counts and ad slots are known. Click, exposure and
 * feedback methods send statistics, record read, exposed and changed state, and build the intents
 * that open articles.
 */
package com.meizu.flyme.media.news.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.meizu.advertise.api.AdManager;
import com.meizu.flyme.media.news.base.BaseNewsResponse;
import com.meizu.flyme.media.news.data.NewsFullArticleCommonBean;
import com.meizu.flyme.media.news.data.NewsFullArticleEntity;
import com.meizu.flyme.media.news.data.NewsFullConfigEntity;
import com.meizu.flyme.media.news.data.NewsFullDatabase;
import com.meizu.flyme.media.news.data.NewsFullManualArticleEntity;
import com.meizu.flyme.media.news.data.NewsLiteCommonBean;
import com.meizu.flyme.media.news.data.NewsLiteTopicEntity;
import com.meizu.flyme.media.news.helper.NewsException;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.ReflectHelper;
import com.meizu.flyme.media.news.helper.UiHelper;
import com.meizu.flyme.media.news.protocol.DataCallback;
import com.meizu.flyme.media.news.protocol.NewsViewEventListener;
import com.meizu.flyme.media.news.util.CollectionUtils;
import com.meizu.flyme.media.news.util.IntentUtils;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.media.news.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NewsFullManager {

    /**
     * Reduces an article entity to its title. The list converter below uses it to build debug log
     * text.
     */
    private static final com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, String> articleTitleMapper =
            new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, String>() {
        @Override
        public String convert(NewsFullArticleEntity input) {
            return input.title;
        }
    };

    /**
     * Serializes a list of articles as an indented JSON array of their titles. For example, two
     * articles give a two-element array holding their two titles. fetchArticles passes it to
     * NewsLog.lazy when it logs the rows it trims.
     */
    private static final com.meizu.flyme.media.news.protocol.Converter<List<NewsFullArticleEntity>, String> articleListJsonMapper =
            new com.meizu.flyme.media.news.protocol.Converter<List<NewsFullArticleEntity>, String>() {
        @Override
        public String convert(List<NewsFullArticleEntity> input) {
            return JSON.toJSONString(CollectionUtils.map(input, articleTitleMapper), SerializerFeature.PrettyFormat);
        }
    };

    /**
     * Title mapper and list serializer for manual articles, with the same shape as the article
     * pair above.
     */
    private static final com.meizu.flyme.media.news.protocol.Converter<NewsFullManualArticleEntity, String> manualTitleMapper =
            new com.meizu.flyme.media.news.protocol.Converter<NewsFullManualArticleEntity, String>() {
        @Override
        public String convert(NewsFullManualArticleEntity input) {
            return input.title;
        }
    };

    private static final com.meizu.flyme.media.news.protocol.Converter<List<NewsFullManualArticleEntity>, String> manualListJsonMapper =
            new com.meizu.flyme.media.news.protocol.Converter<List<NewsFullManualArticleEntity>, String>() {
        @Override
        public String convert(List<NewsFullManualArticleEntity> input) {
            return JSON.toJSONString(CollectionUtils.map(input, manualTitleMapper), SerializerFeature.PrettyFormat);
        }
    };

    /**
     * Title mapper for beans. The list serializer below uses it for the database dump, the
     * old-article logs and the handler's result log.
     */
    private static final com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleBean, String> beanTitleMapper =
            new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleBean, String>() {
        @Override
        public String convert(NewsFullArticleBean input) {
            return input.getTitle();
        }
    };

    private static final com.meizu.flyme.media.news.protocol.Converter<List<NewsFullArticleBean>, String> beanListJsonMapper =
            new com.meizu.flyme.media.news.protocol.Converter<List<NewsFullArticleBean>, String>() {
        @Override
        public String convert(List<NewsFullArticleBean> input) {
            return JSON.toJSONString(CollectionUtils.map(input, beanTitleMapper), SerializerFeature.PrettyFormat);
        }
    };

    private final Context context;
    /**
     * Comes from Builder (500 by default) and is passed as the delay argument when a first card
     * load starts.
     */
    private final int requestDelay;
    /**
     * Bounds the loop in fetchUntilFilled. The loop continues while retry <= maxRetryCount, so the
     * default of 1 allows two fetch passes.
     */
    private final int maxRetryCount;
    /**
     * Freshness window in seconds, 900 by default. Each comparison with a millisecond timestamp
     * multiplies it by 1000L, so the product is computed as a long and cannot overflow int.
     */
    private final int expireSeconds;
    /**
     * Row count of the article table above which fetchArticles trims the table.
     */
    private final int articleCacheLimit;
    /**
     * Page size sent with article and manual-article requests. It is also the numerator of the
     * topic page size in fetchTopics.
     */
    private final int requestPageSize;
    /**
     * Row count of the topic table above which fetchTopics trims the table.
     */
    private final int topicCacheLimit;
    private final int sortMode;
    private final String channelKey;
    /**
     * Card count used for more-list requests in place of the server-configured cardContentCount.
     */
    private final int defaultPageSize = 15;

    /**
     * Adapters registered by callers, keyed by the id given to setAdapter. Handler channel ids and
     * adapterKey values are looked up in the same map. handleSpecialArticles uses the adapter's
     * current item count as the offset for manual positions.
     */
    private HashMap<Integer, NewsFullAdapter> adapterCache;
    /**
     * Last saved config for each article channel. saveConfig and ensureConfig fill it, and every
     * config getter reads it. Nothing here clears it, so an entry lasts for the life of the
     * instance.
     */
    private HashMap<Integer, NewsFullConfigEntity> configCache;
    /**
     * Loaded ads keyed by each ad's getMzid(). Exposed ads are removed, so the next fetchAdData
     * call sees a configured id missing and loads the set again.
     */
    private HashMap<String, com.meizu.advertise.api.AdData> adCache = new HashMap<>();

    /**
     * Lazily filled by getVersionName. An empty string means it has not been resolved yet.
     */
    private String versionName = "";
    /**
     * Lazily filled by getVersionCode. -1 means it has not been resolved yet.
     */
    private int versionCode = -1;

    /**
     * Volatile so that the double-checked locking in Builder.build publishes a fully built
     * instance to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NewsFullManager instance;
    /**
     * Not final, because rebuildDatabase replaces it after deleting a damaged database file.
     */
    private NewsFullDatabase database;

    /**
     * Runs the parallel fetches started by requestCardArticles and ensureConfig. A cached pool
     * creates threads as needed, so the caller's latch wait is not limited by a fixed pool size.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Parent view and layout of the feedback overlay currently shown. Both are null when no
     * overlay is shown.
     */
    private ViewGroup feedBackParent;
    private NewsNgFeedBackLayout feedBackLayout;
    private NewsViewEventListener dataListener;

    public Context getContext() {
        return context;
    }

    public NewsViewEventListener getDataListener() {
        return dataListener;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Compares the host package name with one fixed package name, ignoring case.
     * showAppUpdateDialog accepts an Application context only when this is true.
     */
    public boolean isAssistantApp() {
        String packageName = getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase("com.meizu.assistant");
    }

    public Class<? extends Activity> getDetailActivityClass() {
        return NewsLiteDetailActivity.class;
    }

    /**
     * Builds the SharedPreferences key that stores the last fetched page. Channel 12 with
     * requestId "tech" gives "pageNo_12_tech", and an empty requestId gives "pageNo_12".
     */
    private String buildPageKey(@NonNull int articleChannelId, @Nullable String requestId) {
        String key = "pageNo_" + articleChannelId;
        if (!TextUtils.isEmpty(requestId)) {
            key += "_" + requestId;
        }
        return key;
    }

    /**
     * Keeps exactly one stored config row per channel by deleting before inserting, then updates
     * configCache. The null check matters because fetchArticles calls this with a null Data2 when
     * a 200 response carries no value.
     */
    private void saveConfig(@NonNull int articleChannelId, @NonNull NewsFullArticleListResult.Data2 data) {
        if (data == null) return;
        NewsFullConfigEntity entity = new NewsFullConfigEntity();
        entity.articleChannelId = articleChannelId;
        entity.config = data.config;
        entity.requestId = data.requestId;
        entity.disId = data.disId;
        entity.algoVer = data.algoVer;
        entity.mainChannelId = data.mainChannelId;
        entity.subChannelId = data.subChannelId;
        entity.hasMore = data.hasMore;
        database.configDao().delete(articleChannelId);
        database.configDao().insert(entity);
        cacheConfig(articleChannelId, entity);
    }

    private void cacheConfig(int articleChannelId, NewsFullConfigEntity entity) {
        // Logs the config's display fields, then stores the entity so that the getters see it at
        // once.
        NewsLog.logDebug("NewsFullManager", "add a config entity: articleChannelId=%d", articleChannelId, entity.toString());
        if (entity.config != null) {
            NewsLog.logDebug("NewsFullManager", "add a config entity: cardContentCount=%d showChange=%d showMore=%d",
                    entity.config.cardContentCount, entity.config.showChange, entity.config.showMore);
        }
        configCache.put(articleChannelId, entity);
    }

    /**
     * Returns null when nothing is cached for the channel. Each getter below turns null into its
     * own default.
     */
    private NewsFullConfigEntity getConfigEntity(int articleChannelId) {
        if (configCache.containsKey(articleChannelId)) {
            return configCache.get(articleChannelId);
        }
        return null;
    }

    /**
     * Returns -1 when no config is known yet. requestCardArticles answers a negative count with a
     * 404 result and does not load.
     */
    public int getCardContentCount(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return -1;
        }
        return entity.config.cardContentCount;
    }

    /**
     * Reads showChange from moreConfig for more-list requests and from the top-level config
     * otherwise, and returns -1 when either is missing. A value of 3 allows loadMoreCardArticles
     * to run and, together with the feedback switch, enables the flow view. Values 1 and 4 let
     * handleSpecialArticles append an ad past the end of the list, and 1 makes a first load fill
     * gaps with change-style old articles.
     */
    public int getShowChange(int articleChannelId, boolean isMoreList) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return -1;
        }
        if (isMoreList) {
            return entity.config.moreConfig != null ? entity.config.moreConfig.showChange : -1;
        }
        return entity.config.showChange;
    }

    /**
     * Returns true only when showChange is exactly 3 and NewsFlowView reports its feedback switch
     * as open. Without config, showChange is -1, so the result is false.
     */
    public boolean isFlowViewEnabled(int articleChannelId, boolean isMoreList){
        int showChange = getShowChange(articleChannelId, isMoreList);
        return showChange == 3 && NewsFlowView.isNgFeedBackOpen();
    }

    /**
     * Returns -1 without config, like the count getters.
     */
    public int getShowMore(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return -1;
        }
        return entity.config.showMore;
    }

    /**
     * Returns 1 when no config is known, not -1 as the count getters do.
     */
    public int getShowAuthor(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return 1;
        }
        return entity.config.showAuthor;
    }

    /**
     * Returns 1 when no config is known, like getShowAuthor.
     */
    public int getShowTime(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return 1;
        }
        return entity.config.showTime;
    }

    /**
     * Read only from moreConfig. It returns 0 when either the config or moreConfig is missing.
     */
    public int getOpenType(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return 0;
        }
        return entity.config.moreConfig != null ? entity.config.moreConfig.openType : 0;
    }

    /**
     * Read only from moreConfig. It returns -1 when either the config or moreConfig is missing.
     */
    public int getOpenCategoryId(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null) {
            return -1;
        }
        return entity.config.moreConfig != null ? entity.config.moreConfig.openCategoryId : -1;
    }

    /**
     * Returns an empty string when absent. Click intents reuse this value for the sdkAlgoVersion,
     * dataSource and adExtra parameters.
     */
    public String getAlgoVer(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null) {
            return "";
        }
        return UrlUtils.nullToEmpty(entity.algoVer);
    }

    public String getMainChannelId(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null) {
            return "";
        }
        return UrlUtils.nullToEmpty(entity.mainChannelId);
    }

    /**
     * Returns the ad id placed in the article detail intent's adId parameter, or an empty string
     * when the ad config is missing.
     */
    public String getAdDetailAdId(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null || entity.config.adConfig == null) {
            return "";
        }
        return UrlUtils.nullToEmpty(entity.config.adConfig.articleDetailAdId);
    }

    /**
     * Packs the video list ad settings into a JSON object for the video player intent. For
     * example, ids "a,b", positions "2,5" and length 30 give videoRelatedAdIds ["a","b"],
     * videoRelatedIndex ["2","5"] and videoRelatedDuration 30. Positions stay strings. Without an
     * ad config the result is an empty string, not an empty object.
     */
    public String getVideoRelatedAdJson(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null || entity.config.adConfig == null) {
            return "";
        }
        List<String> videoRelatedAdIds = splitCommaList(
                UrlUtils.nullToEmpty(entity.config.adConfig.videoListAdId));
        List<String> videoRelatedIndex = splitCommaList(
                UrlUtils.nullToEmpty(entity.config.adConfig.videoListAdPos));
        int videoRelatedDuration = entity.config.adConfig.videoListAdLength;
        JSONObject videoRelatedAdJson = new JSONObject();
        videoRelatedAdJson.put("videoRelatedAdIds", videoRelatedAdIds);
        videoRelatedAdJson.put("videoRelatedIndex", videoRelatedIndex);
        videoRelatedAdJson.put("videoRelatedDuration", videoRelatedDuration);
        return videoRelatedAdJson.toJSONString();
    }

    /**
     * Returns the ad ids that fetchAdData loads and handleSpecialArticles pairs by index with
     * getAdPositions.
     */
    public List<String> getAdIds(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null || entity.config.adConfig == null) {
            return new ArrayList<>();
        }
        return splitCommaList(
                UrlUtils.nullToEmpty(entity.config.adConfig.adId));
    }

    /**
     * Returns 1-based list positions for ads, as strings that handleSpecialArticles parses.
     * Without config the list is empty, so no ad is placed.
     */
    public List<String> getAdPositions(int articleChannelId) {
        NewsFullConfigEntity entity = getConfigEntity(articleChannelId);
        if (entity == null || entity.config == null || entity.config.adConfig == null) {
            return new ArrayList<>();
        }
        return splitCommaList(
                UrlUtils.nullToEmpty(entity.config.adConfig.adPosition));
    }

    /**
     * An empty input gives a new mutable list. Otherwise Arrays.asList returns a fixed-size list
     * backed by the split array, so callers cannot add to it or remove from it. Pieces are not
     * trimmed: "1, 3" gives "1" and " 3".
     */
    private List<String> splitCommaList(String value) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(value)) return result;
        return Arrays.asList(value.split(","));
    }

    /**
     * Registers the adapter whose item count and refresh handleSpecialArticles and
     * buildArticleClickIntent use for this key. A second call with the same key replaces the
     * earlier adapter.
     */
    public void setAdapter(int articleChannelId, NewsFullAdapter adapter) {
        adapterCache.put(articleChannelId, adapter);
    }

    public NewsFullAdapter getAdapter(int articleChannelId) {
        if (adapterCache.containsKey(articleChannelId)) {
            return adapterCache.get(articleChannelId);
        }
        return null;
    }

    /**
     * Returns early on a null map. A key that is not present is ignored.
     */
    public void removeAdapter(int articleChannelId) {
        if (adapterCache == null) return;
        if (adapterCache.containsKey(articleChannelId)) {
            adapterCache.remove(articleChannelId);
        }
    }

    /**
     * Looks up the version once and caches it. If the lookup fails or the version is empty, the
     * field stays empty and the next call tries again.
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            PackageInfo info = null;
            PackageManager manager = context.getPackageManager();
            try {
                info = manager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                versionName = info.versionName;
            }
        }
        return versionName;
    }

    /**
     * Same lazy lookup as getVersionName, with -1 as the not-yet-loaded value. A failed lookup is
     * retried on the next call.
     */
    public int getVersionCode() {
        if (versionCode == -1) {
            PackageInfo info = null;
            PackageManager manager = context.getPackageManager();
            try {
                info = manager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                versionCode = info.versionCode;
            }
        }
        return versionCode;
    }

    /**
     * Entry point for the first load, request type 1. It queues an onBefore(1) notice 500 ms
     * ahead, and sendResult cancels that notice if the result arrives sooner. On a background
     * thread it then checks the database, purges day-old rows, makes sure config exists and
     * requests the card count. Any exception becomes an empty result with error -100, so the
     * callback is always answered.
     */
    public void loadFirstCardArticles(@NonNull final FeedRequest request, @NonNull final ArticleResultHandler handler) {
        //first load
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "firstCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "firstCardArticles handler is null");
            return;
        }

        // 500 毫秒后通知请求类型
        handler.sendRequestType(1, 500);

        //在线程池中执行请求
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Must run before any other DAO call in this task. A database file that is
                    // corrupt or cannot be opened is replaced here, before the purge and config
                    // reads touch it.
                    checkDatabase();

                    // delete expire cache data
                    removeExpiredArticles();

                    // 判断首个请求，是否需要强制请求
                    ensureConfig(1, request);

                    // The size must be read after ensureConfig, because getCardContentCount reads
                    // configCache. A more list always uses the fixed default of 15. An
                    // unconfigured channel gives -1, which requestCardArticles turns into a 404
                    // result.
                    int size = -1;
                    if (request.isMoreList()) {
                        size = getDefaultCardCount();
                    } else {
                        size = getCardContentCount(request.getArticleChannelId());
                    }
                    NewsLog.logDebug("NewsFullManager", "firstCardArticles size=%d articleChannelId=%d",
                            size, request.getArticleChannelId());
                    requestCardArticles(1, size, requestDelay, request, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Passes request type 1 with the empty list, so the callback can match this
                    // -100 failure to the first load.
                    handler.sendResult(new ArrayList<NewsFullArticleBean>(), NewsException.create(-100), 0, 1);
                }
            }
        });
    }

    /**
     * Same sequence as loadFirstCardArticles but without the surrounding try/catch. An exception
     * thrown inside the task is therefore not turned into a -100 result for the handler.
     */
    public void loadFirstCardArticlesDirect(@NonNull final FeedRequest request, @NonNull final ArticleResultHandler handler) {
        //first load
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "firstCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "firstCardArticles handler is null");
            return;
        }

        // 500 毫秒后通知请求类型
        handler.sendRequestType(1, 500);

        //在线程池中执行请求
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                checkDatabase();

                // delete expire cache data
                removeExpiredArticles();

                // 判断首个请求，是否需要强制请求
                ensureConfig(1, request);

                int size = -1;
                if (request.isMoreList()) {
                    size = getDefaultCardCount();
                } else {
                    size = getCardContentCount(request.getArticleChannelId());
                }
                NewsLog.logDebug("NewsFullManager", "firstCardArticles size=%d articleChannelId=%d",
                        size, request.getArticleChannelId());
                requestCardArticles(1, size, requestDelay, request, handler);
            }
        });
    }

    /**
     * Uses the items currently shown by the adapter registered under the handler's channel id.
     * When no adapter is registered, nothing happens and the handler gets no result.
     */
    public void changeCardArticles(@NonNull final FeedRequest request, @NonNull final ArticleResultHandler handler) {
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "changeCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "changeCardArticles handler is null");
            return;
        }

        NewsFullAdapter adapter = getAdapter(handler.getChannelId());
        if (adapter != null) {
            changeCardArticlesWith(request, handler, adapter.getItems());
        }
    }

    /**
     * Request type 2. The card count and the last shown item's cpId are read on the caller's
     * thread for the change-click report. In the background, each given article is then stamped as
     * changed before new cards are requested, so those marks are written before the cache reads
     * for the new cards.
     */
    public void changeCardArticlesWith(@NonNull final FeedRequest request,
                                       @NonNull final ArticleResultHandler handler,
                                       @NonNull final List<NewsFullArticleBean> articles) {
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "changeCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "changeCardArticles handler is null");
            return;
        }

        final int number = getCardContentCount(request.getArticleChannelId());
        NewsLog.logDebug("NewsFullManager", "changeCardArticles size=%d articleChannelId=%d",
                number, request.getArticleChannelId());
        NewsFullArticleBean lastBean = CollectionUtils.lastElement(articles);
        // Uses -1 when the list is empty or null. This value is only reported in the statistics.
        int changeCpId = lastBean != null ? lastBean.getCpId() : -1;
        UsageStats.reportChangeClick(request.getArticleChannelId(), number, changeCpId);

        // Read once outside the loop, so every article marked by this click gets the same change
        // time.
        final long currentTime = getCurrentTime();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // 标记刷新的
                if (articles != null) {
                    for (NewsFullArticleBean article : articles) {
                        markArticleChanged(currentTime, article);
                    }
                }

                requestCardArticles(2, number, -1, request, handler);
            }
        });
    }

    /**
     * Takes the cpId of the last item in the registered adapter for the slide-load report. Without
     * an adapter or items it passes -1.
     */
    public void moreCardArticles(@NonNull final FeedRequest request, @NonNull final ArticleResultHandler handler) {
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "moreCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "moreCardArticles handler is null");
            return;
        }

        int loadMoreCpId = -1;
        NewsFullAdapter adapter = getAdapter(handler.getChannelId());
        if (adapter != null) {
            NewsFullArticleBean lastBean = CollectionUtils.lastElement(adapter.getItems());
            if (lastBean != null) {
                loadMoreCpId = lastBean.getCpId();
            }
        }

        loadMoreCardArticles(request, handler, loadMoreCpId);
    }

    /**
     * Does nothing unless showChange is 3 for this channel and list kind. It reports the slide
     * load, queues onBefore(3) with no delay and requests type 3 in the background. Type 3 skips
     * the cache read and makes a single fetch pass.
     */
    public void loadMoreCardArticles(@NonNull final FeedRequest request, @NonNull final ArticleResultHandler handler, @NonNull int cpId) {
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "moreCardArticles request data is null");
            return;
        }

        if (handler == null) {
            NewsLog.logWarn("NewsFullManager", "moreCardArticles handler is null");
            return;
        }

        if (NewsFullManager.getInstance().getShowChange(request.getArticleChannelId(), request.isMoreList())
                != 3) return;

        // A more list uses the fixed default count. Other lists use the configured count, which is
        // -1 without config and leads to a 404 result.
        int size = -1;
        if (request.isMoreList()) {
            size = getDefaultCardCount();
        } else {
            size = getCardContentCount(request.getArticleChannelId());
        }
        NewsLog.logDebug("NewsFullManager", "moreCardArticles size=%d articleChannelId=%d",
                size, request.getArticleChannelId());
        UsageStats.reportSlideLoad(request.getArticleChannelId(), size, cpId);
        handler.sendRequestType(3, 0);

        final int number = size;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                requestCardArticles(3, number, -1, request, handler);
            }
        });
    }

    /**
     * Reports the click, then asks IntentUtils to open the external reader package.
     * articleChannelId is used only for the report.
     */
    public void openMoreNews(@NonNull final int articleChannelId, @NonNull final Context context) {
        if (context == null) {
            NewsLog.logWarn("NewsFullManager", "moreNews context is null");
            return;
        }
        NewsLog.logDebug("NewsFullManager", "moreNews");
        UsageStats.reportMoreNewsClick(articleChannelId);
        IntentUtils.openReader("com.meizu.media.reader", context);
    }

    /**
     * Opens NewsFullMoreListActivity with the whole FeedRequest in the serializable "requestData"
     * extra, after reporting the click against the request's channel.
     */
    public void openMoreNewsList(@NonNull final FeedRequest request, @NonNull final Context context) {
        if (request == null) {
            NewsLog.logWarn("NewsFullManager", "moreNewsList request data is null");
            return;
        }

        if (context == null) {
            NewsLog.logWarn("NewsFullManager", "moreNewsList context is null");
            return;
        }

        NewsLog.logDebug("NewsFullManager", "moreNewsList");
        UsageStats.reportMoreNewsClick(request.getArticleChannelId());

        Intent intent = new Intent(context, NewsFullMoreListActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("requestData", request);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise the platform throws.
        if (!(context instanceof Activity)) {
            NewsLog.logWarn("NewsFullManager", "start activity: context is not activity!");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Reports the exposure at once on the caller's thread. The database mark, the in-memory flag
     * and the content-provider report follow on a background thread, in that order.
     */
    public void onArticleExpose(@NonNull final int articleChannelId, @NonNull final NewsFullArticleBean article, @NonNull int position) {
        if (article == null) {
            NewsLog.logWarn("NewsFullManager", "onArticleExpose article is null");
            return;
        }
        NewsLog.logDebug("NewsFullManager", "onArticleExpose '%s'", article.getTitle());
        UsageStats.reportFeedItemExposure(articleChannelId, article.getType(), article.getSubType(),
                article.getCpId(), article.getContentId(), article.getContentId(), position);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // 标记
                markArticleExposed(getCurrentTime(), article);
                // The bean's flag is set after the row is written. Until this task runs, the bean
                // does not yet read as exposed.
                article.setExposed(true);
                CpReporter.reportExposure(articleChannelId, article);
            }
        });
    }

    /**
     * Removing the exposed ad from adCache stops handleSpecialArticles from inserting the same ad
     * again. The missing id also makes the next fetchAdData call reload the ad set.
     */
    public void onAdExpose(@NonNull int articleChannelId, @NonNull com.meizu.advertise.api.AdData adData, @NonNull int position) {
        if (adData == null) {
            NewsLog.logWarn("NewsFullManager", "onAdExpose adData is null");
            return;
        }

        NewsLog.logDebug("NewsFullManager", "onAdExpose '%s'", adData.getTitle());
        UsageStats.reportMzadView(articleChannelId, adData.getStyleType(), adData.getMzid(), position);
        removeAdCache(adData.getMzid());
    }

    /**
     * Removes the ad with this key if present. A null map or an unknown key does nothing.
     */
    private void removeAdCache(String key) {
        if (adCache == null) {
            return;
        }
        if (adCache.containsKey(key)) {
            adCache.remove(key);
        }
    }

    /**
     * Only reports the click statistic. Opening the ad is not done here.
     */
    public void onAdClick(@NonNull int articleChannelId, @NonNull com.meizu.advertise.api.AdData adData, @NonNull int position) {
        if (adData == null) {
            NewsLog.logWarn("NewsFullManager", "onAdClick adData is null");
            return;
        }

        NewsLog.logDebug("NewsFullManager", "onAdClick '%s'", adData.getTitle());
        UsageStats.reportMzadClick(articleChannelId, adData.getStyleType(), adData.getMzid(), position);
    }

    /**
     * Builds the intent that opens an article and, when a normal intent results, marks the article
     * read. Types 0 and 2 become a deep link whose query carries the article, channel and ad
     * parameters. Type 1 opens the article's own URL with a from_page parameter. Any other type
     * returns null and marks nothing. When no activity resolves the deep link, a video falls back
     * to an explicit component in the reader package, and other articles fall back to this
     * library's detail activity.
     */
    public Intent buildArticleClickIntent(@NonNull final int articleChannelId, @NonNull final Context context,
                                          @NonNull final NewsFullArticleBean article,
                                          @NonNull final int position, @NonNull final int adapterKey) {

        if (article == null) {
            NewsLog.logWarn("NewsFullManager", "onArticleClickIntent article is null");
            return null;
        }

        if (context == null) {
            NewsLog.logWarn("NewsFullManager", "onArticleClickIntent context is null");
            return null;
        }

        NewsLog.logDebug("NewsFullManager", "onArticleClick '%s'", article.getTitle());
        UsageStats.reportFeedItemClick(articleChannelId, article.getType(), article.getSubType(),
                article.getCpId(), article.getContentId(), article.getContentId(), position);

        // These four parameters are shared by both URL-building branches. Each branch adds its own
        // set on top.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sdkAlgoVersion", getAlgoVer(articleChannelId));
        params.put("sdkChannelId", articleChannelId);
        params.put("sdkArticleType", article.getType());
        params.put("AppSource", getPackageName());
        Intent mIntent;
        switch (article.getType()) {
            case 0:
            case 2:
                params.put("dataSource", getAlgoVer(articleChannelId));
                params.put("source", getMainChannelId(articleChannelId));
                params.put("articleId", article.getContentId());
                params.put("articleUniqueId", article.getCpEntityId());
                params.put("resourceType", article.getCpId());
                params.put("extend", article.getExtent());
                params.put("requestId", article.getRequestId());
                params.put("categoryId", article.getCategoryId());

                // The URL depends on subType. Subtype 11 gets the video player link plus the video
                // fields and the related-ad JSON; every other subtype gets the article link with
                // open and ad parameters.
                mIntent = new Intent(Intent.ACTION_VIEW);
                String url;
                // subType 11 为视频
                if (article.getSubType() == 11) {
                    url = "flymenews://com.meizu.media.reader/videoplayer";
                    params.put("videoAd", getVideoRelatedAdJson(articleChannelId));
                    params.put("videoUrl", article.getUrl());
                    params.put("videoLength", article.getVideoDuration());
                    // Only the first image is passed as the video cover. An empty or null image
                    // list leaves the parameter out.
                    if (article.getImages() != null && article.getImages().size() > 0) {
                        params.put("videoImageUrl", article.getImages().get(0));
                    }
                    params.put("videoTitle", article.getTitle());
                    params.put("videoPlayCount", article.getVideoPlayCount());
                } else {
                    url = "flymenews://com.meizu.media.reader/article";
                    params.put("openUrl", article.getUrl());
                    params.put("openType", article.getOpenType());
                    params.put("articleSource", article.getCpId());
                    params.put("articleTitle", article.getTitle());
                    params.put("realLogUrl", article.getRealLogUrl());
                    params.put("contentType", article.getSubType());
                    params.put("entityUniqId", article.getEntityUniqId());
                    // Joins cpId and algorithm version with a dash. For example, cpId 7 and
                    // algoVer "v2" give "7-v2".
                    params.put("adExtra", article.getCpId() + "-" + getAlgoVer(articleChannelId));
                    params.put("cpId", String.valueOf(article.getCpId()));
                    params.put("adId", getAdDetailAdId(articleChannelId));
                }
                mIntent.setData(Uri.parse(UrlUtils.buildUrlIgnoringNulls(url, params, true)));

                // When nothing on the device resolves the deep link, the intent is rebuilt for a
                // target that does not depend on that link.
                if (!IntentUtils.isIntentAvailable(context, mIntent)) {
                    if (article.getSubType() == 11) {
                        mIntent = new Intent();
                        mIntent.setPackage("com.meizu.media.reader");
                        // setForceMode(true) is called through ReflectHelper. The intent also gets
                        // NEW_TASK, an explicit component in the reader package and the same video
                        // URL as its data.
                        ReflectHelper.of(mIntent)
                                .addParam(boolean.class, true)
                                .invokeMethod("setForceMode");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setComponent(
                                new ComponentName(
                                        "com.meizu.media.reader", "com.meizu.media.reader.videoplayer.VideoPlayerActivity"
                                ));
                        mIntent.setData(Uri.parse(UrlUtils.buildUrlIgnoringNulls(url, params, true)));
                    } else {
                        // setClass keeps the ACTION_VIEW action and the data built above, so the
                        // detail activity receives the same parameters. For cpId 4, openUrl is
                        // replaced by the reserve H5 URL and the data is rebuilt.
                        mIntent.setClass(context, getDetailActivityClass());
                        if (article.getCpId() == 4) {
                            params.put("openUrl", article.getReserveH5Url());
                            mIntent.setData(Uri.parse(UrlUtils.buildUrlIgnoringNulls(url, params, true)));
                        }
                    }
                }
                break;
            case 1:
                // The article URL already points at the target. Only from_page is appended, plus
                // the four shared parameters.
                params.put("from_page", getPackageName());
                url = UrlUtils.buildUrlIgnoringNulls(article.getUrl(), params, true);
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse(url));

                if (!IntentUtils.isIntentAvailable(context, mIntent)) {
                    // Returns the reader's open-app intent directly, so this path skips the read
                    // marking, adapter refresh and click report below.
                    return IntentUtils.buildOpenAppIntent("com.meizu.media.reader", context);
                }
                break;
            default:
                return null;
        }

        // The article is marked read in memory and the adapter refreshed first, so the list
        // updates at once. The background task then stores the read time and reports the click.
        article.setRead(true);
        NewsFullAdapter adapter = getAdapter(adapterKey);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // 标记已读
                markArticleRead(getCurrentTime(), article);
                CpReporter.reportClick(articleChannelId, article);
            }
        });

        return mIntent;
    }

    /**
     * Returns true only when an intent was started. The network check runs before the null check
     * on article and shows an offline dialog. Video articles (subType 11) depend on the reader
     * package: if it has no launch intent the normal intent path is used; if its versionCode is
     * below a fixed minimum, the update dialog is shown and false is returned.
     */
    public boolean onArticleClick(@NonNull final int articleChannelId, @NonNull final Context context,
                               @NonNull final NewsFullArticleBean article,
                               @NonNull final int position, @NonNull final int adapterKey) {
        if (context == null) {
            NewsLog.logWarn("NewsFullManager", "onArticleClick context is null");
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showOfflineDialog(context);
            return false;
        }

        if (article == null) {
            NewsLog.logWarn("NewsFullManager", "onArticleClick article is null");
            return false;
        }

        NewsLog.logDebug("NewsFullManager", "onArticleClick");
        Intent intent;
        if (article.getSubType() == 11) {
            PackageManager pm = context.getPackageManager();
            if (pm.getLaunchIntentForPackage("com.meizu.media.reader") == null) {
                intent = buildArticleClickIntent(articleChannelId, context, article, position, adapterKey);
            } else {//有就取出信息判断版本
                // If the package info lookup fails, pckInfo stays null, the version check is
                // skipped and the normal intent is built.
                PackageInfo pckInfo = null;
                try {
                    pckInfo = pm.getPackageInfo("com.meizu.media.reader", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (pckInfo != null && pckInfo.versionCode < 4022000) {
                    // The update button starts a store intent limited to the store package, with
                    // NEW_TASK set because the dialog may run from an Application context.
                    showAppUpdateDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                            storeIntent.setData(Uri.parse("http://appstore.example/apps/public/detail?package_name=com.meizu.media.reader"));
                            storeIntent.setPackage("com.meizu.mstore");
                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(storeIntent);
                        }
                    });
                    return false;
                }
                intent = buildArticleClickIntent(articleChannelId, context, article, position, adapterKey);
            }
        } else {
            intent = buildArticleClickIntent(articleChannelId, context, article, position, adapterKey);
        }

        // A null intent means the type was not handled or a required argument was missing. Nothing
        // is started and the caller gets false.
        if (intent != null) {
            if (!(context instanceof Activity)) {
                NewsLog.logWarn("NewsFullManager", "start activity: context is not activity!");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Builds the update dialog from an Activity, or from an Application context only inside the
     * assistant host. Any other context is logged and no dialog is shown. The cancel button's
     * listener is empty, so it only closes the dialog.
     */
    private void showAppUpdateDialog(Context context, DialogInterface.OnClickListener updateListener) {
        String message = context.getString(R.string.news_tip_dialog_app_version_too_low);
        flyme.support.v7.app.AlertDialog.Builder builder = null;
        if (context instanceof Application && isAssistantApp()) {
            builder = new flyme.support.v7.app.AlertDialog.Builder(context, R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert);
        } else if (context instanceof Activity) {
            builder = new flyme.support.v7.app.AlertDialog.Builder(context);
        }
        if (builder == null) {
            NewsLog.logError("NewsFullManager", "showAppUpdateDialogNotice: context is not activity or application!");
            return;
        }
        builder.setTitle(message);
        builder.setPositiveButton(R.string.news_update, updateListener);
        builder.setNegativeButton(R.string.news_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        flyme.support.v7.app.AlertDialog dialog = builder.create();
        // A dialog built from an Application context has no activity window. Its window type is
        // set to TYPE_SYSTEM_ALERT so it can be shown, which on Android needs the overlay
        // permission.
        if (context instanceof Application && isAssistantApp()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * Wall-clock milliseconds. Add, change, exposure and read times all use this one clock, so the
     * expire-window comparisons stay consistent.
     */
    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns false for a topic already marked changed (change time > 0) and for an empty article
     * collection. Otherwise it returns true when the topic's add time is within the expire window
     * of any article's. With expireSeconds 900, a topic 10 minutes from one article qualifies,
     * while one 20 minutes from every article does not. handleSpecialArticles puts the topic first
     * only when this returns true.
     */
    private boolean isTopicDuplicate(NewsLiteTopicEntity topic, Collection<NewsFullArticleEntity> articles) {
        if (topic.getNewsChangeTime() > 0) return false;

        long time = topic.getNewsAddTime();
        for (NewsFullArticleEntity article : articles) {
            if (Math.abs(time - article.getNewsAddTime()) < (expireSeconds * 1000L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An expose time of zero or less means the manual article has never been shown.
     * restoreExposeTime keeps this value across refreshes.
     */
    private boolean isManualArticleUnexposed(NewsFullManualArticleEntity article) {
        return article.getNewsExposeTime() <= 0;
    }

    /**
     * True when the newest cached row for this channel, keyword and list kind was added within the
     * expire window. Only then does requestCardArticles continue from the stored page number
     * instead of page 1.
     */
    private boolean hasRecentArticle(@NonNull FeedRequest request) {
        NewsFullArticleEntity latest = database.articleDao().queryNewest(request.getArticleChannelId(), buildQueryKeyword(request), request.isMoreList());
        return latest != null && latest.getNewsAddTime() > (getCurrentTime() - expireSeconds * 1000L);
    }

    /**
     * A null collection counts as too few, as does any collection smaller than expectCount.
     */
    private boolean isTooFew(Collection<NewsFullArticleEntity> articles, int expectCount) {
        return articles == null || articles.size() < expectCount;
    }

    /**
     * Asks the DAO for up to size rows of this channel, keyword and list kind, passing now minus
     * the expire window as the time bound.
     */
    private List<NewsFullArticleEntity> getCachedNormalArticles(int size, FeedRequest request) {
        List<NewsFullArticleEntity> articles = new ArrayList<>();
        long time = (getCurrentTime() - expireSeconds * 1000L);
        articles.addAll(database.articleDao().query(size, time, request.getArticleChannelId(), buildQueryKeyword(request), request.isMoreList()));
        NewsLog.logDebug("NewsFullManager", "getNormalArticlesFromCache expect=%d real=%d",
                size, CollectionUtils.sizeOf(articles));
        return articles;
    }

    /**
     * Joins keyword, subKeyword and, when both range bounds are positive, "start-end". For
     * example, "tech", "ai", 10 and 20 give "techai10-20". Java string concatenation turns a null
     * keyword into the text "null".
     */
    private String buildQueryKeyword(@NonNull FeedRequest request) {
        String key = request.getKeyword() + request.getSubKeyword();
        if (request.getRangeStart() > 0 && request.getRangeEnd() > 0) {
            key += request.getRangeStart() + "-" + request.getRangeEnd();
        }
        NewsLog.logDebug("NewsFullManager", "getQueryKeyword keyword=%s", key);
        return key;
    }

    /**
     * Turns entities into beans and inserts extras in a fixed order. At most one topic goes at the
     * head, on first load and change only; then unexposed manual articles go at their configured
     * positions; then cached ads go at the configured ad positions. Each insertion shifts later
     * items, so manual positions are counted after the topic, and ad positions after both.
     */
    private List<NewsFullArticleBean> handleSpecialArticles(@NonNull int requestType,
                                                            @NonNull Collection<NewsFullArticleEntity> articles,
                                                            @NonNull FeedRequest request,
                                                            @NonNull int adapterKey) {
        List<NewsFullArticleBean> beans = new ArrayList<>();
        beans.addAll(CollectionUtils.map(articles, new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, NewsFullArticleBean>() {
            @Override
            public NewsFullArticleBean convert(NewsFullArticleEntity input) {
                return new NewsFullArticleBean(input);
            }
        }));

        // The cpId of the first article, or -1 for an empty batch, is handed to every ad bean
        // built below.
        NewsFullArticleBean firstBean = !beans.isEmpty() ? beans.get(0) : null;
        int firstCpId = firstBean != null ? firstBean.getCpId() : -1;

        // first request or change
        if (requestType == 1 || requestType == 2) {
            // 处理专题类型
            List<NewsLiteTopicEntity> topics = database.topicDao().query(1);
            // Only the first row the topic DAO returns is considered, so at most one topic is
            // added per call.
            if (topics != null && !topics.isEmpty()) {
                NewsLiteTopicEntity topic = topics.get(0);
                if (isTopicDuplicate(topic, articles)) {
                    if (!articles.isEmpty()) {
                        beans.add(0, new NewsFullArticleBean(topics.get(0)));
                        NewsLog.logDebug("NewsFullManager", "handleSpecialArticles add one topic");
                    }
                }
            }
        }

        // handle manual articles
        List<NewsFullManualArticleEntity> manualArticles = database.manualArticleDao().queryAll(request.getArticleChannelId());
        // Manual positions count across the whole displayed list, so items the adapter already
        // holds are subtracted. With 5 shown items, manualPosition 7 maps to index 1 of the new
        // batch. Positions at or below the offset give a negative index and are skipped.
        NewsFullAdapter adapter = getAdapter(adapterKey);
        int offset = adapter != null ? adapter.getItems().size() : 0;
        if (manualArticles != null && !manualArticles.isEmpty()) {
            for (NewsFullManualArticleEntity manual : manualArticles) {
                int manualPosition = manual.manualPosition;
                // Stops at the first manual article whose position is beyond the current batch
                // plus offset. Later entries are not examined, whatever their positions.
                if (manualPosition > beans.size() + offset) break;

                if (isManualArticleUnexposed(manual)) {
                    int index = (manualPosition - offset) - 1;
                    if (index >= 0 && index < beans.size()) {
                        // Position 1 is used only when the bean there is not a topic (type 1), so
                        // a topic at the head stays first. Any other position inserts
                        // unconditionally.
                        if ((manualPosition == 1 && beans.get(index).getType() != 1) ||
                                manualPosition > 1) {
                            beans.add(index, new NewsFullArticleBean(manual));
                            NewsLog.logDebug("NewsFullManager", "handleSpecialArticles add one manual article, manualPosition=%d addIndex=%d", manualPosition, index);
                        }
                    }
                }
            }
        }

        // handle AD
        if (adCache != null && !adCache.isEmpty()) {
            // The i-th adPosition entry pairs with the i-th ad id. For position p the ad goes to
            // index p-1 while that index is within the list or at its end. With 4 beans, position
            // 3 inserts at index 2 and position 5 appends. A position of 0 or less ends the loop.
            List<String> adIds = getAdIds(request.getArticleChannelId());
            List<String> positions = getAdPositions(request.getArticleChannelId());
            for (int i = 0; i < positions.size(); i++) {
                int adPosition = Integer.parseInt(positions.get(i));
                int index = (adPosition - 1);
                if (index < 0) break;
                if (index <= beans.size()) {
                    // The index < size test guards the get for position 1 on an empty list.
                    // Position 1 follows the same topic rule as manual articles.
                    if ((adPosition == 1 && index < beans.size() && beans.get(index).getType() != 1) ||
                            adPosition > 1) {
                        String adId = adIds.get(i);
                        if (adCache.containsKey(adId)) {
                            com.meizu.advertise.api.AdData ad = adCache.get(adId);
                            beans.add(index, new NewsFullArticleBean(ad, firstCpId));
                            NewsLog.logDebug("NewsFullManager", "handleSpecialArticles add one ad, adPosition=%d addIndex=%d", adPosition, index);
                        }
                    }
                } else {
                    // A position past the end gets an ad only when showChange is 1 or 4. The ad is
                    // then appended and the loop ends, so at most one ad is added this way.
                    int showChange = getInstance().getShowChange(request.getArticleChannelId(), request.isMoreList());
                    if (showChange == 1 || showChange == 4) {
                        String adId = adIds.get(i);
                        if (adCache.containsKey(adId)) {
                            com.meizu.advertise.api.AdData ad = adCache.get(adId);
                            beans.add(new NewsFullArticleBean(ad, firstCpId));
                            NewsLog.logDebug("NewsFullManager", "handleSpecialArticles add one ad, adPosition=%d addIndex=%d", adPosition, index);
                            break;
                        }
                    }
                }
            }
        }

        NewsLog.logDebug("NewsFullManager", "handleSpecialArticles resultSize=%d", CollectionUtils.sizeOf(beans));
        return beans;
    }

    /**
     * Gives earlier items later times, one millisecond apart. With now = 1000, three items get
     * 1000, 999 and 998, so any query ordered by add time descending returns them in response
     * order.
     */
    private void assignAddTime(long currentTime, List<? extends NewsLiteCommonBean> beans) {
        for (int i = 0, size = beans.size(); i < size; i++) {
            beans.get(i).setNewsAddTime(currentTime - i);
        }
    }

    /**
     * Stamps each fetched entity with the channel, composite keyword and list kind that the cache
     * queries in this class are called with. The cache reads for the same request can then find
     * these rows.
     */
    private void tagArticles(@NonNull FeedRequest request, @NonNull List<NewsFullArticleEntity> articles) {
        String keyword = buildQueryKeyword(request);
        for (NewsFullArticleEntity article : articles) {
            article.articleChannelId = request.getArticleChannelId();
            article.keyword = keyword;
            article.isMoreList = request.isMoreList();
        }
    }

    /**
     * Manual rows are stored and replaced per channel, so each must carry the channel it was
     * fetched for.
     */
    private void setManualChannel(@NonNull int articleChannelId, @NonNull List<NewsFullManualArticleEntity> manualArticles) {
        for (NewsFullManualArticleEntity article : manualArticles) {
            article.articleChannelId = articleChannelId;
        }
    }

    /**
     * Requests one page. When it holds entries, invalid ones are dropped, add times assigned,
     * entities tagged, and the contents of articles replaced with the result. The page's config is
     * then saved and pageNo stored under the page key. A 200 response without list data still
     * counts as success with nothing added. Any exception is logged and gives false.
     */
    private boolean fetchArticles(@NonNull final List<NewsFullArticleEntity> articles,
                                  @NonNull final int pageNo, @NonNull final FeedRequest request) {
        boolean isSuccess = false;
        try {
            NewsFullArticleListResult response = NewsRequests.requestArticles(
                    request.getArticleChannelId(), pageNo, requestPageSize, request.getKeyword(), request.getSubKeyword(),
                    request.getRangeStart(), request.getRangeEnd(), request.isMoreList(), request.isExtraFlag());
            BaseNewsResponse.checkResponse(response);

            NewsFullArticleListResult.Data2 listData = response.value;
            if (listData != null && listData.result != null) {
                int size = CollectionUtils.sizeOf(listData.result);
                NewsLog.logWarn("NewsFullManager", "fetchArticles page=%d result=%d", pageNo, size);
                if (size > 0) {
                    // Filtering happens before add times are assigned, so the surviving entries
                    // get consecutive times without gaps.
                    removeInvalidArticles(listData.result);
                    assignAddTime(getCurrentTime(), listData.result);
                    tagArticles(request, listData.result);
                    // articles is cleared only once the response has entries, so a failed or empty
                    // page leaves the caller's list unchanged.
                    articles.clear();
                    articles.addAll(listData.result);
                    if (request.isCacheEnabled()) {
                        // cache data to database && control db capacity
                        List<Long> inserts = database.articleDao().insert(listData.result);
                        // A first insert id of -1 is treated as a failed batch insert. Each entity
                        // is then updated in place, matched by content id, entity id and cp id,
                        // with its new add time.
                        if (inserts != null && inserts.size() > 0) {
                            long value = inserts.get(0);
                            if (value == -1) {
                                NewsLog.logWarn("NewsFullManager", "insert article to db failed");
                                for (NewsFullArticleEntity article : listData.result) {
                                    database.articleDao().updateExistData(article.getNewsAddTime(), article.getContentId(), article.getCpEntityId(), article.getCpId());
                                    NewsLog.logDebug("NewsFullManager", "updateExistData title='%s'", article.title);
                                }
                            }
                        }

                        // 缓存文章的时候, 需要考虑 数据库的大小问题
                        int dbSize = database.articleDao().size();
                        // Trims once the limit is exceeded. With the limit at 100 and 120 rows,
                        // fromIndex is 80, and the 40 rows from index 80 of queryALL's order are
                        // deleted, leaving 80.
                        if (dbSize > articleCacheLimit) {
                            List<NewsFullArticleEntity> ALL_ARTICLES = database.articleDao().queryALL();
                            int fromIndex = dbSize * 2 / 3;
                            List<NewsFullArticleEntity> retains = CollectionUtils.subListFrom(ALL_ARTICLES, fromIndex);
                            NewsLog.logDebug("NewsFullManager",
                                    "fetchArticles reset cache size %d -> %d removed=%s",
                                    dbSize, dbSize - retains.size(), NewsLog.lazy(retains, articleListJsonMapper));
                            database.articleDao().delete(retains);
                        }
                    }
                }

                // The config is saved even when the page was empty, so counts and ad settings
                // follow the latest response.
                saveConfig(request.getArticleChannelId(), listData);

                SharedPreferences.Editor editor = NewsLitePreferences.getEditor();
                // The key's suffix is the request keyword, which matches the key
                // requestCardArticles reads to pick the next page.
                NewsLitePreferences.putIfChanged(buildPageKey(request.getArticleChannelId(), request.getKeyword()), pageNo, editor);
                editor.commit();
                isSuccess = true;
            } else if (response.code == 200) {
                saveConfig(request.getArticleChannelId(), listData);
                NewsLog.logWarn("NewsFullManager", "fetchArticles page=%d result=%d", pageNo, 0);
                isSuccess = true;
            }
        } catch (Exception e) {
            NewsLog.logErrorWithThrowable(e, "NewsFullManager", "fetchArticles");
        }
        return isSuccess;
    }

    /**
     * Skipped for main channel 0, and for pages after the first once a previous fetch stored
     * hasMoreTopic as false. Returns true only when the response carried a topic list, even an
     * empty one.
     */
    private boolean fetchTopics(int mainChannelId, int articleChannelId, int pageNo) {
        if (mainChannelId == 0) return false;

        try {
            if (pageNo > 1 && !NewsLitePreferences.getBoolean("hasMoreTopic", true)) {
                return false;
            }
            int cardSize = getCardContentCount(articleChannelId);
            // Derives the topic page size from the card size. With requestPageSize 15 and cardSize
            // 4, it requests 15 / 3 = 5 topics.
            int pageSize = requestPageSize / (cardSize - 1);
            NewsLiteTopicResult response = NewsRequests.requestTopics(mainChannelId, pageNo, pageSize);
            BaseNewsResponse.checkResponse(response);

            NewsLiteTopicResult.TopicListData topics = response.value;
            if (topics != null && topics.dataList != null) {
                int size = CollectionUtils.sizeOf(topics.dataList);
                NewsLog.logWarn("NewsFullManager", "fetchTopics page=%d result=%d", pageNo, size);
                if (size > 0) {
                    assignAddTime(getCurrentTime(), topics.dataList);
                    database.topicDao().insert(topics.dataList);

                    // 缓存专题的时候, 需要考虑 数据库的大小问题
                    int dbSize = database.topicDao().size();
                    if (dbSize > topicCacheLimit) {
                        // With limit 30 and 45 rows, fromIndex is 30, and the 15 rows from index
                        // 30 of query(45) are deleted.
                        int fromIndex = dbSize * 2 / 3;
                        NewsLog.logDebug("NewsFullManager", "fetchTopics reset cache size %d -> %d", dbSize, fromIndex);
                        List<NewsLiteTopicEntity> retains = CollectionUtils.subListFrom(database.topicDao().query(dbSize), fromIndex);
                        database.topicDao().delete(retains);
                    }
                }
                // An empty page stores false, which stops later pages until a first-page fetch
                // stores true again.
                NewsLitePreferences.put("hasMoreTopic", size > 0);
                return true;
            }
        } catch (Exception e) {
            NewsLog.logErrorWithThrowable(e, "NewsFullManager", "fetchTopics");
        }
        return false;
    }

    /**
     * Replaces this channel's manual articles with one fetched page, keeping exposure history.
     * Later pages are skipped once hasMoreManual is false. Returns true whenever the response
     * carried a list, even an empty one.
     */
    private boolean fetchManualArticles(int articleChannelId, int pageNo) {
        try {
            if (pageNo > 1 && !NewsLitePreferences.getBoolean("hasMoreManual", true)) {
                return false;
            }

            ManualArticleResponse response = NewsRequests.requestManualArticles(articleChannelId, pageNo, requestPageSize);
            BaseNewsResponse.checkResponse(response);

            ManualArticleResponse.ManualArticleData manualArticleData = response.value;
            if (manualArticleData != null && manualArticleData.result != null) {
                int size = CollectionUtils.sizeOf(manualArticleData.result);
                NewsLog.logWarn("NewsFullManager", "fetchManualArticles page=%d result=%d", pageNo, size);
                if (size > 0) {
                    removeInvalidArticles(manualArticleData.result);
                    assignAddTime(getCurrentTime(), manualArticleData.result);
                    setManualChannel(articleChannelId, manualArticleData.result);
                    // Must run before deleteAll, because it reads expose times from the rows about
                    // to be deleted. Without it, articles already shown would count as unexposed
                    // and be inserted again.
                    restoreExposeTime(articleChannelId, manualArticleData.result);

                    // The whole channel set is replaced, so the table holds only the latest page
                    // of manual articles.
                    database.manualArticleDao().deleteAll(articleChannelId);
                    database.manualArticleDao().insert(manualArticleData.result);

                    SharedPreferences.Editor editor = NewsLitePreferences.getEditor();
                    // Paging and config state for manual articles is written in one editor and
                    // committed together.
                    NewsLitePreferences.putIfChanged("algoVerManual", manualArticleData.algoVer, editor);
                    NewsLitePreferences.putIfChanged("hasMoreManual", manualArticleData.hasMore, editor);
                    NewsLitePreferences.putIfChanged("mainChannelIdManual", manualArticleData.mainChannelId, editor);
                    NewsLitePreferences.putIfChanged("subChannelIdManual", manualArticleData.subChannelId, editor);
                    NewsLitePreferences.putIfChanged("pageNoManual", pageNo, editor);
                    editor.commit();
                }
                return true;
            }
        } catch (Exception e) {
            NewsLog.logErrorWithThrowable(e, "NewsFullManager", "fetchManualArticles");
        }
        return false;
    }

    private void restoreExposeTime(@NonNull int articleChannelId, @NonNull List<NewsFullManualArticleEntity> articles) {
        // Finds previously exposed rows and matches them to new entries by entityUniqId. A
        // matching new entry inherits the old expose time, so it stays excluded from insertion.
        List<NewsFullManualArticleEntity> exposedArticles = database.manualArticleDao().queryExposed(articleChannelId);
        HashMap<String, NewsFullManualArticleEntity> exposeMap = new HashMap<>();
        for (NewsFullManualArticleEntity exposedArticle : exposedArticles) {
            exposeMap.put(exposedArticle.entityUniqId, exposedArticle);
        }
        // When nothing was exposed before, there is nothing to copy and the new list is left as
        // is.
        if (exposeMap.size() <= 0) return;
        for (NewsFullManualArticleEntity article : articles) {
            if (exposeMap.containsKey(article.entityUniqId)) {
                NewsFullManualArticleEntity value = exposeMap.get(article.entityUniqId);
                article.setNewsExposeTime(value.getNewsExposeTime());
            }
        }
    }

    /**
     * Loads ads only when at least one configured id is missing from adCache. A fully cached set
     * is reused, so exposed ads, which are removed on exposure, are what trigger a reload.
     */
    private void fetchAdData(int articleChannelId) {
        List<String> adIdList = getAdIds(articleChannelId);
        if (adIdList == null || adIdList.size() <= 0) return;
        boolean adCacheNeedRefresh = false;
        for (String adId : adIdList) {
            if (!adCache.containsKey(adId)) {
                adCacheNeedRefresh = true;
                break;
            }
        }
        if (!adCacheNeedRefresh) {
            NewsLog.logDebug("NewsFullManager", "fetchAdData: not need to fetch ad data");
            return;
        }
        // Blocks the calling background thread for up to 3000 ms while the ad loader runs. A null
        // result leaves the cache unchanged.
        com.meizu.advertise.api.AdData[] ads = AdManager.getAdDataLoader().loadAds(adIdList.toArray(new String[0]), 3000L);
        if (ads == null) {
            NewsLog.logWarn("NewsFullManager", "fetchAdData: Ad data is null!");
            return;
        }
        NewsLog.logDebug("NewsFullManager", "fetchAdData: resultSize=%d", ads.length);
        for (int i = 0; i < ads.length; i++) {
            // Keyed by each ad's getMzid(). handleSpecialArticles and onAdExpose use the
            // configured ad ids and mzids as keys in this same map.
            adCache.put(ads[i].getMzid(), ads[i]);
        }
    }

    private void logDatabaseArticles() {
        // Returns at once unless debug logging is on, so the full table query only happens in
        // debug builds.
        if (!NewsLog.DEBUG) return;
        List<NewsFullArticleEntity> articles = database.articleDao().queryALL();
        List<NewsFullArticleBean> beans = new ArrayList<>();
        beans.addAll(CollectionUtils.map(articles, new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, NewsFullArticleBean>() {
            @Override
            public NewsFullArticleBean convert(NewsFullArticleEntity input) {
                return new NewsFullArticleBean(input);
            }
        }));
        NewsLog.logDebug("NewsFullManager", "database articles: articles=%s size=%d",
                NewsLog.lazy(beans, beanListJsonMapper), beans.size());
    }

    /**
     * Request types 3 and 5 never read the cache. Every other type reads it only when the request
     * enables caching.
     */
    private boolean needsFetchMore(int requestType, FeedRequest request) {
        boolean isMore = requestType == 3
                || requestType == 5;
        //真实文章带缓存
        return !isMore && request.isCacheEnabled();
    }

    /**
     * Collects up to count articles and delivers them through handler. Cached rows come first; if
     * too few are found and a network is available, one article fetch loop, topics, manual
     * articles and ads are fetched in parallel, and this thread waits for all four. Failures and
     * empty results are reported with error codes. Old cached rows can fill gaps before extras are
     * inserted and the list is cut to count.
     */
    private void requestCardArticles(@NonNull final int requestType, @NonNull final int count,
                                     @NonNull final int delay, @NonNull final FeedRequest request,
                                     @NonNull final ArticleResultHandler handler) {
        ArrayList<NewsFullArticleBean> results = new ArrayList<>();
        // A negative count means the channel has no config yet (getCardContentCount returned -1).
        // The handler gets a 404 error and nothing is loaded.
        if (count < 0) {
            NewsLog.logWarn("NewsFullManager", "get card size is not configured!!!");
            handler.sendResult(results, NewsException.create(404), 0L, requestType);
            return;
        }

        // 显示数据库内容
        logDatabaseArticles();

        NewsLog.logDebug("NewsFullManager", "requestCardArticles size=%d", count);
        // A LinkedHashSet keeps insertion order and uses the entity's equals and hashCode, so a
        // row that is both cached and fetched appears once.
        Set<NewsFullArticleEntity> articles = new LinkedHashSet<>();

        //从缓存中获取文章
        if (needsFetchMore(requestType, request)) {
            articles.addAll(getCachedNormalArticles(count, request));
        }

        // A one-element array lets the worker thread report fetchUntilFilled's result to this
        // thread. A captured local must be effectively final.
        final boolean[] isSuccess = {false};
        //如果不能从数据库中获取到新数据，则去网络请求数据并且保存的数据库中
        if (isTooFew(articles, count) && isNetworkAvailable()) {
            // Continues from the stored page only while the cache has a recent row; otherwise it
            // starts again at page 1. With page 2 stored, page 3 is requested. The same page
            // number goes to the topic and manual fetches.
            int pageNo = 1 + (request.isCacheEnabled() && hasRecentArticle(request) ? NewsLitePreferences.getInt(buildPageKey(request.getArticleChannelId(), request.getKeyword()), 0) : 0);
            final Set<NewsFullArticleEntity> finalArticles = articles;
            // Each of the four tasks counts down in finally, so await returns even when a task
            // throws.
            final CountDownLatch latch = new CountDownLatch(4);
            // 1. request articles
            // 2. request topics
            // 3. request manual articles
            // 4. fetch ad data
            final ExecutorService pool = executor;
            final int finalPageNo = pageNo;
            // The only task that fills finalArticles. The other three write to the database,
            // preferences or adCache, and their effects appear through handleSpecialArticles.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 检查预读次数
                        isSuccess[0] = fetchUntilFilled(requestType, count, request, finalPageNo, finalArticles);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchTopics(request.getMainChannelId(), request.getArticleChannelId(), finalPageNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchManualArticles(request.getArticleChannelId(), finalPageNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchAdData(request.getArticleChannelId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            try {
                // Blocks until all four tasks finish. An interrupt is only logged, and the method
                // continues with whatever has arrived so far.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 判断错误情况
        if ((requestType == 3 || requestType == 5) &&
                (articles.size() == 0 && isSuccess[0])) {
            // no more data
            handler.sendResult(results, NewsException.create(-102, "no more data"), 0L, requestType);
            // Types 3 and 5 stop here when a fetch succeeded but produced nothing. Error -102
            // tells the callback that no more pages remain.
            return;
        }

        // 对数据进行最后的编辑和处理
        if (request.isCacheEnabled()) {
            //如果列表中文章数量少于需要显示的数量
            if (requestType == 2) {
                //添加过期缓存文章
                if (articles.size() < count && isNetworkAvailable()) {
                    // A change fills shortfalls with older cached rows from queryOldForChange, but
                    // only when a network is available.
                    articles.addAll(getOldArticlesForChange(count - articles.size(), request));
                }
            } else if (requestType == 1) {
                //添加过期缓存文章
                if (articles.size() < count) {
                    // A first load fills the shortfall with old rows. With count 4 and 1 article,
                    // slideSize is 3. When showChange is 1 the change-style rows are appended in
                    // order; otherwise slide-more rows are appended in reverse query order.
                    int slideSize = count - articles.size();
                    int showChange = getInstance().getShowChange(request.getArticleChannelId(), request.isMoreList());
                    List<NewsFullArticleEntity> oldArticles = new ArrayList<>();
                    if (showChange == 1) {
                        oldArticles.addAll(getOldArticlesForChange(slideSize, request));
                        articles.addAll(oldArticles);
                    } else {
                        oldArticles.addAll(getOldArticlesForSlideMore(slideSize, request));
                        for (int i = oldArticles.size() - 1; i >= 0; i--) {
                            articles.add(oldArticles.get(i));
                        }
                    }
                }
            }
        }

        // 处理特殊的文章数据
        List<NewsFullArticleBean> cards = handleSpecialArticles(requestType, articles, request, handler.getChannelId());

        // 数据个数进行最后的切分
        List<NewsFullArticleBean> finalArticles = cards.size() > count ?
                (request.isShowAll() ?
                        cards : CollectionUtils.safeSubList(cards, 0, count)) :
                // 没有满或正好满
                cards;

        // 发送结果
        if (finalArticles.size() > 0) {
            // Just above, the list was cut to count unless request.isShowAll(). A non-empty list
            // is sent without an error; an empty one is sent with 404.
            handler.sendResult(finalArticles, null, 0L, requestType);
        } else {
            handler.sendResult(finalArticles, NewsException.create(404), 0L, requestType);
        }
    }

    /**
     * Fetches pages into articles until count is reached. Types 3 and 5 make one pass. Other types
     * keep trying while retry <= maxRetryCount and too few are collected. A failed fetch retries
     * the same page, since pageNo advances only on success. An empty page ends the loop. Returns
     * the result of the last fetch.
     */
    private boolean fetchUntilFilled(int requestType, int count, FeedRequest request, int pageNo,
                                     Set<NewsFullArticleEntity> articles) {
        int retry = 0;
        boolean isSuccess = false;
        List<NewsFullArticleEntity> temp = new ArrayList<>();
        do {
            retry++;
            NewsLog.logDebug("NewsFullManager",
                    "requestCardArticles: fetch next page=%d, tryCount=%d", pageNo, retry);
            temp.clear();
            // The assignment inside the condition records the last fetch's outcome, which becomes
            // the return value.
            if (isSuccess = fetchArticles(temp, pageNo, request)) {
                pageNo++;
                if (temp.size() == 0) {
                    // no more data
                    break;
                }
                // 只添加要请求的列表个数
                int realCount = count - articles.size();
                // Adds only what is still missing. With count 6, 2 collected and a page of 15,
                // only the first 4 entries are added.
                if (temp.size() > realCount) {
                    articles.addAll(CollectionUtils.safeSubList(temp, 0, realCount));
                } else {
                    articles.addAll(temp);
                }
                // 显示数据库内容
                logDatabaseArticles();
            }
        } while ((requestType != 3
                && requestType != 5)
                && retry <= maxRetryCount && isTooFew(articles, count));
        return isSuccess;
    }

    /**
     * Returns up to size rows from the DAO's change query for this channel and keyword. The bean
     * conversion exists only to feed the debug log.
     */
    private List<NewsFullArticleEntity> getOldArticlesForChange(@NonNull int size, @NonNull FeedRequest request) {
        List<NewsFullArticleEntity> articles = new ArrayList<>();
        List<NewsFullArticleEntity> oldArticles = database.articleDao().queryOldForChange(size, request.getArticleChannelId(), buildQueryKeyword(request), request.isMoreList());
        articles.addAll(oldArticles);

        List<NewsFullArticleBean> beans = new ArrayList<>();
        beans.addAll(CollectionUtils.map(oldArticles, new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, NewsFullArticleBean>() {
            @Override
            public NewsFullArticleBean convert(NewsFullArticleEntity input) {
                return new NewsFullArticleBean(input);
            }
        }));
        NewsLog.logDebug("NewsFullManager", "getOldArticlesFromCache articles=%s", NewsLog.lazy(beans, beanListJsonMapper));
        return articles;
    }

    /**
     * Same as getOldArticlesForChange but uses the DAO's slide-more query. requestCardArticles
     * appends these rows in reverse order.
     */
    private List<NewsFullArticleEntity> getOldArticlesForSlideMore(@NonNull int size, @NonNull FeedRequest request) {
        List<NewsFullArticleEntity> articles = new ArrayList<>();
        List<NewsFullArticleEntity> oldArticles = database.articleDao().queryOldForSlideMore(size, request.getArticleChannelId(), buildQueryKeyword(request), request.isMoreList());
        articles.addAll(oldArticles);

        List<NewsFullArticleBean> beans = new ArrayList<>();
        beans.addAll(CollectionUtils.map(oldArticles, new com.meizu.flyme.media.news.protocol.Converter<NewsFullArticleEntity, NewsFullArticleBean>() {
            @Override
            public NewsFullArticleBean convert(NewsFullArticleEntity input) {
                return new NewsFullArticleBean(input);
            }
        }));
        NewsLog.logDebug("NewsFullManager", "getOldArticlesFromCache articles=%s", NewsLog.lazy(beans, beanListJsonMapper));
        return articles;
    }

    /**
     * Acts only on first loads. Config comes from configCache, then from the database row, and as
     * a last resort from fetching page 1, which saves the config as a side effect. Ad data is
     * refreshed in every branch that ends with config available.
     */
    private void ensureConfig(@NonNull int requestType, @NonNull final FeedRequest request) {
        //首个请求，判断是否有配置
        if (requestType == 1) {
            //首次启动是否可以从配置中获取配置
            if (getConfigEntity(request.getArticleChannelId()) == null) {
                NewsLog.logWarn("NewsFullManager", "requestForceWhenFirst: APP has no config data");
                NewsFullConfigEntity entity = database.configDao().query(request.getArticleChannelId());
                if (entity != null) {
                    cacheConfig(request.getArticleChannelId(), entity);
                    fetchAdData(request.getArticleChannelId());
                } else {
                    NewsLog.logWarn("NewsFullManager", "requestForceWhenFirst: database has no config data, need to fetch config data");
                    // This fetch must finish first: it stores the config that fetchTopics reads
                    // for the card size and fetchAdData reads for the ad ids. If it fails, the
                    // method returns, and the card count stays -1 unless other config is present.
                    if (!fetchArticles(new ArrayList<NewsFullArticleEntity>(), 1, request)) {
                        return;
                    }

                    // The three follow-up fetches run in parallel, and this thread waits for all
                    // three, so the card request that follows sees their database rows and cached
                    // ads.
                    final CountDownLatch latch = new CountDownLatch(3);
                    // 1. request topics
                    // 2. request manual articles
                    // 3. fetch ad data
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchTopics(request.getMainChannelId(), request.getArticleChannelId(), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchManualArticles(request.getArticleChannelId(), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchAdData(request.getArticleChannelId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                fetchAdData(request.getArticleChannelId());
            }
        }
    }

    //移除不合法的数据
    private void removeInvalidArticles(List<? extends NewsFullArticleCommonBean> datas) {
        // A null or empty list is left untouched.
        if (datas == null || datas.size() == 0) {
            return;
        }

        // Iterates from the end so that removing an item does not shift the items still to be
        // checked.
        for (int i = datas.size() - 1; i >= 0; i--) {
            NewsFullArticleCommonBean data = datas.get(i);
            boolean isEmptyUrl = TextUtils.isEmpty(data.h5Url) && TextUtils.isEmpty(data.json_url);
            // Drops entries with cpId 0, an empty entity id, publish time 0, or neither an H5 URL
            // nor a JSON URL. Entries of type 0 or 11 are also dropped when image info is missing,
            // or when show type 4 has fewer than three big images.
            if (data.getCpId() == 0 || TextUtils.isEmpty(data.getCpEntityId())
                    || data.publishTime == 0 || isEmptyUrl) {
                datas.remove(i);
                NewsLog.logWarn("NewsFullManager", "removeInvalidArticles remove one article : %s", data.title);
            } else if ((data.type == 0 || data.type == 11)
                    && (data.imgInfo == null || data.imgInfo.bigImgInfos == null
                    || (data.imgInfo.bigImgInfos.size() < 3 && data.manualShowType == 4))) {
                datas.remove(i);
                NewsLog.logWarn("NewsFullManager", "removeInvalidArticles remove one article : %s", data.title);
            }
        }
    }

    private void removeExpiredArticles() {
        // Uses a fixed 24-hour limit, separate from expireSeconds. The size differences are only
        // logged.
        long expireTime = getCurrentTime() - 24 * 60 * 60 * 1000;
        int oldSize = database.articleDao().size();
        database.articleDao().deleteExpireData(expireTime);
        NewsLog.logWarn("NewsFullManager", "removeExpireArticlesFromCache removed article size=%d", oldSize - database.articleDao().size());
        oldSize = database.topicDao().size();
        database.topicDao().deleteExpireData(expireTime);
        NewsLog.logWarn("NewsFullManager", "removeExpireArticlesFromCache removed topic size=%d", oldSize - database.topicDao().size());
    }

    /**
     * Dispatches on bean type: 1 goes to the topic table, 0 to the article table, and any other
     * type to the manual article table. markArticleExposed and markArticleRead follow the same
     * mapping.
     */
    private void markArticleChanged(long time, NewsFullArticleBean article) {
        if (article.getType() == 1) {
            database.topicDao().setChanged(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else if (article.getType() == 0) {
            database.articleDao().setChanged(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else {
            database.manualArticleDao().setChanged(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        }
    }

    private void markArticleExposed(long time, NewsFullArticleBean article) {
        if (article.getType() == 1) {
            database.topicDao().setExposed(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else if (article.getType() == 0) {
            database.articleDao().setExposed(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else {
            database.manualArticleDao().setExposed(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        }
    }

    private void markArticleRead(long time, NewsFullArticleBean article) {
        if (article.getType() == 1) {
            database.topicDao().setRead(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else if (article.getType() == 0) {
            database.articleDao().setRead(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        } else {
            database.manualArticleDao().setRead(time, article.getContentId(), article.getCpEntityId(), article.getCpId());
        }
    }

    /**
     * Counts a connecting network as available. It returns false when there is no connectivity
     * service or no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        }

        return false;
    }

    public static NewsFullManager getInstance() {
        // Returns null until Builder.build() has run. Any call through it before then fails.
        return instance;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public void clearWebViewCacheAsync(@NonNull final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                clearWebViewCache(context);
            }
        });
    }

    /**
     * Runs once per install: a stored flag skips the work after the first success. The GPU cache
     * directory next to the app cache directory is deleted, and the flag is set even when the
     * directory is absent.
     */
    public void clearWebViewCache(@NonNull Context context) {
        if (context == null) return;
        boolean isCleared = NewsLitePreferences.getBoolean("webViewCacheClearState", false);
        NewsLog.logDebug("NewsFullManager", "clearWebViewCache clearState=%b", isCleared);
        if (!isCleared) {
            String cachePath = context.getCacheDir().getParent() + "/app_webview/GPUCache";
            NewsLog.logWarn("NewsFullManager", "clearWebViewCache path=%s", cachePath);
            File dir = new File(cachePath);
            if (!dir.exists()) {
                NewsLog.logWarn("NewsFullManager", "clearWebViewCache file is not exist");
                saveWebViewCacheState(true);
                return;
            }
            deleteRecursively(dir);
            saveWebViewCacheState(true);
        }
    }

    /**
     * Deletes children before their directory, because File.delete fails on a directory that is
     * not empty. Failed deletes are ignored.
     */
    private void deleteRecursively(File dir) {
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            dir.delete();
        } else {
            dir.delete();
        }
    }

    /**
     * Commits the flag synchronously so that a later call in the same process sees it.
     */
    private void saveWebViewCacheState(boolean clearState) {
        SharedPreferences.Editor editor = NewsLitePreferences.getEditor();
        NewsLitePreferences.putIfChanged("webViewCacheClearState", clearState, editor);
        editor.commit();
    }

    /**
     * Shows the feedback overlay for one item, replacing any overlay already shown; the toast is
     * cancelled only if one was dismissed. A context whose activity is not alive is ignored. The
     * overlay is added to the activity's decor view, which is remembered so dismissFeedBackLayout
     * can remove it.
     */
    public void showFeedBackLayout(Context context, View view, View itemView, int index, NewsFullArticleBean bean, int articleChannelId,
                                   NewsNgFeedBackLayout.FeedbackListener listener) {
        if (!IntentUtils.isActivityAlive(context)) {
            return;
        }

        if (dismissFeedBackLayout()) {
            UiHelper.cancelToast();
        }

        Activity activity = (Activity) context;
        feedBackLayout = new NewsNgFeedBackLayout(activity);
        feedBackLayout.show(view, itemView, index, bean, articleChannelId);
        feedBackLayout.setFeedBackListener(listener);
        feedBackParent = (ViewGroup) activity.getWindow().getDecorView();
        feedBackParent.addView(feedBackLayout);
    }

    /**
     * Clears the field before dismissing, so a nested call made during dismissal sees no overlay.
     * Returns whether an overlay was actually shown.
     */
    public boolean dismissFeedBackLayout() {
        NewsNgFeedBackLayout feedBack = feedBackLayout;
        feedBackLayout = null;
        if (feedBack != null) {
            feedBack.dismiss();
            if (feedBackParent != null) {
                feedBackParent.removeView(feedBack);
                feedBackParent = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the dislike report on a background thread. Failures are only logged, and the caller
     * gets no result.
     */
    public void reportNgFeedback(String articleId, NewsFullArticleBean article, int articleChannelId, int position) {
        final String feedbackId = articleId;
        final NewsFullArticleBean feedbackArticle = article;
        final int feedBackChannelId = articleChannelId;
        final int feedBackPosition = position;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseNewsResponse.checkResponse(NewsRequests.requestDislike(feedbackId, feedbackArticle, feedBackChannelId, feedBackPosition));
                } catch (Exception e) {
                    NewsLog.logErrorWithThrowable(e, "NewsFullManager", "onReportNgFeedback");
                }
            }
        });
    }

    /**
     * Probes the article table with a cheap size query. Only corruption and open failures trigger
     * a rebuild; other exceptions are logged and the database is kept.
     */
    private void checkDatabase() {
        try {
            //进行测试数据库是否可用
            database.articleDao().size();
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            rebuildDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
            rebuildDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the database file and its SQLite -shm and -wal companions, then creates a fresh
     * database. All cached articles, topics, manual articles and config rows are lost; configCache
     * is not cleared here.
     */
    private void rebuildDatabase() {
        NewsLog.logWarn("NewsFullManager", "doFixDb: db is bad");
        File fixDbPath = getContext().getDatabasePath(NewsFullDatabase.DB_NAME);
        if (fixDbPath.exists()) {
            boolean isDelete = fixDbPath.delete();
            NewsLog.logWarn("NewsFullManager", "fixDb: path=%s, isDeleted=%b", fixDbPath.getAbsolutePath(), isDelete);
        }
        fixDbPath = getContext().getDatabasePath(NewsFullDatabase.DB_NAME + "-shm");
        if (fixDbPath.exists()) {
            boolean isDelete = fixDbPath.delete();
            NewsLog.logWarn("NewsFullManager", "fixDb: path=%s, isDeleted=%b", fixDbPath.getAbsolutePath(), isDelete);
        }
        fixDbPath = getContext().getDatabasePath(NewsFullDatabase.DB_NAME + "-wal");
        if (fixDbPath.exists()) {
            boolean isDelete = fixDbPath.delete();
            NewsLog.logWarn("NewsFullManager", "fixDb: path=%s, isDeleted=%b", fixDbPath.getAbsolutePath(), isDelete);
        }
        //重新创建数据库
        database = NewsFullDatabase.create(getContext());
    }

    /**
     * Returns the fixed card count of 15 that more-list requests use in place of server config.
     */
    private int getDefaultCardCount(){
        return defaultPageSize;
    }

    /**
     * Collects settings for the singleton. Only the first build() creates the instance, and later
     * builds are ignored, even with different settings.
     */
    public final static class Builder {

        final Context context;

        int articleCacheLimit;
        int requestPageSize;
        int expireSeconds;
        int requestDelay;
        int maxRetryCount;
        int topicCacheLimit;
        int manualCacheLimit;
        int sortMode;
        int minVersion;
        String channelKey;

        Builder(Context context) {
            // Keeps only the application context, so the singleton does not hold an Activity.
            this.context = context.getApplicationContext();
            this.articleCacheLimit = 100;
            this.requestPageSize = 15;
            this.topicCacheLimit = 30;
            this.manualCacheLimit = 30;
            this.minVersion = -1;
            this.maxRetryCount = 1;
            this.expireSeconds = 15 * 60;
            this.requestDelay = 500;
        }

        /**
         * Double-checked locking on the class. The volatile instance field makes the
         * unsynchronized first check see a fully built object.
         */
        public void build() {
            if (instance == null) {
                synchronized (NewsFullManager.class) {
                    if (instance == null) {
                        instance = new NewsFullManager(this);
                    }
                }
            }
        }
    }

    /**
     * Copies the Builder settings. sortMode and channelKey have no defaults in Builder, so they
     * start as 0 and null. The database is opened here, once per instance.
     */
    private NewsFullManager(Builder builder){
        this.context = builder.context;
        this.articleCacheLimit = builder.articleCacheLimit;
        this.requestPageSize = builder.requestPageSize;
        this.topicCacheLimit = builder.topicCacheLimit;
        this.expireSeconds = builder.expireSeconds;
        this.sortMode = builder.sortMode;
        this.channelKey = builder.channelKey;
        this.maxRetryCount = builder.maxRetryCount;
        this.requestDelay = builder.requestDelay;
        this.database = NewsFullDatabase.create(context);
        this.configCache = new HashMap<>();
        this.adapterCache = new HashMap<>();
    }

    /**
     * Delivers results and request-type notices on the main looper, so callbacks run on the UI
     * thread. The result list is held in a field, not in the message, and each new result replaces
     * it.
     */
    public static final class ArticleResultHandler extends Handler {

        private static final int CODE_RECEIVE_ARTICLE_LIST = 790564;
        private static final int CODE_RECEIVE_REQUEST_TYPE = 790565;

        private int channelId;
        private volatile List<NewsFullArticleBean> results;
        private DataCallback<List<NewsFullArticleBean>> callback;

        /**
         * Bound to the main looper whatever thread creates it. Results start as an empty list, so
         * a callback never gets null.
         */
        public ArticleResultHandler(DataCallback<List<NewsFullArticleBean>> callback, int channelId) {
            super(Looper.getMainLooper());
            this.results = Collections.emptyList();
            this.channelId = channelId;
            this.callback = callback;
        }

        public int getChannelId() {
            return channelId;
        }

        /**
         * Cancels pending results and detaches the callback. Pending request-type messages are
         * still handled but find no callback. The argument is not used.
         */
        public void clearCallback(DataCallback<List<NewsFullArticleBean>> callback) {
            removeMessages(CODE_RECEIVE_ARTICLE_LIST);
            this.callback = null;
        }

        /**
         * Copies the list before storing it. Any pending result or request-type message is
         * cancelled, so only the newest result is delivered, and an early result suppresses the
         * delayed onBefore notice. The request type rides in arg1 and the error in obj. A null
         * list keeps the previous results.
         */
        public void sendResult(List<NewsFullArticleBean> results, Throwable error, long delay, int requestType) {
            if (results != null) {
                this.results = CollectionUtils.copyToList(results);
            }
            removeMessages(CODE_RECEIVE_ARTICLE_LIST);
            removeMessages(CODE_RECEIVE_REQUEST_TYPE);
            sendMessageDelayed(obtainMessage(CODE_RECEIVE_ARTICLE_LIST, requestType, 0, error), delay);
        }

        public void sendRequestType(int requestType, int delay) {
            // The request type is boxed into obj, and handleMessage unboxes it.
            sendMessageDelayed(obtainMessage(CODE_RECEIVE_REQUEST_TYPE, requestType), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_RECEIVE_ARTICLE_LIST:
                    Throwable error = (Throwable) msg.obj;
                    int requestType = msg.arg1;
                    if (callback != null) {
                        callback.onAfter(results, error, requestType, channelId);
                    }
                    NewsLog.logDebug("NewsFullManager", "onReceiveValue: requestType=%d articles=%s error=%s",
                            requestType, NewsLog.lazy(results, beanListJsonMapper), error);
                    break;
                case CODE_RECEIVE_REQUEST_TYPE:
                    int typeReceived = (Integer) msg.obj;
                    if (callback != null) {
                        callback.onBefore(typeReceived, channelId);
                    }
                    break;
                default:
                    NewsLog.logWarn("NewsFullManager", "Unknown message code=" + msg.what);
                    break;
            }
        }
    }
}

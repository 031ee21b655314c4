/*
 * Holds a fixed table of rules, each pairing an app, identified by package name, activity name and
 * optional version bounds, with a template for a jump URL and optionally one for a title.
 * Templates embed brace-enclosed expressions built from bracketed tokens such as [bundle],
 * [string], [json_key] or [url_query], chained with "[->]", alongside literal URL text. The table
 * is built once in the static list, and other classes in this package read the package, activity
 * and version fields directly.
 */
package com.meizu.assistant.service.base;

import java.util.Arrays;
import java.util.List;

/**
 * Every field is final, so a rule cannot change after construction; packageName, activityName,
 * minVersion and maxVersion are package-visible, while the app name and both templates stay
 * private to this class.
 */
final class AppJumpRule {

    final String packageName;//需要匹配的应用包名
    final String activityName;//需要匹配的应用Activity名
    private final String appName;//需要匹配的应用名
    final int minVersion;//需要匹配的应用的最小版本
    final int maxVersion;//需要匹配的应用的最大版本
    private final String urlTemplate;//跳转URL拼接模板
    private final String titleTemplate;//标题拼接模板
    //支持的设置类型关键字
    private final static String[] templateTokens = new String[]{"[bundle]", "[string]", "[url]", "[json_key]", "[url_query]", "[remove]", "[split]",
            "[webview_url]", "[if_contains]", "[not_contains]", "[if_start]", "[not_start]", "[if_match]", "[if_replace]"};

    /**
     * Arrays.asList returns a fixed-size list, so add or remove calls throw
     * UnsupportedOperationException. Every entry here goes through the four- or five-argument
     * constructor, so all have 0 for both version bounds. Two entries share the com.tencent.news
     * package and differ only by activity name and the JSON key read for the URL.
     */
    static final List<AppJumpRule> rules = Arrays.asList(
            new AppJumpRule("网易新闻", "com.netease.newsreader.activity", "NewsPageActivity", "https://c.m.163.com/news/a/{[bundle]param_news[->][string]docid}.html?spss=newsapp&spsw=1"),
            new AppJumpRule("腾讯新闻", "com.tencent.news", "NewsDetailActivity", "{[string]com.tencent.news.detail[->][json_key]url}", "{[string]com.tencent.news.detail[->][json_key]title}"),
            new AppJumpRule("腾讯新闻，图片新闻", "com.tencent.news", "ImageDetailActivity", "{[string]com.tencent.news.detail[->][json_key]short_url}", "{[string]com.tencent.news.detail[->][json_key]title}"),
            new AppJumpRule("天天快报", "com.tencent.reading", "NewsDetailActivity", "{[string]com.tencent.reading.detail[->][json_key]short_url}"),
            new AppJumpRule("一点资讯", "com.hipu.yidian", "NewsActivity", "https://www.yidianzixun.com/article/{[string]docid}"),
            new AppJumpRule("好奇心日报", "com.qdaily.ui", "ArticleActivity", "http://m.qdaily.com/mobile/articles/{[string]id}.html?share_from=app"),
            new AppJumpRule("凤凰新闻", "com.ifeng.news2", "DetailActivity", "https://share.iclient.ifeng.com/shareNews?aid={[string]extra.com.ifeng.news2.url[->][url_query]aid}"),
            new AppJumpRule("搜狐新闻", "com.sohu.newsclient", "NewWebViewActivity", "https://3g.k.sohu.com/t/n{[string]newsId}"),
            new AppJumpRule("手机百度", "com.baidu.searchbox", "MainActivity", "{[string]backup[->][json_key]url}"),
            new AppJumpRule("界面新闻", "com.jiemian.news", "NomalActivity", "http://m.jiemian.com/article/{[string]newsid}.html"),
            new AppJumpRule("知乎日报", "com.zhihu.daily.android", "NewsActivity", "http://daily.zhihu.com/story/{[string]news[->][json_key]ga_prefix}"),
            new AppJumpRule("淘宝", "com.taobao.taobao", "DetailActivity", "{[url]}"),
            new AppJumpRule("京东", "com.jingdong.app.mall", "ProductDetailActivity", "https://item.m.jd.com/product/{[string]id}.html"),
            new AppJumpRule("唯品会", "com.achievo.vipshop", "NewProductDetailActivity", "https://m.vip.com/product-{[string]brandId}-{[string]productId}.html"),
            new AppJumpRule("天猫", "com.tmall.wireless", "TMItemDetailsActivity", "https:{[string]com.tmall.wireless.navigator.orgin.url}"),
            new AppJumpRule("苏宁易购", "com.suning.mobile.ebuy", "NewGoodsDetailActivity", "http://m.suning.com/product/{[string]productCode}.html"),
            new AppJumpRule("聚美优品", "com.jm.android.jumei", "GroupDetailActivity", "http://1333.share.jumei.com/s/coutuan/{[string]itemid}-{[string]type}.html?share_source=app"),
            new AppJumpRule("36氪", "com.android36kr.app", "ContainerOverlayToolbarActivity", "https://36kr.com/newsflashes/{[bundle]fbundle[->][string]key_id}"),
            new AppJumpRule("今日头条", "com.ss.android.article.news", "NewDetailActivity", "http://m.toutiao.com/group/{[string]group_id}")
    );

    /**
     * The private constructors leave this factory as the only way for code outside the class to
     * build a rule with explicit version bounds.
     */
    public static AppJumpRule create(String appName, String packageName, String activityName, String urlTemplate, String titleTemplate, int minVersion, int maxVersion) {
        return new AppJumpRule(appName, packageName, activityName, urlTemplate, titleTemplate, minVersion, maxVersion);
    }

    /**
     * Builds a rule with no title template (null) and both version bounds set to 0.
     */
    private AppJumpRule(String appName, String packageName, String activityName, String urlTemplate) {
        this(appName, packageName, activityName, urlTemplate, null, 0, 0);
    }

    /**
     * Same as the four-argument form, but keeps the given title template; version bounds are still
     * 0.
     */
    private AppJumpRule(String appName, String packageName, String activityName, String urlTemplate, String titleTemplate) {
        this(appName, packageName, activityName, urlTemplate, titleTemplate, 0, 0);
    }

    /**
     * Stores every argument as given, with no null or range checks, so nothing stops minVersion
     * from being larger than maxVersion.
     */
    private AppJumpRule(String appName, String packageName, String activityName, String urlTemplate, String titleTemplate,
                        int minVersion, int maxVersion) {
        this.appName = appName;
        this.packageName = packageName;
        this.activityName = activityName;
        this.urlTemplate = urlTemplate;
        this.titleTemplate = titleTemplate;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    @Override
    public String toString() {
        // The label printed is "IntentUrlParser", and activityName appears under the key
        // partActivityName; a missing title template prints as "null".
        return "IntentUrlParser{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", partActivityName='" + activityName + '\'' +
                ", minVersion=" + minVersion +
                ", maxVersion=" + maxVersion +
                ", urlTemplate='" + urlTemplate + '\'' +
                ", titleTemplate='" + titleTemplate + '\'' +
                '}';
    }

    private final static String[] forbidKeywords = new String[]{"forbidIfNotContains", "forbidIfContains", "forbid"};

}

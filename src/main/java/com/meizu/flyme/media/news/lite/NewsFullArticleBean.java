/*
 * Flattens several feed item kinds into one bean: regular articles, manually placed articles,
 * topics and ads. Each package-private constructor copies one entity type and sets type to match.
 * The article constructors also parse the entity's extend JSON for tracking URLs and flags, and
 * decide whether the item opens as JSON or H5. For cpId 4 they pack two URLs into url with a
 * comma. getUrl and getReserveH5Url unpack that value, and equals, hashCode and toString read only
 * a fixed subset of the fields.
 */
package com.meizu.flyme.media.news.lite;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.meizu.advertise.api.AdData;
import com.meizu.flyme.media.news.base.BaseNewsBean;
import com.meizu.flyme.media.news.data.NewsFullArticleCommonBean;
import com.meizu.flyme.media.news.data.NewsFullArticleEntity;
import com.meizu.flyme.media.news.data.NewsFullManualArticleEntity;
import com.meizu.flyme.media.news.data.NewsLiteArticleEntity;
import com.meizu.flyme.media.news.data.NewsLiteTopicEntity;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.protocol.Converter;
import com.meizu.flyme.media.news.util.CollectionUtils;
import com.meizu.flyme.media.news.util.UrlUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class NewsFullArticleBean
        extends BaseNewsBean {

    /**
     * Source-retention IntDefs only let lint check calls to setType and setOpenType. Nothing is
     * checked at run time, and the constructors assign type directly.
     */
    @IntDef({TYPE_ARTICLE, TYPE_TOPIC, TYPE_MANUAL_ARTICLE, TYPE_AD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeEnum {
    }

    @IntDef({OPEN_TYPE_JSON, OPEN_TYPE_H5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenTypeEnum {
    }

    /**
     * The TYPE values pick the label in toString. The OPEN_TYPE values start at 1, so openType is
     * never 0 unless a caller passes 0 to setOpenType.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_MANUAL_ARTICLE = 2;
    public static final int TYPE_AD = 3;
    public static final int OPEN_TYPE_JSON = 1;
    public static final int OPEN_TYPE_H5 = 2;

    /**
     * type holds one of the TYPE constants and is fixed by whichever constructor ran; subType
     * copies the entity's own type field.
     */
    private int type;
    private int subType;
    /**
     * Starting at OPEN_TYPE_H5 means the ad, topic and no-arg beans all report H5.
     */
    private int openType = OPEN_TYPE_H5;
    private long contentId;
    private String cpEntityId;
    private String entityUniqId;
    private String title;
    private String label;
    /**
     * For cpId 4 entities this holds two URLs joined by a comma, the JSON one first and the H5 one
     * second. Read it through getUrl and getReserveH5Url rather than raw.
     */
    private String url;
    private long publishTimeMillis;
    private long createTimeMillis;
    private int cpId;
    private boolean read;
    /**
     * The empty default gives a bean built without images an empty list from getImages.
     */
    private List<String> images = Collections.emptyList();
    private String author;
    private boolean exposed;
    private boolean changed;
    private long storageTimeMillis;
    private int videoDuration;
    private int videoPlayCount;
    private int manualShowType;//人工热点类型
    private int manualPosition;//人工热点位置
    private String requestId;//请求Id
    private int categoryId;//频道Id
    private String extend;//扩展字段
    private String realLogUrl;//重定向日志
    private List<String> clickUrls;//点击上报url
    private List<String> exposeUrls;//曝光上报url
    /**
     * Both event flags stay 0 unless the regular article constructor parsed them from extend or a
     * setter ran.
     */
    private int needClickEvent;//是否打点点击事件
    private int needExposureEvent;//是否打点展示事件
    private String recoId;
    private List<String> disLike;
    private AdData adData;

    public NewsFullArticleBean() {
    }

    /**
     * Ad beans carry only type, cpId, adData and, when adData is non-null, its title; every other
     * field keeps its default.
     */
    NewsFullArticleBean(AdData adData, int cpId) {
        this.type = TYPE_AD;
        this.cpId = cpId;
        this.adData = adData;
        if (adData != null) {
            this.title = adData.getTitle();
        }
    }

    NewsFullArticleBean(NewsFullArticleEntity newsFullArticleEntity) {
        this.type = TYPE_ARTICLE;
        this.subType = newsFullArticleEntity.type;
        this.entityUniqId = newsFullArticleEntity.entityUniqId;
        this.cpEntityId = newsFullArticleEntity.getCpEntityId();
        this.contentId = newsFullArticleEntity.getContentId();
        this.cpId = newsFullArticleEntity.getCpId();
        this.author = newsFullArticleEntity.author;
        this.title = newsFullArticleEntity.title;
        this.label = newsFullArticleEntity.tag;
        this.createTimeMillis = newsFullArticleEntity.createTime;
        this.publishTimeMillis = newsFullArticleEntity.publishTime;
        this.storageTimeMillis = newsFullArticleEntity.getNewsAddTime();
        // Each of these three flags is true once the matching recorded time on the entity is above
        // 0, so a time of 0 reads as false.
        this.changed = (newsFullArticleEntity.getNewsChangeTime() > 0);
        this.exposed = (newsFullArticleEntity.getNewsExposeTime() > 0);
        this.read = (newsFullArticleEntity.getNewsReadTime() > 0);
        // This value is provisional; the cpId branch at the end of the constructor assigns url
        // again.
        this.url = UrlUtils.firstNotEmpty(newsFullArticleEntity.h5Url, newsFullArticleEntity.json_url);/*此时url为h5地址*/
        this.videoDuration = newsFullArticleEntity.videoDuration;
        this.videoPlayCount = newsFullArticleEntity.viewCount;
        this.manualShowType = newsFullArticleEntity.manualShowType;
        this.manualPosition = newsFullArticleEntity.manualPosition;
        this.requestId = newsFullArticleEntity.requestId;
        this.categoryId = newsFullArticleEntity.categoryId;
        // images keeps the empty default unless both imgInfo and its bigImgInfos list exist; each
        // BigImgInfo then contributes its url, in list order.
        if (null != newsFullArticleEntity.imgInfo
                && null != newsFullArticleEntity.imgInfo.bigImgInfos) {
            this.images = CollectionUtils.map(newsFullArticleEntity.imgInfo.bigImgInfos,
                    new Converter<NewsFullArticleCommonBean.BigImgInfo, String>() {
                        @Override
                        public String convert(NewsFullArticleCommonBean.BigImgInfo bigImgInfo) {
                            return bigImgInfo.url;
                        }
                    });
        }

        // nullToEmpty keeps the startsWith and endsWith checks from failing on a null extend. Only
        // a string that starts with { and ends with } is handed to the JSON parser.
        this.extend = (String) UrlUtils.nullToEmpty(newsFullArticleEntity.extend);
        if (extend.startsWith("{") && extend.endsWith("}")) {
            try {
                // This local variable shadows the field. In the catch block, extend refers to the
                // field again, so the raw string is what gets logged.
                NewsLiteArticleEntity.Extend extend = JSON.parseObject(newsFullArticleEntity.extend, NewsLiteArticleEntity.Extend.class);
                this.realLogUrl = extend.realLogUrl;
                this.exposeUrls = extend.showUrl;
                this.clickUrls = extend.clickUrl;
                this.needClickEvent = extend.needClickEvent;
                this.needExposureEvent = extend.needExposureEvent;
                this.recoId = extend.recoId;
                this.disLike = extend.disLike;
            } catch (Exception e) {
                NewsLog.logErrorWithThrowable(e, "NewsFullArticleBean", "fail to parse extend=%s", extend);
            }
        }
        // For cpId 4 the bean opens as JSON, and url joins the json_url-first choice with h5Url.
        // joinUrls("a", "b") gives "a,b", so getUrl returns "a" and getReserveH5Url returns "b";
        // with an empty h5Url only the first URL is kept. Any other cpId stores a single URL
        // chosen by firstNotEmpty with h5Url first.
        if (newsFullArticleEntity.getCpId() == 4) {
            this.openType = OPEN_TYPE_JSON;
            this.url = UrlUtils.firstNotEmpty(newsFullArticleEntity.json_url, newsFullArticleEntity.h5Url);
            this.url = joinUrls(this.url, newsFullArticleEntity.h5Url);
        } else {
            this.openType = OPEN_TYPE_H5;
            this.url = UrlUtils.firstNotEmpty(newsFullArticleEntity.h5Url, newsFullArticleEntity.json_url);
        }
    }

    /**
     * Maps fields the same way as the regular article constructor but sets TYPE_MANUAL_ARTICLE,
     * and it reads fewer values from extend.
     */
    NewsFullArticleBean(NewsFullManualArticleEntity newsFullManualArticleEntity) {
        this.type = TYPE_MANUAL_ARTICLE;
        this.subType = newsFullManualArticleEntity.type;
        this.entityUniqId = newsFullManualArticleEntity.entityUniqId;
        this.cpEntityId = newsFullManualArticleEntity.getCpEntityId();
        this.contentId = newsFullManualArticleEntity.getContentId();
        this.cpId = newsFullManualArticleEntity.getCpId();
        this.author = newsFullManualArticleEntity.author;
        this.title = newsFullManualArticleEntity.title;
        this.label = newsFullManualArticleEntity.tag;
        this.createTimeMillis = newsFullManualArticleEntity.createTime;
        this.publishTimeMillis = newsFullManualArticleEntity.publishTime;
        this.storageTimeMillis = newsFullManualArticleEntity.getNewsAddTime();
        this.changed = (newsFullManualArticleEntity.getNewsChangeTime() > 0);
        this.exposed = (newsFullManualArticleEntity.getNewsExposeTime() > 0);
        this.read = (newsFullManualArticleEntity.getNewsReadTime() > 0);
        this.url = UrlUtils.firstNotEmpty(newsFullManualArticleEntity.h5Url, newsFullManualArticleEntity.json_url);/*此时url为h5地址*/
        this.videoDuration = newsFullManualArticleEntity.videoDuration;
        this.videoPlayCount = newsFullManualArticleEntity.viewCount;
        this.manualShowType = newsFullManualArticleEntity.manualShowType;
        this.manualPosition = newsFullManualArticleEntity.manualPosition;
        this.requestId = newsFullManualArticleEntity.requestId;
        this.categoryId = newsFullManualArticleEntity.categoryId;
        if (null != newsFullManualArticleEntity.imgInfo
                && null != newsFullManualArticleEntity.imgInfo.bigImgInfos) {
            this.images = CollectionUtils.map(newsFullManualArticleEntity.imgInfo.bigImgInfos,
                    new Converter<NewsFullArticleCommonBean.BigImgInfo, String>() {
                        @Override
                        public String convert(NewsFullArticleCommonBean.BigImgInfo bigImgInfo) {
                            return bigImgInfo.url;
                        }
                    });
        }
        this.extend = (String) UrlUtils.nullToEmpty(newsFullManualArticleEntity.extend);
        if (extend.startsWith("{") && extend.endsWith("}")) {
            // Only realLogUrl, showUrl and clickUrl are read here. needClickEvent,
            // needExposureEvent, recoId and disLike keep their defaults for manual articles.
            try {
                NewsLiteArticleEntity.Extend extend = JSON.parseObject(newsFullManualArticleEntity.extend, NewsLiteArticleEntity.Extend.class);
                this.realLogUrl = extend.realLogUrl;
                this.exposeUrls = extend.showUrl;
                this.clickUrls = extend.clickUrl;
            } catch (Exception e) {
                NewsLog.logErrorWithThrowable(e, "NewsFullArticleBean", "fail to parse extend=%s", extend);
            }
        }
        if (newsFullManualArticleEntity.getCpId() == 4) {
            this.openType = OPEN_TYPE_JSON;
            this.url = UrlUtils.firstNotEmpty(newsFullManualArticleEntity.json_url, newsFullManualArticleEntity.h5Url);
            this.url = joinUrls(this.url, newsFullManualArticleEntity.h5Url);
        } else {
            this.openType = OPEN_TYPE_H5;
            this.url = UrlUtils.firstNotEmpty(newsFullManualArticleEntity.h5Url, newsFullManualArticleEntity.json_url);
        }
    }

    /**
     * Topics set no entityUniqId, author or publish time, so publishTimeMillis stays 0 and
     * getPublishDate returns the epoch. label comes from the entity's lable field, and url is
     * stored as given, never joined.
     */
    NewsFullArticleBean(NewsLiteTopicEntity newsFullTopicEntity) {
        this.type = TYPE_TOPIC;
        this.subType = newsFullTopicEntity.type;
        this.cpEntityId = newsFullTopicEntity.getCpEntityId();
        this.contentId = newsFullTopicEntity.getContentId();
        this.cpId = newsFullTopicEntity.getCpId();
        this.title = newsFullTopicEntity.title;
        this.label = newsFullTopicEntity.lable;
        this.url = newsFullTopicEntity.url;
        this.createTimeMillis = newsFullTopicEntity.createDate;
        this.storageTimeMillis = newsFullTopicEntity.getNewsAddTime();
        this.changed = (newsFullTopicEntity.getNewsChangeTime() > 0);
        this.exposed = (newsFullTopicEntity.getNewsExposeTime() > 0);
        this.read = (newsFullTopicEntity.getNewsReadTime() > 0);
        // A null headImageUrl leaves images empty; otherwise that URL becomes the only image.
        if (newsFullTopicEntity.headImageUrl != null) {
            this.images = Collections.singletonList(newsFullTopicEntity.headImageUrl);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(@TypeEnum int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(@OpenTypeEnum int openType) {
        this.openType = openType;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getEntityUniqId() {
        return entityUniqId;
    }

    public void setEntityUniqId(String entityUniqId) {
        this.entityUniqId = entityUniqId;
    }

    public String getCpEntityId() {
        return cpEntityId;
    }

    public void setCpEntityId(String cpEntityId) {
        this.cpEntityId = cpEntityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the text before the first comma, so "a,b" gives "a", and a url without a comma comes
     * back whole. A null or empty url is returned unchanged.
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split(",");
            return split[0];
        }
        return url;
    }

    /**
     * The second part is returned only when the url splits into exactly two. "a,b" gives "b",
     * while "a" or "a,b,c" gives the whole stored string, so a single URL reads the same here as
     * from getUrl.
     */
    public String getReserveH5Url() {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split(",");
            if (split.length == 2) {
                return split[1];
            }
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Adds a comma and url2 only when url2 is non-empty; otherwise url1 is returned as it is.
     */
    public static String joinUrls(String url1, String url2) {
        return !TextUtils.isEmpty(url2) ? url1 + "," + url2 : url1;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    @Deprecated
    @JSONField(serialize = false)
    public Date getPublishDate() {
        return new Date(publishTimeMillis);
    }

    public long getPublishTimeMillis() {
        return publishTimeMillis;
    }

    public void setPublishTimeMillis(long publishTimeMillis) {
        this.publishTimeMillis = publishTimeMillis;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public void setCreateTimeMillis(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    /**
     * Returns a read-only view, so callers cannot change the bean's list through it.
     */
    public List<String> getImages() {
        return Collections.unmodifiableList(images);
    }

    /**
     * Stores whatever CollectionUtils.copyToList returns, not the argument itself.
     */
    public void setImages(List<String> images) {
        this.images = CollectionUtils.copyToList(images);
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public long getStorageTimeMillis() {
        return storageTimeMillis;
    }

    public void setStorageTimeMillis(long storageTimeMillis) {
        this.storageTimeMillis = storageTimeMillis;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The getter goes through copyToList while setClickUrls keeps the caller's list reference; the
     * expose URL pair below works the same way.
     */
    public List<String> getClickUrls() {
        return CollectionUtils.copyToList(clickUrls);
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public List<String> getExposeUrls() {
        return CollectionUtils.copyToList(exposeUrls);
    }

    public void setExposeUrls(List<String> exposeUrls) {
        this.exposeUrls = exposeUrls;
    }

    public String getRealLogUrl() {
        return realLogUrl;
    }

    public void setRealLogUrl(String realLogUrl) {
        this.realLogUrl = realLogUrl;
    }

    public int getManualShowType() {
        return manualShowType;
    }

    public void setManualShowType(int manualShowType) {
        this.manualShowType = manualShowType;
    }

    public int getManualPosition() {
        return manualPosition;
    }

    public void setManualPosition(int manualPosition) {
        this.manualPosition = manualPosition;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(int videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * nullToEmpty makes a missing requestId read as empty text; getRecoid does the same for
     * recoId.
     */
    public String getRequestId() {
        return (String) UrlUtils.nullToEmpty(requestId);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns the int flag despite the is prefix.
     */
    public int isNeedClickEvent() {
        return needClickEvent;
    }

    public void setNeedClickEvent(int needClickEvent) {
        this.needClickEvent = needClickEvent;
    }

    public int isNeedExposureEvent() {
        return needExposureEvent;
    }

    public void setNeedExposureEvent(int needExposureEvent) {
        this.needExposureEvent = needExposureEvent;
    }

    /**
     * The raw extend string is never null after an entity article constructor, but the ad, topic
     * and no-arg beans leave it null.
     */
    public String getExtent() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getRecoid() {
        return (String) UrlUtils.nullToEmpty(recoId);
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    /**
     * Equality covers twelve values: type, subType, openType, cpId, contentId, read, cpEntityId,
     * title, label, the first URL, images and publish date. Other fields such as exposed, changed,
     * author, entityUniqId and adData do not count, so two ads that differ only in adData compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NewsFullArticleBean)) {
            return false;
        }
        final NewsFullArticleBean other = (NewsFullArticleBean) obj;

        // getUrl is compared rather than the raw field, so beans whose urls are "a,b" and "a,c"
        // are equal.
        return (getType() == other.getType())
                && (getSubType() == other.getSubType())
                && (getOpenType() == other.getOpenType())
                && (getCpId() == other.getCpId())
                && (getContentId() == other.getContentId())
                && (isRead() == other.isRead())
                && Objects.equals(getCpEntityId(), other.getCpEntityId())
                && Objects.equals(getTitle(), other.getTitle())
                && Objects.equals(getLabel(), other.getLabel())
                && Objects.equals(getUrl(), other.getUrl())
                && Objects.equals(getImages(), other.getImages())
                && Objects.equals(getPublishDate(), other.getPublishDate());
    }

    /**
     * Hashes the same twelve values as equals, so the two agree. Because read, url and the rest
     * are mutable, changing them while the bean is in a HashSet or is a HashMap key leaves it
     * filed under a stale hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                getType(), getSubType(), getOpenType(), getCpId(), getCpEntityId(), getContentId(),
                getTitle(), getLabel(), getPublishDate(), getUrl(), isRead(), getImages());
    }

    @Override
    public String toString() {
        String typeDesc;
        // A type outside the four constants is also labelled Article.
        switch (type) {
            case TYPE_ARTICLE:
                typeDesc = "Article";
                break;
            case TYPE_TOPIC:
                typeDesc = "Topic";
                break;
            case TYPE_MANUAL_ARTICLE:
                typeDesc = "ManualArticle";
                break;
            case TYPE_AD:
                typeDesc = "AD";
                break;
            default:
                typeDesc = "Article";
                break;
        }
        // With cpId 4, cpEntityId "x", contentId 7, subType 2, JSON open type and nothing read,
        // the output starts Article{id=4_x_7, type=2_JSON, read=0. img is the image count, and url
        // is printed raw with both joined parts.
        return typeDesc
                + '{'
                + "id=" + cpId + '_' + cpEntityId + '_' + contentId
                + ", type=" + subType + '_' + (openType == OPEN_TYPE_JSON ? "JSON" : "H5")
                + ", read=" + (read ? "1" : "0")
                + ", img=" + CollectionUtils.sizeOf(images)
                + ", title='" + title + '\''
                + ", label='" + label + '\''
                + ", url='" + url + '\''
                + '}';
    }

    /**
     * Holds a text and data pair with no behaviour; TextDataBean has the same two fields declared
     * in the other order.
     */
    public static class TextPayloadBean extends BaseNewsBean {
        private String text;
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Holds a single string id.
     */
    public static class IdBean extends BaseNewsBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Holds a code, a message and a type, with no checks on any of them.
     */
    public static class ResponseInfo extends BaseNewsBean {
        private int code;
        private String msg;
        private int type;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class TextDataBean extends BaseNewsBean {

        private String data;
        private String text;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}

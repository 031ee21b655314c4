/*
 * Turns either an article entity or a topic entity into one list item that public getters expose
 * and package-private setters change. The article constructor copies fields, reads report links
 * from the JSON in extend, and picks the open type and URL by content provider id. The topic
 * constructor copies fields and uses the head image as the only cover. Read, exposed and changed
 * flags come from the entity's timestamps, and equals and hashCode use the same twelve identity
 * and display values.
 */
package com.meizu.flyme.media.news.lite;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.meizu.flyme.media.news.util.CollectionUtils;
import com.meizu.flyme.media.news.util.UrlUtils;
import com.meizu.flyme.media.news.base.BaseNewsBean;
import com.meizu.flyme.media.news.data.NewsLiteArticleEntity;
import com.meizu.flyme.media.news.data.NewsLiteTopicEntity;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.protocol.Converter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 新闻列表数据,包括文章{@link NewsLiteArticleEntity}和专题{@link NewsLiteTopicEntity}
 *
 */
public final class NewsLiteArticleBean extends BaseNewsBean {

    /**
     * Source-only marker for values of type, which are TYPE_ARTICLE or TYPE_TOPIC; the annotation
     * does not itself list allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeEnum {
    }

    /**
     * Source-only marker for values of openType, which are OPEN_TYPE_JSON or OPEN_TYPE_H5.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenTypeEnum {
    }

    /**
     * toString prints "Article" only for type 0; any other type prints as "Topic".
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_TOPIC = 1;
    public static final int OPEN_TYPE_JSON = 1;
    public static final int OPEN_TYPE_H5 = 2;

    /**
     * 文章类型,表示当前{@link NewsLiteArticleEntity}或者{@link NewsLiteTopicEntity}
     */
    private int type;

    /**
     * 文章子类型
     *
     * 文章{@link NewsLiteArticleEntity#type}
     */
    private int subType;

    /**
     * 打开方式
     * 1:JSON
     * 2:H5
     */
    private int openType = OPEN_TYPE_H5;

    /**
     * 文章ID
     */
    private long contentId;

    /**
     * 内容提供方的实体ID
     */
    private String cpEntityId;

    /**
     * 标题
     */
    private String title;

    /**
     * 标签
     */
    private String label;

    /**
     * 跳转链接
     */
    private String url;

    /**
     * 文章内容提供方ID
     */
    private int cpId;

    /**
     * 文章发布时间{@link NewsLiteArticleEntity#createTime}{@link NewsLiteTopicEntity#createDate}
     */
    private long publishTimeMillis;

    /**
     * 是否已读
     */
    private boolean read;

    /**
     * 列表封面图片{@link NewsLiteArticleEntity#imgInfo#bigImgInfos}
     */
    private List<String> images = Collections.emptyList();

    /**
     * 文章作者{@link NewsLiteArticleEntity#author}
     */
    private String author;

    /**
     * 是否已经展示过标记
     */
    private boolean exposed;

    /**
     * 是否有变化标记
     */
    private boolean changed;

    /**
     * 数据入库时间
     */
    private long storageTimeMillis;

    /**
     * 缓存的上报链接
     */
    private List<String> clickUrls;
    /**
     * The report links are set only by the article constructor when extend parses. For topics and
     * on a parse failure they keep null.
     */
    private List<String> exposeUrls;
    private String realLogUrl;

    /**
     * Leaves type at 0 (TYPE_ARTICLE), openType at H5, images as the empty list, and all strings
     * and report lists null.
     */
    NewsLiteArticleBean() {
    }

    NewsLiteArticleBean(NewsLiteArticleEntity articleEntity) {
        type = TYPE_ARTICLE;
        subType = articleEntity.type;
        cpEntityId = articleEntity.getCpEntityId();
        contentId = articleEntity.getContentId();
        cpId = articleEntity.getCpId();
        author = articleEntity.author;
        title = articleEntity.title;
        label = articleEntity.tag;
        publishTimeMillis = articleEntity.createTime;
        storageTimeMillis = articleEntity.getNewsAddTime();
        // Each flag is true only when its timestamp is greater than 0, so a time of 0 or below
        // counts as unset.
        changed = articleEntity.getNewsChangeTime() > 0;
        exposed = articleEntity.getNewsExposeTime() > 0;
        read = articleEntity.getNewsReadTime() > 0;
        url = UrlUtils.firstNotEmpty(articleEntity.h5Url, articleEntity.jsonUrl);
        if (articleEntity.imgInfo != null && articleEntity.imgInfo.bigImgInfos != null) {
            // Maps each big image info to its url in order; without imgInfo or bigImgInfos, images
            // stays the empty list.
            images = CollectionUtils.map(articleEntity.imgInfo.bigImgInfos
                    , new Converter<NewsLiteArticleEntity.BigImgInfo, String>() {
                        @Override
                        public String convert(NewsLiteArticleEntity.BigImgInfo from) {
                            return from.url;
                        }
                    });
        }

        //parse extend
        String extend = (String) UrlUtils.nullToEmpty((CharSequence) articleEntity.extend);
        // Only text that starts with "{" and ends with "}" goes to fastjson; for example, an array
        // like "[1]" is skipped and the report fields stay null.
        if (extend.startsWith("{") && extend.endsWith("}")) {
            try {
                NewsLiteArticleEntity.Extend articleExtend = JSON.parseObject(
                        articleEntity.extend
                        , NewsLiteArticleEntity.Extend.class);
                realLogUrl = articleExtend.realLogUrl;
                exposeUrls = articleExtend.showUrl;
                clickUrls = articleExtend.clickUrl;
            } catch (Exception e) {
                NewsLog.logErrorWithThrowable(e, "NewsLiteArticleBean", "fail to parse extend=%s", extend);
            }
        }

        //choose open type by cp, cp 4 opens json by default
        if (articleEntity.getCpId() == 4) {
            openType = OPEN_TYPE_JSON;
            url = UrlUtils.firstNotEmpty(articleEntity.jsonUrl, articleEntity.h5Url);
        } else {
            openType = OPEN_TYPE_H5;
            url = UrlUtils.firstNotEmpty(articleEntity.h5Url, articleEntity.jsonUrl);
        }

        //补全相对的文章地址
        if (url.startsWith("articlecontent")) {
            url = "http://reader.example/reader/" + url;
        }
    }

    /**
     * Topics leave author null and openType at its H5 default, and they take their url straight
     * from the entity with no base added.
     */
    NewsLiteArticleBean(NewsLiteTopicEntity topic) {
        type = TYPE_TOPIC;
        subType = topic.type;
        cpEntityId = topic.getCpEntityId();
        contentId = topic.getContentId();
        cpId = topic.getCpId();
        title = topic.title;
        label = topic.lable;
        url = topic.url;
        publishTimeMillis = topic.createDate;
        storageTimeMillis = topic.getNewsAddTime();
        changed = topic.getNewsChangeTime() > 0;
        exposed = topic.getNewsExposeTime() > 0;
        read = topic.getNewsReadTime() > 0;
        // Without a head image, images keeps the empty default and never becomes null.
        if (topic.headImageUrl != null) {
            images = Collections.singletonList(topic.headImageUrl);
        }
    }

    /**
     * 获取文章类型
     *
     * @see TypeEnum
     */
    @TypeEnum
    public int getType() {
        return type;
    }

    /**
     * The setters are package-private, so only classes in this package can change a bean after it
     * is built.
     */
    void setType(@TypeEnum int type) {
        this.type = type;
    }

    /**
     * 获取文章子类型
     */
    int getSubType() {
        return subType;
    }

    void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * 获取打开方式 如json，h5
     */
    @OpenTypeEnum
    int getOpenType() {
        return openType;
    }

    void setOpenType(@OpenTypeEnum int openType) {
        this.openType = openType;
    }

    public long getContentId() {
        return contentId;
    }

    void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getCpEntityId() {
        return cpEntityId;
    }

    void setCpEntityId(String cpEntityId) {
        this.cpEntityId = cpEntityId;
    }

    /**
     * 文章标题
     */
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * 文章标签
     */
    public String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    /**
     * 文章URL
     */
    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Content provider service id
     */
    public int getCpId() {
        return cpId;
    }

    void setCpId(int cpId) {
        this.cpId = cpId;
    }

    /**
     * Builds a new Date from publishTimeMillis on each call and is left out of fastjson
     * serialization. equals and hashCode use it, which gives the same result as comparing the
     * millis.
     */
    @JSONField(serialize = false)
    @Deprecated
    public Date getPublishDate() {
        return new Date(publishTimeMillis);
    }

    public long getPublishTimeMillis() {
        return publishTimeMillis;
    }

    void setPublishTimeMillis(long publishTimeMillis) {
        this.publishTimeMillis = publishTimeMillis;
    }

    /**
     * Callers get a read-only view, so they cannot change the list held here; setImages stores
     * whatever CollectionUtils.copyToList returns for its input.
     */
    public List<String> getImages() {
        return Collections.unmodifiableList(images);
    }

    void setImages(List<String> images) {
        this.images = CollectionUtils.copyToList(images);
    }

    public String getAuthor() {
        return author;
    }

    void setAuthor(String author) {
        this.author = author;
    }

    boolean isExposed() {
        return exposed;
    }

    void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    boolean isChanged() {
        return changed;
    }

    void setChanged(boolean changed) {
        this.changed = changed;
    }

    long getStorageTimeMillis() {
        return storageTimeMillis;
    }

    void setStorageTimeMillis(long storageTimeMillis) {
        this.storageTimeMillis = storageTimeMillis;
    }

    /**
     * 文章是否已读
     */
    public boolean isRead() {
        return read;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The getter passes the stored list through CollectionUtils.copyToList, while setClickUrls
     * stores the reference as given; getExposeUrls follows the same pattern.
     */
    List<String> getClickUrls() {
        return CollectionUtils.copyToList(clickUrls);
    }

    void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    List<String> getExposeUrls() {
        return CollectionUtils.copyToList(exposeUrls);
    }

    void setExposeUrls(List<String> exposeUrls) {
        this.exposeUrls = exposeUrls;
    }

    String getRealLogUrl() {
        return realLogUrl;
    }

    void setRealLogUrl(String realLogUrl) {
        this.realLogUrl = realLogUrl;
    }

    /**
     * Author, exposed, changed, storage time and the report links are not compared, so two beans
     * that differ only in those are equal. Images are compared element by element through their
     * read-only views.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsLiteArticleBean)) return false;
        NewsLiteArticleBean that = (NewsLiteArticleBean) o;
        return getType() == that.getType()
                && getSubType() == that.getSubType()
                && getOpenType() == that.getOpenType()
                && getCpId() == that.getCpId()
                && getContentId() == that.getContentId()
                && isRead() == that.isRead()
                && Objects.equals(getCpEntityId(), that.getCpEntityId())
                && Objects.equals(getTitle(), that.getTitle())
                && Objects.equals(getLabel(), that.getLabel())
                && Objects.equals(getUrl(), that.getUrl())
                && Objects.equals(getImages(), that.getImages())
                && Objects.equals(getPublishDate(), that.getPublishDate());
    }

    /**
     * Hashes the same twelve values that equals compares, so equal beans always give the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getType(), getSubType(), getOpenType(), getCpId(), getCpEntityId(), getContentId(), getTitle()
                , getLabel(), getPublishDate(), getUrl(), isRead(), getImages());
    }

    /**
     * For example, an unread article with cpId 4, cpEntityId "a", contentId 7, subType 2 and JSON
     * open type starts "Article{id=4_a_7, type=2_JSON, read=0"; author is not printed.
     */
    @Override
    public String toString() {
        return (type == TYPE_ARTICLE ? "Article" : "Topic") + '{' +
                "id=" + cpId + '_' + cpEntityId + '_' + contentId +
                ", type=" + subType + '_' + (openType == OPEN_TYPE_JSON ? "JSON" : "H5") +
                ", read=" + (read ? "1" : "0") +
                ", img=" + images +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

/*
 * Defines the articles table row for the lite database, a flat camelCase counterpart of the fields
 * in NewsFullArticleCommonBean with its own author, image and extend beans. The primary key
 * combines contentId, cpEntityId and cpId, which are private fields in NewsLiteCommonBean reached
 * through its getters and setters. A row is therefore unique for each combination of those three
 * values, and inserting another row with the same three values collides with the existing one.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Entity;

import com.meizu.flyme.media.news.base.BaseNewsBean;

import java.util.ArrayList;
import java.util.List;

@Entity(primaryKeys = {"contentId", "cpEntityId", "cpId"}, tableName = "articles")
public final class NewsLiteArticleEntity extends NewsLiteCommonBean {
    public String title;
    public String source;
    public int pv;//浏览量
    public int commentCount;
    public int diggCount;
    public String shareUrl;
    public String h5Url;

    public String jsonUrl;
    public int ruleId;
    public String ruleSign;
    public long createTime;
    public long publishTime;
    public long updateTime;
    public long releaseTime;
    public long cpRecomTime;

    public String scheme;
    public String desc;
    public String keywordsFreq;
    public String keyWords;
    public int type;
    public int status;
    public String category;
    public String subTitle;
    public String content;
    public int videoDuration;
    public String entityUniqId;
    public int contentSourceId;
    public int authorId;
    public String author;
    public String extend;
    public String requestId;
    // userInfo and imgInfo are objects rather than column types, so Room can store them only
    // through converters in NewsLiteDataConverters, which NewsLiteDatabase registers.
    public UserInfo userInfo;
    public ImgInfo imgInfo;
    public int suggestShowType;
    public String tag;
    public int buryCount;
    // viewCount sits alongside pv as a separate column, and nothing in this class ties the two
    // values together.
    public int viewCount;
    public int shareCount;
    public int collectCount;

    public static final class UserInfo extends BaseNewsBean {
        public long id;
        public long cpId;
        public String cpAuthorId;
        public String name;
        public String desc;
        public String img;
        public String homeUrl;
        public int status;
        public int openType;
        public long createTime;
        public float recommendStar;
        public int contentSign;
        public int hot;
        public int followCount;
        public int articleCount;
        public int videoCount;
    }

    public static final class ImgInfo extends BaseNewsBean {
        public ArrayList<BigImgInfo> bigImgInfos;
        public ArrayList<BigImgInfo> midImgInfos;
        public ArrayList<BigImgInfo> smallImgInfos;
    }

    public static final class BigImgInfo extends BaseNewsBean {
        public int height;
        public String url;
        public int width;
    }

    public static final class Extend extends BaseNewsBean {
        public List<String> showUrl;
        public List<String> clickUrl;
        public List<String> disLike;
        public String realLogUrl;
        public String recoId;
        /**
         * Unlike the Extend in NewsFullArticleCommonBean, this one also carries needExposureEvent
         * and needClickEvent as int flags.
         */
        public int needExposureEvent;
        public int needClickEvent;
    }
}

/*
 * Holds a full news article record as public fields on top of NewsLiteCommonBean, which keeps the
 * identity (contentId, cpEntityId, cpId) and the local read, expose, change and add timestamps
 * behind getters and setters. The class is abstract, so only subclasses are ever built. Nested
 * beans describe the author (UserInfo), the image sets (ImgInfo of BigImgInfo entries) and a
 * tracking payload (Extend), and each one extends BaseNewsBean like the outer class chain.
 */
package com.meizu.flyme.media.news.data;

import com.meizu.flyme.media.news.base.BaseNewsBean;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsFullArticleCommonBean extends  NewsLiteCommonBean{
    public String title;
    public String keyWords;
    public String keyWords_freq;
    public String source;
    public int viewCount;
    public int commentCount;
    public int shareCount;
    public int diggCount;
    public int buryCount;
    public String share_url;
    public String h5Url;
    public String json_url;
    public long createTime;
    public long publishTime;
    public long update_time;
    public long release_time;

    public String desc;
    public long cp_recom_time;
    public String tag;
    public int type;
    public int status;
    public String category;
    public String subTitle;
    public String content;
    public int videoDuration;
    public String entityUniqId;
    public int manualPosition;
    public int manualShowType;
    public int categoryId;
    public int contentSourceId;
    public int authorId;
    public String author;
    public int collectCount;
    /**
     * extend is held as a plain string, and the Extend class below is a separate structured type
     * that is not the type of this field.
     */
    public String extend;
    public String requestId;
    public UserInfo userInfo;
    public ImgInfo imgInfo;
    public long cpRecomPos;

    public String ruleSign;
    public int ruleId;
    public int suggestShowType;

    public String scheme;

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

    public static final class ImgInfo extends BaseNewsBean{
        /**
         * All three image lists share the BigImgInfo element type, which carries only height, url
         * and width, and any list is null until something assigns it.
         */
        public ArrayList<BigImgInfo> bigImgInfos;
        public ArrayList<BigImgInfo> midImgInfos;
        public ArrayList<BigImgInfo> smallImgInfos;
    }

    public static final class BigImgInfo extends BaseNewsBean{
        public int height;
        public String url;
        public int width;
    }
    public static final   class Extend extends BaseNewsBean{
        public List<String> clickUrl;
        public List<String> showUrl;
        public List<String> disLike;
        public String realLogUrl;
        public String recoId;

    }
}

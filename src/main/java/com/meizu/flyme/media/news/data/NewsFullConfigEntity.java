/*
 * Describes the config table row that NewsFullConfigDao_Impl writes and reads: one row per
 * articleChannelId, with the nested Config kept in a single text column through the converters
 * that NewsFullDatabase registers.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;

@Entity(
        tableName = "config",
        primaryKeys = "articleChannelId"
)
public final class NewsFullConfigEntity {
    public int articleChannelId;
    public int hasMore;
    /**
     * config gathers the display, ad and more-section settings for the channel into one object
     * graph, which is stored as one string column rather than as separate columns.
     */
    public Config config = null;
    public String requestId;
    public String disId;
    public String algoVer;
    public String mainChannelId;
    public String subChannelId;

    public static final class Config {
        public int showAuthor;
        public int showTime;
        public int showChange;
        public int cardContentCount;
        //点击详情页
        public int detailOpenType;
        public int showMore;
        public AdConfig adConfig;
        public MoreConfig moreConfig;
    }

    public static final class AdConfig {
        public String adId;
        public String adPosition;
        public String articleDetailAdId;
        public String articleDetailAdPos;
        public String videoDetailAdId;
        public String videoDetailRelAdId;
        public String videoDetailBigImgAdId;
        public String videoDetailAdPos;
        public String videoListAdId;
        public String videoListAdPos;
        public int videoListAdLength;
        public String moreAdId;
        public String moreAdPos;
    }

    //更多
    public static final class MoreConfig {
        @Embedded(prefix = "more")
        public int showAuthor;
        @Embedded(prefix = "more")
        public int showChange;
        @Embedded(prefix = "more")
        public int showTime;
        /**
         * openType and openCategoryId carry no prefix annotation, unlike the three show flags
         * above.
         */
        public int openType;
        public int openCategoryId;
    }
}

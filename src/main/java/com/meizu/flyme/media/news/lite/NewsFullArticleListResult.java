/*
 * Holds a parsed article-list response: value groups requestId, algoVer, both channel ids, disId,
 * a config block, the hasMore flag and the article entities in result, alongside whatever
 * BaseNewsResponse itself contributes.
 */
package com.meizu.flyme.media.news.lite;

import com.meizu.flyme.media.news.base.BaseNewsBean;
import com.meizu.flyme.media.news.base.BaseNewsResponse;
import com.meizu.flyme.media.news.data.NewsFullArticleEntity;
import com.meizu.flyme.media.news.data.NewsFullConfigEntity;

import java.util.List;

public class NewsFullArticleListResult extends BaseNewsResponse {

    public Data2 value;

    public static final class Data2 extends BaseNewsBean {

        public String requestId;
        public String algoVer;
        public String mainChannelId;
        public String subChannelId;
        public String disId;
        public NewsFullConfigEntity.Config config;
        public int hasMore;
        public List<NewsFullArticleEntity> result;
    }

}

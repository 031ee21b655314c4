/*
 * Response shape of the manual article list request, parsed from JSON: value holds one page of
 * entities plus hasMore, algoVer and channel ids.
 */
package com.meizu.flyme.media.news.lite;

import com.meizu.flyme.media.news.base.BaseNewsBean;
import com.meizu.flyme.media.news.base.BaseNewsResponse;
import com.meizu.flyme.media.news.data.NewsFullManualArticleEntity;

import java.util.List;

class ManualArticleResponse extends BaseNewsResponse {
    public ManualArticleData value;

    public static final class ManualArticleData extends BaseNewsBean {
        public int hasMore;
        public List<NewsFullManualArticleEntity> result;
        public String algoVer;
        public String mainChannelId;
        public String subChannelId;
    }
}

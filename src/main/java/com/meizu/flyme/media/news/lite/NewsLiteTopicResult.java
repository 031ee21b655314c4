/*
 * Response body for a topic list. The value field holds a bean whose dataList carries the topic
 * entities and starts empty rather than null.
 */
package com.meizu.flyme.media.news.lite;

import com.meizu.flyme.media.news.base.BaseNewsBean;
import com.meizu.flyme.media.news.base.BaseNewsResponse;
import com.meizu.flyme.media.news.data.NewsLiteTopicEntity;

import java.util.ArrayList;
import java.util.List;

class NewsLiteTopicResult extends BaseNewsResponse {
    public TopicListData value;

    public static final class TopicListData extends BaseNewsBean {
        public List<NewsLiteTopicEntity> dataList = new ArrayList<>();
    }
}

/*
 * Holds a list of NewsLiteArticleBean articles and an update time. The fields are public and also
 * reachable through getters and setters that store the list by reference.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.flyme.media.news.lite.NewsLiteArticleBean;

import java.util.List;

@BeanClass
public class HotNewsBean {

    public List<NewsLiteArticleBean> article;
    public long updateTime;
    public List<NewsLiteArticleBean> getArticle() {
        return article;
    }

    public void setArticle(List<NewsLiteArticleBean> article) {
        this.article = article;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Carries one NBA news item, with its links, title and image set, in public fields that are read
 * and written directly.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class NbaInfoContent{
    /**
     * 普通新闻详情H5链接
     */
    public String h5_url;

    /**
     * 图集新闻详情scheme
     */
    public String scheme;

    public String title;

    /**
     * 图片分享对象
     */
    public Img imgInfo;
    public long grab_time;
    @Override
    public String toString() {
        // Only the title is printed, so log lines stay short.
        return "NbaInfoContent{" +
                "title='" + title + '\'' +
                '}';
    }
    @BeanClass
    public static class Img{
        /**
         * Holds the large images of the item, each reduced to a URL.
         */
        public List<ImgInfo> bigImgInfos;
    }
    @BeanClass
    public static class ImgInfo{
        public String url;
    }
}

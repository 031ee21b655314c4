/*
 * Public-field holder for a news item: title, grab time, an Img holding a list of large image
 * URLs, an H5 URL and a scheme string.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class FootBallNews {

    public String title;
    public long grab_time;
    public Img imgInfo;
    public String h5_url;
    public String scheme;

    @Override
    public String toString() {
        return "FootBallNews{" +
                "title='" + title + '\'' +
                '}';
    }


    @BeanClass
    public static class Img {
        public List<ImgInfo> bigImgInfos;
    }

    @BeanClass
    public static class ImgInfo {
        public String url;
    }

}

/*
 * Describes a template card: icon URL, title, summary, an example URL, one banner and a list of
 * buttons. BannerBean and ButtonsBean share the h5, deepLink and urlType fields, and the banner
 * adds a url, a title and a summary. @Keep on each class stops shrinking from removing it. The
 * outer toString embeds the nested toString output, so one log line shows the whole card.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public final class TemplateCardBean {

    public String iconUrl;
    public String title;
    public String summary;
    public String exampleUrl;
    public BannerBean banner;
    public List<ButtonsBean> buttons;

    /**
     * Static nested, so a banner can be created without a TemplateCardBean instance.
     */
    @Keep
    public static class BannerBean {
        public String url;
        public String title;
        public String summary;
        public String h5;
        public String deepLink;
        /**
         * urlType is an int stored beside both h5 and deepLink; nothing in this class chooses
         * between them.
         */
        public int urlType;

        @Override
        public String toString() {
            return "BannerBean{" +
                    "url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", h5='" + h5 + '\'' +
                    ", deepLink='" + deepLink + '\'' +
                    ", urlType=" + urlType +
                    '}';
        }
    }

    @Keep
    public static class ButtonsBean {
        public String name;
        public String h5;
        public String deepLink;
        public int urlType;

        @Override
        public String toString() {
            return "ButtonsBean{" +
                    "name='" + name + '\'' +
                    ", h5='" + h5 + '\'' +
                    ", deepLink='" + deepLink + '\'' +
                    ", urlType=" + urlType +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TemplateCardBean{" +
                "iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", exampleUrl='" + exampleUrl + '\'' +
                ", banner=" + banner +
                ", buttons=" + buttons +
                '}';
    }
}

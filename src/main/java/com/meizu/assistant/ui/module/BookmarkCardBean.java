package com.meizu.assistant.ui.module;

/**
 * The trailing field comments give the key names that toString uses for id, packageName and
 * customName.
 */
public class BookmarkCardBean {

    public long id;         // _id

    public String uri;      // uri

    public String icon;     // icon

    public String title;    // title

    public String packageName;  // package_name

    public long time;         // time

    public String type;     // type

    public String urlType;

    public String htmlBody;

    public String customName;   // custom_name

    public String uuid;         // uuid

    /**
     * True only for the exact string "3"; null, " 3" or "03" give false.
     */
    public static boolean isTypeThree(String type) {
        return "3".equals(type);
    }

    /**
     * A bookmark whose url matched a named url rule (its url_name) is shown as the page itself.
     */
    public static boolean isGoodUrl(String urlName) {
        return urlName != null && urlName.length() > 0;
    }

    @Override
    public String toString() {
        return "BookmarkCardBean{" +
                "_id=" + id +
                ", uri='" + uri + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", package_name='" + packageName + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", urlType='" + urlType + '\'' +
                ", htmlBody='" + htmlBody + '\'' +
                ", custom_name='" + customName + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}

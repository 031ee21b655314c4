/*
 * Holds one news-feed item, which may wrap an ad, and converts it to and from a Bundle. toBundle
 * nests the AdBean as its own Bundle under "ad_data", and fromBundle rebuilds an AdBean from it
 * only when that key is present. miniCard, isHead and priority are not part of the Bundle form, so
 * they exist only on the in-memory object and fromBundle leaves them untouched.
 */
package com.meizu.assistant.remote.data;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowBean {
    public String newsId;
    public String author;
    public String title;
    public String label;
    public String url;
    /**
     * Starts as an empty ArrayList, which keeps the ArrayList cast in toBundle valid. Assigning a
     * List of another type would make that cast fail.
     */
    public List<String> images = new ArrayList<>();
    public boolean isAd;
    public int type;
    public int manualShowType;
    public int subType;
    public String videoPlayCount;
    public String videoDuration;
    public boolean read;
    public boolean exposed;
    public String time;
    public AdBean adBean;
    public View miniCard;
    public boolean isHead;
    public int priority;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", newsId);
        bundle.putString("news_author", author);
        bundle.putString("news_title", title);
        bundle.putString("news_label", label);
        bundle.putString("news_url", url);
        bundle.putStringArrayList("news_images", (ArrayList<String>) images);
        bundle.putBoolean("is_ad", isAd);
        bundle.putInt("type", type);
        bundle.putInt("manualShowType", manualShowType);
        bundle.putInt("subType", subType);
        bundle.putString("videoPlayCount", videoPlayCount);
        bundle.putString("videoDuration", videoDuration);
        bundle.putBoolean("read", read);
        bundle.putBoolean("exposed", exposed);
        bundle.putString("time", time);
        // The ad is written only when one is set, so a missing "ad_data" key is how fromBundle
        // recognises an item with no ad.
        if (adBean != null) {
            bundle.putParcelable("ad_data", adBean.toBundle());
        }
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        // Unlike the other reads, a missing "id" key keeps the current newsId instead of clearing
        // it.
        newsId = bundle.getString("id", newsId);
        author = bundle.getString("news_author");
        title = bundle.getString("news_title");
        label = bundle.getString("news_label");
        url = bundle.getString("news_url");
        // Sets images to null when the key is absent, which replaces the initial empty list.
        images = bundle.getStringArrayList("news_images");
        isAd = bundle.getBoolean("is_ad");
        type = bundle.getInt("type");
        manualShowType = bundle.getInt("manualShowType");
        subType = bundle.getInt("subType");
        videoPlayCount = bundle.getString("videoPlayCount");
        videoDuration = bundle.getString("videoDuration");
        read = bundle.getBoolean("read");
        exposed = bundle.getBoolean("exposed");
        time = bundle.getString("time");
        // When there is no nested ad Bundle, the existing adBean is left as it is rather than
        // cleared.
        Bundle adBundle = bundle.getParcelable("ad_data");
        if (adBundle!=null) {
            AdBean adBean = new AdBean();
            adBean.fromBundle(adBundle);
            this.adBean = adBean;
        }
    }

    public boolean isRead() {
        return read;
    }

    public void setExposed(boolean isExposed) {
        this.exposed = isExposed;
    }

    /**
     * Debug text that leaves out newsId and priority.
     */
    @Override
    public String toString() {
        return "NewsFlowBean{" +
                "author='" + author + '\'' +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", url='" + url + '\'' +
                ", images=" + images +
                ", isAd=" + isAd +
                ", type=" + type +
                ", manualShowType=" + manualShowType +
                ", subType=" + subType +
                ", videoPlayCount=" + videoPlayCount +
                ", videoDuration=" + videoDuration +
                ", read=" + read +
                ", exposed=" + exposed +
                ", time='" + time + '\'' +
                ", adBean=" + adBean+
                ", miniCard=" + miniCard +
                ", isHead=" + isHead +
                '}';
    }
}

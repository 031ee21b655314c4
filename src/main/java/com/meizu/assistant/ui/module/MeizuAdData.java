/*
 * Wraps an ad for the UI either from a live advertising SDK AdData or from a cached AdBean, tying
 * both to one uuid; download status and progress are plain fields filled elsewhere.
 */
package com.meizu.assistant.ui.module;

import android.support.annotation.Keep;

import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.ui.util.AdBeanConverter;

import java.util.UUID;

@Keep
public class MeizuAdData {
    public com.meizu.advertise.api.AdData adData;
    public AdBean adBean;
    public String uuid;
    public com.meizu.advertise.api.AdStatus.DownloadStatus downloadStatus;
    public int downloadProgress;

    /**
     * Generates a random uuid first so the converted AdBean carries the same id as the wrapper;
     * null input returns null.
     */
    public static MeizuAdData buildMeizuAdData(com.meizu.advertise.api.AdData adData) {
        if(adData == null){
            return null;
        }
        MeizuAdData meizuAdData = new MeizuAdData();
        meizuAdData.adData = adData;
        meizuAdData.uuid = UUID.randomUUID().toString();
        meizuAdData.adBean = AdBeanConverter.toAdBean(adData,meizuAdData.uuid);
        return meizuAdData;
    }

    /**
     * Marks the given bean as cached in place and reuses its uuid; adData stays null for cached
     * ads.
     */
    public static MeizuAdData buildCacheAdData(AdBean adBean) {
        if(adBean == null){
            return null;
        }
        MeizuAdData meizuAdData = new MeizuAdData();
        adBean.isCache = true;
        meizuAdData.adBean = adBean;
        meizuAdData.uuid = adBean.uuid;
        return meizuAdData;
    }

    @Override
    public String toString() {
        return "MeizuAdData{" +
                "adData=" + (adData != null ? adData.getTitle() : "null") +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}

/*
 * Caches one video card as JSON in the private file "VideoSetting" under "video_card_cache".
 * saveVideoCard serializes it, getVideoCard parses it back and clearVideoCard blanks the entry.
 * The empty string written by a clear reads as no card, so callers get null after a clear, with a
 * missing entry or with unreadable JSON.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.VideoCardBean;
import com.meizu.assistant.tools.SharedPreferencesUtil;

public class VideoSetting {

    private Context context;
    private SharedPreferences preferences;

    public void setContext(Context context) {
        this.context = context;
    }

    void preload() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("VideoSetting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public VideoCardBean getVideoCard() {
        // Stays null on missing, empty or unparsable data; parse errors are printed, not thrown.
        VideoCardBean videoCardBean = null;
        try {
            String str = getPreferences().getString("video_card_cache", "");
            if (!TextUtils.isEmpty(str)) {
                videoCardBean = JSON.parseObject(str, VideoCardBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoCardBean;
    }

    public void saveVideoCard(VideoCardBean videoCard) {
        // A null card is ignored and does not clear the cache; clearVideoCard does that.
        if (videoCard == null){
            return;
        }

        try {
            String str = JSON.toJSONString(videoCard);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("video_card_cache", str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearVideoCard(){
        // Writes "" instead of removing the key, and getVideoCard treats "" as empty.
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString("video_card_cache", ""));
    }
}

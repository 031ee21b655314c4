/*
 * Each pair turns a nested bean into a JSON TEXT column and back, and Room calls them by type.
 * Null maps to null both ways, so a null field stores as NULL. The stored text uses the bean's
 * field names, so renaming a field leaves older rows' values under the old key. Every toString
 * must have a fromString for the same type.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.TypeConverter;

import com.alibaba.fastjson.JSON;

/**
 * Room column converters of the full database: nested beans are stored as their JSON text.
 */
public class NewsFullDataConverters {
    @TypeConverter
    public static String userToString(NewsFullArticleCommonBean.UserInfo user) {
        return user == null ? null : JSON.toJSONString(user);
    }

    @TypeConverter
    public static NewsFullArticleCommonBean.UserInfo userFromString(String text) {
        return text == null ? null : JSON.parseObject(text, NewsFullArticleCommonBean.UserInfo.class);
    }

    @TypeConverter
    public static String imageInfoToString(NewsFullArticleCommonBean.ImgInfo imgInfo) {
        return imgInfo == null ? null : JSON.toJSONString(imgInfo);
    }

    @TypeConverter
    public static NewsFullArticleCommonBean.ImgInfo imageInfoFromString(String text) {
        return text == null ? null : JSON.parseObject(text, NewsFullArticleCommonBean.ImgInfo.class);
    }

    @TypeConverter
    public static String configToString(NewsFullConfigEntity.Config config) {
        return config == null ? null : JSON.toJSONString(config);
    }

    @TypeConverter
    public static NewsFullConfigEntity.Config configFromString(String text) {
        // Parses into the nested Config class; malformed text makes fastjson throw while Room
        // reads the row.
        return text == null ? null : JSON.parseObject(text, NewsFullConfigEntity.Config.class);
    }
}

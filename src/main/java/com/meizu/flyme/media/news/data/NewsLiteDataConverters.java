/*
 * Stores the lite entity's nested UserInfo and ImgInfo as JSON text, null staying null both ways.
 * These are NewsLiteArticleEntity's own nested types, separate from the full database's, so each
 * database's JSON follows its own beans.
 */
package com.meizu.flyme.media.news.data;

import android.arch.persistence.room.TypeConverter;

import com.alibaba.fastjson.JSON;

/**
 * Room column converters of the lite database: nested beans are stored as their JSON text.
 */
public class NewsLiteDataConverters {
    @TypeConverter
    public static String userToString(NewsLiteArticleEntity.UserInfo user) {
        return user == null ? null : JSON.toJSONString(user);
    }

    @TypeConverter
    public static NewsLiteArticleEntity.UserInfo userFromString(String text) {
        // Room pairs this with userToString; both must name the same nested type.
        return text == null ? null : JSON.parseObject(text, NewsLiteArticleEntity.UserInfo.class);
    }

    @TypeConverter
    public static String imageInfoToString(NewsLiteArticleEntity.ImgInfo imgInfo) {
        return imgInfo == null ? null : JSON.toJSONString(imgInfo);
    }

    @TypeConverter
    public static NewsLiteArticleEntity.ImgInfo imageInfoFromString(String text) {
        return text == null ? null : JSON.parseObject(text, NewsLiteArticleEntity.ImgInfo.class);
    }
}

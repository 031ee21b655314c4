package com.xy.bizport.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.pull.OnlineConfigRepository;

/**
 * 在线配置辅助工具类
 */
public class OnlineConfigUtils {

    private static final String LOG_TAG = OnlineConfigUtils.class.getSimpleName();

    /**
     * 获取long类型数据
     */
    public static long getLongValue(String key, long def) {
        long val = def;
        try {
            // Only this getter catches repository failures. The string and boolean getters let
            // them propagate.
            Object obj = OnlineConfigRepository.getInstance().getValue(key);
            Long longValue = ObjectTransformUtils.toLong(obj);
            if (null != longValue) {
                val = longValue;
                return val;
            }
        } catch (Throwable e) {
            LogManager.d("PublicService", LOG_TAG + " ---- getLongValue error ");
        }
        LogManager.d("PublicService", LOG_TAG + " ---- getLongValue from default: " + def + ",key:" + key);
        return val;
    }

    /**
     * 获取String类型数据
     */
    public static String getStringValue(String key, String def) {
        String val = def;
        Object obj = OnlineConfigRepository.getInstance().getValue(key);
        String stringValue = ObjectTransformUtils.toStringValue(obj);
        if (!TextUtils.isEmpty(stringValue)) {
            val = stringValue;
        } else {
            LogManager.d("PublicService", LOG_TAG + " ---- getStringValue from default: " + ((def == null) ? "null" : def) + ",key:" + key);
        }
        return val;
    }

    /**
     * 获取boolean类型数据
     */
    public static boolean getBooleanValue(String key, boolean def) {
        boolean val = def;
        Object obj = OnlineConfigRepository.getInstance().getValue(key);
        Boolean booleanBox = ObjectTransformUtils.toBoxedBoolean(obj);
        if (null != booleanBox) {
            val = booleanBox;
        } else {
            LogManager.d("PublicService", LOG_TAG + " ---- getBooleanValue from default: " + def + ",key:" + key);
        }
        return val;
    }
}

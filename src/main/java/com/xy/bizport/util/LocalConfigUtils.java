package com.xy.bizport.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.pull.LocalConfigRepository;

/**
 * 本地配置辅助工具类
 */
public class LocalConfigUtils {

    private static final String LOG_TAG = LocalConfigUtils.class.getSimpleName();

    /**
     * 获取long类型数据
     */
    public static long getLongValue(String key, long def) {
        // A missing key or a value that cannot be read as a number gives def. "12.9" gives 12.
        long val = def;
        Object obj = LocalConfigRepository.getInstance().getValue(key);
        Long longValue = ObjectTransformUtils.toLong(obj);
        if (null != longValue) {
            val = longValue;
        } else {
            LogManager.d("PublicService", LOG_TAG + " ---- getLongValue from default: " + def + ",key:" + key);
        }
        return val;
    }

    /**
     * 获取String类型数据
     */
    public static String getStringValue(String key, String def) {
        return getStringValueAt(key, def, 1);
    }

    public static String getStringValueAt(String key, String def, int mode) {
        String val = def;
        Object obj = LocalConfigRepository.getInstance().getValueWithMode(key, mode);
        String stringValue = ObjectTransformUtils.toStringValue(obj);
        // An empty string counts as missing, so def is returned instead.
        if (!TextUtils.isEmpty(stringValue)) {
            val = stringValue;
        } else {
            LogManager.d("PublicService", LOG_TAG + " ---- getStringValue from default: " + (def == null ? "null" : def));
        }
        return val;
    }

    /**
     * 放置数据
     */
    public static boolean putValue(String key, String val, String ext) {
        return LocalConfigRepository.getInstance().setValue(key, val, ext);
    }

    /**
     * 获取boolean类型数据
     */
    public static boolean getBooleanValue(String key, boolean def) {
        boolean val = def;
        Object obj = LocalConfigRepository.getInstance().getValue(key);
        Boolean booleanBox = ObjectTransformUtils.toBoxedBoolean(obj);
        if (null != booleanBox) {
            val = booleanBox;
        } else {
            LogManager.d("PublicService", LOG_TAG + " ---- getBooleanValue from default: " + def + ",key:" + key);
        }
        return val;
    }

    /**
     * 精简数据放置
     */
    public static boolean putValueSimple(String key, String val) {
        // Same as putValue with a null ext.
        return putValue(key, val, null);
    }
}

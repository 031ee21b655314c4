/*
 * Non-instantiable holder of a fixed constant for scene records.
 */
package com.lorleza.geek.sdk.constant;

/**
 * SDK 的固定配置
 */
public final class SdkConfig {
    /** 场景记录中附带的位置数据类型 */
    public static final int TPAS_GEO_TYPE = 1;

    private SdkConfig() {
    }
}

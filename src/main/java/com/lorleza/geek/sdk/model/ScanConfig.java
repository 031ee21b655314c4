package com.lorleza.geek.sdk.model;

/**
 * 一段扫描配置（由服务端配置生成）
 */
public class ScanConfig {
}

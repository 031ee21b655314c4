/*
 * Plain holder of boolean options, all false until set.
 */
package com.lorleza.geek.sdk.model;

/**
 * 门店的围栏配置
 */
public class GeoConfig {
    public boolean delayToLeave;
    public boolean hasBuilding;
    public boolean isMainShop;
    public boolean isChainScene;
    public boolean needStep;
}

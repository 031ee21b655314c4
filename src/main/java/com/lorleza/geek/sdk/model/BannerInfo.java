/*
 * Plain holder of banner fields for a Scene's banners list.
 */
package com.lorleza.geek.sdk.model;

/**
 * 门店的 Banner
 */
public class BannerInfo {
    public String id;
    public String bannerId;
    public String url;
    public int type;
    public String title;
    public String version;
}

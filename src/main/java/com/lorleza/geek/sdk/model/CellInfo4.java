/*
 * Plain holder describing one entry in Scene.subServices.
 */
package com.lorleza.geek.sdk.model;

/**
 * 门店的子服务
 */
public class CellInfo4 {
    public String name;
    public String url;
    public int serviceType;
    public String serviceId;
    public String description;
    public String status;
}

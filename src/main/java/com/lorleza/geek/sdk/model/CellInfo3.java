/*
 * Plain holder of one cell entry: code, type and data.
 */
package com.lorleza.geek.sdk.model;

/**
 * 定位请求中的一条基站信息
 */
public class CellInfo3 {
    public String code;
    public int type;
    public String data;
}

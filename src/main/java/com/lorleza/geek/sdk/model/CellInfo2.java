/*
 * Plain holder of cell identity numbers and a radio type code.
 */
package com.lorleza.geek.sdk.model;

/**
 * 当前注册的基站
 */
public class CellInfo2 {
    public int mcc;
    public int mnc;
    public int lac;
    public int cellId;
    /** 0 LTE，1 WCDMA，2 GSM */
    public int radioType;
}

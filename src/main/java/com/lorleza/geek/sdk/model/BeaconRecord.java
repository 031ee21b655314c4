/*
 * Plain holder of a beacon name, integer value and type.
 */
package com.lorleza.geek.sdk.model;

/**
 * iBeacon 信号
 */
public class BeaconRecord {
    public String name;
    public int value;
    public int type;
}

/*
 * Immutable pair of a device id and its kind code, both kept as given; SWLocationService copies
 * them into the request's operator fields.
 */
package com.rendazo.sx.model;

/**
 * The device's id for the scene request and its kind: "1" IMEI, "2" Android ID, "3" MAC.
 */
public class DeviceIdentity {

    private final String id;
    private final String type;

    public DeviceIdentity(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}

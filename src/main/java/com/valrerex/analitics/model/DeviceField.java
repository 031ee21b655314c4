/*
 * Immutable name/value pair like ClientField; toString joins them as name=value, for example
 * "model=X1", without escaping either part.
 */
package com.valrerex.analitics.model;

/**
 * One named value of the report's Device section.
 */
public class DeviceField {

    private final String name;
    private final String value;

    public DeviceField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}

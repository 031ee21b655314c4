/*
 * Immutable name/value pair; toString joins the two as name=value, for example "imei=123", without
 * escaping either part.
 */
package com.valrerex.analitics.model;

/**
 * One named value of the report's Client section.
 */
public class ClientField {

    private final String name;
    private final String value;

    public ClientField(String name, String value) {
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

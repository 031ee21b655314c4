/*
 * Immutable single key/value pair fixed at construction, with getters only; neither value is
 * checked, so a null is kept as given.
 */
package com.valrerex.analitics.model;

/**
 * Start of a session, one named value.
 */
public class SessionStart {

    private final String key;
    private final String value;

    public SessionStart(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Keeps exposure flags in plain HashMaps with no synchronization, keyed by package name. A flag
 * stays until it is overwritten, or until clear() drops every package and flag at once so the page
 * can be counted afresh.
 */
package com.meizu.flyme.quickcardsdk.models;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Exposure flags of one page: the packages seen on it and, per package, whether its normal and
 * core exposures were reported.
 */
public class ExposedModel {
    private Set<String> pkgs = new HashSet<>();
    private Map<String, Boolean> normalExposed = new HashMap<>();
    private Map<String, Boolean> coreExposed = new HashMap<>();

    public void addPkg(String pkg) {
        pkgs.add(pkg);
    }

    public boolean isNormalExposed(String pkg) {
        // A package never set, or set false, reads as false: get returns null for a missing key,
        // and TRUE.equals(null) is false.
        return Boolean.TRUE.equals(normalExposed.get(pkg));
    }

    public void setNormalExposed(String pkg, boolean exposed) {
        normalExposed.put(pkg, exposed);
    }

    public boolean isCoreExposed(String pkg) {
        return Boolean.TRUE.equals(coreExposed.get(pkg));
    }

    public void setCoreExposed(String pkg, boolean exposed) {
        coreExposed.put(pkg, exposed);
    }

    public void clear() {
        pkgs.clear();
        normalExposed.clear();
        coreExposed.clear();
    }
}

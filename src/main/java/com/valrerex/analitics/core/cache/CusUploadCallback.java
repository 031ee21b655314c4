/*
 * Implementers receive the package JSON, an isCustom flag and the fork key.
 */
package com.valrerex.analitics.core.cache;

/**
 * Receives a built custom-event package for one fork key.
 */
public interface CusUploadCallback {
    void upload(String json, boolean isCustom, String forkKey);
}

/*
 * Implementers receive the package JSON and the isExit flag the builder passed.
 */
package com.valrerex.analitics.core.cache;

/**
 * Receives a built report package.
 */
public interface ReportUploadCallback {
    void upload(String json, boolean isExit);
}

/*
 * Gates both exposure levels: the can queries allow or block a check, and the on calls announce
 * that it succeeded.
 */
package com.meizu.flyme.quickcardsdk.widget.expose;

/**
 * 曝光逻辑助手
 *
 */

public interface ExposeAssistant {
    boolean canNormalExpose();
    boolean canCoreExpose();
    void onNormalExposed();
    void onCoreExposed();
}

/*
 * Launcher table names used when building content URIs, such as the privacy favorites URI.
 */
package com.meizu.assistant.ui.dock;

/**
 * Table names
 */
class TableNames {
    static String PRIVACY_FAVORITES_TABLE = "privacy_favorites";
    static String ACTIVITY_MSG_TABLE = "activity_msg";
}

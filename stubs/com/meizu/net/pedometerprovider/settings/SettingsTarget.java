/*
 * Stand-in for the step-counter library's settings receiver. Not that library.
 */
package com.meizu.net.pedometerprovider.settings;

public interface SettingsTarget {
    void setValue(String value);
}

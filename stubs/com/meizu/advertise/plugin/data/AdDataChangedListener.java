/*
 * Stand-in for the ad plug-in's ad-change listener (see plugin.AdManager).
 */
package com.meizu.advertise.plugin.data;

public interface AdDataChangedListener {
    void onChanged();
}

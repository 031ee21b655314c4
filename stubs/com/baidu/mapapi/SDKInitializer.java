/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

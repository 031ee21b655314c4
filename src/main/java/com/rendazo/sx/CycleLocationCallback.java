/*
 * Receives cycle locations and status codes relayed from the location service.
 */
package com.rendazo.sx;

import com.rendazo.sx.suixing.CycleLocationData;

public interface CycleLocationCallback {
    void onCycleLocation(CycleLocationData data);
    void onCycleStatus(int status, String msg);
}

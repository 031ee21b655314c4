/*
 * Process-wide switch for the leave-shop rule. matches() succeeds only after start() has been
 * called, while matchEnabled is true, and for a nonzero match type. isCellConnected separately
 * compares a shop's cell id with the current cell from CellInfoProvider. release() drops the
 * singleton, so the next getInstance() returns a fresh, unstarted one.
 */
package com.lorleza.geek.sdk.scene;

import com.lorleza.geek.sdk.model.CellInfo2;
import com.lorleza.geek.sdk.util.CellInfoProvider;

/**
 * 离店判断时的匹配：按门店的匹配类型，以及当前是否仍连着门店的基站。
 */
public final class ApMatcher {
    private static volatile ApMatcher instance;
    public volatile boolean matchEnabled = true;
    private volatile boolean started;

    private ApMatcher() {
    }

    public static ApMatcher getInstance() {
        if (instance == null) {
            synchronized (ApMatcher.class) {
                if (instance == null) {
                    instance = new ApMatcher();
                }
            }
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    /** 匹配类型为 0 的门店不按此规则离店 */
    public boolean matches(int matchType) {
        // Example: after start() with matchEnabled true, matchType 2 gives true; before start()
        // every type gives false.
        return started && matchEnabled && matchType != 0;
    }

    public boolean isCellConnected(int cellId) {
        CellInfo2 cell = CellInfoProvider.getCellInfo();
        // A cellId of 0 never matches, and missing current cell info counts as not connected.
        return cell != null && cellId != 0 && cell.cellId == cellId;
    }

    public static synchronized void release() {
        instance = null;
    }
}

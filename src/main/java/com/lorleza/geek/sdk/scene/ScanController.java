/*
 * Eagerly created singleton carrying three check flags, all false until set elsewhere; it has no
 * release.
 */
package com.lorleza.geek.sdk.scene;

/**
 * 扫描时做哪些检查（由服务端配置决定）
 */
public final class ScanController {
    private static final ScanController INSTANCE = new ScanController();
    public volatile boolean extendedCheck;
    public volatile boolean leaveCheck;
    public volatile boolean shopEnterCheck;

    private ScanController() {
    }

    public static ScanController getInstance() {
        return INSTANCE;
    }
}

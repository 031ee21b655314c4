/*
 * Stand-in for the Baidu device-id SDK (not served). Not that SDK: there is no Baidu account
 * service here, so the device has no such id (empty).
 */
package com.baidu.pass.ndid;

public class BaiduNDIDManager {
    private static final BaiduNDIDManager INSTANCE = new BaiduNDIDManager();

    public static BaiduNDIDManager getInstance() {
        return INSTANCE;
    }

    public String getNDID() {
        return "";
    }
}

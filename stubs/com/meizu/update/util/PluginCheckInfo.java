/*
 * Stand-in for the app-update SDK's plugin description. Not that SDK: it keeps what it is given.
 */
package com.meizu.update.util;

public class PluginCheckInfo {
    public final String name;
    public final String version;
    public final String hostPackage;
    public final int type;

    public PluginCheckInfo(String name, String version, String hostPackage, int type) {
        this.name = name;
        this.version = version;
        this.hostPackage = hostPackage;
        this.type = type;
    }
}

package com.meizu.flyme.quickappsdk;

import java.io.Serializable;

/**
 * What to open on the quick-app platform: a deep link, or a package with url/path/entry/version.
 * Serializable, as it travels to the install prompt as an intent extra.
 */
public class LaunchRequest implements Serializable {
    private String packageName;
    private String url;
    private String path;
    private String launchEntry;
    private String deepLink;
    private int version;

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getLaunchEntry() {
        return launchEntry;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getVersion() {
        return version;
    }
}

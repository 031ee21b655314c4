/*
 * An immutable request built in one pass. The Builder collects values through chained calls,
 * build() hands itself to the private constructor, which copies each field, and the request
 * exposes only getters. Unset strings stay null and version stays 0. Nothing is checked, so a
 * request may carry a deep link, a package, both or neither. A Builder can be reused, and each
 * build() takes its values at that moment.
 */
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

    /**
     * Private, so a LaunchRequest exists only through Builder.build(); later builder calls do not
     * change a request already built.
     */
    private LaunchRequest(Builder builder) {
        packageName = builder.packageName;
        url = builder.url;
        path = builder.path;
        launchEntry = builder.launchEntry;
        deepLink = builder.deepLink;
        version = builder.version;
    }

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

    public static class Builder {
        private String packageName;
        private String url;
        private String path;
        private String launchEntry;
        private String deepLink;
        private int version;

        /**
         * Each setter overwrites its field and returns this builder, so calls can be chained and
         * the last call for a field wins.
         */
        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder launchEntry(String launchEntry) {
            this.launchEntry = launchEntry;
            return this;
        }

        public Builder deepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public LaunchRequest build() {
            return new LaunchRequest(this);
        }
    }
}

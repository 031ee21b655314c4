/*
 * Builds a description of what to open. The Builder collects optional fields in any order, and
 * build() copies them into a new request that offers only getters. Unset fields keep Java
 * defaults: strings are null, versionCode is 0 and game is false. RemoteViewReceiver, for example,
 * sets only deepLink and sourceChannel.
 */
package com.meizu.flyme.quickcardsdk.models;

import java.io.Serializable;

/**
 * What to open on the quick-app platform: a deep link, or a package with url/path/entry.
 * Serializable, as it travels to the install prompt as an intent extra.
 */
public class QuickAppRequest implements Serializable {
    private String packageName;
    private int versionCode;
    private String url;
    private String path;
    private String launchEntry;
    private String deepLink;
    private String sourceChannel;
    private boolean game;

    /**
     * Copies each field from the builder once, so later builder calls do not change a request that
     * is already built.
     */
    private QuickAppRequest(Builder builder) {
        packageName = builder.packageName;
        versionCode = builder.versionCode;
        url = builder.url;
        path = builder.path;
        launchEntry = builder.launchEntry;
        deepLink = builder.deepLink;
        sourceChannel = builder.sourceChannel;
        game = builder.game;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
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

    public String getSourceChannel() {
        return sourceChannel;
    }

    /**
     * False unless the builder's game(true) was called.
     */
    public boolean isGame() {
        return game;
    }

    /**
     * Every setter returns the same builder for chaining. A builder can call build() again after
     * more setters; that gives a second request with the newer values, while the first keeps its
     * old ones.
     */
    public static class Builder {
        private String packageName;
        private int versionCode;
        private String url;
        private String path;
        private String launchEntry;
        private String deepLink;
        private String sourceChannel;
        private boolean game;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder versionCode(int versionCode) {
            this.versionCode = versionCode;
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

        public Builder sourceChannel(String sourceChannel) {
            this.sourceChannel = sourceChannel;
            return this;
        }

        public Builder game(boolean game) {
            this.game = game;
            return this;
        }

        /**
         * No field is required or checked here: build() on an empty builder yields a request whose
         * every string is null.
         */
        public QuickAppRequest build() {
            return new QuickAppRequest(this);
        }
    }
}

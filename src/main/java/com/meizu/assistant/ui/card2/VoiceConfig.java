/*
 * Read-only holder for the options VoiceManager sends to the voice assistant service when it
 * binds; it is filled only through VoiceConfigBuilder. The builder has setters for the package
 * name, audio, hint text resource, background and window background. build copies its remaining
 * fields at their defaults, so needWarningTone is true, engine is 0 and needOffline is false,
 * while needCountdown, which the builder does not carry, stays false.
 */
package com.meizu.assistant.ui.card2;

public class VoiceConfig {
        /**
         * Starts as an empty string, but build overwrites it with the builder's value, which is
         * null when setPackageName was never called; VoiceManager.bind treats null and empty the
         * same way.
         */
        private String packageName = "";

        private boolean needAudio;
        private boolean needCountdown;
        /**
         * A string resource id that VoiceManager resolves with getString in bind, so it must name
         * a real string by then.
         */
        private int hintTextRes = 0;
        private int background;
        private boolean needWindowBackground;
        private boolean needWarningTone = true;

        private int engine;


        private boolean needOffline;

        public String getPackageName() {
            return packageName;
        }

        public boolean getNeedAudio() {
            return needAudio;
        }

        public boolean getNeedCountdown() {
            return needCountdown;
        }

        public int getHintTextRes() {
            return hintTextRes;
        }

        public static VoiceConfigBuilder builder() {
            return new VoiceConfigBuilder();
        }

        public int getBackground() {
            return background;
        }

        public boolean getNeedWindowBackground() {
            return needWindowBackground;
        }


        public boolean getNeedWarningTone() {
            return needWarningTone;
        }

        public boolean getNeedOffline() {
            return needOffline;
        }

        public int getEngine() {
            return engine;
        }

    public static class VoiceConfigBuilder {
        private String packageName;
        private boolean needAudio;
        private int hintTextRes;
        private int background;
        private boolean needWindowBackground;
        private boolean needWarningTone = true;
        private int engine;
        private boolean needOffline;

        public VoiceConfigBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public VoiceConfigBuilder setNeedAudio(boolean needAudio) {
            this.needAudio = needAudio;
            return this;
        }

        public VoiceConfigBuilder setHintTextRes(int hintTextRes) {
            this.hintTextRes = hintTextRes;
            return this;
        }

        public VoiceConfigBuilder setBackground(int background) {
            this.background = background;
            return this;
        }

        public VoiceConfigBuilder setNeedWindowBackground(boolean needWindowBackground) {
            this.needWindowBackground = needWindowBackground;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public VoiceConfig build() {
            VoiceConfig config = new VoiceConfig();
            config.packageName = packageName;
            config.needAudio = needAudio;
            config.hintTextRes = hintTextRes;
            config.background = background;
            config.needWindowBackground = needWindowBackground;
            config.needWarningTone = needWarningTone;
            config.engine = engine;
            config.needOffline = needOffline;
            return config;
        }
    }
}

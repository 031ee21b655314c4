/*
 * Wraps a UserTag holding two boolean flags, nba and football, both false until set. The outer
 * bean has no toString of its own, so printing it shows only the default object form, while
 * UserTag prints both flags.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class UserTagBean {

    /**
     * Null until setTag runs, in which case getTag returns null.
     */
    private UserTag tag;

    public UserTag getTag() {
        return tag;
    }

    public void setTag(UserTag tag) {
        this.tag = tag;
    }

    @BeanClass
    public static class UserTag {
        private boolean nba;
        private boolean football;

        public boolean isNba() {
            return nba;
        }

        public void setNba(boolean nba) {
            this.nba = nba;
        }

        public boolean isFootball() {
            return football;
        }

        public void setFootball(boolean football) {
            this.football = football;
        }

        @Override
        public String toString() {
            return "UserTag{" +
                    "nba=" + nba +
                    ", football=" + football +
                    '}';
        }
    }
}

/*
 * Stand-in for the usage-stats SDK's init options. Not that SDK: it only keeps
 * the flag it is given.
 */
package com.meizu.statsapp.v3;

public class InitConfig {
    boolean flag;

    public InitConfig setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }
}

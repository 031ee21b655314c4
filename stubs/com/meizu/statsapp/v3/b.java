/*
 * Stand-in for the usage-stats SDK's init options (obfuscated name b). Not that SDK: it only keeps
 * the flag it is given.
 */
package com.meizu.statsapp.v3;

public class b {
    boolean flag;

    public b a(boolean flag) {
        this.flag = flag;
        return this;
    }
}

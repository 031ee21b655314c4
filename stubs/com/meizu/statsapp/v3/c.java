/*
 * Stand-in for the usage-stats SDK's package type (obfuscated name c). Not that SDK.
 */
package com.meizu.statsapp.v3;

public enum c {
    APP
}

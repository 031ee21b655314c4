/*
 * Stand-in for the usage-stats SDK's package type. Not that SDK.
 */
package com.meizu.statsapp.v3;

public enum PackageType {
    APP
}

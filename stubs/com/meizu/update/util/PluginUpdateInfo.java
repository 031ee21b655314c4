/*
 * Stand-in for the app-update SDK's update description. Not that SDK; the stand-in never has an
 * update to describe.
 */
package com.meizu.update.util;

public class PluginUpdateInfo {
}

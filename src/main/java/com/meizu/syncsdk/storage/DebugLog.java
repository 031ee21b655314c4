/*
 * Accepts debug messages and discards them, since log has an empty body.
 */
package com.meizu.syncsdk.storage;

/**
 * 调试日志（当前不输出任何内容）
 */
public class DebugLog {

    public static void log(String msg) {
    }

}

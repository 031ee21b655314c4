/*
 * Collects timestamped debug log entries in a shared static buffer and hands the text to
 * CellInfoProvider.writeLog, either once it grows past Config.maxLogSize or when flushLog is
 * called. The public log methods check GeekCore's wifiEnabled flag and resolve string resources,
 * then funnel into appendLog, which also checks MotionDetector's logEnabled. When an oversized
 * buffer's size equals the size at the previous flush plus the new entry, the entry is parked in a
 * second, temporary buffer. That buffer is merged back into the main one on a later append that
 * stays under the limit.
 */
package com.lorleza.geek.sdk.util;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.scene.ErrorReporter;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.scene.HandlerHolder;
import com.lorleza.geek.sdk.scene.MotionDetector;

public class DebugLogBuffer {
    // 调试日志
    private static StringBuffer buffer;
    private static Object bufferLock = new Object();
    // 临时日志
    private static StringBuffer tempBuffer;
    private static Object tempLock = new Object();

    /**
     * Byte size of the buffer at the last size-triggered flush; appendLog compares the new size
     * against it to spot a repeat.
     */
    private static int lastLength;

    /**
     * 获得当前调试日志
     *
     * @return 如果没有日志, 比如 {@link #clearLog()} 被调用过则返回一个空字符串对象, 否则返回 {@link
     * StringBuffer#toString()} 结果
     */
    public static String getLog() {
        if (buffer != null) {
            return buffer.toString();
        }
        return "";
    }

    public static void logResource(@StringRes int resId) {
        logResourceWithPrefix("", resId);
    }

    public static void logFormatted(@StringRes int resId, Object... args) {
        logFormattedWithPrefix("", resId, args);
    }

    public static void log(String message) {
        logWithPrefix("", message);
    }

    public static void logResourceWithPrefix(String prefix, @StringRes int resId) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        Context context = GeekCore.getInstance().context;
        // Without a context no resource can be resolved, so the entry is dropped silently.
        if (context != null) {
            appendLog(prefix + context.getString(resId));
        }
    }

    public static void logFormattedWithPrefix(String prefix, @StringRes int resId, Object... args) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        Context context = GeekCore.getInstance().context;
        if (context != null) {
            appendLog(prefix + context.getString(resId, args));
        }
    }

    public static void logWithPrefix(String prefix, String message) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        appendLog(prefix + message);
    }

    /**
     * 清除当前调试日志
     */
    public static void clearLog() {
        // The buffer is both emptied and nulled, so getLog then returns an empty string and the
        // next append allocates a fresh buffer.
        synchronized (bufferLock) {
            if (buffer != null) {
                buffer.setLength(0);
                buffer = null;
            }
        }
    }

    /**
     * 添加一条日志
     *
     * @param logStr 当前日志字符串
     */
    private static void appendLog(final String logStr) {
        if (!MotionDetector.getInstance().logEnabled)
            return;

        try {
            // Measured in default-charset bytes, the same unit as the buffer size checked below,
            // so the repeat test compares like with like.
            int logStrLength = logStr.getBytes().length;
            synchronized (bufferLock) {
                if (buffer == null) {
                    buffer = new StringBuffer();
                }

                buffer.append(CellInfoProvider.getRealTime()).append(" [GEEK] ");
                buffer.append(logStr).append("\n\n");
            }
            final String log = getLog();
            int fileSize = log.getBytes().length;
            // 如日志量太大则刷新并清除
            if (fileSize > Config.maxLogSize) {
                // 长度恰为上次刷新时的长度加本条日志的长度, 视为重复: 将本条日志暂存到临时缓存区
                if (fileSize == lastLength + logStrLength + 33) {
                    // This branch neither flushes nor clears, so the entry also stays in the main
                    // buffer, which remains over the limit; the temp buffer gets the raw entry
                    // plus a marked copy.
                    appendTempLog(logStr);
                    appendTempLog("发生了重复,将日志加入临时列表：" + logStr);
                } else {
                    // The snapshot string is captured before clearing, and writeLog runs later on
                    // the handler HandlerHolder returns for 10, while new appends start on an
                    // empty buffer.
                    lastLength = fileSize;
                    clearLog();
                    HandlerHolder.getInstance().getHandler(10).post(new Runnable() {
                        @Override
                        public void run() {
                            CellInfoProvider.writeLog(log, Constants.debugLogType);
                        }
                    });
                }
            } else {
                synchronized (tempLock) {
                    // 如果有缓存在临时日志里面的日志 , 则需要加入主日志里， 并将临时日志清空
                    if (tempBuffer != null && tempBuffer.length() > 0) {
                        // This block holds only tempLock, so a concurrent clearLog may have nulled
                        // the main buffer since the append; it is recreated before the merge.
                        if (buffer == null) {
                            buffer = new StringBuffer();
                        }

                        buffer.append(tempBuffer.toString());
                        tempBuffer.setLength(0);
                        tempBuffer = null;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance();
            ErrorReporter.report(e);
        }
    }

    /**
     * 将当前日志交给 {@link CellInfoProvider#saveLog} 保存并清空
     */
    public static void flushLog() {
        // Calls writeLog directly instead of posting it, and leaves the temp buffer and lastLength
        // as they are.
        String log = getLog();
        if (log.getBytes().length > 0) {
            CellInfoProvider.writeLog(log, Constants.debugLogType);
            clearLog();
        }
    }

    private static void appendTempLog(String message) {
        synchronized (tempLock) {
            if (tempBuffer == null) {
                tempBuffer = new StringBuffer();
            }

            tempBuffer.append(CellInfoProvider.getRealTime()).append(" [GEEK] ");
            tempBuffer.append(message).append("\n\n");
        }
    }
}

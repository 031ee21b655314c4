/*
 * Collects timestamped general log entries in one shared static buffer and hands the text to
 * CellInfoProvider.writeLog under the general log type. Entries pass GeekCore's wifiEnabled check
 * in the public methods and MotionDetector's logEnabled check in appendLog. Once the buffer's byte
 * size passes Config.maxLogSize, it is cleared and the snapshot is posted for writing. flushLog
 * writes whatever is left when it is called.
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

public final class LogBuffer {
    // 调试日志
    private static StringBuffer buffer;
    private static Object bufferLock = new Object();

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

    /**
     * 记录一般信息
     *
     * @param resId 待记录的资源值
     */
    public static void logResource(@StringRes int resId) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        Context context = GeekCore.getInstance().context;
        if (context != null) {
            // No context means the resource cannot be resolved, so the entry is skipped.
            appendLog(context.getString(resId));
        }
    }

    /**
     * 记录文本信息格式信息
     *
     * @param resId 文本格式资源
     * @param args  参数
     */
    public static void logFormatted(@StringRes int resId, Object... args) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        Context context = GeekCore.getInstance().context;
        if (context != null) {
            appendLog(context.getString(resId, args));
        }
    }

    /**
     * 记录信息
     *
     * @param message 待记录的信息
     */
    public static void log(String message) {
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        appendLog(message);
    }

    /**
     * 清除当前调试日志
     */
    public static void clearLog() {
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
     * @param message 当前日志字符串
     */
    private static void appendLog(final String message) {
        if (!MotionDetector.getInstance().logEnabled)
            return;

        try {
            // Appending under bufferLock keeps clearLog from nulling the buffer between the null
            // check and the append.
            synchronized (bufferLock) {
                if (buffer == null) {
                    buffer = new StringBuffer();
                }

                buffer.append(CellInfoProvider.getRealTime()).append(" [GEEK] ");
                buffer.append(message).append("\n\n");
            }
            final String log = getLog();
            // 如日志量太大则刷新并清除
            if (log.getBytes().length > Config.maxLogSize) {
                clearLog();
                HandlerHolder.getInstance().getHandler(10).post(new Runnable() {
                    @Override
                    public void run() {
                        CellInfoProvider.writeLog(log, Constants.generalLogType);
                    }
                });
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
        // An empty or cleared buffer writes nothing; otherwise writeLog is called on the current
        // thread before the buffer is cleared.
        String log = getLog();
        if (log.getBytes().length > 0) {
            CellInfoProvider.writeLog(log, Constants.generalLogType);
            clearLog();
        }
    }
}

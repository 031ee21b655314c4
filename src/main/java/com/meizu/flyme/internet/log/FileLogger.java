/*
 * Buffers log entries in memory and appends them in batches to a daily file, optionally echoing
 * them to logcat and encrypting each line. Each level method adds a LogEntry to pending. append
 * arms a timed flush for the first entry and an immediate flush when the count limit is hit, both
 * through the main-looper handler. flush runs writeCache on the IO schedule, or inline when sync.
 * writeCache drains pending and hands the formatted lines to LogFileWriter.
 */
package com.meizu.flyme.internet.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.internet.async.Schedulers2;
import com.meizu.flyme.internet.util.DeviceInfo;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileLogger implements Logger {
    private static int processId = Process.myPid();
    private List<LogEntry> pending = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

    private String dir;
    private boolean crypto;
    private boolean debug;
    private boolean compress;
    private int cacheCount;
    private long cacheDuration;

    private Encryptor encryptor;

    private FileLogger(String dir, boolean crypto, boolean debug, boolean compress, int cacheCount, long cacheDuration) {
        this.dir = dir;
        this.crypto = crypto;
        this.debug = debug;
        this.compress = compress;
        this.cacheCount = cacheCount;
        this.cacheDuration = cacheDuration;

        // Without a directory, or with crypto off, there is no encryptor, so LogEntry.toString
        // returns plain text.
        if (!TextUtils.isEmpty(this.dir) && this.crypto) {
            encryptor = new Encryptor();
        }
    }

    private void writeCache() {
        List<LogEntry> writeBuffer = null;

        try {
            // Cancels any queued timer or immediate-flush callbacks, since this write drains
            // everything buffered so far.
            handler.removeCallbacksAndMessages(null);

            // Snapshots and clears under the same lock append uses, so entries added meanwhile go
            // into the next batch.
            synchronized (pending) {
                writeBuffer = new ArrayList<>(pending);
                pending.clear();
            }

            List<String> logs = new ArrayList<>();
            for (LogEntry entry : writeBuffer) {
                logs.add(entry.toString());
            }

            // The compress setting is passed as the writer's useLock flag.
            LogFileWriter fileWriter = new LogFileWriter(dir, compress);
            fileWriter.write(logs);

        } catch (Throwable e) {
            // write failures are ignored
        } finally {
            if (writeBuffer != null) {
                writeBuffer.clear();
            }
        }
    }

    private void append(LogEntry logEntry) {
        synchronized (pending) {
            pending.add(logEntry);

            // The first entry of a batch arms a timer, so a partial batch is still written after
            // cacheDuration.
            if (pending.size() == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flush(false);
                    }
                }, cacheDuration);
            }

            // Equality, not >=, so the immediate flush is posted once per batch. With cacheCount
            // 10, entry 1 arms the timer and entry 10 triggers the write.
            if (pending.size() == cacheCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flush(false);
                    }
                });
            }
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }

        append(new LogEntry("D", tag, message));
    }

    @Override
    public void info(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }

        append(new LogEntry("I", tag, message));
    }

    @Override
    public void warn(String tag, String message) {
        if (debug) {
            Log.w(tag, message);
        }

        append(new LogEntry("W", tag, message));
    }

    @Override
    public void error(String tag, String message) {
        if (debug) {
            Log.e(tag, message);
        }

        append(new LogEntry("E", tag, message));
    }

    @Override
    public void errorWithException(String tag, String message, Throwable t) {
        if (debug) {
            Log.e(tag, message, t);
        }

        // The stack trace follows the message after a CRLF, so both are written as one entry.
        append(new LogEntry("E", tag, message + "\r\n" + Log.getStackTraceString(t)));
    }

    /**
     * The async path runs writeCache on the IO schedule thread. The sync path runs it on the
     * caller's thread and blocks until the file write ends.
     */
    public void flush(boolean sync) {
        if (sync) {
            writeCache();
        } else {
            Schedulers2.getIoSchedule().post(new Runnable() {
                @Override
                public void run() {
                    writeCache();
                }
            });
        }
    }

    private String formatTime() {
        // SimpleDateFormat is not thread-safe, and entries are created on any logging thread, so
        // formatting is serialized.
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }

    /**
     * Time and thread id are field initializers, so they record when and where the log call
     * happened, not when the entry is flushed.
     */
    private class LogEntry {
        String time = formatTime();
        long threadId = Thread.currentThread().getId();
        String level;
        String tag;
        String message;

        LogEntry(String level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        @Override
        public String toString() {
            // Formats the line as "MM-dd HH:mm:ss pid-tid L/tag message", then encrypts its UTF-8
            // bytes when an encryptor exists.
            String log = time + " " + processId + "-" + threadId + " " + level + "/" + tag + " " + message;
            if (encryptor != null) {
                log = encryptor.encrypt(log.getBytes(Charset.forName("UTF-8")));
            }
            return log;
        }
    }

    @Override
    public String toString() {
        return "CryptoLog{" +
                "mDir='" + dir + '\'' +
                ", mCrypto=" + crypto +
                ", mDebug=" + debug +
                ", mCacheCount=" + cacheCount +
                ", mCacheDuration=" + cacheDuration +
                '}';
    }

    public static class LoggerBuilder {
        /**
         * Resolved once when the class loads; create sets dir to this root plus a per-app folder
         * name.
         */
        private static final String logRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";

        private String dir;
        private boolean crypto = true;
        private boolean debug = false;
        private boolean compress = false;
        private int cacheCount = 10;
        private long cacheDuration = 1000 * 60 * 3; //默认3分钟刷新一次

        public LoggerBuilder setCacheCount(int cacheCount) {
            this.cacheCount = cacheCount;
            return this;
        }

        public FileLogger build() {
            return new FileLogger(dir, crypto, debug, compress, cacheCount, cacheDuration);
        }

        /**
         * The folder name comes from DeviceInfo, falling back to the package name when it is
         * empty. Debug mode turns on logcat echo and turns off encryption; otherwise lines are
         * encrypted and not echoed.
         */
        public static LoggerBuilder create(Context context) {
            LoggerBuilder builder = new LoggerBuilder();
            String uId = DeviceInfo.getLogFolderName(context);
            if (TextUtils.isEmpty(uId)) {
                uId = context.getPackageName();
            }
            builder.dir = logRoot + uId;
            builder.debug= DeviceInfo.isDebugMode(context);
            builder.crypto = !builder.debug;
            return builder;
        }
    }
}

/*
 * Appends lines to a per-day file named yyyy-MM-dd.log.txt in a directory, creating the directory
 * and the file as needed. Creating a new day's file triggers cleanup of older ".log.txt" files.
 * When useLock is set, the write is wrapped in a FileLock.
 */
package com.meizu.flyme.internet.log;

import android.text.TextUtils;

import com.meizu.flyme.internet.util.FileLock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class LogFileWriter {
    private String dir;
    private boolean useLock;

    private int maxFiles = 7;
    private  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public LogFileWriter(String dir, boolean useLock) {
        this.dir = dir;
        this.useLock = useLock;
    }

    private void cleanOldLogs(File target) {
        File[] logFiles = target.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.endsWith(".log.txt");
            }
        });

        // Sorts newest first by last-modified time; returning only the sign of the long difference
        // avoids overflow from casting it to int.
        Arrays.sort(logFiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByModified((File) o1, (File) o2);
            }

            public int compareByModified(File o1, File o2) {
                long diff = o1.lastModified() - o2.lastModified();
                if (diff > 0L) {
                    return -1;
                } else {
                    return diff == 0L ? 0 : 1;
                }
            }
        });

        // Keeps the first maxFiles entries. With 9 files, indices 7 and 8, the two oldest, are
        // deleted; today's just-created file counts among the kept ones.
        for (int i = maxFiles; i < logFiles.length; ++i) {
            logFiles[i].delete();
        }
    }

    public void write(List<String> logs) throws IOException {
        // With no directory configured, file logging is off and the lines are dropped without
        // error.
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return;
        }

        File logFile = new File(dirFile, dateFormat.format(new Date()) + ".log.txt");
        // Cleanup runs only when this call creates the file, which normally means once per day per
        // directory.
        if (!logFile.exists()) {
            if (!logFile.createNewFile()) {
                return;
            }
            cleanOldLogs(dirFile);
        }

        FileLock fileLock = null;
        if (useLock) {
            fileLock = new FileLock(logFile);
            fileLock.lock();
        }

        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
        try {
            for (String line : logs) {
                bufferedWriter.write(line + "\r\n");
            }

        } finally {
            // Nested finally, so the lock is released even if close throws while flushing buffered
            // data.
            try {
                bufferedWriter.close();
            } finally {
                if (useLock && fileLock != null) {
                    fileLock.unlock();
                }
            }
        }
    }
}

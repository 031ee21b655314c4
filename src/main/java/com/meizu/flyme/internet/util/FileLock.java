/*
 * Wraps a java.nio file lock, named in full because this class has the same name, around a
 * RandomAccessFile. lock() blocks until no other process holds the file, and unlock() releases the
 * lock and closes the file.
 */
package com.meizu.flyme.internet.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Exclusive lock on a file between processes, held from lock() to unlock().
 */
public class FileLock {
    private final File file;
    private RandomAccessFile raf;
    private java.nio.channels.FileLock lock;

    public FileLock(File file) {
        this.file = file;
    }

    public void lock() throws IOException {
        // Mode "rw" creates the file when it does not exist.
        raf = new RandomAccessFile(file, "rw");
        // Waits here while another process holds the lock.
        lock = raf.getChannel().lock();
    }

    /**
     * Each step checks for null, so unlock also closes a file that lock() opened but failed to
     * lock, and it does nothing when not locked.
     */
    public void unlock() throws IOException {
        if (lock != null) {
            lock.release();
            lock = null;
        }
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }
}

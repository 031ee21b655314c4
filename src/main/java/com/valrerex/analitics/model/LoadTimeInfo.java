/*
 * Single eagerly created instance holding the latest load-time values. Within this class only
 * reset writes them, setting the strings back to null and the counters to 0.
 */
package com.valrerex.analitics.model;

/**
 * Load-time statistics gathered between two reports; the report folds them in and resets them.
 */
public class LoadTimeInfo {

    private static final LoadTimeInfo INSTANCE = new LoadTimeInfo();

    private String type;
    private String timestamp;
    private long loadTime;
    private int number;
    private String networkType;

    /**
     * Always returns the same object, so every caller reads and resets the same values.
     */
    public static LoadTimeInfo getInstance() {
        return INSTANCE;
    }

    public String getType() { return type; }
    public String getTimestamp() { return timestamp; }
    public long getLoadTime() { return loadTime; }
    public int getNumber() { return number; }
    public String getNetworkType() { return networkType; }

    public void reset() {
        type = null;
        timestamp = null;
        loadTime = 0;
        number = 0;
        networkType = null;
    }
}

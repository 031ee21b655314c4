/*
 * Uploads packages over HTTP and keeps failed ones in files under the app's files directory:
 * reports in one fixed file, and custom events in a file that ForkManager names per fork. send and
 * sendFork post first and append the package only on failure, while sendCachedData reads, deletes
 * and resends the report file. appendRecord and removeRecord are synchronized on the class, so
 * their read-then-write steps never interleave with each other.
 */
package com.valrerex.analitics.util;

import android.content.Context;

import com.valrerex.analitics.config.ContextHolder;
import com.valrerex.analitics.config.ForkManager;
import com.valrerex.analitics.report.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends report packages to the upload server. A package that can't be sent is appended to a cache
 * file (records separated by "###boarderline###"), which is sent again at the next start.
 */
public class DataCache {

    private static final String SEPARATOR = "###boarderline###";
    private static final String CACHE_FILE = "reportInfo.log";

    private static DataCache instance;

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * Sends one report package to the data address; caches it when that fails.
     */
    public boolean send(JSONObject json) {
        // Constants.dataUrl is read on every call, so a reassigned address applies from the next
        // package on.
        boolean sent = post(Constants.dataUrl, json);
        if (!sent) {
            appendRecord(CACHE_FILE, json);
        }
        return sent;
    }

    /**
     * Sends one custom-event package to its fork's address; caches it when that fails.
     */
    public boolean sendFork(JSONObject json, String forkKey) {
        // The fork's address is appended to the current uploadBaseUrl, and forkKey also chooses
        // the cache file used if the post fails.
        boolean sent = post(Constants.uploadBaseUrl + ForkManager.getInstance().getForkAddr(forkKey), json);
        if (!sent) {
            appendRecord(ForkManager.getInstance().getCustomLogName(forkKey), json);
        }
        return sent;
    }

    /**
     * Sends the report packages cached by earlier runs.
     */
    public void sendCachedData() {
        try {
            String content = readCacheFile();
            if (content.length() > 0) {
                // The file is deleted before anything is resent, so records that fail again are
                // appended by send to a fresh file instead of piling up behind the old contents.
                resetCacheFile();
                for (String record : content.split(SEPARATOR)) {
                    try {
                        send(new JSONObject(record));
                    } catch (JSONException je) {
                        Logger.log("skip cached record : " + je.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("error when sendCachedData : " + e.getMessage());
        }
    }

    private static boolean post(String address, JSONObject json) {
        try {
            HttpURLConnection conn = openConnection(new URL(address));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The token is read from the "commonConfigure" preferences on every post; if none is
            // stored, the header is sent empty.
            conn.setRequestProperty("token", ContextHolder.getContext()
                    .getSharedPreferences("commonConfigure", Context.MODE_PRIVATE).getString("token", ""));
            OutputStream out = conn.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            Logger.log("upload " + address + " resp code=" + code);
            // Only status 200 counts as sent. Any other code, and any exception while connecting
            // or writing, returns false, which makes the caller cache the package.
            return code == 200;
        } catch (Exception e) {
            Logger.log("error when upload : " + e.getMessage());
            return false;
        }
    }

    public static HttpURLConnection openConnection(URL url) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    public static String readResponse(HttpURLConnection conn, String tag) throws java.io.IOException {
        String response = new String(readAll(conn.getInputStream()), "UTF-8");
        Logger.log(tag + " response: " + response);
        return response;
    }

    public static String readCacheFile() {
        return readFile(CACHE_FILE);
    }

    public static void resetCacheFile() {
        file(CACHE_FILE).delete();
    }

    public static String readForkCacheFile(String forkKey) {
        return readFile(ForkManager.getInstance().getCustomLogName(forkKey));
    }

    public static void resetForkCacheFile(String forkKey) {
        file(ForkManager.getInstance().getCustomLogName(forkKey)).delete();
    }

    public static void removeRecord(JSONObject json) {
        removeRecord(CACHE_FILE, json);
    }

    public static void removeCusRecord(JSONObject json, String fileName) {
        removeRecord(fileName, json);
    }

    /**
     * Rewrites the file with every non-empty record whose text differs from json.toString().
     * Matching is by exact string, so all identical copies are removed, while the same record
     * serialized with a different key order stays.
     */
    private static synchronized void removeRecord(String fileName, JSONObject json) {
        String record = json.toString();
        StringBuilder kept = new StringBuilder();
        for (String r : readFile(fileName).split(SEPARATOR)) {
            if (r.length() > 0 && !r.equals(record)) {
                // The separator goes only between kept records: keeping r1 and r3 out of r1, r2,
                // r3 writes r1, the separator, then r3.
                kept.append(kept.length() > 0 ? SEPARATOR : "").append(r);
            }
        }
        writeFile(fileName, kept.toString(), false);
    }

    private static synchronized void appendRecord(String fileName, JSONObject json) {
        // The separator is added only when the file already has content, so the file never starts
        // with one: the first append writes r1, and the second adds the separator and then r2.
        boolean empty = readFile(fileName).length() == 0;
        writeFile(fileName, (empty ? "" : SEPARATOR) + json.toString(), true);
    }

    /**
     * ContextHolder must already hold a context, since every cache path is resolved against its
     * files directory.
     */
    private static File file(String fileName) {
        return new File(ContextHolder.getContext().getFilesDir(), fileName);
    }

    private static String readFile(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            // A missing or unreadable file reads as empty, which callers treat as having no cached
            // records.
            return "";
        }
        try (InputStream in = new FileInputStream(f)) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void writeFile(String fileName, String text, boolean append) {
        // With append set to false the file is truncated before writing; write errors are only
        // logged.
        try (OutputStream out = new FileOutputStream(file(fileName), append)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log("error when write cache : " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}

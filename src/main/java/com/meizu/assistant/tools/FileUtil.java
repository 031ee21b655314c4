/*
 * Static helpers for small file jobs on Android: reading a file's first line or a whole raw
 * resource, copying a file, hashing a file's bytes with MD5, and writing a string to a path. Each
 * catches exceptions inside its body and reports failure only through its return value (null,
 * false or partial text) or a log line.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {
    private final static String TAG = "FileUtil";

    /**
     * Returns null when the path is missing, is a directory, the file is empty or reading fails;
     * otherwise the first line without its terminator.
     */
    public static String readFirstLine(String path) {
        String line = null;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                line = reader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * Reads one char at a time in the platform default charset; if reading fails midway, the text
     * read so far is returned, and an empty string if nothing was read.
     */
    public static String readRawResource(Context context, int rid) {
        StringBuilder data = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rid)))) {
            int ch;
            while ((ch = reader.read()) != -1) {
                data.append((char) ch);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return data.toString();
    }

    /**
     * Returns true only when every byte was copied; an existing target is overwritten and may be
     * left partly written on failure. The nested try closes the output stream before the input
     * stream.
     */
    public static boolean copyFile(String from, String to) {
        try (FileInputStream in = new FileInputStream(from)) {
            try (FileOutputStream out = new FileOutputStream(to)){
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Streams the file through the digest in 1 KB chunks, so the file is never held in memory
     * whole; returns null if it can't be opened or read.
     */
    public static String md5(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            // Signum 1 keeps the value positive, and the format keeps leading zeros, so the
            // result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Creates missing parent directories and the file, then replaces any existing content with the
     * string's bytes in the default charset; failures are only logged, so callers can't tell
     * whether the write happened.
     */
    public static void writeFile(String content, String filepath){
        FileOutputStream outStream = null;
        try{
            File file = new File(filepath);
            if(!file.exists()){
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            outStream = new FileOutputStream(filepath);
            outStream.write(content.getBytes());
        }catch(Exception e){
            Log.w(TAG, e.getMessage());
        } finally {
            if (outStream != null){
                try{
                    outStream.close();
                } catch(Exception e){
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }
}

/*
 * Builds per-city file paths under a geek_cache folder in the app's private files directory. Those
 * files are read and written through Codec: writes store Codec.encode of the text, and reads
 * return Codec.decode of the bytes. The files therefore only make sense when read back through
 * readFile. Read and write failures show up as null or false rather than as exceptions.
 */
package com.lorleza.geek.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorleza.geek.sdk.scene.GeekCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 各城市缓存文件的路径与读写；文件内容以 Codec 编码保存。
 */
public final class CacheKeys {
    private static final String DIR = "geek_cache";

    private CacheKeys() {
    }

    public static String getCacheDir() {
        Context context = GeekCore.getInstance().context;
        // Needs GeekCore's context to be set; the folder is created on first use, and a failed
        // mkdirs is not detected here.
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getFilePath() {
        return getCacheDir() + File.separator;
    }

    public static String apFilePath(int cityId) {
        // Example: city 310 gives <files dir>/geek_cache/ap_310; the cell, fence and ble paths
        // follow the same pattern.
        return getFilePath() + "ap_" + cityId;
    }

    public static String apCachePath(int cityId) {
        return apFilePath(cityId);
    }

    public static String cellFilePath(int cityId) {
        return getFilePath() + "cell_" + cityId;
    }

    public static String cellCachePath(int cityId) {
        return cellFilePath(cityId);
    }

    public static String fenceFilePath(int cityId) {
        return getFilePath() + "fence_" + cityId;
    }

    public static String fenceCachePath(int cityId) {
        return fenceFilePath(cityId);
    }

    public static String bleFilePath(int cityId) {
        return getFilePath() + "ble_" + cityId;
    }

    public static String cityKey(int cityId) {
        // Same string as apFilePath, so the AP file path doubles as the city key.
        return apFilePath(cityId);
    }

    public static String buildTimeKey(int index) {
        // Example: index 2 gives geek_cache_time_2.
        return "geek_cache_time_" + index;
    }

    /** 下载的内容非空才保存 */
    public static boolean isValid(String timeKey, String content) {
        return !TextUtils.isEmpty(content);
    }

    public static boolean exists(String path) {
        // A directory at the path does not count.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean fileExists(String name) {
        return exists(getFilePath() + name);
    }

    /** 文件不存在，或存在且能解码 */
    public static boolean canDecrypt(String path) {
        // A missing file passes; an existing one passes only if readFile returns non-null.
        return !exists(path) || readFile(path) != null;
    }

    /** 编码后再解码能还原 */
    public static boolean verifyEncryption(String text) {
        // True only when decoding the encoded text gives back exactly the same string.
        return TextUtils.equals(text, Codec.decode(Codec.encode(text)));
    }

    public static String readFile(String path) {
        if (!exists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length, and the loop stops early if read returns 0
            // or less; only the bytes actually read are decoded.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return Codec.decode(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any read or decode error yields null, the same as a missing file.
            return null;
        }
    }

    public static boolean writeFile(String path, String content) {
        // Only a null content or empty path is refused; an empty string is still written.
        if (TextUtils.isEmpty(path) || content == null) {
            return false;
        }
        // FileOutputStream truncates, so the previous content is fully replaced.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(Codec.encode(content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String readContent(String name) {
        return readFile(getFilePath() + name);
    }

    public static boolean writeContent(String name, String content) {
        return writeFile(getFilePath() + name, content);
    }

    public static boolean deleteFile(String name) {
        File file = new File(getFilePath() + name);
        // False when the file is absent or is a directory.
        return file.isFile() && file.delete();
    }
}

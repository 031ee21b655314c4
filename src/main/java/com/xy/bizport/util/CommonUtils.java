/*
 * Stateless static helpers for string joining and bounded substrings, date formatting, MD5
 * digests, UTF-8 file reading and writing, Base64 message text, and conversions between JSON, maps
 * and lists. md5, digest and toFileName all end in getMd5, which reads the whole stream through
 * readBytes and closes it; readFile uses the same reader. No state is held apart from the UTF8
 * charset constant.
 */
package com.xy.bizport.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small string, date, digest, file and stream helpers of the public-number service.
 */
public class CommonUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Cache key of several parts, joined with "_". */
    public static String buildKey(String[] parts) {
        // Null parts become empty, e.g. {"a", null, "b"} gives "a__b", so a missing part still
        // keeps its slot in the key.
        return join("_", "", parts);
    }

    public static String joinKey(String[] parts) {
        return buildKey(parts);
    }

    /** The parts joined with separator; a null part is written as lack. */
    public static String join(String separator, String lack, String[] parts) {
        StringBuilder sb = new StringBuilder();
        // No separator goes before the first part, and an empty array gives "".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i] == null ? lack : parts[i]);
        }
        return sb.toString();
    }

    public static String join(Collection<String> parts, String separator) {
        // The argument order is the reverse of the array form: collection first, separator second.
        return TextUtils.join(separator, parts);
    }

    /** Like join, but an empty part is also written as lack. */
    public static String joinFields(String separator, String lack, String[] fields) {
        String[] parts = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // e.g. separator "|", lack "-" and {"a", "", null} give "a|-|-".
            parts[i] = TextUtils.isEmpty(fields[i]) ? lack : fields[i];
        }
        return join(separator, lack, parts);
    }

    public static String concat(String[] parts) {
        return join("", "", parts);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The substring within the string's bounds; "" for a null string. */
    public static String safeSubstring(String s, int start, int end) {
        if (s == null) {
            return "";
        }
        // Both ends are clamped into 0..length and end is kept at least at start, so substring
        // never throws: ("abcdef", -2, 10) gives "abcdef" and ("abc", 5, 1) gives "".
        start = Math.max(0, Math.min(start, s.length()));
        end = Math.max(start, Math.min(end, s.length()));
        return s.substring(start, end);
    }

    public static String substring(String s, int start, int end) {
        return safeSubstring(s, start, end);
    }

    /** "?,?,?" for count 3. */
    public static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A count of 0 or less gives "".
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public static String formatDate(long time, String pattern) {
        // A new SimpleDateFormat is made per call, because an instance is not thread-safe to
        // share; Locale.CHINA fixes the month and day names, and the time zone is the device
        // default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(time, pattern);
    }

    public static String formatTime(long time) {
        return formatDate(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** A sender that can be looked up: not empty and made of digits, with an optional leading "+". */
    public static boolean isValidNumber(String number) {
        // e.g. "+123" is valid, while "12-3", "++1" and "+" are not.
        return !TextUtils.isEmpty(number) && number.matches("\\+?\\d+");
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String digest(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        try {
            // An IOException from getMd5 gives "" instead of an exception.
            return getMd5(new ByteArrayInputStream(text.getBytes(UTF8)));
        } catch (IOException e) {
            return "";
        }
    }

    /** Lower-case hex MD5 of the stream's bytes; the stream is closed. */
    public static String getMd5(InputStream in) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(readBytes(in));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and written as two hex digits, so 16 digest bytes
                // give 32 characters; a byte of -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide; if it were missing, callers
            // would see an IOException.
            throw new IOException(e);
        }
    }

    /** The name of a data file kept for a tag: the tag's MD5. */
    public static String toFileName(String tag) {
        // The same tag always gives the same 32-character name, so a tag keeps one file across
        // runs.
        return md5(tag);
    }

    public static JSONArray toJson(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject json : list) {
            array.put(json);
        }
        return array;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            return IOUtils.readStreamBytes(in);
        } finally {
            // The stream is closed in finally, so it is released even when reading fails.
            in.close();
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            // A missing file makes the FileInputStream constructor throw FileNotFoundException, an
            // IOException, so it also yields null.
            return new String(readBytes(new FileInputStream(path)), UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text to the file, making its folder; false when that fails. */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // fails and false is returned.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            // An existing file is overwritten, not appended to.
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // The stream is closed on both paths; an error while closing is ignored and does
                // not change the returned value.
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Message text as the parse records store it (Base64 of its UTF-8 bytes). */
    public static String encodeContent(String content) {
        // NO_WRAP keeps the result on one line with no line breaks, and a null message stays null.
        return content == null ? null : Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String decodeContent(String content) {
        // The inverse of encodeContent; text that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return content == null ? null : new String(Base64.decode(content, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }

    public static JSONObject toJSONObject(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    // A failing put is skipped, so an entry that cannot be stored is left out.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                }
            }
        }
        return json;
    }

    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            // optString turns every value into text, so numbers and nested JSON lose their types
            // in the map.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * A number's public data entries as the stored public info keeps them: each entry with its keys
     * in lower case (pubId becomes pubid); none gives an empty array.
     */
    public static JSONArray convertPublicData(JSONArray publicData) {
        JSONArray data = new JSONArray();
        // A null array, or elements that are not JSON objects, add nothing.
        for (int i = 0; publicData != null && i < publicData.length(); i++) {
            JSONObject entry = publicData.optJSONObject(i);
            if (entry != null) {
                JSONObject converted = new JSONObject();
                for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
                    String key = keys.next();
                    try {
                        // Locale.ROOT keeps the lower-casing independent of the device language;
                        // keys that differ only in case collapse into one, and the one iterated
                        // later wins.
                        converted.put(key.toLowerCase(Locale.ROOT), entry.opt(key));
                    } catch (Exception e) {
                    }
                }
                data.put(converted);
            }
        }
        return data;
    }
}

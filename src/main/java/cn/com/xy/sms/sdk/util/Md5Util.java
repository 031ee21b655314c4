/*
 * Computes a file's MD5 digest as a lowercase hexadecimal string, or returns null if opening,
 * mapping or hashing the file throws.
 */
package cn.com.xy.sms.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class Md5Util {
    public static String md5(File file) {
        FileInputStream stream = null;
        String result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            stream = new FileInputStream(file);
            // The whole file is memory-mapped read-only and hashed in one update, so a missing or
            // unreadable file throws here and the result stays null.
            digest.update(stream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length()));
            result = toHex(digest.digest());
        } catch (Throwable e) {
            ;
        } finally {
            FileUtils.close(stream);
        }

        return result;
    }

    private static String toHex(byte[] bytes) {
        if(bytes == null) {
            return null;
        } else {
            char[] chars = new char[bytes.length * 2];
            int pos = 0;

            // Each byte fills two chars, high nibble first. The shift is masked with 15 so a
            // negative byte keeps no sign bits; for example, -1 (0xff) gives "ff".
            for(int i = 0; i < bytes.length; ++i) {
                int next = pos + 1;
                chars[pos] = "0123456789abcdef".charAt(bytes[i] >> 4 & 15);
                pos = next + 1;
                chars[next] = "0123456789abcdef".charAt(bytes[i] & 15);
            }

            return String.valueOf(chars);
        }
    }
}

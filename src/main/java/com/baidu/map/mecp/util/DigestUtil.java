/*
 * Hashes text with MD5 and renders the 16 result bytes as 32 lower-case hex characters.
 */
package com.baidu.map.mecp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtil {

    /**
     * MD5 of the UTF-8 text as lower-case hex.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives an empty string instead of an exception.
            return "";
        }
    }
}

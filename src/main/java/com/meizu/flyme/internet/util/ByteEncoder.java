/*
 * Produces a 16-byte MD5 digest written as 32 lower-case hex digits.
 */
package com.meizu.flyme.internet.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing digest of request parameters: the MD5 of the bytes as lower-case hex.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // The mask turns each byte into 0-255, so -1 becomes 255 and prints as "ff", and
                // every byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

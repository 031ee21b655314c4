/*
 * Converts text to and from Base64 of its UTF-8 bytes. encrypt and decrypt only delegate to encode
 * and decode, so both pairs produce and accept the same strings.
 */
package com.baidu.map.mecp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Envelope coding of the mecp requests and replies, and of the stored location rows: Base64 of the
 * UTF-8 text.
 */
public class Codec {

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line, with no inserted newlines.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String encrypt(String text) {
        return encode(text);
    }

    public static String decrypt(String text) {
        return decode(text);
    }
}

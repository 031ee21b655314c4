/*
 * Static helpers that turn strings into and out of Base64 of their UTF-8 bytes, plus one AES
 * decryption of a Base64 payload with a key the caller supplies. The key, value and
 * single-argument encrypt/decrypt variants all route through encode and decode, so their output
 * forms match. Null passes through as null.
 */
package com.lorleza.geek.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地存储与传输数据的编解码：数据库列名与列值、请求 token（Base64），
 * 以及服务端下发的缓存文件（AES，密钥随缓存描述下发）。
 */
public final class Codec {

    private Codec() {
    }

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line, which matches the flag decode uses.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    public static String encodeKey(String key) {
        return encode(key);
    }

    public static String decodeKey(String key) {
        return decode(key);
    }

    public static String encodeValue(String value) {
        return encode(value);
    }

    public static String encrypt(String value) {
        return encode(value);
    }

    public static String decrypt(String value) {
        return decode(value);
    }

    /** 用缓存描述中的密钥解密下载的缓存文件（Base64 密文） */
    public static String decrypt(String data, byte[] key) throws Exception {
        // The key must have a length AES accepts (16, 24 or 32 bytes) or init throws. Wrong keys
        // or bad padding throw from doFinal, and every failure reaches the caller.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}

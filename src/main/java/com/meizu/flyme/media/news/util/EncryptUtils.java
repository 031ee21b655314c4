/*
 * RSA-encrypts strings with one embedded public key and returns Base64 text. The cipher is built
 * once in the static initializer; encrypt turns the text into bytes, and rsaEncryptChunks runs
 * them block by block through that shared cipher.
 */
package com.meizu.flyme.media.news.util;

import android.util.Base64;

import com.meizu.flyme.media.news.helper.NewsLog;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class EncryptUtils {

    /**
     * If the key cannot be decoded or the cipher set up, the IllegalStateException escapes class
     * initialization and the class becomes unusable.
     */
    private static final Cipher publicCipher = createRsaCipher(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGG0B0e/zGnGJjk0oATB8Pewt7dzwx" +
                    "VWkzsx0LtnwH1PD4Ci1KYeKuSbDScLp8e2N6drop182qYU/lCRXcjy9BtbF32kEb" +
                    "Bvk6Q60JMBOZL2QZwNpVVeyP1CWNCUn7yBvVI3doSUMaYsq+1TWy0vhsqjcPmCI/" +
                    "KUbc7C6mt/lf/QIDAQAB");

    private static Cipher createRsaCipher(String key) {
        try {
            byte[] byteCode = Base64.decode(key.getBytes(), Base64.DEFAULT);
            EncodedKeySpec keySpec = new X509EncodedKeySpec(byteCode);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to create cipher", e);
        }
    }

    /**
     * PKCS#1 padding limits how many bytes one RSA block takes, so the input is cut into pieces of
     * at most MAX_ENCRYPT_BLOCK bytes, each encrypted by its own doFinal and appended. Example:
     * 300 bytes become 117, 117 and 66.
     */
    private static byte[] rsaEncryptChunks(byte[] src) throws Exception {
        int MAX_ENCRYPT_BLOCK = 117;
        int offset = 0;
        int inputLen = src.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] cache;
        // One static Cipher is shared, and Cipher instances are not thread-safe, so every chunk of
        // a call is encrypted under the class lock.
        synchronized (EncryptUtils.class) {
            while (inputLen - offset > 0) {
                if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = publicCipher.doFinal(src, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = publicCipher.doFinal(src, offset, inputLen - offset);
                }
                out.write(cache, 0, cache.length);
                offset += MAX_ENCRYPT_BLOCK;
            }
        }
        return out.toByteArray();
    }

    public static String encrypt(String text) {
        String rawData = null;
        try {
            // Uses the platform default charset, and Base64.DEFAULT inserts line breaks into long
            // output; any failure, a null text included, is logged and yields null.
            rawData = Base64.encodeToString(rsaEncryptChunks(text.getBytes()), Base64.DEFAULT);
        } catch (Exception ex) {
            NewsLog.logWarn("NewsEncryptUtils", "encrypt " + ex);
        }
        return rawData;
    }

}

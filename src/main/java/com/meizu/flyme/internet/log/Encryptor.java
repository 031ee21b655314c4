/*
 * Each encrypt call draws a fresh random 16-byte IV and runs AES/CBC with PKCS5 padding, so equal
 * inputs give different outputs. The output is a single Base64 line with no wrapping. A 10-byte
 * entry pads to 16 cipher bytes, plus 16 IV bytes, giving 32 bytes or 44 characters. A reader must
 * split off the first 16 decoded bytes as the IV.
 */
package com.meizu.flyme.internet.log;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts log entries with AES under a key made for this logger; each entry is the Base64 of its
 * IV followed by the cipher text.
 */
class Encryptor {
    /**
     * Made once in the constructor and used for every entry. Nothing here stores or exposes it.
     */
    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    Encryptor() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // Padding always adds bytes: a 16-byte input gives 32 cipher bytes.
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

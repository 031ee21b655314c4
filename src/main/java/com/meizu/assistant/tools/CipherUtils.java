/*
 * Turns strings into compact encrypted text and back with one static AES key. encrypt deflates the
 * string's bytes and encrypts them with AES/CBC/PKCS5Padding under a fresh random 16-byte IV. It
 * then puts that IV in front of the ciphertext and Base64-encodes the whole. decrypt reverses each
 * step: it splits the IV off the decoded bytes, decrypts, inflates and trims. The helpers report
 * failure by returning null or an empty array instead of throwing, and both public methods turn
 * any such result into an empty string.
 */
package com.meizu.assistant.tools;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    /**
     * getBytes() encodes this string in the platform's default charset to form the key. AES
     * accepts only 16, 24 or 32 bytes, so the encoded length sets the key size, and any other
     * length makes every cipher call fail.
     */
    private static String secretKey = "REPLACE_WITH_YOUR_32_BYTE_AESKEY";

    public static String decrypt(String data) {
        return decryptWithKey(data, secretKey.getBytes());
    }

    public static String encrypt(String data) {
        return encryptWithKey(data, secretKey.getBytes());
    }

    private static String decryptWithKey(String data, byte[] key) {
        String msg = "";

        if (!TextUtils.isEmpty(data)) {
            // Base64.DEFAULT accepts the line breaks that encrypt's output contains. The decoded
            // bytes must be at least 16 long, because the IV copy below always reads 16 bytes.
            byte[] encbytes = Base64.decode(data.getBytes(), Base64.DEFAULT);

            // the first 16 bytes hold the IV, the rest is the ciphertext
            byte[] ivdata = new byte[16];
            System.arraycopy(encbytes, 0, ivdata, 0, ivdata.length);

            byte[] endata = new byte[encbytes.length - ivdata.length];
            System.arraycopy(encbytes, ivdata.length, endata, 0, encbytes.length - ivdata.length);
            // With a wrong key or corrupt data, runCipher returns an empty array, not null.
            // inflate then returns null for it, so msg stays the empty string.
            byte[] b1 = decryptBytes(endata, key, ivdata);
            if (b1 != null) {
                b1 = inflate(b1);
                if (b1 != null) {
                    msg = new String(b1);
                    // trim strips whitespace at both ends of the decrypted text, so a message that
                    // began or ended with spaces or newlines does not come back exactly.
                    msg = msg.trim();
                }
            }
        }
        return msg;
    }

    private static String encryptWithKey(String data, byte[] key) {
        String result = "";
        if (!TextUtils.isEmpty(data)) {
            byte[] b1 = deflate(data.getBytes());
            if (b1 != null) {
                // Each call draws a new IV, so encrypting the same text twice gives different
                // output.
                byte[] iv = randomBytes(16);
                byte[] b2 = encryptBytes(b1, key, iv);
                // Failure shows up as an empty array from runCipher, hence the length test. Worked
                // size: 20 compressed bytes pad to 32 cipher bytes, and adding the 16-byte IV
                // gives 48 bytes, which Base64 writes as 64 characters.
                if (b2 != null && b2.length > 0) {
                    // the IV is prepended to the ciphertext
                    byte[] combined = concat(iv, b2);
                    if (combined != null) {
                        result = new String(Base64.encode(combined, Base64.DEFAULT));
                        // Base64.DEFAULT ends its output with a newline, which trim drops. Line
                        // breaks it inserts every 76 characters inside longer output stay in
                        // place.
                        result = result.trim();
                    }
                }
            }
        }

        return result;
    }

    private static byte[] inflate(byte[] data) {
        byte[] result = null;
        if (data != null && data.length > 0) {
            // With nowrap false the inflater expects the zlib header that the default Deflater in
            // deflate writes, so it reads exactly what deflate produces.
            Inflater decompressor = new Inflater(false);
            decompressor.reset();
            decompressor.setInput(data);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    data.length);
            try {
                byte[] buf = new byte[8192];
                while (!decompressor.finished()) {
                    int count = decompressor.inflate(buf);
                    // No output while more input or a dictionary is needed means the data is
                    // truncated or in another format. Throwing here ends a loop that would
                    // otherwise never finish, and the catch below leaves result null.
                    if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                        throw new IOException("Incomplete compressed data");
                    }
                    bos.write(buf, 0, count);
                }
                result = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This is also reached after the catch, so the inflater's native state is released
            // whether inflation succeeded or failed.
            decompressor.end();
        }
        return result;
    }

    private static byte[] deflate(byte[] data) {
        byte[] result = null;
        if (data != null && data.length > 0) {
            Deflater compressor = new Deflater();
            compressor.setLevel(Deflater.BEST_COMPRESSION);
            compressor.setInput(data);
            // finish() must come before the loop; without it finished() never becomes true and the
            // loop would not end.
            compressor.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                while (!compressor.finished()) {
                    int i = compressor.deflate(buf);
                    bos.write(buf, 0, i);
                }
                result = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            compressor.end();
        }
        return result;
    }

    private static byte[] encryptBytes(byte[] data, byte[] key, byte[] iv) {
        return runCipher(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    private static byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) {
        return runCipher(Cipher.DECRYPT_MODE, data, key, iv);
    }

    /**
     * Both directions use the same transform, with a new Cipher on each call. Null arguments give
     * an empty array. Any Throwable, such as a bad key length or bad padding on decrypt, is
     * printed and also gives an empty array.
     */
    private static byte[] runCipher(int mode, byte[] data, byte[] key, byte[] iv) {
        byte[] result = new byte[0];
        if (data != null && key != null && iv != null) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
                result = cipher.doFinal(data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static byte[] concat(byte[] b1, byte[] b2) {
        byte[] result;
        if (b1 != null && b2 != null) {
            result = new byte[b1.length + b2.length];
            System.arraycopy(b1, 0, result, 0, b1.length);
            System.arraycopy(b2, 0, result, b1.length, b2.length);
        } else {
            result = null;
        }
        return result;
    }

    private static byte[] randomBytes(int len) {
        byte[] result = new byte[len];
        new SecureRandom().nextBytes(result);
        return result;
    }

    /**
     * Builds len characters, each a decimal digit drawn from SecureRandom; a len of 0 gives "".
     */
    private static String randomDigits(int len) {
        StringBuilder result = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            result.append(random.nextInt(10));
        }
        return result.toString();
    }
}

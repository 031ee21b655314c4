/*
 * Hex conversion and RSA helpers that take a PKCS#8 private key as a hex string. Each key method
 * decodes the hex with hexToBytes and builds the key through KeyFactory. The cipher methods then
 * run the data block by block through RSA/ECB/OAEPPadding and join the block outputs in order.
 * Signing returns an MD5withRSA signature as lowercase hex.
 */
package cn.com.xy.sms.sdk.net.util;

import cn.com.xy.sms.sdk.util.FileUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {
    private static String KEY_ALGORITHM         = "RSA";
    private static String SIGN_ALGORITHM        = "MD5withRSA";
    private static final String PUBLIC_KEY_NAME         = "RSAPublicKey";
    private static final String PRIVATE_KEY_NAME        = "RSAPrivateKey";
    /**
     * Plaintext slice size per encryption doFinal call; each slice becomes its own cipher block in
     * the output.
     */
    private static final int    MAX_ENCRYPT_BLOCK       = 117;
    /**
     * Ciphertext slice size per decryption call, which is the block size of a 2048-bit RSA key.
     */
    private static final int    MAX_DECRYPT_BLOCK       = 256;
    private static final String CIPHER_TRANSFORMATION   = "RSA/ECB/OAEPPadding";
    private static String PROVIDER_NAME         = "BC";
    /**
     * Gives two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF"; null gives an empty
     * string.
     */
    public static String toUpperHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            String a = Integer.toHexString(0xFF & buf[i]);
            if (a.length() == 1) {
                a = "0" + a;
            }
            result = result.append(a.toUpperCase());
        }
        return result.toString();
    }
    /**
     * Parses each pair of hex digits one nibble at a time, e.g. "0AFF" gives {0x0A, (byte) 0xFF}.
     * Null or empty input gives null, and an odd last digit is dropped ("ABC" gives one byte). A
     * non-hex character throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (StringUtils.isNull(hex) || hex.length() <= 0) {
            return null;
        }
        byte[] result = new byte[(hex.length() / 2)];
        for (int i = 0; i < hex.length() / 2; i++)
            result[i] = (byte) ((Integer.parseInt(hex.substring(2 * i, 2 * i + 1), 16) << 4)
                    + Integer
                    .parseInt(hex.substring(2 * i + 1, 2 * i + 2), 16));
        return result;
    }
    /**
     * Null data gives an empty array, and any failure gives null, including a bad or null key or
     * an unregistered provider.
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key) {
        if (data == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        try {
            byte[] keyBytes = hexToBytes(key);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            // Names the "BC" provider explicitly, so encryption returns null when that provider is
            // absent.
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, PROVIDER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            int inputLen = data.length;
            bos = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                // Recomputing the offset from the slice count matches a running sum, because every
                // slice but the last is exactly MAX_ENCRYPT_BLOCK long.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            result = bos.toByteArray();
        } catch (Throwable e) {
            result = null;
        } finally {
            FileUtils.close(bos);
        }
        return result;
    }
    /**
     * Same formatting as toUpperHex but lowercase, with no null check, so null throws
     * NullPointerException.
     */
    public static String toLowerHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String a = Integer.toHexString(0xFF & bytes[i]);
            if (a.length() == 1) {
                a = "0" + a;
            }
            result = result.append(a);
        }
        return result.toString();
    }
    /**
     * Returns null on any failure, including null ciphertext or a key that hexToBytes turns into
     * null.
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData, String key) {
        byte[] decryptedData = null;
        ByteArrayOutputStream bos = null;
        try {
            byte[] keyBytes = hexToBytes(key);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            // Uses the default provider lookup rather than PROVIDER_NAME.
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            int inputLen = encryptedData.length;
            bos = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                // i << 8 equals i * 256, which is MAX_DECRYPT_BLOCK, so changing that constant
                // alone would misalign the slices.
                offSet = i << 8;
            }
            decryptedData = bos.toByteArray();
        } catch (Throwable e) {
            decryptedData = null;
        } finally {
            FileUtils.close(bos);
        }
        return decryptedData;
    }
    /**
     * Unlike the cipher methods, lets key and signature exceptions reach the caller instead of
     * returning null.
     */
    private static String sign(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException,
            InvalidKeySpecException {
        byte[] keyBytes = hexToBytes(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);
        return toLowerHex(signature.sign());
    }
}

package com.xy.bizport.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    /**
     * Two hex chars per byte, lowercase unless isParseUpp. Byte -1 becomes 255, then "ff".
     */
    public static String bytesToHex(byte[] bytes, boolean isParseUpp) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i< bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            String hex = Integer.toHexString(digital);
            if(isParseUpp){
                hex = hex.toUpperCase();
            }

            md5str.append(hex);
        }
        return md5str.toString();
    }

    public static byte[] hexToBytes(String hex) {
        int m = 0, n = 0;
        // Empty input gives null. An odd trailing char is ignored. Example: "a5" gives 10*16+5 =
        // 165, stored as byte -91.
        if(hex.length() < 1)
            return null;
        byte[] ret = new byte[hex.length()/2];
        for (int i = 0; i < hex.length() / 2; i++) {
            m = i*2 + 1;
            n = m + 1;
            int intVal = Integer.parseInt(hex.substring(i*2, m), 16);
            ret[i] = Byte.valueOf((byte)(intVal*16 + Integer.parseInt(hex.substring(m, n), 16)));
        }
        return ret;
    }

    public static byte[] encryptWithPrivateKey(byte[] content, String secretKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] decode = Base64.decode(secretKey,Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
        ByteArrayOutputStream baos = null;
        int inputLen = content.length;
        baos = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // 117 is the PKCS#1 v1.5 limit for a 1024-bit key (128 - 11 bytes of padding). Each
            // chunk encrypts to one key-size block, so 300 bytes become chunks of 117, 117 and 66.
            // Empty content gives an empty array.
            if (inputLen - offSet > 117) {
                cache = rsaCipher.doFinal(content, offSet, 117);
            } else {
                cache = rsaCipher.doFinal(content, offSet, inputLen - offSet);
            }
            baos.write(cache, 0, cache.length);
            i++;
            offSet = i * 117;
        }
        byte[] encryptedData = baos.toByteArray();

        baos.close();

        return  encryptedData;
    }

    public static byte[] decryptWithPrivateKey(byte[] content, String secretKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,NoSuchPaddingException {
        final byte[] decode = Base64.decode(secretKey,Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

        ByteArrayOutputStream baos = null;
        int inputLen = content.length;
        baos = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Splits the ciphertext into 256-byte blocks, the block size of a 2048-bit key. 512
            // bytes decrypt as two blocks.
            if (inputLen - offSet > 256) {
                cache = rsaCipher.doFinal(content, offSet, 256);
            } else {
                cache = rsaCipher.doFinal(content, offSet, inputLen - offSet);
            }
            baos.write(cache, 0, cache.length);
            i++;
            offSet = i * 256;
        }
        byte[] decryptedData = baos.toByteArray();

        baos.close();
        return decryptedData;
    }
}

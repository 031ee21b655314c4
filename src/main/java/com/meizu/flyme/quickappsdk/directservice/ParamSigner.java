/*
 * Produces an HMAC-SHA256 signature over a map of request parameters. The map is flattened into a
 * canonical query string and signed with the UTF-8 bytes of signKey, and the digest is returned as
 * lowercase hex. Any failure ends in a null signature rather than an exception.
 */
package com.meizu.flyme.quickappsdk.directservice;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ParamSigner {

    public static String sign(Map<String, String> params, String signKey) {
        String data = buildQueryString(params);
        String sign = null;
        try {
            sign = hmacSha256(data, signKey);
        } catch (Exception e) {
            Log.e("UrlUtil", "ParamSignUtil getParamSign failed!", e);
        }

        return sign;
    }

    /**
     * Keys are sorted, so the same map always yields the same string; entries with null values are
     * dropped and nothing is URL-encoded. Example: {b=2, a=1, c=null} becomes "a=1&b=2".
     */
    private static String buildQueryString(Map<String, String> params) {
        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);

        StringBuilder queryString = new StringBuilder();
        boolean firstEntry = true;

        for (String key : keyList) {
            Object value = params.get(key);

            // A separator is written only before a non-null value that follows an earlier written
            // one, so skipped nulls never leave a stray "&".
            if (firstEntry && value != null) {
                firstEntry = false;
            } else if (!firstEntry && value != null) {
                queryString.append("&");
            }

            if (value != null) {
                String strValue = value.toString();
                queryString.append(key).append("=").append(strValue);
            }
        }

        return queryString.toString();
    }

    private static String hmacSha256(String data, String key) {
        byte[] bytes = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secret_key);

            bytes = mac.doFinal(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        if (bytes == null) {
            return null;
        }

        return toHex(bytes);
    }

    /**
     * Example: byte -1 becomes 255 and prints as "ff"; byte 10 is under 16 and is padded to "0a".
     * Every byte therefore takes exactly two characters, and a 32-byte digest gives 64.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);

        for (byte aByte : bytes) {
            int v = aByte;
            // Adding 256 maps Java's signed bytes -128..-1 onto 128..255.
            while (v < 0) {
                v += 256;
            }
            if (v < 16) {
                hex.append("0");
            }
            hex.append(Integer.toString(v, 16));
        }

        return hex.toString();
    }
}

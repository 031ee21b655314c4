/*
 * Computes MD5 digests of strings and formats bytes as lowercase hexadecimal, two characters per
 * byte.
 */
package com.meizu.flyme.media.news.util;

import java.security.MessageDigest;

public class Md5Utils {
    private static final String[] HEX_CHARS = {"0", "1", "2", "3",
            "4", "5", "6", "7",
            "8", "9", "a", "b",
            "c", "d", "e", "f"};

    public Md5Utils() {
    }

    public static String toHex(byte[] b) {
        StringBuffer resultSb = new StringBuffer();

        for (int i = 0; i < b.length; ++i) {
            resultSb.append(byteToHex(b[i], true));
        }

        return resultSb.toString();
    }

    private static String byteToHex(byte b, boolean isHigh) {
        int n = b;
        // Shifts a signed byte into 0 to 255. Example: -1 becomes 255, so d1 = 15 and d2 = 15 give
        // "ff"; isHigh false would swap the two digits.
        if (b < 0) {
            n = 256 + b;
        }

        int d1 = n / 16;
        int d2 = n % 16;
        return isHigh ? HEX_CHARS[d1] + HEX_CHARS[d2] : HEX_CHARS[d2] + HEX_CHARS[d1];
    }

    public static String md5(String src, String charsetName) {
        try {
            String resultString = new String(src);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null charsetName uses the platform default charset; an unknown charset surfaces as
            // a RuntimeException.
            return charsetName == null ? toHex(md.digest(resultString.getBytes())) : toHex(md.digest(resultString.getBytes(charsetName)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
